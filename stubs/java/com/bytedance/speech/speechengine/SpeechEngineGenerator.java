/* Stand-in for the Volcengine (ByteDance) speech engine factory (not on Maven Central; native): a plain stand-in,
 * see SpeechEngine. */
package com.bytedance.speech.speechengine;

import android.app.Application;
import android.content.Context;

public class SpeechEngineGenerator {
    private static boolean prepared;

    public static boolean PrepareEnvironment(Context context, Application application) {
        prepared = true;
        return true;
    }

    /** A new engine, or null before PrepareEnvironment. */
    public static SpeechEngine getInstance() {
        return prepared ? new SpeechEngine() : null;
    }
}
