/*
 * Loads word details, toggles whether a word is collected and reports a detection result, passing
 * each response to a lambda from the caller. It also builds the word page's HTML from a template
 * file with getSB.
 */
package com.spark.pudmed.ui.wordDetail

import com.google.gson.Gson
import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.RemoveCollection
import com.spark.pudmed.bean.WordDetail
import com.spark.pudmed.utlis.log.L

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

class WordDetailPresenter(progress: OnProgress) : BasePresenter(progress) {

    /**
     * With isOne, the single word is wrapped in a one-item list and lastWordId is null. Otherwise
     * the list and lastWordId both come from the getWords result.
     */
    fun loadWordDetail(id: String, isOne: Boolean, onNext: (result: MutableList<WordDetail>, lastWordId: String?) -> Unit) {
        if (isOne) {
            subscription(api.wordDetail(id), { onNext(mutableListOf(it), null) })
        } else {
            subscription(api.getWords(id), { onNext(it.wordList, it.lastWordId) })
        }
    }

    //收藏
    fun collection(isNotColl: Boolean, id: String, onNext: (col: Boolean) -> Unit) {
        // isNotColl picks add or remove, and the callback receives it as the new state, so true
        // means the word is now collected.
        subscription(if (isNotColl) api.addCollection(id) else api.removeCollection(listOf(RemoveCollection(id))),
                { onNext(isNotColl) })
    }


    fun getSB(file: File, wordDetail: WordDetail): String {
        //将封装后的Bean转换成json。这样js才能接收这个复杂的json数据
        val json = Gson().toJson(wordDetail)
        //读取，组合内容模板
        val sb = StringBuilder()
        try {
            BufferedReader(InputStreamReader(FileInputStream(file))).use { br ->
                var line: String? = br.readLine()
                while (line != null) {
                    // Every line gets "\n" appended, so the text ends with a newline even if the
                    // file does not.
                    sb.append(line + "\n")
                    line = br.readLine()
                }
            }
        } catch (e: IOException) {
            // On a read error the trace is printed and work continues with whatever lines were
            // already read, possibly none.
            e.printStackTrace()
        }
        /**
         * 将封装好的Bean 转换成的json动态替换掉模板的\${word_info}
         * 这样才能知道如何将主题内容展现出来
         */


        //在WebView标签<head>中插入本地资源
        ////插入一个外部js，特别注意这里是"\t\t" 不是 "\\t\\t"
        val headEnd = sb.indexOf("</head>")
        val scriptTags =
                ("\t\t" + "<script type=\"text/javascript\" src=\"file:///android_asset/template-native.js\"></script>\n"
                        + "\t\t" + "<script type=\"text/javascript\" src=\"file:///android_asset/js/rem.js\"></script>\n")
        // Inserting at the index of "</head>" places both script tags inside the head, just before
        // it closes. A text without "</head>" gets no tags.
        if (headEnd >= 0) sb.insert(headEnd, scriptTags)
        //获取最终的内容
        var webData = sb.toString()
        //动态替换数据
        webData = webData.replace("\${word_info}", json, false)
        L.d(webData)
        return webData
    }

    fun putProgress(detection: DetectionComplete) {
        subNoLife(api.detectionComplete(detection, 1))
    }
}
