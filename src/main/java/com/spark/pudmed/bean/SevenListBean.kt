package com.spark.pudmed.bean

/**
 * One date and number pair, both strings that may be null.
 */
class SevenListBean(
    var date: String?,
    var num: String?
)
