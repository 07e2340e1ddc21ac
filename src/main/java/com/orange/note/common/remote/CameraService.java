/*
 * ARouter provider contract for finding a camera item, listing photos and videos under a remote
 * path, and closing the camera.
 */
package com.orange.note.common.remote;

import android.os.Parcelable;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.ArrayList;

public interface CameraService extends IProvider {

    Parcelable findCameraItem(String remotePath);

    ArrayList<Parcelable> listCameraPhotos(String remotePath);

    ArrayList<Parcelable> listCameraVideos(String remotePath);

    void closeCamera();

}
