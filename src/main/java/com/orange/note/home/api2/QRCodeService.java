package com.orange.note.home.api2;

import com.orange.note.home.http.model.CommonCodeDetectModel;
import com.orange.note.home.http.model.QRCodeStudentModel;
import com.orange.note.home.http.model.QRCodeWorkBookModel;
import com.orange.note.home.api.QrCodeApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class QRCodeService {
    /**
     * Despite the name, this forwards code and content to bindWorkbook and yields a String.
     */
    public q.g_2<String> generateQRCode(String code, String content) {
        return ServiceFactory.create(QrCodeApi.class).bindWorkbook(code, content).r0(new ResponseTransformer<>());
    }

    /**
     * Only the code string is sent, with no check on its content here.
     */
    public q.g_2<CommonCodeDetectModel> detectCommonCode(String code) {
        return ServiceFactory.create(QrCodeApi.class).detectCode(code).r0(new ResponseTransformer<>());
    }

    public q.g_2<QRCodeStudentModel> getStudentQRCode(String code) {
        return ServiceFactory.create(QrCodeApi.class).queryStudentByCode(code).r0(new ResponseTransformer<>());
    }

    public q.g_2<QRCodeWorkBookModel> getWorkBookQRCode(String code) {
        return ServiceFactory.create(QrCodeApi.class).queryWorkbookByCode(code).r0(new ResponseTransformer<>());
    }

    /**
     * Despite the name, this forwards code and content to unbindWorkbook and yields a String.
     */
    public q.g_2<String> getQRCodeText(String code,String content) {
        return ServiceFactory.create(QrCodeApi.class).unbindWorkbook(code,content).r0(new ResponseTransformer<>());
    }
}
