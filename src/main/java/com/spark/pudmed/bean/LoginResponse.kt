package com.spark.pudmed.bean

/**
 * The signed-in user's id and session token; both empty when logged out.
 */
class LoginResponse(
    var id: String?,
    var token: String?
)
