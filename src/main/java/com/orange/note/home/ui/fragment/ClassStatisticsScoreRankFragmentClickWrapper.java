/*
 * Stores a ClassStatisticsScoreRankFragment, the clicked View and its JoinPoint as AspectJ closure
 * state; run ignores its argument and passes them, cast, to onClick_aroundBody0.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClassStatisticsScoreRankFragmentClickWrapper extends AroundClosure {

    public ClassStatisticsScoreRankFragmentClickWrapper(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] args = this.state;
        ClassStatisticsScoreRankFragment.onClick_aroundBody0((ClassStatisticsScoreRankFragment) args[0], (View) args[1], (JoinPoint) args[2]);
        return null;
    }
}
