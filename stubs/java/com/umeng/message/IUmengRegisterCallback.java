/* Stand-in for the Umeng push SDK (push is not served by any registry): a plain stand-in. It keeps what the app
 * hands it and calls the app back as the SDK does; no push server is reached. */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
