/*
 * Holds process-wide app state in one singleton: plain in-memory flags and values shared across
 * the app, plus three streaming settings (RTSP address, RTMP address, protocol choice) whose reads
 * and writes go through Preference, each with a fixed key and a default. The get* and save*
 * functions simply read or assign those delegated properties.
 */
package com.galbedex.tower.basekit.utils.common

import com.galbedex.tower.basekit.model.AppConfig

object CacheHelper {

    var firmwareVersion :String = ""

    var flavor :String = ""

    var isMotorTestFragment = false

    var isJustConnectedDrone = false

    var enableGpsRTK = false
    var needUser = false

    /**
     * A single AppConfig is created together with the object, and the reference cannot be
     * reassigned.
     */
    val appConfig = AppConfig()

    var isJustWriteParameters = false

    var enableFetch = false

    // Kotlin callers use the get*Path() form too; these JVM names keep the two apart.
    @get:JvmName("rtspPathValue") @set:JvmName("rtspPathValue")
    var rtspPath:String by Preference("rtsp_path","")//rtsp协议的视频推流地址

    @get:JvmName("rtmpPathValue") @set:JvmName("rtmpPathValue")
    var rtmpPath:String by Preference("rtmp_path","")//rtmp协议的视频推流地址

    @get:JvmName("livePathValue") @set:JvmName("livePathValue")
    var livePath:Boolean by Preference("live_path",false)//直播是用那种协议推流

    fun getRtspPath() = rtspPath

    fun getRtmpPath() = rtmpPath

    fun getLivePath() = livePath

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
