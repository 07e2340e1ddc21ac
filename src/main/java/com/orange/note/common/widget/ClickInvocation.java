package com.orange.note.common.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs a page indicator dot's click (PageClickListener.moveToPage) once SingleClickManager lets
 * it through. State: listener, clicked view, join point.
 */
public class ClickInvocation extends AroundClosure {

    public ClickInvocation(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        PageClickListener.moveToPage((PageClickListener) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
