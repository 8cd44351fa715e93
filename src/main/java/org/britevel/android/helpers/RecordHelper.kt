/*
 * Streams audio to a device through FpvControl as fixed-size "AT+MP3 -a" packets. The audio comes
 * from the recorder, from an MP3 or text converted by DecodeEngine, or from a bundled asset. A
 * finished recording or conversion is stored in cacheSingleFile or cacheLoopFile, and then
 * startPlay launches a SendThread. That thread sends the single file once, then repeats the loop
 * file until isPlay is cleared or the thread is interrupted. isRestartPlay marks a pending
 * recording or conversion and makes any running sendData return early. initRecord must run first,
 * because it configures the recorder and creates mDecodeEngine.
 */
package org.britevel.android.helpers

import android.app.Application
import android.media.AudioFormat
import android.os.Environment
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.raltatix.android.client.utils.FileUtils
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener
import java.io.File
import java.util.Locale
import org.britevel.android.R
import org.britevel.android.dialogs.MyProgressDialog
import org.britevel.android.fragments.video.FpvControl
import org.britevel.android.utils.FileUtilsPlus
import org.britevel.android.utils.Utils
import org.britevel.android.utils.sound.DecodeEngine

class RecordHelper {

    private val recordManager: RecordManager
    /**
     * The thread currently sending; startPlay replaces it and stopPlay interrupts and clears it.
     */
    private var mSendThread: SendThread? = null
    private var mFpvControl: FpvControl? = null
    /**
     * Set when a recording finishes in loop mode; it is never cleared here, so later plays keep
     * repeating it.
     */
    private var cacheLoopFile: File? = null
    /**
     * Consumed once: SendThread reads it and then sets it back to null.
     */
    private var cacheSingleFile: File? = null
    /**
     * Time of the last packet send, which sendData uses to pace the packets.
     */
    private var lastTime: Long = 0
    private val delayed = 72L // 发送延迟时间
    /**
     * Payload bytes per packet; each packet consumes 72 input bytes (4 skipped plus 68 copied), as
     * sendData shows.
     */
    private val singlePackageCount = 68
    private var mDecodeEngine: DecodeEngine? = null
    fun setFpvControl(fpvControl: FpvControl?) {
        mFpvControl = fpvControl
    }

    var isLoop = false

    /**
     * True while a recording or conversion is pending; SendThread reads it, hence volatile.
     */
    @Volatile
    private var isRestartPlay = false

    @Volatile
    var isPlay = false

    /**
     * Start offset of the last chunk sent, used as the resume point when startPlay(true) runs.
     */
    @Volatile
    var mLastIndex = 0

    init {
        recordManager = RecordManager.getInstance()
    }

    /**
     * Also true while a recording or conversion is pending, before any packet is sent.
     */
    fun isPlaying(): Boolean {
        return isRestartPlay || isPlay
    }

    /**
     * Returns this for chaining; the recorder is set to MP3 output, 8-bit PCM at 8000 Hz, saved
     * under external storage in Record/<package name>/.
     */
    fun initRecord(): RecordHelper {
        recordManager.init(
            LibKit.context.applicationContext as Application,
            false
        )
        recordManager.changeFormat(RecordConfig.RecordFormat.MP3)

        recordManager.changeRecordConfig(recordManager.recordConfig.setEncodingConfig(AudioFormat.ENCODING_PCM_8BIT)) // 使用的编码位数
        recordManager.changeRecordConfig(recordManager.recordConfig.setSampleRate(8000)) // 采样率
        val rootPath =
            String.format(Locale.getDefault(), "%s/Record/${LibKit.context?.packageName}/",
                Environment.getExternalStorageDirectory().absolutePath
            )
        recordManager.changeRecordDir(rootPath)

        recordManager.setRecordStateListener(object : RecordStateListener {
            override fun onStateChange(state: com.zlw.main.recorderlib.recorder.RecordHelper.RecordState?) {
            }

            override fun onError(error: String?) {
            }
        })
        // Files the result by the current isLoop; playback starts only if startRecord set
        // isRestartPlay.
        recordManager.setRecordResultListener { result: File ->
            if (isLoop) {
                cacheLoopFile = File(result.absolutePath)
            } else {
                cacheSingleFile = File(result.absolutePath)
            }
            if (isRestartPlay) {
                MyProgressDialog.dismissDialog()
                isRestartPlay = false
                // A loop recording plays from the start (index -1); a single recording resumes at
                // mLastIndex.
                startPlay(!isLoop)
            }
        }
        mDecodeEngine = DecodeEngine(LibKit.context)
        return this
    }

