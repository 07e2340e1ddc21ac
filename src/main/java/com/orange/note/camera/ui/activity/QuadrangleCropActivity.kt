/*
 * Shows the image at filePath in a CropImageView and lets the user confirm a four-corner crop.
 * Glide loads the image at full size. Once it is ready, the stored points are scaled from
 * fractions to pixel coordinates and handed to the view. The confirm button checks the points,
 * crops, and passes the crop, points and bitmap size to CropPointsSaver. The saver's
 * resultLiveData, observed from onCreate, reaches onCropResult, which either shows the error or
 * returns the new path, points, source path and position as the activity result.
 */
package com.orange.note.camera.ui.activity

import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.orange.note.camera.R
import com.orange.note.camera.viewmodel.CropPointsSaver
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.quadranglecrop.view.CropImageView
import org.json.JSONArray

@Route(path = "/camera/quadrangle_crop")
class QuadrangleCropActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Filled by the generated injector from the intent extras; each keeps its declared default
     * when not supplied.
     */
    @Autowired(name = "filePath")
    @JvmField
    var filePath: String? = null

    @Autowired(name = "points")
    @JvmField
    var points: String? = null

    /**
     * Not used for display, only echoed back in the result intent.
     */
    @Autowired(name = "position")
    @JvmField
    var position: Int = 0

    private val viewModel: CropPointsSaver by viewModels()

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.iv_confirm).setOnClickListener(this)
        showLoading()
        // SIZE_ORIGINAL loads the image at its own dimensions, so the drawable's intrinsic width
        // and height are the scale the fractional points are multiplied by.
        Glide.with(this)
            .load(this.filePath)
            .override(Target.SIZE_ORIGINAL)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    hideLoading()
                    // Returning false leaves failure handling to Glide's default behaviour.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?, model: Any?, target: Target<Drawable>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    hideLoading()
                    // Points are applied only when both the points string and the drawable exist.
                    points?.also { _ ->
                        resource?.also { drawable ->
                            val crops: Array<Point?> = arrayOfNulls<Point>(4)
                            // Each entry holds fractional x and y. For example, a 1000x800 image
                            // with x 0.25 and y 0.5 gives the pixel point (250, 400).
                            JSONArray(points).also {
                                for (index in 0 until it.length()) {
                                    it.getJSONObject(index).also { point ->
                                        Point().also {
                                            it.x =
                                                (drawable.intrinsicWidth * point.getDouble("x")).toInt()
                                            it.y =
                                                (drawable.intrinsicHeight * point.getDouble("y")).toInt()
                                        }.also { point ->
                                            // the third and fourth stored points are placed in swapped order
                                            when (index) {
                                                0 -> crops[0] = point
                                                1 -> crops[1] = point
                                                2 -> crops[3] = point
                                                // Entries beyond the fourth are ignored, and fewer
                                                // than four leave null slots in crops.
                                                3 -> crops[2] = point
                                            }
                                        }
                                    }
                                }
                            }
                            findViewById<CropImageView>(R.id.cropper).also {
                                // Posted so the points are set after Glide has put the drawable
                                // into the view; Glide calls this listener before it does so.
                                it.post { it.cropPoints = crops }
                            }
                        }
                    }
                    return false
                }
            })
            .into(findViewById<CropImageView>(R.id.cropper))


    }

    override fun onClick(v: View?) {
        onConfirmClick(this, v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Delivers the outcome of saveWithPoints started from onConfirmClick.
        viewModel.resultLiveData.observe(this,{ onCropResult(it) })
    }


    private fun onCropResult(result: Result2<Pair<String, String>>?) {
        // Ends the loading shown when confirm was pressed, for success and error alike.
        hideLoading()
        result?.also {
            // On error a toast is shown and the activity stays open so the user can retry.
            it.error?.also {
                ToastUtils.showMessage(this, it.message)
                return
            }
            Intent().also {
                it.putExtra("sourceFilePath", filePath)
                // The pair's first value is returned as the new filePath and its second as the new
                // points string.
                it.putExtra("filePath", result.data.first)
                it.putExtra("points", result.data.second)
                it.putExtra("position", position)
            }.also {
                setResult(RESULT_OK, it)
                finish()
            }
        }
    }

    private fun onConfirmClick(activity: QuadrangleCropActivity, v: View?) {
        when (v?.id) {
            R.id.iv_confirm -> {
                activity.findViewById<CropImageView>(R.id.cropper).also {
                    // Invalid points only produce a toast; no save is started.
                    if (it.isCropPointsValid()) {
                        showLoading()
                        val crop = it.crop()
                        val bitmap = it.bitmap
                        // The bitmap's width and height are sent with the crop points so the saver
                        // has the image size they refer to.
                        viewModel.saveWithPoints(crop, it.cropPoints, bitmap.width, bitmap.height)
                    } else {
                        ToastUtils.showMessage(activity, "裁剪出错")
                    }
                }
            }
        }
    }

    override fun getTitleText(): String {
        return "裁剪"
    }

    override fun getLayoutId2(): Int {
        // This layout must contain the iv_confirm and cropper views looked up above.
        return R.layout.camera_activity_quadrangle_crop
    }
}
