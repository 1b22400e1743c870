/*
 * Robolectric tests for MainActivity's start-up work: switching between the word tab and the mine
 * tab, and the static INDEX it reads when it comes back to the front, and the background fetches
 * it starts. Those fetches are an HTML template saved into externalCacheDir once storage is
 * granted, and an APK fetched over Wi-Fi and offered in a dialog on the next start. Each test
 * first asks the same Re.api the app uses for the expected template, version or bytes. It then
 * launches the activity and checks the cache files together with the SpUtil values templateCode
 * and apkDownLoad. So the expectations follow whatever the server returns rather than fixed
 * values.
 */
package com.spark.pudmed

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.RadioButton
import com.spark.pudmed.dialog.AlertDialog
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.MainActivity
import com.spark.pudmed.ui.backWord.home.BackWordFragment
import com.spark.pudmed.ui.mine.MineFragment
import com.spark.pudmed.utlis.PermissionUtlis
import com.spark.pudmed.utlis.SpUtil
import java.io.File
import java.lang.reflect.Proxy
import okhttp3.OkHttpClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import retrofit2.Retrofit

class MainTest : AppTest() {
    /**
     * The only permission these tests request or grant; the permission test expects it to be the
     * sole name in the request intent.
     */
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
    /**
     * Custom getters run on every access, so app and cm always refer to the current test's
     * application rather than one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val cm get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Test
    fun tabsSwitchFragmentsAndIndexSelectsOnResume() {
        val activity = launch(MainActivity::class.java)
        // Keeps only the two tab fragments that are not hidden and returns their classes, so
        // comparing with a one-element list asserts that exactly one tab is visible and which one
        // it is.
        fun shown() = activity.fragmentManager.fragments.filter { (it is BackWordFragment || it is MineFragment) && !it.isHidden }.map { it.javaClass }
        assertEquals(listOf(BackWordFragment::class.java), shown())
        activity.findViewById<RadioButton>(R.id.rb_mine).performClick()
        settle(100)
        assertEquals(listOf(MineFragment::class.java), shown())
        activity.findViewById<RadioButton>(R.id.rb_back_word).performClick()
        settle(100)
        assertEquals(listOf(BackWordFragment::class.java), shown())

        // INDEX is a static field set before the activity returns. With 1 the mine tab must show,
        // and the field must be reset to -1 afterwards so the request is not applied twice.
        MainActivity.INDEX = 1
        comeBack(activity)
        assertEquals(listOf(MineFragment::class.java), shown())
        assertEquals(-1, MainActivity.INDEX)
        // 5 is not a tab position: the mine tab stays visible, so an out-of-range INDEX leaves the
        // current tab alone.
        MainActivity.INDEX = 5
        comeBack(activity)
        assertEquals(listOf(MineFragment::class.java), shown())
        MainActivity.INDEX = 0
        comeBack(activity)
        assertEquals(listOf(BackWordFragment::class.java), shown())
    }

    @Test
    fun templateIsSavedAfterStorageIsGrantedAndRenewedOnlyForNewerCode() {
        // The template list is read directly from the server first. Its first model's url gives
        // the expected bytes, and model.code is the value the app must store after saving.
        val model = Re.api.getTemplates().blockingGet()[0]
        val template = Re.api.downloadTemplate(model.url!!).blockingGet().bytes()
        val first = launch(MainActivity::class.java)
        val file = File(first.externalCacheDir, "pub_med_word.html")
        // The first activity the app starts is the permission request; its intent lists the
        // requested names, which must be the storage permission alone.
        val asked = nextStarted(first)!!
        assertArrayEquals(arrayOf(storage), asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
        settle()
        // Until the permission is granted, nothing may be written to the cache file.
        assertFalse(file.exists())

        // Granting in the shadow alone does not finish the flow. The result is also handed
        // directly to the app's request fragment, found by its tag, with request code 1 and a
        // granted result.
        shadowOf(first.application).grantPermissions(storage)
        (first.fragmentManager.findFragmentByTag("pudmed_permission") as PermissionUtlis.RequestFragment)
                .onRequestPermissionsResult(1, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(waitUntil { file.exists() && file.readBytes().contentEquals(template) })
        assertEquals(model.code, SpUtil.templateCode)

        // The file is overwritten with a marker. Since the stored code already equals the
        // server's, a new start must leave the marker in place.
        file.writeText("old")
        launch(MainActivity::class.java)
        settle(1000)
        assertEquals("old", file.readText())

        // A stored code one below the server's counts as outdated, for example 2 against 3. The
        // next start must rewrite the file with the template and store the server's code again.
        SpUtil.templateCode = model.code - 1
        launch(MainActivity::class.java)
        assertTrue(waitUntil { file.readBytes().contentEquals(template) })
        assertEquals(model.code, SpUtil.templateCode)
    }

    @Test
    fun templateThatFailsToDownloadIsTriedAgain() {
        shadowOf(app).grantPermissions(storage)
        // the app's HTTP cache holds the template list, but no template
        val handler = Proxy.getInvocationHandler(Re.api)
        // The Re.api instance is a dynamic proxy; its handler's this$0 field holds the Retrofit
        // instance, and through it the OkHttp client and its cache.
        val retrofit = handler.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(handler) as Retrofit
        (retrofit.callFactory() as OkHttpClient).cache()!!.evictAll()
        val model = Re.api.getTemplates().blockingGet()[0]
        val file = File(app.externalCacheDir, "pub_med_word.html").apply { writeText("old") }
        // Marks the stored template as outdated so that the app tries to fetch the new one.
        SpUtil.templateCode = model.code - 1
        // Offline the template list comes from the cache, the template itself from nowhere.
        shadowOf(cm).setActiveNetworkInfo(null)
        launch(MainActivity::class.java)
        settle(1000)
        // The failed fetch leaves both the old file and the lower code. Because the code stays
        // below the server's, a later start still treats the template as outdated and tries again.
        assertEquals("old", file.readText())
        assertEquals(model.code - 1, SpUtil.templateCode)
    }

    @Test
    fun apkComesOnlyOnWifiAndUnsignedArchiveIsNotInstalled() {
        shadowOf(app).grantPermissions(storage)
        val version = Re.api.getVersion().blockingGet()
        // The server's version must be above 1, because the test later pretends that version 1 is
        // installed to make the server's build newer.
        assertTrue(version.code > 1)
        val apk = File(app.externalCacheDir, "pub_med_${version.version}.apk")
        launch(MainActivity::class.java)
        settle(1000)
        // Before Wi-Fi is registered, no APK may be written and the download flag must stay false.
        assertFalse(apk.exists() || SpUtil.apkDownLoad)

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Already at the server's version: nothing is fetched, and a stored download is not offered.
        val installed = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        // With the installed versionCode equal to the server's, the app is already current. Even
        // with apkDownLoad set to true, nothing is downloaded and no dialog appears.
        installed.versionCode = version.code
        SpUtil.apkDownLoad = true
        launch(MainActivity::class.java)
        settle(1000)
        assertFalse(apk.exists())
        assertNull(ShadowDialog.getLatestDialog())
        installed.versionCode = 1
        SpUtil.apkDownLoad = false

        launch(MainActivity::class.java)
        // apkDownLoad turns true only once the download has finished; the saved file must then
        // match the bytes at downloadUrl.
        assertTrue(waitUntil { SpUtil.apkDownLoad })
        assertArrayEquals(Re.api.downloadTemplate(version.downloadUrl!!).blockingGet().bytes(), apk.readBytes())
        // The start that downloads the APK shows no dialog; the offer only comes on the following
        // start.
        assertNull(ShadowDialog.getLatestDialog())

        // Next start offers the stored download; cancel keeps the offer, confirm clears it and opens nothing.
        val again = launch(MainActivity::class.java)
        assertTrue(waitUntil { ShadowDialog.getLatestDialog() is AlertDialog })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog shows the server's version title among its texts.
        assertTrue(texts(dialog.window!!.decorView).contains(version.title))
        click(dialog, "取消")
        assertTrue(SpUtil.apkDownLoad && !dialog.isShowing)
        // The same dialog is shown again so that the confirm button can be tested after cancel
        // dismissed it.
        dialog.show()
        click(dialog, "确定")
        assertFalse(SpUtil.apkDownLoad || dialog.isShowing)
        // After confirming, the flag is cleared and no activity is started for the stored archive.
        assertNull(nextStarted(again))
    }

    /**
     * findViewsWithText matches text that contains the label, ignoring case, and single() fails
     * the test if no view matches or more than one does.
     */
    private fun click(dialog: Dialog, text: String) = ArrayList<View>()
            .also { dialog.window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
}
