package com.spark.pudmed.bean

/**
 * One date and number pair, shaped the same as SevenListBean.
 */
class ThirtyListBean(
    var date: String?,
    var num: String?
)
