/*
 * Holds a single token string, null until it is set.
 */
package com.spark.pudmed.bean

class QiNiuToken {
    var token: String? = null
}
