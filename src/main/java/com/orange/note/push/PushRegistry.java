package com.orange.note.push;

import java.util.HashMap;
import java.util.Map;

public class PushRegistry {

    static Map<PushPlatform, PlatformConfig2> platformConfigs = new HashMap<>();

    private PushRegistry() {
    }

    /**
     * Register Huawei platform.
     *
     * @param appId huawei appId
     * @param appSecret huawei secret
     */
    public static void configureHuawei(String appId, String appSecret) {
        PlatformConfigImpl platform = new PlatformConfigImpl(PushPlatform.HUAWEI);
        platform.setAppId(appId);
        platform.setAppSecret(appSecret);
        platformConfigs.put(PushPlatform.HUAWEI, platform);
    }

    /**
     * Register Meizu platform.
     *
     * @param appId meizu appId
     * @param appSecret meizu secret
     */
    public static void configureMeizu(String appId, String appSecret) {
        PlatformConfigImpl platform = new PlatformConfigImpl(PushPlatform.MEIZU);
        platform.setAppId(appId);
        platform.setAppSecret(appSecret);
        platformConfigs.put(PushPlatform.MEIZU, platform);
    }

    /**
     * Register OPPO platform.
     *
     * @param appId OPPO appId
     * @param appSecret OPPO secret
     */
    public static void configureOppo(String appId, String appSecret) {
        PlatformConfigImpl platform = new PlatformConfigImpl(PushPlatform.OPPO);
        platform.setAppId(appId);
        platform.setAppSecret(appSecret);
        platformConfigs.put(PushPlatform.OPPO, platform);
    }

    /**
     * Register UPUSH platform.
     *
     * @param appId umeng appId
     * @param appSecret umeng secret
     */
    public static void configureUpush(String appId, String appSecret) {
        PlatformConfigImpl platform = new PlatformConfigImpl(PushPlatform.UPUSH);
        platform.setAppId(appId);
        platform.setAppSecret(appSecret);
        platformConfigs.put(PushPlatform.UPUSH, platform);
    }

    /**
     * Register VIVO platform.
     *
     * @param appId vivo appId
     * @param appSecret vivo secret
     */
    public static void configureVivo(String appId, String appSecret) {
        PlatformConfigImpl platform = new PlatformConfigImpl(PushPlatform.VIVO);
        platform.setAppId(appId);
        platform.setAppSecret(appSecret);
        platformConfigs.put(PushPlatform.VIVO, platform);
    }

    /**
     * Register Xiaomi platform.
     *
     * @param appId xiaomi appId
     * @param appSecret xiaomi secret
     */
    public static void configureXiaomi(String appId, String appSecret) {
        PlatformConfigImpl platform = new PlatformConfigImpl(PushPlatform.XIAOMI);
        platform.setAppId(appId);
        platform.setAppSecret(appSecret);
        platformConfigs.put(PushPlatform.XIAOMI, platform);
    }

}
