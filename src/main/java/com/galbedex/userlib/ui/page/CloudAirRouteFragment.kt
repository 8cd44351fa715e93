/*
 * Shows a paged list of cloud route files in a RecyclerView that is fed by AirRouteListViewModel:
 * its list LiveData replaces the adapter data, and a second signal redraws pages appended in
 * place. Each row action (edit, delete, download, apply) and pull-to-refresh first checks login
 * and opens the login dialog if the user is not logged in. Otherwise the action opens a dialog or
 * calls the view model directly. Download and apply build a `.txt` path in the cache directory
 * from the route name and reject names that would leave that directory. The fragment stays on
 * EventBus from onCreate to onDestroy: a sync event reloads the first page, and apply posts an
 * update event carrying a local file path.
 */
package com.galbedex.userlib.ui.page

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galbedex.routelib.utils.UserRouterUtils
import com.galbedex.tower.basekit.model.NotificationMissionFileSyncEvent
import com.galbedex.tower.basekit.model.NotificationUpdateMissionFileEvent
import com.galbedex.tower.basekit.ui.dialog.TipDialog
import com.galbedex.tower.basekit.utils.BaseBusinessUtils
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.userlib.R
import com.galbedex.userlib.data.bean.AirRouteFileInfo
import com.galbedex.userlib.databinding.FragmentCloudAirRouteBinding
import com.galbedex.userlib.ui.page.adapter.AirRouteAdapter
import com.galbedex.userlib.ui.state.AirRouteListViewModel

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @des 云端航线列表
 */
