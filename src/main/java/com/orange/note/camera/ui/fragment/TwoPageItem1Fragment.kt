/*
 * Shows one captured page for cropping, then requests deep processing of the file and displays the
 * processed image with a suggested crop box. Flow: initData calls processImage; deepProcessResult
 * stores the model and loads its hand-cleared or dewarped image URL depending on a setting;
 * bitmapResult shows that bitmap and maps the model's normalized box into view space as the
 * initial crop window. The fragment-scoped view model does the per-page work, while the
 * activity-scoped one carries reload requests and the final crop submission.
 */
package com.orange.note.camera.ui.fragment

import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.http.model.SingleDeepProcessModel
import com.orange.note.camera.viewmodel.DeepProcessViewModel
import com.orange.note.camera.viewmodel.ImageProcessViewModel
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.Result2 as DataResult
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.CameraPermission
import com.orange.note.common.util.ToastUtils
import com.orange.note.crop.view.CropView

@Route(path = "/camera/two_page_item_1")
class TwoPageItem1Fragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment, so each page item gets its own instance; the next one is shared
     * with the host activity.
     */
    private val twoPageItemVM: ImageProcessViewModel by viewModels()
    private val twoPageVM: DeepProcessViewModel by activityViewModels()

    /**
     * Set only by deepProcessResult; stays null until that result arrives, which the next button
     * checks.
     */
    private var deepProcessModel: SingleDeepProcessModel? = null

    @JvmField
    @Autowired(name = "filePath")
    var filePath: String? = null

    @JvmField
    @Autowired(name = "position")
    var position = 0

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_two_page_1
    }

    override fun initView(view: View?) {
        val bitmap = BitmapUtils.decodeFilePath(filePath)
        // Shows the raw file at once, with a crop window inset by 0.1, until the processed bitmap
        // replaces it.
        requireView().findViewById<CropView>(R.id.cropper).setInitCropWindowPadding(0.1f)
        requireView().findViewById<CropView>(R.id.cropper).resetImageBitmap(bitmap)

        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_camera).setOnClickListener(this)

    }

    override fun initData() {
        super.initData()
        showProgress()
        twoPageItemVM.processImage(filePath, 2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A clear request from the shared view model reloads the image from the stored model; if
        // no model has arrived yet, a null URL is passed.
        twoPageVM.clearLiveData.observe(this) {
            if (AppSettings.getBooleanOrDefault("crop_switch_hand_rmoving_mode", true)) {
                twoPageItemVM.loadImage(deepProcessModel?.handClearImgUrl)
            } else {
                twoPageItemVM.loadImage(deepProcessModel?.dewarpImgUrl)
            }
        }

        twoPageItemVM.bitmapResult.observe(this) {
            dismissProgress()
            it ?: return@observe
            it.error?.let {
                ToastUtils.showMessage(requireContext(), it.message)
                return@observe
            }
            it.data?.let { bitmap ->
                requireView().findViewById<CropView>(R.id.cropper).resetImageBitmap(bitmap)
                // The box is applied in a post, so the image view has taken the new bitmap before
                // its imageMatrix is read.
                deepProcessModel?.box?.let { box ->
                    requireView().findViewById<CropView>(R.id.cropper).cropImageView.post {
                        try {
                            // Box fractions scale to bitmap pixels (leftTop.x 0.1 on a
                            // 1000-pixel-wide bitmap gives 100), then mapRect moves the rect into
                            // view coordinates for the overlay.
                            val rectF = RectF(
                                box.leftTop.x * bitmap.width,
                                box.leftTop.y * bitmap.height,
                                box.rightBottom.x * bitmap.width,
                                box.rightBottom.y * bitmap.height
                            )
                            val imageMatrix: Matrix =
                                requireView().findViewById<CropView>(R.id.cropper).cropImageView.imageMatrix
                            imageMatrix.mapRect(rectF)
                            requireView().findViewById<CropView>(R.id.cropper).overlayView.setInitCropRectF(
                                rectF
                            )
                        } catch (e: Exception) {
                        }
                    }
                }

            }
        }

        twoPageItemVM.deepProcessResult.observe(this) { result: DataResult<SingleDeepProcessModel> ->
            dismissProgress()
            result.error?.let {
                ToastUtils.showMessage(requireContext(), it.message)
                return@observe
            }
            // Assigned even when data is null, so a result without data clears any earlier model.
            deepProcessModel = result.data
            result.data?.apply {
                // The setting defaults to true, which prefers the hand-cleared image over the
                // dewarped one.
                if (AppSettings.getBooleanOrDefault("crop_switch_hand_rmoving_mode", true)) {
                    twoPageItemVM.loadImage(this.handClearImgUrl)
                } else {
                    twoPageItemVM.loadImage(this.dewarpImgUrl)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_camera -> {
                CameraPermission.requestCameraPermission(requireContext()) {
                    // Navigation and finishing run only inside the callback given to
                    // requestCameraPermission.
                    ARouter.getInstance().build("/camera/camera").navigation()
                    finishActivity()
                }
            }
            R.id.tv_next -> {
                // Submission needs both the processed model and a loaded bitmap to read the crop
                // rect from; either missing shows a loading message and stops.
                if (deepProcessModel == null) {
                    ToastUtils.showMessage(requireActivity(), "正在加载中，请稍后再试")
                    return
                }
                if (requireView().findViewById<CropView>(R.id.cropper).cropImageView.viewBitmap == null) {
                    ToastUtils.showMessage(requireActivity(), "图片正在加载中，请稍后再试")
                    return
                }
                (requireActivity() as BaseActivity).showLoading()
                // The crop rect is read from the image view at tap time.
                val rectF =
                    requireView().findViewById<CropView>(R.id.cropper).cropImageView.cropImageRect
                twoPageVM.startDeepProcessCrop(
                    deepProcessModel!!,
                    rectF,
                    position
                )
            }
        }
    }

}
