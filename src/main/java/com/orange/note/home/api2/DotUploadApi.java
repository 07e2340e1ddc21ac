/*
 * Builds JSON or multipart request bodies from smart-pen dot data and sends them through
 * MatrixApi, returning the body of each execute() call. The correction uploads and the offline
 * upload pick a T, B or J matrix endpoint from a pen type, and throw IllegalArgumentException for
 * any other type after the body is already built. Where a method catches errors while building a
 * body, it prints them and still sends whatever was built. The methods share no state; three of
 * them read the MAC stored under bind_pen_mac_address on each call and send an empty string when
 * none is stored.
 */
package com.orange.note.home.api2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.orange.note.common.AppSettings;
import com.orange.note.common.action.PenManager;
import com.orange.note.common.db.entity.OfflineDotData;
import com.orange.note.home.api.MatrixApi;
import com.orange.note.home.http.model.CorrectModel;
import com.orange.note.home.http.model.DrawDotModel;
import com.orange.note.home.http.model.ErrorDotUploadInfoRequest;
import com.orange.note.home.http.model.dot.StrokeModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.pen.BasePenDriver;
import com.orange.note.pen.internal.AFDotModel;
import com.orange.note.pen.internal.BBBDotModel;
import com.orange.note.pen.internal.BaseDotModel;
import com.orange.note.pen.internal.TQLDotModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class DotUploadApi {

    /**
     * Each dot is written by fastjson and re-parsed into an org.json object, so it nests in
     * dotList as an object rather than a string. The endpoint follows the type of the pen
     * PenManager currently holds, not the types of the dots in the list.
     */
    public NetResponse<CorrectModel> uploadSmartPenDots(List<BaseDotModel> smartPenDotList, Integer trackType)
            throws IOException {
        JSONObject json = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            json.put("penMac", AppSettings.getStringOrDefault("bind_pen_mac_address", ""));
            // A new random uuid is drawn on every call, so sending the same dots twice gives two
            // different uuids.
            json.put("uuid", UUID.randomUUID().toString());
            for (BaseDotModel dotModel : smartPenDotList) {
                arr.put(new JSONObject(JSON.toJSONString(dotModel)));
            }
            // With a null trackType the key is left out rather than sent as null.
            if (trackType != null) {
                json.put("trackType", trackType);
            }
            json.put("dotList", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetResponse<CorrectModel> body;
        // getPenType is evaluated again for each branch, each time reading the current pen from
        // PenManager.
        if (BasePenDriver.getPenType(PenManager.getInstance().getCurrentPen()) == BasePenDriver.PenType.TQL) {
            body = ServiceFactory.create(MatrixApi.class).doTmatrixCorrect(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
        } else if (BasePenDriver.getPenType(PenManager.getInstance().getCurrentPen()) == BasePenDriver.PenType.BBB) {
            body = ServiceFactory.create(MatrixApi.class).doBmatrixCorrect(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
        } else if (BasePenDriver.getPenType(PenManager.getInstance().getCurrentPen()) == BasePenDriver.PenType.AF) {
            body = ServiceFactory.create(MatrixApi.class).doJmatrixCorrect(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
        } else {
            throw new IllegalArgumentException("unknown pen type");
        }
        return body;
    }

    /**
     * Resends stored pen data, with the MAC and pen type supplied by the caller rather than read
     * from the live pen. penType is compared with the code of each PenType, so a null penType
     * fails with a NullPointerException on unboxing before any request is made.
     */
    public NetResponse<CorrectModel> uploadPenData(String penData, Integer penType, String penMac) throws
            IOException {
        JSONObject json = new JSONObject();

        JSONArray arr;
        Integer trackType = null;
        try {
            json.put("penMac", penMac);
            json.put("uuid", UUID.randomUUID().toString());

            // penData may be a bare dot array or an object holding dotList and trackType. If
            // trackType is missing, it is left out of the request.
            Object parsed = new JSONTokener(penData).nextValue();
            if (parsed instanceof JSONArray) {
                arr = new JSONArray(penData);
            } else if (parsed instanceof JSONObject) {
                JSONObject record = (JSONObject) parsed;
                arr = record.getJSONArray("dotList");
                // An explicit JSON null is treated the same as a missing trackType.
                if (!record.isNull("trackType")) {
                    trackType = record.getInt("trackType");
                }
            } else {
                // This is caught just below, so for a scalar such as a bare number the request is
                // still sent, holding only penMac and uuid.
                throw new JSONException("content is invalid");
            }
            json.put("dotList", arr);
            if (trackType != null) {
                json.put("trackType", trackType);
            }
            // redo is set to true whenever the body builds fully; uploadSmartPenDots never sends
            // it.
            json.put("redo", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetResponse<CorrectModel> body;
        if (penType.intValue() == BasePenDriver.PenType.TQL.code) {
            body = ServiceFactory.create(MatrixApi.class).doTmatrixCorrect(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
        } else if (penType.intValue() == BasePenDriver.PenType.BBB.code) {
            body = ServiceFactory.create(MatrixApi.class).doBmatrixCorrect(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
        } else if (penType.intValue() == BasePenDriver.PenType.AF.code) {
            body = ServiceFactory.create(MatrixApi.class).doJmatrixCorrect(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
        } else {
            throw new IllegalArgumentException("unknown pen type");
        }
        return body;
    }


    /**
     * An empty or null MAC is put as null, which org.json treats as removing the key, so penMac is
     * then absent from the body. The body always goes to the uploadErrorDots endpoint, whatever
     * the pen type.
     */
    public NetResponse<Boolean> uploadErrorDots(ErrorDotUploadInfoRequest request) throws IOException {
        JSONObject json = new JSONObject();

        try {
            json.put("penMac", TextUtils.isEmpty(request.getPenMac()) ? null : request.getPenMac());
            json.put("uuid", UUID.randomUUID().toString());

            JSONArray jsonArray = new JSONArray();
            for (BaseDotModel dotModel : request.getDotList()) {
                jsonArray.put(new JSONObject(JSON.toJSONString(dotModel)));
            }

            json.put("dotList", jsonArray);
            json.put("errorType", request.getErrorType());
            json.put("supper", request.getSupper());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServiceFactory.create(MatrixApi.class).uploadErrorDots(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
    }

    public NetResponse<Object> uploadImage(File file, String bizName) throws IOException {
        RequestBody image = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("imageFile", file.getName(), image);
        MultipartBody.Part bizNamePart = MultipartBody.Part.createFormData("bizName", bizName);
        return ServiceFactory.create(MatrixApi.class).uploadNeedModify(part, bizNamePart).execute().body();
    }

    /**
     * Builds strokeList as an array of strokes, each an array of points holding only bx and by.
     * The source fields differ by model: fx and fy for TQL, bx and by for BBB, jx and jy for AF. A
     * dot of any other type becomes an empty object, which still keeps its place in the stroke.
     */
    public NetResponse<DrawDotModel> uploadStrokeDots(List<List<BaseDotModel>> dotList) throws IOException {
        JSONObject json = new JSONObject();
        try {
            JSONArray strokeArr = new JSONArray();

            for (List<BaseDotModel> each : dotList) {
                JSONArray arr = new JSONArray();
                for (BaseDotModel baseDotModel : each) {
                    JSONObject jsonObject = new JSONObject();
                    if (baseDotModel instanceof TQLDotModel) {
                        jsonObject.put("bx", ((TQLDotModel) baseDotModel).fx);
                        jsonObject.put("by", ((TQLDotModel) baseDotModel).fy);
                    } else if (baseDotModel instanceof BBBDotModel) {
                        jsonObject.put("bx", ((BBBDotModel) baseDotModel).bx);
                        jsonObject.put("by", ((BBBDotModel) baseDotModel).by);
                    } else if (baseDotModel instanceof AFDotModel) {
                        jsonObject.put("bx", ((AFDotModel) baseDotModel).jx);
                        jsonObject.put("by", ((AFDotModel) baseDotModel).jy);
                    }
                    arr.put(jsonObject);
                }
                strokeArr.put(arr);
            }
            json.put("strokeList", strokeArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServiceFactory.create(MatrixApi.class).drawStrokeDot(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
    }

    /**
     * The body is a Map serialized by fastjson, so the dot models carry whatever fields fastjson
     * writes for them. Both lists are filled in the same loop, so entry i of trackTypeList belongs
     * to stroke i. The body always goes to the B matrix upload endpoint.
     */
    public NetResponse<Object> uploadStrokeList(List<StrokeModel> request) throws IOException {
        Map<String, Object> requestModel = new HashMap<>();
        try {
            requestModel.put("penMac", AppSettings.getStringOrDefault("bind_pen_mac_address", ""));
            ArrayList<Integer> trackTypeList = new ArrayList<>();
            ArrayList<List<BaseDotModel>> strokeList = new ArrayList<>();
            for (StrokeModel strokeModel : request) {
                trackTypeList.add(strokeModel.getStrokeType());
                // Each dot list is copied into a new ArrayList before it is added.
                strokeList.add(new ArrayList<>(strokeModel.getDotList()));
            }
            requestModel.put("strokeList", strokeList);
            requestModel.put("trackTypeList", trackTypeList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ServiceFactory.create(MatrixApi.class).uploadBmatrixDots(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), JSON.toJSONString(requestModel))).execute().body();
    }

    /**
     * Each OfflineDotData holds a record as a JSON string, in the same two forms uploadPenData
     * accepts, and every readable record becomes one stroke. For example, records "[d1]" and
     * {"dotList":[d2],"trackType":2} give strokeList [[d1],[d2]] and trackTypeList [null,2]. The
     * endpoint follows the penType argument; a null penType throws IllegalArgumentException.
     */
    public NetResponse<Object> uploadOfflineDots(List<OfflineDotData> smartPenDotList, BasePenDriver.PenType penType)
            throws IOException {
        JSONObject json = new JSONObject();
        JSONArray arr;
        JSONArray trackTypeArr = null;
        try {
            arr = new JSONArray();
            json.put("penMac", AppSettings.getStringOrDefault("bind_pen_mac_address", ""));
            trackTypeArr = new JSONArray();
            for (OfflineDotData dotModel : smartPenDotList) {
                // Array-form records add a stroke with a null trackType, so the two lists line up
                // by index.
                try {
                    Object parsed = new JSONTokener(dotModel.getData()).nextValue();
                    if (parsed instanceof JSONArray) {
                        JSONArray dotArr = (JSONArray) parsed;
                        arr.put(dotArr);
                        trackTypeArr.put(JSONObject.NULL);
                    } else if (parsed instanceof JSONObject) {
                        JSONObject record = (JSONObject) parsed;
                        // A missing dotList, or a trackType that is not a number, throws before
                        // either put, so the record drops out of both lists together.
                        JSONArray dotArr = record.getJSONArray("dotList");
                        Object trackType = record.isNull("trackType") ? JSONObject.NULL : record.getInt("trackType");
                        arr.put(dotArr);
                        trackTypeArr.put(trackType);
                    } else {
                        // A bad record is skipped, and the rest of the batch is still sent.
                        throw new JSONException("content is invalid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            json.put("strokeList", arr);
            json.put("trackTypeList", trackTypeArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetResponse<Object> body;
        if (penType == BasePenDriver.PenType.TQL) {
            body = ServiceFactory.create(MatrixApi.class).uploadTmatrixDots(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
        } else if (penType == BasePenDriver.PenType.BBB) {
            body = ServiceFactory.create(MatrixApi.class).uploadBmatrixDots(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
        } else if (penType == BasePenDriver.PenType.AF) {
            body = ServiceFactory.create(MatrixApi.class).uploadJmatrixDots(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())).execute().body();
        } else {
            throw new IllegalArgumentException("unknown pen type");
        }
        return body;
    }
}
