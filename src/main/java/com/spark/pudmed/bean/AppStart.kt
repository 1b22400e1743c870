package com.spark.pudmed.bean

/**
 * Answer of the start call (fragment/start); no screen reads a field of it yet.
 */
class AppStart
