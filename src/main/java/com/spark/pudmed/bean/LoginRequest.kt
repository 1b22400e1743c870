package com.spark.pudmed.bean

/**
 * password is the MD5 hex of what the user typed.
 */
class LoginRequest(
    var phone: String,
    var password: String
)
