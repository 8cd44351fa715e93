/*
 * Message object carrying a single mutable Boolean flag named show.
 */
package com.galbedex.tower.basekit.model

class NotificationActivateDialog(var show: Boolean)
