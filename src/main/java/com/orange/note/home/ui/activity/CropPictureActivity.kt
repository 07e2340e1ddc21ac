/*
 * Shows a picture in a crop view and returns the cropped result to the caller. initView loads the
 * image named by the "url" extra through ImageCropViewModel, and its bitmapResult observer puts
 * the image into the crop view. Confirm asks the crop view for the cropped bitmap, and
 * CropCallback hands it to the view model to save. The fileResult observer then returns the file
 * path or shows an error. Every click passes through onClick, which wraps it in a join point built
 * from the static part prepared in the companion initializer.
 */
package com.orange.note.home.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.crop.callback.BitmapCropCallback
import com.orange.note.home.R
import com.orange.note.home.viewmodel.ImageCropViewModel
import com.orange.note.singleclick.SingleClickManager
import kotlinx.android.synthetic.main.home_activity_crop_picture.*
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import java.io.File

@Route(path = "/home/crop_picture")
class CropPictureActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate before initView runs, and read by CropCallback, so no crop can start
     * before onCreate.
     */
    private lateinit var cropPictureVM: ImageCropViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity_crop_picture)
        // The view model is scoped to this activity and is kept across configuration changes.
        cropPictureVM = ViewModelProviders.of(this).get(ImageCropViewModel::class.java)
        // Bound to this activity's lifecycle, so a newly loaded bitmap replaces the shown image
        // only while the screen is active.
        cropPictureVM.bitmapResult.observe(this, object : Observer<Bitmap> {
            override fun onChanged(bitmap: Bitmap) {
                crop.setImageBitmap(bitmap)
            }

        })
        cropPictureVM.fileResult.observe(this, object : Observer<File?> {
            override fun onChanged(file: File?) {
                // A failed save emits null: the screen stays open so the crop can be confirmed again.
                if (file == null) {
                    Toast.makeText(this@CropPictureActivity, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show()
                    return
                }
                var intent = Intent()
                // The caller reads the saved path from the "filePath" extra.
                intent.putExtra("filePath", file.absolutePath)
                setResult(RESULT_OK, intent)
                finish()
            }

        })

        // Observers are registered first so that the load started here has both of them attached.
        initView()
    }


    private fun initView() {
        supportActionBar?.hide()
        val url = intent.getStringExtra("url");
        // Both buttons share onClick, which tells them apart by view id.
        cancel.setOnClickListener(this)
        confirm.setOnClickListener(this)
        cropPictureVM.loadBitmap(url)
    }

    companion object {
        /**
         * Set once when the companion is initialized and reused for every click's join point.
         */
        private var clickJoinPoint: JoinPoint.StaticPart? = null
        private fun initJoinPoints() {
            val factory = Factory("CropPictureActivity.kt", CropPictureActivity::class.java)
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.activity.CropPictureActivity", "android.view.View", "v", "", "void"), 50)

        }

        init { initJoinPoints() }


        // Actual click handling, invoked once the single-click aspect lets the click through.
        @JvmStatic
        fun handleClick(activity: CropPictureActivity, v: View?, jp: JoinPoint) {
            // A null view or any other id matches no branch and is ignored.
            when (v?.id) {
                R.id.cancel -> {
                    activity.finish()
                }
                R.id.confirm -> {
                    // The saved file arrives later through the fileResult observer, which returns it
                    // and closes the screen.
                    activity.crop.cropImage(CropCallback(activity))
                }
            }


        }
    }

    /**
     * A successful crop goes to the view model, whose save result arrives through fileResult.
     */
    internal class CropCallback(private val activity: CropPictureActivity) : BitmapCropCallback{
        override fun onBitmapCropped(bitmap: Bitmap, rect: Rect) {
            activity.cropPictureVM.saveCroppedBitmap(activity, bitmap)
        }


        /**
         * No result is set here, so the user can adjust the selection and confirm again.
         */
        override fun onCropFailure() {
            Toast.makeText(activity,"\u88c1\u526a\u533a\u57df\u9009\u62e9\u6709\u8bef",Toast.LENGTH_SHORT).show()
        }
    }


    // Clicks are routed through the single-click aspect, which decides whether handleClick runs.
    override fun onClick(v: View?) {
        // This activity is both the executing object and the target, and the clicked view is the
        // only argument.
        val joinPoint = Factory.makeJP(clickJoinPoint, this, this, v)
        // The array holds the activity, view and join point in the same order as handleClick's
        // parameters.
        SingleClickManager.aspectOf().aroundClick(CropPictureClickHandler(arrayOf(this, v, joinPoint)).linkClosureAndJoinPoint(69648))
    }
}
