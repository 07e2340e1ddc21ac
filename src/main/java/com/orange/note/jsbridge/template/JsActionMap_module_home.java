/*
 * Maps each page action name handled by the home module to the binary class name of its handler,
 * the form Class.forName accepts. The map is filled once, when the class is initialised, and
 * getJsBridgeMap hands it out.
 */
package com.orange.note.jsbridge.template;

import com.orange.note.home.js.GetVersionJavaScriptInterface;
import com.orange.note.home.js.JoinQQGroup2JavaScriptInterface;
import com.orange.note.home.js.JoinQQGroupJavaScriptInterface;
import com.orange.note.home.js.ModifyStudentInfoJavaScriptInterface;
import com.orange.note.home.js.OpenUrlJavaScriptInterface;
import com.orange.note.home.js.PayJavaScriptInterface;
import com.orange.note.home.js.PayWithSignJavaScriptInterface;
import com.orange.note.home.js.WechatAuthJavaScriptInterface;

import java.util.HashMap;
import java.util.Map;

public final class JsActionMap_module_home implements JsBridgeMapContract{
	private static final Map<String,String> jsActionMap_module_home = new HashMap<>();

	static {
		jsActionMap_module_home.put("getVersion", GetVersionJavaScriptInterface.class.getName());
		jsActionMap_module_home.put("joinQQGroup2", JoinQQGroup2JavaScriptInterface.class.getName());
		// joinQQGroup and joinQQGroup2 are separate actions with separate handlers.
		jsActionMap_module_home.put("joinQQGroup", JoinQQGroupJavaScriptInterface.class.getName());
		jsActionMap_module_home.put("modifyStudentInfo", ModifyStudentInfoJavaScriptInterface.class.getName());
		jsActionMap_module_home.put("openUrl", OpenUrlJavaScriptInterface.class.getName());
		jsActionMap_module_home.put("pay", PayJavaScriptInterface.class.getName());
		jsActionMap_module_home.put("payWithSign", PayWithSignJavaScriptInterface.class.getName());
		jsActionMap_module_home.put("wechatAuth", WechatAuthJavaScriptInterface.class.getName());
	}

	/**
	 * Returns the map itself, not a copy, so a caller that changes it changes every later lookup.
	 */
	public static final Map<String, String> getJsBridgeMap(){
		return jsActionMap_module_home;
	}
}
