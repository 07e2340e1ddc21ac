/*
 * Handles push notification clicks that arrive through the Umeng click activity, showing a screen
 * with the app version while the message is processed. onMessage parses the JSON body and routes
 * on its after_open value. go_custom opens the home page with the custom string, go_app opens it
 * with every extra copied as string extras, and go_activity starts the named activity with those
 * extras. Any exception while routing falls back to a home route chosen by the stored unit_type.
 */
package com.orange.note.push;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.AppSettings;
import com.orange.note.common.util.AppInfo;
import com.umeng.message.UmengNotifyClickActivity;

import java.util.Iterator;

import org.json.JSONObject;

public class MiPushActivity extends UmengNotifyClickActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.orange.note.teacher.R.layout.activity_mipush);
        // The version label is filled from AppInfo using the home module's format string.
        TextView tvVersion = findViewById(com.orange.note.teacher.R.id.tv_version);
        tvVersion.setText(getString(com.orange.note.home.R.string.home_version, AppInfo.getVersionName(this)));
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        final String body = intent.getStringExtra("body");
        try {
            // Blocks the thread that delivered the message for 1000 ms before routing; an
            // interruption is only logged and routing goes ahead.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Parsing, navigation and finish all run on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject bodyMap = new JSONObject(body);
                    // after_open, custom and activity sit in this nested body object;
                    // getJSONObject and getString throw when a key is missing, which sends control
                    // to the fallback route below.
                    JSONObject item = bodyMap.getJSONObject("body");

                    String afterOpenValue = item.getString("after_open");

                    // An after_open value matching none of the three branches navigates nowhere
                    // and leaves this activity open.
                    if ("go_custom".equals(afterOpenValue)) {
                        String custom = item.getString("custom");
                        // NEW_TASK plus CLEAR_TASK discards the existing task so the home page
                        // becomes its root.
                        ARouter.getInstance().build("/home/home_page")
                                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .withString("custom", custom).navigation();
                        finish();

                    } else if ("go_app".equals(afterOpenValue)) {
                        Postcard postcard = ARouter.getInstance().
                                build("/home/home_page")
                                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Extras come from the top-level object, not the nested body;
                        // optJSONObject returns null when absent, and each value is read back as a
                        // string.
                        JSONObject extraMap = bodyMap.optJSONObject("extra");
                        if (extraMap != null && extraMap.length() > 0) {
                            Iterator<String> it = extraMap.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                postcard.withString(key, extraMap.getString(key));
                            }
                        }
                        postcard.navigation();
                        finish();

                    } else if ("go_activity".equals(afterOpenValue)) {
                        JSONObject extraMap = bodyMap.optJSONObject("extra");
                        // The target is looked up by class name inside this app's package, and
                        // every extra is passed as a String.
                        String className = item.getString("activity");
                        Intent newIntent = new Intent();
                        newIntent.setClassName(MiPushActivity.this, className);
                        if (extraMap != null && extraMap.length() > 0) {
                            Iterator<String> it = extraMap.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                newIntent.putExtra(key, extraMap.getString(key));
                            }
                        }
                        startActivity(newIntent);
                        finish();

                    }
                } catch (Exception e) {
                    // unit_type defaults to 0 when unset; only the value 2 selects the xiaocheng
                    // route, any other value the home page.
                    Integer unitType = AppSettings.getIntOrDefault("unit_type", 0);
                    if (unitType == 2) {
                        ARouter.getInstance()
                                .build("/home/xiaocheng")
                                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .navigation();

                    } else {
                        ARouter.getInstance()
                                .build("/home/home_page")
                                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .navigation();
                    }
                    finish();
                }
            }
        });
    }
}
