/*
 * Drives a receiver firmware upgrade over the connection that the base fragment opens. Commands
 * are built as hex strings and passed to send. Every reply comes through the delegate set in init,
 * runs on the main thread in received, and is routed either by its function byte in dealCMD or by
 * matching the whole reply against a one-byte code. A version read fills the info text: with
 * upadteType 0 the version is also checked against an online list, and a newer image is downloaded
 * or reused, while upadteType 1 uses a file the user picks. The upgrade button sends the C2
 * command; an accepted reply leads, after 2 s, to a new version read whose C1 reply sends the
 * guide frame, and from then on the device's E5, C5, 55 and AA replies drive the 2048-byte frame
 * transfer. filePath, frame, total and the two mode flags are shared across these steps, so the
 * steps must run in that order.
 */
package org.britevel.android.fragments.update

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.raltatix.android.client.utils.String2ByteArrayUtils
import com.galbedex.tower.basekit.constant.Constants
import com.galbedex.tower.basekit.http.RetrofitHelper
import com.galbedex.tower.basekit.http.api.ApiService
import com.galbedex.tower.basekit.http.api.DownloadService
import com.galbedex.tower.basekit.model.MCUFirmwareInfo
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.britevel.android.R
import org.britevel.android.fragments.vehicle.VSUpdateSoftFragment
import com.galbedex.tower.basekit.utils.DownloadListener
import com.galbedex.tower.basekit.utils.DownloadUtil
import org.britevel.android.utils.FileUtilsPlus
import org.britevel.android.utils.common.BusinessUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class UpdateReceiverFragment : BaseUpdateFragment() {

    private var toolBar: Toolbar? = null
    private var btnCheckUpdate: Button? = null
    private var btnUpgradeNow: Button? = null
    private var btnLocal: Button? = null
    private var tvUpadteData: TextView? = null

    private var pbUpdate: ProgressBar? = null
    private var processBar: ProgressBar? = null

    /**
     * Whole firmware image, loaded when frame 0 is sent and reused for every later frame; it is
     * cleared by sendFileData and on success.
     */
    private var totalArray: ByteArray? = null
    /**
     * One outgoing frame, reused for each send: indexes 0 to 2047 hold data and index 2048 holds
     * the BCC check byte.
     */
    private var currentArray = ByteArray(2049)

    /**
     * Number of 2048-byte frames in the image, rounded up; set by sendFileData.
     */
    var total: Int = 0
    /**
     * Index of the next frame to send; the C5 and 55 replies move it.
     */
    var frame: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The drone link is dropped before this fragment sets up its own connection in
        // onViewCreated.
        drone?.disconnect()
        init()
    }

    private fun init() {
        // connect is left empty, so only incoming data is handled; replies get no handling before
        // this delegate is set.
        mDelegate = object : Delegate {
            override fun connect() {

            }

            override fun received(datas: ByteArray?, size: Int) {
                launch {
                    // The copy keeps only the first size bytes, so received sees the bytes
                    // actually read and not any unused tail of the buffer; a null array throws
                    // here.
                    received(datas!!.copyOf(size))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_update_receiver, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with closeConnect in onDestroy.
        openConnect()
        initView(view)
    }


    /**
     * Only the receiver file request is handled: the chosen path becomes filePath, the upgrade
     * button is enabled and the version is read again; because upadteType is 1 here, the C0 reply
     * only parses the version.
     */
    override fun selectFileResp(path: String, requestCode: Int?) {
        if (requestCode == FileUtilsPlus.REQUEST_FILE_CONTENT_UPDATE_RECEIVER) {
            pbUpdate?.setProgress(0)
            val file = File(path)
            filePath = file.absolutePath
            fileName = file.name
            btnUpgradeNow?.isEnabled = true
            btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
            ToastShow.showMsg(getString(R.string.selected) + ":" + fileName)
            readVersion()
        }
    }

    private fun initView(view: View) {
        toolBar = view.findViewById(R.id.toolBar)
        toolBar?.title = getString(R.string.setup_vehicle_para_update_receiver)
        // Back pops the parent's child stack and clears the open flag when the parent is a
        // VSUpdateSoftFragment.
        toolBar?.setNavigationOnClickListener {
            parentFragment?.run {
                childFragmentManager.popBackStack()
            }
            parentFragment.let {
                if (it is VSUpdateSoftFragment) {
                    it.open = false
                }
            }
        }

        btnCheckUpdate = view.findViewById(R.id.btn_check_update)
        btnUpgradeNow = view.findViewById(R.id.btn_upgrade_now)
        btnLocal = view.findViewById(R.id.btn_local)
        tvUpadteData = view.findViewById(R.id.tv_upadte_data)
        pbUpdate = view.findViewById(R.id.pb_update)
        processBar = view.findViewById(R.id.processBar)

        // Online check: with upadteType 0, the C0 reply also fetches the online firmware list.
        btnCheckUpdate?.setOnClickListener {
            upadteType = 0
            readVersion()
        }

        // isEnterUpdate is set by a C0 reply, so after a plain version read the button asks to
        // enter the upgrade mode; otherwise it sends the guide frame directly.
        btnUpgradeNow?.setOnClickListener {
            if (isEnterUpdate) {
                enterUpdate1()
            }else{
                guide()
            }
        }

        btnLocal?.setOnClickListener {
            upadteType = 1
            FileUtilsPlus.openFileSelector(this, "bin", FileUtilsPlus.REQUEST_FILE_CONTENT_UPDATE_RECEIVER)
        }
    }

    /**
     * Replies containing the package header go to dealCMD; otherwise the whole reply must equal
     * one of the codes below exactly, and any other data is ignored.
     */
    suspend fun received(datas: ByteArray) {
        withContext(Dispatchers.Main) {
            LogUtils.test("读到的数据：" + String2ByteArrayUtils.bytes2Hex(datas))
            val hex = String2ByteArrayUtils.bytes2Hex(datas)
            if (TextUtils.isEmpty(hex)) {
                return@withContext
            }
            val headerHex = BusinessUtils.headerHexIndex(hex ?: "")
            if (headerHex >= 0) {
                // headerHex counts hex characters, so halving it gives a byte offset, and half the
                // header's hex length skips the header bytes; a header found at hex position 6
                // puts the function byte at 3 plus that length.
                val index = headerHex / 2 + Constants.PACKAGE_HEADER.length / 2
                dealCMD(datas, index)
                return@withContext
            }
            when (hex) {
                "AA" -> {
                    // Transfer finished: the counters and buffers are reset so the next upgrade
                    // starts from frame 0.
                    LogUtils.test("升级成功")
                    ToastShow.showMsg(getString(R.string.upgrade_successful))
                    frame = 0
                    total = 0
                    totalArray = null
                    currentArray = ByteArray(2049)
                }

                "C5" -> {
                    // The next frame is sent first and only then counted, so the progress reflects
                    // frames sent: with total 3, the first C5 sends frame 0 and shows 33, and the
                    // third shows 100.
                    sendFile()
                    frame += 1
                    LogUtils.test("p:${(frame.toDouble() / total.toDouble() * 100).toInt()}")
                    pbUpdate?.progress = (frame.toDouble() / total.toDouble() * 100).toInt()
                }

                "E5" -> {
                    // The device asks for the size header, which also resets frame to 0 before any
                    // frames are sent.
                    sendFileData()
                }

                "55" -> {
                    // The counter is stepped back and forward again so the frame sent last is sent
                    // once more.
                    frame -= 1
                    sendFile()
                    frame += 1
                }

            }
        }
    }

    /**
     * Frame: header, function C1, the byte 02, the ASCII byte of "R", 01, then a BCC computed over
     * everything before it; the reply is handled in dealCMD under C0 or C1.
     */
    fun readVersion() {
        val readVersion = StringBuilder()
        readVersion.append(Constants.PACKAGE_HEADER)
        readVersion.append(String2ByteArrayUtils.byte2Hex(0xC1.toByte()))
        readVersion.append(String2ByteArrayUtils.byte2Hex(0x02.toByte()))
        readVersion.append(
            String2ByteArrayUtils.bytes2Hex(
                "R".toByteArray()
            )
        )
        readVersion.append(String2ByteArrayUtils.byte2Hex(0x01.toByte()))
        val checkSum = BusinessUtils.getBCC(readVersion.toString())
        readVersion.append(String2ByteArrayUtils.byte2Hex(checkSum))
        send.invoke(readVersion.toString())
    }

    /**
     * Shows the device's product name and version and stores them in mLocalMCUFirmwareInfo, which
     * requestFirmwareVersion and updateUI compare against; if parsing returns null, nothing
     * changes.
     */
    private fun parseVersion(datas: ByteArray) {
        val firmwareInfo = BusinessUtils.parseVersion(datas)
        firmwareInfo?.let {
            val stringBuilder = StringBuilder()
            stringBuilder.append(getString(R.string.device_hardware_information))
                .append(":").append(it.productName).append("\n")
            stringBuilder.append(getString(R.string.current_firmware_version))
                .append(":").append(it.version).append("\n")
            tvUpadteData?.text = stringBuilder.toString()
            mLocalMCUFirmwareInfo = it
        }
    }


    /**
     * Every list entry whose name equals the local product name becomes mMCUFirmwareInfo and is
     * shown through updateUI on the UI thread, so several matches append several blocks; a failed
     * request does nothing.
     */
    private fun requestFirmwareVersion() {
        RetrofitHelper.getService(ApiService::class.java)?.receiverFirmwareVersionJson()
            ?.enqueue(object :
                Callback<List<MCUFirmwareInfo>> {
                override fun onResponse(
                    call: Call<List<MCUFirmwareInfo>>,
                    response: Response<List<MCUFirmwareInfo>>
                ) {
                    val firmwareJson = response.body()
                    firmwareJson?.let { json ->
                        for (mCUFirmwareInfo in json) {
                            if (mLocalMCUFirmwareInfo?.productName == mCUFirmwareInfo.name) {
                                mMCUFirmwareInfo = mCUFirmwareInfo
                                activity?.runOnUiThread {
                                    updateUI(mCUFirmwareInfo)
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<List<MCUFirmwareInfo>>, t: Throwable) {

                }
            })
    }

    /**
     * datas must hold the function byte at functionIndex, found by received after the package
     * header.
     */
    internal fun dealCMD(datas: ByteArray, functionIndex: Int) {
        val cmd = String2ByteArrayUtils.byte2Hex(datas[functionIndex])
        when (cmd) {
            // 读到版本响应
            "C0" -> {
                // Marks that a version reply has been seen, so the upgrade button next sends
                // enterUpdate1.
                isEnterUpdate = true
                if (upadteType == 1) {
                    parseVersion(datas)
                } else {
                    parseVersion(datas)
                    requestFirmwareVersion()
                }
            }

            // 进入升级模式回复
            "C1" -> {
                if (upadteType == 1) {
                    // isEnterupgrade is set only by the delayed C2 handler, so this branch is the
                    // step after a successful enter request: it clears the flag and sends the
                    // guide frame.
                    if (isEnterupgrade) {
                        isEnterupgrade = false
                        guide()
                    } else {
                        parseVersion(datas)
                    }
                } else {
                    if (isEnterupgrade) {
                        isEnterupgrade = false
                        guide()
                    } else {
                        parseVersion(datas)
                        requestFirmwareVersion()
                        // After a normal version read, the button goes back to sending guide
                        // directly.
                        isEnterUpdate = false
                    }
                }
            }

            // 是否进入升级模式
            "C2" -> {
                // Only a reply whose byte after the function is 2 is examined, and its next two
                // bytes are compared with the two known answers.
                if (datas[functionIndex + 1].toInt() == 2) {
                    val data = ByteArray(2)
                    System.arraycopy(datas, functionIndex + 2, data, 0, 2)
                    val hex1 = String2ByteArrayUtils.bytes2Hex(data)
                    if (hex1 == "4F4B") {
                        processBar?.visibility = View.VISIBLE
                        // After 2000 ms the version is read with isEnterupgrade set, so the C1
                        // reply calls guide; the progress bar is visible during the wait.
                        LibKit.getHandler()?.postDelayed({
                            LogUtils.test("进入升级模式成功")
                            isEnterUpdate = false
                            isEnterupgrade = true
                            readVersion()
                            processBar?.visibility = View.GONE
                        }, 2000)

                    } else if (hex1 == "4E4F") {
                        LogUtils.test("进入升级模式失败")
                    }
                }
            }
        }
    }

    private fun updateUI(it: MCUFirmwareInfo) {
        val stringBuilder = StringBuilder()
        stringBuilder.append(getString(R.string.need_update)).append(":")
        val local = mLocalMCUFirmwareInfo?.version?.toDouble() ?: 0.0
        val online = it.versionCode ?: 0.0
        if (local.let { it < online }) {
            stringBuilder.append(getString(R.string.yes)).append("\n")
            launch {
                // A name with a directory part, such as "a/b.bin", is rejected so that savePath
                // plus the name stays inside savePath.
                if (!isPlainFileName(it.versionName ?: "")) {
                    return@launch
                }
                // An image already present is reused, and the button is enabled now; otherwise the
                // button is enabled when the download finishes.
                if (!BusinessUtils.contrastFile(it.versionName ?: "", activity!!)) {
                    downloadUpdateFirmware(
                        it.downloadUrl ?: "",
                        savePath + it.versionName
                    )
                } else {
                    filePath = savePath + it.versionName
                    btnUpgradeNow?.isEnabled = true
                    btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
                }
            }
        } else {
            stringBuilder.append(getString(R.string.no)).append("\n")
            btnUpgradeNow?.isEnabled = false
        }
        stringBuilder.append(getString(R.string.online_firmware_version)).append(":")
            .append(it.versionCode).append("\n")
            .append(getString(R.string.online_firmware_information)).append(":").append("\n")
            .append(it.brief)
        // Appended after the text that parseVersion wrote, not replacing it.
        tvUpadteData?.append(stringBuilder.toString())
    }

    /**
     * Returns true for an empty name; otherwise the name must equal its own last path part and
     * must not be "." or "..".
     */
    private fun isPlainFileName(name: String): Boolean {
        if (name.isEmpty()) {
            return true
        }
        return File(name).name == name && name != "." && name != ".."
    }

    /**
     * Frame: header, function C2, 02, AB, CD, then a BCC over all the preceding hex; the reply is
     * handled by the C2 branch of dealCMD.
     */
    private fun enterUpdate1() {
        val stringBuilder = StringBuilder()
        stringBuilder.append(Constants.PACKAGE_HEADER)
        stringBuilder.append(String2ByteArrayUtils.byte2Hex(0xC2.toByte()))
        stringBuilder.append(String2ByteArrayUtils.byte2Hex(0x02.toByte()))
        stringBuilder.append(String2ByteArrayUtils.byte2Hex(0xAB.toByte()))
        stringBuilder.append(String2ByteArrayUtils.byte2Hex(0xCD.toByte()))
        stringBuilder.append(
            String2ByteArrayUtils.byte2Hex(
                BusinessUtils.getBCC(
                    stringBuilder.toString()
                )
            )
        )
        send.invoke(stringBuilder.toString())
    }

    /**
     * A fixed four-byte frame with no package header and no checksum.
     */
    private fun guide() {
        val stringBuilder = StringBuilder()
        stringBuilder.append("5F")
        stringBuilder.append("00")
        stringBuilder.append("00")
        stringBuilder.append("F5")
        send.invoke(stringBuilder.toString())
    }


    /**
     * Sends 5E, the file size as a high and a low byte, the count of full frames as one byte, then
     * E5. For 5000 bytes: total is ceil(2.44) = 3, the size bytes are 13 and 88, and the
     * full-frame count is 2.
     */
    internal fun sendFileData() {
        frame = 0
        totalArray = null
        try {
            val file = File(filePath)
            val fileSize: Long = file.length()

            var totalF = fileSize / 2048.0
            try {
                total = Math.ceil(totalF).toInt()
                val differenceTotal = (fileSize / 2048).toInt()
                val totalString1 = String2ByteArrayUtils.byte2Hex(
                    (fileSize shr 8).toInt().toByte()
                )
                val totalString2 = String2ByteArrayUtils.byte2Hex(
                    (fileSize and 0xff).toInt().toByte()
                )
                val differenceTotalString = String2ByteArrayUtils.byte2Hex(differenceTotal.toByte())
                val sb =
                    StringBuilder("5E").append(totalString1).append(totalString2)
                        .append(differenceTotalString)
                        .append("E5")
                send.invoke(sb.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
    }

    /**
     * Uses frame as the index: once frame exceeds total - 1, only the progress is set to 100. The
     * image is read from filePath only at frame 0, and a read error sends nothing.
     */
    internal fun sendFile() {
        if (frame > total - 1) {
            pbUpdate?.progress = 100
            return
        }
        if (frame == 0) {
            try {
                totalArray = BusinessUtils.file2Bytes(filePath)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }
        // Inside this block total is the image array, not the frame count. For 5000 bytes, frame 2
        // starts at 4096, copies 904 bytes and fills the remaining 1144 with zeros.
        totalArray?.let { total ->
            val start = frame * 2048
            for (i in 0..2047) {
                if ((i + start) > (total.size - 1)) {
                    currentArray[i] = 0
                } else {
                    currentArray[i] = total[i + start]
                }
            }
        }
        // The check byte is computed over the filled array and stored last, so the device receives
        // 2049 bytes.
        currentArray[2048] = BusinessUtils.getBCC(currentArray)
        String2ByteArrayUtils.bytes2Hex(currentArray)
        LogUtils.test("Bcc校验位：${String2ByteArrayUtils.byte2Hex(currentArray[2048])}")
        send(currentArray)
    }


    /**
     * On a response, the body is written to savePath through DownloadUtil; each listener callback
     * runs off the UI thread, so toasts and button changes go through runOnUiThread. On finish,
     * filePath is set to the written path and the upgrade button is enabled.
     */
    fun downloadUpdateFirmware(fileUrl: String, savePath: String) {
        RetrofitHelper.getService(DownloadService::class.java)?.downloadFileWithDynamicUrlSync(
            fileUrl
        )
            ?.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>, response: Response<ResponseBody?>
                ) {
                    DownloadUtil.writeResponseToDisk(
                        savePath,
                        response,
                        object : DownloadListener {
                            override fun onStart() {
                                activity?.runOnUiThread {
                                    ToastShow.showMsg(getString(R.string.start_downloading))
                                }
                            }

                            override fun onProgress(progress: Int) {
                                Log.e("MainActivity", "progress:$progress")
                            }

                            override fun onFinish(path: String) {
                                Log.e("MainActivity", path)
                                activity?.runOnUiThread {
                                    ToastShow.showMsg(getString(R.string.download_complete))
                                    btnUpgradeNow?.isEnabled = true
                                    btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
                                    filePath = path ?: ""
                                }
                            }

                            override fun onFail(errorInfo: String) {
                                Log.e("MainActivity", errorInfo)
                                activity?.runOnUiThread {
                                    ToastShow.showMsg(getString(R.string.download_failed))
                                }
                            }
                        })
                }

                // Network failure only shows a toast; the upgrade button stays as it was.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    activity?.runOnUiThread {
                        ToastShow.showMsg(getString(R.string.download_failed))
                    }
                }
            })
    }


    /**
     * Closes the connection opened in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        closeConnect()
    }
}
