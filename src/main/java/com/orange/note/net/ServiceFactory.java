/*
 * Creates Retrofit service proxies from the shared RetrofitManager, which builds its Retrofit on
 * the first call.
 */
package com.orange.note.net;

public class ServiceFactory  {
    private ServiceFactory() {
    }

    public static <T> T create(Class<T> clazz) {
        return RetrofitManager.getInstance().buildRetrofit().create(clazz);
    }
}
