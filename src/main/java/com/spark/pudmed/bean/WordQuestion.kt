/*
 * Serializable record of one question with three options, linked to a word, unit and glossary by
 * id strings.
 */
package com.spark.pudmed.bean

import java.io.Serializable

class WordQuestion: Serializable{
    var id:String?=null
    var unitId:String?=null
    var wordId:String?=null
    var glossaryId:String?=null
    var pronunciationUrl:String?=null
    var type:Int=0
    var tag:String?=null
    var content:String?=null
    var optionA:String?=null
    var optionB:String?=null
    var optionC:String?=null
    var answer:String?=null
}
