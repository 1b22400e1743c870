package com.spark.pudmed.bean

/**
 * The next group; catalogId stays null after the last one.
 */
class CatalogBean {
    var catalogId: String? = null
    var catalogName: String? = null
}
