/*
 * Message carried on RxBus: a tag that subscribers filter on, plus a Bundle payload.
 */
package com.orange.note.jsbridge.event;

import android.os.Bundle;

/**
 * 用于RxBus的消息类
 */
public class BusEvent {
	public String tag;
	public Bundle data;

	public BusEvent(String tag, Bundle data) {
		this.tag = tag;
		this.data = data;
	}

}
