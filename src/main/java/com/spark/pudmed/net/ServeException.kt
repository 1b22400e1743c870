/*
 * Unchecked exception that carries only a message and adds no fields.
 */
package com.spark.pudmed.net

class ServeException(message: String) : RuntimeException(message)
