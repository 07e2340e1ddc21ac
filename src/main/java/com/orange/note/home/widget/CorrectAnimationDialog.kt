/*
 * Shows a brief animated badge: the caller picks a label and background, either directly through
 * initInfo or by mapping numeric mode and status codes in showStatusWithExtra, and every one of
 * these paths ends in startAnimation. The layout, messageView and animator are only created in
 * onCreate, which Dialog runs on the first show(), so show() has to come before a label is set;
 * until then each setter does nothing because messageView is null. startAnimation plays a
 * one-second pulse on the text view and posts dismissTask on a main-looper handler to close the
 * dialog after the same second. onDetachedFromWindow cancels both, so neither outlives the window.
 */
package com.orange.note.home.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.TextView
import com.orange.note.common.AppSettings
import com.orange.note.home.R

/**
 * Uses the home_Dialog style; one instance can be shown repeatedly, and each new label restarts
 * both the pulse and the dismiss timer.
 */
class CorrectAnimationDialog(ctx: Context) : Dialog(ctx, R.style.home_Dialog) {

    /**
     * Null until onCreate finds tv_msg; every label and animation call goes through ?. so calls
     * made earlier are silently skipped.
     */
    var messageView: TextView? = null
    /**
     * Keyframes 0.5, 1, 0.5 make the view reach full opacity and size at the midpoint and return
     * to half alpha and half scale at the end; scaleX and scaleY share the same values so the text
     * scales uniformly.
     */
    val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f, 0.5f)
    val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f, 0.5f)
    val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f, 0.5f)
    /**
     * Built in onCreate from the three holders with a 1000 ms duration, the same delay used for
     * dismissTask, so the dialog closes as the pulse finishes.
     */
    var animator: ValueAnimator? = null
    /**
     * Bound to the main looper so the posted dismiss() runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * removeCallbacks matches this object by identity, so a pending dismissal is only cancelled
     * while this property still holds the Runnable that was posted.
     */
    var dismissTask: Runnable = Runnable {
        dismiss()
    }

    @Deprecated(
        "废弃代码",
        ReplaceWith("initInfo(label:String, drawableRes: Int)")
    )
    /**
     * Passes null for flag and leaves level null, so mode 4 always takes the flag-false branch
     * from here.
     */
    fun showStatus(mode: Int?, status: Int?, score: String?, scoreMode: Int? = 0, reviseStatus: Int? = 0) =
        showStatusWithExtra(mode, status, score, scoreMode, reviseStatus, null)

    @Deprecated(
        "废弃代码",
        ReplaceWith("initInfo(label:String, drawableRes: Int)")
    )
    /**
     * Chooses a background drawable and label from mode, status and the sub-codes, then starts the
     * animation even when the label ends up empty. Branches that end in an empty label set no
     * background, so the previous background stays. A null score is inserted as the text null by
     * Kotlin string concatenation and templates.
     */
    fun showStatusWithExtra(
        mode: Int?,
        status: Int?,
        score: String?,
        scoreMode: Int? = 0,
        reviseStatus: Int? = 0,
        flag: Boolean? = null,
        level: String? = null
    ) {

        messageView?.apply {
            // A null mode, or any value other than 3 and 4, takes the else branch.
            when (mode) {
                // Mode 3 reads only status, score and reviseStatus; scoreMode, flag and level are
                // ignored.
                3 -> {
                    val label: String
                    when (status) {
                        70 -> {
                            setBackgroundResource(R.drawable.home_correct_animation_theme)
                            label = "缺考"
                        }
                        80 -> {
                            setBackgroundResource(R.drawable.home_correct_animation_theme)
                            label = "已撤销"
                        }
                        40 -> {
                            // Example: status 40 with score "A" gives the label "等级A".
                            label = "等级$score"
                            setBackgroundResource(R.drawable.home_correct_animation_theme)
                        }
                        60 -> {
                            setBackgroundResource(R.drawable.home_correct_animation_theme)
                            label = "已统计"
                        }
                        50 -> {
                            // Only reviseStatus 0 and 10 are mapped; null or any other value
                            // leaves an empty label.
                            when (reviseStatus) {
                                0 -> {
                                    setBackgroundResource(R.drawable.home_correct_animation_error)
                                    label = "未订正"
                                }
                                10 -> {
                                    setBackgroundResource(R.drawable.home_correct_animation_correct)
                                    label = "已订正"
                                }
                                else -> {
                                    label = ""
                                }
                            }
                        }
                        else -> {
                            label = ""
                        }
                    }

                    text = label
                    startAnimation()

                }
                4 -> {
                    // flag is Boolean?, so both null and false take the else branch.
                    if (flag == true) {
                        val label: String
                        when (status) {
                            70 -> {
                                setBackgroundResource(R.drawable.home_correct_animation_theme)
                                label = "缺考"
                            }
                            80 -> {
                                setBackgroundResource(R.drawable.home_correct_animation_theme)
                                label = "已撤销"
                            }
                            // Both 10 and 40 show the level label here, unlike the flag-false
                            // branch where status 10 can show a total instead.
                            10, 40 -> {
                                setBackgroundResource(R.drawable.home_correct_animation_theme)
                                label = "等级$score"
                            }
                            0 -> {
                                setBackgroundResource(R.drawable.home_correct_animation_error)
                                label = "批错"
                            }
                            60 -> {
                                setBackgroundResource(R.drawable.home_correct_animation_theme)
                                label = "已统计"
                            }
                            50 -> {
                                when (reviseStatus) {
                                    0 -> {
                                        setBackgroundResource(R.drawable.home_correct_animation_error)
                                        label = "未订正"
                                    }
                                    10 -> {
                                        setBackgroundResource(R.drawable.home_correct_animation_correct)
                                        label = "已订正"
                                    }
                                    else -> {
                                        label = ""
                                    }
                                }
                            }
                            else -> {
                                label = ""
                            }
                        }
                        text = label
                        startAnimation()

                    } else {
                        val label: String
                        when (status) {
                            70 -> {
                                setBackgroundResource(R.drawable.home_correct_animation_theme)
                                label = "缺考"
                            }
                            80 -> {
                                setBackgroundResource(R.drawable.home_correct_animation_theme)
                                label = "已撤销"
                            }
                            0 -> {
                                // Any scoreMode other than 10, including null, takes the error
                                // drawable. Example: scoreMode 10 with score "3" gives "加3分" on
                                // the correct drawable, while scoreMode 0 with the same score
                                // gives "扣3分" on the error drawable.
                                if (scoreMode == 10) {
                                    setBackgroundResource(R.drawable.home_correct_animation_correct)
                                    label = "加" + score + "分"
                                } else {
                                    setBackgroundResource(R.drawable.home_correct_animation_error)
                                    label = "扣" + score + "分"
                                }
                            }
                            10 -> {
                                setBackgroundResource(R.drawable.home_correct_animation_theme)
                                // level is compared as a string, so only exactly "10" selects the
                                // total prefix; null or any other value selects the level prefix.
                                label = if ("10" == level) {
                                    "总分$score"
                                } else {
                                    "等级$score"
                                }
                            }
                            // Status 20 is handled exactly like status 0.
                            20 -> {
                                if (scoreMode == 10) {
                                    setBackgroundResource(R.drawable.home_correct_animation_correct)
                                    label = "加" + score + "分"
                                } else {
                                    setBackgroundResource(R.drawable.home_correct_animation_error)
                                    label = "扣" + score + "分"
                                }
                            }
                            30 -> {
                                // Unlike statuses 0 and 20, a null scoreMode here falls to the
                                // empty label rather than to the error drawable.
                                when (scoreMode) {
                                    0 -> {
                                        setBackgroundResource(R.drawable.home_correct_animation_error)
                                        label = "扣分模式"
                                    }
                                    10 -> {
                                        setBackgroundResource(R.drawable.home_correct_animation_correct)
                                        label = "加分模式"
                                    }
                                    else -> {
                                        label = ""
                                    }
                                }
                            }
                            60 -> {
                                setBackgroundResource(R.drawable.home_correct_animation_theme)
                                label = "已统计"
                            }

                            50 -> {
                                when (reviseStatus) {
                                    0 -> {
                                        setBackgroundResource(R.drawable.home_correct_animation_error)
                                        label = "未订正"
                                    }
                                    10 -> {
                                        setBackgroundResource(R.drawable.home_correct_animation_correct)
                                        label = "已订正"
                                    }
                                    else -> {
                                        label = ""
                                    }
                                }
                            }
                            else -> {
                                label = ""
                            }
                        }
                        text = label
                        startAnimation()
                    }
                }

                else -> {

                    // Same table as the mode-4 flag-false branch, except that status 10 always
                    // uses the total prefix and level is never read.
                    val label: String
                    when (status) {
                        70 -> {
                            setBackgroundResource(R.drawable.home_correct_animation_theme)
                            label = "缺考"
                        }
                        80 -> {
                            setBackgroundResource(R.drawable.home_correct_animation_theme)
                            label = "已撤销"
                        }
                        0 -> {
                            if (scoreMode == 10) {
                                setBackgroundResource(R.drawable.home_correct_animation_correct)
                                label = "加" + score + "分"
                            } else {
                                setBackgroundResource(R.drawable.home_correct_animation_error)
                                label = "扣" + score + "分"
                            }
                        }
                        10 -> {
                            setBackgroundResource(R.drawable.home_correct_animation_theme)
                            label = "总分" + score
                        }
                        20 -> {
                            if (scoreMode == 10) {
                                setBackgroundResource(R.drawable.home_correct_animation_correct)
                                label = "加" + score + "分"
                            } else {
                                setBackgroundResource(R.drawable.home_correct_animation_error)
                                label = "扣" + score + "分"
                            }
                        }
                        30 -> {
                            when (scoreMode) {
                                0 -> {
                                    setBackgroundResource(R.drawable.home_correct_animation_error)
                                    label = "扣分模式"
                                }
                                10 -> {
                                    setBackgroundResource(R.drawable.home_correct_animation_correct)
                                    label = "加分模式"
                                }
                                else -> {
                                    label = ""
                                }
                            }
                        }
                        60 -> {
                            setBackgroundResource(R.drawable.home_correct_animation_theme)
                            label = "已统计"
                        }

                        50 -> {
                            when (reviseStatus) {
                                0 -> {
                                    setBackgroundResource(R.drawable.home_correct_animation_error)
                                    label = "未订正"
                                }
                                10 -> {
                                    setBackgroundResource(R.drawable.home_correct_animation_correct)
                                    label = "已订正"
                                }
                                else -> {
                                    label = ""
                                }
                            }
                        }
                        else -> {
                            label = ""
                        }
                    }
                    text = label
                    startAnimation()
                }
            }

        }

    }

    /**
     * Skips the code tables: the caller supplies the text and the drawable resource directly. Does
     * nothing before onCreate has run.
     */
    fun initInfo(label: String, drawableRes: Int) {
        messageView?.apply {
            setBackgroundResource(drawableRes)
            text = label
            startAnimation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Has to precede setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.home_view_correct_animation)

        // Assigned before the animator is built because ofPropertyValuesHolder takes this view as
        // its target.
        this.messageView = findViewById(R.id.tv_msg)

        // Animates alpha, scaleX and scaleY together on messageView by calling their setters on
        // each frame.
        animator = ObjectAnimator
                .ofPropertyValuesHolder(messageView, alphaHolder, scaleXHolder, scaleYHolder)
                .apply {
                    duration = 1000L
                }
    }

    override fun onDetachedFromWindow() {
        // clearAnimation only stops view animations; the property animator is cancelled separately
        // on the next line.
        messageView?.clearAnimation()
        animator?.cancel()
        // Removing the pending dismissal keeps dismiss() from running after the window is gone.
        handler.removeCallbacks(dismissTask)
        super.onDetachedFromWindow()
    }

    fun startAnimation() {
        messageView?.apply {
            clearAnimation()

            // Cancelling before starting makes a repeated call restart the pulse from the first
            // keyframe instead of carrying on mid-run.
            animator?.cancel()
            animator?.start()
            // the dialog's own handler, not the view's
            this@CorrectAnimationDialog.handler.removeCallbacks(dismissTask)
            // Removing first means repeated calls within a second push the deadline back rather
            // than queuing several dismissals; the dialog closes one second after the last call.
            this@CorrectAnimationDialog.handler.postDelayed(dismissTask, 1000L)

            // Clearing listeners before adding one keeps the animator from gathering an extra
            // listener on every call.
            animator?.removeAllListeners()
            animator?.addListener(CorrectAnimationListener())
        }
    }

    override fun show() {
        // The switch defaults to true when unset. When it is off, super.show() is skipped, so
        // onCreate never runs and later label calls do nothing; the isShowing check stops a second
        // show() on an open dialog.
        if (AppSettings.getBooleanOrDefault("animation_switch", true) && !isShowing) {
            super.show()
        }
    }

    class CorrectAnimationListener : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {

        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {

        }

    }
}
