/*
 * Lets the user clean up a photo at filePath by wiping marks and picking colour, black-and-white,
 * noise and threshold options, then returns the processed image to the caller. Every option change
 * calls WipeViewModel.processFile. The result comes back through bitmapLiveData and is shown in
 * PhotoEditView. Confirm sends the edited bitmap to convertToPath, and stringLiveData then
 * delivers the saved path, which is set as the activity result. The chosen colour mode, wipe mode,
 * eraser width and threshold are stored in AppSettings, so the next visit starts from the same
 * choices.
 */
package com.orange.note.camera.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.orange.note.camera.R
import com.orange.note.camera.constant.ColourMode
import com.orange.note.camera.constant.WipeColour
import com.orange.note.camera.picture.ExceptOnClickListener
import com.orange.note.camera.viewmodel.WipeViewModel
import com.orange.note.camera.widget.PhotoEditView
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.singleclick.SingleClick

@Route(path = "/camera/port_handle_bitmap")
class PortHandleBitmapActivity : BaseActivity(), View.OnClickListener, OnRangeChangedListener {

    /**
     * Injected by ARouter from the "filePath" extra; it is the source for every processFile call
     * and is returned as "originFilePath" on success.
     */
    @JvmField
    @Autowired(name = "filePath")
    var filePath: String? = null
    /**
     * Set by undo, redo and filter toggles so back-press asks for confirmation even when the
     * editor itself reports no edits.
     */
    private var edited = false
    /**
     * Assigned in initViews; onStopTrackingTouch and the click handlers read its left thumb
     * progress, so they rely on initViews having run.
     */
    private lateinit var seekBar: RangeSeekBar

    @JvmField
    @Autowired(name = "picMode", desc = "图片模式")
    var picMode = ColourMode.NOT_SET.code

    /**
     * Activity-scoped view model whose two LiveData streams are observed in onCreate.
     */
    private val viewModel by viewModels<WipeViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.camera_activity_handle_bitmap
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews(savedInstanceState: Bundle?) {

        // Both history buttons start disabled and are re-enabled only by the editor's state
        // listener further down.
        findViewById<ImageButton>(R.id.tv_edit_undo).isEnabled = false
        findViewById<ImageButton>(R.id.tv_edit_redo).isEnabled = false
        // Restores the last colour mode, defaulting to COLOUR; any code outside the three branches
        // leaves the tabs as the layout defines them.
        val picMode = AppSettings.getIntOrDefault("pic_mode", ColourMode.COLOUR.code)
        when (picMode) {
            ColourMode.WIPE_HAND_WRITE.code -> {
                findViewById<TextView>(R.id.tv_discolor).visibility = View.GONE
                findViewById<TextView>(R.id.tv_black_white).isSelected = false
                findViewById<TextView>(R.id.tv_color).isSelected = false
            }
            ColourMode.BLACK_WHITE.code -> {
                findViewById<TextView>(R.id.tv_discolor).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_black_white).isSelected = true
                findViewById<TextView>(R.id.tv_color).isSelected = false
            }
            ColourMode.COLOUR.code -> {
                findViewById<TextView>(R.id.tv_discolor).visibility = View.GONE
                findViewById<TextView>(R.id.tv_black_white).isSelected = false
                findViewById<TextView>(R.id.tv_color).isSelected = true
            }
        }

