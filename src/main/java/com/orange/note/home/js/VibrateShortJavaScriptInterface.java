/*
 * Vibrates the device once, using a pattern from the page or a short default, then replies {cbId,
 * status: true}.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsBridgeName(name = "vibrateShort")
public class VibrateShortJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String data, String cbId) {
        try {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
            JSONObject dataJsonObj = new JSONObject(data);

            // "timeArray" is optional. Each element is read as a long, and getLong throws for a
            // non-numeric element, which skips both the vibration and the callback.
            JSONArray timeArray = dataJsonObj.optJSONArray("timeArray");
            long[] timeArr;
            if(timeArray != null){
                timeArr = new long[timeArray.length()];
                for(int i = 0; i < timeArray.length(); i++){
                    timeArr[i] = timeArray.getLong(i);
                }
            }else{
                // The default pattern waits 0 ms and then vibrates for 15 ms.
                timeArr = new long[]{0,15};
            }
            // Stops any vibration still running, so the new pattern starts fresh instead of
            // overlapping.
            vibrator.cancel();
            // Vibrator patterns alternate off and on durations in milliseconds, and a repeat index
            // of -1 plays the pattern only once.
            vibrator.vibrate(timeArr, -1);


            JSONObject executeStatus = new JSONObject();
            executeStatus.put("cbId",cbId);
            executeStatus.put("status",true);
            onCallback(webView,cbId,executeStatus);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
