/*
 * Plays back a loaded flight log on a timer, as if it were live telemetry. The base activity fills
 * myLoadedEvents. The play button queues a RunTLogTask on a single-thread executor. That task
 * walks the events from mLoadedEventNext and merges them into batches. It hands each batch to
 * notifyForTLogEventUpdated, which runs on the UI thread: it moves the scroller, updates the
 * "index/last" label, passes the frame to every registered TLogViewerUi and shows warnings.
 * Dragging the scroller stops the task and, after a 500 ms debounce, asks the map fragment to
 * redraw at the chosen index. The worker also reads mLoadedEventNext and tLogPlaySpeed, so both
 * act as shared state between the threads.
 */
package org.britevel.android.tlog

import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.MAVLink.common.msg_statustext
import com.MAVLink.common.msg_sys_status
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.raltatix.android.client.utils.data.tlog.TLogParser
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import org.britevel.android.R
import org.britevel.android.dialogs.TLogRawViewerDialog
import org.britevel.android.fragments.WidgetsListFragment
import org.britevel.android.fragments.actionbar.ActionBarTLogFragment
import org.britevel.android.model.FileOperateEvent
import org.britevel.android.model.TLogDataProvider
import org.britevel.android.model.TLogDragEventLoadProgress
import org.britevel.android.model.TLogViewerUi
import org.britevel.android.tlog.event.TLogEventMapFragment
import org.britevel.android.view.FastScroller
import org.britevel.services.android.impl.core.enums.ProfilesStateEnum
import org.britevel.services.android.impl.core.enums.TTSMessageEnum
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 飞控log播放
 */
