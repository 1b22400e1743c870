package com.spark.pudmed.bean

/**
 * Holds a single read-only url string that cannot be null.
 */
class ShareResponse(
    val url: String
)
