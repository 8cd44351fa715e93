/*
 * Base activity for viewing one tlog session at a time. The current file name is kept in a
 * FileOperateEvent, in the saved instance state and in the app prefs. The file is read by a
 * TLogDataLoader, and onTLogLoadedData gathers each batch into myLoadedEvents and hands it to
 * subclasses through notifyTLogSubscribers. A load is cancelled in onStop and restarted in onStart
 * while isLoadingData shows it was unfinished. The file menu opens a list dialog whose select,
 * rename and delete events change the session.
 */
package org.britevel.android.tlog

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.galbedex.tower.basekit.utils.file.DirectoryPath
import java.io.File
import org.britevel.android.R
import org.britevel.android.activities.DrawerNavigationUI
import org.britevel.android.dialogs.ShowValueProgressDialog
import org.britevel.android.dialogs.openfile.FileListDialog
import org.britevel.android.model.FileOperateEvent
import timber.log.Timber

abstract class TLogBaseActivity : DrawerNavigationUI() {

    companion object {
        /**
         * Written in place of a name when there is no session, both to the saved state and to the
         * prefs.
         */
        const val INVALID_SESSION_ID = ""
        const val EXTRA_CURRENT_SESSION_ID =
            "extra_current_session_id"
    }

    protected val myHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * All events loaded for the current session, appended batch by batch. The list is cleared when
     * a file is selected or the current one is deleted.
     */
    protected val myLoadedEvents: ArrayList<TLogEventData> = ArrayList()
    private var dataLoader: TLogDataLoader? = null
    /**
     * True from the start of a load until a batch arrives with hasMore false, or until the current
     * file is deleted.
     */
    private var isLoadingData = false
    private val currentSessionData = FileOperateEvent(0, "", "")
    /**
     * True when the load came from a pick in the file dialog, false when the last session was
     * restored. Only in the true case does a missing file report failure.
     */
    protected var isOpenTLogFile = false
    protected val progressDialog = ShowValueProgressDialog()

    private val sessionTitleView by lazy {
        findViewById<TextView>(R.id.tlog_session_title)
    }

    protected val loadingProgress: TextView? by lazy {
        findViewById<TextView>(R.id.tlog_session_progress)
    }

    override fun onStop() {
        super.onStop()
        // Nulling the loader while isLoadingData stays true is the exact state onStart looks for
        // to restart the load.
        dataLoader?.cancel(true)
        dataLoader = null
        progressDialog.stopProgress()
    }

    override fun onStart() {
        super.onStart()
        // Restarts a load that was stopped in onStop before it finished.
        if (isLoadingData && dataLoader == null && !TextUtils.isEmpty(currentSessionData.simpleFileName)) {
            onTLogSelected(currentSessionData, isOpenTLogFile)
        }
    }

