/* Stand-in for Aliyun's VOD player view (the UI module and the native player SDK under it are not served by any
 * registry). The module's own controls from the tree (ControlManager with its small and full control views) are
 * laid over a plain surface; no player is on this device, so a source is not decoded: the view says so, and
 * the controls, title, screen modes and back work as in the module. */
package com.aliyun.vodplayerview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.vodplayerview.theme.ITheme;
import com.aliyun.vodplayerview.view.control.ControlData;
import com.aliyun.vodplayerview.view.control.ControlManager;
import com.aliyun.vodplayerview.view.control.ControlWidget;

public class AliyunVodPlayerView extends FrameLayout implements ITheme {

    public enum Theme {
        Blue, Green, Orange, Red
    }

    public interface OnFinishListener {
        void onFinishClick();
    }

    public interface OnErrorListener {
        void onError(int code, String message);
    }

    /** The player SDK's code for "no decoder/player available". */
    public static final int ERROR_PLAYER_UNAVAILABLE = 4001;
    public static final String UNAVAILABLE_MESSAGE = "视频播放器在此设备上不可用";

    private final ControlManager controlManager;
    private final TextView tipsView;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    private boolean lockedFull;
    private OnFinishListener finishListener;
    private OnErrorListener errorListener;
    private String url;

    public AliyunVodPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        tipsView = new TextView(context);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setVisibility(View.GONE);
        addView(tipsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controlManager = new ControlManager(context);
        for (ControlWidget w : controlManager.getSmallControl()) addView(w.getControlView());
        for (ControlWidget w : controlManager.getFullControl()) addView(w.getControlView());
        controlManager.setOnBackClickListener(this::onBack);
        controlManager.setOnScreenModeClickListener(() ->
            changeScreenMode(screenMode == AliyunScreenMode.Small ? AliyunScreenMode.Full : AliyunScreenMode.Small));
        controlManager.setOnPlayStateClickListener(this::start);
        controlManager.setOnScreenLockClickListener(() -> {
            lockedScreen = !lockedScreen;
            controlManager.setScreenLockStatus(lockedScreen);
        });
        controlManager.setTheme(Theme.Orange);
        controlManager.setScreenModeStatus(screenMode);
    }

    private boolean lockedScreen;

    public void setOnFinishListener(OnFinishListener listener) { finishListener = listener; }

    public void setOnErrorListener(OnErrorListener listener) { errorListener = listener; }

    /** Sets the source and its title; playing starts at once, as autoPlay does. */
    public void setUrlSource(String url, String title) {
        this.url = url;
        MediaInfo info = new MediaInfo();
        info.setTitle(title);
        controlManager.setMediaInfo(info);
        controlManager.setTitle(title);
        start();
    }

    public String getUrl() { return url; }

    /** No player here: the state stays not playing and the error is reported. */
    public void start() {
        controlManager.setPlayState(ControlData.PlayState.NotPlaying);
        tipsView.setText(UNAVAILABLE_MESSAGE);
        tipsView.setVisibility(View.VISIBLE);
        if (errorListener != null) errorListener.onError(ERROR_PLAYER_UNAVAILABLE, UNAVAILABLE_MESSAGE);
    }

    /** Keeps the view in full screen: the screen-mode button and back no longer return to small. */
    public void lockFullScreen() {
        lockedFull = true;
        changeScreenMode(AliyunScreenMode.Full);
    }

    public void changeScreenMode(AliyunScreenMode mode) {
        if (lockedFull && mode == AliyunScreenMode.Small) return;
        screenMode = mode;
        controlManager.setScreenModeStatus(mode);
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            boolean full = mode == AliyunScreenMode.Full;
            activity.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (full) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public AliyunScreenMode getScreenMode() { return screenMode; }

    /** The title bar's back: full screen goes back to small, otherwise the page finishes. */
    public void onBack() {
        if (screenMode == AliyunScreenMode.Full && !lockedFull) {
            changeScreenMode(AliyunScreenMode.Small);
        } else if (finishListener != null) {
            finishListener.onFinishClick();
        }
    }

    @Override
    public void setTheme(Theme theme) { controlManager.setTheme(theme); }

    public void onDestroy() { controlManager.destroy(); }
}
