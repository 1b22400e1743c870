package com.spark.pudmed.bean

import java.io.Serializable

/**
 * Progress of the chosen book: learned (gotNum), still to learn (unStudyNum) and studied (studyNum)
 * word counts. Serializable because the book chooser returns it in an Intent.
 */
class BackProgress : Serializable {
    var id: String? = null
    var name: String? = null
    var gotNum = 0
    var unStudyNum = 0
    var studyNum = 0
}
