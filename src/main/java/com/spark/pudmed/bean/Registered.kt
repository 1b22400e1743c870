package com.spark.pudmed.bean

/**
 * Request body of phone, password and code, all non-null strings.
 */
class Registered(
        var phone: String,
        var password: String,
        var code: String
)
