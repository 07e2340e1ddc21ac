/*
 * Turns backend action descriptions into app behaviour, either as ActionEntity objects or as JSON
 * parsed into them. execute first records the optional analytics event. It then switches on the
 * action type to open a routed page, start an APK download, share, launch a WeChat mini program,
 * show a dialog or post a toast. Pages open through ARouter paths, with extras taken from the
 * page's userInfo map. Dialog buttons carry their own actions, which call back into execute when
 * pressed, and close events reach the Context when it implements CloseCallback. Every method is
 * static and no fields are kept.
 */
package com.orange.note.common.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.orange.note.common.BaseApp;
import com.orange.note.common.AppSettings;
import com.orange.note.common.http.model.ActionEntity;
import com.orange.note.common.remote.CameraService;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.DialogUtils;
import com.orange.note.common.util.EventTracker;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.widget.ActionDialog;
import com.orange.note.common.widget.BottomDialog;
import com.orange.note.common.widget.CenterDialog;
import com.orange.note.common.widget.CommonConfirmDialog;
import com.orange.note.share.ShareManager;
import com.orange.note.upgrade.Upgrade;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * manage the actions triggered from backend.
 */
public class ActionDispatcher {

    /**
     * 开始下载新版本
     */
    private static void startApkDownload(Context context, ActionEntity.DownloadApk downloadApkbean) {
        // Hands the download fields to the Upgrade builder together with FileUtils.getApkDir() and
        // this app's package name. Auto-install is always on, while forceUpdate and goAppMarket
        // are passed through unchanged from the backend.
        new Upgrade.Builder()
                .setDownloadUrl(downloadApkbean.url)
                .setApkDir(FileUtils.getApkDir())
                .setApkMd5(downloadApkbean.md5)
                .setTitle(downloadApkbean.title)
                .setMessage(downloadApkbean.message)
                .setForce(downloadApkbean.forceUpdate)
                .setGoAppMarket(downloadApkbean.goAppMarket)
                .setPackageName(context.getPackageName())
                .setAutoInstall(true)
                .build()
                .show2(context);
    }

    /**
     * Picks one of three EventTracker calls. A non-zero counter sends the attribute map with that
     * counter; otherwise an empty label sends the attribute map alone; otherwise only the label is
     * sent. Both map branches add the stored teacher_id setting under teacherId.
     */
    private static void trackEvent(Context context, ActionEntity.EventTrack track) {
        // Example: counter 3 with label "x" still takes this branch, so the label is ignored
        // whenever counter is non-zero.
        if (track.counter != 0) {
            if (CollectionUtils.isMapEmpty(track.attributes)) {
                // An empty or absent map is replaced by a new map holding only teacherId, built as
                // an anonymous HashMap subclass with an instance initializer.
                track.attributes = new HashMap<String, String>() {{
                    put("teacherId", AppSettings.getString("teacher_id"));
                }};
            } else {
                // A map that already has entries is written into in place, so the entity's own
                // attributes gain teacherId.
                track.attributes.put("teacherId", AppSettings.getString("teacher_id"));
            }
            EventTracker.onEventWithValueMap(context, track.eventId, track.attributes, track.counter);
        } else {
            if (TextUtils.isEmpty(track.label)) {
                if (CollectionUtils.isMapEmpty(track.attributes)) {
                    track.attributes = new HashMap<String, String>() {{
                        put("teacherId", AppSettings.getString("teacher_id"));
                    }};
                } else {
                    track.attributes.put("teacherId", AppSettings.getString("teacher_id"));
                }
                EventTracker.onEventWithMap(context, track.eventId, track.attributes);
            } else {
                // A non-empty label with counter 0 sends the label without any attributes, even if
                // the entity has some.
                EventTracker.onEventWithValue(context, track.eventId, track.label);
            }
        }
    }

