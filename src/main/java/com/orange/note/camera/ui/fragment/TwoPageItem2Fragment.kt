/*
 * Shows one page image in a cropper and runs a first processing pass on the routed file path. When
 * that pass returns, the fragment stores the result model, then loads either its hand-cleared or
 * its dewarped image URL, depending on a setting. The loaded bitmap replaces the preview, and its
 * detected box seeds the crop window. Confirm sends the stored model, the crop rectangle and this
 * page's position to a view model shared at activity level, so it needs the first pass to have
 * finished.
 */
package com.orange.note.camera.ui.fragment

import android.graphics.RectF
import android.os.Bundle
import android.view.View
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
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.CameraPermission
import com.orange.note.common.util.ToastUtils
import kotlinx.android.synthetic.main.camera_fragment_two_page_2.*

@Route(path = "/camera/two_page_item_2")
class TwoPageItem2Fragment : BaseFragment(), View.OnClickListener {

    // Set only by the deepProcessResult observer and null until it fires; while null, confirm is
    // refused and reloads pass a null URL.
    private var deepProcessModel: SingleDeepProcessModel? = null

    @Autowired(name = "filePath")
    @JvmField
    var filePath: String? = null

    @Autowired(name = "position")
    @JvmField
    var position: Int = 0

    // Scoped to the activity so sibling page fragments share it, while twoPageItemVM below is
    // owned by this fragment and keeps each page's processing separate.
    private val twoPageVM by activityViewModels<DeepProcessViewModel>()
    private val twoPageItemVM by viewModels<ImageProcessViewModel>(ownerProducer = { this })


    override fun getLayoutId(): Int = R.layout.camera_fragment_two_page_2

    override fun initData() {
        super.initData()

        showProgress()
        // The spinner is dismissed by whichever result observer fires first.
        twoPageItemVM.processImage(filePath, 1)
    }

    override fun initView(view: View?) {
        val bitmap = BitmapUtils.decodeFilePath(filePath)
        cropper.setInitCropWindowPadding(0.1f)
        cropper.resetImageBitmap(bitmap)
        tv_prev.setOnClickListener(this)
        iv_confirm.setOnClickListener(this)
        tv_camera.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_camera -> {
                CameraPermission.requestCameraPermission(requireContext()) {
                    ARouter.getInstance().build("/camera/camera").navigation()
                    // Runs only inside the permission callback, so the camera route opens and this
                    // activity closes only after permission is granted.
                    finishActivity()
                }
            }

            R.id.iv_confirm -> {
                if (deepProcessModel == null) {
                    ToastUtils.showMessage(requireActivity(), "正在加载中，请稍后再试")
                    return
                }
                // A null view bitmap means no image is displayed yet, so there is no crop
                // rectangle to read.
                if (cropper.cropImageView.viewBitmap == null) {
                    ToastUtils.showMessage(requireActivity(), "图片正在加载中，请稍后再试")
                    return
                }
                (requireActivity() as BaseActivity).showLoading()

                val cropRect = cropper.cropImageView.cropImageRect
                // The not-null assertion holds because the null case returned above.
                twoPageVM.startDeepProcess(deepProcessModel!!, cropRect, position)
            }

            R.id.tv_prev -> {
                twoPageVM.notifyProcessDone()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A signal from the shared view model reloads this page's processed image. It picks the
        // URL by the same setting as the deepProcessResult observer, so both paths show the same
        // variant.
        twoPageVM.clearLiveData.observe(this) { result ->
            val processFlag = AppSettings.getBooleanOrDefault("crop_switch_hand_rmoving_mode", true)
            if (processFlag) {
                twoPageItemVM.loadImage(deepProcessModel?.handClearImgUrl)
            } else {
                twoPageItemVM.loadImage(deepProcessModel?.dewarpImgUrl)
            }
        }

        twoPageItemVM.bitmapResult.observe(this) { result ->
            dismissProgress()
            result ?: return@observe
            result.error?.let { e ->
                ToastUtils.showMessage(requireContext(), e.message)
                return@observe
            }
            val bitmap = result?.data ?: return@observe
            cropper.resetImageBitmap(bitmap)

            val model = deepProcessModel ?: return@observe

            // Without a detected box the cropper keeps the crop window it set on its own.
            val box = model?.box ?: return@observe

            // map the detected box from bitmap coordinates into view coordinates
            cropper.cropImageView.post {
                try {
                    val imageMatrix = cropper.cropImageView.imageMatrix
                    val rectF = RectF(
                        box.leftTop.x * bitmap.width,
                        box.leftTop.y * bitmap.height,
                        box.rightBottom.x * bitmap.width,
                        box.rightBottom.y * bitmap.height
                    )
                    imageMatrix.mapRect(rectF)
                    cropper.overlayView.setInitCropRectF(rectF)
                } catch (e: Exception) {
                }
            }
        }

        twoPageItemVM.deepProcessResult.observe(this) { result ->
            dismissProgress()
            result.error?.let { e ->
                ToastUtils.showMessage(requireContext(), e.message)
                return@observe
            }
            // Assigned before the null check, so a result without data clears any earlier model.
            deepProcessModel = result?.data
            val model = result.data ?: return@observe

            val processFlag = AppSettings.getBooleanOrDefault("crop_switch_hand_rmoving_mode", true)
            if (processFlag) {
                twoPageItemVM.loadImage(model.handClearImgUrl)
            } else {
                twoPageItemVM.loadImage(model.dewarpImgUrl)
            }
        }
    }
}
