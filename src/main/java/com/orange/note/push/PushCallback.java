/*
 * Receives push events: registration success with a device token or failure with a code and
 * description, tag and alias results, and notification clicks with their custom payload.
 */
package com.orange.note.push;

import android.content.Context;

import com.umeng.message.common.inter.ITagManager;

public interface PushCallback {

    void onNotificationClick(Context context,String custom);

    void onRegisterFailed(String errCode, String errDesc);

    void onTagResult(boolean result, ITagManager.Result messages);

    void onAliasResult(boolean result, String response);

    void onRegistered(String deviceToken);
}