class TLogPlayBackActivity : TLogBaseActivity(), FastScroller.FastScrollerListener,
    TLogDataProvider {

    /**
     * 上次的播放状态
     */
    private var lastPlayStatus = false

    /**
     * 按当前进度播放
     */
    private var mLoadedEventNext = 0

    /**
     * TLog事件详情
     */
    private var tLogEventMap: TLogEventMapFragment? = null

    /**
     * Tlog回放控制
     */
    private var tLogEventRunControl: RunTLogTask? = null

    /**
     * 是否播放中
     */
    private var tLogIsPlay = false

    /**
     * Tlog播放速度
     */
    private var tLogPlaySpeed: SpeedEnum = SpeedEnum.X1

    /**
     * Tlog播放线程池
     */
    private var singleThreadPool: ExecutorService? = Executors.newSingleThreadExecutor()

    /**
     * Tlog播放速度UI
     */
    private val speedTitleView: TextView by lazy { findViewById<TextView>(R.id.tlog_speed_title)!! }

    /**
     * 消息提示
     */
    private val warningContainerLL: LinearLayout? by lazy { findViewById<LinearLayout?>(R.id.warningContainer) }

    /**
     * 消息提示
     */
    private val warningText: TextView? by lazy { findViewById<TextView?>(R.id.failsafeTextView) }

    /**
     * 本地广播
     */
    private val lbm: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }


    /**
     * Receives every played frame. Because this is a set, a viewer registered twice still gets
     * each frame once.
     */
    private val tlogSubscribers: MutableSet<TLogViewerUi> = HashSet<TLogViewerUi>()
    private val mLogToPlayBtn: FloatingActionButton? by lazy { findViewById<FloatingActionButton>(R.id.log_to_playback_button) }

    private val mLogToLookBtn: FloatingActionButton? by lazy { findViewById<FloatingActionButton>(R.id.log_to_look_button) }
    private val mFastScroller: FastScroller by lazy { findViewById<FastScroller>(R.id.fast_scroller)!! }


    /**
     * 隐藏提示
     */
    private val hideWarningViewCb = Runnable { this.hideWarningView() }


    /**
     * 更新Tlog单帧数据的时间控制
     */
    private val dragTLogEventTask = Runnable { tLogEventMap?.dragTLogEvent(myLoadedEvents, mLoadedEventNext) }

    /**
     * Adds ActionBarTLogFragment only when the toolbar container is empty. A recreated activity
     * whose fragment was restored therefore does not get a second toolbar.
     */
    override fun addToolbarFragment() {
        val toolbarId = this.getToolbarId()
        val fragmentManager = supportFragmentManager

        var toolbarFragment = fragmentManager.findFragmentById(toolbarId)
        if (toolbarFragment == null) {
            toolbarFragment = ActionBarTLogFragment()
            supportFragmentManager.beginTransaction().add(toolbarId, toolbarFragment).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Hides the menu_tlog_more group, and returning true keeps the rest of the menu shown.
        menu.setGroupVisible(R.id.menu_tlog_more, false)
        return true
    }


    override fun registerForTLogDataUpdate(subscriber: TLogViewerUi) {
        tlogSubscribers.add(subscriber)
    }

    override fun unregisterForTLogDataUpdate(subscriber: TLogViewerUi) {
        tlogSubscribers.remove(subscriber)
    }

    /**
     * 播放TLog实时数据
     *
     * @param pro 单帧数据
     */
    fun notifyForTLogEventUpdated(pro: TLogPlayData) {
        // The worker thread calls this, so all view and subscriber work is moved onto the UI
        // thread here.
        runOnUiThread {
            // A frame of a log cleared meanwhile (a new selection) is dropped.
            if (isFinishing || myLoadedEvents.isEmpty()) return@runOnUiThread
            // Clamps the frame index in case the list shrank, e.g. with 10 loaded events a
            // position of 12 becomes 9.
            this.mLoadedEventNext = pro.position.coerceIn(0, myLoadedEvents.size - 1)
            mFastScroller.setProgressValue(this.mLoadedEventNext)
            // The label shows the current index over the last index, e.g. "4/9" for 10 events.
            val s = String.format("%d/%d", this.mLoadedEventNext, myLoadedEvents.size - 1)
            loadingProgress?.text = s
            for (telemListener in tlogSubscribers) {
                telemListener!!.notifyTLogEventUpdated(pro)
            }
            // Each status text carried in the batch may raise the warning banner.
            for (event in pro.textEventList) {
                onAutopilotError(event!!)
            }
            // On the closing frame, lastPlayStatus is cleared as well as the button. A later
            // drag-end event then does not restart playback.
            if (pro.isEnd) {
                this.lastPlayStatus = false
                this.setButtonPlayStatus(false)
                ToastShow.showLongMsg(R.string.message_tip_tlog_playback_succeed)
            }
        }
    }

    /**
     * Stops the worker before clearing the map, so it posts no more frames from the old log. The
     * worker also quits by itself once the size of the live list differs from its copy.
     */
    override fun notifyTLogSelected(tlogSession: FileOperateEvent) {
        tLogEventRunControl?.finish()
        tLogEventMap?.onClearTLogData()
        if (tLogIsPlay) {
            setButtonPlayStatus(false)
        }
    }

    /**
     * Acts only on the final chunk (hasMore false). It rewinds to index 0 and sets the scroller
     * range to 0..size-1.
     */
    override fun notifyTLogSubscribers(loadedEvents: List<TLogEventData>, hasMore: Boolean) {
        if (!hasMore) {
            this.initLoadedEventPara(0)
            LogUtils.setCrashLogD(this, "Loaded ${myLoadedEvents.size} tlog events")
            mFastScroller.setProgressValue(0, myLoadedEvents.size - 1)
            loadingProgress?.text = "0/${myLoadedEvents.size - 1}"
            setButtonPlayStatus(false)
            // The flag is cleared before the simulated click, so a log opened this way starts
            // playing automatically only once.
            if (isOpenTLogFile) {
                isOpenTLogFile = false
                mLogToPlayBtn?.performClick()
            }
        }
    }

    /**
     * Emptying the list makes the play button and the scroller treat the log as not loaded.
     */
    override fun onTLogLoadedDataFailed() {
        myLoadedEvents.clear()
        mFastScroller.setProgressValue(0, 0)
        loadingProgress?.text = "0/0"
        ToastShow.showLongMsg(R.string.message_tip_open_tlog_file_failed)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tlog_play)
        // Reuses a map fragment the fragment manager restored, and adds a new one only when none
        // exists.
        tLogEventMap =
            supportFragmentManager.findFragmentById(R.id.tlog_play_container) as TLogEventMapFragment?
        if (tLogEventMap == null) {
            tLogEventMap = TLogEventMapFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.tlog_play_container, tLogEventMap!!).commit()
        }
        mFastScroller.setProgressValue(0, 0)
        loadingProgress?.text = "0/0"
        progressDialog.setTitle(getString(R.string.label_tlogs_load_log_progress_title))
        findViewById<View?>(R.id.my_location_button)?.visibility = View.GONE
        findViewById<View?>(R.id.drone_location_button)?.visibility = View.GONE
        mLogToPlayBtn?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                mLogToPlayBtn?.let {
                    // With no events, the button only shows a toast and the play state stays
                    // unchanged.
                    if (myLoadedEvents.size < 1) {
                        ToastShow.showLongMsg(R.string.message_tip_open_tlog_file)
                    } else {
                        // Toggles the play state, and lastPlayStatus records the new value for the
                        // drag-end resume in onEventMainThread.
                        setButtonPlayStatus(!it.isActivated)
                        lastPlayStatus = tLogIsPlay
                        if (lastPlayStatus) {
                            // Restarts from the beginning when at or past the second-to-last
                            // index, e.g. with 10 events an index of 8 or 9 becomes 0.
                            if (mLoadedEventNext > myLoadedEvents.size - 2) {
                                mLoadedEventNext = 0
                            }
                            if (mLoadedEventNext == 0) {
                                // For index 0, this resets the label and posts the debounced map
                                // redraw. isDrag is false, so the task is not stopped.
                                this.onFastScrollerSelected(0, false)
                            } else {
                                this.initLoadedEventPara(this.mLoadedEventNext)
                            }
                            ToastShow.showLongMsg(R.string.message_tip_tlog_playback_start)
                            startPlayTask(true)
                        } else {
                            // Stopping only clears the task's flag, so the worker exits at its
                            // next loop check or after its current sleep.
                            startPlayTask(false)
                            this.initLoadedEventPara(this.mLoadedEventNext)
                            ToastShow.showLongMsg(R.string.message_tip_tlog_playback_stop)
                        }
                    }
                }
            }
        }
        mLogToLookBtn?.setOnClickListener {
            // Gives the raw viewer the status events of all loaded events, flattened into one
            // list.
            TLogRawViewerDialog.newInstanceAndShow(this, myLoadedEvents.flatMap { it.statusEventMap.values })
        }
        mFastScroller.setFastScrollerClickListener(this)
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentById(this.getActionDrawerId()) as WidgetsListFragment?
        if (fragment == null) {
            fragment = WidgetsListFragment()
            fragmentManager.beginTransaction().add(this.getActionDrawerId(), fragment).commit()
        }
        this.openActionDrawer()
        findViewById<View?>(R.id.close_warning_view)?.setOnClickListener { this.hideWarningView() }
        this.loadLastTLogData(savedInstanceState)
    }

    /**
     * Keeps tLogIsPlay and the button's activated state in step, and writes activated only when it
     * differs.
     */
    private fun setButtonPlayStatus(isPlay: Boolean) {
        tLogIsPlay = isPlay
        mLogToPlayBtn?.let {
            if (it.isActivated != isPlay) {
                it.isActivated = isPlay
            }
        }
    }

    /**
     * Always finishes the current task first. With a single-thread executor, a newly queued task
     * starts only after the old run() returns.
     */
    private fun startPlayTask(isPlay: Boolean) {
        tLogEventRunControl?.finish()
        if (isPlay) {
            tLogEventRunControl = RunTLogTask(this)
            singleThreadPool?.execute(tLogEventRunControl!!)
        }
    }

    private fun initLoadedEventPara(pos: Int) {
        // Caps the index at size, not size-1. An index equal to size makes RunTLogTask.run skip
        // playback, because it needs index < size.
        mLoadedEventNext = pos.coerceAtMost(myLoadedEvents.size)
    }

    /**
     * Shows a status text or sys_status message in the warning banner, which hides itself 10
     * seconds after the latest warning.
     */
    private fun onAutopilotError(event: TLogParser.Event) {
        var errorMessage = ""

        if (event.mavLinkMessage is msg_statustext) {
            val msgStatusText = event.mavLinkMessage as msg_statustext
            errorMessage = msgStatusText.text.trim()
            if (TextUtils.isEmpty(errorMessage))
                return

            //屏蔽飞控版本信息
            if (errorMessage.startsWith("ArduCopter") ||
                errorMessage.startsWith("ArduPlane") ||
                errorMessage.startsWith("ArduRover") ||
                errorMessage.startsWith("Solo") ||
                errorMessage.startsWith("APM:Copter") ||
                errorMessage.startsWith("APM:Plane") ||
                errorMessage.startsWith("GalbedexCopter") ||
                errorMessage.startsWith("APM:Rover")
            )
                return

            // Only MAVLink severities 0 to 4 get through, which is EMERGENCY through WARNING.
            // Notices and debug text are dropped.
            val severity = msgStatusText.severity.toInt()
            if (severity != 0 && severity != 1 && severity != 2 && severity != 3 && severity != 4)
                return

        } else if (event.mavLinkMessage is msg_sys_status) {
            // Any sys_status message is shown as the RC failsafe warning.
            errorMessage = TTSMessageEnum.MESSAGE_RC_FAILSAFE.messageID
        }


        // Replaces the raw text with the localized message whenever getMessage finds a matching
        // ID.
        val displayMsg = getMessage(errorMessage)
        if (displayMsg.isNotEmpty()) {
            errorMessage = displayMsg
        }

        // Cancelling the pending hide before posting it again restarts the 10-second timer from
        // the newest warning.
        myHandler.removeCallbacks(hideWarningViewCb)

        warningText?.text = errorMessage
        warningContainerLL?.let {
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            }
        }

        //10秒隐藏报错信息
        myHandler.postDelayed(hideWarningViewCb, 10000L)
    }


    /**
     * Looks up a localized text for a warning. Text split on ": " uses its second piece as the ID,
     * so "A: B: C" gives "B". Matching ignores case, skips empty IDs and takes the first match.
     * With no match the original warning comes back unchanged.
     */
    private fun getMessage(warning: String): String {
        var retMsg = warning
        val strSplitArr = warning.split(": ".toRegex())
        val warningID = if (strSplitArr.size > 1) strSplitArr[1] else warning

        for (ttsMessage in TTSMessageEnum.values()) {
            if (!TextUtils.isEmpty(ttsMessage.messageID) && warningID.equals(ttsMessage.messageID, ignoreCase = true)) {
                retMsg = getString(ttsMessage.messageRes)
                break
            }
        }
        return retMsg
    }

    /**
     * Also cancels any pending auto-hide, so a hide that is still queued does not fire later.
     */
    private fun hideWarningView() {
        myHandler.removeCallbacks(hideWarningViewCb)
        warningContainerLL?.visibility = View.GONE
    }

    /**
     * Called by the scroller and by the play button. A drag stops playback but leaves
     * lastPlayStatus set, so the drag-end event can resume.
     */
    override fun onFastScrollerSelected(pos: Int, isDrag: Boolean) {
        if (myLoadedEvents.size < 1) {
            mFastScroller.setProgressValue(0, 0)
            loadingProgress?.text = "0/0"
            ToastShow.showLongMsg(R.string.message_tip_open_tlog_file)
            return
        }
        if (isDrag) {
            setButtonPlayStatus(false)
            startPlayTask(false)
        }
        loadingProgress?.text = "$pos/${myLoadedEvents.size - 1}"
        this.initLoadedEventPara(pos)
        // Debounces the redraw: each call drops the pending redraw and posts a new one 500 ms
        // later. A fast drag therefore redraws once, at the last index, because the runnable reads
        // mLoadedEventNext when it runs.
        myHandler.removeCallbacks(dragTLogEventTask)
        myHandler.postDelayed(dragTLogEventTask, LOG_FRAME_PLAY_SPEED.toLong())
    }

    /**
     * Tracks the progress dialog while the map rebuilds state after a jump. On STATUS_END,
     * playback resumes if it was on before the drag and is now stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TLogDragEventLoadProgress?) {
        event?.let {
            when (it.status) {
                ProfilesStateEnum.STATUS_START -> {
                    progressDialog.startProgress(this)
                }
                ProfilesStateEnum.STATUS_PROGRESS -> progressDialog?.updateProgress(
                    this,
                    it.pos,
                    it.max
                )
                ProfilesStateEnum.STATUS_END -> {
                    ToastShow.showLongMsg(R.string.message_tip_operation_succeed)
                    progressDialog.stopProgress()
                    if (lastPlayStatus && !tLogIsPlay) {
                        mLogToPlayBtn?.performClick()
                    }
                }
                else -> {
                    progressDialog.stopProgress()
                }
            }
        }
    }

    /**
     * Maps the eight speed buttons to speeds and ignores any other view ID. The worker reads
     * tLogPlaySpeed at every event, so a change takes effect without restarting.
     */
    fun onSpeedClick(v: View) {
        when (v.id) {
            R.id.play_back_speed_1 -> {
                tLogPlaySpeed = SpeedEnum.X0_1
                speedTitleView.text = tLogPlaySpeed.text
            }
            R.id.play_back_speed_2 -> {
                tLogPlaySpeed = SpeedEnum.X0_25
                speedTitleView.text = tLogPlaySpeed.text
            }
            R.id.play_back_speed_3 -> {
                tLogPlaySpeed = SpeedEnum.X0_5
                speedTitleView.text = tLogPlaySpeed.text
            }
            R.id.play_back_speed_4 -> {
                tLogPlaySpeed = SpeedEnum.X1
                speedTitleView.text = tLogPlaySpeed.text
            }
            R.id.play_back_speed_5 -> {
                tLogPlaySpeed = SpeedEnum.X2
                speedTitleView.text = tLogPlaySpeed.text
            }
            R.id.play_back_speed_6 -> {
                tLogPlaySpeed = SpeedEnum.X5
                speedTitleView.text = tLogPlaySpeed.text
            }
            R.id.play_back_speed_7 -> {
                tLogPlaySpeed = SpeedEnum.X10
                speedTitleView.text = tLogPlaySpeed.text
            }
            R.id.play_back_speed_8 -> {
                tLogPlaySpeed = SpeedEnum.X20
                speedTitleView.text = tLogPlaySpeed.text
            }
        }

    }

    /**
     * shutdownNow interrupts the worker. A sleeping worker exits through InterruptedException, and
     * a running one stops at its next isStartedRunning check.
     */
    override fun onDestroy() {
        super.onDestroy()
        tLogEventMap = null
        myHandler.removeCallbacks(hideWarningViewCb)
        myHandler.removeCallbacks(dragTLogEventTask)
        singleThreadPool?.shutdownNow()
        singleThreadPool = null
        tLogEventRunControl?.finish()
    }

    /**
     * Runs one playback pass over a copy of the loaded events, pacing its frames by the selected
     * SpeedEnum.
     */
    private class RunTLogTask(
        atyTLog: TLogPlayBackActivity
    ) : Runnable {
        private val atyTLog: TLogPlayBackActivity = atyTLog
        /**
         * The run flag shared with the UI thread. run() sets it, and finish(), an interrupt, a
         * finishing activity or an error clears it.
         */
        private val isStarted = AtomicBoolean(false)
        /**
         * Timestamp of the last event that triggered a frame. It marks the start of the next
         * batch's time window.
         */
        private var lastEventUpdate = -1L
        /**
         * These collections gather events since the last frame was posted.
         */
        private var statusEventMap = HashMap<String, TLogParser.Event>()
        private var gpsEventList = ArrayList<TLogParser.Event>()
        private var textEventList = ArrayList<TLogParser.Event>()
        private var homeEvent: TLogParser.Event? = null
        private var startTime: Long = -1L

        /**
         * 初始化
         */
        fun init() {
            // Makes new collections rather than clearing the old ones. The frame just posted keeps
            // its own lists while the UI thread reads them. Also restarts the processing-time
            // clock.
            startTime = System.currentTimeMillis()
            statusEventMap = HashMap<String, TLogParser.Event>()
            gpsEventList = ArrayList<TLogParser.Event>()
            textEventList = ArrayList<TLogParser.Event>()
        }

        override fun run() {
            if (atyTLog.isFinishing) return
            // Works on a copy, so a reload on the UI thread cannot change the list during
            // iteration.
            val localList = ArrayList(atyTLog.myLoadedEvents)
            val tLogEventCount = localList.size
            var tLogEventIndex = atyTLog.mLoadedEventNext
            if (localList.size >= 1 && tLogEventIndex < localList.size) {
                lastEventUpdate = localList[tLogEventIndex].lastTimestamp
                isStarted.set(true)
                startTime = System.currentTimeMillis()
                if (tLogEventIndex < tLogEventCount) {
                    try {
                        for (k in tLogEventIndex until localList.size) {
                            // Stops when the task is finished or the live list's size differs from
                            // the copy, which means a different log was loaded.
                            if (!this.isStartedRunning() || tLogEventCount != atyTLog.myLoadedEvents.size) {
                                isStarted.set(false)
                                return
                            } else {
                                val event = localList[k]!!
                                // Posts a frame once the log has advanced by at least
                                // speed.duration timestamp units. E.g. X2 emits a frame per 1000
                                // units, spaced 500 ms apart. The frame holds data gathered before
                                // event k.
                                if (Math.abs(event.lastTimestamp - lastEventUpdate) >= atyTLog.tLogPlaySpeed.duration) {
                                    val processingTime =
                                        System.currentTimeMillis() - this@RunTLogTask.startTime
                                    // Subtracts the time spent since the last init, so slow
                                    // processing shortens the wait. A result of zero or less skips
                                    // the sleep.
                                    val sleep = atyTLog.tLogPlaySpeed.sleep - processingTime
                                    lastEventUpdate = localList[k]!!.lastTimestamp
                                    atyTLog.notifyForTLogEventUpdated(
                                        TLogPlayData(
                                            statusEventMap,
                                            gpsEventList,
                                            textEventList,
                                            homeEvent,
                                            lastEventUpdate,
                                            k,
                                            false
                                        )
                                    )
                                    if (sleep > 0) {
                                        try {
                                            Thread.sleep(sleep)
                                        } catch (e: InterruptedException) {
                                            isStarted.set(false)
                                            e.printStackTrace()
                                            return
                                        }
                                    }
                                    // Starts a fresh batch, which event k's own data then opens.
                                    init()
                                }
                                statusEventMap.putAll(event.statusEventMap!!)
                                gpsEventList.addAll(event.gpsEventList)
                                textEventList.addAll(event.textEventList)
                                if (null != event.homeEvent) {
                                    homeEvent = event.homeEvent
                                }
                            }
                        }
                    } catch (e: Exception) {
                        isStarted.set(false)
                        e.printStackTrace()
                        LogUtils.test("TLogPlayBackActivity RunTLogTask Parser err:" + e.message)
                        return
                    }
                }
                // The closing frame carries the remaining batch with isEnd true and the last
                // index. It is reached only when the loop runs to the end.
                atyTLog.notifyForTLogEventUpdated(
                    TLogPlayData(
                        statusEventMap,
                        gpsEventList,
                        textEventList,
                        homeEvent,
                        localList[localList.size - 1].lastTimestamp,
                        localList.size - 1,
                        true
                    )
                )
                isStarted.set(false)
            }
        }

        /**
         * An interrupt or a finishing activity clears the flag for good, so the loop ends at its
         * next check.
         */
        fun isStartedRunning(): Boolean {
            if (Thread.currentThread().isInterrupted) {
                isStarted.set(false)
            }
            if (atyTLog.isFinishing) {
                isStarted.set(false)
            }

            return isStarted.get()
        }

        /**
         * Only clears the flag and does not interrupt a sleep. A worker may linger for up to one
         * speed.sleep, which is 5000 ms at X0_1, and that delays any task queued after it.
         */
        fun finish() {
            if (isStarted.get()) {
                this.isStarted.set(false)
            }
        }
    }

    /**
     * 播放速度
     */
    enum class SpeedEnum(speedValue: Int, d: Int, s: Int, t: String) {
        /**
         * 播放速度：0.1
         */
        X0_1(0, 500, 5000, "0.1 x"),

        /**
         * 播放速度：0.25
         */
        X0_25(1, 1000, 4000, "0.25 x"),

        /**
         * 播放速度：0.5
         */
        X0_5(2, 1000, 2000, "0.5 x"),

        /**
         * 播放速度：1
         */
        X1(3, 1000, 1000, "1.0 x"),

        /**
         * 播放速度：2
         */
        X2(4, 1000, 500, "2.0 x"),

        /**
         * 播放速度：5
         */
        X5(5, 2500, 500, "5.0 x"),

        /**
         * 播放速度：10
         */
        X10(6, 5000, 500, "10 x"),

        /**
         * 播放速度：20
         */
        X20(7, 20000, 1000, "20 x");

        val speed = speedValue

        /**
         * Minimum gap between the timestamps of two posted frames.
         */
        val duration = d

        /**
         * Target wall-clock wait between frames, in milliseconds. X20 waits 1000 ms for each 20000
         * units of log time.
         */
        val sleep = s

        /**
         * Label shown in speedTitleView.
         */
        val text = t
    }

    companion object {
        /**
         * 最少间隔
         */
        const val LOG_FRAME_PLAY_SPEED = 500
        const val T_LOG_PROGRESS_DEFAULT_VALUE = "0/0"
    }
}
