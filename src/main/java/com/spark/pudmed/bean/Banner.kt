package com.spark.pudmed.bean

/**
 * jumpType 0 opens nothing, 1 shows the HTML in content, 2 opens url; img is the picture shown.
 */
class Banner {
    var id: String? = null
    var title: String? = null
    var img: String? = null
    var jumpType = 0
    var content: String? = null
    var url: String? = null
}
