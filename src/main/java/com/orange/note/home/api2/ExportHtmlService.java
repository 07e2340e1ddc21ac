/*
 * Two calls on ShareExportApi that each take a class id, a test paper id, a content string and
 * ztId. One returns an ExportHtmlOnlineModel from getShareUrl; the other sends content to
 * getOfflineResource and yields an untyped result.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.ExportHtmlOnlineModel;
import com.orange.note.home.api.ShareExportApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class ExportHtmlService {
    public rx.Observable<ExportHtmlOnlineModel> getExportHtmlUrl(int classId, String testPaperId, String exportDataJson,int ztId){
        // exportDataJson must already be serialized by the caller, because it is passed on as a
        // plain String.
        return ServiceFactory.create(ShareExportApi.class).getShareUrl(classId,testPaperId,exportDataJson,ztId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<Object> submitExportHtml(int classId, String testPaperId, String reportContent,int ztId){
        // Calls getOfflineResource, with reportContent in the third position.
        return ServiceFactory.create(ShareExportApi.class).getOfflineResource(classId,testPaperId,reportContent,ztId).compose(new ResponseTransformer<>());
    }

}
