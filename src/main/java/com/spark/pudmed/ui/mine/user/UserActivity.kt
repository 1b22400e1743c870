/*
 * Runs the user profile screen: it fills the views from the cached SpUtil.userInfo, routes taps
 * received through click() to edit screens or pickers, and saves picker choices through the
 * presenter before redrawing. It also drives the avatar flow: a choice dialog starts the camera or
 * the gallery, the result goes to the system crop screen, and the cropped file is uploaded and the
 * screen redrawn. photoFile and photoURI are shared by these steps. Each step overwrites them, so
 * the crop result must arrive after crop() has set them.
 */
package com.spark.pudmed.ui.mine.user

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.spark.pudmed.GlideApp
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.dialog.PubmedYearDialog
import com.spark.pudmed.dialog.SelectedDialog
import com.spark.pudmed.ui.mine.user.edit.EditActivity
import com.spark.pudmed.ui.mine.user.schoolProfession.first.FirstLevelActivity
import com.spark.pudmed.ui.mine.user.schoolProfession.secondary.SecondaryActivity
import com.spark.pudmed.utlis.PermissionUtlis
import com.spark.pudmed.utlis.SpUtil
import java.io.File
import java.util.Calendar
import java.util.UUID
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

class UserActivity(override val layoutResId: Int = 0) : LifeActivity<UserPresenter>() {
    private val component = UserComponent()

    /**
     * Set by camera() and then replaced by crop(). onActivityResult reads photoURI for the camera
     * result and photoFile for the crop result.
     */
    private var photoFile: File? = null
    private var photoURI: Uri? = null

    override val presenter: UserPresenter by lazy { UserPresenter(this) }

