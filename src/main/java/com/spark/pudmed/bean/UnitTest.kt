package com.spark.pudmed.bean

/**
 * Holds a name with num, rightNum and rightRate, all nullable strings.
 */
class UnitTest(
    var name: String?,
    var num: String?,
    var rightNum: String?,
    var rightRate: String?
)
