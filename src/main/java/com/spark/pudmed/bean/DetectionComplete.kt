package com.spark.pudmed.bean

import java.io.Serializable

/**
 * Word results of one group, posted to words/progress/{type}. Serializable because it is passed to
 * the summary screens in an Intent.
 */
class DetectionComplete : Serializable {
    var groupId: String? = null
    var wordList: List<WordStateBean>? = null
}
