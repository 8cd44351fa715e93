/*
 * Enumerates the servo output choices: DISABLED plus sixteen RCIN entries, each with a list
 * position, a numeric code and a display label. Every label is read from string resources through
 * LibKit.getContext() when the enum class is first initialized. So that context must already be
 * available before any constant is touched, and labels keep the language that was active at that
 * moment.
 */
package org.britevel.android.enums

import com.galbedex.tower.basekit.utils.common.LibKit

import org.britevel.android.R

/**
 * All three properties are var on shared enum singletons, so assigning one changes that constant
 * for every caller in the process.
 */
enum class ServoOutputFunction(var position: Int, var code: Int, var valueName: String) {
    DISABLED(
        0,
        0,
        LibKit.getContext().getString(R.string.setup_vehicle_servo_value_disabled)
    ),

    /**
     * For RCINn the position is n and the code is 50 + n, e.g. RCIN1 gets 51 and RCIN16 gets 66,
     * while DISABLED uses 0 for both.
     */
    RCIN1(1, 51, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin1)),
    RCIN2(2, 52, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin2)),
    RCIN3(3, 53, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin3)),
    RCIN4(4, 54, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin4)),
    RCIN5(5, 55, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin5)),
    RCIN6(6, 56, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin6)),
    RCIN7(7, 57, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin7)),
    RCIN8(8, 58, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin8)),
    RCIN9(9, 59, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin9)),
    RCIN10(10, 60, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin10)),
    RCIN11(11, 61, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin11)),
    RCIN12(12, 62, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin12)),
    RCIN13(13, 63, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin13)),
    RCIN14(14, 64, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin14)),
    RCIN15(15, 65, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin15)),
    RCIN16(16, 66, LibKit.getContext().getString(R.string.setup_vehicle_servo_value_rcin16))
}
