package com.galbedex.tower.basekit.utils.common

import java.util.Random

object RandomUtil {
    private val random = Random()

    /**
     * Six random digits, leading zeros kept.
     */
    fun getSixBitRandom(): String = String.format("%06d", random.nextInt(1000000))
}
