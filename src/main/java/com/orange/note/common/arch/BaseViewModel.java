package com.orange.note.common.arch;

import androidx.lifecycle.ViewModel;

import q.o_2;

/**
 * ViewModel基类，加入ViewModel层绑定生命周期的逻辑
 */
public abstract class BaseViewModel extends ViewModel {

    /**
     * disposable集合
     */
    private j.a.u0.b_2 disposables;

    /**
     * subscription集合
     */
    private q.a0.b_2 subscriptions;

    public BaseViewModel() {
        // Both containers exist from construction, so the add methods never meet null.
        this.disposables = new j.a.u0.b_2();
        this.subscriptions = new q.a0.b_2();
    }

    /**
     * 添加关联ViewModel生命周期的订阅，当ViewModel执行onCleared()时取消订阅
     *
     * @param disposable
     */
    protected void addDisposable(j.a.u0.c_2 disposable) {
        disposables.c(disposable);
    }

    /**
     * 添加关联ViewModel生命周期的订阅，当ViewModel执行onCleared()时取消订阅
     *
     * @param subscription
     */
    protected void addSubscription(o_2 subscription) {
        subscriptions.a(subscription);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Both containers are released here, so anything added earlier ends with the ViewModel.
        if (!disposables.b()) {
            disposables.dispose();
        }
        if (!subscriptions.f()) {
            subscriptions.l();
        }
    }
}
