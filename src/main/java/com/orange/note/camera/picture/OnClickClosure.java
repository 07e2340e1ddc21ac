package com.orange.note.camera.picture;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that runs the original onClick body of {@link ExceptOnClickListener}
 * for the single-click aspect.
 */
public class OnClickClosure extends AroundClosure {
    /**
     * The casts expect listener, view and join point in that order, matching the array onClick
     * builds.
     */
    @Override
    public Object run(Object[] args) {
        ExceptOnClickListener.invokeOnClick((ExceptOnClickListener) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]
        );
        return null;
    }

    public OnClickClosure(Object[] args) {
        super(args);
    }
}
