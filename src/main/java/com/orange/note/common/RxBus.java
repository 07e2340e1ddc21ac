/*
 * Application-wide event bus on an RxJava 1 PublishSubject. post pushes any object into the
 * subject, and observeEvent returns only objects of one class, delivered on the Android main
 * thread. The subject keeps nothing, so an event posted before someone subscribes never reaches
 * them. RxBusEvents values travel as plain Strings, so every String subscriber sees each one and
 * must compare the value.
 */
package com.orange.note.common;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class RxBus {

    /**
     * SerializedSubject lets post be called from several threads; their onNext calls are
     * serialized, not interleaved.
     */
    private final rx.subjects.SerializedSubject<Object, Object> bus;

    private RxBus() {
        bus = new rx.subjects.SerializedSubject<>(rx.subjects.PublishSubject.create());
        // 200L with TimeUnit.MICROSECONDS is 0.2 ms, not 200 ms. A Throwable reaching doOnError is handed
        // on with an empty message under the "RxBus" tag and is not rethrown.
        rx.Observable.interval(200L, TimeUnit.MICROSECONDS)
                .onBackpressureBuffer().doOnError(new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                            com.elvishew.xlog.XLog.tag("RxBus").e("", throwable);
                    }
                });
    }

    /**
     * 单例模式 RxBus
     */
    public static synchronized RxBus getInstance() {
        // The JVM initializes RxBusHolder, and so builds the single RxBus, on this first read and
        // only once.
        return RxBus.RxBusHolder.INSTANCE;
    }

    public static RxBus getDefault() {
        return getInstance();
    }

    private static class RxBusHolder {
        private static final RxBus INSTANCE = new RxBus();
    }

    /**
     * 提供了一个新的事件
     */
    public void post(Object obj) {
        bus.onNext(obj);
    }

    /**
     * 根据传递的 eventType 类型返回特定类型(eventType)的 rx.Observable 实例。
     */
    public <T> rx.Observable<T> observeEvent(Class<T> type) {
        // ofType keeps instances of type, so subclass events also reach a superclass subscriber;
        // observeOn moves each delivery to the main thread whatever thread called post.
        return bus.ofType(type)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public <T> rx.Observable<T> toObservable(Class<T> type) {
        return observeEvent(type);
    }

    /**
     * 常用事件
     */
    public interface RxBusEvents {
        //微信扫码登录
        String GET_WECHAT_LOGIN_CODE = "GET_WECHAT_LOGIN_CODE";

        //微信扫码登录失败
        String GET_WECHAT_LOGIN_CODE_FAIL = "GET_WECHAT_LOGIN_CODE_FAIL";

        //微信扫码绑定
        String GET_WECHAT_BIND_CODE = "GET_WECHAT_BIND_CODE";

        //班级切换
        String CHANGE_SCHOOL_YEAR_ID = "CHANGE_SCHOOL_YEAR_ID";

        //册别切换
        String CHANGE_UNIT = "CHANGE_UNIT";

        //学科切换
        String CHANGE_SUBJECT = "CHANGE_SUBJECT";

        //切换小橙相关内容
        String ACTION_SUCCESS = "ACTION_SUCCESS";

        // 刷新主页内容
        String REFRESH_CONTENT = "REFRESH_CONTENT";

        // 扫码页微信登陆成功后返回唤起 人脸采集页
        String LOGIN_AUTH_ACTIVITY_RESUME = "loginAuthActivity_resume";


    }
}
