/*
 * Lets the page open a native student picker and receive the chosen ids. doActionEvent routes to
 * /camera/select_student carrying this interface's eventId, and registerEvent listens on RxBus for
 * BusEvents tagged with that same eventId. Each event becomes a status true reply, with a
 * studentIdList array when ids were chosen, sent back through the stored web view and callback id.
 * The shared eventId is what pairs the picker's answer with this request.
 */
package com.orange.note.camera.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;
import com.orange.note.jsbridge.event.BusEvent;
import com.orange.note.jsbridge.event.RxBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

@Keep
@JsBridgeName(name = "showSelectStudentDialog")
public class SelectStudentJavaScriptInterface extends AbsJavaScriptInterface {

	@Override
	public void doActionEvent(final Activity activity, final WebView webView, String msg, final String cbId) {
		// The ids come back later through the subscription in registerEvent, not from this call;
		// msg and cbId are not used here.
		ARouter.getInstance().build("/camera/select_student")
				.withString("eventId", eventId)
				.navigation();
	}

	@Override
	protected void registerEvent() {
		// Only BusEvents published under this interface's eventId reach onNext below.
		addSubscription(RxBus.getInstance().toObservable(eventId, BusEvent.class)
		.subscribe(new Subscriber<BusEvent>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(BusEvent event) {
				try {
					JSONObject json = new JSONObject();
					json.put("status", true);
					// A null or empty id list leaves studentIdList out of the reply entirely, so
					// the page sees status true with no such key rather than an empty array.
					List<String> studentIdList = event.data.getStringArrayList("studentIdList");
					if (!CollectionUtils.isCollectionEmpty(studentIdList)) {
						JSONArray studentIdListJson = new JSONArray();
						for (String studentId : studentIdList) {
							studentIdListJson.put(studentId);
						}
						json.put("studentIdList", studentIdListJson);
					}
					// The reply uses the stored mWebView and mCallbackId because the event arrives
					// outside any doActionEvent call.
					onCallback(mWebView, mCallbackId, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
}
