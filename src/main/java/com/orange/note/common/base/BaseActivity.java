package com.orange.note.common.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The base of the app's screens: route arguments, the layout, a loading dialog, and the
 * subscriptions that end with the screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private ProgressDialog loadingDialog;

    /**
     * The screen's layout, or 0 when the subclass builds its own content view.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected abstract void initViews(@Nullable Bundle savedInstanceState);

    /**
     * Runs after the content view is set, before initViews.
     */
    protected void showGuideIfNeeded() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        showGuideIfNeeded();
        initViews(savedInstanceState);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
