package com.spark.pudmed.bean

/**
 * Request body pairing a phone number with an integer type.
 */
class ResultSMS(
    var phone: String,
    var type: Int
)
