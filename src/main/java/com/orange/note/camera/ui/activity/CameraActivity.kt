/*
 * Runs a camera screen that captures problem pages and collects their cropped results. A frame
 * processor turns each preview frame into a small bitmap, passes it through the image classifier
 * and the rectangle detector, and draws the quadrangle it finds. It starts a capture by itself
 * once the same corners are seen over several frames in a row. Captures from that path or the
 * shutter go through onPictureTaken to the view model's cropBitmap, together with the last
 * detected corners. Each single-crop result is previewed, animated and appended to
 * cropProblemModels, which the preview, count and arrow views hand to the crop-problem screen.
 * Album picks go through cropUris. Sensor callbacks reset detection, refocus and rotate the
 * controls, gated by isCapturing, isPhotoTaken and isFocusLocked.
 */
package com.orange.note.camera.ui.activity

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.YuvImage
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.orange.note.camera.R
import com.orange.note.camera.camera.AccelerometerSensorController
import com.orange.note.camera.camera.CameraOrientationEventListener
import com.orange.note.camera.camera.FocusAccelerometerSensorController
import com.orange.note.camera.camera.FocusMarkerView
import com.orange.note.camera.camera.GyroscopeSensorController
import com.orange.note.camera.constant.ScanType
import com.orange.note.camera.http.model.CropProblemModel
import com.orange.note.camera.upload.DeepProcessCache
import com.orange.note.camera.viewmodel.CropViewModel
import com.orange.note.camera.widget.DrawQuadrangleView
import com.orange.note.common.AppSettings
import com.orange.note.common.action.ImageClassifier
import com.orange.note.common.base.BaseCameraActivity
import com.orange.note.common.glide.GlideEngine
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.RectDetector
import com.orange.note.common.util.StatusBarUtils
import com.orange.note.common.util.ToastUtils
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Grid
import com.otaliastudios.cameraview.frame.Frame
import com.otaliastudios.cameraview.frame.FrameProcessor
import com.otaliastudios.cameraview.size.AspectRatio
import com.otaliastudios.cameraview.size.SizeSelector
import com.otaliastudios.cameraview.size.SizeSelectors
import com.tencent.bugly.crashreport.CrashReport
import com.elvishew.xlog.XLog
import org.opencv.core.Point
import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/**
 * Registers the activity under this router path, so other screens reach it by path through
 * ARouter.
 */
