package com.spark.pudmed.rx.rxandroid

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * Schedulers tied to Android threads.
 */
object AndroidSchedulers {
    private val main: Scheduler by lazy {
        val handler = Handler(Looper.getMainLooper())
        Schedulers.from { handler.post(it) }
    }

    /** Runs work on the main (UI) thread. */
    fun mainThread(): Scheduler = main
}
