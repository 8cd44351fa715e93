/*
 * Hex-encodes byte arrays as uppercase two-digit pairs and builds an MD5 hex digest from a
 * string's bytes.
 */
package com.galbedex.tower.basekit.ext

import java.io.IOException
import java.security.MessageDigest

fun String.md5(): String {
    return MessageDigest.getInstance("MD5").digest(toByteArray()).hex()
}

@Throws(IOException::class)
fun ByteArray.hex(): String =  joinToString(separator = "") { String.format("%02X", it) }
