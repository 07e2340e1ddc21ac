/*
 * Shows a full-screen dialog that cannot be cancelled by the usual means and walks through three
 * sample steps, each with a title background and an animated GIF loaded by Glide. The step field
 * selects which title and GIF updateStepView applies. Tapping a step view sets it directly, while
 * the end of each GIF's single play advances it, wrapping from 3 back to 1, so the steps cycle on
 * their own. The confirm view notifies listener and then dismisses, and the cancel view only
 * dismisses.
 */
package com.orange.note.camera.widget

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.orange.note.camera.R
import com.orange.note.singleclick.SingleClick

class SingleSampleDialog(context: Context) : Dialog(context, R.style.common_Dialog), View.OnClickListener {

    private var gifDrawable : GifDrawable? = null // GifDrawable

    /**
     * Current step, read by updateStepView. Values other than 1, 2 or 3 match no branch, so the
     * title and GIF stay as they are. Setting it from outside after onCreate has no visible effect
     * until updateStepView runs again.
     */
    var step = 1
    /**
     * Called only from the confirm view's click, just before the dialog dismisses.
     */
    var listener : SampleClickListener? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_dialog_sample)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<TextView>(R.id.tv_sample).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.view_step_1).setOnClickListener(this)
        findViewById<View>(R.id.view_step_2).setOnClickListener(this)
        findViewById<View>(R.id.view_step_3).setOnClickListener(this)

        // Back presses and outside touches can't close the dialog; only the confirm and cancel
        // views do.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Applies the initial step only after setContentView, since updateStepView looks its views
        // up by id.
        updateStepView()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private fun updateStepView() {
        var titlRes: Int? = null
        var gifUrl: String? = null
        when (step) {
            1 -> {
                titlRes = R.drawable.camera_icon_dialog_sample_title_stpe1
                gifUrl = "https://m.sample-cdn.example/gif/gif_single_sample_stpe1.gif"
            }
            2 -> {
                titlRes = R.drawable.camera_icon_dialog_sample_title_stpe2
                gifUrl = "https://m.sample-cdn.example/gif/gif_single_sample_stpe2.gif"
            }
            3 -> {
                titlRes = R.drawable.camera_icon_dialog_sample_title_stpe3
                gifUrl = "https://m.sample-cdn.example/gif/gif_page_sample_stpe3.gif"
            }
        }
        // Both values stay null when step is outside 1–3, so neither the background nor the GIF is
        // touched.
        titlRes?.let { findViewById<LinearLayout>(R.id.ll_sample_step_title).setBackgroundResource(it) }
        gifUrl?.let {
           loadGif(gifUrl)
        }
    }

    private fun loadGif(url: String) {
        // Each call starts a new Glide request into the same ImageView, which replaces whatever
        // request that view held before.
        Glide.with(context).asGif().load(url).listener(object : RequestListener<GifDrawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                e?.printStackTrace()
                // Returning true tells Glide the failure was handled, so the target's own failure
                // handling is skipped.
                return true
            }

            override fun onResourceReady(
                resource: GifDrawable,
                model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Kept so loadNextFrame can attach the end-of-play callback to this drawable.
                gifDrawable = resource
                resource.setLoopCount(1)
                loadNextFrame()
                // Returning false lets Glide still put the drawable into the ImageView.
                return false
            }
        }).into(findViewById<ImageView>(R.id.iv_sample_step_gif))
    }


    @SingleClick
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_sample -> {
                listener?.onConfirm();
                dismiss()
            }
            R.id.iv_cancel -> {
                dismiss()
            }
            R.id.view_step_1 -> {
                // Tapping the step already shown does nothing, so its GIF is not reloaded.
                if (step != 1) {
                    step = 1
                    updateStepView()
                }

            }
            R.id.view_step_2 -> {
                if (step != 2) {
                    step = 2
                    updateStepView()
                }

            }
            R.id.view_step_3 -> {
                if (step != 3) {
                    step = 3
                    updateStepView()
                }

            }
        }
    }

    // Plays the gif once and moves on to the next step when it ends
    private fun loadNextFrame(){
        gifDrawable?.setLoopCount(1)
        gifDrawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback(){
            override fun onAnimationEnd(drawable: Drawable?) {
                super.onAnimationEnd(drawable)
                // Removed first so this callback fires only once for this drawable.
                gifDrawable?.unregisterAnimationCallback(this)
                // Example: step 3 becomes 4, which wraps to 1, and updateStepView loads the first
                // GIF again.
                step++
                if(step > 3){
                    step = 1
                }
                updateStepView()
            }

            override fun onAnimationStart(drawable: Drawable?) {
                super.onAnimationStart(drawable)
            }

        })
        // Starts playback; onAnimationEnd above runs after the single loop.
        gifDrawable?.start()
    }

    /**
     * Implemented by the caller to react when the user confirms the sample.
     */
    interface SampleClickListener {
        fun onConfirm()
    }
}
