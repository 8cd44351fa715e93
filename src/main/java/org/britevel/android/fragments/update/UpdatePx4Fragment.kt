/*
 * Updates flight-controller firmware over a serial link, driven from a fragment screen. It reads
 * the cached firmware version and fetches the server's firmware list, then either finds the newest
 * matching image in the cache directory or downloads it there, and hands that file to an Uploader.
 * Pressing upgrade drops the drone link and opens a serial connection. When the base class calls
 * the delegate's connect, connectTask runs on the IO dispatcher: it sends a reboot frame, waits,
 * then starts the uploader. Received bytes feed the uploader, whose sendData, progress, success
 * and error callbacks write back to the link or post to the UI thread. The file path and the
 * uploader's firmware can be set by the file picker, a cached match or a finished download, and
 * one of these must happen before the upgrade runs.
 */
package org.britevel.android.fragments.update

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.raltatix.android.client.utils.String2ByteArrayUtils
import com.galbedex.tower.basekit.http.RetrofitHelper
import com.galbedex.tower.basekit.http.api.ApiService
import com.galbedex.tower.basekit.http.api.DownloadService
import com.galbedex.tower.basekit.model.FileInfo
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.CacheHelper
import com.galbedex.tower.basekit.utils.common.ToastShow

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import org.britevel.android.R
import org.britevel.android.dialogs.BaseDialogFragment
import org.britevel.android.dialogs.SupportYesNoDialog
import org.britevel.android.fragments.vehicle.VSUpdateSoftFragment
import com.galbedex.tower.basekit.utils.DownloadListener
import com.galbedex.tower.basekit.utils.DownloadUtil
import org.britevel.android.utils.FileUtilsPlus
import org.britevel.android.utils.Utils
import org.britevel.android.utils.update.Firmware
import org.britevel.android.utils.update.Uploader

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class UpdatePx4Fragment:BaseUpdateFragment() {


    /**
     * Created once in onCreate. Its firmware is replaced each time a new image is picked, found in
     * the cache or downloaded.
     */
    var mUploader: Uploader?=null

    private var toolBar:Toolbar?=null

    private var btnCheckUpdate: Button? = null
    /**
     * Enabled only once the uploader has been given a firmware file.
     */
    var btnUpgradeNow: Button? = null
    private var btnLocal: Button? = null

    private var pbUpdate: ProgressBar? = null

    private var tvProgress:TextView?=null

    /**
     * Busy indicator, shown from the upgrade press until the uploader reports success or error;
     * pbUpdate carries the percentage.
     */
    private var processBar: ProgressBar? = null

    private var tvUpadteData:TextView?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Runs in onCreate, so the delegate and uploader exist before any view or connection does.
     */
    private fun init(){
        mDelegate = object : Delegate{
            override fun connect() {
                launch(Dispatchers.IO) {
                    connectTask()
                }
            }

            override fun received(datas: ByteArray?, size: Int) {
                // The hex text is only logged; the uploader receives the raw bytes with their
                // size.
                val receive = String2ByteArrayUtils.bytes2Hex(datas)
                LogUtils.test(receive!!)
                mUploader?.dealData(datas,size)
            }

        }
        initUploader()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate = inflater.inflate(R.layout.fragment_update_px4, container, false)
        return inflate
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

     /**
      * Only the PX4 request code is handled. A picked file resets the progress display, becomes
      * the uploader's firmware and enables the upgrade button.
      */
     override  fun selectFileResp(path:String,requestCode: Int?) {
         if(requestCode==FileUtilsPlus.REQUEST_FILE_CONTENT_UPDATE_PX4){
             pbUpdate?.progress=0
             tvProgress?.text="0%"
             val file = File(path)
             filePath=file.absolutePath
             fileName=file.name
             mUploader?.setFirmware(Firmware(filePath))
             btnUpgradeNow?.isEnabled = true
             btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
             ToastShow.showMsg(getString(R.string.selected)+":"+fileName)
         }
    }

    private fun initView(view:View){

        toolBar=view.findViewById(R.id.toolBar)
        toolBar?.title=getString(R.string.setup_vehicle_para_update_vehicle)
        // Back pops the parent's child back stack and clears the parent's open flag when the
        // parent is a VSUpdateSoftFragment.
        toolBar?.setNavigationOnClickListener {
            parentFragment?.let { activity ->
                activity.childFragmentManager?.popBackStack()
            }

            (parentFragment as? VSUpdateSoftFragment)?.let {
                it.open = false
            }
        }

        btnCheckUpdate=view.findViewById(R.id.btn_check_update)
        btnUpgradeNow=view.findViewById(R.id.btn_upgrade_now)
        btnLocal=view.findViewById(R.id.btn_local)
        tvUpadteData=view.findViewById(R.id.tv_upadte_data)
        tvProgress=view.findViewById(R.id.tvProgress)
        pbUpdate=view.findViewById(R.id.pb_update)
        processBar=view.findViewById(R.id.processBar)


        btnCheckUpdate?.setOnClickListener {
            checkUpdate()
        }

        // The upgrade does not start here. It starts only after openConnect's link comes up and
        // the delegate's connect callback runs connectTask.
        btnUpgradeNow?.setOnClickListener {
            processBar?.visibility = View.VISIBLE
            drone?.disconnect()
            openConnect()
        }

        btnLocal?.setOnClickListener {
            FileUtilsPlus.openFileSelector(this@UpdatePx4Fragment, "bin", FileUtilsPlus.REQUEST_FILE_CONTENT_UPDATE_PX4)
        }
    }

    /**
     * For example, "S1V1.2.3-dev" gives v=2 and drv=8, so the model is "S1" and the version is
     * "1.2.3". Only the first "V" and the first "-dev" are used.
     */
    private fun checkUpdate(){
        val firmwareVersion = CacheHelper.firmwareVersion
        // With no cached version, the user may upgrade anyway. The dialog's yes branch uses
        // "1.0.0" as the baseline, so any higher server version counts as newer.
        if(firmwareVersion.isNullOrEmpty()){
            showDirectUpgradeDialog()
        }else{
            if (!firmwareVersion.contains("V")) {
                ToastShow.showMsg(getString(R.string.no_firmware_version))
                return
            }
            val v = firmwareVersion.indexOf("V")
            val drv = firmwareVersion.indexOf("-dev")
            // This rejects strings lacking "-dev" or with "-dev" ahead of the first "V".
            if (v == -1 || drv == -1 || drv - v < 1) {
                ToastShow.showMsg(getString(R.string.the_firmware_version_does_not_support_upgrade))
                return
            }

            //硬件型号
            val firmwareHardwareModel = firmwareVersion.substring(0, v)
            //版本号
            val currentFirmwareVersion = firmwareVersion.substring(v + 1, drv)

            val buffer = StringBuilder()
            buffer.append(getString(R.string.device_hardware_information))
                .append(":")
                .append(firmwareHardwareModel)
                .append("\n")
                .append(getString(R.string.current_firmware_version))
                .append(":")
                .append(currentFirmwareVersion)
                .append("\n")

            tvUpadteData?.text=buffer.toString()

            getServerVersion(currentFirmwareVersion)
        }
    }

    private fun showDirectUpgradeDialog(){
        SupportYesNoDialog.newInstanceAndShowTransparent(
            childFragmentManager,
            "showDirectUpgradeDialog",
            getString(R.string.no_firmware_version_direct_upgrade),
            null,
            false,
            false,
            object :BaseDialogFragment.DialogFragmentListener{
                override fun onDialogYes(dialogTag: String, obj: Any?, pos: Int) {
                    tvUpadteData?.text = ""
                    // Clears the info text, since updateUI appends to it rather than replacing it.
                    getServerVersion("1.0.0")
                }

                override fun onDialogNo(dialogTag: String, isDismiss: Boolean) {
                }

            }
        )
    }

    private fun initUploader(){
        mUploader= Uploader()
        mUploader?.setDelegate(object :Uploader.Delegate{
            override fun sendData(bytes: ByteArray) {
                // Bytes go out over the connection the base class holds; nothing is sent while
                // mSerialConnect is null.
                mSerialConnect?.sendData(bytes)
            }

            override fun onError() {
                ToastShow.showMsg(getString(R.string.upgrade_failed_please_try_again))

                activity?.runOnUiThread {
                    processBar?.visibility = View.GONE
                    // Upgrade now opens a new connection for the next try.
                    closeConnect()
                }
            }

            override fun onSuccess() {
                ToastShow.showMsg(getString(R.string.upgrade_successful))


                    activity?.runOnUiThread {
                        pbUpdate?.progress = 100
                        tvProgress?.text = "100%"
                        processBar?.visibility = View.GONE
                    }
            }

            // progressText arrives already formatted and is shown as-is next to the bar.
            override fun progress(progress: Int, progressText:String) {
                activity?.runOnUiThread {
                    pbUpdate?.progress = progress
                    tvProgress?.text = progressText
                }
            }

        })
    }

    /**
     * The link is up: ask the running flight controller to reboot into its bootloader, give it
     * time to come up, then run the upload.
     */
    private suspend fun connectTask() {
        reboot2bootloader()
        // The fixed 1500 ms wait is the only gap between the reboot frame and the uploader's
        // start; no reply is read in between.
        delay(1500)
        mUploader?.start()
    }

    private fun reboot2bootloader(){
        // A fixed frame given as hex, converted to bytes and written once.
        mSerialConnect?.sendData(String2ByteArrayUtils.hex2Bytes("FD2000003AFFBE4C000000004040000000000000000000000000000000000000000000000000F6000101126B"))
    }

    /**
     * A failed request is only logged. A null body is ignored, and any other body is compared on
     * the UI thread.
     */
    private fun getServerVersion(currentFirmwareVersion:String){
        val service = RetrofitHelper.getService(ApiService::class.java)

        val call = service?.firmwareVersionJson()
        call?.enqueue(object: Callback<List<FileInfo>>{
            override fun onFailure(
                call: Call<List<FileInfo>>,
                t: Throwable
            ) {
                Log.e("MainActivity", t.toString())
            }

            override fun onResponse(
                call: Call<List<FileInfo>>,
                response: Response<List<FileInfo>>
            ) {
                response.body()?.let { activity?.runOnUiThread { contrastFile(it, currentFirmwareVersion) } }
            }
        })

    }

    private fun contrastFile(datas:List<FileInfo>?,currentFirmwareVersion:String){
        // The last list entry with the fixed belongName wins, so the server's list order decides
        // which image counts as latest. With no match, nothing on screen changes.
        val latestFirmware: FileInfo? = datas?.lastOrNull { it?.belongName == "qingjun-s1" }
        if (latestFirmware==null) {
            return
        }

        // Stops if the fragment is no longer usable, before any view or resource is touched.
        if (Utils.isFragmentException(this)){
            return
        }

        val localVersion = currentFirmwareVersion.split(".")
        val serverVersion=latestFirmware.version.split(".")

        // For example, local "1.2" against server "1.10.0" compares 2 with 10 at index 1, giving
        // -1, so state is false and an update is offered. A non-numeric part throws, and that case
        // is treated as up to date.
        val state= try {
            compareVersionParts(localVersion, serverVersion) >= 0
        }catch (e:NumberFormatException){
            Timber.e(e, e?.message)
            true
        }


        // The result text is appended before the cache is searched or a download starts.
        updateUI(state,latestFirmware)

        if(state){
            ToastShow.showMsg(getString(R.string.the_current_version_is_the_latest))
        }else{
            try {
                // Matches by file name only, so any cached file with the server's name is reused.
                // A failure while listing leaves isDownload false, so the download branch runs.
                val s = Utils.getCacheDir(activity)
                val arrayFiles = File(s).listFiles()
                val isEmpty=arrayFiles?.isEmpty() ?: true
                arrayFiles?.forEachIndexed { index, t ->
                    if(t?.name==latestFirmware?.name){
                        latestFirmware.isDownload=true
                        latestFirmware.localDownload=t.absolutePath
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }

            if(latestFirmware.isDownload){
                filePath = latestFirmware?.localDownload?:""
                mUploader?.setFirmware(Firmware(filePath))
                btnUpgradeNow?.isEnabled = true
            }else{
                // The file name comes from the server. The check below refuses any name whose
                // canonical path leaves the cache directory, such as one containing "..".
                val savePath = "${Utils.getCacheDir(activity)}${File.separator}${latestFirmware?.name}"
                if (!isInsideDir(File(Utils.getCacheDir(activity)), File(savePath))) {
                    ToastShow.showMsg(getString(R.string.download_failed))
                    return
                }
                downloadFile(latestFirmware.download, savePath)
            }
        }
    }

    /**
     * Parts missing on one side count as 0, so "1.2" equals "1.2.0". A non-digit part makes toInt
     * throw NumberFormatException, which contrastFile catches.
     */
    private fun compareVersionParts(a: List<String>, b: List<String>): Int {
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.toInt() ?: 0
            val y = b.getOrNull(i)?.toInt() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Requiring a separator after the base stops
     * "/cache2/x" from passing for "/cache", and the base directory itself returns false.
     */
    private fun isInsideDir(baseDir: File, target: File): Boolean {
        val basePath = baseDir.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * state true means the local version is equal or newer: "no" is shown and upgrade is disabled.
     * Otherwise "yes" is shown and the button colour changes through launch. The server version
     * and brief are then appended to the existing text.
     */
    private fun updateUI(state:Boolean,info: FileInfo?){

        val buffer = StringBuilder()
        buffer.append(getString(R.string.need_update))
            .append(":")
        if(state){
            buffer.append(getString(R.string.no))
                .append("\n")
            btnUpgradeNow?.isEnabled = false
        }else{
            buffer.append(getString(R.string.yes))
                .append("\n")

            launch {
                updateUI1(info)
            }

        }
        buffer.append(getString(R.string.online_firmware_version))
            .append(":")
            .append(info?.version)
            .append("\n")
            .append(getString(R.string.online_firmware_information))
            .append(":")
            .append("\n")
            .append(info?.brief)

        tvUpadteData?.append(buffer?.toString())

    }

    /** An update is available: the upgrade button shows in its active colour. */
    private fun updateUI1(info: FileInfo?) {
        btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
    }

    /**
     * The body is written to savePath by DownloadUtil. Only onFinish sets the firmware and enables
     * upgrade, and no download progress is shown.
     */
    private fun downloadFile(fileUrl: String, savePath: String) {

        val service = RetrofitHelper.getService(DownloadService::class.java)
        val call = service?.downloadFileWithDynamicUrlSync(fileUrl)

        call?.enqueue(object : Callback<ResponseBody>{
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                ToastShow.showMsg(getString(R.string.download_failed))
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                DownloadUtil.writeResponseToDisk(
                    savePath,
                    response,
                    object :
                        DownloadListener {
                        override fun onStart() {
                        }

                        override fun onProgress(currentLength: Int) {

                        }

                        override fun onFinish(localPath: String) {
                            filePath = localPath?:""
                            mUploader?.setFirmware(Firmware(filePath))
                            btnUpgradeNow?.isEnabled = true
                        }

                        override fun onFail(errorInfo: String) {
                            ToastShow.showMsg(getString(R.string.download_failed))
                        }
                    })
            }
        })
    }



    override fun onDestroy() {
        super.onDestroy()
        // Closes the connection the upgrade opened, so the serial link does not outlive the
        // fragment.
        closeConnect()
    }

}
