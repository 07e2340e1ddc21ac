/*
 * Shows one crop item by loading the model's original image into a CropImageView and then placing
 * four crop corners, given as normalized JSON coordinates and scaled to the image's pixel size. A
 * progress indicator shown in initView is dismissed by the Glide listener on success or failure. A
 * touch listener keeps the parent from intercepting drags on the cropper.
 */
package com.orange.note.camera.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.orange.note.camera.R
import com.orange.note.camera.http.model.CropProblemModel
import com.orange.note.common.base.BaseFragment
import com.orange.note.quadranglecrop.view.CropImageView
import org.json.JSONArray

@Route(path = "/camera/quadrangle_crop_group_item")
class QuadrangleCropGroupItemFragment : BaseFragment() {

    /**
     * Marked for ARouter injection under the key cropProblemModel; when it is null, initView
     * starts no image load.
     */
    @JvmField
    @Autowired(name = "cropProblemModel")
    var cropProblemModel: CropProblemModel? = null

    /**
     * Looks the view up on every access, so it throws if read while the fragment has no view.
     */
    val cropper: CropImageView
        get() = requireView().findViewById(R.id.cropper)

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_quadrangle_crop_group_item
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View?) {
        showProgress()

        cropProblemModel?.apply {
            // SIZE_ORIGINAL keeps the drawable at source resolution, so the intrinsic sizes used
            // below are the image's own pixel dimensions rather than a size fitted to the view.
            Glide.with(this@QuadrangleCropGroupItemFragment)
                .load(this.origUrl)
                .override(Target.SIZE_ORIGINAL)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        dismissProgress()
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        dismissProgress()
                        points?.apply {
                            resource?.run {
                                val points = arrayOfNulls<Point>(4)
                                // The model's points are parsed as a JSON array of objects with
                                // fractional x and y; malformed text or a missing key throws here.
                                val pointsArray = JSONArray(this@apply)
                                val count = pointsArray.length()
                                for (i in 0 until count) {
                                    val jsonObject = pointsArray.getJSONObject(i)
                                    val point = Point()
                                    val x = jsonObject.getDouble("x")
                                    val y = jsonObject.getDouble("y")
                                    // Fractions are scaled by the intrinsic size and truncated, so
                                    // x 0.25 on an 800-pixel-wide image gives 200.
                                    point.x = (x * intrinsicWidth).toInt()
                                    point.y = (y * intrinsicHeight).toInt()
                                    // JSON order is remapped: entries 0 and 1 keep their slots,
                                    // entry 2 goes to slot 3 and entry 3 to slot 2; entries past
                                    // the fourth are ignored, and missing entries leave null
                                    // slots.
                                    when (i) {
                                        0 -> points[0] = point
                                        1 -> points[1] = point
                                        2 -> points[3] = point
                                        3 -> points[2] = point
                                    }
                                }
                                requireView().findViewById<CropImageView>(R.id.cropper).run {
                                    // Posting runs this after the callback returns, by which point
                                    // Glide has set the drawable on the cropper.
                                    post {
                                        cropper.setCropPoints(points)
                                    }
                                }
                            }
                        }
                        return false
                    }

                })
                .into(cropper)
        }

        requireView().findViewById<CropImageView>(R.id.cropper)
            .setOnTouchListener { v: View, event: MotionEvent ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        // Claiming down and move keeps the parent from taking over a drag on the
                        // cropper; returning false still leaves the event to the view itself.
                        v.parent.requestDisallowInterceptTouchEvent(true)
                        false
                    }
                    MotionEvent.ACTION_UP -> {
                        // Releases the claim when the finger lifts, so the parent can intercept
                        // later gestures again.
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        false
                    }
                    else -> false
                }
            }
    }

}
