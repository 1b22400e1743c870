/*
 * Serializable pair of an optional id and an optional status string.
 */
package com.spark.pudmed.bean

import java.io.Serializable

class WordStateBean(
    var id:String?=null,
    var status:String?=null
): Serializable
