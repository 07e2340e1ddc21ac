/*
 * Loads the modules named by the generated lists in the template package and forwards app
 * lifecycle events to them. init fills the module list by reflection and fires the create event,
 * so it must run before the activity calls. Those calls count started activities: the start event
 * fires when the first one starts and the stop event when the last one stops.
 */
package com.orange.note.modulelifecycle;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.utils.ClassUtils;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Creates every module listed by the generated template.Module$$Lifecycle$$module_xxx classes and
 * tells them when the app is created, comes to the foreground and goes to the background.
 */
public class ModuleManager {
    private static final String TAG = "ModuleManager";
    private static final String TEMPLATE_PACKAGE = "com.orange.note.modulelifecycle.template";
    private static final ModuleManager INSTANCE = new ModuleManager();

    /**
     * Filled only by init, in list-class name order (findClasses sorts) and then in each list's
     * own order; dispatch keeps that order.
     */
    private final List<BaseModule> modules = new ArrayList<>();
    /**
     * Activities started but not yet stopped; never below zero.
     */
    private int startedActivities;

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Other processes of the app get no modules and no create event.
        if (!ProcessUtil.isMainProcess(context)) {
            return;
        }
        for (String listName : findClasses(context, TEMPLATE_PACKAGE)) {
            // Drops the package and its dot: ...template.Module$$Lifecycle$$module_home passes,
            // while the interface Module$$Lifecycle itself fails the prefix and is skipped.
            if (!listName.substring(TEMPLATE_PACKAGE.length() + 1).startsWith("Module$$Lifecycle$$")) {
                continue;
            }
            // getModuleList is static, hence the null target. A failing list is logged and the
            // rest of it skipped, but modules it already added stay.
            try {
                @SuppressWarnings("unchecked")
                List<String> names = (List<String>) Class.forName(listName).getMethod("getModuleList").invoke(null);
                for (String name : names) {
                    modules.add((BaseModule) Class.forName(name).newInstance());
                }
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "module list " + listName + " not loaded", e);
            }
        }
        dispatch(Type.ON_APP_CREATE);
    }

    public void onActivityStarted() {
        // Post-increment: starting A (0 to 1) fires the start event, then starting B (1 to 2)
        // fires nothing.
        if (startedActivities++ == 0) {
            dispatch(Type.ON_APP_START);
        }
    }

    public void onActivityStopped() {
        // The guard stops an unmatched stop from going negative. With A and B started, stopping A
        // (2 to 1) fires nothing and stopping B (1 to 0) fires the stop event.
        if (startedActivities > 0 && --startedActivities == 0) {
            dispatch(Type.ON_APP_STOP);
        }
    }

    private void dispatch(int type) {
        for (BaseModule module : modules) {
            if (type == Type.ON_APP_CREATE) {
                module.onAppCreate();
            } else if (type == Type.ON_APP_START) {
                module.onAppStart();
            } else {
                // Any type other than create or start is dispatched as stop.
                module.onAppStop();
            }
        }
    }

    /**
     * The names of the classes in a package: from the APK's dex files on a device, or from the
     * class path where there are none.
     */
    public static Set<String> findClasses(Context context, String packageName) {
        // The TreeSet sorts names and keeps one copy of a class found by both searches.
        Set<String> names = new TreeSet<>();
        try {
            names.addAll(ClassUtils.getFileNameByPackageName(context, packageName));
        } catch (Exception e) {
            // With no dex files (off a device) the class path search below still runs.
            Log.i(TAG, "no dex files to read " + packageName + " from");
        }
        String path = packageName.replace('.', '/');
        try {
            Enumeration<URL> urls = ModuleManager.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    // list() is null for a path that is not a directory; that is treated as empty.
                    String[] files = new File(url.toURI()).list();
                    for (String file : files == null ? new String[0] : files) {
                        if (file.endsWith(".class")) {
                            names.add(packageName + "." + file.substring(0, file.length() - 6));
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String entry = e.nextElement().getName();
                        // Only classes directly in the package: template/X.class passes, while
                        // template/sub/Y.class has a slash after the package path and is skipped.
                        if (entry.startsWith(path + "/") && entry.endsWith(".class") && entry.indexOf('/', path.length() + 1) < 0) {
                            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot list " + packageName, e);
        }
        return names;
    }
}
