/*
 * Table from home page function names to handler class names, read by WebViewJSBridge through
 * getJsBridgeMap during its class initialization and copied into the shared lookup. A page call's
 * func value must equal a key exactly. The matching class is instantiated by reflection on first
 * use, must extend AbsJavaScriptInterface with a no-argument constructor, and is cached per
 * bridge. Keys must be unique, since a second put with the same key replaces the first.
 */
package com.orange.note.jsbridge.template;

import com.orange.note.home.js.ActionJavaScriptInterface;
import com.orange.note.home.js.AddAiMessageJavaScriptInterface;
import com.orange.note.home.js.ChooseImageJavaScriptInterface;
import com.orange.note.home.js.CopyClipBoardJavaScriptInterface;
import com.orange.note.home.js.DecryptJavaScriptInterface;
import com.orange.note.home.js.DeleteAiMessageJavaScriptInterface;
import com.orange.note.home.js.DownloadFileAndShareJavaScriptInterface;
import com.orange.note.home.js.EditAiMessageJavaScriptInterface;
import com.orange.note.home.js.EndRecordingJavaScriptInterface;
import com.orange.note.home.js.GetAppContextJavaScriptInterface;
import com.orange.note.home.js.GetStatusBarHeightJavaScriptInterface;
import com.orange.note.home.js.GetStoreDataJavaScriptInterface;
import com.orange.note.home.js.GetTeacherInfoJavaScriptInterface;
import com.orange.note.home.js.HideLoadingJavaScriptInterface;
import com.orange.note.home.js.LoadingJavaScriptInterface;
import com.orange.note.home.js.LoginJavaScriptInterface;
import com.orange.note.home.js.MakePhoneCallJavaScriptInterface;
import com.orange.note.home.js.PlayVideoJavaScriptInterface;
import com.orange.note.home.js.PopJavaScriptInterface;
import com.orange.note.home.js.QueryAiSessionHistoryJavaScriptInterface;
import com.orange.note.home.js.RequestAudioPermissionJavaScriptInterface;
import com.orange.note.home.js.RequestCameraPermissionJavaScriptInterface;
import com.orange.note.home.js.RequestSignJavaScriptInterface;
import com.orange.note.home.js.SaveImageToAlbumJavaScriptInterface;
import com.orange.note.home.js.SaveImageToAlbumJavaV2ScriptInterface;
import com.orange.note.home.js.SetBackBtnOfNavigationBarJavaScriptInterface;
import com.orange.note.home.js.SetLeftBtnOfNavigationBarJavaScriptInterface;
import com.orange.note.home.js.SetRightBtnListOfNavigationBarJavaScriptInterface;
import com.orange.note.home.js.SetRightBtnOfNavigationBarJavaScriptInterface;
import com.orange.note.home.js.SetTitleOfNavigationBarJavaScriptInterface;
import com.orange.note.home.js.ShareJavaScriptInterface;
import com.orange.note.home.js.ShowAiSmartPenJavaScriptInterface;
import com.orange.note.home.js.ShowIntegralDialogJavaScriptInterface;
import com.orange.note.home.js.ShowRecordQuesDialogJavaScriptInterface;
import com.orange.note.home.js.StartRecordingJavaScriptInterface;
import com.orange.note.home.js.StoreDataJavaScriptInterface;
import com.orange.note.home.js.ToastJavaScriptInterface;
import com.orange.note.home.js.VibrateShortJavaScriptInterface;

import java.util.HashMap;
import java.util.Map;

public final class JsMap_module_home implements JsBridgeMapContract{
	/**
	 * Filled once by the static block below when the class is first loaded, which happens inside
	 * the bridge's reflective lookup.
	 */
	private static final Map<String,String> jsMap_module_home = new HashMap<>();