class CloudAirRouteFragment : Fragment() {
    private var adapter: AirRouteAdapter? = null
    internal var viewModel: AirRouteListViewModel? = null
    private var bind: FragmentCloudAirRouteBinding? = null
    /**
     * Set once in onViewCreated and never cleared, so the sync handler only reloads after the view
     * model and adapter exist.
     */
    private var isInitView = false
    private val REQUEST_FILE_CONTENT = 100
    /**
     * Cache directory plus a trailing separator, taken when the fragment is constructed, so
     * download paths are built by plain concatenation with the route name.
     */
    private var savePath: String =
        BaseBusinessUtils.getCacheDir(LibKit.getContext()) + File.separator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from here to onDestroy, so sync events can arrive before the view
        // exists, which isInitView guards against.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        bind =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_cloud_air_route,
                container,
                false
            )
        return bind?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isInitView = true

        // A new view model is built on every view creation and bound to the layout before the
        // adapter reads its current list value, which may still be null.
        viewModel = AirRouteListViewModel()
        bind?.viewModel = viewModel
        adapter = AirRouteAdapter(viewModel?.list?.value)
        adapter?.setDelegate(object : AirRouteAdapter.Delegate {
            override fun onEdit(obj: Any?, position: Int) {
                obj ?: return
                // isLogin() returns a nullable Boolean forced with `!!`; every delegate action
                // repeats this gate before touching cloudAirRoute.
                if (!UserRouterUtils.isLogin()!!) {
                    UserRouterUtils.loginDialog(activity!!)
                    return
                }
                showEditDialogh(obj as AirRouteFileInfo)
            }

            override fun onDelete(obj: Any?, position: Int) {
                obj ?: return
                if (!UserRouterUtils.isLogin()!!) {
                    UserRouterUtils.loginDialog(activity!!)
                    return
                }
                val f = obj as AirRouteFileInfo
                // cloudAirRoute is forced non-null; its name only fills the prompt, while its id
                // is what gets deleted.
                showDeleteDialog(f.cloudAirRoute!!.name, f.cloudAirRoute!!.id)
            }

            override fun onDownload(obj: Any?, position: Int) {
                obj ?: return
                if (!UserRouterUtils.isLogin()!!) {
                    UserRouterUtils.loginDialog(activity!!)
                    return
                }
                val file = obj as AirRouteFileInfo
                // A null result means the name would place the file outside the cache directory,
                // so the download is silently skipped.
                val target = resolveDownloadPath(file.cloudAirRoute!!.name) ?: return
                viewModel?.download(
                    file,
                    target,
                    file.cloudAirRoute!!.airRouteUrl
                )
            }

            override fun onClick(obj: Any?, position: Int) {
                obj ?: return
                if (!UserRouterUtils.isLogin()!!) {
                    UserRouterUtils.loginDialog(activity!!)
                    return
                }
                showApplyDialog(obj as AirRouteFileInfo)
            }
        })
        bind?.rv?.adapter = adapter
        // Each new list also stops the refresh spinner, whether it came from pull-to-refresh, the
        // first load or a sync reload.
        viewModel?.list?.observe(viewLifecycleOwner, { list ->
            adapter?.notifyData(list)
            bind?.swipeRefresh?.isRefreshing = false
        })
        // Pages after the first are appended in place; this redraws them, and the end of the list
        // asks for the next page.
        viewModel?.notifyCurrentListChanged?.observe(viewLifecycleOwner, { adapter?.notifyDataSetChanged() })
        bind?.rv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Idle scrolling with no room to scroll further down means the user stopped at the
                // bottom; false asks for the following page instead of restarting.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    viewModel?.requestNext(false)
                }
            }
        })
        bind?.swipeRefresh?.setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (!UserRouterUtils.isLogin()!!) {
                    UserRouterUtils.loginDialog(activity!!)
                    // No request is made here, so no list update will arrive to clear the spinner;
                    // it must be cleared by hand.
                    bind?.swipeRefresh?.isRefreshing = false
                    return
                }
                viewModel?.requestNext(true)
            }
        })

        initData()
    }

    /**
     * When the user is not logged in, nothing is requested and the list keeps the view model's
     * initial value.
     */
    fun initData() {
        if (!UserRouterUtils.isLogin()!!) {
            return
        }
        viewModel?.requestNext(true)
    }

    /**
     * Compares canonical parents: with savePath `/cache/`, name `a` gives `/cache/a.txt` and is
     * returned. Name `../a` resolves outside `/cache`, and `sub/a` has parent `/cache/sub`; both
     * return null. The returned string is the uncanonicalized path.
     */
    private fun resolveDownloadPath(name: String): String? {
        val path = savePath + name + ".txt"
        val base = File(savePath).canonicalFile
        val target = File(path).canonicalFile
        return if (target.parentFile == base) path else null
    }

    /**
     * 显示删除对话框
     */
    fun showDeleteDialog(name: String, idAirRoute: String) {
        val d = TipDialog(activity)
        d.setTitle(String.format(getString(R.string.delete_file_remind), name))
        d.setDelegate(object : TipDialog.Delegate {
            override fun onYesClick(id: String?) {
                // delYzAirRoute takes a list of ids; this dialog always sends exactly one.
                val ids = ArrayList<String>()
                ids.add(idAirRoute)
                viewModel?.delYzAirRoute(ids)
            }

            override fun onCancelClick() {
            }
        })
        d.show()
    }

    /**
     * 显示应用航线对话框
     */
    fun showApplyDialog(file: AirRouteFileInfo) {
        val d = TipDialog(activity)
        d.setTitle(String.format(getString(R.string.apply_file_remind), file.cloudAirRoute!!.name))
        d.setDelegate(object : TipDialog.Delegate {
            override fun onYesClick(id: String?) {
                // Apply passes the local downloaded file, not the cloud URL: one downloaded before
                // (also by an earlier list) is used, otherwise it is downloaded first.
                val target = resolveDownloadPath(file.cloudAirRoute!!.name) ?: return
                // A recorded downloadPath wins over the cache file even when both exist; the cache
                // file counts only if it is already on disk.
                val path = file.downloadPath ?: target.takeIf { File(it).exists() }
                if (path != null) {
                    EventBus.getDefault().post(NotificationUpdateMissionFileEvent(path))
                } else {
                    // The callback posts the path it receives once the download finishes.
                    viewModel?.download(file, target, file.cloudAirRoute!!.airRouteUrl) {
                        EventBus.getDefault().post(NotificationUpdateMissionFileEvent(it))
                    }
                }
            }

            override fun onCancelClick() {
            }
        })
        d.show()
    }

    /**
     * 重命名航线
     */
    fun showEditDialogh(file: AirRouteFileInfo) {
        // The field is prefilled with the current name; the entered name is trimmed but not
        // checked for blank before it is sent with the possibly null id.
        val et = EditText(activity)
        et.setText(file.cloudAirRoute?.name)
        AlertDialog.Builder(activity!!)
            .setTitle(getString(R.string.please_enter_name))
            .setView(et)
            .setPositiveButton(
                getString(R.string.determine)
            ) { dialog: DialogInterface?, which: Int ->
                viewModel?.editYzAirRoute(
                    file.cloudAirRoute?.id,
                    et.text.toString().trim()
                )
            }
            .setNegativeButton(
                getString(R.string.cancel), null
            )
            .show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationMissionFileSyncEvent) {
        // Reloads from the first page, so any appended pages are discarded.
        if (isInitView) {
            viewModel?.requestNext(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
