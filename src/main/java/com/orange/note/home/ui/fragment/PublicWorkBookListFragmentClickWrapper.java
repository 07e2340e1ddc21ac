/*
 * Keeps a PublicWorkBookListFragment, the clicked View and its JoinPoint as AspectJ closure state;
 * run ignores its argument and hands the three to onClick_aroundBody0.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublicWorkBookListFragmentClickWrapper extends AroundClosure {

    public PublicWorkBookListFragmentClickWrapper(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] args = this.state;
        PublicWorkBookListFragment.onClick_aroundBody0((PublicWorkBookListFragment) args[0], (View) args[1], (JoinPoint) args[2]);
        return null;
    }
}
