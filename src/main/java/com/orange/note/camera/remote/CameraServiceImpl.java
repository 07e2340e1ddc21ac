/*
 * Implements the CameraService contract and registers it under an ARouter path so other modules
 * can reach it by route. Each lookup method uses fastjson to parse a JSON array into camera model
 * objects and returns them as Parcelable values. closeCamera overwrites a stored photo-mode
 * setting. The instance holds no state, so its methods can be called in any order.
 */
package com.orange.note.camera.remote;

import android.content.Context;
import android.os.Parcelable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.orange.note.camera.constant.ScanType;
import com.orange.note.camera.http.model.SelectStudentModel;
import com.orange.note.camera.http.model.SelectSubjectModel;
import com.orange.note.common.AppSettings;
import com.orange.note.common.remote.CameraService;
import com.orange.note.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/camera_service/service")
public class CameraServiceImpl implements CameraService {
    @Override
    public void init(Context context) {
    }

    @Override
    public Parcelable findCameraItem(String jsonText) {
        // Only the first parsed student is returned; a null or empty parse gives null.
        List<SelectStudentModel> studentList = JSON.parseArray(jsonText, SelectStudentModel.class);
        if (CollectionUtils.isCollectionEmpty(studentList)) {
            return null;
        }

        return studentList.get(0);
    }

    @Override
    public ArrayList<Parcelable> listCameraPhotos(String jsonText) {
        // A null or empty parse still yields an empty list rather than null, so callers can
        // iterate without a check.
        List<SelectSubjectModel> subjectList = JSON.parseArray(jsonText, SelectSubjectModel.class);
        ArrayList<Parcelable> result = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(subjectList)) {
            result.addAll(subjectList);
        }
        return result;
    }

    @Override
    public ArrayList<Parcelable> listCameraVideos(String jsonText) {
        // Parses the same student model as findCameraItem, not the subject model used for photos.
        List<SelectStudentModel> studentList = JSON.parseArray(jsonText, SelectStudentModel.class);
        ArrayList<Parcelable> result = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(studentList)) {
            result.addAll(studentList);
        }
        return result;
    }

    @Override
    public void closeCamera() {
        // Writes the PROBLEM scan type code under the photo-mode key, replacing whatever mode was
        // saved there before.
        AppSettings.putInt("take_photo_mode_v2", ScanType.PROBLEM.code);
    }
}
