package com.orange.note.common.widget;

import android.content.Context;
import android.view.View;

import com.orange.note.common.util.SchedulerTransformers;
import com.orange.note.common.util.ToastUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * A BottomConfirmDialog whose content is loaded when it shows: getObservable's value goes to
 * onResult; a failure is shown as a toast. Closing the dialog drops a load still running.
 */
public abstract class BottomObservableConfirmDialog<T> extends BottomConfirmDialog {

    private Subscription subscription;

    public BottomObservableConfirmDialog(Context context) {
        super(context);
    }

    protected abstract int getContentLayoutId();

    protected abstract void bindContentView(View view);

    protected abstract void onResult(T data);

    /** The content to load; null loads nothing. */
    protected Observable<T> getObservable() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return getContentLayoutId();
    }

    @Override
    protected void onContentInflated(View view) {
        bindContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Observable<T> observable = getObservable();
        if (observable == null) {
            return;
        }
        subscription = observable.compose(SchedulerTransformers.<T>ioToMainTransformer())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getContext(), e.getMessage());
                    }

                    @Override
                    public void onNext(T t) {
                        onResult(t);
                    }
                });
    }

    @Override
    protected void onStop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onStop();
    }
}
