/*
 * Data class of file fields: only brief is nullable, so every other field is required at
 * construction.
 */
package com.galbedex.tower.basekit.model

data class FileInfo(
    var id:String,
    var name:String,
    var size:Long,
    var version:String,
    var download:String,
    var belongName:String,
    var isDownload:Boolean,
    var brief:String?,
    var localDownload:String
)
