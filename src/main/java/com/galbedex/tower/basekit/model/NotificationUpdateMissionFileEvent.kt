/*
 * Holds one mutable path that may be null, nothing else.
 */
package com.galbedex.tower.basekit.model

class NotificationUpdateMissionFileEvent(var path: String?)
