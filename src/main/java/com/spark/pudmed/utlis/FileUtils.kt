package com.spark.pudmed.utlis

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtils {
    /** Deletes the file if present, makes its folder and creates it empty; false on failure. */
    fun createFileByDeleteOldFile(file: File): Boolean {
        if (file.exists() && !file.delete()) return false
        val dir = file.parentFile
        if (dir != null && !dir.isDirectory && !dir.mkdirs()) return false
        return try {
            file.createNewFile()
        } catch (e: IOException) {
            false
        }
    }

    fun writeFileFromByte(file: File, bytes: ByteArray, append: Boolean = false): Boolean = try {
        FileOutputStream(file, append).use { it.write(bytes) }
        true
    } catch (e: IOException) {
        false
    }

    /** Copies the stream into the file and closes it; true when everything was written. */
    fun writeFileFromIS(file: File, input: InputStream, append: Boolean): Boolean = try {
        input.use { src -> FileOutputStream(file, append).use { src.copyTo(it) } }
        true
    } catch (e: IOException) {
        false
    }
}
