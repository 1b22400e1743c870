package com.spark.pudmed.bean

/**
 * Request body with an integer type and a non-null content string.
 */
class ShareRequest(
    var type: Int,
    var content: String
)
