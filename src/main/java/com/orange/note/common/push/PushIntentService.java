/*
 * Receives callbacks from the push SDK's intent service. Message payloads are turned into actions
 * and dispatched, and a newly issued client id is saved through PushIdRepository when a user is
 * logged in. The other callbacks are left empty.
 */
package com.orange.note.common.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.orange.note.common.AppConfig;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.common.repository.PushIdRepository;
import com.orange.note.common.http.model.ActionEntity;

public class PushIntentService extends GTIntentService {

    private static final String SAVE_PUSH_ID_ACTION = "com.orange.note.teacher.save.pushid";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        try {
            // The payload bytes are decoded with the platform default charset and parsed as an
            // ActionEntity. A malformed payload or a failing dispatch is printed and dropped
            // rather than thrown.
            ActionDispatcher.execute(context, new Gson().fromJson(new String(gtTransmitMessage.getPayload()), ActionEntity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // An empty or missing login token means no user is logged in, so the client id is not
        // stored. The subscribe call starts the request with a no-op success handler, and a
        // failure is only printed.
        boolean isLogin = !TextUtils.isEmpty(AppConfig.getString(AppConfig.LOGIN_TOKEN));
        if (isLogin) {
            new PushIdRepository().savePushId(clientId).subscribe(result -> { }, Throwable::printStackTrace);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }
}
