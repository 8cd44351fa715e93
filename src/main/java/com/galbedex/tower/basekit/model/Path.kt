/*
 * Extends BaseBean with four nullable lists: from, to and step hold doubles, and profile holds
 * ints.
 */
package com.galbedex.tower.basekit.model

import com.galbedex.fpvlibrary.bean.BaseBean

data class Path(
    var from: MutableList<Double>? = null,
    var to: MutableList<Double>? = null,
    var step: MutableList<Double>? = null,
    var profile: MutableList<Int>? = null
) : BaseBean()
