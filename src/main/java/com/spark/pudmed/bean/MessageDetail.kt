/*
 * Carries one message's full content next to its list fields, with the same date() conversion as
 * Message.
 */
package com.spark.pudmed.bean

import java.text.SimpleDateFormat

class MessageDetail(
        var id: String?,
        var title: String?,
        var img: String?,
        var intro: String?,
        var content: String?,
        var contentId: String?,
        var createDate: String?
) {
    /**
     * Reads createDate as "yyyy-MM-dd HH:mm:ss" and drops the year and seconds, leaving month,
     * day, hour and minute; on any exception the raw createDate is returned instead.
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
