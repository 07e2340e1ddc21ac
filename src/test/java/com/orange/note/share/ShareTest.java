/*
 * Calls ShareManager's web page, image and mini program shares from a MiPushActivity that serves
 * only as the host. It checks what the share SDK recorded through UMShareAPI.getLastShare,
 * together with the listener's events. The listener appends one string per callback to a list, so
 * the order of events can be asserted directly. With no WeChat or QQ app installed, a share
 * reports start and then error.
 */
package com.orange.note.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.orange.note.AppTest;
import com.orange.note.push.MiPushActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sharing through ShareManager (as the page's share action calls it): the board offers the
 * platforms asked for, and with no WeChat or QQ app on this device the share ends in onError.
 */
public class ShareTest extends AppTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list that
     * fills in callback order.
     */
    private final List<String> events = new ArrayList<>();
    private final UMShareListener listener = new UMShareListener() {
        @Override public void onStart(SHARE_MEDIA p) { events.add("start " + p); }
        @Override public void onResult(SHARE_MEDIA p) { events.add("result " + p); }
        @Override public void onError(SHARE_MEDIA p, Throwable t) { events.add("error " + p + " " + t.getMessage()); }
        @Override public void onCancel(SHARE_MEDIA p) { events.add("cancel " + p); }
    };

    /**
     * Any set-up activity serves as the share host; idle runs the main looper so start-up work has
     * finished before sharing.
     */
    private MiPushActivity page() {
        MiPushActivity activity = Robolectric.buildActivity(MiPushActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void sharingAWebPage() {
        MiPushActivity activity = page();
        ShareManager.getInstance().shareWebPage(activity, "https://h5.example/report/7", "班级报告", "七年级二班",
            "https://h5.example/thumb.png", new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE}, listener);
        idle();
        ShareAction sent = UMShareAPI.get(activity).getLastShare();
        UMWeb web = (UMWeb) sent.getMedia();
        assertEquals("https://h5.example/report/7", web.toUrl());
        assertEquals("班级报告", web.getTitle());
        assertEquals("七年级二班", web.getDescription());
        assertEquals("https://h5.example/thumb.png", web.getThumbImage().toUrl());
        // The display list keeps the platforms in the order they were passed.
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE), sent.getDisplayList());
        // The whole list is compared: one start and one error for WEIXIN, carrying the SDK's
        // not-installed code and message, and no result or cancel.
        assertEquals(Arrays.asList("start WEIXIN", "error WEIXIN 错误码：2008 错误信息：没有安装应用"), events);
    }

    @Test
    public void sharingAnImage() {
        MiPushActivity activity = page();
        ShareManager.getInstance().shareImagePathWithThumb(activity, "错题本", "https://img.example/a.png", null,
            new SHARE_MEDIA[]{SHARE_MEDIA.QQ}, listener);
        idle();
        ShareAction sent = UMShareAPI.get(activity).getLastShare();
        assertEquals("错题本", sent.getText());
        assertEquals("https://img.example/a.png", ((UMImage) sent.getMedia()).getSource());
        // A null thumb argument leaves the image without a thumbnail.
        assertEquals(null, sent.getMedia().getThumbImage());
        // Only the last event is checked, so this test holds whatever events come before the
        // error.
        assertTrue(events.get(events.size() - 1).startsWith("error QQ"));
    }

    @Test
    public void releaseMiniProgramAfterATestOneOpensTheRelease() {
        MiPushActivity activity = page();
        ShareManager.getInstance().shareMiniProgram(activity, "https://h5.example/mini", null, "错题本", "七年级二班",
            "pages/index/index", "gh_0123456789ab", new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN}, 1, listener);
        idle();
        // The last int argument ends up in the SDK's global Config.minitype; since it is global,
        // the second share must set it back to 0 rather than inherit 1.
        assertEquals(1, com.umeng.socialize.Config.minitype);
        ShareManager.getInstance().shareMiniProgram(activity, "https://h5.example/mini", null, "错题本", "七年级二班",
            "pages/index/index", "gh_0123456789ab", new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN}, 0, listener);
        idle();
        assertEquals(0, com.umeng.socialize.Config.minitype);
        // The last recorded share is the second call, aimed at WEIXIN.
        assertEquals(SHARE_MEDIA.WEIXIN, UMShareAPI.get(activity).getLastShare().getPlatform());
    }
}
