package com.spark.pudmed.bean

/**
 * Request body naming the wordId to remove; the class body is empty.
 */
class RemoveCollection(var wordId: String) {
}
