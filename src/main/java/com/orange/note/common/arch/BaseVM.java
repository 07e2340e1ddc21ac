package com.orange.note.common.arch;

import a.a.c.b_2;
import a.a.c.c_2;

import android.arch.lifecycle.ViewModel;

import d.o;

/**
 * Both containers are created eagerly and emptied in onCleared, so subclasses register work
 * through addDisposable and addSubscription.
 */
public abstract class BaseVM extends ViewModel {
    protected b_2 disposables = new b_2();
    protected d.l.b_2 subscriptions = new d.l.b_2();

    @Override
    protected void onCleared() {
        super.onCleared();
        if (!disposables.k_()) {
            disposables.t_();
        }

        if (!subscriptions.b()) {
            subscriptions.e_();
        }
    }

    /**
     * When k_() reports true, a new b_2 replaces the field before the add, so the add goes to the
     * new container.
     */
    protected void addDisposable(c_2 disposable) {
        if (disposables.k_()) {
            disposables = new b_2();
        }
        disposables.a(disposable);
    }

    protected void addSubscription(o subscription) {
        if (subscriptions.b()) {
            subscriptions = new d.l.b_2();
        }
        subscriptions.a(subscription);
    }
}
