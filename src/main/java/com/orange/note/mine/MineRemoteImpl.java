/*
 * Implements the settings interface by sending requests through MineService and copying the
 * server's reply into AppConfig. Submitting builds a JSON body with the new adjustSkew value and
 * sends it under the submit method name, while querying sends only the query method name. Both
 * subscribers handle replies the same way: each FunctionSettingModel overwrites the stored
 * matchProblem and adjustSkew flags, and an error is printed and shown as a toast with the BaseApp
 * context. Nothing is returned to the caller, so results are visible only through AppConfig.
 */
package com.orange.note.mine;

import androidx.annotation.Keep;

import com.orange.note.common.AppConfig;
import com.orange.note.common.BaseApp;
import com.orange.note.common.remote.AdjustSettings;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.mine.http.model.FunctionSettingModel;
import com.orange.note.mine.http.service.MineService;

import rx.Subscriber;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Keep
public class MineRemoteImpl implements AdjustSettings {

    @Override
    public void setAdjustSkewSettings(boolean adjustSkew) {
        // Any exception raised while building or sending the request is printed and swallowed
        // here, so the caller never sees it.
        try {
            JSONObject params = new JSONObject();
            Map<String, Object> settings = new HashMap<>();
            settings.put("adjustSkew", adjustSkew);
            // Wrapping the map in a JSONObject nests it as an object, so adjustSkew=true gives
            // {"settings":{"adjustSkew":true}}.
            params.put("settings", new JSONObject(settings));

            MineService service = new MineService();
            service.request(params.toString(), "com.orange.note.teacher.settings.submit")
                    .subscribe(new Subscriber<FunctionSettingModel>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            ToastUtils.show(BaseApp.get(), error.getMessage());
                        }

                        @Override
                        public void onNext(FunctionSettingModel result) {
                            // The reply carries both flags, so matchProblem is refreshed as well,
                            // even though only adjustSkew was submitted.
                            AppConfig.putBoolean(AppConfig.MATCH_PROBLEM, result.matchProblem);
                            AppConfig.putBoolean(AppConfig.ADJUST_SKEW, result.adjustSkew);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void queryFunctionSettings() {
        MineService service = new MineService();
        // This call sends no params and has no try/catch, so an exception thrown while subscribing
        // reaches the caller.
        service.request("com.orange.note.teacher.settings.query")
                .subscribe(new Subscriber<FunctionSettingModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        ToastUtils.show(BaseApp.get(), error.getMessage());
                    }

                    @Override
                    public void onNext(FunctionSettingModel result) {
                        AppConfig.putBoolean(AppConfig.MATCH_PROBLEM, result.matchProblem);
                        AppConfig.putBoolean(AppConfig.ADJUST_SKEW, result.adjustSkew);
                    }
                });
    }


}
