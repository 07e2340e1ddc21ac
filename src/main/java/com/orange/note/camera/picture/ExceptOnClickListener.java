package com.orange.note.camera.picture;

import android.view.View;

import com.orange.note.singleclick.SingleClick;
import com.orange.note.singleclick.SingleClickManager;

import o.b.b.c_2;
import o.b.c.c.e_2;

/**
 * Subclasses implement onViewClick instead of onClick. Every click first passes through
 * SingleClickManager.aroundOnClick.
 */
public abstract class ExceptOnClickListener implements View.OnClickListener {
    private static c_2.b_2 onClickStaticPart = null;

    static {
        initStaticParts();
    }

    // Builds the static join point part describing onClick(View)
    private static void initStaticParts() {
        e_2 factory;
        onClickStaticPart = (factory = new e_2("ExceptOnClickListener.java", ExceptOnClickListener.class))
                .V("method-execution",
                factory.S("1", "onClick", "com.orange.note.camera.util.ExceptOnClickListener", "android.view.View", "v", "",
                "void"), 16);
    }

    static final void invokeOnClick(ExceptOnClickListener listener, View view, c_2 joinPoint) {
        listener.onViewClick(view);
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        try {
            c_2 joinPoint = e_2.F(onClickStaticPart, this, this, v);
            SingleClickManager manager = SingleClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            // The click body runs through the closure only if the aspect lets it proceed
            manager.aroundOnClick(new OnClickClosure(args).e(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public abstract void onViewClick(View v);

    /**
     * Rethrows any Throwable unchanged, checked ones included, because the cast to T is unchecked.
     * It never returns normally, so the caller's throw is never reached.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
