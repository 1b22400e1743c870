package com.spark.pudmed.bean

/**
 * lastDays is negative once the exam is past.
 */
class CountDown {
    var excitation: String? = null
    var lastDays = 0
}
