/*
 * Plain mutable pair of a command id and its content, both null until set.
 */
package com.galbedex.userlib.data.bean

class CMDInfo {
    var cmdId: String? = null
    var cmdContent: String? = null
}
