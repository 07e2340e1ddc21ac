/*
 * Shows a full-screen dialog that cannot be cancelled and plays one GIF per step, moving through
 * three steps on its own. showStep picks a title image and GIF from the step field, and loadGif
 * fetches that GIF with Glide. When the GIF is ready, loopGif plays it once, then advances step
 * and calls showStep again. Clicks go from onClick through the SingleClickManager aspect and
 * SampleDialogOnClickWrapper to handleClick, which confirms, dismisses or jumps to a chosen step.
 * The companion's init block sets the join-point signature that onClick needs.
 */
package com.orange.note.camera.widget

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.orange.note.camera.R
import com.orange.note.singleclick.SingleClickManager
import kotlinx.android.synthetic.main.camera_dialog_sample.*
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

class PageSampleDialog(context: Context) : Dialog(context, R.style.common_Dialog),
    View.OnClickListener {

    /**
     * Receives onConfirm when tv_sample is tapped; if null, confirming only dismisses the dialog.
     */
    private var listener: Callback? = null
    /**
     * Current step, expected in 1..3; any other value makes showStep change nothing. It is public,
     * so a caller can pick the starting step before onCreate runs.
     */
    var step: Int = 1
    /**
     * Latest GIF delivered by Glide; loopGif sets its loop count, registers the step-advance
     * callback on it and starts it.
     */
    private var gifDrawable: GifDrawable? = null

    fun setListener(listener: Callback?) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        // The click is routed through the single-click aspect, which then runs handleClick
        val joinPoint = Factory.makeJP(sJoinPointSignature, this, this, v)
        // The array order this, v, joinPoint must match the casts in
        // SampleDialogOnClickWrapper.run.
        SingleClickManager.aspectOf().aroundClick(SampleDialogOnClickWrapper(arrayOf(this, v, joinPoint)).e(69648))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_dialog_sample)
        // Stretches the dialog window to fill the screen in both directions.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        tv_sample.setOnClickListener(this)
        iv_cancel.setOnClickListener(this)
        view_step_1.setOnClickListener(this)
        view_step_2.setOnClickListener(this)
        view_step_3.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = "批量整理错题"

        // The back key and outside touches can't close the dialog, so only tv_sample or iv_cancel
        // dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Loads the GIF for whatever step is set at this point, which is 1 unless a caller changed
        // it.
        showStep()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private fun showStep() {
        var stepTitleRes: Int? = null
        var gifUrl: String? = null

        // For any step outside 1..3 both values stay null, so the lets below are skipped and the
        // previous step stays on screen.
        when (step) {
            1 -> {
                stepTitleRes = R.drawable.camera_icon_dialog_sample_title_stpe1
                gifUrl = "https://m.sample-host.example/gif/gif_page_sample_stpe1.gif"
            }
            2 -> {
                stepTitleRes = R.drawable.camera_icon_dialog_sample_title_stpe2
                gifUrl = "https://m.sample-host.example/gif/gif_page_sample_stpe2.gif"
            }
            3 -> {
                stepTitleRes = R.drawable.camera_icon_dialog_sample_title_stpe3
                gifUrl = "https://m.sample-host.example/gif/gif_page_sample_stpe3.gif"
            }
            else -> {
            }
        }
        stepTitleRes?.let {
            ll_sample_step_title.setBackgroundResource(it)
        }
        gifUrl?.let {
            loadGif(it)
        }
    }

    private fun loadGif(gifUrl: String) {
        Glide.D(context).x().load(gifUrl)
            .L1(object : RequestListener<GifDrawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    e?.printStackTrace()
                    // Under Glide's RequestListener contract, true marks the failure as handled,
                    // so the target's own failure handling is skipped and the error is only
                    // printed.
                    return true
                }

                override fun onResourceReady(
                    resource: GifDrawable,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    gifDrawable = resource
                    // One loop per play lets the step advance when playback finishes instead of
                    // repeating.
                    resource.setLoopCount(1)
                    loopGif()
                    // false lets Glide still place the GIF into iv_sample_step_gif as usual.
                    return false
                }

            })
            .into(iv_sample_step_gif)
    }

    // Plays the current step once, then moves on to the next step
    private fun loopGif() {
        gifDrawable?.setLoopCount(1)
        gifDrawable?.b(object : Animatable2Compat.AnimationCallback() {
            override fun b(drawable: Drawable?) {
                super.b(drawable)
                gifDrawable?.d(this)
                // Wraps around: from step 3, step++ gives 4, which is reset to 1, so the order
                // runs 1, 2, 3, 1 and so on.
                step++
                if (step > 3) {
                    step = 1
                }
                // Loads the next step's GIF; its ready handler calls loopGif again, which keeps
                // the cycle going.
                showStep()
            }

            override fun c(drawable: Drawable?) {
                super.c(drawable)
            }
        })
        gifDrawable?.start()
    }

    interface Callback {
        fun onConfirm()
    }

    companion object {
        /**
         * Describes the onClick execution once; each click's join point is built from it.
         */
        private lateinit var sJoinPointSignature: JoinPoint.StaticPart

        /**
         * Runs when the class is initialized, so the lateinit signature is set before any instance
         * can call onClick.
         */
        init {
            initJoinPoints()
        }

        private fun initJoinPoints() {
            val factory = Factory("PageSampleDialog.kt", PageSampleDialog::class.java)
            sJoinPointSignature = factory.V(
                "method-execution", factory.S("1", "onClick", "com.orange.note.camera.widget.PageSampleDialog", "android.view.View", "v", "", "void"), 45)
        }

        @JvmStatic
        internal fun handleClick(
            dialog: PageSampleDialog,
            v: View?,
            joinPoint: JoinPoint
        ) {
            // A null view or an unknown id matches no branch and does nothing.
            when (v?.id) {
                R.id.tv_sample -> {
                    // The listener is notified before the dialog closes.
                    dialog.listener?.onConfirm()
                    dialog.dismiss()
                }
                R.id.iv_cancel -> dialog.dismiss()
                R.id.view_step_1 -> {
                    // Tapping the step already shown does nothing, so its GIF isn't reloaded;
                    // tapping another step jumps there and loads its GIF.
                    if (dialog.step != 1) {
                        dialog.step = 1
                        dialog.showStep()
                    }
                }
                R.id.view_step_2 -> {
                    if (dialog.step != 2) {
                        dialog.step = 2
                        dialog.showStep()
                    }
                }
                R.id.view_step_3 -> {
                    if (dialog.step != 3) {
                        dialog.step = 3
                        dialog.showStep()
                    }
                }
            }
        }
    }
}