        findViewById<TextView>(R.id.tv_black_white).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_color).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_edit_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_edit_width1).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_edit_width2).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_edit_width3).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_filter2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_filter3).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_edit_rect).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_eraser).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_discolor).setOnClickListener(this)

        // Undo and redo mark the session as edited before changing the editor, so leaving
        // afterwards still prompts.
        findViewById<ImageButton>(R.id.tv_edit_undo).setOnClickListener(object : ExceptOnClickListener() {
            override fun onViewClick(v: View?) {
                edited = true
                findViewById<PhotoEditView>(R.id.editor).undo()
            }
        })

        findViewById<ImageButton>(R.id.tv_edit_redo).setOnClickListener(object : ExceptOnClickListener() {
            override fun onViewClick(v: View?) {
                edited = true
                findViewById<PhotoEditView>(R.id.editor).redo()
            }
        })

        seekBar = findViewById(R.id.seek_bar)
        seekBar.setOnRangeChangedListener(this)
        // The range setting is a comma list read as min, default, max; for example "50,120,200"
        // gives a bar from 50 to 200 with 120 used when no threshold was saved. A missing or empty
        // value falls back to the string array resource.
        val configRange = AppSettings.getString("image.thresholding.range")?.split(",")
        val thresholdRange = if (configRange.isNullOrEmpty()) {
            resources.getStringArray(R.array.camera_thresholding_range).toList()
        } else {
            configRange
        }
        val currentMinRange = thresholdRange[0].toFloat()
        val currentMaxRange = thresholdRange[2].toFloat()
        seekBar.setRange(currentMinRange, currentMaxRange)
        // A previously saved threshold wins over the middle value of the range.
        val currentValue = AppSettings.getIntOrDefault("current_image_thresholding", thresholdRange[1].toInt())
        // If the saved value is rejected by the seek bar, progress falls back to its minimum.
        try {
            seekBar.setProgress(currentValue.toFloat())
        } catch (e: Exception) {
            seekBar.setProgress(seekBar.minProgress)
        }

        // Eraser modes 1 to 3 are the three width buttons and 4 is the rectangle tool; the value
        // is passed to the editor even when no button matches it.
        val eraserMode = AppSettings.getIntOrDefault("eraser_mode", 2)

        val mPhotoEditView = findViewById<PhotoEditView>(R.id.editor)
        mPhotoEditView.setPaintWidth(eraserMode)
        when (eraserMode) {
            1 -> findViewById<ImageView>(R.id.iv_edit_width1).isSelected = true
            2 -> findViewById<ImageView>(R.id.iv_edit_width2).isSelected = true
            3 -> findViewById<ImageView>(R.id.iv_edit_width3).isSelected = true
            4 -> findViewById<ImageView>(R.id.iv_edit_rect).isSelected = true
        }
        // getWipeFlags splits the stored mode into two flags: index 0 drives tv_filter2 and index
        // 1 drives tv_filter3.
        val wipeMode = AppSettings.getIntOrDefault("wipe_mode", WipeColour.WIPE_NOISE.code)
        val selectedArray = viewModel.getWipeFlags(wipeMode)
        findViewById<TextView>(R.id.tv_filter2).isSelected = selectedArray[0]
        findViewById<TextView>(R.id.tv_filter3).isSelected = selectedArray[1]
        // The screen always opens on the eraser tab with the noise controls hidden.
        findViewById<TextView>(R.id.tv_eraser).isSelected = true
        findViewById<LinearLayout>(R.id.eraser_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.discolor_layout).visibility = View.GONE

        // Keeps undo and redo enabled only while the editor has history on that side.
        mPhotoEditView.setOnEditStateChangeListener(object : PhotoEditView.OnEditStateChangeListener {
            override fun onUndoPerformed() {
                findViewById<ImageButton>(R.id.tv_edit_redo).isEnabled = true
            }

            override fun onRedoStackEmpty() {
                findViewById<ImageButton>(R.id.tv_edit_redo).isEnabled = false

            }

            override fun onStrokeAdded() {
                findViewById<ImageButton>(R.id.tv_edit_undo).isEnabled = true

            }

            override fun onUndoStackEmpty() {
                findViewById<ImageButton>(R.id.tv_edit_undo).isEnabled = false
            }
        })
        // The loading indicator is cleared by whichever observer in onCreate receives the result.
        showLoading()
        viewModel.processFile(filePath, picMode, wipeMode, seekBar.leftSeekBar.progress.toInt())

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each emission hides loading first, so an error or a null value still dismisses the
        // indicator; null is then ignored.
        viewModel.bitmapLiveData.observe(this) {
            hideLoading()
            if (it == null) {
                return@observe
            }
            if (it.error != null) {
                ToastUtils.showMessage(this, it.error?.message)
            } else {
                findViewById<PhotoEditView>(R.id.editor).setBitmap(it.data)
            }
        }
        // Delivers the path produced by convertToPath; on success both the new and the original
        // paths are returned and the activity closes.
        viewModel.stringLiveData.observe(this) {
            hideLoading()
            if (it == null) {
                return@observe
            }
            if (it.error != null) {
                ToastUtils.showMessage(this, it.error?.message)
            } else {
                val results = Intent().putExtra("filePath", it.data)
                    .putExtra("originFilePath", filePath)
                setResult(RESULT_OK, results)
                finish()
            }
        }
    }

    // 滑块松手后保存阈值并按黑白模式重新处理图片
    override fun onStopTrackingTouch(rangeSeekBar: RangeSeekBar?, isLeft: Boolean) {
        // The threshold is taken from the left thumb rather than from the callback arguments, and
        // saved before reprocessing.
        AppSettings.putInt("current_image_thresholding", seekBar.leftSeekBar.progress.toInt())
        showLoading()
        val mode = viewModel.buildWipeModeWithNoise(
            findViewById<TextView>(R.id.tv_filter2).isSelected,
            findViewById<TextView>(R.id.tv_filter3).isSelected
        )
        // The current filter selections are combined into the wipe mode so reprocessing keeps
        // them.
        viewModel.processFile(filePath, ColourMode.BLACK_WHITE.code, mode, seekBar.leftSeekBar.progress.toInt())
    }

    override fun onStartTrackingTouch(rangeSeekBar: RangeSeekBar?, isLeft: Boolean) {
    }

    override fun onRangeChanged(rangeSeekBar: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
    }

    /**
     * Cancelling the dialog keeps the user on this screen with edits intact.
     */
    override fun onBackPressed() {
        // 如果没有编辑过，直接关闭界面
        if (!edited && !findViewById<PhotoEditView>(R.id.editor).hasEdits()) {
            finish()
        } else {
            val dialog = CommonDialog(this, "退出", "退出将不保存擦除记录", "取消", "退出")
            dialog.setListener(object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    finish()
                }

                override fun onCancel() {

                }
            })
            dialog.show()
        }
    }


    /**
     * Shared handler for all tabs and tool buttons registered in initViews.
     */
    @SingleClick
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            // Selecting black-and-white shows the noise tab, reprocesses with the current filters
            // and threshold, and saves the mode.
            R.id.tv_black_white -> {
                findViewById<TextView>(R.id.tv_black_white).isSelected = true
                findViewById<TextView>(R.id.tv_color).isSelected = false
                findViewById<TextView>(R.id.tv_discolor).visibility = View.VISIBLE
                showLoading()
                val mode = viewModel.buildWipeModeWithNoise(
                    findViewById<TextView>(R.id.tv_filter2).isSelected,
                    findViewById<TextView>(R.id.tv_filter3).isSelected
                )
                viewModel.processFile(
                    filePath,
                    ColourMode.BLACK_WHITE.code,
                    mode,
                    seekBar.leftSeekBar.progress.toInt()
                )
                AppSettings.putInt("pic_mode", ColourMode.BLACK_WHITE.code)
                findViewById<TextView>(R.id.tv_tip).setText("单指擦除做题痕迹 双指缩放拖动图片")
            }
            R.id.tv_color -> {
                // Routes through onClick to updateToolTabs so the eraser tab is active before the
                // noise tab is hidden.
                findViewById<TextView>(R.id.tv_eraser).callOnClick()
                findViewById<TextView>(R.id.tv_black_white).isSelected = false
                findViewById<TextView>(R.id.tv_color).isSelected = true
                findViewById<TextView>(R.id.tv_discolor).visibility = View.GONE
                showLoading()

                val mode = viewModel.buildWipeModeWithNoise(
                    findViewById<TextView>(R.id.tv_filter2).isSelected,
                    findViewById<TextView>(R.id.tv_filter3).isSelected
                )
                viewModel.processFile(filePath, ColourMode.COLOUR.code, mode, seekBar.leftSeekBar.progress.toInt())
                AppSettings.putInt("pic_mode", ColourMode.COLOUR.code)
                findViewById<TextView>(R.id.tv_tip).setText("单指擦除做题痕迹 双指缩放拖动图片")
            }
            R.id.iv_edit_width1, R.id.iv_edit_width2, R.id.iv_edit_width3, R.id.iv_edit_rect -> {
                selectEraserWidth(v)
            }

            R.id.tv_eraser, R.id.tv_discolor -> {
                updateToolTabs(v)
            }

            // Filter changes count as edits because they alter the processed image.
            R.id.tv_filter2, R.id.tv_filter3 -> {
                edited = true
                toggleWipeMode(v)
            }
            R.id.iv_edit_confirm -> {
                showLoading()
                // A null bitmap means the editor has no output yet, so loading is dismissed and
                // the user is asked to retry.
                val bitmap = findViewById<PhotoEditView>(R.id.editor).getOutputBitmap()
                if (bitmap == null) {
                    hideLoading()
                    ToastUtils.showMessage(this, "正在处理图片中，请稍后再试")
                    return
                }
                viewModel.convertToPath(bitmap)
            }
        }
    }

    /**
     * Clears all four tool buttons, then selects the clicked one, applies its mode to the editor
     * and saves it.
     */
    private fun selectEraserWidth(v: View) {
        findViewById<ImageView>(R.id.iv_edit_width1).isSelected = false
        findViewById<ImageView>(R.id.iv_edit_width2).isSelected = false
        findViewById<ImageView>(R.id.iv_edit_width3).isSelected = false
        findViewById<ImageView>(R.id.iv_edit_rect).isSelected = false
        when (v.id) {
            R.id.iv_edit_width1 -> {
                findViewById<ImageView>(R.id.iv_edit_width1).isSelected = true
                findViewById<PhotoEditView>(R.id.editor).setPaintWidth(1)
                AppSettings.putInt("eraser_mode", 1)
            }

            R.id.iv_edit_width2 -> {
                findViewById<ImageView>(R.id.iv_edit_width2).isSelected = true
                findViewById<PhotoEditView>(R.id.editor).setPaintWidth(2)
                AppSettings.putInt("eraser_mode", 2)
            }

            R.id.iv_edit_width3 -> {
                findViewById<ImageView>(R.id.iv_edit_width3).isSelected = true
                findViewById<PhotoEditView>(R.id.editor).setPaintWidth(3)
                AppSettings.putInt("eraser_mode", 3)
            }

            R.id.iv_edit_rect -> {
                findViewById<ImageView>(R.id.iv_edit_rect).isSelected = true
                findViewById<PhotoEditView>(R.id.editor).setPaintWidth(4)
                AppSettings.putInt("eraser_mode", 4)
            }
        }
    }

    private fun toggleWipeMode(v: View) {
        // The flag is flipped first so the mode built next reflects the new state of both filters.
        v.isSelected = !v.isSelected
        val mode = viewModel.buildWipeModeWithNoise(
            findViewById<TextView>(R.id.tv_filter2).isSelected,
            findViewById<TextView>(R.id.tv_filter3).isSelected
        )
        showLoading()
        // Filters are always applied with the black-and-white mode code; the combined mode is
        // saved only after the request is made.
        viewModel.processFile(filePath, ColourMode.BLACK_WHITE.code, mode, seekBar.leftSeekBar.progress.toInt())
        AppSettings.putInt("wipe_mode", mode)
    }

    /**
     * Switches between the eraser and noise panels and their tip text; only one tab is selected at
     * a time.
     */
    private fun updateToolTabs(v: View) {
        findViewById<TextView>(R.id.tv_eraser).isSelected = false
        findViewById<TextView>(R.id.tv_discolor).isSelected = false
        when (v.id) {
            R.id.tv_eraser -> {
                findViewById<TextView>(R.id.tv_eraser).isSelected = true
                findViewById<LinearLayout>(R.id.eraser_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.discolor_layout).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tip).setText("单指擦除做题痕迹 双指缩放拖动图片")
            }

            R.id.tv_discolor -> {
                findViewById<TextView>(R.id.tv_discolor).isSelected = true
                findViewById<LinearLayout>(R.id.eraser_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.discolor_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).setText("滑块调节去噪程度 去红去蓝擦除笔迹")
            }

        }
    }
}
