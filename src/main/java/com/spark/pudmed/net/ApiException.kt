package com.spark.pudmed.net

import java.io.IOException

/**
 * A request that failed with a message fit to show. The message may be replaced by the caller
 * ("忽略" marks an error that must not be shown). An IOException so interceptors may throw it.
 */
class ApiException(override var message: String?) : IOException(message)
