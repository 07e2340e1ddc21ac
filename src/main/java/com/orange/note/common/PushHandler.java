/*
 * Handles push events. A notification click runs its custom payload through ActionDispatcher on an
 * available activity, or opens the home page with the payload when no activity is current. On
 * registration while logged in, it sends the push id through PushIdRepository and blocks the
 * calling thread until the request ends. A successful save sets a flag, so later registrations on
 * the same instance skip the request.
 */
package com.orange.note.common;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.common.repository.PushIdRepository;
import com.orange.note.push.PushCallback;
import com.umeng.message.common.inter.ITagManager;

import rx.Subscriber;

public class PushHandler implements PushCallback {

    private static final String TAG = "g";

    private final Object lock = new Object();

    /**
     * Written from the subscriber callback and read under lock. Only success sets it, so a failed
     * save is retried on the next registration.
     */
    private volatile boolean pushIdSaved = false;

    @Override
    public void onNotificationClick(Context context, String custom) {
        try {
            // An Activity context can run the action itself; otherwise the current activity from
            // BaseApp is used in its place.
            if (context instanceof Activity) {
                ActionDispatcher.executeJson(context, custom);
            } else {
                Activity currentActivity = BaseApp.getInstance().getCurrentActivity();
                if (currentActivity != null) {
                    ActionDispatcher.executeJson(currentActivity, custom);
                } else {
                    ARouter.getInstance()
                            .build("/home/home_page")
                            .withString("custom", custom)
                            .navigation();
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so a bad payload never throws back to the
            // caller.
            e.printStackTrace();
        }
    }

    @Override
    public void onRegistered(String pushId) {
        if (!AppSettings.getBoolean(AppSettings.IS_LOGIN)) {
            return;
        }

        synchronized (lock) {
            if (pushIdSaved) {
                return;
            }

            // An array lets the anonymous subscriber set the flag, because captured locals must be
            // effectively final.
            final boolean[] finish = new boolean[]{false};

            new PushIdRepository()
                    .savePushId(pushId)
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onNext(Object result) {
                            pushIdSaved = true;

                            com.elvishew.xlog.XLog.tag(TAG).i("save push id success");
                            finish[0] = true;
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            unsubscribe();
                            finish[0] = true;
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                    });

            // Block until the save request has finished
            while (!finish[0]) {
                try {
                    // wait releases the lock, which lets the callbacks enter their synchronized
                    // blocks and notify. The loop re-checks finish, so a spurious wakeup waits
                    // again. If a callback already ran on this thread during subscribe, the wait
                    // is skipped altogether. An interrupt is printed and the wait resumes.
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRegisterFailed(String errCode, String errDesc) {

    }

    @Override
    public void onTagResult(boolean success, ITagManager.Result result) {

    }

    @Override
    public void onAliasResult(boolean success, String alias) {

    }
}
