/*
 * Shows a prompt that cannot be cancelled, with two buttons: skip, or open the system notification
 * settings for this app. Either button reports the never_show checkbox to a listener. Each click
 * goes through onClick, which packs the dialog, the view and a join point into a
 * NotificationDialogClickTask and hands it to SingleClickManager's aroundClick. The task's run
 * then calls onClickBody, where the real handling lives. The companion's static join point part is
 * built once, when the companion loads, so it is ready before any onClick reads it.
 */
package com.orange.note.home.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.orange.note.home.R
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

class NotificationDialog(ctx: Context) : Dialog(ctx, R.style.home_Dialog), View.OnClickListener {

    /**
     * Optional. With a null listener, skip only dismisses, and open still launches settings before
     * dismissing.
     */
    private var listener: NotificationListener? = null

    fun setListener(listener: NotificationListener?) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        // Routes the click through the single-click aspect
        val joinPoint = Factory.makeJP(onClickStaticPart, this, this, v)
        // The state array order (dialog, view, join point) must match the casts in
        // NotificationDialogClickTask.run.
        SingleClickManager.aspectOf().aroundClick(NotificationDialogClickTask(arrayOf<Any?>(this, v, joinPoint)).linkClosureAndJoinPoint(69648))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.home_dialog_notification)
        // With both cancel paths off, back presses and outside taps do not close the dialog, so a
        // user leaves through skip or open.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.skip).setOnClickListener(this)
        findViewById<TextView>(R.id.open).setOnClickListener(this)
    }

    companion object {
        /**
         * Read by onClick, so it must be set by initJoinPointSignature in the companion's init
         * first; a lateinit read before that throws.
         */
        private lateinit var onClickStaticPart: JoinPoint.StaticPart

        init {
            initJoinPointSignature()
        }

        @JvmStatic
        private fun initJoinPointSignature() {
            val factory = Factory("NotificationDialog.kt", NotificationDialog::class.java)
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.home.widget.NotificationDialog", "android.view.View", "v", "", "void"), 36)
        }

        @JvmStatic
        fun onClickBody(dialog: NotificationDialog, v: View?, joinPoint: JoinPoint) {
            // A null view, or any id other than skip and open, matches no branch and nothing
            // happens.
            when (v?.id) {
                R.id.skip -> {
                    dialog.listener?.onSkip(dialog.findViewById<CheckBox>(R.id.never_show).isChecked)
                    dialog.dismiss()
                }
                R.id.open -> {
                    try {
                        val intent = Intent()
                        // Picks the settings screen by API level. For example, SDK 20 fails the
                        // first three checks and falls to the app details screen in else, as does
                        // any level below 19.
                        when {
                            Build.VERSION.SDK_INT >= 26 -> {
                                // 8.0 及以上
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, dialog.context.packageName);
                            }
                            Build.VERSION.SDK_INT >= 21 -> {
                                // 5.0 及以上
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                // Levels 21 to 25 pass the package under plain string keys, plus
                                // the app uid, instead of the Settings.EXTRA_APP_PACKAGE extra
                                // used from 26.
                                intent.putExtra("app_package", dialog.context.packageName);
                                intent.putExtra("app_uid", dialog.context.applicationInfo.uid);
                            }
                            Build.VERSION.SDK_INT == 19 -> {
                                // 4.4
                                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                intent.addCategory("android.intent.category.DEFAULT")
                                intent.data = Uri.parse("package:${dialog.context.packageName}")
                            }
                            else -> {
                                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                val uri = Uri.fromParts("package", dialog.context.packageName, null)
                                intent.data = uri
                            }
                        }
                        // Needed because startActivity is called on the dialog's context, which
                        // may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        dialog.context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Runs whether or not the settings screen opened, since any exception above is
                    // only printed.
                    dialog.listener?.onOpen(dialog.findViewById<CheckBox>(R.id.never_show).isChecked)
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Both callbacks receive the never_show checkbox state as it is at click time.
     */
    interface NotificationListener {
        fun onSkip(neverShow: Boolean)
        fun onOpen(neverShow: Boolean)
    }
}
