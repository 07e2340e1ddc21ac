/*
 * The constructor does all the building: it inflates the shared layout, places the window by the
 * subclass's gravity, fills image, title and content from the model, and adds one equal-width
 * button per model button. Closing reports through onClosed and button clicks through onConfirmed.
 */
package com.orange.note.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orange.note.common.R;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.common.http.model.ActionEntity;

import java.util.List;

/**
 * A server-described dialog (ActionEntity.Dialog): image, title, content and buttons, each button
 * running its own action. The close mark and Back report onClose, a button onConfirm.
 * ActionDialog, CenterDialog and BottomDialog are its three styles.
 */
abstract class ActionEntityDialog extends Dialog {

    protected final ActionEntity.Dialog model;

    ActionEntityDialog(Context context, ActionEntity.Dialog model, int gravity) {
        super(context, R.style.common_Dialog);
        this.model = model;
        setContentView(R.layout.common_dialog_action);
        // The model's cancelable flag decides whether Back and outside taps cancel; a cancel
        // reaches onClosed through the cancel listener set below.
        setCancelable(model.cancelable);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ImageView image = findViewById(R.id.iv_image);
        // The image view is made visible only when a URL is present; otherwise it keeps the
        // layout's visibility.
        if (!TextUtils.isEmpty(model.image)) {
            image.setVisibility(View.VISIBLE);
            Glide.with(context).load(model.image).into(image);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(model.title);
        ((TextView) findViewById(R.id.tv_content)).setText(model.content);
        // dismiss does not fire the cancel listener, so the close mark calls onClosed itself, and
        // each close path reports once.
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            onClosed();
        });
        setOnCancelListener(dialog -> onClosed());
        LinearLayout buttons = findViewById(R.id.ll_buttons);
        List<ActionEntity.Button> list = model.buttons;
        if (list != null) {
            for (ActionEntity.Button button : list) {
                TextView view = new TextView(context);
                view.setText(button.title);
                view.setGravity(Gravity.CENTER);
                // A 44 dp minimum height in pixels; at density 3 that is 132 px.
                view.setMinHeight((int) (44 * context.getResources().getDisplayMetrics().density));
                if (!TextUtils.isEmpty(button.color)) {
                    view.setTextColor(Color.parseColor(button.color));
                }
                // The dialog closes and onConfirmed runs before the button's action is dispatched
                // with the dialog's context.
                view.setOnClickListener(v -> {
                    dismiss();
                    onConfirmed();
                    ActionDispatcher.execute(getContext(), button.action);
                });
                // Width 0 with weight 1 splits the row evenly, so three buttons each take a third.
                buttons.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    abstract void onClosed();

    abstract void onConfirmed();
}
