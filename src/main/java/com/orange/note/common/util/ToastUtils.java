/*
 * Shows messages in a custom, centred toast layout with an optional icon, and falls back to the
 * AToast library when NotificationUtils reports notifications as disabled. Every public show
 * method funnels into showMessageCustom. On API levels 24 and 25 the static block fetches the
 * toast's internal mTN object and its handler field by reflection, and makeToast swaps that
 * handler for ToastHandlerWrapper, which prints and swallows exceptions raised while the toast's
 * messages are handled.
 */
package com.orange.note.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.note.common.BaseApp;
import com.orange.note.common.R;

import java.lang.reflect.Field;

import toast.lib.core.AToast;

/**
 * Toast提示工具
 */
public class ToastUtils {
    private static Field tnField;
    private static Field handlerField;

    private static boolean initialized;

    static {
        // The range admits only API 24 and 25; on other levels the fields stay null and makeToast
        // does not call the hook.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);

                handlerField = tnField.getType().getDeclaredField("mHandler");
                handlerField.setAccessible(true);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * If the reflective lookup failed, tnField is null and the resulting exception is caught here,
     * leaving the toast's own handler in place.
     */
    private static void hookToastHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Handler preHandler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new ToastHandlerWrapper(preHandler));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private static class ToastHandlerWrapper extends Handler {

        private Handler target;

        ToastHandlerWrapper(Handler impl) {
            target = impl;
        }

        /**
         * Catching around super.dispatchMessage covers what the delegated handleMessage throws, so
         * a failing toast message is printed instead of propagating out of the looper.
         */
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }

    @SuppressLint("ShowToast")
    private static Toast makeToast(Context context) {
        // The application context is used, so the toast holds no reference to the caller's
        // context.
        Toast toast = new Toast(context.getApplicationContext());

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            hookToastHandler(toast);
        }

        return toast;
    }

    public static void showResToast(Context context, int resId) {
        showMessageCustom(context, context.getString(resId), 0, Toast.LENGTH_SHORT);
    }

    public static void showResToastWithDuration(Context context, int resId, int duration) {
        showMessageCustom(context, context.getString(resId), 0, duration);
    }

    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void show(Context context, int resId) {
        showResToast(context, resId);
    }

    public static void showToast(Context context, String message) {
        showMessage(context, message);
    }

    public static void showMessage(Context context, String message) {
        showMessageWithIcon(context, message, 0);
    }

    public static void showMessageWithIcon(Context context, String message, int id) {
        showMessageCustom(context, message, id, Toast.LENGTH_SHORT);
    }

    public static void showMessageCustom(Context context, String message, int id, int durationType) {
        // Null or empty text shows nothing on either path.
        if (TextUtils.isEmpty(message)) return;

        if (NotificationUtils.areNotificationsEnabled(context)) {
            try {
                Toast toast = makeToast(context);
                View innerView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.common_view_toast, null);
                toast.setView(innerView);

                ImageView iconImage = toast.getView().findViewById(R.id.iv_logo);

                // An icon id of 0 hides the image view, leaving the text alone.
                if (id != 0) {
                    iconImage.setVisibility(View.VISIBLE);
                    iconImage.setImageResource(id);
                } else {
                    iconImage.setVisibility(View.GONE);
                }

                TextView messageTv = toast.getView().findViewById(R.id.tv_text);
                messageTv.setText(message);

                // 修正出现的位置
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.setDuration(durationType);
                // Any failure while inflating or showing is swallowed, so the message is then
                // simply not shown.
                toast.show();
            } catch (Exception ignored) {}
        } else {
            // 通知未开启时使用备用方式提示
            if (!initialized) {
                // AToast is set up with the application instance on the first fallback use only;
                // the flag keeps later calls from repeating it.
                AToast.init(BaseApp.getInstance());

                initialized = true;
            }

            AToast.show(message);
        }
    }
}
