/*
 * Turns a web page's "share" request into a native share through ShareManager and reports each
 * channel's outcome back to the page. doActionEvent parses the request's "shareObj" into an
 * ActionEntity.Share, builds the target channel array, then picks the web page, image or mini
 * program share by shareType. Each share gets its own UMShareListener, and every listener routes
 * its result, cancel and error events through callbackToH5. Start events send nothing to the page.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.http.model.ActionEntity;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;
import com.orange.note.share.ShareManager;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsBridgeName(name = "share")
public class ShareJavaScriptInterface extends AbsJavaScriptInterface {

    /**
     * Builds the reply object {channel, status, cbId} and passes it to the inherited onCallback,
     * keyed by cbId. If building the JSON throws, the error is only printed and the page gets no
     * reply for that event.
     */
    private void callbackToH5(WebView webView,String channel,String status,String cbId){
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("channel",channel);
            jsonData.put("status",status);
            jsonData.put("cbId",cbId);
            onCallback(webView,cbId,jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doActionEvent(final Activity baseActivity, final WebView webView, String data, String cbId) {
        try {
            // The request must be a JSON object holding a "shareObj" object. If either is missing
            // or malformed, a JSONException jumps to the catch at the end, so nothing is shared
            // and no callback is sent.
            JSONObject dataJsonObj = new JSONObject(data);
            JSONObject shareObj = dataJsonObj.getJSONObject("shareObj");
            // The shareObj is serialised back to a string so JsonUtils can map it onto the
            // ActionEntity.Share model.
            ActionEntity.Share shareJo = JsonUtils.fromJson(shareObj.toString(), ActionEntity.Share.class);

            final SHARE_MEDIA[] mediaList;
            // An empty platform list means the page named no channels, so all four default
            // channels are offered.
            if(CollectionUtils.isCollectionEmpty(shareJo.platformList)){
                mediaList = new SHARE_MEDIA[]{SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
            }else{
                // The array is sized to the page's list, so slot i holds the channel for the i-th
                // code in the order the page sent them.
                mediaList = new SHARE_MEDIA[shareJo.platformList.size()];
                // platform codes sent by the page
                SparseArray<SHARE_MEDIA> platform = new SparseArray<>(4);
                // Maps page codes to channels: 1 and 2 are the WeChat pair, 4 and 5 the QQ pair.
                // For example, a platformList of [2, 4] gives {WEIXIN_CIRCLE, QQ}.
                platform.put(1,SHARE_MEDIA.WEIXIN);
                platform.put(2,SHARE_MEDIA.WEIXIN_CIRCLE);
                platform.put(4,SHARE_MEDIA.QQ);
                platform.put(5,SHARE_MEDIA.QZONE);
                for(int i = 0; i < shareJo.platformList.size(); i++){
                    int platformCode = shareJo.platformList.get(i);
                    mediaList[i] = platform.get(platformCode);
                }
            }

            // shareType picks exactly one branch: "web", "img" or "mini". The literal is the
            // receiver of equals, so a null shareType falls through with no exception. Any other
            // value shares nothing and sends no callback.
            if("web".equals(shareJo.shareType)){
                // Shares a link card built from the URL, title, content text and thumbnail URL to
                // the chosen channels.
                ShareManager.getInstance().shareWebPage(baseActivity, shareJo.shareUrl, shareJo.shareTitle, shareJo.shareContent
                        , shareJo.thumbImgUrl, mediaList, new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                // Status codes sent to the page are "0" for success, "1" for
                                // cancel and "2" for error. The channel is the SHARE_MEDIA's
                                // toString. The reply id is the inherited mCallbackId, not this
                                // method's cbId parameter.
                                callbackToH5(webView, share_media.toString(), "0", mCallbackId);
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                callbackToH5(webView, share_media.toString(), "2", mCallbackId);
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                callbackToH5(webView, share_media.toString(), "1", mCallbackId);
                            }
                        });
            }else if("img".equals(shareJo.shareType)){
                // An image URL takes priority over base64 data. When both are empty, nothing is
                // shared and the page gets no callback.
                if(!TextUtils.isEmpty(shareJo.shareImgUrl)){
                    ShareManager.getInstance().shareImagePathWithThumb(baseActivity, shareJo.shareContent, shareJo.shareImgUrl, shareJo.thumbImgUrl, mediaList, new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            callbackToH5(webView, share_media.toString(), "0", mCallbackId);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            callbackToH5(webView, share_media.toString(), "2", mCallbackId);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            callbackToH5(webView, share_media.toString(), "1", mCallbackId);
                        }
                    });
                }else if(!TextUtils.isEmpty(shareJo.shareImgBase64)){
                    // The base64 payload is decoded into a Bitmap here, and that Bitmap is shared
                    // in place of an image path.
                    Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(shareJo.shareImgBase64);
                    ShareManager.getInstance().shareBitmapWithThumbPath(baseActivity, shareJo.shareContent, bitmap, shareJo.thumbImgUrl, mediaList, new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            callbackToH5(webView, share_media.toString(), "0", mCallbackId);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            callbackToH5(webView, share_media.toString(), "2", mCallbackId);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            callbackToH5(webView, share_media.toString(), "1", mCallbackId);
                        }
                    });
                }
            }else if("mini".equals(shareJo.shareType)){
                // The mini program share reuses shareUrl and shareImgUrl, and adds the page path,
                // the app id and the program type from the request.
                ShareManager.getInstance().shareMiniProgram(baseActivity, shareJo.shareUrl, shareJo.shareImgUrl, shareJo.shareTitle
                        , shareJo.shareContent, shareJo.path,shareJo.miniAppId, mediaList,shareJo.miniProgramType, new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                callbackToH5(webView, share_media.toString(), "0", mCallbackId);
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                callbackToH5(webView, share_media.toString(), "2", mCallbackId);
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                callbackToH5(webView, share_media.toString(), "1", mCallbackId);
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
