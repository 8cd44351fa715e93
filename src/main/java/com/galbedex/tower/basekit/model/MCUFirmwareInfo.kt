/*
 * Extends BaseModel; versionCode is a nullable Double, kept apart from the versionName string.
 */
package com.galbedex.tower.basekit.model

data class MCUFirmwareInfo(
    var name: String?,
    var versionCode: Double?,
    var versionName: String?,
    var brief: String?,
    var downloadUrl: String?
) :BaseModel()
