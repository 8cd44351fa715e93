/*
 * Speaks text through a single TextToSpeech instance, with requests carried over a local
 * broadcast. init creates the engine and the LocalBroadcastManager; onInit registers the speak
 * receiver only when the language check reports the language available or needing install, and
 * otherwise shuts the engine down. send broadcasts the text, and the receiver queues it with
 * QUEUE_ADD, so messages are spoken in order. Until the receiver is registered, sent messages have
 * no receiver to handle them.
 */
package org.britevel.android.helpers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galbedex.tower.basekit.utils.common.LibKit
import java.util.HashMap
import org.britevel.android.utils.FileUtilsPlus

/**
 * 语音
 */
object TTSHelper : TextToSpeech.OnInitListener {

    const val RTK_ACTION_SPEAK_MESSAGE = "ACTION_SPEAK_MESSAGE"

    private var ttSpeech: TextToSpeech? = null
    /**
     * Empty parameter map passed on every speak call.
     */
    private val mTtsParams = HashMap<String, String?>()
    private var lbm: LocalBroadcastManager? = null

    fun init() {
        ttSpeech = TextToSpeech(LibKit.context, this)
        lbm = LocalBroadcastManager.getInstance(LibKit.application)
    }

    override fun onInit(status: Int) {
        // Ignores callbacks that arrive after onDestroy has cleared the engine.
        if (null == ttSpeech) return
        if (status == TextToSpeech.SUCCESS) {
            FileUtilsPlus.checkTTSLanguageAvailable(
                ttSpeech!!,
                status,
                false
            ) { initStatus: Int, enginePkgName: String?, lang: String? ->
                when (initStatus) {
                    // Either outcome keeps the engine and enables speaking; any other status shuts
                    // it down and nulls it.
                    FileUtilsPlus.TTS_ERROR_NEED_INSTALL, TextToSpeech.LANG_AVAILABLE -> {
                        val filter = IntentFilter()
                        filter.addAction(RTK_ACTION_SPEAK_MESSAGE)

                        lbm?.registerReceiver(mSpeakMessageReceiver, filter)
                    }
                    else -> { ttSpeech?.shutdown(); ttSpeech = null }
                }
            }
        }
    }

    // 播放语音
    fun send(msg: String) {
        // Empty or null text is dropped before broadcasting.
        if (TextUtils.isEmpty(msg)) return
        lbm?.sendBroadcast(
            Intent(
                RTK_ACTION_SPEAK_MESSAGE
            ).putExtra("extra_message_to_speak", msg)
        )
    }

    private val mSpeakMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (RTK_ACTION_SPEAK_MESSAGE == action) {
                val message = intent.getStringExtra("extra_message_to_speak")
                if (message != null) {
                    if (ttSpeech != null) {
                        // QUEUE_ADD appends to the queue, so the new message does not cut off one
                        // already being spoken.
                        ttSpeech!!.speak(message, TextToSpeech.QUEUE_ADD, mTtsParams)
                    }
                }
            }
        }
    }

    /**
     * Shuts down the engine before unregistering, so later broadcasts find no receiver.
     */
    fun onDestroy() {
        ttSpeech?.shutdown()
        ttSpeech = null
        lbm?.unregisterReceiver(mSpeakMessageReceiver)
    }

}
