package com.spark.pudmed.bean

/**
 * What a scanned code holds: url for audio and video, questionList for a unit test.
 */
class ContentBean {
    var url: String? = null
    var questionList: ArrayList<WordQuestion>? = null
}
