/*
 * Table from camera page function names to handler class names. WebViewJSBridge reads it through
 * getJsBridgeMap by reflection and copies it into its static lookup.
 */
package com.orange.note.jsbridge.template;

import com.orange.note.camera.js.ChooseProblemListForResultJavaScriptInterface;
import com.orange.note.camera.js.GetChooseProblemListParamsJavaScriptInterface;
import com.orange.note.camera.js.GetEditQuestionJavaScriptInterface;
import com.orange.note.camera.js.SaveEditQuestionJavaScriptInterface;
import com.orange.note.camera.js.SelectStudentJavaScriptInterface;

import java.util.HashMap;
import java.util.Map;

public final class JsMap_module_camera implements JsBridgeMapContract{
	private static final Map<String,String> jsMap_module_camera = new HashMap<>();

	static {
		// Storing getName results means a renamed handler class breaks compilation here. Each
		// class must extend AbsJavaScriptInterface and have a no-argument constructor, or lookup
		// returns null.
		jsMap_module_camera.put("getChooseProblemListParams", GetChooseProblemListParamsJavaScriptInterface.class.getName());
		jsMap_module_camera.put("getEditQuestion", GetEditQuestionJavaScriptInterface.class.getName());
		jsMap_module_camera.put("showSelectStudentDialog", SelectStudentJavaScriptInterface.class.getName());
		jsMap_module_camera.put("saveEditQuestion", SaveEditQuestionJavaScriptInterface.class.getName());
		jsMap_module_camera.put("chooseProblemListForResult", ChooseProblemListForResultJavaScriptInterface.class.getName());
	}

	public static final Map<String, String> getJsBridgeMap(){
		// Returns the static map itself, not a copy.
		return jsMap_module_camera;
	}
}
