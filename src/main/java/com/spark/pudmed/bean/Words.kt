/*
 * Groups WordDetail entries with a lastWordId; the list starts empty rather than null.
 */
package com.spark.pudmed.bean

class Words {
    var wordList: ArrayList<WordDetail> = ArrayList()
    var lastWordId:String?=null
}
