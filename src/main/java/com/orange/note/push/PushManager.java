/*
 * Sets up push messaging for an Android app through the Umeng push SDK and its ACCS connection,
 * and registers vendor channels alongside it. initPush must run first. It throws unless
 * PushRegistry.platformConfigs holds an UPUSH entry, then initializes ACCS and pre-initializes
 * Umeng, and in a non-main process it goes straight on to registerPlatforms. In the main process,
 * registration happens only through init or initAsync, which run registerPlatforms on a new
 * thread. Every SDK callback goes to the single pushListener held by the singleton, so events that
 * arrive while it is unset are only logged.
 */
package com.orange.note.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushManager {
    /**
     * Volatile so that the double-checked test in getInstance never sees a partly built instance.
     */
    private static volatile PushManager instance;

    private static final String TAG = "PushManager";
    private static final String ALIAS_TYPE = "ORANGE_NO";

    /**
     * Read from SDK callbacks that may arrive on other threads; each use checks for null at the
     * moment the event arrives.
     */
    private PushCallback pushListener;

    private PushManager() {}

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    private void registerXiaomi(Application application, PlatformConfig2 value) {
        MiPushRegistar.register(application, value.getAppId(), value.getAppSecret());
    }

    private void registerHuawei(Application application) {
        HuaWeiRegister.register(application);
    }

    private void registerMeizu(Application application, PlatformConfig2 value) {
        MeizuRegister.register(application, value.getAppId(), value.getAppSecret());
    }

    private void registerOppo(Application application, PlatformConfig2 value) {
        OppoRegister.register(application, value.getAppId(), value.getAppSecret());
    }

    private void registerVivo(Application application) {
        VivoRegister.register(application);
    }

    /**
     * Initializes Umeng with the UPUSH appId as key and appSecret as push secret, then registers
     * the device. Alias and tags are added only inside onSuccess, because both need the registered
     * device token; a failed registration skips them and only reports the error codes.
     */
    private void initUmeng(final Application application, String channel, PlatformConfig2 config, final String alias, final String... tags) {
        UMConfigure.init(application, config.getAppId(), channel,
                UMConfigure.DEVICE_TYPE_PHONE, config.getAppSecret());
        final PushAgent agent = PushAgent.getInstance(application);
        agent.register(new IUmengRegisterCallback() {
            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.i(TAG, "register push fail, s = " + errCode + ", s1 = " + errDesc);
                if (pushListener != null) {
                    pushListener.onRegisterFailed(errCode, errDesc);
                }
            }

            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "register push success, device token = " + deviceToken);
                if (pushListener != null) {
                    pushListener.onRegistered(deviceToken);
                }
                // An empty or null alias is skipped, which is what happens when init passes null.
                if (!TextUtils.isEmpty(alias)) {
                    agent.addAlias(alias, ALIAS_TYPE, new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean success, String message) {
                            Log.i(TAG, "add alias success = " + success + ", message = " + message);
                            if (pushListener != null) {
                                pushListener.onAliasResult(success, message);
                            }
                        }
                    });
                }
                // tags is the varargs array, so it is empty, not null, when the caller passes no
                // tags.
                if (tags.length > 0) {
                    agent.getTagManager().addTags(new TagManager.TCallBack() {
                        @Override
                        public void onMessage(boolean success, ITagManager.Result result) {
                            Log.i(TAG, "add tags success = " + success + ", result = " + result.toString());
                            if (pushListener != null) {
                                pushListener.onTagResult(success, result);
                            }
                        }
                    }, tags);
                }
            }
        });

        // Only the custom payload of a notification with a custom action reaches the listener,
        // together with the context the SDK supplies.
        agent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                if (pushListener != null) {
                    pushListener.onNotificationClick(context, uMessage.custom);
                }
            }
        });

        // These callbacks stay registered for the life of the Application. onAppStart runs on each
        // activity creation, and the other hooks do nothing.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                agent.onAppStart();
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Umeng is initialized before any vendor channel. The loop then checks every entry, UPUSH
     * included, with isConfigured. An unconfigured entry throws partway through, after Umeng and
     * any earlier entries are already registered; which entries came earlier depends on the map's
     * iteration order.
     */
    private void registerPlatforms(Application application, String channel, String alias, String[] tags) {
        Map<PushPlatform, PlatformConfig2> configs = PushRegistry.platformConfigs;
        PlatformConfig2 config = configs.get(PushPlatform.UPUSH);
        if (config == null) {
            throw new RuntimeException("must be set UPush PushConfig");
        }
        initUmeng(application, channel, config, alias, tags);
        for(Map.Entry<PushPlatform, PlatformConfig2> entry : configs.entrySet()) {
            PushPlatform key = entry.getKey();
            PlatformConfig2 value = entry.getValue();
            if (!value.isConfigured()) {
                throw new RuntimeException(value.getPlatform().getName()+"is not configured appId or appSecret");
            }
            // UPUSH needs nothing more here because initUmeng already handled it. VIVO and HUAWEI
            // are registered without an appId or appSecret from the config.
            switch (key) {
                case XIAOMI:
                    registerXiaomi(application, value);
                    break;
                case VIVO:
                    registerVivo(application);
                    break;
                case HUAWEI:
                    registerHuawei(application);
                    break;
                case OPPO:
                    registerOppo(application, value);
                    break;
                case MEIZU:
                    registerMeizu(application, value);
                    break;
                case UPUSH:
                    break;
            }
        }
    }

    /**
     * Same as initAsync with a null alias and no tags.
     */
    public void init(Application application, String channel) {
        initAsync(application, channel, null);
    }

    /**
     * Does nothing outside the main process, where initPush registers synchronously instead.
     * Exceptions from registerPlatforms, such as a missing UPUSH config, are thrown on the new
     * thread and never reach the caller.
     */
    public void initAsync(final Application application, final String channel, final String alias, final String... tags) {
        if (UMUtils.isMainProgress(application)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    registerPlatforms(application, channel, alias, tags);
                }
            }).start();
        }
    }

    /**
     * Throws before touching any SDK when no configs exist or when UPUSH is missing. ACCS setup
     * failures are printed and swallowed, so preInit still runs.
     */
    public void initPush(Application application, String channel, final String alias, final String... tags) {
        Map<PushPlatform, PlatformConfig2> configs = PushRegistry.platformConfigs;
        if (configs.isEmpty()) {
            throw new RuntimeException("must be set PushConfig before call init");
        }
        PlatformConfig2 config = configs.get(PushPlatform.UPUSH);
        if (config == null) {
            throw new RuntimeException("must be set UPush PushConfig");
        }
        // init ACCS
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            // The app key is the UPUSH appId with a "umeng:" prefix. The "default" tag set on this
            // config is the same one passed to TaobaoRegister.setAccsConfigTag.
            builder.setAppKey("umeng:" + config.getAppId());
            builder.setAppSecret(config.getAppSecret());
            builder.setTag("default");
            AccsClientConfig accsConfig = builder.build();
            ACCSClient.init(application, accsConfig);
            TaobaoRegister.setAccsConfigTag(application,"default");
        } catch (Exception e) {
            e.printStackTrace();
        }

        UMConfigure.preInit(application, config.getAppId(), channel);
        // initAsync skips non-main processes, so this branch is the only registration path there.
        if (!UMUtils.isMainProgress(application)) {
            registerPlatforms(application, channel, alias, tags);
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setPushListener(PushCallback listener) {
        pushListener = listener;
    }
}