    /**
     * Takes the id from the saved state, or from the pref when there is no state or no key.
     * Example: a saved empty id is non-null, so the pref is skipped and nothing loads.
     */
    fun loadLastTLogData(savedInstanceState: Bundle?) {
        var lastSessionId: String? = null
        if (savedInstanceState != null) {
            lastSessionId = savedInstanceState.getString(
                EXTRA_CURRENT_SESSION_ID,
                mAppPrefs.vehicleHistorySessionId
            )
        }
        if (lastSessionId == null) {
            lastSessionId = mAppPrefs.vehicleHistorySessionId
        }
        if (!TextUtils.isEmpty(lastSessionId)) {
            currentSessionData.simpleFileName = lastSessionId
            // Passes currentSessionData itself, with only the name known. onTLogSelected fills in
            // its fullFileName from the tlogs directory before it builds the File.
            onTLogSelected(currentSessionData, false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is written in both branches, so a restore after a cleared session finds the
        // empty id instead of falling back to the pref.
        if (!TextUtils.isEmpty(currentSessionData.simpleFileName)) {
            outState.putString(
                EXTRA_CURRENT_SESSION_ID,
                currentSessionData.simpleFileName
            )
        } else {
            outState.putString(EXTRA_CURRENT_SESSION_ID, INVALID_SESSION_ID)
        }
    }

    override fun addToolbarFragment() {
    }

    override fun getToolbarId(): Int {
        return R.id.actionbar_toolbar
    }

    override fun getNavigationDrawerMenuItemId(): Int {
        return R.id.navigation_locator
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_locator, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_rename_tlog_session -> true
            R.id.menu_open_tlog_file -> {
                val activity = this
                FileListDialog.newInstanceAndShowFile(
                    this,
                    "list_file_t_log_dialog_tag",
                    currentSessionData.simpleFileName
                ) { _, `object`, _ ->
                    if (`object` is FileOperateEvent) {
                        // Picking the file already shown does nothing; renaming or deleting
                        // touches the session only when it is the file shown (the events carry
                        // the old name).
                        val isCurrent = `object`.simpleFileName == activity.currentSessionData.simpleFileName
                        if (isCurrent != (`object`.type == FileListDialog.LIST_FILE_SELECTED)) {
                            // For a select this records the new name before loading. For a rename
                            // or delete it rewrites the same old name, which those branches then
                            // overwrite.
                            activity.currentSessionData.simpleFileName = `object`.simpleFileName
                            // 0 loads the file, 1 takes over the new name (fullFileName), and 2
                            // resets every piece of session state, including the saved pref.
                            when (`object`.type) {
                                FileListDialog.LIST_FILE_SELECTED -> {
                                    activity.onTLogSelected(`object`, true)
                                }
                                FileListDialog.LIST_FILE_RENAMED -> {
                                    // The new name is the last path segment. For example, a
                                    // fullFileName ending in tlogs/b.tlog gives b.tlog as the
                                    // title and the saved id.
                                    val renamed = File(`object`.fullFileName)
                                    activity.currentSessionData.fullFileName = renamed.path
                                    activity.currentSessionData.simpleFileName = renamed.name
                                    activity.mAppPrefs.saveVehicleHistorySessionId(renamed.name)
                                    activity.sessionTitleView?.text = renamed.name
                                }
                                FileListDialog.LIST_FILE_DELETE -> {
                                    activity.mAppPrefs.saveVehicleHistorySessionId(INVALID_SESSION_ID)
                                    activity.currentSessionData.fullFileName = INVALID_SESSION_ID
                                    activity.currentSessionData.simpleFileName = INVALID_SESSION_ID
                                    activity.sessionTitleView?.visibility = View.GONE
                                    // The cancelled loader stays assigned. The cleared flag and
                                    // the empty name also keep onStart from restarting it.
                                    activity.dataLoader?.cancel(true)
                                    activity.loadingProgress?.visibility = View.GONE
                                    activity.myLoadedEvents.clear()
                                    activity.isLoadingData = false
                                    activity.notifyTLogDataDeleted()
                                }
                            }


                        }
                    }
                }
                true
            }
            R.id.menu_delete_tlog_session -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onTLogSelected(tlogSession: FileOperateEvent, isOpen: Boolean) {
        Log.e("onTLogSelected", "isOpen = $isOpen")
        isOpenTLogFile = isOpen
        mAppPrefs.saveVehicleHistorySessionId(tlogSession.simpleFileName)
        currentSessionData.simpleFileName = tlogSession.simpleFileName
        currentSessionData.fullFileName = DirectoryPath.getTLogsPath() + tlogSession.simpleFileName
        sessionTitleView?.text = currentSessionData.simpleFileName
        sessionTitleView?.visibility = View.VISIBLE
        Timber.i("Loading tlog data from " + tlogSession.fullFileName)
        dataLoader?.cancel(true)
        loadingProgress?.visibility = View.GONE
        myLoadedEvents.clear()
        val file = File(tlogSession.fullFileName)
        // A missing file returns before any loader starts. Only a dialog pick reports failure, so
        // a stale saved id is passed over quietly.
        if (!file.exists()) {
            if (isOpenTLogFile) {
                onTLogLoadedDataFailed()
            }
            return
        }
        Log.e("onTLogSelected", "isOpen = " + file.absolutePath)
        dataLoader = TLogDataLoader(this, myHandler)
        dataLoader?.execute(Uri.fromFile(file))
        isLoadingData = true
        progressDialog.startProgress(this, false)
        notifyTLogSelected(tlogSession)
    }

    open fun notifyTLogSelected(tlogSession: FileOperateEvent) {}

    /**
     * Runs per batch: it appends the batch, passes only the new items to subclasses, and while
     * hasMore shows the running total in the indeterminate dialog. On the final batch the view
     * shows zero over the total, for example 0/120 after 120 events.
     */
    fun onTLogLoadedData(newItems: List<TLogEventData>, hasMore: Boolean) {
        Log.e("onTLogSelected", "Adding " + newItems.size + " items")
        myLoadedEvents.addAll(newItems)
        isLoadingData = hasMore
        notifyTLogSubscribers(newItems, hasMore)
        if (hasMore) {
            Timber.i("Adding " + newItems.size + " items")
            loadingProgress?.visibility = View.GONE
            progressDialog.updateProgressIndeterminate(this, myLoadedEvents.size)

        } else {
            Timber.i("Loaded " + myLoadedEvents.size + " tlog events")
            loadingProgress?.visibility = View.VISIBLE
            loadingProgress?.text = "0/" + myLoadedEvents.size
            progressDialog.stopProgress()
        }
    }

    abstract fun notifyTLogSubscribers(loadedEvents: List<TLogEventData>, hasMore: Boolean)

    open fun notifyTLogDataDeleted() {}

    /**
     * Ends the load as an empty final batch, so subclasses see hasMore false. When this comes from
     * onTLogSelected the list was just cleared, so the text reads 0/0.
     */
    open fun onTLogLoadedDataFailed() {
        onTLogLoadedData(listOf(), false)
        progressDialog.stopProgress()
    }
}
