package com.spark.pudmed.bean

/**
 * Holds a code, a name, an integer type and a ContentBean, all unset.
 */
class QrcodeResponse {
    var code: String? = null
    var name: String? = null
    var type = 0
    var content: ContentBean? = null
}
