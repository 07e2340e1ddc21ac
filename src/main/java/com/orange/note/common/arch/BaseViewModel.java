/*
 * Base ViewModel that collects RxJava 2 Disposables and RxJava 1 Subscriptions registered by
 * subclasses, then cancels both sets in onCleared so no stream outlives the ViewModel.
 */
package com.orange.note.common.arch;

import androidx.lifecycle.ViewModel;

import rx.Subscription;

/**
 * ViewModel基类，加入ViewModel层绑定生命周期的逻辑
 */
public abstract class BaseViewModel extends ViewModel {

    /**
     * disposable集合
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * subscription集合
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    public BaseViewModel() {
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    /**
     * 添加关联ViewModel生命周期的订阅，当ViewModel执行onCleared()时取消订阅
     *
     * @param disposable
     */
    protected void addDisposable(io.reactivex.disposables.Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * 添加关联ViewModel生命周期的订阅，当ViewModel执行onCleared()时取消订阅
     *
     * @param subscription
     */
    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Both containers stay disposed afterwards, so anything added later is cancelled by add at
        // once instead of being held.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        if (!subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }
}
