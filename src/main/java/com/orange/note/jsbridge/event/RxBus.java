package com.orange.note.jsbridge.event;

import android.text.TextUtils;

import androidx.annotation.m0;

import java.util.concurrent.TimeUnit;

import q.g_2;
import q.s.p_2;
import q.z.e_2;

/**
 * 对Observable的简单封装
 */
public class RxBus {
	private final e_2<Object, Object> bus = new e_2<>(q.z.c_2.C7());

	public static synchronized RxBus getInstance() {
		return RxBus.SingletonHolder.INSTANCE;
	}

	private RxBus() {
		g_2.M2(200L, TimeUnit.MICROSECONDS).V3().P1(new q.s.b_2<Throwable>() {
			@Override
			public void h(Throwable throwable) {
				// 忽略错误
			}
		});
	}

	private static class SingletonHolder {
		private static final RxBus INSTANCE = new RxBus();
	}

	public g_2<BusEvent> toObservable(@m0 final String tag, Class<BusEvent> type) {
		return bus.Q3(type)
				.a2(new p_2<BusEvent, Boolean>() {
					@Override
					public Boolean h(BusEvent busEvent) {
						if (TextUtils.isEmpty(tag)) {
							return false;
						}
						return tag.equals(busEvent.tag);
					}
				})
				.A5(q.x.c_2.e())
				.O6(q.x.c_2.e())
				.M3(q.p.e.a_2.c());
	}

	public void post(BusEvent event) {
		bus.onNext(event);
	}
}
