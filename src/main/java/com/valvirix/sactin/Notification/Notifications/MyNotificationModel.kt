/*
 * One notification from the notifications call; type, priority and seen status are numbers.
 */
package com.valvirix.sactin.Notification.Notifications

data class MyNotificationModel(
    val vchr_notification_title: String,
    val text_notification_content: String,
    val int_notification_priority: Int,
    val int_notification_type: Int,
    val int_notification_seen_status: Int
)
