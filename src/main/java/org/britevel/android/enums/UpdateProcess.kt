/*
 * Enumerates the stages of an update exchange, each tagged with an integer process number from -1
 * to 14.
 */
package org.britevel.android.enums

enum class UpdateProcess(var process: Int) {
    /**
     * NONE uses -1 so it stays outside the 0..14 range of the real stages.
     */
    NONE(-1),
    SYNC(0),
    RESPONSE_BL_REV(1),
    RESPONSE_BOARD_ID(2),
    RESPONSE_BOARD_REV(3),
    RESPONSE_FLASH_SIZE(4),
    RESPONSE_CHIP(5),
    RESPONSE_CHIPDES(6),
    RESPONSE_CRC(7),
    RESPONSE_ERASE(8),
    RESPONSE_PROG_MULTI(9),
    RESPONSE_CHIP_VERIFY(10),
    RESPONSE_READ_MULTI(11),
    RESPONSE_REBOOT(12),
    RESPONSE_GET_CRC2(13),
    SYNC_ERASE(14);
}
