/*
 * Describes a typed reply: a success flag, a message and a payload.
 */
package com.spark.pudmed.net

interface Result<out T> {
    val isSuccess: Boolean
    val message: String
    val data: T
}
