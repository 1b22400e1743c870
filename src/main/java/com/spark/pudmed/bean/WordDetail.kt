/*
 * Serializable holder for one word entry: its name, phonetic, paraphrase, pronunciation URL,
 * example sentences and related-word notes. All fields are nullable strings except isCollect.
 */
package com.spark.pudmed.bean

import java.io.Serializable

/**
 * Without arguments, name is the literal "name"; paraphrase likewise starts as "paraphrase".
 */
class WordDetail(var name:String?="name"): Serializable{
    var type:Int?=null
    var id:String?=null
    var catalogId:String?=null
    var glossaryId:String?=null
    var phonetic:String?=""
    var paraphrase:String?="paraphrase"
    var pronunciationUrl:String?=null
    var frequency:String?=null
    var memory:String?=null
    var sentence:String?=null
    var familiarMean:String?=null
    var derive:String?=null
    var synonyms:String?=null
    var antonym:String?=null
    var differentiate:String?=null
    var point:String?=null
    var goodSentence:String?=null
    var testSentence:String?=null
    var usage:String?=null
    var isCollect:Int=0
}
