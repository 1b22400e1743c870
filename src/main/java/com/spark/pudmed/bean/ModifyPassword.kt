/*
 * Request body pairing the old password with the new one; both private.
 */
package com.spark.pudmed.bean

class ModifyPassword(
        private var oldPwd: String,
        private var password: String
)
