/*
 * Shows one page of a two-page capture in a cropper and lets the user pick a crop area before the
 * next step. The fragment-scoped image model first processes the local file, and that result gives
 * a model whose image URL is loaded back as a bitmap. When that bitmap arrives, the model's box
 * sets the starting crop area. The activity-scoped model receives the final crop request and the
 * back action, and can trigger a reload through clearLiveData.
 */
package com.orange.note.camera.ui.fragment

import android.graphics.RectF
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.camera.R
import com.orange.note.camera.http.model.SingleDeepProcessModel
import com.orange.note.camera.viewmodel.DeepProcessViewModel
import com.orange.note.camera.viewmodel.ImageProcessViewModel
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.ToastUtils
import kotlinx.android.synthetic.main.camera_fragment_two_page_other.*

@Route(path = "/camera/two_page_item_other")
class TwoPageItemOtherFragment : BaseFragment(), View.OnClickListener {

    // Stays null until deepProcessResult delivers data. Until then tv_next refuses to proceed, and
    // the box and image URLs come from here.
    private var deepProcessModel: SingleDeepProcessModel? = null

    @Autowired(name = "filePath")
    @JvmField
    var filePath: String? = null

    // Sent with the crop bounds so the shared model knows which page was cropped.
    @Autowired(name = "position")
    @JvmField
    var position: Int = 0

    private val twoPageItemVM by viewModels<ImageProcessViewModel>()

    // Activity-scoped, so other fragments of the same activity get this same instance.
    private val twoPageVM by activityViewModels<DeepProcessViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_two_page_other
    }

    override fun initData() {
        super.initData()
        showProgress()
        // Progress stays visible until one of the result observers dismisses it.
        twoPageItemVM.processImage(filePath, 1)
    }

    override fun initView(view: View?) {
        // Shows the raw local file at once, before the processed image arrives.
        val bitmap = BitmapUtils.decodeFilePath(filePath)

        cropper.setInitCropWindowPadding(0.1f)
        cropper.resetImageBitmap(bitmap)

        tv_next.setOnClickListener(this)
        tv_prev.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_prev -> {
                twoPageVM.notifyProcessDone()
            }

            R.id.tv_next -> {
                // Both guards return before showLoading, so a tap made too early only shows a wait
                // toast.
                if (deepProcessModel == null) {
                    ToastUtils.show(requireActivity(), "正在加载中，请稍后再试")
                    return
                }

                if (cropper.cropImageView.viewBitmap == null) {
                    ToastUtils.show(requireActivity(), "图片正在加载中，请稍后再试")
                    return
                }

                (requireActivity() as BaseActivity).showLoading()
                val bounds = cropper.cropImageView.cropImageRect
                twoPageVM.startDeepProcessCrop(deepProcessModel!!, bounds, position)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reloads the image using the same setting as deepProcessResult, which resets the cropper
        // to the processed image.
        twoPageVM.clearLiveData.observe(this) {
            var uri: String? = null
            if (AppSettings.getBooleanOrDefault("crop_switch_hand_rmoving_mode", true)) {
                uri = deepProcessModel?.handClearImgUrl
            } else {
                uri = deepProcessModel?.dewarpImgUrl
            }

            twoPageItemVM.loadImage(uri)
        }

        twoPageItemVM.bitmapResult.observe(this) { result ->
            dismissProgress()

            if (result == null) {
                return@observe
            }

            result.error?.let { err ->
                ToastUtils.show(requireContext(), err.message)
                return@observe
            }

            // The box holds fractions of the image size. With leftTop.x = 0.25 on an
            // 800-pixel-wide bitmap, the left edge is 200 bitmap pixels, and mapRect then turns
            // that into view coordinates.
            result.data?.let { bitmap ->
                cropper.resetImageBitmap(bitmap)

                deepProcessModel?.let { model ->
                    model.box?.let { box ->
                        cropper.cropImageView.post {
                            try {
                                val imageMatrix = cropper.cropImageView.imageMatrix
                                val initRect = RectF(box.leftTop.x * bitmap.width, box.leftTop.y * bitmap.height, box.rightBottom.x * bitmap.width, box.rightBottom.y * bitmap.height)
                                imageMatrix.mapRect(initRect)
                                cropper.overlayView.setInitCropRectF(initRect)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
        }

        twoPageItemVM.deepProcessResult.observe(this) { result ->
            dismissProgress()
            result.error?.let { err ->
                ToastUtils.show(requireContext(), err.message)
                return@observe
            }

            // Stored before the null check, so a result with no data also clears any earlier
            // model.
            deepProcessModel = result.data

            result.data?.let { resultData ->
                if (AppSettings.getBooleanOrDefault("crop_switch_hand_rmoving_mode", true)) {
                    twoPageItemVM.loadImage(resultData.handClearImgUrl)
                } else {
                    twoPageItemVM.loadImage(resultData.dewarpImgUrl)
                }
            }
        }
    }
}
