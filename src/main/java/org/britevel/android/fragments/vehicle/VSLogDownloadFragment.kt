/*
 * Shows the vehicle's log entries in a list and lets the user refresh the list, download single
 * entries, share downloaded files and delete the log directory. Commands go out through VehicleApi
 * on the drone. Their progress comes back as EventBus events (SendLogEntryEvent for refresh and
 * download, SendFtpEvent for deletion), which drive the progress dialog and reload the list from
 * the drone's LOG_ENTRY attribute. Every command first checks that the drone is connected. For
 * refresh and download it also requires the attribute's execType to be NONE, so only one log
 * operation starts at a time. Event handling waits until the view has been created once.
 */
package org.britevel.android.fragments.vehicle

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.raltatix.android.client.apis.VehicleApi
import com.raltatix.android.client.utils.FileUtils
import com.raltatix.services.android.lib.drone.property.LogEntries
import com.raltatix.services.android.lib.drone.property.LogEntry
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.util.ArrayList

import org.britevel.android.R
import org.britevel.android.dialogs.SupportYesNoDialog
import org.britevel.services.android.impl.core.enums.ProfilesStateEnum
import org.britevel.services.android.impl.core.enums.ProfilesTypeEnum
import org.britevel.services.android.impl.core.model.SendFtpEvent
import org.britevel.services.android.impl.core.model.SendLogEntryEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VSLogDownloadFragment : VSBaseFragment(), OnItemChildClickListener {
    /**
     * Kept across view recreations so the list and its click wiring are set up once; null until
     * the first onCreateView.
     */
    private var mLogDownloadAdapter: VSLogDownloadAdapter? = null
    /**
     * Empty list used only as the initial data before entries arrive from the drone.
     */
    private val mList: List<LogEntry> = ArrayList<LogEntry>()

    /**
     * Set once the view exists; both event handlers drop events until then.
     */
    private var initView = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val inflate =
            inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_log_download, container, false)
        val setupVehicleSetLogDownload_RecyclerView =
            inflate.findViewById<RecyclerView>(R.id.setup_vehicle_set_log_download_RecyclerView)!!

        // Built only on the first call, since the fragment can outlive its view and onCreateView
        // may run again with the same adapter.
        if (mLogDownloadAdapter == null) {
            mLogDownloadAdapter = VSLogDownloadAdapter()
            mLogDownloadAdapter!!.setList(mList)

            // Registers the row's load and send views so taps reach onItemChildClick with the row
            // position.
            mLogDownloadAdapter!!.addChildClickViewIds(R.id.item_load_tv, R.id.item_send_tv)
            mLogDownloadAdapter!!.setOnItemChildClickListener(this)
        }
        setupVehicleSetLogDownload_RecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        setupVehicleSetLogDownload_RecyclerView.addItemDecoration(
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        )
        setupVehicleSetLogDownload_RecyclerView.adapter = mLogDownloadAdapter

        initView = true
        // Guarded because EventBus throws when a subscriber is registered twice, and this method
        // can run more than once before onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return inflate
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun hasMenu(): Boolean {
        return true
    }

    override fun enableParaDetection(): Boolean {
        return false
    }

    override fun isLogDownload(): Boolean {
        return true
    }

    /**
     * Reloads the list from the drone's LOG_ENTRY attribute. A null entry list leaves the view
     * unchanged, and a non-empty one is shown. An empty one triggers a first fetch when the drone
     * is connected and no request has been made yet; otherwise it is shown as an empty list.
     */
    override fun onVSRefreshView(elementId: String) {
        val logEntries =
            drone.getAttribute<LogEntries>("com.raltatix.services.android.lib.attribute.LOG_ENTRY")
        if (mLogDownloadAdapter == null) return

        val list = logEntries.logEntries ?: return
        if (list.isNotEmpty()) {
            mLogDownloadAdapter!!.setList(list)
            mLogDownloadAdapter!!.notifyDataSetChanged()
        } else {
            if (drone.isConnected() && logEntries.isFirstRequest) {
                VehicleApi.getApi(drone).refreshLogEntries()
            } else {
                mLogDownloadAdapter!!.setList(list)
                mLogDownloadAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Starts a log refresh only when no log operation is running (execType NONE). During a refresh
     * or download it tells the user which one is busy, and other types are ignored. isTip decides
     * whether a disconnected drone is reported.
     */
    override fun refreshLogEntries(isTip: Boolean) {
        if (drone.isConnected()) {
            val logEntries =
                drone.getAttribute<LogEntries>("com.raltatix.services.android.lib.attribute.LOG_ENTRY")
            when (logEntries.execType) {
                ProfilesTypeEnum.NONE -> {
                    VehicleApi.getApi(drone).refreshLogEntries()
                }

                ProfilesTypeEnum.LOG_REFRESH -> {
                    showToast(R.string.setup_vehicle_set_data_flash_logs_refreshing)
                }

                ProfilesTypeEnum.LOG_DOWNLOAD -> {
                    showToast(R.string.setup_vehicle_set_data_flash_logs_loading)
                }

                else -> {}
            }
        } else {
            if (isTip) showToast(R.string.message_tip_connect_drone_before_proceeding)
        }
    }

    /**
     * Asks for confirmation in a yes/no dialog and sends the directory removal command from its
     * callback; the deletion's progress arrives through the SendFtpEvent handler. isTip again only
     * controls the disconnected message.
     */
    override fun deleteLogEntries(isTip: Boolean) {
        if (drone.isConnected()) {
            SupportYesNoDialog.newInstanceAndShow(
                activity,
                "deleteLogEntries",
                getString(R.string.message_logging_failed_sd_clear),
                null
            ) { tag, which, isPrivacyCheck ->
                drone ?: return@newInstanceAndShow
                VehicleApi.getApi(drone).kCmdRemoveDirectory()
            }
        } else {
            if (isTip) showToast(R.string.message_tip_connect_drone_before_proceeding)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (mLogDownloadAdapter == null) return
        // A position with no item, such as one from a list that has since been replaced, is
        // ignored.
        val entry = mLogDownloadAdapter!!.getItemOrNull(position) ?: return

        when (view.id) {
            R.id.item_load_tv -> {
                if (drone.isConnected()) {
                    val logEntries =
                        drone.getAttribute<LogEntries>("com.raltatix.services.android.lib.attribute.LOG_ENTRY")
                    // Same busy check as refreshLogEntries: a download starts only when execType
                    // is NONE.
                    when (logEntries.execType) {
                        ProfilesTypeEnum.NONE -> {
                            VehicleApi.getApi(drone).downloadLogData(entry)
                        }

                        ProfilesTypeEnum.LOG_REFRESH -> {
                            showToast(R.string.setup_vehicle_set_data_flash_logs_refreshing)
                        }

                        ProfilesTypeEnum.LOG_DOWNLOAD -> {
                            showToast(R.string.setup_vehicle_set_data_flash_logs_loading)
                        }

                        else -> {}
                    }
                } else {
                    showToast(R.string.message_tip_connect_drone_before_proceeding)
                }
            }

            // Send shares the file stored under the entry's saveFileName, and needs the fragment
            // to be attached to an activity.
            R.id.item_send_tv -> {
                activity?.let {
                    FileUtils.shareDLogFile(
                        it,
                        it.getString(R.string.select_file_to_share),
                        entry.saveFileName
                    )
                }
            }
        }
    }


    /**
     * Drives the progress dialog for log refresh and download, and both types handle statuses
     * alike. Start opens the progress and progress reports index of count. End, timeout and error
     * reload the list from the attribute before closing it, and timeout and error also show a
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SendLogEntryEvent) {
        if (!initView) return
        if (ProfilesTypeEnum.LOG_REFRESH == event.mExecType) {
            setDialogTitle(getString(R.string.setup_vehicle_set_data_flash_logs_refreshing))

            when (event.mExecStatus) {
                ProfilesStateEnum.STATUS_START -> {
                    startProgress()
                }

                ProfilesStateEnum.STATUS_PROGRESS -> {
                    updateProgress(event.index, event.count)
                }

                ProfilesStateEnum.STATUS_END -> {
                    onVSRefreshView("")
                    stopProgress()
                }

                ProfilesStateEnum.STATUS_TIMEOUT -> {
                    ToastShow.showLongMsg(R.string.message_tip_operation_timeout)
                    onVSRefreshView("")
                    stopProgress()
                }

                ProfilesStateEnum.STATUS_ERR -> {
                    ToastShow.showLongMsg(R.string.message_tip_operation_failed)
                    onVSRefreshView("")
                    stopProgress()
                }

                else -> {}
            }
        } else if (ProfilesTypeEnum.LOG_DOWNLOAD == event.mExecType) {
            // The title carries the name of the file being downloaded.
            setDialogTitle(
                getString(R.string.setup_vehicle_set_data_flash_logs_loading_file_name) + event.filename
            )

            when (event.mExecStatus) {
                ProfilesStateEnum.STATUS_START -> {
                    startProgress()
                }

                ProfilesStateEnum.STATUS_PROGRESS -> {
                    updateProgress(event.index, event.count)
                }

                ProfilesStateEnum.STATUS_END -> {
                    onVSRefreshView("")
                    stopProgress()
                }

                ProfilesStateEnum.STATUS_TIMEOUT -> {
                    ToastShow.showLongMsg(R.string.message_tip_operation_timeout)
                    onVSRefreshView("")
                    stopProgress()
                }

                ProfilesStateEnum.STATUS_ERR -> {
                    ToastShow.showLongMsg(R.string.message_tip_operation_failed)
                    onVSRefreshView("")
                    stopProgress()
                }

                else -> {}
            }
        }
    }

    /**
     * Follows the two phases of log directory removal, listing and deleting, and ignores other FTP
     * events or ones missing a type or status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SendFtpEvent?) {
        if (!initView) return
        if (null != event) {
            if (null != event.mExecType && null != event.mExecStatus && (
                        ProfilesTypeEnum.FTP_REMOVE_DIRECTORY_1_LIST == event.mExecType
                                || ProfilesTypeEnum.FTP_REMOVE_DIRECTORY_2_DELETE == event.mExecType
                        )
            ) {
                when (event.mExecStatus) {
                    ProfilesStateEnum.STATUS_START -> {
                        setDialogTitle(getString(R.string.message_logging_failed_sd_clear))
                        startProgress()
                    }

                    // The title names the file currently being handled.
                    ProfilesStateEnum.STATUS_PROGRESS -> {
                        setDialogTitle(
                            getString(R.string.message_logging_failed_sd_clear) + ":" + event.filename
                        )
                        updateProgress(event.index, event.count)
                    }

                    // After a successful removal the list is fetched again, with isTip true so a
                    // lost connection is reported.
                    ProfilesStateEnum.STATUS_END -> {
                        ToastShow.showLongMsg(R.string.message_tip_operation_succeed)
                        stopProgress()
                        refreshLogEntries(true)
                    }

                    ProfilesStateEnum.STATUS_TIMEOUT -> {
                        ToastShow.showLongMsg(R.string.message_tip_operation_timeout)
                        stopProgress()
                    }

                    ProfilesStateEnum.STATUS_ERR -> {
                        // An error without text falls back to the generic failure message.
                        if (TextUtils.isEmpty(event.err)) {
                            ToastShow.showLongMsg(R.string.message_tip_operation_failed)
                        } else {
                            ToastShow.showLongMsg(event.err)
                        }
                        stopProgress()
                    }

                    else -> {}
                }
            }
        }
    }
}
