/*
 * Runs the home module's setup when the app is created and tracks whether the app is started. It
 * sets up one-key phone login and WeChat login, listens for pen connection broadcasts, and
 * subscribes to login Intents on RxBus. Both login paths call LoginApi, save the teacher info, and
 * then navigate by the saved unit_type while clearing the task stack. onAppStart and onAppStop
 * flip onStart, and the pen-connect handler reads that flag to decide whether to start
 * KeepAliveService.
 */
package com.orange.note.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.RxBus;
import com.orange.note.common.action.LogUploader;
import com.orange.note.common.action.PenManager;
import com.orange.note.common.event.LoginSuccessEvent;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.api2.LoginApi;
import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.pen.dbhelper.DotBoxManager;
import com.orange.note.home.pen.dbhelper.PenDotDBHelper;
import com.orange.note.home.tts.MediaPlayManager;
import com.orange.note.home.service.KeepAliveService;
import com.orange.note.login.OneKeyLogin;
import com.orange.note.modulelifecycle.BaseModule;
import com.orange.note.modulelifecycle.annotation.Module;
import com.orange.note.net.exception.ApiException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscriber;

@Module
public class HomeModule implements BaseModule {
    /**
     * True between onAppStart and onAppStop. A pen connection starts the keep-alive service only
     * while this is true, but a disconnection stops the service whatever its value.
     */
    private boolean onStart;
    /**
     * Handles only the two pen GATT actions from makeGattUpdateIntentFilter. On connect it plays a
     * voice message, tells the current pen it connected, and may start the service. On disconnect
     * it plays a message, stops the service, and then reports the pen as powered off.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("PEN_ACTION_GATT_CONNECTED".equals(action)) {
                MediaPlayManager.INSTANCE.playMessage(MediaPlayManager.MSG_CONNECTED);
                PenManager.getInstance().getCurrentPen().onConnected(BaseApp.getInstance());
                // startService can throw, for example under Android's background-start limits. The
                // exception is printed and dropped, so the connect handling above has already run.
                try {
                    if (onStart) {
                        Intent serviceIntent = new Intent(context, KeepAliveService.class);
                        context.startService(serviceIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("PEN_ACTION_GATT_DISCONNECTED".equals(action)) {
                MediaPlayManager.INSTANCE.playMessage(MediaPlayManager.MSG_DISCONNECTED);
                // The stop is wrapped the same way, so onPenPoweredOff below still runs if
                // stopping the service throws.
                try {
                    Intent serviceIntent = new Intent(context, KeepAliveService.class);
                    context.stopService(serviceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PenManager.getInstance().onPenPoweredOff();

            }
        }
    };

    /**
     * Lists exactly the two actions the receiver checks; any other action would never reach
     * onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PEN_ACTION_GATT_CONNECTED");
        intentFilter.addAction("PEN_ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    private void registerEvent() {
        // Registered on the application instance rather than an activity, so pen events are
        // received for as long as that registration lasts.
        BaseApp.getInstance().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // Login results from the WeChat flow arrive here as Intents. Only two actions are acted on
        // and all others are ignored.
        RxBus.getInstance().observeEvent(Intent.class).subscribe(new Subscriber<Intent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Intent intent) {
                String action = intent.getAction();
                if ("GET_WECHAT_LOGIN_CODE".equals(action)) {
                    // The code comes from the "wechat_login_code" extra and is exchanged for a
                    // LoginModel by loginByQrCode.
                    String code = intent.getStringExtra("wechat_login_code");
                    new LoginApi().loginByQrCode(code).subscribe(new Observer<LoginModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onNext(LoginModel data) {
                            // Navigation is done inside the callback passed to saveTeacherInfo.
                            // For example, unit_type 2 opens /home/xiaocheng, while 0 (also the
                            // default when unset) or any other value opens /home/home_page.
                            HomeInfoPrefs.INSTANCE.saveTeacherInfo(data.teacher, () -> {
                                int unitType = AppSettings.getIntOrDefault("unit_type", 0);
                                if (unitType == 2) {
                                    ARouter.getInstance().build("/home/xiaocheng").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                                } else {
                                    ARouter.getInstance().build("/home/home_page").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                                }
                                // Only this WeChat path posts LoginSuccessEvent; the one-key token
                                // path below does not.
                                EventBus.getDefault().post(new LoginSuccessEvent());
                                OneKeyLogin.INSTANCE.quitLogin();
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Code 5101 opens the phone-binding page. Code 5103 reads the unit
                            // list from the exception's content, which is cast to LoginModel, and
                            // opens unit selection. Any other error only shows its message.
                            if (e instanceof ApiException && ((ApiException) e).errCode == 5101) {
                                //需要绑定手机号
                                ARouter.getInstance().build("/home/supply_phone").navigation();
                                OneKeyLogin.INSTANCE.quitLogin();
                            } else if (e instanceof ApiException && ((ApiException) e).errCode == 5103) {
                                //选择登录单位
                                ARouter.getInstance().build("/home/select_unit")
                                        .withParcelableArrayList("unitList", ((LoginModel) ((ApiException) e).content).unitList)
                                        .navigation();
                                OneKeyLogin.INSTANCE.quitLogin();
                            } else {
                                ToastUtils.showMessage(BaseApp.getInstance(), e.getMessage());
                            }
                        }
                    });

                } else if ("GET_WECHAT_LOGIN_CODE_FAIL".equals(action)) {
                    // Shows a fixed failure toast; no request is made.
                    ToastUtils.showMessage(BaseApp.getInstance(), "微信登录失败");
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Re-entry guard for token login. It is set when a loginByToken request starts and cleared in
     * both onNext and onError, so another onTokenSuccess while a request is in flight is ignored.
     */
    private boolean isOneKeyLogin = false;

