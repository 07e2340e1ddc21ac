/*
 * Holds the WorkBookScoreReportFragment, clicked View and JoinPoint that its onClick packs; run
 * ignores its argument and hands them, cast, to onClick_aroundBody0.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkBookScoreReportClickWrapper extends AroundClosure {

    public WorkBookScoreReportClickWrapper(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] args = this.state;
        WorkBookScoreReportFragment.onClick_aroundBody0((WorkBookScoreReportFragment) args[0], (View) args[1], (JoinPoint) args[2]);
        return null;
    }
}
