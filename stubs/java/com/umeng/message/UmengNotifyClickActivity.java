/* Stand-in for the Umeng push SDK (push is not served by any registry): a plain stand-in. It keeps what the app
 * hands it and calls the app back as the SDK does; no push server is reached. */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The landing page of a vendor-channel notification: the message comes as the intent's "body" extra. */
public class UmengNotifyClickActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().hasExtra("body")) {
            final Intent intent = getIntent();
            new Thread(() -> onMessage(intent), "umeng-notify-click").start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("body")) new Thread(() -> onMessage(intent), "umeng-notify-click").start();
    }

    public void onMessage(Intent intent) {
    }
}
