package com.orange.note.home.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the click body of {@link StudentDetailActivity} once the single-click aspect lets the click through.
 */
class StudentDetailClickInvoker extends AroundClosure {
    StudentDetailClickInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        StudentDetailActivity.onClickBody((StudentDetailActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
