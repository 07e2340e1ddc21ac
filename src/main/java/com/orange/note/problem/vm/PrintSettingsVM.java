package com.orange.note.problem.vm;

import android.arch.lifecycle.p;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.utils.JsonUtils;
import com.orange.note.problem.http.request.PrintSettingsRequest;
import com.orange.note.problem.http.model.PrintConfigEntity;
import com.orange.note.problem.http.model.PrintConfigModel;

import d.n;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query and save report to separate holders, so a failed save never replaces the loaded
 * configuration.
 */
public class PrintSettingsVM extends BaseVM {
    public p<Resource<PrintConfigModel>> printConfigResult = new p<>();
    public p<Resource<Object>> saveResult = new p<>();

    public void queryPrintConfig() {
        addSubscription(new PrintSettingsRequest().queryPrintConfig("com.orange.note.teacher.query.print.student.config")
                .b(new n<PrintConfigModel>() {

                    @Override
                    public void v_() { }

                    @Override
                    public void a(Throwable throwable) {
                        printConfigResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(PrintConfigModel printConfigModel) {
                        onSuccess(printConfigModel);
                    }

                    public void onSuccess(PrintConfigModel printConfigModel) {
                        printConfigResult.setValue(Resource.success(printConfigModel));
                    }
                })
        );
    }

    public void savePrintConfig(List<PrintConfigEntity> printConfig) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The list is serialized and then parsed into a JSONArray so printConfigList nests as
            // an array, not a quoted string. For example, two entries give
            // {"printConfigList":[{...},{...}]}.
            jsonObject.put("printConfigList", new JSONArray(JsonUtils.toJson(printConfig)));
            addSubscription(new PrintSettingsRequest().savePrintConfig(jsonObject.toString(), "com.orange.note.teacher.save.print.student.config")
                    .b(new n<Object>() {

                        @Override
                        public void v_() {
                        }

                        @Override
                        public void a(Throwable throwable) {
                            saveResult.setValue(Resource.error(throwable));
                        }

                        @Override
                        public void d_(Object o) {
                            saveResult.setValue(Resource.success(o));
                        }
                    })
            );
        } catch (JSONException e) {
            // On JSONException no request is made and saveResult gets no value. Only the stack
            // trace is printed.
            e.printStackTrace();
        }
    }
}
