/*
 * Receives batched calls from page script through onMessageRecevice, the method exposed once
 * addJsInterface registers this object, and dispatches each call to a native handler. Handler
 * class names come from a static table that the class initializer fills by reflection from
 * generated map classes. The first call for a name instantiates its class and caches it for this
 * bridge. The activity and WebView are held weakly, and release destroys the cached handlers and
 * clears both references.
 */
package com.orange.note.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJSBridge {
	private static final String LOG_TAG = "WebViewJSBridge";
	private WeakReference<Activity> activityRef;
	private WeakReference<WebView> webViewRef;
	private ConcurrentHashMap<String, AbsJavaScriptInterface> bridges = new ConcurrentHashMap<>();
	//key是method name，必须唯一，value是类名
	private static HashMap<String, String> jsBridgeMap = new HashMap<>();

	static {
		registerDefaultBridges();
	}

	public WebViewJSBridge(Activity activity, WebView webView) {
		this.activityRef = new WeakReference<>(Preconditions.checkNotNull(activity));
		this.webViewRef = new WeakReference<>(Preconditions.checkNotNull(webView));
	}

	private static void registerDefaultBridges() {
		// A later registration overwrites an earlier entry with the same name, so this order
		// decides which module wins a clash.
		registerJsBridge("com.orange.note.jsbridge.template.JsMap_module_home");
		registerJsBridge("com.orange.note.jsbridge.template.JsMap_module_camera");
		// the @JsAction handlers' tables
		registerJsBridge("com.orange.note.jsbridge.template.JsActionMap_module_home");
		registerJsBridge("com.orange.note.jsbridge.template.JsActionMap_module_problem");
	}

	@Keep
	private static void registerJsBridge(String className) {
		try {
			// getJsBridgeMap is invoked with a null target, so it must be public and static. If
			// the class or method is not found, only a stack trace is printed and that module's
			// entries stay absent.
			Class<?> aClass = Class.forName(className);

			Method method = aClass.getMethod("getJsBridgeMap");
			Map<String,String> map = (Map)method.invoke(null);

			if(map != null && !map.isEmpty()){
				for(Map.Entry<String, String> entry : map.entrySet()){
					if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())){
						jsBridgeMap.put(entry.getKey(),entry.getValue());
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public void addJsInterface(WebView webView, String methodName) {
		if (webView == null || methodName == null) {
			Log.e(LOG_TAG, "the method name of javascript can not be null");
			return;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes this object to page script under methodName; on API 17 and later only
		// @JavascriptInterface methods, here onMessageRecevice, are callable.
		webView.addJavascriptInterface(this, methodName);
	}

	public AbsJavaScriptInterface getOrCreateBridge(String methodName) {
		if(TextUtils.isEmpty(methodName)){
			return null;
		}
		Activity activity = activityRef.get();
		if (activity == null) {
			return null;
		}
		WebView webView = webViewRef.get();
		if (webView == null) {
			return null;
		}
		// Mixing the name, both hash codes and the current time gives each created handler its own
		// id. The id is computed even when the cache below returns an existing handler.
		String eventId = Md5Util.md5(methodName + activity.hashCode() + webView.hashCode() + System.currentTimeMillis());

		AbsJavaScriptInterface anInterface = bridges.get(methodName);
		if (anInterface != null) {
			return anInterface;
		}

		String className = jsBridgeMap.get(methodName);
		if(!TextUtils.isEmpty(className)){
			try {
				Class<?> aClass = Class.forName(className);
				// Needs an accessible no-argument constructor; a class that is not an
				// AbsJavaScriptInterface falls through to null. The WebView and event id are set
				// before registerEvent so the subclass can use them there.
				Object instance = aClass.newInstance();
				if(instance instanceof AbsJavaScriptInterface){
					anInterface = (AbsJavaScriptInterface)instance;
					anInterface.setWebView(webView);
					anInterface.setEventId(eventId);
					anInterface.registerEvent();
					bridges.put(methodName, anInterface);
					return anInterface;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public void release() {
		if (bridges.size() > 0) {
			for (Map.Entry<String, AbsJavaScriptInterface> entry : bridges.entrySet()) {
				AbsJavaScriptInterface anInterface = entry.getValue();
				if(anInterface == null){
					continue;
				}
				anInterface.onDestroy();
			}
		}
		bridges.clear();
		webViewRef.clear();
		activityRef.clear();
	}

	/**
	 * WebView calls this on a background thread, which is why onActionEvent moves the work to the
	 * UI thread.
	 */
	@JavascriptInterface
	@Keep
	public void onMessageRecevice(String message) {
		try {
			JSONArray jsonArray = new JSONArray(message);
			// Expects a JSON array of calls with keys func, d and cb. optString yields an empty
			// string for a missing key, and an empty func is logged as not found and skipped. An
			// element that is not an object stops the loop after earlier calls were dispatched.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String name = jsonObject.optString("func");
				String params = jsonObject.optString("d");
				String callId = jsonObject.optString("cb");
				Activity activity = activityRef.get();
				// An unusable activity or WebView ends the whole batch, while an unknown name
				// skips only its own entry.
				if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
					Log.e(LOG_TAG, "WebView js bridge error: the state of activity is illegal, name = " + name);
					return;
				}
				WebView webView = webViewRef.get();
				if (webView == null) {
					Log.e(LOG_TAG, "WebView js bridge error: webView is null, name = " + name);
					return;
				}
				AbsJavaScriptInterface javaScriptInterface = getOrCreateBridge(name);
				if (javaScriptInterface == null) {
					Log.e(LOG_TAG, "WebView js bridge error: not found javascript interface, name = " + name);
					continue;
				}
				javaScriptInterface.onActionEvent(activity, webView, params, callId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
