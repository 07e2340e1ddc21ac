/*
 * Carries a step-button click through the single-click aspect. run unpacks the view, the clicked
 * button and the join point from state and passes them to StepComponentView.applyStep.
 */
package com.orange.note.layout.view;

import android.view.View;

public class StepClickJoinPointInvoker extends org.aspectj.runtime.internal.AroundClosure {

    public StepClickJoinPointInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        StepComponentView.applyStep((StepComponentView) this.state[0], (View) this.state[1], (org.aspectj.lang.JoinPoint) this.state[2]);
        return null;
    }
}
