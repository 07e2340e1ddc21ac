/* Stand-in for the Volcengine (ByteDance) speech engine (not on Maven Central; native): a plain stand-in. It keeps
 * the options it is given; its native engine is not on this device, so initEngine reports that and no
 * recognition runs. */
package com.bytedance.speech.speechengine;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechEngine {
    /** The engine's code for "the engine could not be set up". */
    public static final int ERR_ENGINE_UNAVAILABLE = -700;

    public interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    private final Map<String, Object> options = new HashMap<>();
    private SpeechListener listener;
    private boolean created;

    public long createEngine() {
        created = true;
        return 1;
    }

    public void setOptionString(String key, String value) { options.put(key, value); }

    public void setOptionInt(String key, int value) { options.put(key, value); }

    public void setOptionBoolean(String key, boolean value) { options.put(key, value); }

    public Object getOption(String key) { return options.get(key); }

    public void setContext(Context context) {
    }

    /** 0 on success; here the native engine is missing, so it is always ERR_ENGINE_UNAVAILABLE. */
    public int initEngine() {
        return created ? ERR_ENGINE_UNAVAILABLE : -1;
    }

    /** Directives need an initialised engine, which this device has none of. */
    public int sendDirective(int directive, String data) {
        return ERR_ENGINE_UNAVAILABLE;
    }

    public void setListener(SpeechListener listener) { this.listener = listener; }

    public void destroyEngine() { created = false; }
}
