/*
 * Describes one node of a tree whose children are further Profession objects. Gson can fill it
 * from several JSON shapes through alternate key names, while isExpand starts false.
 */
package com.spark.pudmed.bean

import com.google.gson.annotations.SerializedName

class Profession {
    var level = 0
    var type = 0

    var isExpand = false
    var parentId: String? = null

    /**
     * Gson reads any listed name into this field but writes only the first, so "schoolId" and "id"
     * both land here.
     */
    @SerializedName(value = "id", alternate = ["schoolId"])
    var id: String? = null

    @SerializedName(value = "name", alternate = ["schoolName", "provinceName"])
    var name: String? = null

    @SerializedName(value = "children", alternate = ["schoolList"])
    var children: List<Profession>? = null

    @SerializedName(value = "childrenNum", alternate = ["schoolSize"])
    var childrenNum = 0
}
