package com.orange.note.common.arch;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;

/**
 * 可去除新增 Observer 粘性的{@link LiveData}
 */
public class StickinessFixLiveData<T> extends MutableLiveData<T> {

    /**
     * This keeps the last value passed to the three-argument observe. One call with false
     * therefore also turns off the fix for later two-argument calls.
     */
    private boolean isViscosity = true;

    /**
     * 修复 LiveData 的粘性，置换 ObserverWrapper 的 mLastVersion 变量值，使之与 LiveData 的 mVersion 一致
     *
     * @param observer 订阅者（观察者）
     */
    private void hook(Observer<? super T> observer) throws Exception {
        // 获取私有成员变量
        Field mVersionField = LiveData.class.getDeclaredField("mVersion");
        // Fields are looked up by name. If the library renames them, this throws, observe only
        // prints the trace, and the observer stays sticky.
        mVersionField.setAccessible(true);
        Field mObserversField = LiveData.class.getDeclaredField("mObservers");
        mObserversField.setAccessible(true);

        // 获取订阅者的 ObserverWrapper
        Object mObserversObject = mObserversField.get(this);
        Class<?> mObserversClass = mObserversObject.getClass();
        Method get = mObserversClass.getDeclaredMethod("get", Object.class);
        get.setAccessible(true);
        // The entry's value is the wrapper that super.observe created, so hook must run after
        // registration.
        Object objectWrapperEntry = get.invoke(mObserversObject, observer);
        Object objectWrapper = null;
        if (objectWrapperEntry != null && objectWrapperEntry instanceof Map.Entry) {
            objectWrapper = ((Map.Entry<?, ?>) objectWrapperEntry).getValue();
        }
        Objects.requireNonNull(objectWrapper, "ObserverWrapper不能为空");

        // 置换 mLastVersion 变量
        Field mLastVersionField = objectWrapper.getClass().getSuperclass().getDeclaredField("mLastVersion");
        // mLastVersion is declared on the wrapper's superclass, hence getSuperclass.
        mLastVersionField.setAccessible(true);
        // With equal versions, the wrapper treats the current value as already seen and does not
        // redeliver it to this observer.
        mLastVersionField.set(objectWrapper, mVersionField.get(this));
    }

    /**
     * 带有是否修复粘性设置的订阅者添加方法，该方法与{@link LifecycleOwner}关联，在DESTROYED 状态自动移除
     *
     * @param owner             lifecycle owner
     * @param isViscosity       for fix viscosity
     * @param observer          The observer that will receive the events
     */
    public void observe(@NonNull LifecycleOwner owner, boolean isViscosity, @NonNull Observer<T> observer) {
        // This sets the flag for this call and every later observe call, not only for this
        // observer.
        this.isViscosity = isViscosity;
        observe(owner, observer);
    }

    /**
     * Adds the given observer to the observers list within the lifespan of the given
     * owner. The events are dispatched on the main thread.
     * 添加的订阅者与 LifecycleOwner 生命周期相关联，isViscosity 为 true 时订阅时不会收到 LiveData 的粘性消息。
     *
     * @param owner    The LifecycleOwner which controls the observer
     * @param observer The observer that will receive the events
     */
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, observer);
        try {
            // A hook failure is swallowed. The observer stays registered and keeps the sticky
            // behaviour.
            if (isViscosity) {
                hook(observer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
