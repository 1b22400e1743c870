package com.spark.pudmed.utlis

object RegularUtils {
    /** 11 digits starting with 1. */
    fun isMobileSimple(input: CharSequence): Boolean = Regex("^1\\d{10}$").matches(input)

    /** 6 to 18 characters ("请输入6-18位密码"). */
    fun isPWD(input: CharSequence): Boolean = input.length in 6..18
}
