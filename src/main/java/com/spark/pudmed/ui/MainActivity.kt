/*
 * Shows the main screen's two bottom tabs. Once storage permission is granted, it refreshes a
 * cached HTML template and checks for an app update; it also sends scanned QR results to audio,
 * video or question screens. Fragments are attached and swapped only in the radio group listener,
 * which configView triggers by checking the first tab. Other code can set the companion INDEX to
 * pick a tab, and onResume applies it and resets it to -1. An update APK is downloaded only on
 * Wi-Fi, and the presenter records the result in SpUtil.apkDownLoad. A later version check reads
 * that flag to offer installation.
 */
package com.spark.pudmed.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import com.google.zxing.integration.android.IntentIntegrator
import com.gyf.barlibrary.ImmersionBar
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.QrcodeResponse
import com.spark.pudmed.bean.Version
import com.spark.pudmed.dialog.AlertDialog
import com.spark.pudmed.ui.backWord.home.BackWordFragment
import com.spark.pudmed.ui.detection.DetectionActivity
import com.spark.pudmed.ui.mine.MineFragment
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.ui.video.AudioActivity
import com.spark.pudmed.ui.video.VideoActivity
import com.spark.pudmed.utlis.PermissionUtlis
import com.spark.pudmed.utlis.SpUtil
import java.io.File
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MainActivity : LifeActivity<MainPresenter>() {
    /**
     * Each read of presenter builds a new MainPresenter, so no state is shared between calls such
     * as loadModel and updateCode.
     */
    override val presenter get() = MainPresenter(this)

    override val layoutResId = R.layout.activity_main

    /**
     * Created on first access, which is the hide transaction in configView; the same instance is
     * reused for the rest of this activity's life.
     */
    private val backWordFragment by lazy { BackWordFragment() }
    private val mineFragment by lazy { MineFragment() }
    private val testUrl = "http://mpge.5nd.com/2009/2009a/x/24352/1.mp3"

    override fun onResume() {
        super.onResume()
        // -1 means no tab was requested; resetting it keeps the request from being applied again
        // on a later resume.
        if (INDEX != -1) {
            selectTab(INDEX)
            INDEX = -1
        }
    }

    /**
     * Only 0 and 1 are mapped; any other index leaves the current tab unchanged. Checking a button
     * fires the listener set in configView.
     */
    private fun selectTab(index: Int) {
        when (index) {
            0 -> rg_bottom.check(R.id.rb_back_word)
            1 -> rg_bottom.check(R.id.rb_mine)
        }
    }

    override fun configView() {
        fragmentManager.beginTransaction()
                .hide(backWordFragment)
                .hide(mineFragment)
                .commit()
        rg_bottom.setOnCheckedChangeListener { _, checkedId ->
            val transaction = fragmentManager.beginTransaction()
            when (checkedId) {
                R.id.rb_back_word -> {
                    // Each tab sets its own status bar colour, which is why statusColor is left
                    // empty.
                    ImmersionBar.with(this).statusBarColor(R.color.statueBar)
                            .fitsSystemWindows(true)
                            .init()
                    // replace clears fl_main before attaching, while the mine branch uses add; the
                    // isAdded checks keep a fragment from being attached twice.
                    if (!backWordFragment.isAdded) {
                        transaction.replace(R.id.fl_main, backWordFragment)
                    }
                    transaction
                            .hide(mineFragment)
                            .show(backWordFragment)
                            .commit()
                }

                R.id.rb_mine -> {
                    ImmersionBar.with(this).statusBarColor(R.color.colorPrimary)
                            .fitsSystemWindows(true)
                            .init()
                    if (!mineFragment.isAdded) {
                        transaction.add(R.id.fl_main, mineFragment)
                    }
                    transaction
                            .hide(backWordFragment)
                            .show(mineFragment)
                            .commit()
                }
            }
        }
        // Checking the button programmatically runs the listener above, so the word tab is
        // attached and shown on start.
        rg_bottom.check(R.id.rb_back_word)
    }

    override fun statusColor() {
    }

    override fun initData() {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both network steps wait for the permission callback, since they write into
        // externalCacheDir.
        PermissionUtlis.checkPermissions(this, permissions) {
            loadModel()
            updateCode()
        }

    }

    private fun loadModel() {
        presenter.loadHttpModel { model ->
            model.url?.let { url ->
                val file = File(externalCacheDir, "pub_med_word.html")
                // The template is fetched again when the cached file is missing or the stored code
                // is lower than the server's. The code is stored only once the template is saved, so a
                // failed download is tried again.
                if (!file.exists() || SpUtil.templateCode < model.code) {
                    presenter.downloadTemplate(url, file) { SpUtil.templateCode = model.code }
                }
            }
        }
    }

    private fun updateCode() {
        presenter.getVersion { version ->
            downloadApkIfNewer(version)

            // Install is offered only when a previous call to downloadApk stored a successful
            // write and the server code is above the installed app's. downloadApkIfNewer runs first and may
            // start a new download to the same file name.
            if (SpUtil.apkDownLoad && version.code > versionCode()) {
                installAPK(version)
            }
        }
    }


    /**
     * Read from the installed package each time, so it reflects whatever build is currently
     * installed.
     */
    private fun versionCode() = packageManager.getPackageInfo(packageName, 0).versionCode

    /**
     * For example, server code 12 with installed code 11 on connected Wi-Fi downloads
     * pub_med_<version>.apk; on mobile data, or when codes are equal, nothing is fetched.
     */
    private fun downloadApkIfNewer(version: Version) {
        if (version.code > versionCode()) {
            val connManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (NetworkInfo.State.CONNECTED == wifiInfo.state) {
                version.downloadUrl?.let { url ->
                    presenter.downloadApk(url, File(externalCacheDir, "pub_med_${version.version}.apk"))
                }
            }
        }
    }

    private fun installAPK(version: Version) {
        // Used only when the server sends no title.
        val title = version.title ?: "新版本的安装包已经下载，是否更新体验！"

        AlertDialog(this, title) {
            // The flag is cleared as soon as the user confirms and before the archive is checked.
            // A rejected file is therefore not offered again until another download succeeds.
            SpUtil.apkDownLoad = false

            val apkFile = File(externalCacheDir, "pub_med_${version.version}.apk")
            if (isSignedLikeThisApp(apkFile)) {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                startActivity(intent)
            }
        }.show()

    }

    /**
     * Any missing piece returns false. This covers a missing or non-regular file, an unreadable
     * archive, a different package name, or absent signatures.
     */
    private fun isSignedLikeThisApp(apkFile: File): Boolean {
        if (!apkFile.isFile) return false
        val archiveInfo = packageManager.getPackageArchiveInfo(apkFile.path, PackageManager.GET_SIGNATURES)
                ?: return false
        if (archiveInfo.packageName != packageName) return false
        val archiveSignatures = archiveInfo.signatures ?: return false
        val ownSignatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                ?: return false
        // Signatures are compared as sets, so order and duplicates don't matter; the emptiness
        // check rejects an unsigned archive even though two empty sets would be equal.
        return archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == ownSignatures.toSet()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for request codes not from the ZXing scanner, and
        // contents is null when the scan is cancelled; both cases do nothing.
        if (data != null) {
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)?.contents?.let {
                presenter.qrCode(it) { response ->
                    parseQrCode(response)
                }
            }
        }
    }

    private fun parseQrCode(response: QrcodeResponse) {
        // Type 1 opens audio and type 2 video, each needing a URL; type 3 needs a question list. A
        // null name becomes an empty title, and unknown types are ignored.
        when (response.type) {
            1 -> {

                response.content?.url?.let {
                    startActivity<AudioActivity>(AudioActivity.URL to it, AudioActivity.TITLE to (response.name
                            ?: ""))
                }
            }
            2 -> {
                response.content?.url?.let {
                    startActivity<VideoActivity>(VideoActivity.URL to it, VideoActivity.TITLE to (response.name
                            ?: ""))

                }

            }
            3 -> {

                // The detection screen opens only for a logged-in user; otherwise a toast is shown
                // and the login screen opens instead.
                response.content?.questionList?.let { list ->
                    if (SpUtil.isLogin) {
                        startActivity<DetectionActivity>(
                                DetectionActivity.QUESTION_LIST to list,
                                DetectionActivity.UNIT_NAME to "单元检测",
                                DetectionActivity.TYPE to 4)

                    } else {
                        toast("请先登录")
                        startActivity<LoginActivity>()
                    }

                }
            }
        }

    }

    companion object {
        /**
         * Pending tab index for the next onResume: 0 is the word tab, 1 is the mine tab, -1 means
         * none.
         */
        var INDEX = -1
    }
}
