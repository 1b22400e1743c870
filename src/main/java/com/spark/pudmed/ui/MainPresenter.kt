/*
 * Runs the network calls MainActivity needs and hands each result to a callback. For downloads, it
 * writes the body into a file first. Each download deletes the old file before writing, so a
 * failed write leaves no earlier copy behind.
 */
package com.spark.pudmed.ui

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.QrcodeResponse
import com.spark.pudmed.bean.Templates
import com.spark.pudmed.bean.Version
import com.spark.pudmed.utlis.FileUtils
import com.spark.pudmed.utlis.SpUtil
import java.io.File

class MainPresenter(progress: OnProgress) : BasePresenter(progress) {

    /**
     * Only the first template is passed on; an empty list means the callback never runs.
     */
    fun loadHttpModel(onNext: (bean: Templates) -> Unit) {
        subscription(api.getTemplates(), { list ->
            if (list.isNotEmpty()) {
                onNext(list[0])
            }
        })
    }

    fun downloadTemplate(url: String, file: File, onSaved: () -> Unit) {
        subscription(api.downloadTemplate(url), { res ->
            FileUtils.createFileByDeleteOldFile(file)
            // onSaved runs only when the byte write succeeds, so the caller stores the new code
            // only after a complete save.
            if (FileUtils.writeFileFromByte(file, res.bytes())) onSaved()
        })
    }


    fun getVersion(onNext: (bean: Version) -> Unit) {
        subscription(api.getVersion(), onNext)
    }

    /**
     * Reuses the downloadTemplate endpoint but streams the body. The write result overwrites
     * apkDownLoad, so a failed write clears an earlier success.
     */
    fun downloadApk(url: String, file: File) {
        subscription(api.downloadTemplate(url), { res ->
            FileUtils.createFileByDeleteOldFile(file)
            val downloadResult = FileUtils.writeFileFromIS(file, res.byteStream(), false)
            SpUtil.apkDownLoad = downloadResult
        })
    }

    fun qrCode(code: String, onNext: (bean: QrcodeResponse) -> Unit) {
        sub(api.qrCode(code), onNext)
    }


}
