/*
 * Carries no data; its type alone is the message.
 */
package com.galbedex.tower.basekit.model

class NotificationMissionFileListEvent
