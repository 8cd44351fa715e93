package com.galbedex.tower.basekit.model

/**
 * Statistics block of an elevation answer (GeoPoints.stats).
 */
data class Stats(val max: Int? = null, val min: Int? = null, val avg: Double? = null)
