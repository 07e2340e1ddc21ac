package com.orange.note.problem.vm;

import android.arch.lifecycle.p;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.utils.FileUtils;
import com.orange.note.common.util.SchedulerTransformers;
import com.orange.note.problem.http.request.ProblemListRequest;
import com.orange.note.problem.http.model.PrintFinishModel;

import d.d.c_2;
import d.g_2;
import d.n;
import d.o;

import java.io.File;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class ProblemListVM extends BaseVM {
    private static final int TIMEOUT_SECONDS = 30;

    public p<Resource<String>> downloadResult = new p<>();

    /**
     * This is not handed to addSubscription, so it is cancelled by hand in cancelPolling and
     * onCleared.
     */
    private o pollingSubscription;

    /**
     * A one-shot timeout of TIMEOUT_SECONDS × 1000 = 30000 ms, and the 1000 ms tick does nothing.
     * It runs alongside polling. If the job has not finished first, it stops polling and posts a
     * timeout error.
     */
    private CountDownTimer timer = new CountDownTimer(TIMEOUT_SECONDS * 1000, 1000) {

        @Override
        public void onTick(long l) { }

        @Override
        public void onFinish() {
            cancelPolling();
            downloadResult.postValue(Resource.error(new Exception("下载超时")));
        }
    };

    /**
     * Each call replaces pollingSubscription, so only the latest polling can be stopped by
     * cancelPolling. Once cancelTimer has run, timer stays null, and later calls poll with no
     * timeout.
     */
    public void startPolling(final String taskId) {

        // Polls every 2 seconds until the print job is finished, then downloads the file
        pollingSubscription = g_2.a(0, 2000, TimeUnit.MILLISECONDS)
                .n(new d.d.p<Long, g_2<PrintFinishModel>>() {

                    @Override
                    public g_2<PrintFinishModel> a(Long aLong) {
                        return new ProblemListRequest()
                                .queryPrintFinish(taskId, "com.orange.note.teacher.print.queryFinish")
                                .v(new d.d.p<Throwable, PrintFinishModel>() {

                                    // A failed query is ignored and retried on the next tick
                                    @Override
                                    public PrintFinishModel a(Throwable throwable) {
                                        return null;
                                    }
                                });
                    }
                })
                .a(SchedulerTransformers.ioToMain())
                .b(new c_2<PrintFinishModel>() {

                    @Override
                    public void a(PrintFinishModel printFinishModel) {
                        if (printFinishModel == null) {
                            return;
                        }
                        if (printFinishModel.finish) {
                            // Polling stops before the download so that no later tick can start a
                            // second one. The timer is cancelled so that no timeout error follows
                            // a finished job.
                            cancelPolling();
                            cancelTimer();
                            downloadFile(printFinishModel.wordUrl);
                        }
                    }
                },
                new c_2<Throwable>() {

                    @Override
                    public void a(Throwable throwable) {
                        Log.e("TAG", throwable.getMessage());
                        downloadResult.postValue(Resource.error(throwable));
                    }
                });

        if (timer != null) {
            timer.start();
        }
    }

    private void downloadFile(final String url) {
        addSubscription(new ProblemListRequest().download(url)
                .n(new d.d.p<ResponseBody, g_2<File>>() {

                    @Override
                    public g_2<File> a(ResponseBody body) {
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // Only the part after the last '/' names the file. A URL ending in '/'
                            // yields "", which is rejected below.
                            String fileName = url.substring(url.lastIndexOf("/") + 1);
                            // Decoding turns %2F into '/', so getName keeps only the last segment:
                            // "a%2F..%2Fb.docx" becomes "b.docx". URLDecoder also turns '+' into a
                            // space and throws IllegalArgumentException on a malformed % escape.
                            String decodedName = new File(URLDecoder.decode(fileName)).getName();
                            // A name that is empty, "." or ".." would point at a directory rather
                            // than a file.
                            if (decodedName.isEmpty() || ".".equals(decodedName) || "..".equals(decodedName)) {
                                return g_2.b(new Exception("文件名无效"));
                            }
                            File file = new File(FileUtils.getDownloadPath(decodedName));
                            FileUtils.writeStreamToFile(body.byteStream(), file.getAbsolutePath());
                            return g_2.b(file);
                        }
                        return g_2.b(new Exception("SD卡未挂载"));
                    }
                })
                .a(SchedulerTransformers.ioToMain())
                .b(new n<File>() {

                    @Override
                    public void v_() {
                    }

                    @Override
                    public void a(Throwable throwable) {
                        downloadResult.postValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(File file) {
                        onSuccess(file);
                    }

                    public void onSuccess(File file) {
                        downloadResult.postValue(Resource.success(file.getAbsolutePath()));
                    }
                })
        );
    }

    private void cancelPolling() {
        if (pollingSubscription != null) {
            pollingSubscription.e_();
            pollingSubscription = null;
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onCleared() {
        // The timer and pollingSubscription are not registered through addSubscription, so they
        // are stopped here. Otherwise the timeout could still post after the view model is
        // cleared.
        super.onCleared();
        cancelTimer();
        cancelPolling();
    }
}
