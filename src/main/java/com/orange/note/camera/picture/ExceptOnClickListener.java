/*
 * Runs clicks through SingleClickManager's around advice instead of calling the handler directly.
 * A static join-point part for onClick(View) is built once when the class loads. Each click packs
 * the listener, the view and a fresh join point into an OnClickClosure, and the subclass's
 * onViewClick runs only if the manager proceeds with that closure.
 */
package com.orange.note.camera.picture;

import android.view.View;

import com.orange.note.singleclick.SingleClick;
import com.orange.note.singleclick.SingleClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class ExceptOnClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        initStaticParts();
    }

    // Builds the static join point part describing onClick(View)
    private static void initStaticParts() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("ExceptOnClickListener.java", ExceptOnClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.orange.note.camera.picture.ExceptOnClickListener", "android.view.View", "v", "",
                "void"), 16);
    }

    static final void invokeOnClick(ExceptOnClickListener listener, View view, JoinPoint joinPoint) {
        listener.onViewClick(view);
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickManager manager = SingleClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            // The click body runs through the closure only if the aspect lets it proceed
            manager.aroundOnClick(new OnClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Whatever the manager throws, checked or not, is rethrown unchanged rather than
            // wrapped.
            throw sneakyThrow(throwable);
        }
    }

    public abstract void onViewClick(View v);

    /**
     * The cast to T is erased at runtime, so a checked throwable escapes without a throws clause;
     * the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