    /**
     * Stops sending first; setting isRestartPlay makes the result listener start playback once
     * recording ends.
     */
    fun startRecord(isLoop: Boolean) {
        stopPlay()
        this.isLoop = isLoop
        isRestartPlay = true
        recordManager.start()
    }

    fun stopRecord() {
        // Recording keeps running for 200 ms after this call.
        LibKit.handler?.postDelayed({
            recordManager.stop()
        }, 200)
    }

    fun startPlayMp3(path: String, listener: DecodeEngine.DEDelegate) {
        if (TextUtils.isEmpty(path)) {
            listener.decodeFail(DecodeEngine.ERROR_EMPTY_SRC_PATH, false)
            return
        }
        if (!File(path).exists()) {
            listener.decodeFail(DecodeEngine.ERROR_EMPTY_SRC_FILE, false)
            return
        }
        // Setting isRestartPlay makes any sendData still running return before its next packet.
        stopPlay()
        mDecodeEngine?.stopLastConvert()
        isRestartPlay = true
        val outputPath = FileUtils.getSendMp3FilePath(true)
        mDecodeEngine?.startM2M(path, outputPath,
            object : DecodeEngine.DEDelegate {
                override fun decodeSuccess(path: String) {
                    isRestartPlay = false
                    // Playback is skipped when checkFileNoFound reports the output missing.
                    val isNoFound = FileUtilsPlus.checkFileNoFound(path, listener)
                    if (isNoFound) return
                    cacheSingleFile = File(path)
                    startPlay(!isLoop)
                }

                override fun decodeFail(failCode: Int, isExitTask: Boolean) {
                    listener.decodeFail(failCode, isExitTask)
                    isRestartPlay = false
                }
            })
    }

    fun startPlayText(context: FragmentActivity, text: String, listener: DecodeEngine.DEDelegate) {
        if (TextUtils.isEmpty(text)) {
            listener.decodeFail(DecodeEngine.ERROR_EMPTY_TEXT, false)
            return
        }
        stopPlay()
        mDecodeEngine?.stopLastConvert()
        isRestartPlay = true
        val outputPath = FileUtils.getSendMp3FilePath(false)
        mDecodeEngine?.startT2M(context, text, outputPath,
            object : DecodeEngine.DEDelegate {
                override fun decodeSuccess(path: String) {
                    isRestartPlay = false
                    val isNoFound = FileUtilsPlus.checkFileNoFound(path, listener)
                    if (isNoFound) return
                    cacheSingleFile = File(path)
                    startPlay(!isLoop)
                }
                override fun decodeFail(failCode: Int, isExitTask: Boolean) {
                    listener.decodeFail(failCode, isExitTask)
                    isRestartPlay = false
                }
            })
    }

    /**
     * With isContinue false, mLastIndex becomes -1 so every chunk is sent. Returns false and shows
     * a toast when neither cache file is set.
     */
    fun startPlay(isContinue: Boolean): Boolean {
        if (!isContinue) {
            mLastIndex = -1
        }
        stopPlay()
        if (cacheLoopFile == null && cacheSingleFile == null) {
            ToastShow.showMsg(R.string.fpv_operation_select_mode)
            return false
        }
        isPlay = true
        mSendThread = SendThread(mLastIndex)
        mSendThread?.start()
        return true
    }

    fun startPlayFile() {
        stopPlay()
        Thread {
            // Picks the Chinese asset only when the trimmed language environment is exactly
            // "zh-CN".
            val inputStream = if (Utils.getLanguageEnv()?.trim { it <= ' ' } == "zh-CN") {
                LibKit.context.assets.open("sound/zh/unlock_reminder.mp3")
            } else {
                LibKit.context.assets.open("sound/en/unlock_reminder.mp3")
            }
            // The whole asset is read with a single read sized by available().
            val buf = ByteArray(inputStream.available())
            val count = inputStream.read(buf)
            inputStream.close()
            if (count > 0) {
                sendData(buf, 0, Thread.currentThread().name)
            }
        }.start()
    }

