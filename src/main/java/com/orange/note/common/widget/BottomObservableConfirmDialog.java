/*
 * A bottom-anchored, full-width confirm dialog that wraps a subclass's content layout and takes
 * its data from an observable. onCreate builds the frame once. Each onStart subscribes to
 * getObservable and passes every emitted item to onResult. onStop drops the subscription, so
 * dismissing the dialog also cancels a request that is still running. The confirm button runs
 * onConfirm2 and then dismisses; the close icon only dismisses.
 */
package com.orange.note.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orange.note.common.R;
import com.orange.note.common.util.SchedulerTransformers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * A bottom confirm dialog whose content comes from a request: on showing it subscribes to
 * getObservable and hands the answer to onResult; confirming calls onConfirm2 (which reports the
 * choice through callback) and closes the dialog. The request ends with the dialog.
 */
public abstract class BottomObservableConfirmDialog<T> extends Dialog {

    /**
     * Shared with subclasses. setCallback and setOnItemSelectedListener both write this one field,
     * so whichever is called last wins.
     */
    protected Function1<Object, Unit> callback;
    /**
     * Non-null only between onStart and onStop.
     */
    private Subscription subscription;

    public BottomObservableConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract Observable<T> getObservable();

    protected abstract int getContentLayoutId();

    protected abstract void bindContentView(View contentView);

    protected abstract void onResult(T result);

    protected abstract String getTitle();

    protected abstract void onConfirm2();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_bottom_confirm, null);
        setContentView(root);
        ((TextView) root.findViewById(R.id.tv_title)).setText(getTitle());
        FrameLayout container = root.findViewById(R.id.fl_content);
        // With attachToRoot true, inflate returns the container rather than the content layout's
        // root, so bindContentView receives the FrameLayout that holds the content.
        bindContentView(LayoutInflater.from(getContext()).inflate(getContentLayoutId(), container, true));
        root.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // The subclass runs before dismiss, so its views are still in place when onConfirm2
            // reads them; dismiss then leads to onStop, which unsubscribes.
            onConfirm2();
            dismiss();
        });
        // Sized after setContentView: the dialog spans the full width and is only as tall as its
        // content.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Observable<T> observable = getObservable();
        // A null observable means no request is made: the dialog still shows, but onResult is
        // never called.
        if (observable == null) {
            return;
        }
        subscription = observable.compose(SchedulerTransformers.<T>applySchedulers()).subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T t) {
                onResult(t);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Any failure closes the dialog, so it is not left showing without data.
                dismiss();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public Function1<Object, Unit> getCallback() {
        return callback;
    }

    public void setCallback(Function1<Object, Unit> callback) {
        this.callback = callback;
    }

    public void setOnItemSelectedListener(Function1<Object, Unit> listener) {
        this.callback = listener;
    }
}
