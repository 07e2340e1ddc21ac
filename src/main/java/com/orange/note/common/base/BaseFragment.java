package com.orange.note.common.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.util.ProgressUtil;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The base of the app's fragments: route arguments, the layout, a loading dialog, and the
 * subscriptions that end with the view.
 */
public abstract class BaseFragment extends Fragment {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private Dialog progressDialog;
    /** Whether a pager shows this page now (setUserVisibleHint). */
    protected boolean isVisibleToUser;

    protected abstract int getLayoutId();

    /** Runs once the layout is inflated, then initData. */
    protected abstract void initView(View view);

    protected void initData() {
    }

    protected boolean needLazyLoad() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    /** A new page of the given class with these arguments (read by its route injector in onCreate). */
    public static <T extends BaseFragment> T newInstance(Class<T> clazz, Bundle arguments) {
        try {
            T fragment = clazz.newInstance();
            fragment.setArguments(arguments);
            return fragment;
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
    }

    /** What the page hands back to its host (null: nothing, or not ready). */
    @Nullable
    public Bundle getResult() {
        return null;
    }

    /** Data the host posts to the page after it was made. */
    public void onPostBundle(@NonNull Bundle bundle) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    public void showProgress() {
        if (getActivity() == null || ProgressUtil.isDialogShowing(progressDialog)) {
            return;
        }
        progressDialog = ProgressUtil.createLoadingDialog(getActivity());
    }

    public void dismissProgress() {
        ProgressUtil.dismissDialog(progressDialog);
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroyView() {
        dismissProgress();
        subscriptions.clear();
        super.onDestroyView();
    }
}
