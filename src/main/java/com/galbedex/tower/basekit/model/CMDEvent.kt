/*
 * Plain class, not a data class, wrapping one nullable, reassignable cmd string.
 */
package com.galbedex.tower.basekit.model

class CMDEvent(var cmd: String?)
