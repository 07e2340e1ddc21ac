/*
 * Edits an item's problem images, answer images and answer text, then returns the edited PhotoUrls
 * and text to the caller as the activity result. New photos and cropped images come back through
 * onActivityResult, and each result updates both the matching ProblemDetailInputView and
 * bitmapModel so the two stay in step. Tapping an image records its index in selectedIndex and has
 * IndexedImageSaver save the bitmap; the saved path arrives through resultLiveData and opens the
 * crop screen, whose result replaces the image at that index. Deletions wait for a confirmation
 * dialog and remove the entry from both view and model.
 */
package com.orange.note.camera.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.picture.PhotoUrls
import com.orange.note.camera.viewmodel.IndexedImageSaver
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.PermissionHelper
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.ProblemDetailInputView
import com.orange.note.common.arch.Result2
import com.orange.note.widget.AspectRatioImageView

@Route(path = "/camera/xiaocheng_match_edit")
class XiaochengMatchEditActivity : BaseTitleActivity(), View.OnClickListener,
    ProblemDetailInputView.OnImageActionListener {

    /**
     * Problem (card and original) and answer (thumb) image paths; edited in place and returned
     * under the same bitmapUrl key in onMenuClick.
     */
    @JvmField
    @Autowired(name = "bitmapUrl")
    var bitmapModel: PhotoUrls? = null

    /**
     * Only seeds the answer input; the text returned in onMenuClick is read back from the view.
     */
    @JvmField
    @Autowired(name = "answerText")
    var answerText: String? = null

    /**
     * Index of the last tapped image, read when a crop result with code 3 or 4 returns; one field
     * serves both views, so the latest tap wins.
     */
    private var selectedIndex: Int = 0

    /**
     * Saves a tapped bitmap and reports a (type, path) pair through resultLiveData, which onCreate
     * observes.
     */
    private val viewModel: IndexedImageSaver by viewModels()

    override fun getLayoutId2(): Int {
        return R.layout.camera_activity_xiaocheng_match_edit
    }

    override fun initViews(savedInstanceState: Bundle?) {
        menuView.setTextColor(ContextCompat.getColor(this, R.color.theme_color))
        // The problem view shows images only; the answer view gets a text input set up with
        // setMaxInputSize(2000).
        findViewById<ProblemDetailInputView>(R.id.problem_detail).setInputVisible(View.GONE)
        val answerDetail = findViewById<ProblemDetailInputView>(R.id.answer_detail).apply {
            setMaxInputSize(2000)
            setInputHint("请在此处输入更改原答案")
        }
        findViewById<ProblemDetailInputView>(R.id.problem_detail).apply {
            // bitmapModel!! throws NullPointerException when the activity was started without a
            // bitmapUrl extra.
            setImages(
                bitmapModel!!.cardUrl0,
                bitmapModel!!.cardUrl1,
                bitmapModel!!.cardUrl2
            )
        }
        answerDetail.setImages(
            bitmapModel!!.thumbUrl0,
            bitmapModel!!.thumbUrl1,
            bitmapModel!!.thumbUrl2
        )
        findViewById<ProblemDetailInputView>(R.id.answer_detail).setInputVisible(View.VISIBLE)
        findViewById<ProblemDetailInputView>(R.id.answer_detail).setInputValue(answerText)

        findViewById<TextView>(R.id.iv_timu_edit).setOnClickListener(this)

        findViewById<TextView>(R.id.iv_answer_edit).setOnClickListener(this)

        answerDetail.showDeleteButtons()
        findViewById<ProblemDetailInputView>(R.id.problem_detail).enableDeleteButtons()
        // Both views report taps and deletions here; the type they pass is later compared with the
        // view ids answer_detail and problem_detail.
        findViewById<ProblemDetailInputView>(R.id.problem_detail).setOnClickImageListener(this)
        answerDetail.setOnClickImageListener(this)
        findViewById<ImageView>(R.id.iv_timu_edit_icon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.iv_timu_edit).visibility = View.VISIBLE
    }

    override fun getTitleText(): String {
        return "编辑"
    }

    /**
     * Request codes match the navigation calls: 1 problem photo, 2 answer photo, 3 cropped problem
     * image, 4 cropped answer image; other codes, non-OK results and a missing filePath change
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) { //问题的拍照完成
                val filePath = data?.getStringExtra("filePath")
                if (filePath != null) {
                    findViewById<ProblemDetailInputView>(R.id.problem_detail).addImage(filePath)
                    bitmapModel?.addCardUrl(filePath)
                }
                // A problem photo may also carry originFilePath, stored through addImageUrl; the
                // answer branch does not read it.
                val originFilePath = data?.getStringExtra("originFilePath")
                if (originFilePath != null)
                    bitmapModel?.addImageUrl(originFilePath)
            }
            2 -> if (resultCode == Activity.RESULT_OK) { //答案的拍照完成后的回调
                val filePath = data?.getStringExtra("filePath")
                if (filePath != null) {
                    findViewById<ProblemDetailInputView>(R.id.answer_detail).addImage(filePath)
                    bitmapModel?.addThumbUrl(filePath)
                }
            }
            3 -> //裁剪问题的结果回调
                if (resultCode == Activity.RESULT_OK) {
                    val filePath = data?.getStringExtra("filePath")
                    if (filePath != null) {
                        // Replaces instead of appending: tapping the second problem image sets
                        // selectedIndex to 1, so the cropped file overwrites slot 1 in both the
                        // view and the model.
                        findViewById<ProblemDetailInputView>(R.id.problem_detail).setImage(
                            selectedIndex,
                            filePath
                        )
                        bitmapModel?.setCardUrl(filePath, selectedIndex)
                    }
                }
            4 -> //裁剪答案的结果回调
                if (resultCode == Activity.RESULT_OK) {
                    val filePath = data?.getStringExtra("filePath")
                    if (filePath != null) {
                        findViewById<ProblemDetailInputView>(R.id.answer_detail).setImage(
                            selectedIndex,
                            filePath
                        )
                        bitmapModel?.setThumbUrl(filePath, selectedIndex)
                    }
                }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The camera opens only while the view is not full; the toasts state a limit of three
            // images.
            R.id.iv_timu_edit -> if (!findViewById<ProblemDetailInputView>(R.id.problem_detail).isImageFull) {
                if (PermissionHelper.hasActivityPermissions(
                        this@XiaochengMatchEditActivity,
                        *arrayOf(Manifest.permission.CAMERA)
                    )
                ) {
                    ARouter.getInstance().build("/camera/camera_again").navigation(this, 1)
                } else {
                    // Requests the permission with the same code 1 so onPermissionsGranted can
                    // resume the problem capture.
                    PermissionHelper.requestActivityPermissionsWithTip(
                        this@XiaochengMatchEditActivity,
                        1, *arrayOf(Manifest.permission.CAMERA)
                    )
                }
            } else {
                ToastUtils.showMessage(this, "不可再添加题干，暂只支持3个题干的录入")
            }
            R.id.iv_answer_edit -> if (!findViewById<ProblemDetailInputView>(R.id.answer_detail).isImageFull) {
                if (PermissionHelper.hasActivityPermissions(
                        this@XiaochengMatchEditActivity,
                        *arrayOf(Manifest.permission.CAMERA)
                    )
                ) {
                    // answerOrRemark=true marks this capture as an answer photo; its result comes
                    // back with code 2.
                    ARouter.getInstance().build("/camera/camera_again")
                        .withBoolean("answerOrRemark", true).navigation(this, 2)
                } else {
                    PermissionHelper.requestActivityPermissionsWithTip(
                        this@XiaochengMatchEditActivity,
                        2, *arrayOf(Manifest.permission.CAMERA)
                    )
                }
            } else {
                ToastUtils.showMessage(this, "不可再添加答案，暂只支持3个答案的录入")
            }
        }
    }

    override fun onClickHTML(type: Int, htmlText: String?) {
    }

    override fun onClickImage(type: Int, bitmapView: AspectRatioImageView?, index: Int) {
        val bitmap = bitmapView?.imageBitmap
        if (bitmap == null) {
            ToastUtils.showMessage(this, "图片正在加载，请稍后再试")
            return
        }

        // Stored first because the crop result arrives later through onActivityResult and needs to
        // know which slot to replace.
        selectedIndex = index
        viewModel.saveWithIndex(type, bitmap)
    }

    override fun onDeleteImage(type: Int, index: Int) {
        // Nothing is removed until the user confirms in the dialog.
        val confirmDialog =
            CommonDialog(this, "确定删除该图片吗？", "取消", "确认删除")
        confirmDialog.setListener(ConfirmDeleteListener(type, this, index))
        confirmDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.resultLiveData.observe(this) { result ->
            onImageCropped(result)
        }
    }

    private fun onImageCropped(result: Result2<Pair<Int, String>>) {
        hideLoading()
        if (result.error != null) {
            ToastUtils.showMessage(this, result.error?.message)
            return
        }

        // A result without error is expected to carry data; a null here throws
        // NullPointerException.
        val pair = result.data!!
        val type = pair.first
        // A type equal to R.id.answer_detail selects answerOrRemark=true and request code 4; any
        // other type goes to code 3 as a problem image.
        val path = pair.second
        //必须还有进来的区域的图片裁剪，比如问题的第一张图，裁剪出来的结果必须是再第一张图
        ARouter.getInstance()
            .build("/camera/port_crop")
            .withBoolean("answerOrRemark", type == R.id.answer_detail)
            .withString("filePath", path)
            .navigation(this, if (type == R.id.answer_detail) 4 else 3)
    }

    override fun onMenuClick() {
        val intent = Intent()
        // Returns the edited model and text under the keys this screen was launched with, so a
        // caller reading them back gets both edits.
        intent.putExtra("bitmapUrl", bitmapModel)
        intent.putExtra(
            "answerText",
            findViewById<ProblemDetailInputView>(R.id.answer_detail).textViewContent
        )
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getMenuTitle(): String {
        return "完成"
    }

    /**
     * Carries the image type and index from onDeleteImage to the dialog's confirm callback.
     */
    class ConfirmDeleteListener internal constructor(
        private val type: Int,
        private val activity: XiaochengMatchEditActivity,
        private val index: Int
    ) : CommonDialog.ConfirmCallback {
        override fun onConfirm() {
            // Problem deletions drop both card and original URLs at the index, answer deletions
            // only the thumb URL; any other type does nothing.
            if (type == R.id.answer_detail) {
                activity.findViewById<ProblemDetailInputView>(R.id.answer_detail)
                    .removeImage(index)
                activity.bitmapModel?.removeThumbUrl(index)
            } else if (type == R.id.problem_detail) {
                activity.findViewById<ProblemDetailInputView>(R.id.problem_detail)
                    .removeImage(index)
                activity.bitmapModel?.removeCardAndImageUrl(index)
            }
        }

        override fun onCancel() {}
    }

    /**
     * Resumes the capture the user asked for, using the request code passed to
     * requestActivityPermissionsWithTip in onClick.
     */
    override fun onPermissionsGranted(requestCode: Int, list: List<String>) {
        //权限申请成功，去拍照
        if (requestCode == 1 && list.contains(Manifest.permission.CAMERA)) {
            ARouter.getInstance().build("/camera/camera_again").navigation(this, 1)
        }

        if (requestCode == 2 && list.contains(Manifest.permission.CAMERA)) {
            ARouter.getInstance().build("/camera/camera_again")
                .withBoolean("answerOrRemark", true).navigation(this, 2)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, list: List<String>) {
        // The no-camera message, here and in onRationaleDenied, appears only for request code 1.
        if (requestCode == 1 && list.contains(Manifest.permission.CAMERA)) {
            ToastUtils.showMessage(this, "没有相机权限，无法拍照！")
        }
    }

    override fun onRationaleDenied(requestCode: Int) {
        if (requestCode == 1) {
            ToastUtils.showMessage(this, "没有相机权限，无法拍照！")
        }
    }
}
