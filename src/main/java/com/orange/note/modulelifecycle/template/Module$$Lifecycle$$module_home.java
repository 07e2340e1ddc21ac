/*
 * Each call builds a new list naming one module class by its fully qualified name, the home
 * module's.
 */
package com.orange.note.modulelifecycle.template;

import java.util.ArrayList;
import java.util.List;

public final class Module$$Lifecycle$$module_home implements Module$$Lifecycle {
    public static final List<String> getModuleList() {
        List<String> list = new ArrayList<>();
        list.add("com.orange.note.home.HomeModule");
        return list;
    }
}
