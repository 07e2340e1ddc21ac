package com.orange.note.camera.picture;

import android.view.View;

import o.b.b.c_2;
import o.b.c.b.a_2;

/**
 * Closure that runs the original onClick body of {@link ExceptOnClickListener}
 * for the single-click aspect.
 */
public class OnClickClosure extends a_2 {
    /**
     * The casts expect listener, view and join point in that order, matching the array onClick
     * builds.
     */
    @Override
    public Object g(Object[] args) {
        ExceptOnClickListener.invokeOnClick((ExceptOnClickListener) this.a_5[0], (View) this.a_5[1], (c_2) this.a_5[2]
        );
        return null;
    }

    public OnClickClosure(Object[] args) {
        super(args);
    }
}
