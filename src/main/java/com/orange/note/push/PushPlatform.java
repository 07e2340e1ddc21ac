package com.orange.note.push;

enum PushPlatform {

    // umeng 客户端android
    UPUSH,

    // 第三方xiaomi android
    XIAOMI,

    // 第三方huawei android,
    HUAWEI,

    // 第三方meizu android
    MEIZU,

    // 第三方oppo android
    OPPO,

    // 第三方vivo android
    VIVO;

    String getName() {
        return this.toString().toLowerCase();
    }
}
