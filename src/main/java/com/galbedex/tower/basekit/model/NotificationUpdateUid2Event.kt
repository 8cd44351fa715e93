/*
 * Plain class with nullable vendor_id and product_id ints, a Long uid and a ShortArray uid2.
 */
package com.galbedex.tower.basekit.model

class NotificationUpdateUid2Event(
    var vendor_id: Int?,
    var product_id: Int?,
    var uid: Long?,
    var uid2: ShortArray?)
