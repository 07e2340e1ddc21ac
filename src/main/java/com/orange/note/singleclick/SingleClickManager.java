package com.orange.note.singleclick;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * The click debounce that the @SingleClick aspect applied: a click within
 * ClickInterval's interval of the last one that went through is dropped. Without weaving, the
 * click handlers call it themselves with their join point.
 */
public class SingleClickManager {
    private static final SingleClickManager INSTANCE = new SingleClickManager();

    private long lastClickTime;

    public static SingleClickManager aspectOf() {
        return INSTANCE;
    }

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
