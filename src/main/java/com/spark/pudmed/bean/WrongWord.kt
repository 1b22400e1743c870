package com.spark.pudmed.bean

class WrongWord{
    var wordId: String? = null
    var name: String? = null
    var pronunciationUrl: String? = null
    var createDate: String? = null
    var isSelected:Boolean=false
    var questionList: List<QuestionListBean>? = null

    /** Date part of [createDate] (before the first space), with "-" replaced by "/". */
    fun date(): String? {
        return if (createDate != null) {
            // Requires a space in createDate; without one, indexOf returns -1 and substring
            // throws.
            createDate!!.substring(0, createDate!!.indexOf(" ")).replace("-", "/")
        } else null
    }
}
