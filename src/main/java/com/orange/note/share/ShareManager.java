/*
 * Wraps the social share SDK (UMConfigure, UMShareAPI, ShareAction) behind a lazily created
 * singleton that holds no state of its own. initSdk configures the SDK, and onActivityResult2 and
 * release2 forward activity results and release calls to the SDK instance for a context. Each
 * share method wraps its content in a UMImage, UMWeb or UMMin, optionally attaching a thumbnail.
 * Every share method except shareMiniProgram then opens a share board limited to the given
 * SHARE_MEDIA list, using the board style from createShareBoardConfig. shareMiniProgram instead
 * sends directly to the WEIXIN platform.
 */
package com.orange.note.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;

public class ShareManager {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ShareManager instance;

    private ShareManager() {
    }

    /**
     * Builds a new config for each share, with no cancel button, no item background shape, no page
     * indicator and the title 分享到.
     */
    private ShareBoardConfig createShareBoardConfig() {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setCancelButtonVisibility(false);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        config.setTitleText("分享到");
        config.setIndicatorVisibility(false);
        return config;
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }

        return instance;
    }

    /**
     * Static and separate from the singleton. The device type is fixed to phone, and the last
     * argument is an empty string.
     */
    public static void initSdk(Context context, String appKey, String channel) {
        // Call once before any share.
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * Passes the activity result to the SDK instance for this context, so the SDK can finish share
     * flows that return through an Activity result and report them to the listener.
     */
    public void onActivityResult2(Context context, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Releases the SDK state held for this context. Share calls made after this with the same
     * context go through a fresh UMShareAPI.get lookup.
     */
    public void release2(Context context) {
        UMShareAPI.get(context).release();
    }

    /**
     * Shares text with an image resource id. The thumbnail is built from a path string, and only
     * when one is given.
     */
    public void shareImageResource(Activity activity, String text,
                                   int imageRes,
                                   @Nullable String thumbImageResPath,
                                   SHARE_MEDIA[] shareMedia,
                                   UMShareListener listener) {
        UMImage image = new UMImage(activity, imageRes);
        // TextUtils.isEmpty treats null and an empty string alike, so both skip the thumbnail.
        if (!TextUtils.isEmpty(thumbImageResPath)) {
            UMImage thumb = new UMImage(activity, thumbImageResPath);
            image.setThumb(thumb);
        }
        // open shows the share board limited to shareMedia. The listener receives the outcome for
        // whichever platform is picked there.
        new ShareAction(activity)
                .withText(text)
                .withMedia(image)
                .setDisplayList(shareMedia)
                .setCallback(listener)
                .open(createShareBoardConfig());
    }


    /**
     * Same flow as shareImageResource, but both the image and the optional thumbnail are Bitmaps.
     * A null thumb is skipped.
     */
    public void shareBitmapWithThumb(Activity activity,
                                     String text,
                                     Bitmap bitmap,
                                     @Nullable Bitmap thumb,
                                     SHARE_MEDIA[] shareMedia,
                                     UMShareListener listener) {
        UMImage image = new UMImage(activity, bitmap);
        if (thumb != null) {
            UMImage umThumb = new UMImage(activity, thumb);
            image.setThumb(umThumb);
        }
        new ShareAction(activity)
                .withText(text)
                .withMedia(image)
                .setDisplayList(shareMedia)
                .setCallback(listener)
                .open(createShareBoardConfig());
    }

    /**
     * Bitmap image with its thumbnail loaded from a path string. A null or empty path skips the
     * thumbnail.
     */
    public void shareBitmapWithThumbPath(Activity activity,
                                         String text,
                                         Bitmap bitmap,
                                         @Nullable String thumbImageResPath,
                                         SHARE_MEDIA[] shareMedia,
                                         UMShareListener listener) {
        UMImage image = new UMImage(activity, bitmap);
        if (!TextUtils.isEmpty(thumbImageResPath)) {
            UMImage thumb = new UMImage(activity, thumbImageResPath);
            image.setThumb(thumb);
        }
        new ShareAction(activity)
                .withText(text)
                .withMedia(image)
                .setDisplayList(shareMedia)
                .setCallback(listener)
                .open(createShareBoardConfig());
    }


    /**
     * Wraps the File in a UMImage, so it is shared as image media. The thumbnail rule is the same
     * as in the other image methods.
     */
    public void shareFileWithThumb(Activity activity,
                                   String text,
                                   File file,
                                   @Nullable String thumbImageResPath,
                                   SHARE_MEDIA[] shareMedia,
                                   UMShareListener listener) {
        UMImage umfile = new UMImage(activity, file);
        if (!TextUtils.isEmpty(thumbImageResPath)) {
            UMImage thumb = new UMImage(activity, thumbImageResPath);
            umfile.setThumb(thumb);
        }
        new ShareAction(activity)
                .withText(text)
                .withMedia(umfile)
                .setDisplayList(shareMedia)
                .setCallback(listener)
                .open(createShareBoardConfig());
    }


    /**
     * The image comes from a path string rather than a resource or Bitmap. The thumbnail is added
     * only for a non-empty path.
     */
    public void shareImagePathWithThumb(Activity activity,
                                        String text,
                                        String imagePath,
                                        @Nullable String thumbImageResPath,
                                        SHARE_MEDIA[] shareMedia,
                                        UMShareListener listener) {
        UMImage image = new UMImage(activity, imagePath);
        if (!TextUtils.isEmpty(thumbImageResPath)) {
            UMImage thumb = new UMImage(activity, thumbImageResPath);
            image.setThumb(thumb);
        }
        new ShareAction(activity)
                .withText(text)
                .withMedia(image)
                .setDisplayList(shareMedia)
                .setCallback(listener)
                .open(createShareBoardConfig());
    }


    /**
     * No media is attached, so only the text goes to the platform chosen on the board.
     */
    public void shareText(Activity activity,
                          String text,
                          SHARE_MEDIA[] shareMedia,
                          UMShareListener listener) {
        new ShareAction(activity)
                .withText(text)
                .setDisplayList(shareMedia)
                .setCallback(listener)
                .open(createShareBoardConfig());

    }

    /**
     * Sends a UMMin card with share() to SHARE_MEDIA.WEIXIN alone, without showing a share board.
     * The thumbnail is set only for a non-empty path. The Config call chosen by env runs before
     * share().
     */
    public void shareMiniProgram(Activity activity,
                                 String webpageUrl,
                                 String thumbPhotoPath,
                                 String title, String description,
                                 String path, String originalId,
                                 SHARE_MEDIA[] shareMedia,
                                 int env, UMShareListener shareListener) {
        // 目前只支持微信
        UMMin umMin = new UMMin(webpageUrl);

        if (!TextUtils.isEmpty(thumbPhotoPath)) {
            // 缩略图，小程序封面
            UMImage image = new UMImage(activity, thumbPhotoPath);
            umMin.setThumb(image);
        }
        // 标题
        umMin.setTitle(title);
        // 描述
        umMin.setDescription(description);
        // 小程序页面路径
        umMin.setPath(path);
        // 小程序原始id
        umMin.setUserName(originalId);

        // 小程序版本：1 为测试版，2 为预览版
        if (env == 1) {
            // Config is set before sharing so the chosen version applies. Env values other than 1
            // or 2 select the release version.
            Config.setMiniTest();
        } else if (env == 2) {
            Config.setMiniPreView();
        } else {
            Config.setMini();
        }

        // Unlike open(), share() sends right away to the single platform set by setPlatform.
        // shareListener receives the outcome.
        new ShareAction(activity)
                .withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .share();
    }


    /**
     * Unlike the image methods, the thumbnail is always set here. thumbImageUrl goes to UMImage
     * even when it is null or empty.
     */
    public void shareWebPage(Activity activity,
                             String webUrl,
                             String title,
                             String description,
                             String thumbImageUrl,
                             SHARE_MEDIA[] shareMedia,
                             UMShareListener listener) {
        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);//标题
        web.setDescription(description);//描述
        UMImage thumb = new UMImage(activity, thumbImageUrl);
        web.setThumb(thumb);  //缩略图


        // Only the web card is attached. The board is limited to shareMedia and uses the common
        // style.
        new ShareAction(activity).withMedia(web)
                .setDisplayList(shareMedia)
                .setCallback(listener)
                .open(createShareBoardConfig());
    }

}
