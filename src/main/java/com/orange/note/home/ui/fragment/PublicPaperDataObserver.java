/*
 * Kotlin one-argument callback that forwards every item it receives to the held fragment's
 * applyFilter, then returns null.
 */
package com.orange.note.home.ui.fragment;

import kotlin.jvm.functions.Function1;

public final class PublicPaperDataObserver implements Function1 {
    public PublicPaperDataObserver(PublicPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object item) {
        fragment.applyFilter(item);
        return null;
    }

    public final PublicPaperFragment fragment;
}
