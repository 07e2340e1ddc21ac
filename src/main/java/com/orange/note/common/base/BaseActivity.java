package com.orange.note.common.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.util.ProgressUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The base of the app's screens: route arguments, the layout, a loading dialog, and the
 * subscriptions that end with the screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Dialog loadingDialog;

    /**
     * The screen's layout, or 0 when the subclass builds its own content view (and then calls
     * initViews itself).
     */
    protected int getLayoutId() {
        return 0;
    }

    protected abstract void initViews(@Nullable Bundle savedInstanceState);

    /**
     * Runs each time a content view is set.
     */
    protected void showGuideIfNeeded() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            initViews(savedInstanceState);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        showGuideIfNeeded();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        showGuideIfNeeded();
    }

    public void showLoading() {
        showLoadingWithType(ProgressUtil.TYPE_DEFAULT, null);
    }

    public void showLoadingWithText(String text) {
        showLoadingWithType(ProgressUtil.TYPE_DEFAULT, text);
    }

    public void showLoadingWithType(int type) {
        showLoadingWithType(type, null);
    }

    /**
     * One loading dialog at a time: while it shows, a new call only updates its text.
     */
    public void showLoadingWithType(int type, String text) {
        if (isFinishing()) {
            return;
        }
        if (ProgressUtil.isDialogShowing(loadingDialog)) {
            ProgressUtil.updateLoadingText(loadingDialog, text);
            return;
        }
        loadingDialog = ProgressUtil.createTypedLoadingDialog(this, text, type);
    }

    public boolean isLoading() {
        return ProgressUtil.isDialogShowing(loadingDialog);
    }

    public void hideLoading() {
        ProgressUtil.dismissDialog(loadingDialog);
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void addSubscription2(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void addSubscription2(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        subscriptions.unsubscribe();
        disposables.dispose();
        super.onDestroy();
    }
}
