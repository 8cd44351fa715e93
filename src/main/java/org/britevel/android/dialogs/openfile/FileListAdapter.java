/*
 * Lists the files of one directory and lets the user select, share, delete or rename each entry.
 * The directory is chosen by the dialog tag: parameters, missions or telemetry logs.
 * reloadCompletedSessions sets the root path, file names and extension that getFullFilePath and
 * every row read. It therefore runs first in the constructor and again after each delete or
 * rename. selectedSessionId is an index into fileList that the row handlers share; clicks set it
 * and deletions shift it. Select, delete and rename each report a FileOperateEvent with the
 * current index to the listener.
 */
package org.britevel.android.dialogs.openfile;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.raltatix.android.client.utils.FileUtils;
import com.galbedex.tower.basekit.utils.common.ToastShow;
import com.galbedex.tower.basekit.utils.file.DirectoryPath;
import com.galbedex.tower.basekit.utils.file.FileList;

import java.io.File;

import org.britevel.android.BriteVelApp;
import org.britevel.android.R;
import org.britevel.android.dialogs.BaseDialogFragment;
import org.britevel.android.dialogs.SupportEditInputDialog;
import org.britevel.android.dialogs.SupportYesNoDialog;
import org.britevel.android.model.FileOperateEvent;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    private static final String TAG = FileListAdapter.class.getSimpleName();
    private final FragmentActivity mActivity;
    private final String mDialogTag;
    /**
     * Position of the chosen file in fileList; -1 means no file is selected.
     */
    private int selectedSessionId = -1;

    /**
     * Read once when the adapter is built and never refreshed, so rows keep the rename and delete
     * buttons hidden for this adapter's whole life if a drone was connected at that moment.
     */
    private final boolean isConnectDrone;

    /**
     * rootPath, fileList and extension are set only by reloadCompletedSessions and always change
     * together for the same directory.
     */
    private String rootPath;
    private String[] fileList;
    private String extension;

    private BaseDialogFragment.DialogFragmentListener mListener;


    public FileListAdapter(FragmentActivity activity, String mDialogTag, String selectFile, BaseDialogFragment.DialogFragmentListener listener) {
        this.mActivity = activity;
        this.mDialogTag = mDialogTag;
        this.mListener = listener;

        // Must run before getSelectedSessionId, which searches the fileList this call fills.
        reloadCompletedSessions(false);
        selectedSessionId = getSelectedSessionId(selectFile);

        // A missing application object or drone is treated the same as a disconnected drone.
        BriteVelApp app = (BriteVelApp) mActivity.getApplication();
        if (app == null || app.getDrone() == null) {
            isConnectDrone = false;
        } else {
            isConnectDrone = app.getDrone().isConnected();
        }

    }

    /**
     * Loads the directory path, file names and extension for the tag. Any tag other than
     * parameters or missions falls through to telemetry logs. An empty tag returns early and
     * leaves the fields untouched. Pass notify as true to redraw rows that are already shown.
     */
    public void reloadCompletedSessions(boolean notify){
        String dialogTag = mDialogTag;
        if(TextUtils.isEmpty(dialogTag)){
            return;
        }
        switch (dialogTag){
            case FileListDialog.LIST_FILE_PARA_DIALOG_TAG:
                rootPath = DirectoryPath.getParametersPath();
                fileList = FileList.getParametersFileList();
                extension = ".param";
                break;
            case FileListDialog.LIST_FILE_MISSION_DIALOG_TAG:
                rootPath = DirectoryPath.getWaypointsPath();
                fileList = FileList.getWaypointFileList();
                extension = ".txt";
                break;
            case FileListDialog.LIST_FILE_T_LOG_DIALOG_TAG:
            default:
                rootPath = DirectoryPath.getTLogsPath();
                fileList = FileList.getTLogFileList();
                extension = ".tlog";
                break;
        }
        if(notify){
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search comparing the given name with each entry exactly; returns the first matching
     * index, or -1 for an empty name or no match.
     */
    public int getSelectedSessionId(String selectFile) {
        if(TextUtils.isEmpty(selectFile)){
            return -1;
        }

        int length = fileList.length;
        for (int i = 0; i < length; i++) {
            if(selectFile.equals(fileList[i])){
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends the extension only when it is missing. With extension ".tlog", both "flight1" and
     * "flight1.tlog" resolve to rootPath + "flight1.tlog".
     */
    public String getFullFilePath(String fileName){
        String fullFileName = rootPath + fileName;
        if(fullFileName.endsWith(extension)){
            return fullFileName;
        }
        return fullFileName + extension;
    }

    @Override
    public int getItemCount() {
        return fileList.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tlog_data, parent, false);

        return new ViewHolder(v,
                (TextView) v.findViewById(R.id.tlog_data_label),
                v.findViewById(R.id.share_tlog_session),
                v.findViewById(R.id.clear_tlog_session),
                v.findViewById(R.id.rename_tlog_session),
                v.findViewById(R.id.horizontal_line));
    }

    @Override
    public void onBindViewHolder(FileListAdapter.ViewHolder holder, final int position) {
        // The name, path and position are captured as finals by the click handlers below, so each
        // handler acts on the row as it was bound.
        final String simpleFileName = fileList[position];
        final String fullFileName = getFullFilePath(simpleFileName);

        if (FileListDialog.LIST_FILE_T_LOG_DIALOG_TAG.equals(mDialogTag)) {
            // Only telemetry-log lists highlight the selected row, through the activated state of
            // the row's root view.
            holder.container.setActivated(position == selectedSessionId);
            // Logs can't be renamed or deleted while a drone is connected
            if (isConnectDrone){
                holder.editLabel.setVisibility(View.GONE);
                holder.clearSession.setVisibility(View.GONE);
            }
        }

        holder.dataLabel.setText(FileUtils.getFilenameWithoutExtension(simpleFileName));
        holder.dataLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler first checks the activity, because the dialogs and strings it uses
                // need a live activity.
                if (mActivity != null && !mActivity.isFinishing()){
                    // The selection is stored before the listener is told, so the reported index
                    // matches the clicked row.
                    selectedSessionId = position;
                    if (mListener != null){
                        mListener.onDialogYes(mDialogTag, new FileOperateEvent(FileListDialog.LIST_FILE_SELECTED, fullFileName, simpleFileName), selectedSessionId);
                    }
                }
            }
        });

        holder.shareSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null && !mActivity.isFinishing()){
                    FileUtils.shareFile(mActivity, mActivity.getString(R.string.select_file_to_share), getFullFilePath(simpleFileName));
                }
            }
        });

        holder.clearSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null && !mActivity.isFinishing()){
                    String content = mActivity.getString(R.string.select_file_to_delete, simpleFileName);
                    SupportYesNoDialog.newInstanceAndShowTransparent(mActivity.getSupportFragmentManager(),
                            "Delete",
                            mActivity.getString(R.string.menu_delete),
                            content, true, false,
                            new BaseDialogFragment.DialogFragmentListener() {
                                @Override
                                public void onDialogYes(String dialogTag, Object object, int selectSession) {
                                    // Runs only after the user confirms in the yes/no dialog.
                                    String fullFilePath = getFullFilePath(simpleFileName);
                                    FileUtils.deleteFile(new File(fullFilePath));
                                    // Keeps the selection on the same file: with file 3 selected,
                                    // deleting file 1 moves the selection to 2, and deleting file
                                    // 3 clears it to -1.
                                    if (position == selectedSessionId){
                                        selectedSessionId = -1;
                                    } else if (position < selectedSessionId){
                                        selectedSessionId--;
                                    }
                                    // Rebuilds fileList from the directory and redraws, after the
                                    // index has already been adjusted to match the shorter list.
                                    reloadCompletedSessions(true);

                                    if (mListener != null){
                                        mListener.onDialogYes(mDialogTag, new FileOperateEvent(FileListDialog.LIST_FILE_DELETE, fullFilePath, simpleFileName), selectedSessionId);
                                    }
                                }
                            });
                }
            }
        });

        holder.editLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null && !mActivity.isFinishing()){
                    SupportEditInputDialog.newInstanceFileNameAndShow(mActivity,
                            "Rename tlog session",
                            holder.dataLabel.getText().toString(),
                            fileList,
                            new BaseDialogFragment.DialogFragmentListener() {
                                @Override
                                public void onDialogYes(String tag, Object para1, int selectSession) {
                                    String newFileName = (String) para1;
                                    if(TextUtils.isEmpty(newFileName)){
                                        ToastShow.INSTANCE.showLongMsg(R.string.label_enter_filename_hint);
                                    }else {
                                        // The new name comes without an extension. Entering "a"
                                        // for the entry "a.tlog" matches here, so nothing is
                                        // renamed or reported.
                                        if((newFileName + extension).equals(simpleFileName)){
                                            return;
                                        }
                                        // Both paths go through getFullFilePath, so the
                                        // directory's extension is added to the new name.
                                        FileUtils.renameFile(getFullFilePath(simpleFileName), getFullFilePath(newFileName));
                                        reloadCompletedSessions(true);

                                        if (mListener != null){
                                            // The event carries the new path and the old name.
                                            mListener.onDialogYes(mDialogTag, new FileOperateEvent(FileListDialog.LIST_FILE_RENAMED, getFullFilePath(newFileName), simpleFileName), selectedSessionId);
                                        }
                                    }
                                }
                            });

                }
            }
        });

        // The last row hides its divider. Earlier rows set it visible again, because recycled
        // holders may still carry the hidden state.
        if(position == getItemCount() - 1){
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the row views that onBindViewHolder fills. container is the row's root view and
     * carries the activated highlight.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final View container;

        final TextView dataLabel;
        final View shareSession;
        final View clearSession;
        final View editLabel;
        final View lineView;

        public ViewHolder(View itemView, TextView dataLabel,
                          View shareSession, View clearSession,
                          View editLabel, View lineView) {
            super(itemView);
            this.container = itemView;
            this.dataLabel = dataLabel;
            this.shareSession = shareSession;
            this.clearSession = clearSession;
            this.editLabel = editLabel;
            this.lineView = lineView;
        }
    }
}
