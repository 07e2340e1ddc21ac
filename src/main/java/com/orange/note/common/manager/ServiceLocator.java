package com.orange.note.common.manager;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds a module's implementation of a common.remote interface, so that modules call each other
 * without depending on each other: one instance per interface, made on first use.
 */
public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    /** Interface -> the class of the module that implements it. */
    private static final Map<String, String> IMPLEMENTATIONS = Collections.singletonMap(
            "com.orange.note.common.remote.AdjustSettings", "com.orange.note.mine.MineRemoteImpl");

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.computeIfAbsent(type, t -> {
            try {
                return Class.forName(IMPLEMENTATIONS.get(t.getName())).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | NullPointerException e) {
                throw new IllegalStateException("no implementation of " + t.getName(), e);
            }
        }));
    }
}
