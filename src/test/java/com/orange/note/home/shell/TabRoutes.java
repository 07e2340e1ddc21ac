package com.orange.note.home.shell;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The home tabs' routes live in groups (study, homework, ...) whose generated tables are joined
 * only after all home screens are in; until then a test puts the one route its tab needs where
 * ARouter keeps the routes of a loaded group, as the table would.
 */
final class TabRoutes {
    private TabRoutes() {
    }

    @SuppressWarnings("unchecked")
    static void put(String path, Class<?> fragment) throws ReflectiveOperationException {
        Field routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes");
        routes.setAccessible(true);
        String group = path.substring(1, path.indexOf('/', 1));
        ((Map<String, RouteMeta>) routes.get(null)).put(path,
                RouteMeta.build(RouteType.FRAGMENT, fragment, path, group, null, -1, Integer.MIN_VALUE));
    }
}
