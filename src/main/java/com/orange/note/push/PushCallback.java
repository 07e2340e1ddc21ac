package com.orange.note.push;

import android.content.Context;

import com.umeng.message.common.inter.ITagManager;

public interface PushCallback {

    void onRegistered(Context context,String pushToken);

    void onAliasSet(String userId, String pUNionId);

    void onTagResult(boolean result, ITagManager.Result messages);

    void onAliasResult(boolean result, String response);

    void onError2(String message);
}