    /**
     * Routes a page action by its type string to an ARouter path, copying entries out of userInfo
     * with casts that must match the types the JSON parser produced. Unknown types do nothing.
     * Whenever it returns, the result is null, which execute passes back as its own result.
     */
    private static Object openPage(Context context, ActionEntity entity) {
        if (entity == null) {
            return null;
        }
        // page is not checked here, because execute has already rejected actions whose page is
        // null.
        ActionEntity.Page page = entity.page;
        Map<String, Object> userInfo = page.userInfo;
        String path = page.type;
        switch (path) {
            case "paper.detail":
                // The int cast unboxes an Integer, so coursewareId must be present and parsed as
                // an Integer.
                int coursewareId = (int) userInfo.get("coursewareId");
                ARouter.getInstance()
                        .build("/home/courseware_detail")
                        .withInt("coursewareId", coursewareId)
                        .navigation();
                break;
            case "knowledge.exam":
                String selectValue = (String) userInfo.get("selectValue");
                // From an Activity the page is started for a result with page.requestCode, so the
                // result comes back to that Activity. Any other Context can only start the page
                // without a result.
                if (context instanceof Activity) {
                    ARouter.getInstance()
                            .build("/wrong/filter_know_exam")
                            .withString("selectValue", selectValue)
                            .navigation((Activity) context, page.requestCode);
                } else {
                    ARouter.getInstance()
                            .build("/wrong/filter_know_exam")
                            .withString("selectValue", selectValue)
                            .navigation();
                }
                break;
            case "custom.tag":

                // Reuses the selectValue local declared in the knowledge.exam case, which stays in
                // scope for the whole switch.
                selectValue = (String) userInfo.get("selectValue");
                String title = (String) userInfo.get("title");
                if (context instanceof Activity) {
                    ARouter.getInstance()
                            .build("/wrong/filter_custom_tag")
                            .withString("selectValue", selectValue)
                            .withString("title", title)
                            .navigation((Activity) context, page.requestCode);
                } else {
                    ARouter.getInstance()
                            .build("/wrong/filter_custom_tag")
                            .withString("selectValue", selectValue)
                            .withString("title", title)
                            .navigation();
                }
                break;
            case "camera":
                ARouter.getInstance()
                        .build("/camera/camera")
                        .navigation();
                break;
            case "scanner":
                // sourceFrom is unboxed into withInt's int parameter, so it must be present.
                ARouter.getInstance()
                        .build("/home/scan_code")
                        .withInt("sourceFrom", (Integer) userInfo.get("sourceFrom"))
                        .navigation();
                break;
            case "smart.class":
                // coursewareId and chapterId may be absent and then default to 0, while classId
                // and type are unboxed directly and must be present.
                Integer coursewareIdSmart = (Integer) userInfo.get("coursewareId");
                Integer chapterId = (Integer) userInfo.get("chapterId");
                ARouter.getInstance()
                        .build("/home/smart_class")
                        .withInt("classId", (Integer) userInfo.get("classId"))
                        .withInt("type", (Integer) userInfo.get("type"))
                        .withInt("coursewareId", coursewareIdSmart == null ? 0 : coursewareIdSmart)
                        .withInt("chapterId", chapterId == null ? 0 : chapterId)
                        .navigation();
                break;
            case "question.detail":
                ARouter.getInstance()
                        .build("/home/question_detail")
                        .withInt("questionId", (Integer) userInfo.get("questionId"))
                        .withString("studentId", (String) userInfo.get("studentId"))
                        .navigation();
                break;
            case "question.collect.detail":
                // userInfo is wrapped in an org.json JSONObject. optString then gives an empty
                // string when problemId is missing, and the value's string form otherwise.
                JSONObject jsonObject = new JSONObject(entity.page.userInfo);
                // 获取各字段值
                String problemId = jsonObject.optString("problemId");
                // This case, like report.list and the chapter tag case, casts context to Activity,
                // so callers must pass one for these types.
                ARouter.getInstance()
                        .build("/camera/problem_detail")
                        .withString("problemId", problemId)
                        .navigation((Activity) context, page.requestCode);
                break;
            case "report.setting":
                ARouter.getInstance()
                        .build("/home/report_setting")
                        .navigation();
                break;
            case "report.share":
                // reportId must be an Integer, which the int cast unboxes.
                int reportId = (int) userInfo.get("reportId");
                ARouter.getInstance()
                        .build("/wrong/wrong_report")
                        .withInt("reportId", reportId)
                        .navigation();
                break;
            case "report.list":
                ARouter.getInstance()
                        .build("/home/report_list")
                        .navigation((Activity) context, page.requestCode);
                break;
            case "problem.list":
                ARouter.getInstance()
                        .build("/home/problem_list")
                        .navigation();
                break;
            case "problem.report.list":
                ARouter.getInstance()
                        .build("/home/problem_report")
                        .navigation();
                break;
            case "camera.ai.do.collect":
                // The camera service closes the camera before the new camera page opens. The same
                // service then converts studentList, reserialized to a JSON string, into the
                // parcelable list the page expects.
                ARouter.getInstance()
                        .navigation(CameraService.class)
                        .closeCamera();
                ARouter.getInstance()
                        .build("/camera/xiaocheng_camera")
                        .withString("talkbackRounds", (String) userInfo.get("talkbackRounds"))
                        .withParcelableArrayList("studentList", ARouter.getInstance()
                                .navigation(CameraService.class)
                                .listCameraVideos(JSON.toJSONString(userInfo.get("studentList"))))
                        .navigation();
                break;
            case "ai.problem.report.generate":
                // An empty or absent keyProblems list is sent as a null extra rather than as an
                // empty JSON array.
                List keyProblems = (List) userInfo.get("keyProblems");
                ARouter.getInstance()
                        .build("/camera/xiaocheng_create_report")
                        .withString("talkbackRounds", (String) userInfo.get("talkbackRounds"))
                        .withString("type", (String) userInfo.get("type"))
                        .withString("time", (String) userInfo.get("time"))
                        .withString("messageId", (String) userInfo.get("messageId"))
                        .withString("keyProblems", CollectionUtils.isCollectionEmpty(keyProblems) ? null : JSON.toJSONString(keyProblems))
                        .withParcelableArrayList("studentList", ARouter.getInstance()
                                .navigation(CameraService.class)
                                .listCameraVideos(JSON.toJSONString(userInfo.get("studentList"))))
                        .withParcelableArrayList("subjectList", ARouter.getInstance()
                                .navigation(CameraService.class)
                                .listCameraPhotos(JSON.toJSONString(userInfo.get("subjectList"))))
                        .navigation();
                break;
            case "wrong.report.v2":
                ARouter.getInstance()
                        .build("/wrong/wrong_report_v2")
                        .withInt("groupId", (Integer) entity.page.userInfo.get("groupId"))
                        .navigation();
                break;
            case "paper.structure":
                // questionIdList is copied into an ArrayList because withIntegerArrayList accepts
                // only ArrayList.
                List<Integer> questionIds = (List<Integer>) userInfo.get("questionIdList");
                String subjectId = (String) userInfo.get("subjectId");
                ARouter.getInstance()
                        .build("/home/paper_structure")
                        .withString("subjectId", subjectId)
                        .withIntegerArrayList("questionIdList", new ArrayList<>(questionIds))
                        .navigation();
                break;
            case "preview":
                String url = (String) userInfo.get("url");
                List<Integer> questionList = (List<Integer>) userInfo.get("questionIdList");
                // Unlike paper.structure, a missing questionIdList here becomes an empty list
                // before the copy.
                if (questionList == null) {
                    questionList = new ArrayList<>();
                }
                ARouter.getInstance()
                        .build("/home/preview")
                        .withString("pdfUrl", url)
                        .withIntegerArrayList("questionIdList", new ArrayList<>(questionList))
                        .navigation();
                break;
            case "correct.homework":
                String studentName = (String) userInfo.get("studentName");
                Object taskRecordIdObj = userInfo.get("taskRecordId");
                // The id goes through its string form and a Double, so integer and decimal values
                // both work. For example, 12 gives "12", then 12.0, then 12; 12.7 is truncated to
                // 12; an absent id means 0.
                int taskRecordId = taskRecordIdObj == null ? 0 : Double.valueOf(taskRecordIdObj.toString()).intValue();
                ARouter.getInstance()
                        .build("/home/correct_homework")
                        .withString("studentName", studentName)
                        .withInt("taskRecordId", taskRecordId)
                        .navigation();
                break;
            case "treepage.chapterSectionKnowledge.arts":
                JSONObject artsUserInfo = new JSONObject(entity.page.userInfo);
                String selectedId = artsUserInfo.optString("selectedId");
                // optInt gives 0 when the key is missing, so a missing subjectId or gradeId is
                // sent as "0".
                String subjectIdArts = String.valueOf(artsUserInfo.optInt("subjectId"));
                String gradeIdArts = String.valueOf(artsUserInfo.optInt("gradeId"));
                String editionIdArts = null;
                // editionId stays null unless the key exists with a non-null value, so the page
                // can tell no edition apart from edition 0.
                if (artsUserInfo.has("editionId") && !artsUserInfo.isNull("editionId")) {
                    editionIdArts = String.valueOf(artsUserInfo.optInt("editionId"));
                }
                ARouter.getInstance()
                        .build("/camera/select_chapter_tag")
                        .withString("subjectId", subjectIdArts)
                        .withString("gradeId", gradeIdArts)
                        .withString("editionId", editionIdArts)
                        .withString("knowledgeId", selectedId)
                        .navigation((Activity) context, page.requestCode);
                break;
            case "personal.center":
                ARouter.getInstance()
                        .build("/home/home_about")
                        .navigation();
                break;
            case "pen.reading.result":
                ARouter.getInstance()
                        .build("/home/pen_reading_result")
                        .navigation();
                break;
            case "do.login":
                ARouter.getInstance()
                        .build("/home/phone_login")
                        .navigation();
                break;
            case "add.success":
                ARouter.getInstance()
                        .build("/home/add_success")
                        .navigation();
                break;
            case "admissions.intended.parents":
                // The H5 address comes from the stored admissions.parent.management.h5.url
                // setting, not from userInfo.
                ARouter.getInstance()
                        .build("/home/home_web")
                        .withString("url", AppSettings.getString("admissions.parent.management.h5.url"))
                        .navigation();
                break;
            case "ai.zhizhen":
                // Every userInfo entry is appended as "&key=value", with the value URL-encoded, in map
                // iteration order. For {a=1, b=null} the result is base + "&a=1&b=". The
                // configured base URL is used as given.
                StringBuilder urlWithParamsBuilder = new StringBuilder(AppSettings.getString("ai.zhizhen.report.h5.url"));
                if (!CollectionUtils.isMapEmpty(userInfo)) {
                    for (Map.Entry<String, Object> stringObjectEntry : userInfo.entrySet()) {
                        urlWithParamsBuilder.append("&")
                                .append(stringObjectEntry.getKey())
                                .append("=")
                                .append(stringObjectEntry.getValue() == null ? "" : Uri.encode(stringObjectEntry.getValue().toString()));
                    }
                }
                // The assembled URL opens in the same in-app web route that web actions use.
                ARouter.getInstance()
                        .build("/home/home_web")
                        .withString("url", urlWithParamsBuilder.toString())
                        .navigation();
                break;
            case "zujuan.basket":
                // A missing type defaults to 1.
                Integer type = (Integer) userInfo.get("type");
                ARouter.getInstance()
                        .build("/home/zujuan_basket")
                        .withInt("type",type==null?1:type)
                        .navigation();
                break;
            default:
        }

        return null;
    }

