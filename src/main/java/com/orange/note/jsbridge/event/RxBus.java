/*
 * Process-wide event bus. post pushes a BusEvent into a serialized publish subject. toObservable
 * returns the posted events whose tag equals the given one, subscribed on the io scheduler and
 * observed on the Android main thread.
 */
package com.orange.note.jsbridge.event;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.SerializedSubject;

/**
 * 对Observable的简单封装
 */
public class RxBus {
	/**
	 * SerializedSubject lets post be called from several threads. A PublishSubject only passes on
	 * events posted after subscription, so earlier events are not replayed.
	 */
	private final SerializedSubject<Object, Object> bus = new SerializedSubject<>(rx.subjects.PublishSubject.create());

	public static synchronized RxBus getInstance() {
		return RxBus.SingletonHolder.INSTANCE;
	}

	private RxBus() {
		Observable.interval(200L, TimeUnit.MICROSECONDS).onBackpressureBuffer().doOnError(new rx.functions.Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				// 忽略错误
			}
		});
	}

	private static class SingletonHolder {
		private static final RxBus INSTANCE = new RxBus();
	}

	public Observable<BusEvent> toObservable(@NonNull final String tag, Class<BusEvent> type) {
		return bus.ofType(type)
				.filter(new Func1<BusEvent, Boolean>() {
					@Override
					public Boolean call(BusEvent busEvent) {
						// An empty or null tag matches no event.
						if (TextUtils.isEmpty(tag)) {
							return false;
						}
						return tag.equals(busEvent.tag);
					}
				})
				.subscribeOn(rx.schedulers.Schedulers.io())
				.unsubscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
	}

	public void post(BusEvent event) {
		bus.onNext(event);
	}
}
