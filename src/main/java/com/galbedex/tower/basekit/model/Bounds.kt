/*
 * Holds two nullable mutable lists of doubles, sw and ne, both null by default.
 */
package com.galbedex.tower.basekit.model

data class Bounds (
    var sw: MutableList<Double>? = null,
    var ne: MutableList<Double>? = null
)