    /**
     * Shares from an Activity: the given Context if it is one, otherwise the app's current
     * Activity; when neither exists, nothing happens. Backend platform codes are mapped to share
     * platforms, and an empty list means QQ, Qzone, WeChat and WeChat Moments. shareType picks web
     * page, image or mini program sharing, and any other value shares nothing.
     */
    private static void share(Context context, ActionEntity model) {
        if (model == null) {
            return;
        }
        Activity shareActivity;
        if (context instanceof Activity) {
            shareActivity = (Activity) context;
        } else {
            // ShareManager takes an Activity, so a non-Activity Context is replaced by the app's
            // current Activity.
            shareActivity = BaseApp.getInstance().getCurrentActivity();
            if (shareActivity == null) {
                shareActivity = BaseApp.getInstance().getCurrentActivity();
            }
        }
        if (shareActivity == null) {
            return;
        }
        SHARE_MEDIA[] platforms;
        if (CollectionUtils.isCollectionEmpty(model.share.platformList)) {
            platforms = new SHARE_MEDIA[]{SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        } else {
            // Each backend code is looked up in a fixed table (1 WeChat, 2 Moments, 4 QQ, 5
            // Qzone), keeping the list's order. For example, [4, 1] becomes [QQ, WEIXIN].
            platforms = new SHARE_MEDIA[model.share.platformList.size()];
            // platformList为面向后端的渠道枚举值，不能和UMeng默认为的渠道枚举值耦合
            SparseArray<SHARE_MEDIA> sparseArray = new SparseArray<>(4);
            sparseArray.put(1, SHARE_MEDIA.WEIXIN);
            sparseArray.put(2, SHARE_MEDIA.WEIXIN_CIRCLE);
            sparseArray.put(4, SHARE_MEDIA.QQ);
            sparseArray.put(5, SHARE_MEDIA.QZONE);
            for (int i = 0; i < model.share.platformList.size(); i++) {
                platforms[i] = sparseArray.get(model.share.platformList.get(i));
            }
        }
        if ("web".equals(model.share.shareType)) {
            ShareManager.getInstance().shareWebPage(shareActivity, model.share.shareUrl,
                    model.share.shareTitle, model.share.shareContent, model.share.thumbImgUrl,
                    platforms, model.share.umShareListener);
        } else if ("img".equals(model.share.shareType)) {
            // An image URL wins over base64 data; with neither set, nothing is shared.
            if (!TextUtils.isEmpty(model.share.shareImgUrl)) {
                ShareManager.getInstance().shareImagePathWithThumb(shareActivity, model.share.shareContent, model.share.shareImgUrl, model.share.thumbImgUrl, platforms, model.share.umShareListener);
            } else if (!TextUtils.isEmpty(model.share.shareImgBase64)) {
                // The base64 string is decoded into a Bitmap here, before it is handed to
                // ShareManager.
                Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(model.share.shareImgBase64);
                ShareManager.getInstance().shareBitmapWithThumbPath(shareActivity, model.share.shareContent, bitmap, model.share.thumbImgUrl, platforms, model.share.umShareListener);
            }
        } else if ("mini".equals(model.share.shareType)) {//微信小程序
            // shareUrl, shareImgUrl, path, miniAppId and miniProgramType are passed through
            // unchanged for the mini program card.
            ShareManager.getInstance().shareMiniProgram(shareActivity,
                    model.share.shareUrl,
                    model.share.shareImgUrl,
                    model.share.shareTitle,
                    model.share.shareContent,
                    model.share.path,
                    model.share.miniAppId,
                    platforms,
                    model.share.miniProgramType,
                    model.share.umShareListener);
        }
    }

    /**
     * Runs one action. It returns FALSE for a null action or when the field for its type is null,
     * and openPage's null for page actions. Otherwise it returns TRUE, including for unknown types
     * and for any exception, which is printed and swallowed.
     */
    public static Object execute(final Context context, final ActionEntity action) {
        try {
            if (action == null) {
                return Boolean.FALSE;
            }
            // The event is tracked before the type's payload is checked, so an action that then
            // returns FALSE has still been tracked.
            ActionEntity.EventTrack eventTrack = action.eventTrack;
            if (eventTrack != null) {
                trackEvent(context, eventTrack);
            }
            switch (action.type) {
                case "web":
                    if (action.web == null) {
                        return Boolean.FALSE;
                    }
                    // Opens the in-app web route with the URL and title from the action.
                    ARouter.getInstance()
                            .build("/home/home_web")
                            .withString("url", action.web.url)
                            .withString("title", action.web.title)
                            .navigation();
                    break;
                case "downloadApk":
                    if (action.downloadApk == null) {
                        return Boolean.FALSE;
                    }
                    startApkDownload(context, action.downloadApk);
                    break;
                case "page":
                    if (action.page == null) {
                        return Boolean.FALSE;
                    }
                    // Returns openPage's result directly, which skips the final return of TRUE.
                    return openPage(context, action);
                case "share":
                    if (action.share == null) {
                        return Boolean.FALSE;
                    }
                    share(context, action);
                    break;
                case "miniPage":
                    if (action.miniProgramPage == null) {
                        return Boolean.FALSE;
                    }
                    openMiniProgram(context, action.miniProgramPage);
                    break;
                case "dialog":
                    if (action.dialog == null) {
                        return Boolean.FALSE;
                    }
                    // Dialogs need an Activity window, so a non-Activity Context is replaced by
                    // the current Activity. With none, the dialog is skipped but TRUE is still
                    // returned.
                    if (context instanceof Activity) {
                        showDialog(context, action.dialog);
                    } else {
                        Activity activity = BaseApp.getInstance().getCurrentActivity();
                        if (activity != null) {
                            showDialog(activity, action.dialog);
                        }
                    }
                    break;
                case "toast":
                    if (action.toast == null) {
                        return Boolean.FALSE;
                    }
                    // The toast is posted to the main looper, so execute may be called from any
                    // thread for this type. The message is read only when the post runs.
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showMessage(context, action.toast.msg);
                                }
                            });
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Boolean.TRUE;
    }