	static {
		// The order of puts does not matter: a HashMap keeps no order, and the bridge copies
		// entries one by one.
		jsMap_module_home.put("requestAudioPermission", RequestAudioPermissionJavaScriptInterface.class.getName());
		// Key and class name need not match: getUserSessionId is served by
		// LoginJavaScriptInterface, so search by key when tracing a page call.
		jsMap_module_home.put("getUserSessionId", LoginJavaScriptInterface.class.getName());
		jsMap_module_home.put("setRightBtnListOfNavigationBar", SetRightBtnListOfNavigationBarJavaScriptInterface.class.getName());
		jsMap_module_home.put("action", ActionJavaScriptInterface.class.getName());
		// saveImageToAlbumV2 and saveImageToAlbum map to different classes, so each gets its own
		// cached instance and they share no instance fields.
		jsMap_module_home.put("saveImageToAlbumV2", SaveImageToAlbumJavaV2ScriptInterface.class.getName());
		jsMap_module_home.put("setLeftBtnOfNavigationBar", SetLeftBtnOfNavigationBarJavaScriptInterface.class.getName());
		jsMap_module_home.put("setRightBtnOfNavigationBar", SetRightBtnOfNavigationBarJavaScriptInterface.class.getName());
		// The page sends showPointsAlertView while the class name uses a different word, so both
		// names must be kept in step by hand here.
		jsMap_module_home.put("showPointsAlertView", ShowIntegralDialogJavaScriptInterface.class.getName());
		jsMap_module_home.put("pop", PopJavaScriptInterface.class.getName());
		// Like storeData, this gets a separate instance; anything both must see has to live
		// outside these handler objects.
		jsMap_module_home.put("getStoreData", GetStoreDataJavaScriptInterface.class.getName());
		jsMap_module_home.put("share", ShareJavaScriptInterface.class.getName());
		jsMap_module_home.put("makePhoneCall", MakePhoneCallJavaScriptInterface.class.getName());
		jsMap_module_home.put("vibrateShort", VibrateShortJavaScriptInterface.class.getName());
		jsMap_module_home.put("showAiSmartPen", ShowAiSmartPenJavaScriptInterface.class.getName());
		jsMap_module_home.put("getAppContext", GetAppContextJavaScriptInterface.class.getName());
		jsMap_module_home.put("playVideo", PlayVideoJavaScriptInterface.class.getName());
		jsMap_module_home.put("decrypt", DecryptJavaScriptInterface.class.getName());
		jsMap_module_home.put("storeData", StoreDataJavaScriptInterface.class.getName());
		jsMap_module_home.put("queryAiSessionHistory", QueryAiSessionHistoryJavaScriptInterface.class.getName());
		jsMap_module_home.put("setBackBtnOfNavigationBar", SetBackBtnOfNavigationBarJavaScriptInterface.class.getName());
		jsMap_module_home.put("addAiMessage", AddAiMessageJavaScriptInterface.class.getName());
		jsMap_module_home.put("requestSign", RequestSignJavaScriptInterface.class.getName());
		jsMap_module_home.put("editAiMessage", EditAiMessageJavaScriptInterface.class.getName());
		// Example path: the page posts [{"func":"toast","d":"...","cb":"3"}], onMessageRecevice
		// reads func toast, and getOrCreateBridge finds this class name, then creates and caches
		// the instance. onActionEvent then runs its doActionEvent on the UI thread with d and
		// callback id 3.
		jsMap_module_home.put("toast", ToastJavaScriptInterface.class.getName());
		jsMap_module_home.put("deleteAiMessage", DeleteAiMessageJavaScriptInterface.class.getName());
		jsMap_module_home.put("getStatusBarHeight", GetStatusBarHeightJavaScriptInterface.class.getName());
		jsMap_module_home.put("showRecordQuesDialog", ShowRecordQuesDialogJavaScriptInterface.class.getName());
		jsMap_module_home.put("downloadFileAndShare", DownloadFileAndShareJavaScriptInterface.class.getName());
		jsMap_module_home.put("setTitleOfNavigationBar", SetTitleOfNavigationBarJavaScriptInterface.class.getName());
		jsMap_module_home.put("hideLoading", HideLoadingJavaScriptInterface.class.getName());
		jsMap_module_home.put("saveImageToAlbum", SaveImageToAlbumJavaScriptInterface.class.getName());
		jsMap_module_home.put("loading", LoadingJavaScriptInterface.class.getName());
		jsMap_module_home.put("requestCameraPermission", RequestCameraPermissionJavaScriptInterface.class.getName());
		jsMap_module_home.put("chooseImage", ChooseImageJavaScriptInterface.class.getName());
		// Lookup is case-sensitive: the page must send copyClipboard with a lowercase b, whatever
		// the class name's casing.
		jsMap_module_home.put("copyClipboard", CopyClipBoardJavaScriptInterface.class.getName());
		jsMap_module_home.put("getTeacherInfo", GetTeacherInfoJavaScriptInterface.class.getName());
		// Within one bridge every startRecording call reuses the same cached instance, so its
		// fields carry over between calls until release destroys it.
		jsMap_module_home.put("startRecording", StartRecordingJavaScriptInterface.class.getName());
		jsMap_module_home.put("endRecording", EndRecordingJavaScriptInterface.class.getName());
	}

	public static final Map<String, String> getJsBridgeMap(){
		// Returns the static map itself, not a copy, so changes made through it alter this table.
		return jsMap_module_home;
	}
}
