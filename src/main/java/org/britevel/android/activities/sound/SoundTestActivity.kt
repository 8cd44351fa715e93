/*
 * Shows every TTSMessageEnum entry in a list and speaks the tapped entry's string resource through
 * an Android TextToSpeech engine. onCreate creates the engine, with this activity as its init
 * listener, and then builds the list. When the engine reports back, onInit chooses a usable locale
 * and sets it. It then either speaks MESSAGE_CONNECTED or shuts the engine down and clears tts.
 * Every speak overload ends in the four-argument one, which does nothing while tts is null, so
 * taps after a failed setup or after onDestroy are ignored.
 */
package org.britevel.android.activities.sound

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbedex.tower.basekit.utils.common.ToastShow
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import org.britevel.android.R
import org.britevel.android.ui.adapter.SoundTestAdapter
import org.britevel.services.android.impl.core.enums.TTSMessageEnum
import timber.log.Timber

class SoundTestActivity : AppCompatActivity(), TextToSpeech.OnInitListener {
    private val TAG = "SoundTestActivity"
    private val mIsPeriodicStatusStarted = AtomicBoolean(false)
    private var tts: TextToSpeech? = null
    /**
     * Reused for each utterance and cleared at the start of every speak call, so an utterance id
     * from an earlier call never carries over.
     */
    private val mTtsParams = HashMap<String, String>()

    private var recycler_view:RecyclerView? =null

    private  var swISChina:Switch? =null

    companion object {
        /**
         * Starts the activity with a bare intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, SoundTestActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sound_test)
        // Engine startup is asynchronous, so onInit runs later, after initView and initAdapter
        // have finished.
        tts = TextToSpeech(this, this)

        initView()
        initAdapter()
    }

    override fun onDestroy() {
        // Clearing tts after shutdown turns later speak calls into no-ops and lets a late onInit
        // return early.
        tts?.shutdown()
        tts = null
        super.onDestroy()
    }


    private fun initView(){
        swISChina =findViewById<Switch>(R.id.swISChina)
        swISChina?.setOnCheckedChangeListener { buttonView, isChecked ->

        }
        recycler_view =findViewById<RecyclerView>(R.id.recycler_view)
        recycler_view?.layoutManager = LinearLayoutManager(this)
    }

    private fun initAdapter(){
        var list = ArrayList<TTSMessageEnum>()
        // values() keeps declaration order, so the row order matches the enum order.
        list.addAll(TTSMessageEnum.values())
        var adapter = SoundTestAdapter(list)
        adapter.setDelegate(object : SoundTestAdapter.Delegate {
            override fun onItemClick(obj: Any?, position: Int) {
                // The as? cast gives null for anything that is not a TTSMessageEnum, so such
                // clicks speak nothing.
                val item = obj as? TTSMessageEnum
                item?.let { speak(it) }
            }
        })
        recycler_view?.adapter = adapter
    }

    override fun onInit(status: Int) {
        // Guards against onDestroy having already cleared the engine before initialization
        // finished.
        if(tts ==null) return

        if (status == TextToSpeech.SUCCESS) {
            var defaultLocale: Locale?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                defaultLocale = tts!!.defaultLanguage
            } else {
                defaultLocale = tts!!.language
            }
            // Example: if the engine default is unsupported, the locale becomes Locale.US. On
            // Lollipop and later it is then replaced by the first entry of availableLanguages, so
            // US stays only when that set is null, empty or cannot be read.
            if (defaultLocale == null || tts!!.isLanguageAvailable(defaultLocale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                defaultLocale = Locale.US
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        val availableLanguages = tts!!.availableLanguages
                        if (availableLanguages != null && !availableLanguages.isEmpty()) {
                            defaultLocale = ArrayList(availableLanguages)[0]
                        }
                    } catch (e: NullPointerException) {
                        Timber.e(e, "Unable to retrieve available languages.")
                    }
                }
            }
            // The installer is launched without waiting for it, so setLanguage below still runs
            // and may report missing data.
            if (tts!!.isLanguageAvailable(defaultLocale) == TextToSpeech.LANG_MISSING_DATA) {
                startActivity(Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            val result = tts!!.setLanguage(defaultLocale)

            // On failure the engine is released and tts is cleared, so this activity stays silent
            // until it is recreated.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts!!.shutdown()
                tts = null
                Log.e(TAG, "TTS Language data is not available.")
                ToastShow.showLongMsg(R.string.toast_error_tts_lang)
            }

            if (tts != null) {
                speak(TTSMessageEnum.MESSAGE_CONNECTED)
            }
        } else {
            Log.e(TAG, "TextToSpeech initialization failed.")
            ToastShow.showLongMsg(R.string.warn_tts_accessibility)
        }

    }

    /**
     * Queues behind any current speech and sends no utterance id.
     */
    private fun speak(mesg: String) {
        speak(mesg, true, null)
    }

    private fun speak(message: TTSMessageEnum) {
        val mesg = getString(message.messageRes)
        speak(mesg)
    }

    private fun speak(messages: List<TTSMessageEnum>) {
        val msgBuilder = StringBuilder()
        for (msg in messages) {
            msgBuilder.append(getString(msg.messageRes))
        }
        speak(msgBuilder.toString())
    }

    /**
     * With append true the text waits in the queue; with false it replaces whatever is playing or
     * queued.
     */
    private fun speak(mesg: String, append: Boolean, utteranceId: String?) {
        if (tts != null) {
            mTtsParams.clear()
            if (utteranceId != null) {
                mTtsParams[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = utteranceId
            }
            tts!!.speak(mesg, if (append) TextToSpeech.QUEUE_ADD else TextToSpeech.QUEUE_FLUSH, mTtsParams)
        }
    }

}
