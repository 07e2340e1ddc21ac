/*
 * Lets the user crop one picture with a rectangular frame and hands the saved crop back to the
 * caller. initViews decodes filePath into the CropView or closes the screen at once. The confirm
 * click goes through the static handleClick, which asks the CropView for the cropped bitmap
 * through a callback, writes it to a new image file and finishes with RESULT_OK, carrying that
 * path and the answerOrRemark value it was given.
 */
package com.orange.note.camera.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.camera.R
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.crop.callback.BitmapCropCallback
import com.orange.note.crop.view.CropView

/**
 * Rectangular crop of one picture (a problem's answer or remark photo): the frame is dragged over
 * the part to keep; confirm saves it and hands its path back (filePath).
 */
@Route(path = "/camera/port_crop")
class PortCropActivity : BaseTitleActivity(), View.OnClickListener {

    @Autowired(name = "filePath")
    @JvmField
    var filePath: String? = null

    /**
     * This value is only echoed back in the result intent; nothing else on this screen reads it.
     */
    @Autowired(name = "answerOrRemark")
    @JvmField
    var answerOrRemark: Int = 0

    override fun getLayoutId2(): Int = R.layout.camera_activity_port_crop

    override fun getTitleText(): String = "裁剪"

    override fun initViews(savedInstanceState: Bundle?) {
        val bitmap = BitmapUtils.decodeFilePath(filePath)
        // When decoding gives no bitmap, a message is shown and the screen closes before the
        // confirm button gets its listener, so handleClick never runs for a missing picture.
        if (bitmap == null) {
            ToastUtils.showMessage(this, "图片不存在")
            finish()
            return
        }
        // handleClick later looks this same view up by id to crop it.
        findViewById<CropView>(R.id.cropper).setImageBitmap(bitmap)
        findViewById<TextView>(R.id.iv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        handleClick(this, v)
    }

    companion object {
        @JvmStatic
        fun handleClick(activity: PortCropActivity, v: View?) {
            // Any other view, or a null one, is ignored.
            if (v?.id != R.id.iv_confirm) return
            // Both callbacks below hide the loading indicator, so it never stays up after a crop
            // attempt.
            activity.showLoading()
            activity.findViewById<CropView>(R.id.cropper).cropImage(object : BitmapCropCallback {
                override fun onBitmapCropped(bitmap: Bitmap, rect: Rect) {
                    activity.hideLoading()
                    // Each successful confirm writes to a fresh file; earlier crops are not
                    // overwritten.
                    val file = FileUtils.newImageFile()
                    BitmapUtils.saveBitmap(bitmap, file.absolutePath)
                    activity.setResult(RESULT_OK, Intent()
                        .putExtra("filePath", file.absolutePath)
                        .putExtra("answerOrRemark", activity.answerOrRemark))
                    activity.finish()
                }

                // On failure the screen stays open with its frame, so the user can adjust it and
                // confirm again.
                override fun onCropFailure() {
                    activity.hideLoading()
                    ToastUtils.showMessage(activity, "裁剪出错")
                }
            })
        }
    }
}