    private val photoDialog: SelectedDialog by lazy {
        SelectedDialog("拍照", "相册", this) { photoClick(it) }
    }
    /**
     * Opens on today's date, and maxDate forbids future dates. The listener reads the date from
     * the picker and adds one to the zero-based month, so 5 March 2000 arrives as month 2 and is
     * sent as "2000-03-05 00:00:00".
     */
    private val birthdayPicker: DatePickerDialog by lazy {
        val calendar = Calendar.getInstance()
        DatePickerDialog(
                this,
                R.style.PickerTheme,
                DatePickerDialog.OnDateSetListener { datePicker, _, _, _ ->
                    //修改用户信息
                    presenter.changeUserInfo(UserInfo(birthday = String.format("%04d-%02d-%02d 00:00:00", datePicker.year, datePicker.month + 1, datePicker.dayOfMonth))) {
                        initData()
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).apply { datePicker.maxDate = System.currentTimeMillis() }
    }

    /**
     * After the chosen year is saved, SpUtil.refreshCount is set before the screen is redrawn.
     */
    private val pubmedPicker: PubmedYearDialog by lazy {
        PubmedYearDialog(this) {
            presenter.changeUserInfo(UserInfo(pubmedYear = it.toString())) {
                SpUtil.refreshCount = true
                initData()
            }
        }
    }

    /**
     * Position 1 opens the camera once CAMERA permission is granted, and position 2 opens the
     * gallery picker. Any other value does nothing.
     */
    fun photoClick(position: Int) {
        when (position) {
            1 -> {
                PermissionUtlis.checkPermissions(this, Manifest.permission.CAMERA) {
                    camera()
                }
            }
            2 -> {
                // 页面跳转
                val intent = Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
            }
        }
    }

    /**
     * Does nothing when no app can handle the capture intent. The file name is a UUID with its
     * dashes removed, giving 32 hex characters in the external cache directory.
     */
    private fun camera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {

            val fileName = UUID.randomUUID().toString().replace("-".toRegex(), "")
            photoFile = File(externalCacheDir, "$fileName.png")

            // Below API 24 a plain file URI is passed to the camera. From API 24 a MediaStore row
            // pointing at the same path is inserted instead, and its content URI is passed,
            // because file URIs cannot be shared with other apps there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                photoURI = Uri.fromFile(photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            } else {
                val contentValues = ContentValues(1)
                contentValues.put(MediaStore.Images.Media.DATA, photoFile?.absolutePath)
                photoURI = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            }
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
        }
    }

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.titleText?.text = "个人信息"
    }

    /**
     * Every field is read from SpUtil.userInfo, so the views show whatever the presenter last
     * stored there.
     */
    override fun initData() {
        component.nickView.text = SpUtil.userInfo.nickname
        component.school.text = SpUtil.userInfo.schoolName
        component.applySchool.text = SpUtil.userInfo.pubmedScroll
        component.profession.text = SpUtil.userInfo.professionName
        // Keeps only the date part before the first space, so "2000-03-05 00:00:00" shows as
        // "2000-03-05".
        component.birthday.text = SpUtil.userInfo.birthday?.substring(0, SpUtil.userInfo.birthday?.indexOf(" ") ?: 0)
        component.year.text = SpUtil.userInfo.pubmedYear
        GlideApp.with(this)
                .asBitmap()
                .load(SpUtil.userInfo.headerImg)
                .placeholder(R.mipmap.user_header)
                .error(R.mipmap.user_header)
                .centerCrop()
                .into(object : BitmapImageViewTarget(component.headView) {
                    // Wraps the loaded bitmap in a circular drawable so the avatar appears round.
                    override fun setResource(resource: Bitmap?) {
                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(view.context.resources, resource)
                        circularBitmapDrawable.isCircular = true
                        view.setImageDrawable(circularBitmapDrawable)
                    }
                })
    }

    /**
     * Redraws from SpUtil when the screen is brought back with a new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initData()
    }

    /**
     * action is the text label of the tapped row. Labels not listed here are ignored.
     */
    fun click(action: String) {
        when (action) {
            "头像" -> {
                // Write-storage permission is required before the dialog opens, because both photo
                // paths create files for the camera and crop output.
                PermissionUtlis.checkPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    photoDialog.show()
                }
            }
            "昵称" -> {
                startActivity<EditActivity>(Pair(EditActivity.TITLE, "修改昵称"), Pair(EditActivity.NAME, SpUtil.userInfo.nickname ?: ""))
            }
            "生日" -> {
                try {
                    birthdayPicker.show()
                } catch (e: Exception) {
                }
            }
            "学校" -> {
                startActivity<EditActivity>(Pair(EditActivity.NAME, SpUtil.userInfo.schoolName ?: ""), Pair(EditActivity.TITLE, "学校"))
            }
            "报考专业" -> {
                startActivity<FirstLevelActivity>()
            }
            "考研年份" -> {
                pubmedPicker.show()
            }
            "报考院校" -> {
                startActivity<SecondaryActivity>(SecondaryActivity.TITLE to "选择院校",
                        SecondaryActivity.SEARCH to "请输入学校名称",
                        SecondaryActivity.TYPE to SecondaryActivity.SCHOOL)
            }
        }
    }

    /**
     * Only successful results are handled. A gallery pick crops the URI it returns, and a photo
     * crops the photoURI set in camera(). A finished crop uploads the path of the photoFile
     * created in crop().
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                crop(data?.data)

            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                crop(photoURI)
            } else if (requestCode == REQUEST_CROP_CODE) {
                startUpload(photoFile?.absolutePath)
            }
        }
    }

    /**
     * A null URI is ignored. A new file and URI are created in the same way as in camera(),
     * replacing the camera's ones, so the crop output gets its own destination.
     */
    private fun crop(uri: Uri?) {
        if (uri != null) {
            val fileName = UUID.randomUUID().toString().replace("-".toRegex(), "")
            photoFile = File(externalCacheDir, "$fileName.png")


            photoURI = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri.fromFile(photoFile)
            } else {
                val contentValues = ContentValues(1)
                contentValues.put(MediaStore.Images.Media.DATA, photoFile?.absolutePath)
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            }
            // Requests a square 1:1 crop scaled to 150×150 and written as PNG to photoURI.
            // return-data is false, so the image arrives through that file rather than in the
            // result intent.
            val intent = Intent()
            intent.action = "com.android.camera.action.CROP"
            intent.putExtra("crop", "true")
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 150)
            intent.putExtra("outputY", 150)
            intent.putExtra("scale", true)
            intent.setDataAndType(uri, "image/*")
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            intent.putExtra("return-data", false)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
            startActivityForResult(intent, REQUEST_CROP_CODE)
        }
    }

    /**
     * A null path is skipped. Once the upload succeeds, the callback redraws the screen from
     * SpUtil.
     */
    private fun startUpload(path: String?) {
        if (path != null) {
            presenter.upLoadImg(path) {
                initData()
            }
        }
    }

    /**
     * The request codes are distinct values, which lets onActivityResult tell the gallery, camera
     * and crop results apart.
     */
    companion object {

        private val REQUEST_CROP_CODE = 0x000d
        private val REQUEST_TAKE_PHOTO = 0x101
        private val REQUEST_CODE_PICK_IMAGE = 0x100
        private val REQUEST_CODE_REQUEST_PERMISSION = 0x1e2
        private val REQUEST_CODE_REQUEST_PERMISSION_WRITE = 0x1e3
    }
}
