package org.britevel.android.utils.common

import android.app.Activity
import android.content.Context
import android.os.Build
import com.galbedex.tower.basekit.constant.Constants
import com.galbedex.tower.basekit.model.LocalMCUFirmwareInfo
import com.raltatix.android.client.utils.String2ByteArrayUtils
import org.britevel.android.enums.SelectDeviceEnum
import org.britevel.android.utils.Utils
import java.io.File

/**
 * Remote-controller helpers: which controller the app runs on, frame checksums, firmware files.
 */
object BusinessUtils {

    /**
     * The controller model from the device's model name (the controllers' firmware names the
     * model, e.g. "H16"); NONE on any other device, which then asks the user to pick one.
     */
    @JvmStatic
    fun getDeviceModel(): SelectDeviceEnum {
        val model = (Build.MODEL ?: "").uppercase()
        return when {
            model.contains("H12") -> SelectDeviceEnum.H12
            model.contains("H16") -> SelectDeviceEnum.H16
            model.contains("T12") || model.contains("T10") -> SelectDeviceEnum.T12_T10
            else -> SelectDeviceEnum.NONE
        }
    }

    /**
     * XOR checksum of a frame whose last byte is the checksum slot; that slot is left out.
     */
    @JvmStatic
    fun getBCC(bytes: ByteArray): Byte {
        var bcc = 0
        for (i in 0 until bytes.size - 1) bcc = bcc xor bytes[i].toInt()
        return bcc.toByte()
    }

    /**
     * XOR checksum over all bytes of a frame written as hex text (e.g. "A5C1" gives 0x64).
     */
    @JvmStatic
    fun getBCC(hex: String): Byte {
        var bcc = 0
        var i = 0
        while (i + 1 < hex.length) {
            bcc = bcc xor hex.substring(i, i + 2).toInt(16)
            i += 2
        }
        return bcc.toByte()
    }

    /**
     * Hex offset of the first PACKAGE_HEADER in hex text that starts on a byte boundary, or -1
     * (in "05AA5AA5" the match at offset 1 straddles two bytes, so 4 is returned).
     */
    @JvmStatic
    fun headerHexIndex(hex: String): Int {
        var i = hex.indexOf(Constants.PACKAGE_HEADER)
        while (i > 0 && i % 2 != 0) i = hex.indexOf(Constants.PACKAGE_HEADER, i + 1)
        return i
    }

    /**
     * Product name and version from a device's version reply: PACKAGE_HEADER, command, payload
     * length, "<productName>,<version>" in ASCII, BCC over all before it. Null when the frame is
     * cut short, its BCC is wrong or the text is not name,version.
     */
    @JvmStatic
    fun parseVersion(datas: ByteArray): LocalMCUFirmwareInfo? {
        val header = String2ByteArrayUtils.hex2Bytes(Constants.PACKAGE_HEADER)
        val start = (0..datas.size - header.size).firstOrNull { i ->
            header.indices.all { datas[i + it] == header[it] }
        } ?: return null
        val lenIndex = start + header.size + 1
        if (lenIndex >= datas.size) return null
        val len = datas[lenIndex].toInt() and 0xFF
        val bccIndex = lenIndex + 1 + len
        if (bccIndex >= datas.size || getBCC(datas.copyOfRange(start, bccIndex + 1)) != datas[bccIndex]) return null
        val text = String(datas, lenIndex + 1, len, Charsets.US_ASCII).split(",")
        return if (text.size == 2) LocalMCUFirmwareInfo(text[0], text[1]) else null
    }

    @JvmStatic
    fun getCacheDir(context: Context): String = Utils.getCacheDir(context)

    /**
     * Whether the firmware file of that name has been downloaded to the cache folder already.
     */
    @JvmStatic
    fun contrastFile(versionName: String, activity: Activity): Boolean =
        versionName.isNotEmpty() && File(getCacheDir(activity), versionName).isFile

    @JvmStatic
    fun file2Bytes(path: String): ByteArray = File(path).readBytes()
}
