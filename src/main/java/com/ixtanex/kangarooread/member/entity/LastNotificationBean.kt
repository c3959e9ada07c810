/*
 * Holds a notification title and an unread count starting at zero.
 */
package com.ixtanex.kangarooread.member.entity

class LastNotificationBean {
    var title = ""
    var unreadCount = 0
}
