/*
 * Stores a SubListSwitchClickListener, the clicked View and its JoinPoint as AspectJ closure
 * state; run ignores its own argument and forwards those three, cast in that order, to
 * onClick_aroundBody0.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublicWorkBookListFooterClickWrapper extends AroundClosure {

    public PublicWorkBookListFooterClickWrapper(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] args = this.state;
        PublicWorkBookListFragment.SubListSwitchClickListener.onClick_aroundBody0((PublicWorkBookListFragment.SubListSwitchClickListener) args[0], (View) args[1], (JoinPoint) args[2]);
        return null;
    }
}
