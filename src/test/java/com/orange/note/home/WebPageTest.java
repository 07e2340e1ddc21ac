/*
 * Checks the web page screen: it starts with the page's url and title extras, then the tests look
 * at its title and loaded page, how its WebViewClient handles links, and how its JavaScript bridge
 * handles messages. open builds the activity and runs the looper once. Link tests call
 * shouldOverrideUrlLoading directly: true means the app handled or refused the link, false means
 * the WebView loads it. Bridge tests hand raw message arrays to the registered object and read the
 * last loaded URL for any reply.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orange.note.AppTest;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.home.ui.activity.WebActivity;
import com.orange.note.jsbridge.WebViewJSBridge;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web page screen (/home/home_web), started with the Intent ARouter builds for it (url and title
 * extras): its title, its page, the host white list,
 * orangenote://action links, and the bridge the page talks to (chengguoAndroidJSBridge).
 */
public class WebPageTest extends AppTest {

    /**
     * Every test opens this page, so an unchanged last loaded URL means nothing was loaded back.
     */
    private static final String PAGE = "http://127.0.0.1:18080/h5/points.html";

    private WebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", PAGE).putExtra("title", "积分规则");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void pageOpensWithItsTitle() throws Exception {
        WebActivity activity = open();
        assertEquals("积分规则", activity.getTitleBar().getTitleTV().getText().toString());
        ShadowWebView web = shadowOf(activity.getWebView());
        assertEquals(PAGE, web.getLastLoadedUrl());
        // JavaScript must be enabled for the bridge and its javascript: replies to work.
        assertTrue(activity.getWebView().getSettings().getJavaScriptEnabled());
        capture(activity, "home-web-page");
    }

    /**
     * The white list is a comma-separated list of host patterns set before open. A host matching
     * neither entry is refused (true), while the local host and matching subdomains load normally
     * (false).
     */
    @Test
    public void hostOutsideWhiteListIsRefused() {
        // the server config (remote settings) carries the white list
        ApolloSettings.INSTANCE.putAll(java.util.Collections.singletonMap("host_white_list", "127.0.0.1, .*\\.91chengguo\\.com"));
        WebActivity activity = open();
        WebView webView = activity.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://evil.example.org/x"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:18080/next.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.91chengguo.com/a"));
    }

    @Test
    public void orangenoteActionLinkRunsAndClosesThePage() {
        WebActivity activity = open();
        WebView webView = activity.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "orangenote://action?value=%7B%22type%22%3A%22none%22%7D"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeIgnoresUnknownActionsAndBadMessages() {
        WebActivity activity = open();
        ShadowWebView web = shadowOf(activity.getWebView());
        Object bridge = web.getJavascriptInterface("chengguoAndroidJSBridge");
        assertNotNull(bridge);
        ((WebViewJSBridge) bridge).onMessageRecevice("[{\"func\":\"noSuchAction\",\"d\":\"{}\",\"cb\":\"cb1\"}]");
        ((WebViewJSBridge) bridge).onMessageRecevice("not json");
        // Neither an unknown func nor text that is not JSON loads a reply or closes the screen.
        idle();
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    /**
     * The page sets the right button of the title bar (text in its color) and a tap on it comes back
     * to the page on the same callback (the action comes from the home registry, JsMap_module_home).
     */
    @Test
    public void pageSetsRightButtonAndItsTapComesBackToThePage() throws Exception {
        WebActivity activity = open();
        ShadowWebView web = shadowOf(activity.getWebView());
        WebViewJSBridge bridge = (WebViewJSBridge) web.getJavascriptInterface("chengguoAndroidJSBridge");
        // The button is a JSON string nested in d, and d is itself a string in the message, so
        // both are encoded twice.
        String button = new org.json.JSONObject().put("title", "分享").put("color", "#FF0000").toString();
        String d = new org.json.JSONObject().put("button", button).toString();
        bridge.onMessageRecevice(new org.json.JSONArray().put(new org.json.JSONObject()
                .put("func", "setRightBtnOfNavigationBar").put("d", d).put("cb", "cb7")).toString());
        idle();
        android.widget.TextView menu = activity.getTitleBar().getMenuTV();
        assertEquals("分享", menu.getText().toString());
        // The page's "#FF0000" becomes the opaque int 0xFFFF0000.
        assertEquals(0xFFFF0000, menu.getCurrentTextColor());
        assertEquals(android.view.View.VISIBLE, activity.getTitleBar().getMenuLayout().getVisibility());
        // Setting the button loads nothing back to the page.
        assertEquals(PAGE, web.getLastLoadedUrl());

        // The tap replies through LeixunJSBridge on callback cb7, marked with reuseCallback true.
        click(activity.getTitleBar().getMenuLayout());
        String reply = web.getLastLoadedUrl();
        assertTrue(reply, reply.startsWith("javascript:") && reply.contains("LeixunJSBridge"));
        assertTrue(reply, reply.contains("cb7") && reply.contains("\"reuseCallback\":true"));
    }
}
