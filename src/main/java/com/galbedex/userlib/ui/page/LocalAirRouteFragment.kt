/*
 * Shows the locally stored route files from the view model's list and lets the user delete one,
 * apply it, or upload it to the server. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy, so events can arrive before the view exists. The view model, adapter
 * and list observer are built in onViewCreated. Every change, whether a delete or a
 * NotificationMissionFileListEvent, reloads the list with getWaypointFileList. The new list then
 * reaches the adapter through the LiveData observer. Applying a file posts
 * NotificationUpdateMissionFileEvent, and uploading first checks that the user is logged in.
 */
package com.galbedex.userlib.ui.page

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.galbedex.routelib.utils.UserRouterUtils
import com.galbedex.tower.basekit.model.NotificationMissionFileListEvent
import com.galbedex.tower.basekit.model.NotificationUpdateMissionFileEvent
import com.galbedex.tower.basekit.ui.dialog.TipDialog
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.LocalAirRouteFile
import com.galbedex.userlib.databinding.FragmentLocalAirRouteBinding
import com.galbedex.userlib.ui.page.adapter.LocalAirRouteAdapter
import com.galbedex.userlib.ui.state.LocalAirRouteViewModel

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocalAirRouteFragment : Fragment() {

    /**
     * Set in onCreateView and null before then, which is why it is accessed with safe calls.
     */
    private var bind: FragmentLocalAirRouteBinding? = null
    /**
     * Created in onViewCreated, so it is null until the view exists.
     */
    internal var viewModel: LocalAirRouteViewModel? = null
    private var adapter: LocalAirRouteAdapter? = null
    /**
     * Set once the view is built so that the event handler reloads only when the view model and
     * adapter exist.
     */
    private var isInitView = false
    private var MISSION_FILENAME_DIALOG_TAG = "upload_mission_file"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, not with the view callbacks, so the subscriber
        // outlives the view.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        bind = DataBindingUtil.inflate<FragmentLocalAirRouteBinding>(
            inflater,
            R.layout.fragment_local_air_route, container, false
        )
        return bind?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isInitView = true
        // A new instance is made each time the view is created, so its list is reloaded from
        // scratch.
        viewModel = LocalAirRouteViewModel()
        bind?.viewModel = viewModel
        // The adapter starts with whatever the list holds now, possibly null; later lists arrive
        // through the observer below.
        adapter = LocalAirRouteAdapter(viewModel?.list?.value)
        adapter!!.setDelegate(object : LocalAirRouteAdapter.Delegate {
            override fun onDelete(obj: Any?, position: Int) {
                obj ?: return
                // Adapter items are cast to LocalAirRouteFile; any other type would throw
                // ClassCastException.
                showDeleteDialog(obj as LocalAirRouteFile)
            }

            override fun onClick(obj: Any?, position: Int) {
                obj ?: return
                showApplyDialog(obj as LocalAirRouteFile)
            }

            override fun onSync(obj: Any?, position: Int) {
                obj?:return
                // isLogin returns a nullable Boolean and !! throws if it is null; a logged-out
                // user gets the login dialog instead of the upload prompt.
                if (!(UserRouterUtils.isLogin()!!)){
                    UserRouterUtils.loginDialog(activity!!)
                }else{
                    showSyncDialog(obj as LocalAirRouteFile)
                }

            }

        })
        bind?.rv?.adapter = adapter
        bind?.click = ProxyClick()
        // The observer is bound to the view lifecycle, so it is removed when the view is
        // destroyed.
        viewModel?.list?.observe(viewLifecycleOwner, Observer {
            adapter?.notifyData(it)
        })

        // The first load; its result reaches the adapter only through the observer above.
        viewModel?.getWaypointFileList()
    }

    /**
     * 删除文件弹框
     */
    fun showDeleteDialog(file: LocalAirRouteFile) {
        val dialog = TipDialog(activity)
        // The file name fills the placeholder in the delete prompt.
        dialog.setTitle(String.format(getString(R.string.delete_file_remind), file.fileName))
        dialog.setDelegate(object : TipDialog.Delegate {
            override fun onYesClick(id: String?) {
                val f = File(file.fielPath)
                // The file is removed from disk before the reload, so the refreshed list no longer
                // contains it.
                f.delete()
                ToastShow.showMsg(getString(R.string.delete_success))
                viewModel?.getWaypointFileList()
            }

            override fun onCancelClick() {

            }
        })
        dialog.show()
    }

    /**
     * 应用到文件
     */
    fun showApplyDialog(file: LocalAirRouteFile) {
        val dialog = TipDialog(activity)
        dialog.setTitle(String.format(getString(R.string.apply_file_remind), file.fileName))
        dialog.setDelegate(object : TipDialog.Delegate {
            override fun onYesClick(id: String?) {
                // Only the path is posted; this fragment's list is not changed by applying.
                EventBus.getDefault().post(NotificationUpdateMissionFileEvent(file.fielPath))
            }

            override fun onCancelClick() {

            }

        })
        dialog.show()
    }

    /**
     * 上传到服务器
     */
    fun showSyncDialog(file: LocalAirRouteFile) {

        // Prefilled with the current file name as the default upload name.
        var et = EditText(activity)
        et.setText(file.fileName)
        AlertDialog.Builder(context!!)
            .setTitle(R.string.label_enter_filename)
            .setView(et)
            .setPositiveButton(
                getString(R.string.determine)
            ) { dialog, which ->
                val s: String = et.getText().toString()
                // Trimmed first, so a name of only spaces counts as empty and is rejected.
                val fileName: String = s.trim()
                if (TextUtils.isEmpty(fileName)) {
                    ToastShow.showMsg(getString(R.string.please_enter_name))
                    // Leaves the click handler without uploading; the dialog still closes, so the
                    // user must open it again.
                    return@setPositiveButton
                }
                // A null path is passed as an empty string.
                viewModel?.qiniuUpload(fileName,file.fielPath?:"")
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()

    }

    inner class ProxyClick {}

    /**
     * MAIN thread mode runs the reload on the UI thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationMissionFileListEvent) {
        if (isInitView) {
            viewModel?.getWaypointFileList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
