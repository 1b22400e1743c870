/*
 * Carries one message entry's fields, and date() turns createDate into a shorter label for
 * display, falling back to the raw string when parsing fails.
 */
package com.spark.pudmed.bean

import java.text.SimpleDateFormat

class Message(
    var id: String?,
    var img: String?,
    var title: String?,
    var intro: String?,
    var createDate: String?,
    var isRead: Int = 0
) {
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and keeps only month, day, hour and minute; any exception, such
     * as text in another layout, returns createDate unchanged.
     */
    fun date(): String? {
        return try {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createDate)
            SimpleDateFormat("MM月dd日HH时mm分").format(date)
        } catch (e: Exception) {
            createDate
        }
    }
}
