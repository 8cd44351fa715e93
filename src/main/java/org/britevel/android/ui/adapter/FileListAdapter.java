/*
 * Shows the files of one folder as a RecyclerView list and lets the user pick, share, delete or
 * rename each one. The dialog tag given at construction decides which folder, file list and
 * extension reloadCompletedSessions loads, and every path the adapter builds goes through
 * getFullFilePath with that root and extension. Each pick, delete or rename is reported to the
 * supplied DialogFragmentListener as a FileOperateEvent with the full path and stored name, plus
 * the selected index. After a delete or rename the list is reloaded and all rows redrawn, and on
 * delete the selected index is shifted so it stays on the same file.
 */
package org.britevel.android.ui.adapter;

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
import org.britevel.android.dialogs.openfile.FileListDialog;
import org.britevel.android.model.FileOperateEvent;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    private static final String TAG = FileListAdapter.class.getSimpleName();
    /**
     * Host activity; every click handler checks that it is non-null and not finishing before
     * sharing or showing a dialog.
     */
    final private FragmentActivity mActivity;
    /**
     * Chooses the folder in reloadCompletedSessions and is sent back as the tag in pick and delete
     * events; an empty tag makes reloadCompletedSessions return before setting rootPath, extension
     * or fileList.
     */
    final private String mDialogTag;
    /**
     * rootPath is joined to file names with no separator added, and extension is appended only
     * when a name lacks it.
     */
    private String rootPath, extension;
    /**
     * Names as returned by FileList for the chosen folder, extension included; the adapter
     * position is the index into this array.
     */
    private String[] fileList;
    /**
     * Position of the highlighted row, or -1 for none; set on tap and adjusted when a row is
     * deleted.
     */
    private int selectedSessionId = -1;
    private BaseDialogFragment.DialogFragmentListener mListener;
    /**
     * Read once in the constructor; when a drone is connected, tlog rows hide their rename and
     * delete buttons.
     */
    private final boolean isConnectDrone;

    public FileListAdapter(FragmentActivity mActivity, String mDialogTag, String selectedTagKey, BaseDialogFragment.DialogFragmentListener listener) {
        this.mActivity = mActivity;
        this.mDialogTag = mDialogTag;
        this.mListener = listener;
        // The list must be loaded before getSelectedSessionId runs, because that method walks
        // fileList; for example a key "a.tlog" found at index 2 gives selectedSessionId 2.
        reloadCompletedSessions(false);
        // 如果有传递的tagKey，那么可能会需要处理指定的Item
        selectedSessionId = getSelectedSessionId(selectedTagKey);
        // Falls back to false when the application or its drone is null, so the final field is
        // assigned on every path.
        BriteVelApp briteVelApp = (BriteVelApp) mActivity.getApplication();
        if (briteVelApp != null && briteVelApp.getDrone() != null) {
            isConnectDrone = briteVelApp.getDrone().isConnected();
        } else {
            isConnectDrone = false;
        }
    }

    /**
     * The parameter tag gives ".param", the mission tag ".txt", and any other tag, the tlog tag
     * included, falls to the tlog folder with ".tlog". Passing true redraws all rows after files
     * change; the constructor passes false before any row is bound.
     */
    public void reloadCompletedSessions(boolean isRefreshUi) {
        if (TextUtils.isEmpty(mDialogTag)) {
            return;
        }
        switch (mDialogTag) {
            case "list_file_para_dialog_tag":
                rootPath = DirectoryPath.getParametersPath();
                fileList = FileList.getParametersFileList();
                extension = ".param";
                break;
            case "list_file_mission_dialog_tag":
                rootPath = DirectoryPath.getWaypointsPath();
                fileList = FileList.getWaypointFileList();
                extension = ".txt";
                break;
            default:
                rootPath = DirectoryPath.getTLogsPath();
                fileList = FileList.getTLogFileList();
                extension = ".tlog";
                break;
        }
        if(isRefreshUi){
            notifyDataSetChanged();
        }
    }

    /**
     * 从已选的tlogDir根据名称，定位到具体位置
     */
    public int getSelectedSessionId(String selectedTagKey) {
        // The match is an exact, case-sensitive comparison with the stored names, extension
        // included; a null or empty key and a name not found both give -1, so no row is
        // highlighted.
        if (TextUtils.isEmpty(selectedTagKey)) {
            return -1;
        }
        for (int i = 0, length = fileList.length; i < length; i++) {
            if (selectedTagKey.equals(fileList[i])) {
                return i;
            }
        }
        return -1;
    }

    public String getFullFilePath(String fileName) {
        // Both stored names and bare user input map to one path: with root "/logs/" and extension
        // ".tlog", the names "a" and "a.tlog" both give "/logs/a.tlog".
        String newFileName = rootPath + fileName;
        if (newFileName.endsWith(extension)) {
            return newFileName;
        }
        return newFileName + extension;
    }

    @Override
    public int getItemCount() {
        return fileList.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The child views are looked up once per holder here, so binding does not repeat
        // findViewById.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tlog_data, parent, false);
        final TextView dataLabel = (TextView) view.findViewById(R.id.tlog_data_label);
        final View shareSession = view.findViewById(R.id.share_tlog_session);
        final View clearSession = view.findViewById(R.id.clear_tlog_session);
        final View editLabel = view.findViewById(R.id.rename_tlog_session);
        final View lineView = view.findViewById(R.id.horizontal_line);
        return new ViewHolder(view, dataLabel, shareSession, clearSession, editLabel, lineView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String simpleFileName = fileList[position];
        final String fullFileName = getFullFilePath(simpleFileName);
        // Highlighting and hiding rename and delete apply only to the tlog tag; rows of other
        // lists are never shown activated.
        if("list_file_t_log_dialog_tag".equals(mDialogTag)){
            holder.container.setActivated(position == selectedSessionId);
            if(isConnectDrone){
                holder.editLabel.setVisibility(View.GONE);
                holder.clearSession.setVisibility(View.GONE);
            }
        }
        // The label drops the extension, and the rename dialog is prefilled from this label text.
        holder.dataLabel.setText(FileUtils.getFilenameWithoutExtension(simpleFileName));

        holder.dataLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                // Only records the tapped row without notifying the adapter, so the highlight
                // changes when the row is next bound.
                selectedSessionId = position;
                if (mListener != null) {
                    mListener.onDialogYes(null, mDialogTag, new FileOperateEvent(FileListDialog.LIST_FILE_SELECTED, fullFileName, simpleFileName), selectedSessionId);
                }
            }
        });

        holder.shareSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                String shareTitle = mActivity.getString(R.string.select_file_to_share);
                FileUtils.shareFile(mActivity, shareTitle, getFullFilePath(simpleFileName));
            }
        });

        holder.clearSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                final String message = mActivity.getString(R.string.select_file_to_delete, simpleFileName);
                SupportYesNoDialog.newInstanceAndShowTransparent(mActivity.getSupportFragmentManager(), "Delete", mActivity.getString(R.string.menu_delete), message, true,  false,new BaseDialogFragment.DialogFragmentListener() {
                    @Override
                    public void onDialogYes(BaseDialogFragment dialogFrag, String dialogTag, Object item, int which) {
                        // Runs only after the user confirms in the yes/no dialog.
                        final String fullFileName = getFullFilePath(simpleFileName);
                        //删除文件
                        FileUtils.deleteFile(new File(fullFileName));
                        // Keeps the highlight on the same file after removal: deleting the
                        // highlighted row clears it, and deleting a row above it moves it up one.
                        // With row 4 selected, deleting row 1 gives 3 and deleting row 6 leaves 4.
                        if (position == selectedSessionId) {
                            selectedSessionId = -1;
                        } else if (position < selectedSessionId) {
                            selectedSessionId--;
                        }
                        // Done after adjusting the index, so the redraw and the event below both
                        // use the new value.
                        reloadCompletedSessions(true);
                        if (mListener != null) {
                            mListener.onDialogYes(dialogFrag, mDialogTag, new FileOperateEvent(FileListDialog.LIST_FILE_DELETE, fullFileName, simpleFileName), selectedSessionId);
                        }
                    }
                });
            }
        });

        holder.editLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                // The current fileList is handed to the dialog together with the name shown on the
                // label, without its extension.
                SupportEditInputDialog.newInstanceFileNameAndShow(mActivity, "Rename tlog session", holder.dataLabel.getText().toString(), fileList, new BaseDialogFragment.DialogFragmentListener() {
                    @Override
                    public void onDialogYes(BaseDialogFragment dialogFrag, String dialogTag, Object item, int which) {
                        String inputName = (String) item;
                        // Empty input shows a hint toast and leaves the file untouched.
                        if (TextUtils.isEmpty(inputName)) {
                            ToastShow.INSTANCE.showLongMsg(R.string.label_enter_filename_hint);
                            return;
                        }
                        //加后缀
                        if ((inputName + extension).equals(simpleFileName)) {
                            // Input equal to the current name plus extension means nothing
                            // changed, so no rename happens; for example "a" with ".tlog" equals
                            // the stored "a.tlog".
                            return;
                        }
                        //重命名文件
                        FileUtils.renameFile(getFullFilePath(simpleFileName), getFullFilePath(inputName));

                        //更新UI
                        reloadCompletedSessions(true);
                        // The event carries the path and name from before the rename, and the tag
                        // passed to this callback rather than mDialogTag.
                        if (mListener != null) {
                            mListener.onDialogYes(dialogFrag, dialogTag, new FileOperateEvent(FileListDialog.LIST_FILE_RENAMED, fullFileName, simpleFileName), selectedSessionId);
                        }
                    }
                });
            }
        });
        // Only the last row hides its divider; the else branch is needed because a recycled holder
        // may still have it hidden.
        if (position == getItemCount() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holds the views found in onCreateViewHolder; container is the row root, toggled activated to
     * show the highlight.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View container;
        final TextView dataLabel;
        final View shareSession;
        final View clearSession;
        final View editLabel;
        final View lineView;

        public ViewHolder(View itemView, TextView dataLabel, View shareSession, View clearSession, View editLabel, View lineView) {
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
