package com.orange.note;

import org.android.agoo.mezu.MeizuPushReceiver;

/**
 * 用于接收魅族平台派发的Push消息。
 */
public class MeizuPushBroadcastReceiver extends MeizuPushReceiver {
}
