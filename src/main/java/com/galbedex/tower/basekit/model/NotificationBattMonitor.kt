package com.galbedex.tower.basekit.model

/**
 * EventBus event: the vehicle's battery monitor type (the BATT_MONITOR parameter) has changed.
 */
class NotificationBattMonitor(val battMonitor: Int)
