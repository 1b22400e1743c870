/*
 * A separate unchecked type, so catching TokenException never also catches ServeException.
 */
package com.spark.pudmed.net

class TokenException(message: String) : RuntimeException(message)
