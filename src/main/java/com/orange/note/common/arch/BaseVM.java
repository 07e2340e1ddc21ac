/*
 * Gives view models one RxJava 2 container and one RxJava 1 container for their subscriptions, and
 * onCleared tears both down when the view model is cleared. Subclasses register work through the
 * two add methods, which first replace a container that has already been shut down.
 */
package com.orange.note.common.arch;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import androidx.lifecycle.ViewModel;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseVM extends ViewModel {
    protected CompositeDisposable disposables = new CompositeDisposable();
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCleared() {
        super.onCleared();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }

        if (!subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * When isDisposed() reports true, a new CompositeDisposable replaces the field before the add, so the add goes to the
     * new container.
     */
    protected void addDisposable(Disposable disposable) {
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * Same pattern as addDisposable, for RxJava 1. An unsubscribed CompositeSubscription
     * unsubscribes anything added to it at once, so a fresh one replaces it first.
     */
    protected void addSubscription(Subscription subscription) {
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }
}
