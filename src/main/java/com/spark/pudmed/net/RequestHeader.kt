/*
 * Holds the fields that Re.getHeader serializes to JSON for the Authorization header.
 */
package com.spark.pudmed.net

import java.io.Serializable

/**
 * <p>Description:请求的头信息</p>
 */
class RequestHeader : Serializable {
    var userId: String? = ""
    var token: String? = ""
    var terminal: String? = "1"
    var versionCode: String? = ""
}
