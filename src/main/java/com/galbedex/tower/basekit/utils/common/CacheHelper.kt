package com.galbedex.tower.basekit.utils.common

import com.galbedex.tower.basekit.model.AppConfig

object CacheHelper {

    /**
     * Plain fields are held only for the process lifetime, unlike the Preference-delegated paths
     * below.
     */
    var firmwareVersion :String = ""

    var flavor :String = ""

    var isMotorTestFragment = false

    var isJustConnectedDrone = false

    var enableGpsRTK = false
    var needUser = false

    val appConfig = AppConfig()

    var isJustWriteParameters = false

    /**
     * Reads and writes go through Preference under the key "rtsp_path", and the default is empty.
     */
    var rtspPath:String by Preference("rtsp_path","")//rtsp协议的视频推流地址

    var rtmpPath:String by Preference("rtmp_path","")//rtmp协议的视频推流地址

    var livePath:Boolean by Preference("live_path",false)//直播是用那种协议推流

    fun saveRTMPPath(path : String){
        rtmpPath = path
    }

    fun saveRTSPPath(path : String){
        rtspPath = path
    }

    fun saveLivePath(b:Boolean){
        livePath = b
    }

}
