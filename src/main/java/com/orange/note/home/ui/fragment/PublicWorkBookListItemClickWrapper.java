/*
 * Stores a LessonClickListener, the clicked View and its JoinPoint as AspectJ closure state; run
 * ignores its own argument and forwards those three, cast in that order, to onClick_aroundBody0.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublicWorkBookListItemClickWrapper extends AroundClosure {

    public PublicWorkBookListItemClickWrapper(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] args = this.state;
        PublicWorkBookListFragment.LessonClickListener.onClick_aroundBody0((PublicWorkBookListFragment.LessonClickListener) args[0], (View) args[1], (JoinPoint) args[2]);
        return null;
    }
}
