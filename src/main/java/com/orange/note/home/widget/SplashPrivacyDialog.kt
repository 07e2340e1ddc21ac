/*
 * Shows a non-cancelable dialog near the bottom of the screen. Its text contains two ranges that
 * open a user agreement page and a privacy policy page, and it has cancel and confirm buttons.
 * onClick does not handle clicks itself: it builds an AspectJ join point, wraps the dialog, the
 * view and the join point in a SplashPrivacyInvoker, and passes that closure to
 * SingleClickManager.aroundClick. Running the closure reaches handleClick.
 */
package com.orange.note.home.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.home.R
import com.orange.note.pen.util.ScreenUtils
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

class SplashPrivacyDialog(ctx: Context) : Dialog(ctx, R.style.common_Dialog), View.OnClickListener {


    /**
     * Each callback runs after its matching button has dismissed the dialog. If left null, the
     * button only dismisses.
     */
    var cancelCallback: (() -> Unit)? = null
    var confirmCallback: (() -> Unit)? = null

    companion object {
        private const val userAgreement = "https://docs.example/d/terms"
        private const val privacyPolicy = "https://docs.example/d/privacy"

        // onClick 连接点的静态信息，供单击切面使用
        private val onClickStaticPart: JoinPoint.StaticPart = createOnClickStaticPart()

        /**
         * Describes onClick(View v), returning void, as a method-execution join point. It is built
         * once and reused for every click.
         */
        private fun createOnClickStaticPart(): JoinPoint.StaticPart {
            val factory = Factory("SplashPrivacyDialog.kt", SplashPrivacyDialog::class.java)
            return factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                    "1",
                    "onClick",
                    "com.orange.note.home.widget.SplashPrivacyDialog",
                    "android.view.View",
                    "v",
                    "",
                    "void"
                ),
                71
            )
        }

        /**
         * The unused View parameter matches View.OnClickListener, so ::openUserAgreement converts
         * into the listener that ListenerClickableSpan takes. The page opens through the
         * /home/home_web route with url and title extras.
         */
        @JvmStatic
        private fun openUserAgreement(v: View?) {
            ARouter.getInstance().build("/home/home_web")
                .withString("url", userAgreement)
                .withString("title", "用户服务协议")
                .navigation()
        }

        @JvmStatic
        private fun openPrivacyPolicy(v: View?) {
            ARouter.getInstance().build("/home/home_web")
                .withString("url", privacyPolicy)
                .withString("title", "隐私政策")
                .navigation()
        }

        /**
         * Dismisses first, then invokes the callback for the button. Any other id is ignored, and
         * exceptions from callbacks are caught and printed. It is internal and static so that
         * SplashPrivacyInvoker can call it.
         */
        @JvmStatic
        internal fun handleClick(dialog: SplashPrivacyDialog, v: View?, joinPoint: JoinPoint) {
            try {
                when (v?.id) {
                    R.id.cv_cancel -> {
                        dialog.dismiss()
                        dialog.cancelCallback?.invoke()
                    }

                    R.id.cv_confirm -> {
                        dialog.dismiss()
                        dialog.confirmCallback?.invoke()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(v: View?) {
        val joinPoint = Factory.makeJP(onClickStaticPart, this, this, v)
        val singleClick = SingleClickManager.aspectOf()
        // The array order (dialog, view, join point) must match the indices that
        // SplashPrivacyInvoker.run reads.
        singleClick.aroundClick(SplashPrivacyInvoker(arrayOf(this, v, joinPoint)).linkClosureAndJoinPoint(69648))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_dialog_splash_privacy)
        try {
            // With bottom gravity, y lifts the window up from the bottom edge. The width subtracts
            // the same dimension from the screen width, so a 1080 px screen and a 96 px dimension
            // give 984 px.
            window?.setGravity(Gravity.BOTTOM)
            val attributes: WindowManager.LayoutParams? = window?.attributes
            attributes?.y = context.resources.getDimension(R.dimen.dp_32).toInt()
            attributes?.width =
                ScreenUtils.getScreenWidth(context) - context.resources.getDimension(R.dimen.dp_32).toInt()
            window?.attributes = attributes
            // Back presses and outside touches cannot close the dialog, so only the two buttons
            // do.
            setCanceledOnTouchOutside(false)
            setCancelable(false)

            val tvContent = findViewById<TextView>(R.id.tv_content)
            val spannable =
                SpannableString(context.getString(R.string.home_read_user_privacy)).apply {
                    // The offsets count characters of home_read_user_privacy. The spans cover [42,
                    // 54) and [55, 67). Editing that string requires updating these numbers, and
                    // an offset past its end makes setSpan throw.
                    val startIndex = 42
                    val userEndIndex = 54
                    val privacyEndIndex = 67
                    setSpan(
                        ListenerClickableSpan(::openUserAgreement),
                        startIndex,
                        userEndIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ListenerClickableSpan(::openPrivacyPolicy),
                        userEndIndex + 1,
                        privacyEndIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            // LinkMovementMethod is what delivers taps to the ClickableSpans. The transparent
            // highlight hides the pressed-link background.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            tvContent.highlightColor = Color.TRANSPARENT
            tvContent.text = spannable

            findViewById<View>(R.id.cv_cancel).setOnClickListener(this)
            findViewById<View>(R.id.cv_confirm).setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
