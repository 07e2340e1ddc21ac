/*
 * Kotlin one-argument callback that hands each received item to its fragment's applyFilter and
 * returns null as its result.
 */
package com.orange.note.home.ui.fragment;

import kotlin.jvm.functions.Function1;

public final class MyPaperDataObserver implements Function1 {
    public MyPaperDataObserver(MyPaperFragment rcv) {
        this.fragment = rcv;
    }

    @Override
    public final Object invoke(Object item) {
        fragment.applyFilter(item);
        return null;
    }

    public final MyPaperFragment fragment;
}
