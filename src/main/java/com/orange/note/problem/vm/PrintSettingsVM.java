/*
 * Loads and saves per-student print configuration, posting Result2 values on printConfigResult and
 * saveResult. queryPrintConfig simply subscribes, while savePrintConfig first builds a JSON body
 * from the entity list and only then subscribes. Both register their Subscription through
 * addSubscription.
 */
package com.orange.note.problem.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Result2;
import com.alibaba.fastjson.JSON;
import com.orange.note.problem.http.request.PrintSettingsRequest;
import com.orange.note.problem.http.model.PrintConfigEntity;
import com.orange.note.problem.http.model.PrintConfigModel;

import rx.Subscriber;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintSettingsVM extends BaseVM {
    /**
     * Written only by queryPrintConfig, with the model or the error.
     */
    public MutableLiveData<Result2<PrintConfigModel>> printConfigResult = new MutableLiveData<>();
    public MutableLiveData<Result2<Object>> saveResult = new MutableLiveData<>();

    public void queryPrintConfig() {
        addSubscription(new PrintSettingsRequest().queryPrintConfig("com.orange.note.teacher.query.print.student.config")
                .subscribe(new Subscriber<PrintConfigModel>() {

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        printConfigResult.setValue(Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(PrintConfigModel printConfigModel) {
                        onSuccess(printConfigModel);
                    }

                    // Plain helper called from onNext; it overrides nothing in Subscriber.
                    public void onSuccess(PrintConfigModel printConfigModel) {
                        printConfigResult.setValue(Result2.success(printConfigModel));
                    }
                })
        );
    }

    /**
     * The entities are serialized with fastjson and reparsed into an org.json JSONArray, so they
     * nest as a real array under printConfigList. An empty list gives {"printConfigList":[]}.
     */
    public void savePrintConfig(List<PrintConfigEntity> printConfig) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("printConfigList", new JSONArray(JSON.toJSONString(printConfig)));
            addSubscription(new PrintSettingsRequest().savePrintConfig(jsonObject.toString(), "com.orange.note.teacher.save.print.student.config")
                    .subscribe(new Subscriber<Object>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            saveResult.setValue(Result2.failure(throwable));
                        }

                        @Override
                        public void onNext(Object o) {
                            // The emitted object is passed on without inspection.
                            saveResult.setValue(Result2.success(o));
                        }
                    })
            );
        } catch (JSONException e) {
            // If the body cannot be built, the exception is only printed and saveResult keeps its
            // previous value, so an observer waiting on it receives nothing.
            e.printStackTrace();
        }
    }
}
