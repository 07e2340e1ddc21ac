/*
 * A serializable data object describing one action: type holds a TYPE_ string naming its kind, and
 * the nested payload fields carry details for pages, links, API calls, tracking, toasts, dialogs,
 * downloads, shares and mini programs. Payloads can hold ActionEntity again, since an Api keeps
 * actions for success and failure and each dialog Button has its own action, so actions nest to
 * any depth. The classes have no logic; every field is public and set directly.
 */
package com.orange.note.common.http.model;

import androidx.annotation.Keep;

import com.umeng.socialize.UMShareListener;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Keep
public class ActionEntity implements Serializable {
    /**
     * Ten of these values equal the name of a payload field below; goToAppStore has no payload
     * field, and miniPage differs from the miniProgramPage field name.
     */
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_API = "api";
    public static final String TYPE_EVENT_TRACK = "eventTrack";
    public static final String TYPE_TOAST = "toast";
    public static final String TYPE_DIALOG = "dialog";
    public static final String TYPE_INPUT_DIALOG = "inputDialog";
    public static final String TYPE_DOWNLOAD_APK = "downloadApk";
    public static final String TYPE_SHARE = "share";
    public static final String TYPE_ADD_WECHAT = "addWechat";
    public static final String TYPE_GOTO_APP_STORE_TYPE = "goToAppStore";
    public static final String TYPE_MINIPROGRAM_TYPE = "miniPage";

    public boolean needLogin;


    public boolean needBindWechat;

    /**
     * 跳转原生页面
     */
    public Page page;

    /**
     * 打开外部链接
     */
    public Web web;

    /**
     * 请求API
     */
    public Api api;

    /**
     * 上报点击埋点事件
     */
    public EventTrack eventTrack;

    /**
     * 打开系统Toast
     */
    public Toast toast;

    /**
     * 打开弹窗
     */
    public Dialog dialog;

    /**
     * 弹出输入框对话框
     */
    public InputDialog inputDialog;
    /**
     * 下载应用
     */
    public DownloadApk downloadApk;
    /**
     * 分享
     */
    public Share share;
    /**
     * 显示添加微信二维码
     */
    public AddWechat addWechat;
    /**
     * 操作类型
     */
    public String type;

    public MiniProgramPage miniProgramPage;


    /**
     * Here type identifies the target page, not the action kind held in the outer type field.
     */
    @Keep
    public static class Page implements Serializable {
        /**
         * 页面ID
         */
        public String type;
        /**
         * 透传参数
         */
        public Map<String, Object> userInfo;

        public String title;

        /**
         * requestCode is 0 unless set.
         */
        public int requestCode;
    }

    @Keep
    public static class Web implements Serializable {
        public String title;
        public String url;
    }

    /**
     * succeedAction and failedAction are full ActionEntity objects, so an API call can chain into
     * further actions, including another Api.
     */
    @Keep
    public static class Api implements Serializable {
        public String apiName; //接口API标志
        public String param;   //请求入参，JSON
        public ActionEntity succeedAction; //请求成功跳转
        public ActionEntity failedAction;  //请求失败跳转
    }

    @Keep
    public static class EventTrack implements Serializable {
        public String eventId;    //事件ID
        public String label;      //事件名称
        public int counter;       //事件次数
        public Map<String, String> attributes; //事件字段键值对
    }

    /**
     * Each icon has a plain field and a base64 field, for both normal and selected states, and
     * action nests a full ActionEntity per button.
     */
    @Keep
    public static class Button implements Serializable {
        public String title;
        public String image;
        public String status;

        public String flag;

        public String color; //颜色
        public ActionEntity action;

        public String selectedImage;

        // 选中状态图标 (base64 后字符串)
        public String selectedImageBase64Data;

        // 未选中状态图标 (base64 后字符串)
        public String imageBase64Data;
    }

    @Keep
    public static class Toast implements Serializable {
        public String msg;
    }

    @Keep
    public static class Dialog implements Serializable {
        public String image;
        public String title;
        public String content;

        public int style;

        /**
         * Each Button in the list carries its own nested action.
         */
        public List<Button> buttons;

        public boolean cancelable;

    }

    @Keep
    public static class InputDialog implements Serializable {
        public String title;
        public String message;
        public String okTitle;
        public String cancelTitle;
        public int maxLength;
    }

    @Keep
    public static class DownloadApk implements Serializable {
        public boolean forceUpdate;
        public boolean goAppMarket;
        public String url;
        public String md5;
        public String message;
        public String title;
        public String packageName;
    }

    @Keep
    public static class Share implements Serializable {

        public String shareType;

        public String shareUrl;

        /**
         * Platforms are listed as Integer codes rather than names.
         */
        public List<Integer> platformList;

        public String shareContent;

        public String shareTitle;

        public String shareImgUrl;

        public String shareImgBase64;

        public String thumbImgUrl;

        /**
         * Unlike the other fields, this holds a UMShareListener callback object from the Umeng
         * share library rather than plain data.
         */
        public UMShareListener umShareListener;
        /**
         * 小程序ID
         */
        public String miniAppId;
        /**
         * 小程序跳转的路径
         */
        public String path;
        /**
         * 小程序版本
         */
        public int miniProgramType;
    }

    @Keep
    public static class AddWechat implements Serializable {
        public String wechatNo;
    }

    /**
     * miniprogramType here is spelled differently from Share.miniProgramType.
     */
    @Keep
    public static class MiniProgramPage implements Serializable {
        public String userName;

        public String path;

        public int miniprogramType;

        public String extMsg;
    }
}
