package com.orange.note.jsbridge.template;

import com.orange.note.problem.js.AuthStatusJavaScriptInterface;
import com.orange.note.problem.js.FilterProblemJavaScriptInterface;
import com.orange.note.problem.js.InputDialogJavaScriptInterface;
import com.orange.note.problem.js.ModifyTestPaperJavaScriptInterface;
import com.orange.note.problem.js.PrintSettingsJavaScriptInterface;
import com.orange.note.problem.js.SimilarDetailJavaScriptInterface;
import com.orange.note.problem.js.StudentFilterProblemJavaScriptInterface;

import java.util.HashMap;
import java.util.Map;

public final class JsActionMap_module_problem implements JsBridgeMapContract{
	private static final Map<String,String> jsActionMap_module_problem = new HashMap<>();

	static {
		jsActionMap_module_problem.put("getAuthStatus", AuthStatusJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("pollingAndDownload", "com.orange.note.problem.js.DownloadDocJavaScriptInterface");
		jsActionMap_module_problem.put("editProblem", "com.orange.note.problem.js.EditProblemJavaScriptInterface");
		jsActionMap_module_problem.put("filterProblems", FilterProblemJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("getStudentInfo", "com.orange.note.problem.js.GetStudentInfoJavaScriptInterface");
		jsActionMap_module_problem.put("getTestPaperInfo", "com.orange.note.problem.js.GetTestPaperInfoJavaScriptInterface");
		jsActionMap_module_problem.put("inputDialog", InputDialogJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("modifyTestPaper", ModifyTestPaperJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("gotoPrintSettings", PrintSettingsJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("setProblemListState", "com.orange.note.problem.js.SetProblemListStateJavaScriptInterface");
		jsActionMap_module_problem.put("gotoSimilarDetail", SimilarDetailJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("studentFilterProblems", StudentFilterProblemJavaScriptInterface.class.getName());
	}

	public static final Map<String, String> getJsBridgeMap(){
		return jsActionMap_module_problem;
	}
}
