package com.orange.note.singleclick;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * The @SingleClick aspect: a click within ClickInterval's interval of the last one that went
 * through is dropped. The build weaves it into every @SingleClick method (binary weaving, pom.xml);
 * ajc keeps this aspectOf (it adds its own only where the class has none), so woven and
 * hand-written calls share one instance. ExceptOnClickListener.onClick keeps its hand-woven call,
 * so it is not woven again (one debounce, not two).
 */
@Aspect
public class SingleClickManager {
    private static final SingleClickManager INSTANCE = new SingleClickManager();

    private long lastClickTime;

    public static SingleClickManager aspectOf() {
        return INSTANCE;
    }

    @Around("execution(@com.orange.note.singleclick.SingleClick * *(..))"
        + " && !within(com.orange.note.camera.picture.ExceptOnClickListener)")
    public Object aroundClick(ProceedingJoinPoint joinPoint) throws Throwable {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < ClickInterval.getInstance().getInterval()) {
            return null;
        }
        lastClickTime = now;
        return joinPoint.proceed();
    }

    public Object aroundOnClick(ProceedingJoinPoint joinPoint) throws Throwable {
        return aroundClick(joinPoint);
    }

    public Object aroundSingleClick(ProceedingJoinPoint joinPoint) throws Throwable {
        return aroundClick(joinPoint);
    }
}
