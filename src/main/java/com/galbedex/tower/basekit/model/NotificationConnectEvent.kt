package com.galbedex.tower.basekit.model

/**
 * Posted when the drone link comes up.
 */
class NotificationConnectEvent
