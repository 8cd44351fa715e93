package com.galbedex.tower.basekit.constant

/**
 * Frame header (hex text) of the remote controller's and receiver's MCU protocol: header, command,
 * payload length, payload, BCC. The vendor's value is not in this tree; this one is chosen here and
 * shared with the device stand-ins.
 */
object Constants {
    const val PACKAGE_HEADER = "5AA5"

    /** The hand-options frames: the header followed by their command group A9. */
    const val PACKAGE_HEADER_A9 = PACKAGE_HEADER + "A9"
}
