/*
 * Waits for a server-side print task to finish, then downloads the resulting file to local
 * document storage and reports the saved path or an error on downloadResult. startPolling queries
 * the task every 2 seconds while a CountDownTimer counts down 30 seconds, and whichever ends first
 * decides the outcome. A finished task cancels both and starts downloadFile, while the timer's
 * onFinish cancels polling and posts an error. pollingSubscription and timer are shared state, so
 * the finish path cancels both and onCleared does the same when the view model is discarded.
 * Results are set with postValue, which may be called from any thread.
 */
package com.orange.note.problem.vm;

import androidx.lifecycle.MutableLiveData;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.SchedulerTransformers;
import com.orange.note.problem.http.request.ProblemListRequest;
import com.orange.note.problem.http.model.PrintFinishModel;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

import java.io.File;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class ProblemListVM extends BaseVM {
    /**
     * Total time allowed before the timer gives up: 30 seconds becomes 30000 ms, counted in 1000
     * ms ticks.
     */
    private static final int TIMEOUT_SECONDS = 30;

    public MutableLiveData<Resource<String>> downloadResult = new MutableLiveData<>();

    /**
     * Kept apart from addSubscription so it can be stopped on its own as soon as the task finishes
     * or times out.
     */
    private Subscription pollingSubscription;

    /**
     * Created once with the instance and reused. Each startPolling cancels and restarts it, so the
     * 30 seconds count from the latest call.
     */
    private CountDownTimer timer = new CountDownTimer(TIMEOUT_SECONDS * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) { }

        @Override
        public void onFinish() {
            cancelPolling();
            // Polling is stopped before the error is posted.
            downloadResult.postValue(Resource.error(new Exception("下载超时")));
        }
    };

    /**
     * Each call cancels any earlier polling and timeout before replacing pollingSubscription,
     * then starts the timeout again.
     */
    public void startPolling(final String taskId) {

        cancelPolling();
        cancelTimer();
        // Polls every 2 seconds until the print job is finished, then downloads the file
        pollingSubscription = Observable.interval(0, 2000, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<PrintFinishModel>>() {

                    @Override
                    public Observable<PrintFinishModel> call(Long aLong) {
                        // A fresh request is made on every tick. interval starts at delay 0, so
                        // the first query goes out immediately.
                        return new ProblemListRequest()
                                .queryPrintFinish(taskId, "com.orange.note.teacher.print.queryFinish")
                                .onErrorReturn(new Func1<Throwable, PrintFinishModel>() {

                                    // A failed query is ignored and retried on the next tick
                                    @Override
                                    public PrintFinishModel call(Throwable throwable) {
                                        return null;
                                    }
                                });
                    }
                })
                .compose(SchedulerTransformers.<PrintFinishModel>ioToMain())
                .subscribe(new Action1<PrintFinishModel>() {

                    @Override
                    public void call(PrintFinishModel printFinishModel) {
                        if (printFinishModel == null) {
                            return;
                        }
                        // Polling and the timer are both stopped before the download starts, so no
                        // further query or timeout fires while the file is fetched.
                        if (printFinishModel.finish) {
                            cancelPolling();
                            cancelTimer();
                            downloadFile(printFinishModel.wordUrl);
                        }
                    }
                },
                new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        Log.e("TAG", throwable.getMessage());
                        downloadResult.postValue(Resource.error(throwable));
                    }
                });

        if (timer != null) {
            timer.start();
        }
    }

    /**
     * Called only after polling has reported the task finished. Its Subscription goes to
     * addSubscription, so cancelPolling does not affect it.
     */
    private void downloadFile(final String url) {
        addSubscription(new ProblemListRequest().download(url)
                .flatMap(new Func1<ResponseBody, Observable<File>>() {

                    @Override
                    public Observable<File> call(ResponseBody body) {
                        // The file is written only when external storage is mounted; otherwise the
                        // Observable fails and the error reaches downloadResult.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // The name is the text after the last slash: for a URL ending in
                            // /a%20b.docx this gives a%20b.docx, which decodes to "a b.docx".
                            // getName then drops any directory part the decoded text carries, so
                            // "..%2Fx.doc" decodes to "../x.doc" and ends as "x.doc".
                            String fileName = url.substring(url.lastIndexOf("/") + 1);
                            String decodedName = new File(URLDecoder.decode(fileName)).getName();
                            // Names that are empty or consist only of dot segments do not name a
                            // file inside the document folder, so the download fails instead. A
                            // URL ending in "/", for example, gives an empty name.
                            if (decodedName.isEmpty() || ".".equals(decodedName) || "..".equals(decodedName)) {
                                return Observable.error(new Exception("文件名无效"));
                            }
                            File file = new File(FileUtils.getDocPath(decodedName));
                            // The whole body stream is written inside flatMap before the File is
                            // emitted, so an emitted File is already complete.
                            FileUtils.saveStreamToFile(body.byteStream(), file.getAbsolutePath());
                            return Observable.just(file);
                        }
                        return Observable.error(new Exception("SD卡未挂载"));
                    }
                })
                .compose(SchedulerTransformers.<File>ioToMain())
                .subscribe(new Subscriber<File>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        downloadResult.postValue(Resource.error(throwable));
                    }

                    @Override
                    public void onNext(File file) {
                        onSuccess(file);
                    }

                    public void onSuccess(File file) {
                        // Posts the absolute path as a String, not the File itself.
                        downloadResult.postValue(Resource.success(file.getAbsolutePath()));
                    }
                })
        );
    }

    /**
     * Setting the field to null makes repeat calls do nothing, so several exit paths can call this
     * method in any order.
     */
    private void cancelPolling() {
        if (pollingSubscription != null) {
            pollingSubscription.unsubscribe();
            pollingSubscription = null;
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onCleared() {
        // super runs first, and then the timer and polling are stopped; neither of them was
        // registered through addSubscription.
        super.onCleared();
        cancelTimer();
        cancelPolling();
    }
}
