package com.orange.note.jsbridge.template;

import com.orange.note.camera.js.SaveEditQuestionJavaScriptInterface;
import com.orange.note.camera.js.SelectStudentJavaScriptInterface;

import java.util.HashMap;
import java.util.Map;

public final class JsMap_module_camera implements JsBridgeMapContract{
	private static final Map<String,String> jsMap_module_camera = new HashMap<>();

	static {
		jsMap_module_camera.put("getChooseProblemListParams", "com.orange.note.camera.js.GetChooseProblemListParamsJavaScriptInterface");
		jsMap_module_camera.put("getEditQuestion", "com.orange.note.camera.js.GetEditQuestionJavaScriptInterface");
		jsMap_module_camera.put("showSelectStudentDialog", SelectStudentJavaScriptInterface.class.getName());
		jsMap_module_camera.put("saveEditQuestion", SaveEditQuestionJavaScriptInterface.class.getName());
		jsMap_module_camera.put("chooseProblemListForResult", "com.orange.note.camera.js.ChooseProblemListForResultJavaScriptInterface");
	}

	public static final Map<String, String> getJsBridgeMap(){
		return jsMap_module_camera;
	}
}
