/*
 * Filters the requested permissions down to those not yet granted and sends the request through
 * one shared RequestFragment, found or added by tag on the activity's fragment manager. The
 * overloads that take a fragment pass on that fragment's activity.
 */
package com.spark.pudmed.utlis

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

/**
 * Runs the block at once when every permission is granted; otherwise asks for the missing ones
 * through a headless fragment and runs the block once the user grants them all.
 */
object PermissionUtlis {
    private const val TAG = "pudmed_permission"

    fun checkPermissions(activity: Activity, permissions: Array<String>, block: () -> Unit) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            block()
            return
        }
        val fm = activity.fragmentManager
        // commitNow adds the fragment synchronously, so it is attached before requestPermissions
        // is called on it. An existing fragment is reused, and its block is replaced by the newest
        // caller's.
        val request = fm.findFragmentByTag(TAG) as? RequestFragment ?: RequestFragment().also {
            fm.beginTransaction().add(it, TAG).commitNow()
        }
        request.block = block
        // Request code 1 is never checked in onRequestPermissionsResult.
        request.requestPermissions(missing.toTypedArray(), 1)
    }

    fun checkPermissions(activity: Activity, permission: String, block: () -> Unit) =
            checkPermissions(activity, arrayOf(permission), block)

    fun checkPermissions(fragment: Fragment, permissions: Array<String>, block: () -> Unit) =
            checkPermissions(fragment.activity, permissions, block)

    fun checkPermissions(fragment: Fragment, permission: String, block: () -> Unit) =
            checkPermissions(fragment.activity, arrayOf(permission), block)

    class RequestFragment : Fragment() {
        var block: (() -> Unit)? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // The block runs only when every requested permission comes back granted; an empty
            // result, as when the request is interrupted, counts as refused. Either way the block
            // is dropped afterwards.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) block?.invoke()
            block = null
        }
    }
}
