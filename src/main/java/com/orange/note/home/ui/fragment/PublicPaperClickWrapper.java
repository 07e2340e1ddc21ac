/*
 * Keeps a PublicPaperFragment, the clicked View and its JoinPoint as closure state; run ignores
 * its argument and forwards the three to onClick_aroundBody0.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublicPaperClickWrapper extends AroundClosure {

    public PublicPaperClickWrapper(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] args = this.state;
        PublicPaperFragment.onClick_aroundBody0((PublicPaperFragment) args[0], (View) args[1], (JoinPoint) args[2]);
        return null;
    }
}
