package com.spark.pudmed.bean

/**
 * One question with its text, its answer, options A to C and a tag.
 */
class QuestionListBean {
    var content: String? = null
    var answer: String? = null
    var optionA: String? = null
    var optionB: String? = null
    var optionC: String? = null
    var tag: String? = null
}
