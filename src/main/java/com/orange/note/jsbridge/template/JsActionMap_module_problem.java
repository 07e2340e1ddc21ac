/*
 * Maps each page action name handled by the problem module to the binary class name of its
 * handler. The map is filled once in the static initialiser and returned by getJsBridgeMap. As a
 * HashMap it keeps no order, and a repeated key would keep only the last handler put; all twelve
 * keys here differ.
 */
package com.orange.note.jsbridge.template;

import com.orange.note.problem.js.AuthStatusJavaScriptInterface;
import com.orange.note.problem.js.DownloadDocJavaScriptInterface;
import com.orange.note.problem.js.EditProblemJavaScriptInterface;
import com.orange.note.problem.js.FilterProblemJavaScriptInterface;
import com.orange.note.problem.js.GetStudentInfoJavaScriptInterface;
import com.orange.note.problem.js.GetTestPaperInfoJavaScriptInterface;
import com.orange.note.problem.js.InputDialogJavaScriptInterface;
import com.orange.note.problem.js.ModifyTestPaperJavaScriptInterface;
import com.orange.note.problem.js.PrintSettingsJavaScriptInterface;
import com.orange.note.problem.js.SetProblemListStateJavaScriptInterface;
import com.orange.note.problem.js.SimilarDetailJavaScriptInterface;
import com.orange.note.problem.js.StudentFilterProblemJavaScriptInterface;

import java.util.HashMap;
import java.util.Map;

public final class JsActionMap_module_problem implements JsBridgeMapContract{
	private static final Map<String,String> jsActionMap_module_problem = new HashMap<>();

	static {
		jsActionMap_module_problem.put("getAuthStatus", AuthStatusJavaScriptInterface.class.getName());
		// Action names need not match handler names: pollingAndDownload goes to
		// DownloadDocJavaScriptInterface. getAuthStatus, gotoPrintSettings and gotoSimilarDetail
		// likewise differ from their handlers' names, so a lookup must use the page's name
		// exactly.
		jsActionMap_module_problem.put("pollingAndDownload", DownloadDocJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("editProblem", EditProblemJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("filterProblems", FilterProblemJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("getStudentInfo", GetStudentInfoJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("getTestPaperInfo", GetTestPaperInfoJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("inputDialog", InputDialogJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("modifyTestPaper", ModifyTestPaperJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("gotoPrintSettings", PrintSettingsJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("setProblemListState", SetProblemListStateJavaScriptInterface.class.getName());
		jsActionMap_module_problem.put("gotoSimilarDetail", SimilarDetailJavaScriptInterface.class.getName());
		// Distinct from filterProblems: the two actions have their own handlers.
		jsActionMap_module_problem.put("studentFilterProblems", StudentFilterProblemJavaScriptInterface.class.getName());
	}

	/**
	 * Returns the live map, not a copy; changes made by a caller affect all later lookups.
	 */
	public static final Map<String, String> getJsBridgeMap(){
		return jsActionMap_module_problem;
	}
}
