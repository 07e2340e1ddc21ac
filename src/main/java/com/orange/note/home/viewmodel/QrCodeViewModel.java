/*
 * Handles QR-code requests through QRCodeService: reading scanned content, fetching student and
 * workbook codes, and binding or unbinding a student's workbook copy. Each method subscribes one
 * request through addSubscription and posts success on onNext or failure on onError to its own
 * LiveData, with nothing posted on completion. The methods share no state, so they can run in any
 * order, and a later call's result overwrites the earlier value in the same LiveData.
 */
package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.home.api2.QRCodeService;
import com.orange.note.home.http.model.CommonCodeDetectModel;
import com.orange.note.home.http.model.QRCodeStudentModel;
import com.orange.note.home.http.model.QRCodeWorkBookModel;

import rx.Subscriber;

public class QrCodeViewModel extends BaseViewModel {
    /**
     * commonCodeDetect holds the result of detectCommonCode for raw scanned text, studentQrResult
     * and workbookQrResult hold fetched code models, and the two String fields hold the replies to
     * bind and unbind.
     */
    public MutableLiveData<Result2<CommonCodeDetectModel>> commonCodeDetect = new MutableLiveData<>();
    public MutableLiveData<Result2<QRCodeStudentModel>> studentQrResult = new MutableLiveData<>();
    public MutableLiveData<Result2<QRCodeWorkBookModel>> workbookQrResult = new MutableLiveData<>();
    public MutableLiveData<Result2<String>> classStudentQrResult = new MutableLiveData<>();
    public MutableLiveData<Result2<String>> workbookCopyQrResult = new MutableLiveData<>();

    public void createUnitStudentCode(String unitClassStudentId, String workbookCopyId) {
        // Calls bindWorkbook and posts to classStudentQrResult. createWorkbookCopyCode takes the
        // same two ids but calls unbindWorkbook and posts to workbookCopyQrResult, so the two must
        // not be swapped.
        addSubscription(new QRCodeService().bindWorkbook(unitClassStudentId, workbookCopyId).subscribe(new Subscriber<String>() {
            @Override
            public void onNext(String s) {
                classStudentQrResult.postValue(Result2.success(s));
            }

            @Override
            public void onError(Throwable e) {
                classStudentQrResult.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * 识别二维码
     */
    public void detectCommonCode(String content) {
        // content goes to detectCommonCode as scanned, with no parsing or null check here; what
        // the code refers to comes back in CommonCodeDetectModel.
        addSubscription(new QRCodeService().detectCommonCode(content).subscribe(new Subscriber<CommonCodeDetectModel>() {
            @Override
            public void onNext(CommonCodeDetectModel model) {
                commonCodeDetect.postValue(Result2.success(model));
            }

            @Override
            public void onError(Throwable e) {
                commonCodeDetect.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * 获取学生码
     */
    public void fetchStudentQr(String unitClassStudentId) {
        // fetchStudentQr and fetchWorkbookQr each take one id and post to separate fields, so both
        // can be observed at once without their results mixing.
        addSubscription(new QRCodeService().getStudentQRCode(unitClassStudentId).subscribe(new Subscriber<QRCodeStudentModel>() {
            @Override
            public void onNext(QRCodeStudentModel qrCodeStudentModel) {
                studentQrResult.postValue(Result2.success(qrCodeStudentModel));
            }

            @Override
            public void onError(Throwable e) {
                studentQrResult.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * 获取作业簿码
     */
    public void fetchWorkbookQr(String workbookCopyId) {
        addSubscription(new QRCodeService().getWorkBookQRCode(workbookCopyId).subscribe(new Subscriber<QRCodeWorkBookModel>() {
            @Override
            public void onNext(QRCodeWorkBookModel qrCodeWorkBookModel) {
                workbookQrResult.postValue(Result2.success(qrCodeWorkBookModel));
            }

            @Override
            public void onError(Throwable e) {
                workbookQrResult.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    public void createWorkbookCopyCode(String unitClassStudentId, String workbookCopyId) {
        // The reply string is posted unchanged; any reply counts as success whatever its content,
        // and only onError posts failure.
        addSubscription(new QRCodeService().unbindWorkbook(unitClassStudentId, workbookCopyId).subscribe(new Subscriber<String>() {
            @Override
            public void onNext(String s) {
                workbookCopyQrResult.postValue(Result2.success(s));
            }

            @Override
            public void onError(Throwable e) {
                workbookCopyQrResult.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }
}