    /**
     * Parses the JSON with fastjson into an ActionEntity and hands it to execute, returning
     * execute's result unchanged.
     */
    public static Object executeJson(final Context context, final String json) {
        ActionEntity action = JSON.parseObject(json, ActionEntity.class);
        return execute(context, action);
    }

    /**
     * Launches a WeChat mini program through the WeChat open SDK. If WeChat is not installed, it
     * shows a confirm dialog from an Activity or a toast from any other Context, and sends no
     * request.
     */
    private static void openMiniProgram(Context context, ActionEntity.MiniProgramPage model) {
        IWXAPI miniProgramApi = WXAPIFactory.createWXAPI(
                context,
                "YOUR_WECHAT_APP_ID");
        if (!miniProgramApi.isWXAppInstalled()) {
            if (context instanceof Activity) {
                new CommonConfirmDialog(context, "没有安装应用", "", "知道了", true).show();
            } else {
                ToastUtils.showMessage(context, "未安装微信客户端");
            }

            return;
        }

        // userName, path, type and extData are copied from the backend model without checks.
        WXLaunchMiniProgram.Req launchProgramRequest = new WXLaunchMiniProgram.Req();
        launchProgramRequest.userName = model.userName;
        launchProgramRequest.path = model.path;
        launchProgramRequest.miniprogramType = model.miniprogramType; // 可选打开 开发版，体验版和正式版
        launchProgramRequest.extData = model.extMsg;
        miniProgramApi.sendReq(launchProgramRequest);
    }

