/*
 * Request body holding a phone number and a code; both fields private.
 */
package com.spark.pudmed.bean

class ModifyPhone(
        private var phone: String,
        private var code: String
)