    /**
     * Interrupting also wakes a SendThread that is sleeping in sendData.
     */
    fun stopPlay() {
        isPlay = false
        mSendThread?.interrupt()
        mSendThread = null
    }

    fun destroy() {
        stopPlay()
        stopRecord()
        mDecodeEngine?.destroy()
    }

    /**
     * fastIndex is the resume offset for the first pass over the loop data only.
     */
    inner class SendThread(private val fastIndex: Int) : Thread() {
        override fun run() {
            super.run()
            val singleData: ByteArray? = FileUtils.getFileByteBuffer(cacheSingleFile)
            cacheSingleFile = null
            if (singleData != null && isPlay) {
                LogUtils.test("SendThread singleData size):" + singleData.size)
                sendData(singleData, 0, Thread.currentThread().name)
            }
            val loopData = FileUtils.getFileByteBuffer(cacheLoopFile)
            if (loopData != null) {
                LogUtils.test(
                    "SendThread loopData size):" + loopData.size + ",fastIndex):" + fastIndex
                )
                var idx = fastIndex
                // An offset at or past the end falls back to -1, so sending starts from the first
                // chunk.
                if (idx >= loopData.size) idx = -1
                while (isPlay) {
                    if (isInterrupted) {
                        break
                    } else {
                        sendData(loopData, idx, Thread.currentThread().name)
                        // Later passes always start from the first chunk.
                        idx = -1
                    }
                }
            }
        }
    }

    /**
     * Packet layout: prefix, 68 payload bytes, then CRLF, 78 bytes in all. Prefix and suffix are
     * written once, and only the payload is overwritten per chunk.
     */
    private fun sendData(datas: ByteArray, fast: Int, name: String) {
        val prefix = "AT+MP3 -a".toByteArray()
        val suffix = "\r\n".toByteArray()
        val buffer = ByteArray(prefix.size + suffix.size + singlePackageCount)
        System.arraycopy(prefix, 0, buffer, 0, prefix.size)
        System.arraycopy(suffix, 0, buffer, prefix.size + singlePackageCount, suffix.size)
        val pCount = singlePackageCount + 4
        var currentTime: Long
        lastTime = System.currentTimeMillis()
        for (i in datas.indices step pCount) {
            val endIndex: Int = i + pCount
            // Chunks starting at or before fast are skipped. With fast = 72, sending starts at i =
            // 144.
            if (i <= fast) continue
            // Example with 200 bytes: i = 144 gives endIndex 216; the payload is zeroed and the 52
            // bytes from 148 to 199 are copied.
            if (endIndex > datas.size) {
                System.arraycopy(ByteArray(singlePackageCount), 0, buffer, prefix.size, singlePackageCount)
                // a tail shorter than the 4-byte header leaves an empty payload
                if (datas.size - i > 4) {
                    System.arraycopy(datas, i + 4, buffer, prefix.size, datas.size - i - 4)
                }
            } else {
                System.arraycopy(datas, i + 4, buffer, prefix.size, singlePackageCount)
            }
            currentTime = System.currentTimeMillis()
            if (isRestartPlay) return
            mFpvControl?.sendData(buffer)
            // Recorded after each send, so a later startPlay(true) resumes after this chunk.
            mLastIndex = i
            // Keeps at least 72 ms between packets; if 20 ms have passed, it sleeps 52 ms.
            if (currentTime - lastTime < delayed) { // 控制发送速率
                val delay = delayed - (currentTime - lastTime)
                try {
                    Thread.sleep(delay)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag so SendThread's isInterrupted check ends the
                    // loop.
                    Thread.currentThread().interrupt()
                    e.printStackTrace()
                }
            }
            lastTime = System.currentTimeMillis()
        }
        LogUtils.test("=========华丽的分割线===========$name,new=${mSendThread?.name}")
        try {
            // A 2-second pause after each full pass, which also spaces out loop repeats.
            Thread.sleep(2000)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            e.printStackTrace()
        }
    }
}
