/*
 * Keeps a MyPaperFragment, clicked View and JoinPoint as closure state; run ignores its parameter,
 * calls MyPaperFragment.onClickBody with them and returns null.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MyPaperClickWrapper extends AroundClosure {

    public MyPaperClickWrapper(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] args = this.state;
        MyPaperFragment.onClickBody((MyPaperFragment) args[0], (View) args[1], (JoinPoint) args[2]);
        return null;
    }
}
