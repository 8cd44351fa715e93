/*
 * Retrofit interface that fetches two JSON firmware manifests: drone firmware as FileInfo entries
 * and remote-control MCU firmware as MCUFirmwareInfo entries, both sent with the header
 * urlname:galbedex-ftp.
 */
package com.galbedex.tower.basekit.http.api

import com.galbedex.tower.basekit.model.FileInfo
import com.galbedex.tower.basekit.model.MCUFirmwareInfo

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers

interface ApiService {

    /**
     * 获取天空固件版本
     */
    @Headers("urlname:galbedex-ftp")
    @GET("download/app/app-drone-firmware-update.json")
    fun firmwareVersionJson(): Call<List<FileInfo>>

    /**
     * 获取收信机固件版本
     */
    @Headers("urlname:galbedex-ftp")
    @GET("download/app/app-Remote-control-mcu-update.json")
    fun receiverFirmwareVersionJson(): Call<List<MCUFirmwareInfo>>
}
