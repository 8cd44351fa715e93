/*
 * Lets the user enter four account fields (AppKey, AppSecret, DeviceID, DeviceType), fill them
 * from a picked text file, and save them to BriteVelPrefs. onCreate builds the views and then
 * loads any stored QXInfo into them. A file chosen through FileUtilsPlus comes back in
 * onActivityResult and is read on a background thread. Its first lines are copied into the fields
 * on the UI thread. Saving checks each field, stores the values and posts a NotificationEvent so
 * other parts of the app can react.
 */
package org.britevel.android.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.galbedex.tower.basekit.utils.common.ToastShow

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

import kotlin.math.min

import org.britevel.android.BriteVelApp
import org.britevel.android.R
import org.britevel.android.model.NotificationEvent
import org.britevel.android.model.QXInfo
import org.britevel.android.utils.FileUtilsPlus
import org.britevel.android.utils.prefs.BriteVelPrefs
import org.greenrobot.eventbus.EventBus

class QXAccountActivity : AppCompatActivity() {
    /**
     * Order matters: readFile puts line j of the imported file into editTexts[j], so the first
     * line is AK, then AS, ID and Type.
     */
    private val editTexts = ArrayList<EditText?>()
    private var etAK: EditText? = null
    private var etAS: EditText? = null
    private var etID: EditText? = null
    private var etType: EditText? = null
    private var dPrefs: BriteVelPrefs? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qx_account)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<View>(R.id.btnInput)?.setOnClickListener {
            FileUtilsPlus.openFileSelector(this, "txt", FileUtilsPlus.REQUEST_FILE_CONTENT_IMPORT_QX)
        }
        findViewById<View>(R.id.btnSave)?.setOnClickListener {
            save()
        }
        etAK = findViewById<EditText?>(R.id.etAK)
        etAS = findViewById<EditText?>(R.id.etAS)
        etID = findViewById<EditText?>(R.id.etID)
        etType = findViewById<EditText?>(R.id.etType)
        editTexts.add(etAK)
        editTexts.add(etAS)
        editTexts.add(etID)
        editTexts.add(etType)
    }

    /**
     * Leaves the fields empty when no QXInfo is stored.
     */
    private fun initData() {
        dPrefs = (application as BriteVelApp).briteVelPrefs
        dPrefs?.getQXInfo()?.let {
            etAK?.setText(it.appkey)
            etAS?.setText(it.appSecret)
            etID?.setText(it.deviceID)
            etType?.setText(it.deviceType)
        }
    }

    /**
     * Each field is trimmed and checked in order, and the method stops at the first empty one, so
     * only one missing field is reported per tap.
     */
    private fun save() {
        val appKey = etAK?.text?.toString()?.trim()
        if (TextUtils.isEmpty(appKey)) {
            ToastShow.showMsg(getString(R.string.please_enter) + "AppKey")
            return
        }

        val appSecret = etAS?.text?.toString()?.trim()
        if (TextUtils.isEmpty(appSecret)) {
            ToastShow.showMsg(getString(R.string.please_enter) + "AppSecret")
            return
        }

        val deviceID = etID?.text?.toString()?.trim()
        if (TextUtils.isEmpty(deviceID)) {
            ToastShow.showMsg(getString(R.string.please_enter) + "DeviceID")
            return
        }

        val deviceType = etType?.text?.toString()?.trim()
        if (TextUtils.isEmpty(deviceType)) {
            ToastShow.showMsg(getString(R.string.please_enter) + "DeviceType")
            return
        }
        val info = QXInfo()
        info.appkey = appKey
        info.appSecret = appSecret
        info.deviceID = deviceID
        info.deviceType = deviceType
        dPrefs?.setQXInfo(info)
        ToastShow.showMsg(getString(R.string.save_successful))

        // Tells subscribers that the RTK account info has changed after a save.
        EventBus.getDefault().post(NotificationEvent("org.britevel.android.ACTION_RTK_INFO_UPDATE"))
    }

    /**
     * Reads the whole file off the UI thread as GBK text, then fills at most four fields from its
     * first lines.
     */
    private fun readFile(filePath: String) {
        Thread {
            val readFileListString = ArrayList<String>()
            val file = File(filePath)
            // A missing path or a directory leaves the list empty, so no field changes.
            if (file.isFile && file.exists()) {
                try {
                    InputStreamReader(FileInputStream(file), "gbk").use { inputStreamReader ->
                        BufferedReader(inputStreamReader).use { bufferedReader ->
                            while (true) {
                                val s = bufferedReader.readLine() ?: break
                                readFileListString.add(s)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // If reading fails partway, the lines read so far are still applied.
                    e.printStackTrace()
                }
            }
            runOnUiThread {
                // Only as many fields as there are lines are set. For example, a two-line file
                // fills AK and AS and leaves ID and Type unchanged.
                val min = min(4, readFileListString.size)
                for (j in 0..<min) {
                    editTexts[j]?.setText(readFileListString.get(j))
                }
            }
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed file selection is ignored.
        if (resultCode != RESULT_OK) return

        if (requestCode == FileUtilsPlus.REQUEST_FILE_CONTENT_IMPORT_QX) {
            val filePath = FileUtilsPlus.getFileSelectorPath(data)
            // An empty path means no usable file came back, so nothing is read.
            if (!TextUtils.isEmpty(filePath)) {
                readFile(filePath)
            }
        }
    }
}
