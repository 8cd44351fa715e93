/*
 * Shows a file picker for one of three directories. The tag passed to newInstanceAndShowFile picks
 * the directory, and a FileListAdapter does the file work. Every event the adapter reports goes to
 * the caller's listener. The dialog also closes itself on a selection, while delete and rename
 * leave it open. When the directory is empty, the list is hidden and a message is shown instead;
 * tapping the message closes the dialog.
 */
package org.britevel.android.dialogs.openfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.britevel.android.R;
import org.britevel.android.dialogs.BaseDialogFragment;
import org.britevel.android.model.FileOperateEvent;

public class FileListDialog extends BaseDialogFragment {

    /**
     * Each tag both names the shown fragment and tells FileListAdapter which directory and
     * extension to use.
     */
    public final static String LIST_FILE_T_LOG_DIALOG_TAG = "list_file_t_log_dialog_tag";
    public final static String LIST_FILE_MISSION_DIALOG_TAG = "list_file_mission_dialog_tag";
    public final static String LIST_FILE_PARA_DIALOG_TAG = "list_file_para_dialog_tag";

    /**
     * Values of FileOperateEvent.type, telling the listener which action a reported event
     * describes.
     */
    public final static int LIST_FILE_SELECTED = 0;
    public final static int LIST_FILE_RENAMED = 1;
    public final static int LIST_FILE_DELETE = 2;

    /**
     * Despite its name this holds a file name, which the adapter turns into an index with
     * getSelectedSessionId.
     */
    private String selectedSessionId;

    private FileListDialog(String mDialogTag, String selectedSessionId, DialogFragmentListener mListener) {
        this.mDialogTag = mDialogTag;
        this.selectedSessionId = selectedSessionId;
        this.mListener = mListener;
    }

    public static FileListDialog newInstanceAndShowFile(final FragmentActivity mActivity, final String mFileDialogTag, final String selectedSessionId, final DialogFragmentListener mListener) {

        FileListDialog mFileListDialog = new FileListDialog(mFileDialogTag, selectedSessionId, mListener);
        mFileListDialog.show(mActivity.getSupportFragmentManager(), mFileDialogTag);
        return mFileListDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tlog_data_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String tips = getString(R.string.select_file_to_open);
        if (LIST_FILE_T_LOG_DIALOG_TAG.equals(mDialogTag)) {
            tips = getString(R.string.select_file_to_open);
        }

        ((TextView) view.findViewById(R.id.dialog_title)).setText(tips);

        TextView mNoFileTv = (TextView) view.findViewById(R.id.no_tlogs_message);
        mNoFileTv.setText(R.string.no_files);
        mNoFileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        RecyclerView list = (RecyclerView) view.findViewById(R.id.tlogs_selector);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Wraps the caller's listener so the dialog can react to selections; the adapter reports
        // through this wrapper only.
        FileListAdapter adapter = new FileListAdapter(getActivity(), mDialogTag, selectedSessionId, new DialogFragmentListener() {
            @Override
            public void onDialogYes(String dialogTag, Object object, int selectSession) {
                // The caller is told first, so it sees a selection before the dialog dismisses
                // itself.
                if (mListener != null){
                    mListener.onDialogYes(dialogTag, object, selectSession);
                }

                if (!(object instanceof FileOperateEvent)){
                    return;
                }

                FileOperateEvent mFileOperateEvent = (FileOperateEvent) object;
                if (mFileOperateEvent.type == FileListDialog.LIST_FILE_SELECTED){
                    dismiss();
                }
            }
        });
        list.setAdapter(adapter);

        // The count is checked once, after the adapter has loaded the file list in its
        // constructor.
        if (adapter.getItemCount() == 0) {
            list.setVisibility(View.GONE);
            mNoFileTv.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            mNoFileTv.setVisibility(View.GONE);
            // Scrolls to the preselected file's index in the list.
            list.scrollToPosition(adapter.getSelectedSessionId(selectedSessionId));
        }

    }
}
