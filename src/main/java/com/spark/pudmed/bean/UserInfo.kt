package com.spark.pudmed.bean

import com.google.gson.annotations.SerializedName

/**
 * Read-only user profile where every field defaults to null, so it can be built from any subset of
 * values.
 */
class UserInfo(
    val id: String? = null,
    val phone: String? = null,
    val headerImg: String? = null,
    @SerializedName(value = "nickname", alternate = ["nickName"])
    val nickname: String? = null,
    val schoolName: String? = null,
    val birthday: String? = null,
    val pubmedYear: String? = null,
    val pubmedScroll: String? = null,
    val professionId: String? = null,
    val professionName: String? = null
)
