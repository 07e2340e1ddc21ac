/*
 * Handles scanned codes through QrCodeApi: detecting a code, looking up a student or a workbook by
 * code, and binding or unbinding a workbook. Each method makes one independent call composed with
 * ResponseTransformer, and no state is shared between the calls.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.CommonCodeDetectModel;
import com.orange.note.home.http.model.QRCodeStudentModel;
import com.orange.note.home.http.model.QRCodeWorkBookModel;
import com.orange.note.home.api.QrCodeApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class QRCodeService {
    public rx.Observable<String> bindWorkbook(String code, String content) {
        // Binding and unbinding both take the code plus a content string and yield a String.
        return ServiceFactory.create(QrCodeApi.class).bindWorkbook(code, content).compose(new ResponseTransformer<>());
    }

    public rx.Observable<CommonCodeDetectModel> detectCommonCode(String code) {
        // Detection is a separate endpoint from the student and workbook lookups below and yields
        // a CommonCodeDetectModel.
        return ServiceFactory.create(QrCodeApi.class).detectCode(code).compose(new ResponseTransformer<>());
    }

    public rx.Observable<QRCodeStudentModel> getStudentQRCode(String code) {
        return ServiceFactory.create(QrCodeApi.class).queryStudentByCode(code).compose(new ResponseTransformer<>());
    }

    public rx.Observable<QRCodeWorkBookModel> getWorkBookQRCode(String code) {
        return ServiceFactory.create(QrCodeApi.class).queryWorkbookByCode(code).compose(new ResponseTransformer<>());
    }

    public rx.Observable<String> unbindWorkbook(String code,String content) {
        return ServiceFactory.create(QrCodeApi.class).unbindWorkbook(code,content).compose(new ResponseTransformer<>());
    }
}
