package com.orange.note.modulelifecycle;

/**
 * 模块初始化接口
 */
public interface BaseModule {
    /**
     * 在应用创建时调用该方法
     */
    void onAppCreate();

    /**
     * 当应用进入前台时调用该接口
     */
    void onAppStart();

    /**
     * 当应用进入后台时调用该接口
     */
    void onAppStop();
}
