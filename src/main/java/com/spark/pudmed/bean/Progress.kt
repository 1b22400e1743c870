/*
 * Holds count and rate strings plus SevenListBean and ThirtyListBean lists.
 */
package com.spark.pudmed.bean

class Progress(
        var num: String?,
        var masterRate: String?,
        var increaseNum: String?,
        var maxNum: String?,
        var sevenList: MutableList<SevenListBean>?,
        var thirtyList: MutableList<ThirtyListBean>?
)
