/*
 * Receives JPush callbacks for the app. Most callbacks only log. onRegister stores the
 * registration id in DataRepository. onMessage shows the message text as a toast, then parses the
 * message's extra JSON into a CMDInfo on LibKit's handler. It broadcasts the command content as a
 * CMDEvent over EventBus and replies to the server with the command id.
 */
package com.galbedex.userlib.jpush

import android.content.Context

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.galbedex.tower.basekit.ext.ss
import com.galbedex.tower.basekit.model.CMDEvent
import com.galbedex.tower.basekit.utils.LogUtils
import com.galbedex.tower.basekit.utils.common.GsonUtils
import com.galbedex.tower.basekit.utils.common.LibKit
import com.galbedex.tower.basekit.utils.common.ToastShow
import com.galbedex.userlib.data.bean.CMDInfo
import com.galbedex.userlib.data.bean.RequestDealCmdReturn
import com.galbedex.userlib.data.repository.DataRepository

import org.greenrobot.eventbus.EventBus

class CustomJPushMessageReceiver : JPushMessageReceiver() {
    private val TAG = "PushMessageReceiver"

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        LogUtils.test("[onNotifyMessageOpened] $message")
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage) {
        LogUtils.test("[onNotifyMessageArrived] $message")
    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage) {
        LogUtils.test("[onNotifyMessageDismiss] $message")
    }

    override fun onRegister(context: Context, registrationId: String) {
        // This is the only callback that keeps state: the id is persisted through DataRepository
        // each time JPush registers.
        DataRepository.saveRegistrationId(registrationId)
        LogUtils.test("[onRegister] $registrationId")
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        LogUtils.test("[onConnected] $isConnected")
        // This reads the id from the SDK at connect time, so it can be compared in the logs with
        // the one saved in onRegister.
        LogUtils.test("[onConnected] registrationId: ${JPushInterface.getRegistrationID(context)}")
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage) {
        LogUtils.test("[onCommandResult] $cmdMessage")
    }

    override fun onMessage(context: Context, customMessage: CustomMessage) {
        LogUtils.test("[onMessage] $customMessage")
        ToastShow.showMsg(customMessage.message)
        // Parsing, broadcasting and replying run on LibKit's handler. If that handler is null,
        // only the toast above happens.
        LibKit.getHandler()?.post {
            val rdcr = RequestDealCmdReturn()
            // If the extra does not parse, cmdInfo is null. A CMDEvent carrying null content is
            // still posted, but no reply is sent.
            val cmdInfo = GsonUtils.covertTypeResultByInterface(
                customMessage.extra,
                CMDInfo::class.java,
                CustomJPushMessageReceiver::class.simpleName
            ) as CMDInfo?
            EventBus.getDefault().post(CMDEvent(cmdInfo?.cmdContent))
            // acknowledge the received command to the server
            cmdInfo?.let {
                // The reply is tied to the received command through its cmdId.
                rdcr.cmdId = it.cmdId
                rdcr.cmdRet = "1"
                // Both callbacks given to ss are empty, so the reply's outcome, success or
                // failure, is not acted on. If dealCmdReturn returns null, nothing is sent.
                DataRepository.dealCmdReturn(rdcr)?.ss({ }){}
            }
        }
    }
}
