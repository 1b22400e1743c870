package com.spark.pudmed.bean

import java.io.Serializable

/**
 * A word book; num is its word count. Serializable because the list goes to the book chooser in an
 * Intent.
 */
class Glossaries : Serializable {
    var id: String? = null
    var name: String? = null
    var num = 0
    var intro: String? = null
    var img: String? = null
}
