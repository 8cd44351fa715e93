/*
 * Lets the user choose an H12 handheld option from a spinner and read or write it over a serial
 * port using hex-string frames. initView fills the spinner from hand_list and wires the Save and
 * Read buttons to onClick, which calls saveParam or readParam. Both build a frame of
 * PACKAGE_HEADER_A9, a 0x02 byte, a payload and a trailing BCC, and pass the hex text to send.
 * Replies arrive in receive, which finds the header, reads two payload bytes, and then either
 * moves the spinner or shows the save result. After the serial link connects, a read is posted
 * with a 300 ms delay.
 */
package org.britevel.android.activities.hand

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.raltatix.android.client.utils.String2ByteArrayUtils
import com.galbedex.tower.basekit.constant.Constants
import com.galbedex.tower.basekit.utils.common.ToastShow

import org.britevel.android.R
import org.britevel.android.activities.base.BaseSerialPortActivity
import org.britevel.android.utils.common.BusinessUtils

/**
 * 描述：H12手持的档位选择
 */
class H12HandOptionsActivity : BaseSerialPortActivity(), View.OnClickListener {
    private lateinit var mContext: Context
    /**
     * Stays null if initView has not run or the view is not a Spinner, and every use goes through
     * ?. so those cases do nothing.
     */
    private var spinnerHand: Spinner? = null


    companion object {
        fun start(context: Context) {
            val intent = Intent(context, H12HandOptionsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h12_hand_options)
        mContext = this
        initView()
    }

    private fun initView() {
        val hands = resources.getStringArray(R.array.hand_list)
        val adapter = ArrayAdapter(
            mContext,
            R.layout.spinner_drop_down_mission_item, hands
        )
        // The safe cast gives null instead of throwing when the id is missing or is not a Spinner.
        spinnerHand = findViewById<View>(R.id.spinnerHands) as? Spinner
        spinnerHand?.adapter = adapter

        findViewById<View>(R.id.buttonSave)?.setOnClickListener(this)
        findViewById<View>(R.id.buttonRead)?.setOnClickListener(this)
    }

    override fun receive(datas: ByteArray) {
        if (null == datas) {
            return
        }
        val hexStrings = String2ByteArrayUtils.bytes2Hex(datas)
        if (TextUtils.isEmpty(hexStrings)) {
            return
        }

        // headerHexIndex gives a position in the hex text, which has two characters per byte, and
        // a negative value means no header was found; the !! relies on the isEmpty check above.
        val headerHex = BusinessUtils.headerHexIndex(hexStrings!!)
        if (headerHex < 0) {
            return
        }
        // 十六进制字符下标换算为字节下标
        val index = headerHex / 2 + Constants.PACKAGE_HEADER.length / 2
        // The two payload bytes sit at index+2 and index+3, so shorter frames are dropped. For
        // example, a header at hex position 6 with a 4-character PACKAGE_HEADER gives index 3+2=5,
        // so at least 9 bytes are needed.
        if (datas.size < index + 4) {
            return
        }
        val type = String2ByteArrayUtils.byte2Hex(datas[index])
        if ("A9" == type) {
            val result = ByteArray(2)
            System.arraycopy(datas, index + 2, result, 0, 2)
            val hexStr = String2ByteArrayUtils.bytes2Hex(result)
            if (hexStr != null) {
                // Undoes saveParam's encoding: 0100→1, 0001→2, 0000→3, 0101→4. The last two codes
                // only report the save result, and any other value is ignored without a toast;
                // position 0 is never selected from a reply.
                when (hexStr) {
                    "0001" -> {
                        spinnerHand?.setSelection(2)
                        ToastShow.showMsg(getString(R.string.read_successful))
                    }
                    "0000" -> {
                        spinnerHand?.setSelection(3)
                        ToastShow.showMsg(getString(R.string.read_successful))
                    }
                    "0100" -> {
                        spinnerHand?.setSelection(1)
                        ToastShow.showMsg(getString(R.string.read_successful))
                    }
                    "0101" -> {
                        spinnerHand?.setSelection(4)
                        ToastShow.showMsg(getString(R.string.read_successful))
                    }
                    "4F4B" -> {
                        ToastShow.showMsg(getString(R.string.save_successful))
                    }
                    "4E4F" -> {
                        ToastShow.showMsg(getString(R.string.save_failed))
                    }
                }
            }

        }
    }


    override fun onSerialConnected() {
        // mainHanlder may be null, in which case no read is scheduled; otherwise readParam runs
        // 300 ms after the connect callback.
        mainHanlder?.postDelayed({ readParam() }, 300)
    }


    /**
     * A9包头 + 0x02 + R + 0x01 + (BCC)
     */
    private fun readParam() {
        // The BCC is computed over the hex text built so far, so it must be appended last; send
        // receives the frame as a hex string.
        val param = StringBuilder()
        param.append(Constants.PACKAGE_HEADER_A9)
        param.append(String2ByteArrayUtils.byte2Hex(2))
        param.append(String2ByteArrayUtils.bytes2Hex("R".toByteArray()))
        param.append(String2ByteArrayUtils.byte2Hex(1))
        param.append(
            String2ByteArrayUtils.byte2Hex(BusinessUtils.getBCC(param.toString()))
        )
        send(param.toString())
    }

    private fun saveParam() {
        val param = StringBuilder()
        param.append(Constants.PACKAGE_HEADER_A9)
        param.append(String2ByteArrayUtils.byte2Hex(2))
        //保存档位信息
        val spinnerHand = spinnerHand?.selectedItemPosition
        // Position 0 counts as no choice and only shows a prompt. For example, position 2 appends
        // 00 then 01, giving payload 0001, which receive maps back to position 2.
        if (spinnerHand != null && spinnerHand != 0) {
            when (spinnerHand) {
                1 -> {
                    param.append(String2ByteArrayUtils.byte2Hex(1))
                    param.append(String2ByteArrayUtils.byte2Hex(0))
                }
                2 -> {
                    param.append(String2ByteArrayUtils.byte2Hex(0))
                    param.append(String2ByteArrayUtils.byte2Hex(1))
                }
                3 -> {
                    param.append(String2ByteArrayUtils.byte2Hex(0))
                    param.append(String2ByteArrayUtils.byte2Hex(0))
                }
                4 -> {
                    param.append(String2ByteArrayUtils.byte2Hex(1))
                    param.append(String2ByteArrayUtils.byte2Hex(1))
                }
                else -> {
                    // Only reached for positions above 4, and it sends the same payload as
                    // position 3.
                    param.append(String2ByteArrayUtils.byte2Hex(0))
                    param.append(String2ByteArrayUtils.byte2Hex(0))
                }
            }
            // The BCC covers the header, the length byte and both payload bytes, and it is
            // computed just before sending, as in readParam.
            param.append(
                String2ByteArrayUtils.byte2Hex(BusinessUtils.getBCC(param.toString()))
            )
            send(param.toString())
        } else {
            ToastShow.showMsg(R.string.hand_select_prompt)
        }

    }

    override fun onClick(v: View?) {
        // A null view or any other id falls through and does nothing.
        when (v?.id) {
            R.id.buttonSave -> {//保存
                saveParam()
            }
            R.id.buttonRead -> {//读取
                readParam()
            }
        }
    }

}