    /**
     * 展示dialog
     */
    public static Dialog showDialog(final Context context, final ActionEntity.Dialog model) {
        // Builds a dialog by style: 1 is an ActionDialog, 2 is a DialogUtils dialog with one or
        // two buttons, 9 is a CenterDialog and 10 is a BottomDialog. Styles 1, 9 and 10 are shown
        // here and report closing to the Context when it implements CloseCallback; their confirm
        // callbacks do nothing. Any other style, or style 2 without exactly one or two buttons,
        // returns null.
        List<ActionEntity.Button> buttons = model.buttons;
        if (model.style == 1) {
            ActionDialog customDialog = new ActionDialog(context, model);
            customDialog.setDialogListener(new ActionDialog.ActionDialogListener() {
                @Override
                public void onClose() {
                    if (context instanceof CloseCallback) {
                        ((CloseCallback) context).onDismiss();
                    }
                }

                @Override
                public void onConfirm() {

                }
            });
            customDialog.show();
            return customDialog;
        } else if (model.style == 2 && buttons.size() == 1) {
            // The listener calls execute again, so a button's action can itself open a page, share
            // or show another dialog.
            return DialogUtils.createTitledPositiveDialog(context, model.title, model.content, buttons.get(0).title,
                    (dialog, which) -> execute(context, buttons.get(0).action), model.cancelable);
        } else if (model.style == 2 && model.buttons.size() == 2) {
            // With two buttons, the second entry becomes the positive button and the first the
            // negative one. For example, buttons [Cancel, OK] show OK as positive and run OK's
            // action when it is pressed.
            return DialogUtils.createTitledTwoButtonDialog(context, model.title, model.content,
                    buttons.get(1).title, buttons.get(0).title,
                    (dialog, which) -> execute(context, buttons.get(1).action),
                    (dialog, which) -> execute(context, buttons.get(0).action), model.cancelable);
        } else if (model.style == 9) {
            CenterDialog centerDialog = new CenterDialog(context, model);
            centerDialog.setDialogListener(new CenterDialog.CenterDialogListener() {
                @Override
                public void onClose() {
                    if (context instanceof CloseCallback) {
                        ((CloseCallback) context).onDismiss();
                    }
                }

                @Override
                public void onConfirm() {

                }
            });
            centerDialog.show();
            return centerDialog;
        } else if (model.style == 10) {
            BottomDialog bottomDialog = new BottomDialog(context, model);
            bottomDialog.setDialogListener(new BottomDialog.BottomDialogListener() {
                @Override
                public void onClose() {
                    if (context instanceof CloseCallback) {
                        ((CloseCallback) context).onDismiss();
                    }
                }

                @Override
                public void onConfirm() {

                }
            });
            bottomDialog.show();
            return bottomDialog;
        }
        return null;
    }

    /**
     * Implemented by a Context that wants to know when a style 1, 9 or 10 dialog built with it as
     * context is closed.
     */
    public interface CloseCallback {
        void onDismiss();
    }
}
