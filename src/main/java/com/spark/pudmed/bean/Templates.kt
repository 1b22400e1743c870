package com.spark.pudmed.bean

/**
 * The word-page template: where to download it and its version code.
 */
class Templates {
    var url: String? = null
    var code = 0
}
