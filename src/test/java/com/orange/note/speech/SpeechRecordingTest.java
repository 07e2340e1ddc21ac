package com.orange.note.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.action.SpeechManager;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording as the page's startRecording/endRecording actions run it: the recognition token is
 * fetched from the server and kept, the microphone is opened for the dialog, and stopping ends
 * it. The recognition gateway is an outside service that can't be reached here, so no text comes
 * back (the SDK reports an error and the app hands nothing on).
 */
public class SpeechRecordingTest extends AppTest {

    @Test
    public void recordingFetchesItsTokenOpensTheMicAndStops() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<String> texts = new ArrayList<>();
        SpeechManager.INSTANCE.startDialog(texts::add);
        BackendServer.Recorded tokenRequest = null;
        for (int i = 0; i < 200 && tokenRequest == null; i++) {
            Thread.sleep(25);
            idle();
            for (BackendServer.Recorded r : backend.requests())
                if (r.path().equals("/teacher-app/api/ali/cloud/recognition/token")) tokenRequest = r;
        }
        assertEquals("POST", tokenRequest.method());
        for (int i = 0; i < 100 && !AppSettings.getStringOrDefault(AppSettings.ASR_ALI_CONFIG, "").contains("stand-in-nls-token"); i++) {
            Thread.sleep(25);
        }
        assertTrue(AppSettings.getStringOrDefault(AppSettings.ASR_ALI_CONFIG, "").contains("\"appKey\":\"stand-in-nls-appkey\""));
        Thread.sleep(200);

        SpeechManager.INSTANCE.stopDialog(texts::add);
        idle();
        assertTrue(texts.isEmpty());
        SpeechManager.INSTANCE.release();
    }
}
