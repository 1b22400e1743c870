package com.spark.pudmed.bean

/**
 * Holds a title, version text, summary, download URL, integer code and isForce.
 */
class Version {
    var title: String? = null
    var code = 0
    var version: String? = null
    var summary: String? = null
    var downloadUrl: String? = null
    var isForce = 0
}
