package com.orange.note.home.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the click body of {@link DeductionClickListener} once the single-click aspect lets the click through.
 */
class DeductionClickInvoker extends AroundClosure {
    DeductionClickInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DeductionClickListener.onClickDispatch((DeductionClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
