/*
 * Extends BaseModel with nullable productName and version, and both must be passed when it is
 * constructed.
 */
package com.galbedex.tower.basekit.model

data class LocalMCUFirmwareInfo(
    var productName: String?,
    var version: String?
):BaseModel()
