/*
 * Wraps a list of Message entries with a total count; both start unset.
 */
package com.spark.pudmed.bean

class Messages {
    var data: MutableList<Message>? = null
    var total = 0
}
