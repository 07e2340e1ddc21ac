/*
 * Shows a full-screen dialog that cannot be cancelled. It reuses the camera_dialog_sample layout,
 * hides the step title row, shows tv_info and plays a single GIF that loops without end. Clicks go
 * from onClick through the SingleClickManager aspect and PaperSampleOnClickWrapper to handleClick.
 * There, tv_sample notifies the listener and dismisses the dialog, and iv_cancel only dismisses
 * it.
 */
package com.orange.note.camera.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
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

class PaperSampleDialog(context: Context) : Dialog(context, R.style.common_Dialog),
    View.OnClickListener {

    /**
     * Receives onConfirm when tv_sample is tapped; if null, only the dismissal happens.
     */
    private var listener: Callback? = null
    private var gifDrawable: GifDrawable? = null

    fun setListener(listener: Callback?) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        // The click is routed through the single-click aspect, which then runs handleClick
        val joinPoint = Factory.makeJP(sJoinPointSignature, this, this, v)
        // The array order this, v, joinPoint must match the casts in
        // PaperSampleOnClickWrapper.run.
        SingleClickManager.aspectOf().aroundClick(PaperSampleOnClickWrapper(arrayOf(this, v, joinPoint)).e(69648))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_dialog_sample)
        // Stretches the dialog window to fill the screen in both directions.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Only these two views get the listener; the step views in the shared layout stay unwired,
        // and handleClick has no branch for them.
        tv_sample.setOnClickListener(this)
        iv_cancel.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = "拍试卷"
        // This dialog has no steps, so the shared layout's step title row is hidden and the info
        // text is shown in its place.
        findViewById<LinearLayout>(R.id.ll_sample_step_title).visibility = View.GONE
        findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE

        // The back key and outside touches can't close the dialog, so only tv_sample or iv_cancel
        // dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        showFirstStep()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private fun showFirstStep() {
        val gifUrl = "https://m.sample-host.example/gif/gif_paper_sample_stpe1.gif"
        loadGif(gifUrl)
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
                    // -1 is GifDrawable's loop-forever value, so this GIF keeps repeating instead
                    // of handing off to a next step.
                    resource.setLoopCount(-1)
                    // false lets Glide still place the GIF into iv_sample_step_gif as usual.
                    return false
                }

            })
            .into(iv_sample_step_gif)
    }

    interface Callback {
        fun onConfirm()
    }

    companion object {
        private lateinit var sJoinPointSignature: JoinPoint.StaticPart

        /**
         * Runs when the class is initialized, so the lateinit signature is set before any instance
         * can call onClick.
         */
        init {
            initJoinPoints()
        }

        private fun initJoinPoints() {
            val factory = Factory("PaperSampleDialog.kt", PaperSampleDialog::class.java)
            sJoinPointSignature = factory.V(
                "method-execution", factory.S("1", "onClick", "com.orange.note.camera.widget.PaperSampleDialog", "android.view.View", "v", "", "void"), 43)
        }

        @JvmStatic
        internal fun handleClick(dialog: PaperSampleDialog, v: View?, joinPoint: JoinPoint) {
            // A null view or any other id falls into the empty else and does nothing.
            when (v?.id) {
                R.id.tv_sample -> {
                    dialog.listener?.onConfirm()
                    dialog.dismiss()
                }
                R.id.iv_cancel -> dialog.dismiss()
                else -> {
                }
            }
        }
    }
}
