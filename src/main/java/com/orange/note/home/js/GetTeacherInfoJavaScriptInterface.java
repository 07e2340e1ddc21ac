/*
 * Returns the logged-in teacher's profile from AppSettings: ids and names for teacher, school
 * year, subject and grade, the head image url, and the unit type and id.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.AppSettings;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "getTeacherInfo")
@Keep
public class GetTeacherInfoJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String originJson, String eventId) {
        try {
            JSONObject json = new JSONObject();
            // Most values are read as strings; only the two unit fields at the end are read as
            // ints.
            json.put("teacherId", AppSettings.getString("teacher_id"));
            json.put("teacherName", AppSettings.getString("USERNAME"));
            json.put("schoolYearId", AppSettings.getString("schoolYearId"));
            json.put("schoolYearName", AppSettings.getString("schoolYearName"));
            json.put("subjectId", AppSettings.getString("subject_id"));
            json.put("subjectName", AppSettings.getString("subject_name"));
            json.put("gradeId", AppSettings.getString("grade_id"));
            json.put("gradeName", AppSettings.getString("grade_name"));
            json.put("headImgUrl", AppSettings.getString("HEAD_IMG_URL"));
            // The reply key is "uniType", not "unitType"; renaming it changes what the page
            // receives.
            json.put("uniType", AppSettings.getInt("unit_type"));
            json.put("unitId", AppSettings.getInt("unit_id"));
            // Unlike most bridges here, the reply carries neither status nor cbId.
            onCallback(webView, eventId, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
