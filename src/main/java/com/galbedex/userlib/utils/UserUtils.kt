package com.galbedex.userlib.utils

/**
 * Check value of the drone's uid2 block, written to SYSID_CK next to SYSID_ACT.
 */
object UserUtils {
    /**
     * CRC-16 (polynomial 0xA001 reflected, start 0xFFFF) over the low byte of each element.
     */
    fun calcCrc16(data: ShortArray): Int {
        var crc = 0xFFFF
        for (s in data) {
            crc = crc xor (s.toInt() and 0xFF)
            for (i in 0 until 8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
            }
        }
        return crc
    }
}
