/*
 * Callback that reports an upload's string result, its failure, or both at completion.
 */
package com.orange.note.camera.match.callback;

public interface UploadCallback {

    void onSuccess(String string);

    void onFailure(Exception e);

    void onComplete(boolean success, Exception e, String string);


}
