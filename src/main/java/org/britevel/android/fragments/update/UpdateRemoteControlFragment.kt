/*
 * Runs a remote-control firmware upgrade over a byte link: it reads the device's version, checks a
 * server list or a picked local file, then streams the chosen file to the device in 2048-byte
 * frames. Incoming bytes arrive through the delegate installed in onCreate and reach received(),
 * which dispatches framed replies to dealCMD and single-byte replies to the transfer steps. The
 * upgrade runs as a handshake chain: BOOT request, a delayed version re-read, the guide() message,
 * the file size, then one frame per device request until the device reports completion. State
 * shared across these steps lives in the frame counters, the upadteType, isEnterUpdate and
 * isEnterupgrade flags, and filePath.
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
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.britevel.android.R
import org.britevel.android.enums.SelectDeviceEnum
import org.britevel.android.enums.UpdateType
import org.britevel.android.fragments.vehicle.VSUpdateSoftFragment
import com.galbedex.tower.basekit.utils.DownloadListener
import com.galbedex.tower.basekit.utils.DownloadUtil
import org.britevel.android.utils.FileUtilsPlus
import org.britevel.android.utils.common.BusinessUtils
import org.britevel.android.utils.prefs.BriteVelPrefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateRemoteControlFragment : BaseUpdateFragment() {
    private var toolBar: Toolbar? = null
    private var btnCheckUpdate: Button? = null
    internal var btnUpgradeNow: Button? = null
    private var btnLocal: Button? = null

    private var tvUpadteData: TextView? = null
    internal var pbUpdate: ProgressBar? = null
    internal var processBar: ProgressBar? = null


    init {
        type = UpdateType.REMOTE_CONTROL
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The drone link is dropped before this fragment opens its own connection in
        // onViewCreated.
        drone?.disconnect()
        // The delegate is installed here in onCreate, so it already exists when onViewCreated
        // calls openConnect.
        init()
    }

    private fun init() {
        mDelegate = object : Delegate {
            override fun received(datas: ByteArray?, size: Int) {
                launch {
                    // Copying exactly size bytes gives the coroutine an array of the reported
                    // length that is independent of the caller's buffer.
                    val d = ByteArray(size)
                    System.arraycopy(datas, 0, d, 0, size)
                    this@UpdateRemoteControlFragment.received(d)
                }
            }

            override fun connect() {
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_update_remote_control, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        openConnect()
        initView(view)


    }

    override fun selectFileResp(path: String, requestCode: Int?) {
        when (requestCode) {
            FileUtilsPlus.REQUEST_FILE_CONTENT_UPDATE_REMOTE -> {
                pbUpdate?.progress = 0
                val file = File(path)
                filePath = file.absolutePath
                fileName = file.name
                btnUpgradeNow?.isEnabled = true
                btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
                ToastShow.showMsg(getString(R.string.selected) + ":" + fileName)
                readVersion()
            }
        }
    }

    private fun initView(view: View) {
        toolBar = view.findViewById(R.id.toolBar)
        toolBar?.title = getString(R.string.setup_vehicle_para_update_radio)
        toolBar?.setNavigationOnClickListener {
            // Pops the parent's child back stack and clears the parent's open flag so the parent
            // can open this page again.
            parentFragment?.childFragmentManager?.popBackStack()
            if (parentFragment != null && parentFragment is VSUpdateSoftFragment) {

                (parentFragment as VSUpdateSoftFragment).open = false
            }

        }


        btnCheckUpdate = view.findViewById(R.id.btn_check_update)
        btnUpgradeNow = view.findViewById(R.id.btn_upgrade_now)
        btnLocal = view.findViewById(R.id.btn_local)

        tvUpadteData = view.findViewById(R.id.tv_upadte_data)
        pbUpdate = view.findViewById(R.id.pb_update)
        processBar = view.findViewById(R.id.processBar)

        //检测升级
        btnCheckUpdate?.setOnClickListener {
            // Zero marks an online check, so a version reply goes on to query the server for
            // firmware.
            upadteType = 0
            readVersion()
        }

        //立即升级
        btnUpgradeNow?.setOnClickListener {
            processBar?.visibility = View.VISIBLE
            // isEnterUpdate is set by an A0 version reply and cleared after an A1 reply in the
            // online path; when it is set the device is first asked to enter boot mode, otherwise
            // the transfer starts at once with guide().
            if (isEnterUpdate) {
                enterUpdate1()
            } else {
                guide()
            }

        }

        //选择本地升级文件
        btnLocal?.setOnClickListener {
            // One marks a local upgrade, so the version reply read after the file is picked only
            // shows device info.
            upadteType = 1
            FileUtilsPlus.openFileSelector(
                this,
                "bin",
                FileUtilsPlus.REQUEST_FILE_CONTENT_UPDATE_REMOTE
            )
        }
    }


    /**
     * Number of 2048-byte frames in the file, set by sendFileSize; frame is the index of the next
     * frame to send.
     */
    internal var total: Int = 0
    internal var frame: Int = 0
    internal var totalArray: ByteArray? = null
    /**
     * 2048 data bytes plus one trailing check byte at index 2048.
     */
    internal var currentArray = ByteArray(2048 + 1)
    suspend fun received(datas: ByteArray) = withContext(Dispatchers.Main) {
        LogUtils.test("读到的数据：" + String2ByteArrayUtils.bytes2Hex(datas))
        val s = String2ByteArrayUtils.bytes2Hex(datas)
        if (TextUtils.isEmpty(s)) {
            return@withContext
        }
        // headerHexIndex gives a position in the hex string, so halving it gives a byte index, and
        // adding the header's byte length lands on the function byte that dealCMD switches on.
        val headerHex = BusinessUtils.headerHexIndex(s ?: "")
        if (headerHex >= 0) {
            dealCMD(datas, headerHex / 2 + Constants.PACKAGE_HEADER.length / 2)
        } else {
            // Without a header the whole reply must be exactly one of these single bytes; any
            // other reply is ignored.
            when (s) {
                "AA" -> {
                    LogUtils.test("升级成功")
                    ToastShow.showMsg(getString(R.string.upgrade_successful))
                    // Resetting the counters and buffer lets a later upgrade start from frame 0,
                    // which reloads the file in sendFile.
                    frame = 0
                    total = 0
                    totalArray = null
                    currentArray = ByteArray(2048 + 1)
                    activity?.runOnUiThread {
                        processBar?.visibility = View.GONE
                    }


                }
                "55" -> {
                    //重发当前页
                    frame -= 1
                    sendFile()
                    frame += 1
                }
                "E5" -> {
                    // Reply to guide(); the file size goes next.
                    sendFileSize()
                }
                "C5" -> {
                    // Each such reply asks for the next frame. With total 3, the first one sends
                    // frame 0 and moves the progress to 1 / 3 * 100 = 33.
                    sendFile()
                    frame += 1
                    LogUtils.test("p:" + (frame.toDouble() / total * 100).toInt())
                    pbUpdate?.progress = (frame.toDouble() / total * 100).toInt()
                }
            }
        }
    }

    //读取设备信息
    fun readVersion() {
        val builder = StringBuilder()
        builder.append(Constants.PACKAGE_HEADER)
        // The request is the header, 0xA1, 0x02, the bytes of "R" and 0x01, all as hex, followed
        // by a BCC computed over that hex string.
        builder.append(String2ByteArrayUtils.byte2Hex(0xA1.toByte()))
        builder.append(String2ByteArrayUtils.byte2Hex(0x02.toByte()))
        builder.append(String2ByteArrayUtils.bytes2Hex("R".toByteArray()))
        builder.append(String2ByteArrayUtils.byte2Hex(0x01.toByte()))
        send(builder.toString() + String2ByteArrayUtils.byte2Hex(BusinessUtils.getBCC(builder.toString())))
    }

    private fun parseVersion(datas: ByteArray) {
        // The bar is only updated and the local info only stored when parsing succeeds; a null
        // result leaves both unchanged.
        BusinessUtils.parseVersion(datas)?.let {
            val s = getString(R.string.device_hardware_information) + ":" + it.productName + "\n" +
                    getString(R.string.current_firmware_version) + ":" + it.version + "\n"
            tvUpadteData?.text = s
            // Kept so requestFirmwareVersion can match server entries by product name and updateUI
            // can compare versions.
            mLocalMCUFirmwareInfo = it
        }


    }

    //连接获取新版本
    private fun requestFirmwareVersion() {
        processBar?.visibility = View.VISIBLE
        RetrofitHelper.getService(ApiService::class.java)?.receiverFirmwareVersionJson()?.enqueue(object :
            Callback<List<MCUFirmwareInfo>> {
            override fun onFailure(call: Call<List<MCUFirmwareInfo>>, t: Throwable) {
                activity?.runOnUiThread {
                    processBar?.visibility = View.GONE
                }
            }

            override fun onResponse(
                call: Call<List<MCUFirmwareInfo>>,
                response: Response<List<MCUFirmwareInfo>>
            ) {
                val body = response.body()
                if (body != null) {
                    for (item in body) {
                        // Every entry whose name equals the local product name is applied, so with
                        // duplicates the last match stays in mMCUFirmwareInfo and updateUI runs
                        // once per match.
                        if (mLocalMCUFirmwareInfo?.productName == item.name) {
                            mMCUFirmwareInfo = item
                            activity?.runOnUiThread {
                                updateUI(item)
                            }
                        }
                    }
                }
                // The spinner is hidden whether or not a match was found or the body was empty.
                activity?.runOnUiThread {
                    processBar?.visibility = View.GONE
                }


            }

        })
    }

    internal fun dealCMD(datas: ByteArray, functionIndex: Int) {
        when (String2ByteArrayUtils.byte2Hex(datas.get(functionIndex))) {
            "A0" -> {
                //读取当前设备信息
                isEnterUpdate = true
                if (upadteType == 1) {
                    //如果是本地升级，就只显示设备信息
                    parseVersion(datas)
                    return
                }
                //读取设备信息成功，然后请求框架接口读取最新信息
                parseVersion(datas)
                requestFirmwareVersion()

            }
            "A1" -> {
                if (upadteType == 1) {
                    // isEnterupgrade is only set after the device accepted the boot request, so
                    // this version reply is the confirmation that starts the transfer.
                    if (isEnterupgrade) {
                        isEnterupgrade = false
                        guide()
                    } else {
                        //如果是本地升级，就只显示设备信息
                        parseVersion(datas)
                    }

                    return
                }
                //读取设备信息成功，然后请求框架接口读取最新信息
                if (isEnterupgrade) {
                    isEnterupgrade = false
                    guide()
                } else {
                    parseVersion(datas)
                    requestFirmwareVersion()
                    isEnterUpdate = false
                }

            }
            "A5", "EA" -> {
                // The byte after the function code picks the sub-reply; for 0x02 the next two
                // bytes carry a status that selects the success or failure branch.
                when (datas[functionIndex + 1]) {
                    0x02.toByte() -> {
                        var s = ByteArray(2)
                        System.arraycopy(datas, functionIndex + 2, s, 0, 2)

                        var info = String2ByteArrayUtils.bytes2Hex(s)
                        if (info == "4F4B") {
                            //进入升级模式成功
                            LibKit.getHandler()?.postDelayed({
                                LogUtils.test("进入升级模式成功")
                                isEnterUpdate = false
                                isEnterupgrade = true
                                readVersion()
                            }, 1000)
                        } else if (info == "4E4F") {
                            LogUtils.test("进入升级模式失败")
                            activity?.runOnUiThread {
                                processBar?.visibility = View.GONE
                            }

                        }
                    }
                    0x08.toByte() -> {
                        // This sub-reply is answered with the second confirmation message.
                        enterUpdate2()
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun updateUI(info: MCUFirmwareInfo) {
        //提示当前状态下是否需要升级
        var s =
            StringBuilder(getString(R.string.need_update) + ":")
        // The local version string is parsed as a number and compared to the server's versionCode;
        // a missing local info counts as 0.0. For example local "1.2" against 1.3 needs an update,
        // against 1.2 it does not.
        if ((mLocalMCUFirmwareInfo?.version?.toDouble() ?: 0.0) < (info.versionCode ?: 0.0)) {
            s.append(getString(R.string.yes)).append("\n")
            launch {
                // The server-given name is rejected unless it is a single plain file name, since
                // it is appended to savePath.
                if (!isPlainFileName(info.versionName ?: "")) {
                    ToastShow.showMsg(getString(R.string.download_failed))
                    return@launch
                }
                //检查本地是否有这个升级包 如果有直接允许升级 没有就下载
                if (!BusinessUtils.contrastFile(info.versionName ?: "", activity!!)) {
                    downloadUpdateFirmware(
                        info.downloadUrl ?: "",
                        savePath + info.versionName
                    )
                } else {
                    filePath = savePath + info.versionName
                    btnUpgradeNow?.isEnabled = true
                    btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
                }

            }


        } else {
            s.append(getString(R.string.no)).append("\n")
            // With nothing newer the upgrade button stays disabled, unless a file was picked
            // earlier in the same view.
            btnUpgradeNow?.isEnabled = false
        }
        s.append(getString(R.string.online_firmware_version) + ":" + info.versionCode + "\n")
            .append(getString(R.string.online_firmware_information) + ":" + "\n" + info.brief)
        // Appended after the device info that parseVersion already placed in the text view.
        tvUpadteData?.append(s.toString())


    }


    private fun isPlainFileName(name: String): Boolean =
        name.isNotEmpty() && name != "." && name != ".." && File(name).name == name

    //进入升级模式
    private fun enterUpdate1() {
        val bootBuilder = StringBuilder()
        bootBuilder.append(Constants.PACKAGE_HEADER)
        // The function code depends on the selected device: H16 uses 0xA5, other devices 0xEA;
        // both come back through the same dealCMD branch.
        if (BriteVelPrefs.getInstance(LibKit.getContext()).getSelectDevice() == SelectDeviceEnum.H16) {
            bootBuilder.append(String2ByteArrayUtils.byte2Hex(0xA5.toByte()))
        } else {
            bootBuilder.append(String2ByteArrayUtils.byte2Hex(0xEA.toByte()))
        }
        bootBuilder.append(String2ByteArrayUtils.byte2Hex(0x04.toByte()))
        bootBuilder.append(String2ByteArrayUtils.bytes2Hex("BOOT".toByteArray()))
        // Unlike readVersion, the BCC is appended into the builder itself before sending.
        bootBuilder.append(String2ByteArrayUtils.byte2Hex(BusinessUtils.getBCC(bootBuilder.toString())))
        send(bootBuilder.toString())
    }

    //进入确认
    private fun enterUpdate2() {
        val bootBuilder = StringBuilder()
        bootBuilder.append(Constants.PACKAGE_HEADER)
        bootBuilder.append(String2ByteArrayUtils.byte2Hex(0xEA.toByte()))
        bootBuilder.append(String2ByteArrayUtils.byte2Hex(0x04.toByte()))
        bootBuilder.append(String2ByteArrayUtils.bytes2Hex("ABCD".toByteArray()))
        bootBuilder.append(String2ByteArrayUtils.byte2Hex(BusinessUtils.getBCC(bootBuilder.toString())))
        send(bootBuilder.toString())
    }

    //升级准备
    private fun guide() {
        val bootBuilder = StringBuilder()
        // Fixed four-byte message with no header or BCC; the device answers with the single byte
        // the E5 branch handles.
        bootBuilder.append("5F");
        bootBuilder.append("00");
        bootBuilder.append("00");
        bootBuilder.append("F5")
        send(bootBuilder.toString())
    }

    //发送文件总大小 字节所以用高八低八存储
    internal fun sendFileSize() {
        val file: File
        val fileSize: Long
        try {
            file = File(filePath)
            // A missing file gives a length of 0 here rather than an exception.
            fileSize = file.length()

        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // For a 5000-byte file b is about 2.44, so total becomes 3; high is 5000 ushr 8 = 0x13,
        // low is 0x88, parity is 5000 / 2048 = 2, giving 5E 13 88 02 E5.
        val b = fileSize.toDouble() / 2048
        try {
            this.total = Math.ceil(b).toInt()
            // toByte keeps only bits 8 to 15 of the shifted size.
            val high = (fileSize ushr 8).toByte()
            val low = (fileSize and 0xFF).toByte()
            val parity = (fileSize / 2048).toByte()

            val builder = StringBuilder()
            builder.append("5E")
            builder.append(String2ByteArrayUtils.byte2Hex(high))
            builder.append(String2ByteArrayUtils.byte2Hex(low))
            builder.append(String2ByteArrayUtils.byte2Hex(parity))
            builder.append("E5")
            send(builder.toString())


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //发送文件
    internal fun sendFile() {

        // Once every frame has been sent, further requests only set the bar to 100 and send
        // nothing.
        if (frame > total - 1) {
            pbUpdate?.progress = 100

            return
        }
        if (frame == 0) {
            try {
                // The whole file is read once at frame 0 and reused by later frames; if reading
                // fails, totalArray keeps its earlier value.
                totalArray = BusinessUtils.file2Bytes(filePath)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        if (totalArray != null) {
            for (i in 0..2048 - 1) {
                // Bytes past the end of the file are zero-filled. For a 5000-byte file, frame 2
                // covers offsets 4096 to 6143: 904 file bytes are copied and the remaining 1144
                // positions are zeros.
                if (i + frame * 2048 > totalArray!!.size - 1) {
                    currentArray[i] = 0
                } else {
                    currentArray[i] = totalArray!![i + frame * 2048]
                }

            }
        }
        // The check byte goes in the last slot, so each frame sent is 2049 bytes.
        currentArray[2048] = BusinessUtils.getBCC(currentArray)
        String2ByteArrayUtils.bytes2Hex(currentArray)
        LogUtils.test("Bcc校验位：" + String2ByteArrayUtils.byte2Hex(currentArray[2048]))


        send(currentArray)
    }


    /**
     * 下载升级文件
     */
    fun downloadUpdateFirmware(fileUrl: String, savePath: String) {
        processBar?.visibility = View.VISIBLE
        // The URL is taken as is; an empty URL from a missing downloadUrl is still passed to the
        // request.
        RetrofitHelper.getService(DownloadService::class.java)?.downloadFileWithDynamicUrlSync(fileUrl)
            ?.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    activity?.runOnUiThread {
                        processBar?.visibility = View.GONE
                        ToastShow.showMsg(getString(R.string.download_failed))
                    }

                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    DownloadUtil.writeResponseToDisk(savePath, response, object : DownloadListener {
                        override fun onStart() {
                            activity?.runOnUiThread {
                                // The spinner is hidden as soon as writing starts; only the toasts
                                // report the rest of the download.
                                processBar?.visibility = View.GONE
                                ToastShow.showMsg(getString(R.string.start_downloading))
                            }

                        }

                        override fun onProgress(currentLength: Int) {
                            Log.e("MainActivity", "progress:" + currentLength)
                        }

                        override fun onFinish(path: String) {
                            Log.e("MainActivity", path)
                            activity?.runOnUiThread {
                                processBar?.visibility = View.GONE
                                ToastShow.showMsg(getString(R.string.download_complete))
                                btnUpgradeNow?.isEnabled = true
                                btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
                                // The path handed back by the writer becomes the file the upgrade
                                // will send, and the button is enabled only now.
                                filePath = path ?: ""
                            }
                        }

                        override fun onFail(errorInfo: String) {
                            Log.e("MainActivity", errorInfo)
                            activity?.runOnUiThread {
                                processBar?.visibility = View.GONE
                                ToastShow.showMsg(getString(R.string.download_failed))
                            }

                        }
                    })
                }


            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with openConnect in onViewCreated, so the link is closed when the fragment is
        // destroyed.
        closeConnect()
    }
}
