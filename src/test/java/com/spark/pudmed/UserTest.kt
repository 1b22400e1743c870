/*
 * Tests the user profile screen against the test server: nickname and school editing, birthday and
 * exam year with the home countdown, choosing the applied school or profession through list
 * screens or search, and avatar capture, pick, crop and upload. Each editing screen ends by
 * starting UserActivity again. reopen hands that intent to the open UserActivity as a new intent,
 * and then row values and the server's user info are compared. find walks the view tree for the
 * first view of a type passing a test, and text, row and value build on it.
 */
package com.spark.pudmed

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v4.graphics.drawable.RoundedBitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.MainActivity
import com.spark.pudmed.ui.mine.user.UserActivity
import com.spark.pudmed.ui.mine.user.edit.EditActivity
import com.spark.pudmed.ui.mine.user.schoolProfession.first.FirstLevelActivity
import com.spark.pudmed.ui.mine.user.schoolProfession.search.SearchActivity
import com.spark.pudmed.ui.mine.user.schoolProfession.secondary.SecondaryActivity
import com.spark.pudmed.utlis.PermissionUtlis
import com.spark.pudmed.utlis.SpUtil
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Calendar
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog

class UserTest : AppTest() {
    /**
     * Depth first, parent before children; the first match in child order wins, and null means
     * none was found.
     */
    private fun <T : View> find(v: View, cls: Class<T>, test: (T) -> Boolean = { true }): T? = when {
        cls.isInstance(v) && test(cls.cast(v)) -> cls.cast(v)
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), cls, test) }.firstOrNull()
        else -> null
    }

    private fun text(v: View, s: String) = find(v, TextView::class.java) { it.text.toString() == s }!!
    private fun root(a: Activity) = a.window.decorView
    /** Taps the control holding a caption (the caption itself takes no taps). */
    private fun row(a: Activity, caption: String) = (text(root(a), caption).parent as View).performClick()
    /** The value shown at the end of a row of UserActivity. */
    private fun value(a: Activity, caption: String) = texts(text(root(a), caption).parent as View).last()
    private fun list(v: View) = find(v, RecyclerView::class.java)!!
    /**
     * One list of texts per child laid out now, so only bound rows are seen and childCount counts
     * them.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }
    private fun dialog() = ShadowDialog.getLatestDialog()

    /** Delivers the intent that reopened UserActivity (singleTask) to the open screen. */
    private fun reopen(user: UserActivity, from: Activity) {
        // Checks the intent targets UserActivity with a singleTask launch mode, then calls
        // onNewIntent on the existing screen instead of launching a second one.
        val intent = nextStarted(from)!!
        assertEquals(UserActivity::class.java.name, intent.component?.className)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, from.packageManager.getActivityInfo(intent.component!!, 0).launchMode)
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(user, intent)
    }

    private fun info() = Re.api.getUserInfo().blockingGet()

    @Test
    fun nicknameAndSchoolAreEditedOnServer() {
        loggedInUser()
        val user = launch(UserActivity::class.java)
        // Each row: caption on UserActivity, edit screen title, toast for a blank value, and the
        // value to save.
        for ((caption, title, empty, input) in listOf(
                listOf("昵称", "修改昵称", "昵称不能为空", "小红"), listOf("学校", "修改学校", "学校不能为空", "北京大学"))) {
            row(user, caption)
            val edit = launch(EditActivity::class.java, nextStarted(user))
            assertTrue(texts(root(edit)).contains(title))
            val field = find(root(edit), EditText::class.java)!!
            // Whitespace only counts as empty: the toast shows and nothing is started.
            field.setText("  ")
            text(root(edit), "确认修改").performClick()
            assertEquals(empty, toast())
            assertEquals(null, nextStarted(edit))
            field.setText(input)
            text(root(edit), "确认修改").performClick()
            assertTrue(waitUntil { shadowOf(edit).peekNextStartedActivity() != null })
            reopen(user, edit)
            assertEquals(input, value(user, caption))
        }
        assertEquals("小红", info().nickname)
        assertEquals("北京大学", info().schoolName)
    }

    @Test
    fun birthdayAndExamYearAreSetAndHomeCountsDownToIt() {
        loggedInUser()
        val user = launch(UserActivity::class.java)
        row(user, "生日")
        val picker = dialog() as DatePickerDialog
        // The picker offers no date after now.
        assertTrue(picker.datePicker.maxDate <= System.currentTimeMillis())
        // Months are zero based, so 4 is May; the row shows 1999-05-20 and the server stores
        // midnight of that day.
        picker.updateDate(1999, 4, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil { value(user, "生日") == "1999-05-20" })
        assertEquals("1999-05-20 00:00:00", info().birthday)

        row(user, "考研年份")
        val years = list(dialog().window!!.decorView)
        // Rows are the current year y and the next four, y年 up to (y+4)年; row 1 picks y+1.
        assertTrue(waitUntil { years.childCount == 5 })
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertEquals((0..4).map { listOf("${year + it}年") }, rows(years))
        years.getChildAt(1).performClick()
        assertTrue(waitUntil { value(user, "考研年份") == "${year + 1}" })
        assertEquals("${year + 1}", info().pubmedYear)
        // Saving the exam year raises refreshCount, and opening home clears it after showing the
        // day count.
        assertTrue(SpUtil.refreshCount)

        val home = launch(MainActivity::class.java)
        // The target is 21 December of the chosen year, counted in whole days from today.
        val days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(year + 1, 12, 21)).toString()
        assertTrue(waitUntil { home.findViewById<TextView>(R.id.tv_last_day).text.toString() == days })
        assertFalse(SpUtil.refreshCount)
    }

    @Test
    fun applySchoolFromProvincesOrSearch() {
        loggedInUser()
        val user = launch(UserActivity::class.java)
        row(user, "报考院校")
        val schools = launch(SecondaryActivity::class.java, nextStarted(user))
        val list = list(root(schools))
        // Seven province rows; tapping a province expands its schools below it and tapping it
        // again collapses them.
        assertTrue(waitUntil { list.childCount == 7 })
        // A province row shows its name and its school count.
        assertEquals(listOf("北京", "5"), rows(list)[0])
        list.getChildAt(0).performClick()
        assertTrue(waitUntil { rows(list).take(3) == listOf(listOf("北京", "5"), listOf("北京大学"), listOf("清华大学")) })
        list.getChildAt(0).performClick()
        assertTrue(waitUntil { rows(list).take(2) == listOf(listOf("北京", "5"), listOf("上海", "4")) })
        // Expanding the second province puts its first school at row 3, which is chosen.
        list.getChildAt(1).performClick()
        assertTrue(waitUntil { rows(list).getOrNull(3) == listOf("上海交通大学") })
        list.getChildAt(3).performClick()
        assertTrue(waitUntil { shadowOf(schools).peekNextStartedActivity() != null })
        reopen(user, schools)
        assertEquals("上海交通大学", value(user, "报考院校"))

        // The still open school screen's search row opens SearchActivity; a name with no match
        // empties the list and toasts, a partial name lists matches.
        row(schools, "请输入学校名称")
        val search = launch(SearchActivity::class.java, nextStarted(schools))
        val found = list(root(search))
        val box = find(root(search), EditText::class.java)!!
        box.setText("不存在的大学")
        assertTrue(waitUntil { found.childCount == 0 })
        assertEquals("无结果", toast())
        box.setText("浙江")
        assertTrue(waitUntil { rows(found) == listOf(listOf("浙江大学"), listOf("浙江工业大学")) })
        found.getChildAt(1).performClick()
        assertTrue(waitUntil { shadowOf(search).peekNextStartedActivity() != null })
        reopen(user, search)
        // The searched school is checked on the server as pubmedScroll.
        assertEquals("浙江工业大学", info().pubmedScroll)
    }

    @Test
    fun professionByTypeAndGroupOrSearch() {
        loggedInUser()
        val user = launch(UserActivity::class.java)
        row(user, "报考专业")
        val first = launch(FirstLevelActivity::class.java, nextStarted(user))
        val firsts = list(root(first))
        assertTrue(waitUntil { rows(firsts) == listOf(listOf("哲学"), listOf("经济学"), listOf("工学")) })
        // Tab 1 switches the first level list to a second set of categories.
        find(root(first), TabLayout::class.java)!!.getTabAt(1)!!.select()
        assertTrue(waitUntil { rows(firsts) == listOf(listOf("经济类"), listOf("教育类"), listOf("工程类")) })
        firsts.getChildAt(0).performClick()
        val second = launch(SecondaryActivity::class.java, nextStarted(first))
        val groups = list(root(second))
        // A group row shows its name and a count; expanding the second group adds one row, and row
        // 2 is its entry.
        assertTrue(waitUntil { rows(groups) == listOf(listOf("金融", "1"), listOf("国际商务", "1")) })
        groups.getChildAt(1).performClick()
        assertTrue(waitUntil { groups.childCount == 3 })
        groups.getChildAt(2).performClick()
        assertTrue(waitUntil { shadowOf(second).peekNextStartedActivity() != null })
        reopen(user, second)
        // The row shows the profession's name while the server keeps its code.
        assertEquals("国际商务硕士", value(user, "报考专业"))
        assertEquals("025400", info().professionId)

        row(first, "搜索")
        val search = launch(SearchActivity::class.java, nextStarted(first))
        val found = list(root(search))
        // Before anything is typed the search lists more than three rows, then narrows to three
        // matches.
        assertTrue(waitUntil { found.childCount > 3 })
        find(root(search), EditText::class.java)!!.setText("计算机")
        assertTrue(waitUntil { rows(found) == listOf(listOf("计算机系统结构"), listOf("计算机软件与理论"), listOf("计算机技术")) })
        found.getChildAt(2).performClick()
        assertTrue(waitUntil { shadowOf(search).peekNextStartedActivity() != null })
        reopen(user, search)
        assertEquals("计算机技术", value(user, "报考专业"))
        assertEquals("085404", info().professionId)
    }

    /** The device's MediaStore as an app targeting API 28 (legacy storage) sees it: each inserted row is the file at its _data. */
    class MediaStoreRows : ContentProvider() {
        /**
         * Maps each returned row Uri to the file named in its DATA value, so write knows where the
         * screen wanted the image.
         */
        val files = HashMap<Uri, File>()
        /**
         * Row ids are the map size plus one, so the first insert gets id 1 and the second id 2.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, files.size + 1L)
                .also { files[it] = File(values!!.getAsString(MediaStore.Images.Media.DATA)) }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri) = "image/png"
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** Plays the camera or crop app: writes an image where the screen asked for it. */
    private fun MediaStoreRows.write(uri: Uri) = files[uri]!!.also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }

    @Test
    fun avatarFromCameraOrGalleryIsCroppedAndUploaded() {
        loggedInUser()
        shadowOf(application()).grantPermissions(Manifest.permission.CAMERA)
        val user = launch(UserActivity::class.java)
        // Registers a camera app so the capture intent resolves to an activity.
        shadowOf(user.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.camera"; name = "Camera" } })
        val head = find(root(user), ImageView::class.java)!!
        // Registered under the MediaStore authority so the screen's inserts land in media.files.
        val media = MediaStoreRows().also { ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, it) }

        // storage is asked for first: refused, nothing opens; granted, the two sources are offered
        row(user, "头像")
        // The request goes through the screen's single RequestFragment, and results are delivered
        // to it directly; grantPermissions comes first so later permission checks also pass.
        val ask = user.fragmentManager.fragments.single { it is PermissionUtlis.RequestFragment }
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ask.onRequestPermissionsResult(1, storage, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(null, dialog())
        row(user, "头像")
        shadowOf(application()).grantPermissions(*storage)
        ask.onRequestPermissionsResult(1, storage, intArrayOf(PackageManager.PERMISSION_GRANTED))
        text(dialog().window!!.decorView, "拍照").performClick()
        val camera = shadowOf(user).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera gets a MediaStore Uri to fill; the fake app writes an 8 by 8 PNG there before
        // RESULT_OK with no data.
        val shot = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        media.write(shot)
        shadowOf(user).receiveResult(camera, Activity.RESULT_OK, null)
        val crop = shadowOf(user).nextStartedActivityForResult.intent
        // The crop reads the shot's Uri and writes to a second row; the upload is compared byte
        // for byte with that cropped file.
        assertEquals("com.android.camera.action.CROP", crop.action)
        assertEquals(shot, crop.data)
        val cropped = media.write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)
        shadowOf(user).receiveResult(crop, Activity.RESULT_OK, Intent())
        assertTrue(waitUntil { SpUtil.userInfo.headerImg != null })
        assertTrue(URL(info().headerImg).readBytes().contentEquals(cropped.readBytes()))
        // The avatar is drawn rounded once loaded.
        assertTrue(waitUntil { head.drawable is RoundedBitmapDrawable })
        val first = info().headerImg

        row(user, "头像")
        text(dialog().window!!.decorView, "相册").performClick()
        val pick = shadowOf(user).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        val crop2 = shadowOf(user).nextStartedActivityForResult.intent
        // The picked Uri is passed to the crop as its data unchanged.
        assertEquals(picked, crop2.data)
        media.write(crop2.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)
        // a crop given up uploads nothing
        shadowOf(user).receiveResult(crop2, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(first, info().headerImg)
    }

    /**
     * The Robolectric application, used for permission grants.
     */
    private fun application() = org.robolectric.RuntimeEnvironment.getApplication()
}
