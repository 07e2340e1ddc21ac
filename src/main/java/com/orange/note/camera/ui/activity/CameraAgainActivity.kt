/*
 * A camera screen that returns one photo to its caller. A shutter tap starts a capture only when
 * the camera is open and idle. onPictureTaken decodes the result to a bitmap, saves it to a new
 * image file and passes the path to onPictureSaved, which sets the result and closes the screen.
 * Subclasses can override onPictureSaved to handle the file differently.
 */
package com.orange.note.camera.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.camera.R
import com.orange.note.common.base.BaseCameraActivity
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.ToastUtils
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.PictureResult

/**
 * Takes one more picture (a problem's answer or remark photo) and hands its file back: filePath
 * and originFilePath name the picture as taken, answerOrRemark is echoed.
 */
@Route(path = "/camera/camera_again")
open class CameraAgainActivity : BaseCameraActivity(), View.OnClickListener {

    @Autowired(name = "answerOrRemark")
    @JvmField
    var answerOrRemark: Int = 0

    override fun getLayoutId(): Int = R.layout.camera_activity_camera_again

    override fun getCameraViewId(): Int = R.id.camera

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        findViewById<ImageView>(R.id.iv_take_picture).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close_camera).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Delegates to the companion's handleClick, which is @JvmStatic so that Java code can call
        // it with an activity.
        handleClick(this, v)
    }

    override fun onPictureTaken(result: PictureResult) {
        // Asks for a bitmap no larger than 4000 by 4000 pixels. The callback runs once decoding
        // ends and receives null if decoding failed.
        result.toBitmap(4000, 4000) { bitmap: Bitmap? ->
            if (bitmap == null) {
                ToastUtils.showMessage(this, "拍照失败，请重试")
                return@toBitmap
            }
            val file = FileUtils.newImageFile()
            BitmapUtils.saveBitmap(bitmap, file.absolutePath)
            onPictureSaved(file.absolutePath)
        }
    }

    /** The picture's file goes back to the screen that asked for it. */
    protected open fun onPictureSaved(filePath: String) {
        setResult(RESULT_OK, Intent()
            .putExtra("filePath", filePath)
            .putExtra("originFilePath", filePath)
            .putExtra("answerOrRemark", answerOrRemark))
        // finish comes after setResult so that the caller receives RESULT_OK together with the
        // extras.
        finish()
    }

    override fun onCameraError(exception: CameraException) {
        ToastUtils.showMessage(this, "相机打开失败")
    }

    companion object {
        @JvmStatic
        fun handleClick(activity: CameraAgainActivity, v: View?) {
            when (v?.id) {
                R.id.iv_close_camera -> activity.finish()
                // The check keeps a double tap, or a tap before the camera opens, from starting a
                // second capture or a failing one.
                R.id.iv_take_picture -> if (activity.cameraView.isOpened && !activity.cameraView.isTakingPicture) {
                    activity.cameraView.takePicture()
                }
            }
        }
    }
}