    private void setupOneKeyLogin() {
        // The SDK is initialized only after the privacy notice has been accepted. The callback
        // below is set either way.
        boolean accepted = AppSettings.getBoolean("already_read_privacy");
        if (accepted) {
            OneKeyLogin.INSTANCE.init(BaseApp.getInstance(), "GHNx5dtYsmExDEFKlwPiJCLGXnfJSBHjFGmrkQBeQtt29ARAMncSsq1p/62Yzo9SsLbFCeRWVJe9/0vaiLfOnFZ7r5A/q26+WsV5W3XpM7FAcXVdlEHr9Kar1b/xQTbbTjyewhO8mVJIFHLXKOb5SbCE59NICghZVB1khSspKffAy7sqkOp60zpRw+FoWzdHTe80AJO6BmxMiFeJJ/MoIHbi9H8NNefYGxwixJaduimqUsyNDZYK6ejlXQRAGPnyCXrbn7tERFpxp0nISaqzrGgP2E0bBToOLxbqWcGVu40oHSv7dD+sjw==");
        }
        OneKeyLogin.INSTANCE.setCallback(new OneKeyLogin.LoginCallback() {
            @Override
            public void onSwitchAccount() {
                // Switching accounts opens the phone-number login page and closes the one-key
                // screen.
                ARouter.getInstance().build("/home/phone_login").navigation();
                OneKeyLogin.INSTANCE.quitLogin();
            }

            @Override
            public void onPrivacyStateChanged(boolean originPrivacyState) {
                // If the original privacy state is false, a toast asks the user to accept the
                // agreements and no WeChat request is sent.
                if (!originPrivacyState) {
                    ToastUtils.showMessage(BaseApp.getInstance(), "请阅读并接受《云端学堂用户服务协议》和《云端学堂用户隐私政策》");
                    return;
                }

                IWXAPI api = WXAPIFactory.createWXAPI(BaseApp.getInstance(), "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                // Without the WeChat client installed, a toast is shown and no auth request is
                // sent.
                if (!api.isWXAppInstalled()) {
                    ToastUtils.showMessage(BaseApp.getInstance(), "未安装微信客户端");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                // The state is the JSON {"dest":"wechat_login"}. WeChat returns it unchanged in
                // the SendAuth response.
                JSONObject dest = new JSONObject();
                try {
                    dest.put("dest", "wechat_login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                req.state = dest.toString();
                api.sendReq(req);
            }

            @Override
            public void onTokenFailed(@Nullable String errCode, @Nullable String errMsg) {
                // A null errCode returns with no toast. Code 700000 only closes login, and 700001
                // shows the toast and leaves the screen open. Any other code opens phone login,
                // closes one-key login and posts a "loginAuthActivity_resume" Intent on RxBus.
                if (errCode == null) return;
                ToastUtils.showMessage(BaseApp.getInstance(), errMsg);
                switch (errCode) {
                    case "700000":
                        OneKeyLogin.INSTANCE.quitLogin();
                        break;
                    case "700001":
                        break;
                    default:
                        ARouter.getInstance().build("/home/phone_login").navigation();
                        OneKeyLogin.INSTANCE.quitLogin();
                        RxBus.getInstance().post(new Intent("loginAuthActivity_resume"));
                        break;
                }
            }

            @Override
            public void onTokenSuccess(@Nullable String token) {
                if (isOneKeyLogin) return;
                isOneKeyLogin = true;
                new LoginApi().loginByToken(token).subscribe(new Subscriber<LoginModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(LoginModel data) {
                        // The guard is cleared before the teacher info is saved, so a later token
                        // can start a new request.
                        isOneKeyLogin = false;
                        HomeInfoPrefs.INSTANCE.saveTeacherInfo(data.teacher, () -> {
                            int unitType = AppSettings.getIntOrDefault("unit_type", 0);
                            if (unitType == 2) {
                                ARouter.getInstance().build("/home/xiaocheng").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                            } else {
                                ARouter.getInstance().build("/home/home_page").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                            }
                            OneKeyLogin.INSTANCE.quitLogin();
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        isOneKeyLogin = false;
                        // Only 5103 is handled specially here; 5101, unlike in the WeChat path,
                        // just shows the error message.
                        if (e instanceof ApiException && ((ApiException) e).errCode == 5103) {
                            //选择登录单位
                            ARouter.getInstance().build("/home/select_unit")
                                    .withParcelableArrayList("unitList", ((LoginModel) ((ApiException) e).content).unitList)
                                    .navigation();
                            OneKeyLogin.INSTANCE.quitLogin();
                        } else {
                            ToastUtils.showMessage(BaseApp.getInstance(), e.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAppCreate() {
        // Login is configured first and the event listeners second. After that come the offline
        // pen data migration, the cleanup of expired boxes, the scheduling of a log upload with
        // argument 0 and the speaker selection.
        setupOneKeyLogin();
        registerEvent();
        PenDotDBHelper.INSTANCE.migrateOfflineData();
        DotBoxManager.INSTANCE.cleanExpired();
        LogUploader.INSTANCE.scheduleUpload(0L);
        MediaPlayManager.INSTANCE.selectSpeaker();
    }

    @Override
    public void onAppStart() {
        onStart = true;
    }

    @Override
    public void onAppStop() {
        onStart = false;
    }
}
