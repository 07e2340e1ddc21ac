/*
 * Stores a StudentClickListener, the clicked View and its JoinPoint as AspectJ closure state; run
 * ignores its own argument and hands these three, cast in that order, to the listener's
 * onClick_aroundBody0.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClassStatisticsScoreRankItemClickWrapper extends AroundClosure {

    public ClassStatisticsScoreRankItemClickWrapper(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] args = this.state;
        ClassStatisticsScoreRankFragment.ScoreRankAdapter.StudentClickListener.onClick_aroundBody0((ClassStatisticsScoreRankFragment.ScoreRankAdapter.StudentClickListener) args[0], (View) args[1], (JoinPoint) args[2]);
        return null;
    }
}
