/*
 * Builds and updates modal progress dialogs on Android. Each factory method creates a Dialog with
 * the common_LoadDialog style, shows it, and only then inflates and sets its content. Loading
 * dialogs pick one of two layouts by type and turn off the background dim, while the download
 * dialog stretches to full screen width. updateLoadingText later finds the R.id.text and
 * R.id.container views in a showing dialog's decor view to change the message.
 */
package com.orange.note.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.orange.note.common.R;
import com.elvishew.xlog.XLog;

public class ProgressUtil {
    private static final String TAG = "ProgressUtil";
    private ProgressUtil() {
    }

    /**
     * Type codes for createTypedLoadingDialog; any value other than TYPE_AI_KNOWLEDGE gets the
     * default layout.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_AI_KNOWLEDGE = 1;

    /**
     * Returns false and changes nothing if the dialog is null, not showing, has no window, or has
     * no R.id.text view. A null or empty text hides the label and clears the container background.
     * Other text shows the label and sets the background again only if it was cleared, so the
     * drawable is not reloaded on each update.
     */
    public static boolean updateLoadingText(Dialog dialog, String text) {
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        Window win = dialog.getWindow();
        if (win == null) {
            return false;
        }
        TextView progressText = win.getDecorView().findViewById(R.id.text);
        View container = win.getDecorView().findViewById(R.id.container);
        if (progressText == null) {
            return false;
        }
        if (TextUtils.isEmpty(text)) {
            progressText.setVisibility(View.GONE);
            container.setBackground(null);
        } else {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(text);
            if (container.getBackground() == null) {
                container.setBackgroundResource(R.drawable.common_loading_background);
            }
        }

        return true;
    }

    private static void setLoadingContent(Context context, Dialog dialog, String text, int type) {
        View view;
        // Only TYPE_AI_KNOWLEDGE selects the AI layout, so a type of 0 or 5 gives the default
        // layout.
        if (type == TYPE_AI_KNOWLEDGE) {
            view = View.inflate(context, R.layout.common_dialog_ai_knowledge_progress_load, null);
        } else {
            view = View.inflate(context, R.layout.common_dialog_progress_load, null);
        }
        TextView progressText = view.findViewById(R.id.text);
        if (TextUtils.isEmpty(text)) {
            progressText.setVisibility(View.GONE);
        } else {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(text);
        }
        // The background is always set here; only updateLoadingText can remove it, when later
        // given empty text.
        view.setBackgroundResource(R.drawable.common_loading_background);

        Window win = dialog.getWindow();
        if (win != null) {
            // A dim amount of 0 leaves the screen behind the dialog undimmed.
            win.setDimAmount(0f);
        }
        dialog.setContentView(view);
    }

    private static void setDownloadContent(Context context, Dialog dialog, String text) {
        View view = View.inflate(context, R.layout.common_dialog_progress_download, null);
        TextView progressText = view.findViewById(R.id.text);
        if (TextUtils.isEmpty(text)) {
            progressText.setVisibility(View.GONE);
        } else {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(text);
        }

        Window win = dialog.getWindow();
        if (win != null) {
            // full-width dialog without decor padding
            WindowManager.LayoutParams attributes = win.getAttributes();
            // Only the width is forced to fill the screen; the height still follows the inflated
            // layout.
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setAttributes(attributes);
            win.getDecorView().setPadding(0,0,0,0);
        }
        dialog.setContentView(view);
    }

    /**
     * A null dialog or one already hidden is ignored, so repeated calls do nothing.
     */
    public static void dismissDialog(Dialog dialog) {
        if (isDialogShowing(dialog)) {
            dialog.dismiss();
        }
    }

    public static boolean isDialogShowing(Dialog dialog) {
        if(dialog == null){
            return false;
        }

        return dialog.isShowing();
    }

    public static Dialog createDownloadDialog(Context context, String text) {
        Dialog dialog = new Dialog(context, R.style.common_LoadDialog);
        // The back key can cancel the dialog, but touching outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The content is set after show(), so the window is already showing when its size and
        // padding are changed.
        dialog.show();
        setDownloadContent(context, dialog, text);
        return dialog;
    }

    public static Dialog createLoadingDialog(Context context) {
        // Passing null text hides the label in the default layout.
        return createLoadingDialogWithText(context, null);
    }

    public static Dialog createLoadingDialogWithText(Context context, String text) {
        return createTypedLoadingDialog(context, text, TYPE_DEFAULT);
    }

    public static Dialog createTypedLoadingDialog(Context context, String text, int type) {
        Dialog dialog = new Dialog(context, R.style.common_LoadDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The listener only logs a back press; returning false leaves the normal back-key cancel
        // in place.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    XLog.tag(TAG).i("on click onBackPressed, dismiss loading dialog");
                }
                return false;
            }
        });

        dialog.show();
        setLoadingContent(context, dialog, text, type);
        return dialog;
    }
}