@Route(path = "/camera/camera")
class CameraActivity : BaseCameraActivity(), View.OnClickListener, RectDetector.FoundRectListener,
    AccelerometerSensorController.ShakeListener, FocusAccelerometerSensorController.FocusStableListener,
    GyroscopeSensorController.AngleChangeListener, CameraOrientationEventListener.OrientationListener {

    /**
     * Provides isSamePoints for the stability check, cropBitmap and cropUris for cropping, and the
     * three LiveData results that onCreate observes.
     */
    private val viewModel: CropViewModel by viewModels()
    /**
     * Carries the delayed focus posted in onResume; onDestroy removes all of its callbacks and
     * messages, so no focus request runs after destruction.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Shared classifier instance: onCreate calls init, the frame processor uses it for every
     * processed frame, and onDestroy calls release.
     */
    private val imageClassifier: ImageClassifier = ImageClassifier.getInstance()
    /**
     * Raised before an auto or manual capture and lowered only when the crop preview animation
     * ends, a single crop fails or a multi-crop result arrives. While it is true, the frame
     * processor and onShake do nothing, so no second capture can start.
     */
    @Volatile
    private var isCapturing = false
    /**
     * Read once when the activity is created, defaulting to the PROBLEM code; resetToWholePageMode
     * writes the PROBLEM code back. Most branches in this class act only when the mode is PROBLEM.
     */
    private var takePhotoMode = ScanType.fromCode(
        AppSettings.getIntOrDefault(
            "take_photo_mode_v2",
            ScanType.PROBLEM.code
        )
    )
    /**
     * Set when the shutter is tapped while the camera is open, even outside PROBLEM mode, and
     * never cleared here. After that, onPortrait and onLandscape return at once, so the controls
     * stop rotating for the rest of the activity's life.
     */
    @Volatile
    private var isPhotoTaken = false
    /**
     * Corner points from the most recent processed frame. They are written on the frame thread and
     * read when a capture is cropped. Null means there is no baseline yet; a shake, switching to
     * manual, or any single-crop result clears it.
     */
    @Volatile
    private var detectedPoints: Array<Point>? = null
    /**
     * Consecutive frames whose corners matched the previous ones. A frame that arrives with no
     * baseline or a mismatch sets it to 0; each match below 3 adds one.
     */
    private var stableFrameCount = AtomicInteger(0)


    // 存储已识别的题目列表（支持多题，最多20题）
    private val cropProblemModels = ArrayList<CropProblemModel>()

    // 添加状态变量跟踪当前状态
    private var orientationState = PORTRAIT_STATE

    // 新增状态变量：是否已锁定为竖屏
    private var isFocusLocked = false

    companion object {
        /**
         * Values held by orientationState; rotateToPortrait and rotateToLandscape each set one at
         * the end.
         */
        const val PORTRAIT_STATE = 0
        const val LANDSCAPE_STATE = 1
        const val MODE_FOUR = 2
        const val MODE_FIVE = 3
        const val MODE_SIX = 4
        const val MODE_SEVEN = 5
    }

    /**
     * Loaded once; startPreviewAnimation installs a new listener on it for each preview, and the
     * listener removes itself when the animation ends.
     */
    private val frameCropAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.camera_frame_crop)
    }

    /**
     * Shutter flash played on view_take_picture_animate; its listener shows that view on start and
     * hides it on end.
     */
    private val takePictureAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.camera_take_picture)
    }

    /**
     * Each controller is built on first access with this activity; initViews attaches the
     * listeners. The frame thread also reads accelerometerController.state on every frame.
     */
    private val accelerometerController: AccelerometerSensorController by lazy {
        AccelerometerSensorController(this)
    }

    private val focusAccelerometerController: FocusAccelerometerSensorController by lazy {
        FocusAccelerometerSensorController(this)
    }

    private val gyroscopeController by lazy {
        GyroscopeSensorController(this)
    }

    private val orientationListener by lazy {
        CameraOrientationEventListener(this)
    }

    override fun getLayoutId(): Int = R.layout.camera_activity_picture

    /**
     * Routes the controls to onClick, attaches the sensor listeners, installs the frame processor,
     * applies PROBLEM mode, and adds a one-shot layout listener that picks picture and preview
     * sizes.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        StatusBarUtils.setStatusBarColor(this, android.graphics.Color.BLACK)
        // 状态栏文字/图标颜色
        StatusBarUtils.setLightStatusBar(this, false)

        // 设置自定义对焦标记
        cameraView.setAutoFocusMarker(FocusMarkerView())

        // 设置点击监听
        findViewById<ImageView>(R.id.iv_close_camera).apply {
            // Nine controls share this activity as listener; onClick forwards each to handleClick,
            // which dispatches on the view id.
            setOnClickListener(this@CameraActivity)
        }

        findViewById<ImageView>(R.id.iv_take_picture).apply {
            setOnClickListener(this@CameraActivity)
        }

        findViewById<ImageView>(R.id.iv_album).apply {
            setOnClickListener(this@CameraActivity)
        }

        findViewById<ImageView>(R.id.iv_flash).apply {
            setOnClickListener(this@CameraActivity)
        }

        findViewById<TextView>(R.id.take_photo_again).apply {
            setOnClickListener(this@CameraActivity)
        }

        findViewById<TextView>(R.id.tv_num).apply {
            setOnClickListener(this@CameraActivity)
        }

        findViewById<ImageFilterView>(R.id.iv_preview).apply {
            setOnClickListener(this@CameraActivity)
        }

        findViewById<ImageView>(R.id.iv_arrow).apply {
            setOnClickListener(this@CameraActivity)
        }

        findViewById<TextView>(R.id.tv_auto_rect).apply {
            setOnClickListener(this@CameraActivity)
        }

        //设置对焦监听
        focusAccelerometerController.setFocusListener(this@CameraActivity)

        //设置摇晃监听
        accelerometerController.setShakeListener(this@CameraActivity)

        // Angle decreases and increases arrive as onAngleDecreased and onAngleIncreased, which map
        // to onPortrait and onLandscape.
        gyroscopeController.setListener(this@CameraActivity)

        // The orientation listener calls onPortrait and onLandscape directly, under the same
        // gating as the gyroscope path.
        orientationListener.setListener(this@CameraActivity)

        // process runs off the main thread, so every view change inside it is posted with
        // runOnUiThread.
        cameraView.addFrameProcessor(object : FrameProcessor {

            // Holds the current wall-clock time, read fresh on each frame just before the
            // staleness check.
            var lastFrameTime = 0L

            // Decoding at one eighth per side keeps detection cheap: a 1920x1080 frame becomes a
            // 240x135 bitmap.
            val decodeOptions = BitmapFactory.Options().apply {
                // 使用BitmapFactory.Options进行压缩
                inSampleSize = 8  // 压缩到原尺寸 1/8
            }

            // Makes the shot-box sizing below run only for the first frame delivered.
            var firstFrame = true

            override fun process(frame: Frame) {
                if (firstFrame) {
                    runOnUiThread {
                        cameraView.getPictureSize()?.run {
                            // Fits the picture aspect inside the camera layout. For example, a
                            // 3000x4000 picture gives 0.75; in a 1080x1920 layout rate1 = 1440
                            // exceeds 1080, so rate2 = 1440 fits the height. That gives a
                            // 1080x1440 target, then a box of (1080−2·dp_8)x(1440−2·dp_8).
                            val previewRate = (width * 1.0f) / height
                            val cameraLayout = findViewById<FrameLayout>(R.id.camera_layout)
                            val layoutWidth = cameraLayout.measuredWidth
                            val layoutHeight = cameraLayout.measuredHeight
                            var targetWidth = layoutWidth
                            var targetHeight = layoutHeight
                            val rate1 = previewRate * layoutHeight
                            val rate2 = layoutWidth / previewRate
                            // Only one side is shrunk: width if the full-height fit is narrow
                            // enough, otherwise height. If neither fits, the box keeps the whole
                            // layout size.
                            if (rate1 <= layoutWidth) {
                                targetWidth = rate1.toInt()
                            } else if (rate2 <= layoutHeight) {
                                targetHeight = rate2.toInt()
                            }
                            val margin = resources.getDimension(R.dimen.dp_8)
                            val shotBox = findViewById<ImageView>(R.id.iv_shot_box)
                            val layoutParams = shotBox.layoutParams
                            val marginTotal = (margin * 2).toInt()
                            // In landscape, the fitted width and height are swapped, so the box is
                            // laid out rotated relative to the preview.
                            if (orientationState == PORTRAIT_STATE) {
                                layoutParams.width = targetWidth - marginTotal
                                layoutParams.height = targetHeight - marginTotal
                            } else {
                                layoutParams.height = targetWidth - marginTotal
                                layoutParams.width = targetHeight - marginTotal
                            }
                            shotBox.layoutParams = layoutParams
                            shotBox.setBackgroundResource(R.drawable.camera_shape_shot_box)
                        }
                    }
                    firstFrame = false
                }

                // The gates run in this order: auto mode on, device reported stable, and no
                // capture in flight. Failing any one drops the frame before any decoding work.
                if (!AppSettings.getBooleanOrDefault("auto_rect", true)) {
                    return
                }

                if (accelerometerController.state != AccelerometerSensorController.STATE_STABLE) {
                    return
                }

                if (isCapturing) {
                    return
                }

                // 丢弃延迟 200ms 及以上的帧
                lastFrameTime = System.currentTimeMillis()
                // A frame whose timestamp is 200 ms or more behind the wall clock is skipped, so a
                // backlog of old frames is not analysed.
                if (lastFrameTime - frame.time >= 200) {
                    return
                }

                // Only NV21 frames are analysed; frames in any other format pass through without
                // detection or overlay updates.
                if (frame.format == android.graphics.ImageFormat.NV21) {
                    val frameData = frame.getData<ByteArray>()
                    // Height over width, e.g. 1080/1920 = 0.5625; the overlay uses it as its
                    // target aspect ratio when drawing the points.
                    val frameRatio = frame.size.height * 1.0f / frame.size.width
                    val yuvImage = YuvImage(
                        frameData, frame.format,
                        frame.size.width, frame.size.height, null
                    )
                    val outputStream = ByteArrayOutputStream()
                    // Encodes the whole frame to JPEG at quality 100, then decodes it with the 1/8
                    // sample size, producing an ARGB bitmap from the YUV data.
                    yuvImage.compressToJpeg(
                        Rect(0, 0, frame.size.width, frame.size.height),
                        100, outputStream
                    )
                    val jpegData = outputStream.toByteArray()
                    outputStream.close()

                    val bitmap = BitmapFactory.decodeByteArray(
                        jpegData, 0, jpegData.size, decodeOptions
                    )

                    var dataBitmap: Bitmap? = null

                    // The await has no timeout, so the frame thread waits here until the
                    // classifier callback counts down. One frame is therefore fully handled before
                    // the next is processed.
                    val latch = CountDownLatch(1)

                    imageClassifier.recognize(bitmap) {
                        dataBitmap = it
                        latch.countDown()
                    }

                    latch.await()

                    // The input bitmap is recycled once the classifier has answered; the
                    // classifier's output, which may be null, is what the detector sees and is
                    // recycled right after.
                    bitmap.recycle()
                    val rect = RectDetector.detectRectCorners(dataBitmap, this@CameraActivity)
                    dataBitmap?.recycle()
                    // The overlay always shows the latest result, including null, which leaves no
                    // quadrangle to draw.
                    runOnUiThread {
                        val drawQuadrangleView = findViewById<DrawQuadrangleView>(R.id.draw_view)
                        drawQuadrangleView.setTargetAspectRatio(frameRatio)
                        drawQuadrangleView.setPoints(rect)
                        drawQuadrangleView.invalidate()
                    }

                    // Stability trace: frame 1 sets the baseline with count 0, matching frames 2–4
                    // raise the count to 3, and matching frame 5 triggers the capture. A null rect
                    // or a mismatch restarts the count at 0 with the new points as baseline.
                    if (detectedPoints == null) {
                        detectedPoints = rect
                        stableFrameCount.set(0)
                    } else if (rect != null && detectedPoints != null && viewModel.isSamePoints(
                            rect!!, detectedPoints!!
                        )
                    ) {
                        if (stableFrameCount.get() >= 3) {
                            // Raised before takePicture so later frames and shakes bail out while
                            // the capture and crop are in flight.
                            isCapturing = true
                            detectedPoints = rect
                            cameraView.takePicture()
                        } else {
                            detectedPoints = rect
                            stableFrameCount.incrementAndGet()
                        }
                    } else {
                        detectedPoints = rect
                        stableFrameCount.set(0)
                    }
                }
            }
        }
        )

        // In PROBLEM mode the screen starts in the whole-page capture state, with the collected
        // list emptied.
        if (takePhotoMode == ScanType.PROBLEM) {
            resetToWholePageMode()
        }

        // One-shot size choice from the measured layout. A ratio below 0.65 picks an exact 9:16
        // match, otherwise 3:4; for example, 1080x2160 (0.5) gets 9:16 and 1536x2048 (0.75) gets
        // 3:4. Among the matching sizes, the biggest is kept.
        findViewById<FrameLayout>(R.id.camera_layout).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val cameraLayout = this@CameraActivity.findViewById<FrameLayout>(R.id.camera_layout)
                val layoutWidth = cameraLayout.measuredWidth
                val layoutHeight = cameraLayout.measuredHeight
                val layoutRatio = (layoutWidth * 1.0f) / layoutHeight
                val cameraSize = ArrayList<SizeSelector>()
                if (layoutRatio < 0.65f) {
                    cameraSize.add(
                        SizeSelectors.aspectRatio(
                            AspectRatio.parse("9:16"), 0f
                        )
                    )
                } else {
                    cameraSize.add(
                        SizeSelectors.aspectRatio(
                            AspectRatio.parse("3:4"), 0f
                        )
                    )
                }
                cameraSize.add(SizeSelectors.biggest())
                val selectSize = SizeSelectors.and(*cameraSize.toTypedArray())
                // The same selector goes to picture, preview stream and video, so the preview
                // frames and the captured picture share an aspect ratio.
                cameraView.setPictureSize(selectSize)
                cameraView.setPreviewStreamSize(selectSize)
                cameraView.setVideoSize(selectSize)
                // Removed on its first call, so the sizes are set only once even though later
                // layouts fire the observer again.
                cameraLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Returns the screen to the capture state. It shows album, close and the auto toggle, hides
     * the review controls, and empties the collected list. It also shows the auto or manual state
     * from the "auto_rect" setting, resets the tip, shows the overlay and shot box, turns the grid
     * off, and stores PROBLEM as the mode.
     */
    private fun resetToWholePageMode() {
        findViewById<TextView>(R.id.tv_auto_rect).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_album).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_close_camera).visibility = View.VISIBLE
        findViewById<TextView>(R.id.take_photo_again).visibility = View.GONE
        findViewById<ImageFilterView>(R.id.iv_preview).visibility = View.GONE
        findViewById<TextView>(R.id.tv_num).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE

        cropProblemModels.clear()
        if (AppSettings.getBooleanOrDefault("auto_rect", true)) {
            findViewById<TextView>(R.id.tv_auto_rect).setText("自动")
            findViewById<TextView>(R.id.tv_auto_rect).setTextColor(Color.parseColor("#FFC366"))
            // getDrawable may return null; the bounds are set only when a drawable exists, and a
            // null drawable leaves the text without a left icon.
            ContextCompat.getDrawable(this@CameraActivity, R.drawable.camera_icon_auto_rect).apply {
                this?.setBounds(0, 0, this.getMinimumWidth(), this.getMinimumHeight())
                findViewById<TextView>(R.id.tv_auto_rect).setCompoundDrawables(this, null, null, null)
            }
        } else {
            findViewById<TextView>(R.id.tv_auto_rect).setText("手动")
            findViewById<TextView>(R.id.tv_auto_rect).setTextColor(
                ContextCompat.getColor(
                    this@CameraActivity,
                    android.R.color.white
                )
            )
            ContextCompat.getDrawable(this@CameraActivity, R.drawable.camera_icon_manual).apply {
                this?.setBounds(0, 0, this.getMinimumWidth(), this.getMinimumHeight())
                findViewById<TextView>(R.id.tv_auto_rect).setCompoundDrawables(this, null, null,null)
            }
        }

        findViewById<TextView>(R.id.tv_tip).setText(getString(R.string.camera_take_photo_tip_whole_page))
        findViewById<DrawQuadrangleView>(R.id.draw_view).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_shot_box).visibility = View.VISIBLE
        cameraView.setGrid(Grid.OFF)
        // When enableChangeResult carries false, the observer in onCreate sets isFocusLocked and
        // rotates back to portrait if needed.
        viewModel.postEnableChange(false)
        AppSettings.putInt("take_photo_mode_v2", ScanType.PROBLEM.code)
    }

    /**
     * Checks run in this order: retake first, then the three views that open the crop-problem
     * screen, then the remaining ids. Each earlier branch returns before the later ones.
     */
    private fun handleClick(view: View?) {
        val id = view?.id
        //取消拍照预览
        if (id != null && id == R.id.take_photo_again) {
            cropProblemModels.clear()
            findViewById<ImageView>(R.id.iv_close_camera).visibility = View.VISIBLE
            findViewById<TextView>(R.id.take_photo_again).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_album).visibility = View.VISIBLE
            findViewById<ImageFilterView>(R.id.iv_preview).visibility = View.GONE
            findViewById<TextView>(R.id.tv_num).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE

            return
        }


        // The preview, count and arrow views all open the crop-problem screen with the collected
        // list and close this one. Outside PROBLEM mode they do nothing.
        val isTransition = id == R.id.tv_num || id == R.id.iv_preview || id == R.id.iv_arrow
        if (isTransition) {
            if (takePhotoMode == ScanType.PROBLEM) {
                if (CollectionUtils.isCollectionEmpty(cropProblemModels)) {
                    ToastUtils.showMessage(this@CameraActivity, "请先拍摄错题")
                    return
                }

                ARouter.getInstance().build("/camera/crop_problem")
                    .withParcelableArrayList(
                        "cropProblemModelList",
                        cropProblemModels
                    )
                    .navigation()
                finish()
            }
            return
        }

        when (id) {
            R.id.iv_close_camera -> {
                finish()
            }

            R.id.iv_take_picture -> {
                // A tap is ignored while the camera is closed or a picture is already being taken.
                // The 20-item cap blocks new shots once the list is full.
                if (cameraView.isOpened) {
                    if (cameraView.isTakingPicture) return
                    if (takePhotoMode == ScanType.PROBLEM) {
                        if (cropProblemModels.size >= 20) {
                            ToastUtils.showMessage(
                                this@CameraActivity,
                                "拍多题/拍试卷最多上传20张图片"
                            )
                            return
                        }
                        isCapturing = true
                        cameraView.takePicture()
                    }
                    isPhotoTaken = true
                }
            }

            // Request code 4 matches the album branch in onActivityResult, which sends the chosen
            // URIs to cropUris.
            R.id.iv_album -> {
                if (takePhotoMode == ScanType.PROBLEM) {
                    EasyPhotos.createAlbum(
                        this@CameraActivity,
                        false,
                        false,
                        GlideEngine.getInstance()
                    ).setPuzzleMenu(false).setCleanMenu(false).setCount(10)
                        .start(4)
                }
            }

            // Toggles only between TORCH and OFF; any state other than TORCH counts as off and
            // switches to TORCH.
            R.id.iv_flash -> {
                if (cameraView.getFlash() == Flash.TORCH) {
                    cameraView.setFlash(Flash.OFF)
                    findViewById<ImageView>(R.id.iv_flash).setImageResource(R.drawable.camera_icon_flash_unselect)
                } else {
                    cameraView.setFlash(Flash.TORCH)
                    findViewById<ImageView>(R.id.iv_flash).setImageResource(R.drawable.camera_icon_flash_selected)
                }
            }

            // The "auto_rect" setting stored here is read by the frame processor, onShake and
            // resetToWholePageMode. Turning it off clears and hides the overlay and drops
            // detectedPoints, so a later manual capture crops with no corners.
            R.id.tv_auto_rect -> {
                if (AppSettings.getBooleanOrDefault("auto_rect", true)) {
                    val drawQuadrangleView = findViewById<DrawQuadrangleView>(R.id.draw_view)
                    drawQuadrangleView.setPoints(null)
                    drawQuadrangleView.invalidate()
                    drawQuadrangleView.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_auto_rect).setText("手动")
                    findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
                    if (takePhotoMode == ScanType.PROBLEM) {
                        findViewById<TextView>(R.id.tv_tip).setText(getString(R.string.camera_take_photo_tip_whole_page))
                    }
                    findViewById<TextView>(R.id.tv_auto_rect).setTextColor(
                        ContextCompat.getColor(
                            this@CameraActivity,
                            android.R.color.white
                        )
                    )
                    ContextCompat.getDrawable(this@CameraActivity, R.drawable.camera_icon_manual).apply {
                        this?.setBounds(0, 0, this.getMinimumWidth(), this.getMinimumHeight())
                        findViewById<TextView>(R.id.tv_auto_rect).setCompoundDrawables(this, null, null, null)
                    }

                    AppSettings.putBoolean("auto_rect", false)
                    detectedPoints = null

                } else {
                    // Turning auto mode on only shows the overlay; the next processed frame starts
                    // a fresh baseline, since detectedPoints was cleared when auto mode was
                    // switched off.
                    findViewById<TextView>(R.id.tv_auto_rect).setText("自动")
                    findViewById<DrawQuadrangleView>(R.id.draw_view).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_auto_rect).setTextColor(Color.parseColor("#FFC366"))
                    ContextCompat.getDrawable(this@CameraActivity, R.drawable.camera_icon_auto_rect).apply {
                        this?.setBounds(0, 0, this.getMinimumWidth(), this.getMinimumHeight())
                        findViewById<TextView>(R.id.tv_auto_rect).setCompoundDrawables(this, null, null, null)
                    }
                    AppSettings.putBoolean("auto_rect", true)
                }
            }

        }
    }


    /**
     * Album, close and flash share one RotateAnimation with fillAfter, which rotates only their
     * drawing. Tip and shutter use the view animator, which changes their rotation property.
     * Clearing first stops any half-finished rotation before the new one starts.
     */
    private fun rotateToLandscape() {
        // 停止所有动画
        findViewById<ImageView>(R.id.iv_album).clearAnimation()
        findViewById<ImageView>(R.id.iv_close_camera).clearAnimation()
        findViewById<ImageView>(R.id.iv_flash).clearAnimation()
        findViewById<TextView>(R.id.tv_tip).clearAnimation()
        findViewById<ImageView>(R.id.iv_take_picture).clearAnimation()

        // 创建并启动旋转动画
        val rotateAnimation = RotateAnimation(
            0f, 90f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 600
            fillAfter = true
        }

        findViewById<ImageView>(R.id.iv_album).startAnimation(rotateAnimation)
        findViewById<ImageView>(R.id.iv_close_camera).startAnimation(rotateAnimation)
        findViewById<ImageView>(R.id.iv_flash).startAnimation(rotateAnimation)
        findViewById<TextView>(R.id.tv_tip).animate()
            .rotation(90f)
            .setDuration(600)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // The landscape tip text appears only after the 600 ms rotation ends.
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<TextView>(R.id.tv_tip).text =
                        getString(R.string.camera_take_photo_tip_land)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }).start()

        findViewById<ImageView>(R.id.iv_take_picture).animate()
            .rotation(90f)
            .setDuration(600)
            .start()

        // 更新方向和状态
        orientationState = LANDSCAPE_STATE
    }

    /**
     * Mirror of rotateToLandscape from 90° back to 0°. The tip text is reset only in PROBLEM mode,
     * and only after the animation ends.
     */
    private fun rotateToPortrait() {
        // 停止所有动画
        findViewById<ImageView>(R.id.iv_album).clearAnimation()
        findViewById<ImageView>(R.id.iv_close_camera).clearAnimation()
        findViewById<ImageView>(R.id.iv_flash).clearAnimation()
        findViewById<TextView>(R.id.tv_tip).clearAnimation()
        findViewById<ImageView>(R.id.iv_take_picture).clearAnimation()

        // 创建并启动旋转动画
        val rotateAnimation = RotateAnimation(
            90f, 0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 600
            fillAfter = true
        }

        findViewById<ImageView>(R.id.iv_album).startAnimation(rotateAnimation)
        findViewById<ImageView>(R.id.iv_close_camera).startAnimation(rotateAnimation)
        findViewById<ImageView>(R.id.iv_flash).startAnimation(rotateAnimation)

        findViewById<TextView>(R.id.tv_tip).animate()
            .rotation(0f)
            .setDuration(600)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (takePhotoMode == ScanType.PROBLEM) {
                        findViewById<TextView>(R.id.tv_tip).text =
                            getString(R.string.camera_take_photo_tip_whole_page)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }).start()

        findViewById<ImageView>(R.id.iv_take_picture).animate()
            .rotation(0f)
            .setDuration(600)
            .start()

        // 更新方向和状态
        orientationState = PORTRAIT_STATE
    }

    /**
     * Does nothing once 20 items are collected. Otherwise it starts deep processing of the crop's
     * color image in PROBLEM mode, shows the cropped bitmap over the preview and clears the
     * overlay. After 500 ms it starts the fly-in animation, which is posted on the view rather
     * than on mainHandler.
     */
    private fun addCropPreview(model: Pair<CropProblemModel, Bitmap>) {
        if (cropProblemModels.size >= 20) {
            return
        }
        if (takePhotoMode == ScanType.PROBLEM) {
            DeepProcessCache.startProcess(model.first.colorUrl)
        }

        // 显示裁剪预览
        findViewById<ImageView>(R.id.frame_preview).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.frame_preview).setImageBitmap(model.second)
        findViewById<DrawQuadrangleView>(R.id.draw_view).setPoints(null)
        findViewById<DrawQuadrangleView>(R.id.draw_view).invalidate()

        findViewById<ImageView>(R.id.frame_preview).postDelayed({
            startPreviewAnimation(this@CameraActivity, model)
        }, 500)
    }

    /**
     * The album button is unclickable while the animation runs. When it ends, the model is added
     * if absent, the screen switches to the review controls with the new thumbnail and count, and
     * isCapturing is lowered so detection resumes.
     */
    private fun startPreviewAnimation(activity: CameraActivity, pair: Pair<CropProblemModel, Bitmap>) {
        // 设置动画监听
        activity.frameCropAnimation.setAnimationListener(
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    activity.findViewById<ImageView>(R.id.iv_album).isClickable = false
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // 添加到当前缓存中，避免重复添加
                    if (!activity.cropProblemModels.contains(pair.first)) {
                        activity.cropProblemModels.add(pair.first)
                    }

                    activity.findViewById<ImageView>(R.id.iv_close_camera).clearAnimation()
                    activity.findViewById<ImageView>(R.id.iv_close_camera).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.take_photo_again).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.iv_album).visibility = View.GONE
                    activity.findViewById<ImageFilterView>(R.id.iv_preview).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.tv_num).visibility = View.VISIBLE
                    activity.findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE

                    activity.findViewById<ImageFilterView>(R.id.iv_preview).setImageBitmap(pair.second)
                    // Shows the list size after the add, e.g. 3 after the third distinct crop.
                    activity.findViewById<TextView>(R.id.tv_num).setText(activity.cropProblemModels.size.toString())

                    activity.findViewById<ImageView>(R.id.frame_preview).clearAnimation()
                    activity.findViewById<ImageView>(R.id.frame_preview).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.tv_tip).text =
                        activity.getString(R.string.camera_take_photo_tip_whole_page)
                    activity.findViewById<ImageView>(R.id.iv_album).isClickable = true
                    activity.isCapturing = false

                    // The listener removes itself so the shared animation keeps no reference to
                    // this pair once it has finished.
                    animation?.setAnimationListener(null)
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            }
        )

        // 启动预览动画
        activity.findViewById<ImageView>(R.id.frame_preview).startAnimation(activity.frameCropAnimation)
    }

    /**
     * Hides the navigation bar in sticky immersive mode, subscribes to the three view-model
     * results, and initialises the classifier used by the frame processor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 隐藏导航栏（粘性沉浸模式）
        window?.decorView?.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )


        // Loading is hidden on every emission, including null. An error shows its message and
        // releases the capture flag. On success, the first element of each pair goes to the
        // group-crop screen under request code 3.
        viewModel.multiCropResult.observe(this) {
            hideLoading()
            if (null == it) {
                return@observe
            }
            if (null != it.error) {
                ToastUtils.showMessage(this, it.error.message)
                isCapturing = false
                return@observe
            }
            isCapturing = false
            val list = ArrayList<CropProblemModel>()
            it.data?.forEach { pair -> list.add(pair.first) }

            ARouter.getInstance().build("/camera/quadrangle_crop_group")
                .withParcelableArrayList("cropProblemModelList", list)
                .navigation(
                    this@CameraActivity,
                    3
                )
        }

        // detectedPoints is cleared for every emission, so the next frame starts a new baseline.
        // An error releases isCapturing right away; on success it stays raised until the preview
        // animation ends.
        viewModel.singleCropResult.observe(this) {
            detectedPoints = null
            if (null == it) {
                return@observe
            }

            if (null != it.error) {
                ToastUtils.showMessage(this, it.error.message)
                isCapturing = false
                return@observe
            }

            addCropPreview(it.data!!)
        }

        // A true value unlocks landscape rotation. A false value locks it and brings the controls
        // back to portrait at once.
        viewModel.enableChangeResult.observe(this) {
            if (it.data) {
                // 接收到 true，禁用锁定功能
                isFocusLocked = false
            } else {
                // 接收到 false，启用锁定功能
                isFocusLocked = true
                // 如果当前不是竖屏状态，立即切换为竖屏
                if (orientationState != PORTRAIT_STATE) {
                    rotateToPortrait()
                }
            }
        }

        // Initialised here so the classifier exists before frames are processed; onDestroy
        // releases it.
        ImageClassifier.getInstance().init()
    }

    /**
     * Destroys the camera, stops the flash animation, and drops pending focus posts before
     * releasing the classifier.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraView.destroy()
        findViewById<View>(R.id.view_take_picture_animate).clearAnimation()
        mainHandler.removeCallbacksAndMessages(null)
        ImageClassifier.getInstance().release()
    }

    /**
     * The 500 ms delay gives the camera time to open before focusing at the centre.
     */
    override fun onResume() {
        super.onResume()
        // 相机打开后，延迟触发对焦
        mainHandler.postDelayed({ centerCameraFocus(this@CameraActivity) }, 500)
    }

    private fun centerCameraFocus(activity: CameraActivity) {
        activity.cameraView.startAutoFocus(activity.cameraView.width / 2f, activity.cameraView.height / 2f)
    }

    /**
     * Each stability report from the focus accelerometer refocuses at the centre of the camera
     * view.
     */
    override fun onFocusStable() {
        cameraView.startAutoFocus(cameraView.width / 2f, cameraView.height / 2f)

    }

    /**
     * Applies only in PROBLEM mode, with auto mode on and no capture in flight. It drops the
     * baseline so stable-frame counting restarts, and clears the overlay and tip on the UI thread.
     */
    override fun onShake() {
        if (takePhotoMode == ScanType.PROBLEM && !isCapturing && AppSettings.getBooleanOrDefault(
                "auto_rect", true
            )
        ) {
            detectedPoints = null
            runOnUiThread {
                findViewById<DrawQuadrangleView>(R.id.draw_view).setPoints(null)
                findViewById<DrawQuadrangleView>(R.id.draw_view).invalidate()
                findViewById<TextView>(R.id.tv_tip).setText(
                    getString(
                        R.string.camera_take_photo_tip_whole_page
                    )
                )
            }
        }
    }

    /**
     * Id of the camera view in this activity's layout.
     */
    override fun getCameraViewId(): Int {
        return R.id.camera
    }

    /**
     * Camera errors are logged under the "Camera" tag and reported as caught exceptions; no UI
     * change or retry follows.
     */
    override fun onCameraError(exception: CameraException) {
        com.elvishew.xlog.XLog.tag("Camera").build().e("camera error callback", exception)
        CrashReport.postCatchedException(exception)
    }

    /**
     * Outside PROBLEM mode, the result is ignored. In PROBLEM mode, the flash animation plays and
     * the picture is decoded to a bitmap within 4000x4000. The callback hands it to cropping
     * together with the corners detected so far.
     */
    override fun onPictureTaken(result: PictureResult) {
        if (takePhotoMode == ScanType.PROBLEM) {
            //显示拍照动画
            takePictureAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    findViewById<View>(R.id.view_take_picture_animate).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<View>(R.id.view_take_picture_animate).visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })

            findViewById<View>(R.id.view_take_picture_animate).startAnimation(takePictureAnimation)

            // 将 PictureResult 转换为 Bitmap
            result.toBitmap(4000, 4000) { originalBitmap: Bitmap? ->
                detectCornersFromBitmap(this@CameraActivity, originalBitmap)
            }

            return
        }

    }

    /**
     * The corners are read when the bitmap is ready, not when the shutter fired; the crop result
     * arrives through singleCropResult.
     */
    private fun detectCornersFromBitmap(activity: CameraActivity, originalBitmap: Bitmap?) {
        activity.viewModel.cropBitmap(
            originalBitmap,
            activity.detectedPoints
        )
    }

    override fun onClick(v: View?) {
        handleClick(v)
    }

    /**
     * Called by RectDetector, which receives this activity as its listener in the frame processor;
     * the tip update is posted to the UI thread.
     */
    override fun onRectFound() {
        runOnUiThread {
            if (takePhotoMode == ScanType.PROBLEM) {
                findViewById<TextView>(R.id.tv_tip).setText("捕捉中...\n请保持稳定")
            }
        }
    }


    override fun onAngleDecreased() {
        onPortrait()
    }

    override fun onAngleIncreased() {
        onLandscape()
    }

    /**
     * Ignores isFocusLocked, so a locked screen can still return to portrait, while onLandscape
     * refuses to rotate.
     */
    override fun onPortrait() {
        if (isPhotoTaken)
            return
        if (orientationState != PORTRAIT_STATE) {
            rotateToPortrait()
        }
    }

    override fun onLandscape() {
        if (isPhotoTaken)
            return

        if (!isFocusLocked && orientationState != LANDSCAPE_STATE) {
            rotateToLandscape()
        }
    }

    /**
     * Request 4 sends album URIs to cropUris in PROBLEM mode, showing loading and blocking
     * detection until the multi-crop result arrives. Request 2 passes its result to the caller and
     * closes. Request 3 merges crops returned from the group screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4
            && Activity.RESULT_OK == resultCode
        ) { //相册选择结果
            val list = ArrayList<Uri>()
            val photos = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
            photos?.forEach { list.add(it.uri) }
            if (takePhotoMode == ScanType.PROBLEM) {
                showLoading()
                isCapturing = true
                viewModel.cropUris(list)
            }
            return
        }

        if (requestCode == 2
            && Activity.RESULT_OK == resultCode
        ) { //取图结果
            setResult(Activity.RESULT_OK, data)
            finish()
            return
        }

        if (requestCode == 3
            && Activity.RESULT_OK == resultCode
        ) {
            val list =
                data?.getParcelableArrayListExtra<CropProblemModel>("cropProblemModelList")
            // Every returned item is appended directly; only the first also goes through
            // addCropPreview. For 3 items, all 3 are added, and the preview's end check finds the
            // first already present, so the count shows the full total. If the list reaches 20,
            // the preview is skipped.
            list?.forEachIndexed { index, item ->
                cropProblemModels.add(item)
                if (index == 0) {
                    addCropPreview(Pair.create(item, BitmapUtils.decodeFilePath(item.colorUrl)))
                }
            }
        }
    }

}
