/*
 * Drives ConfigLoader and LogUploader against the stub backend and checks what reaches it. A
 * config query goes out only when a login token is stored, and the config version from the reply
 * is saved. A day's log file is sent as a zip when uploading is switched on. The await helper
 * polls the backend's recorded requests because both loaders answer asynchronously, and the last
 * test checks isUploadEnabled directly with the teacher whitelist and the sign-in flag.
 */
package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.orange.note.AppTest;
import com.orange.note.common.action.ConfigLoader;
import com.orange.note.common.action.LogUploader;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.common.util.FileUtils;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's config stored by ConfigLoader; the day's log zipped and sent by LogUploader.
 */
public class ConfigAndLogUploadTest extends AppTest {

    /**
     * Polls up to 100 rounds, sleeping 100 ms and calling idle() after each miss, so it gives up
     * after about 10 s and returns null; otherwise it returns the first recorded request whose
     * path matches exactly.
     */
    private static BackendServer.Recorded await(String path) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (BackendServer.Recorded r : backend.requests()) {
                if (r.path().equals(path)) {
                    return r;
                }
            }
            Thread.sleep(100);
            idle();
        }
        return null;
    }

    @Test
    public void serverConfigIsStored() throws InterruptedException {
        // The token is stored before loadConfig; the next test shows that without one no request
        // is made.
        AppSettings.putString(AppSettings.LOGIN_TOKEN, "token-1");
        ConfigLoader.INSTANCE.loadConfig();
        assertNotNull(await("/teacher-app/api/app/config/query"));
        // The version is stored only after the reply is handled, so the test waits for it; the
        // expected "3" comes from the stub's config reply.
        waitUntil(() -> AppSettings.getString(AppSettings.CONFIG_VERSION) != null);
        assertEquals("3", AppSettings.getString(AppSettings.CONFIG_VERSION));
    }

    @Test
    public void noConfigFetchedWithoutSignIn() throws InterruptedException {
        // Clearing the user store removes the login token, so loadConfig finds none.
        AppSettings.clearCache();
        ConfigLoader.INSTANCE.loadConfig();
        // A fixed wait, since a request that must not happen cannot be awaited.
        Thread.sleep(300);
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void daysLogZippedAndUploaded() throws Exception {
        // Upload here needs a signed-in user and the remote upload switch turned on.
        AppSettings.putBoolean(AppSettings.IS_LOGIN, true);
        Map<String, String> config = new HashMap<>();
        config.put(AppSettings.LOG_FILE_UPLOAD_OPEN, "true");
        ApolloSettings.INSTANCE.putAll(config);
        File dir = new File(FileUtils.getLogDirPath());
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "2026-12-15.log"))) {
            w.write("pen connected\n");
        }
        LogUploader.INSTANCE.scheduleUpload(0L);
        BackendServer.Recorded upload = await("/teacher-app/api/logfile/upload");
        assertNotNull(upload);
        // the multipart body carries a zip archive holding the day's log
        assertTrue(upload.body().contains("PK"));
        // The file's name shows in the body because a zip archive stores its entries' names as
        // plain text.
        assertTrue(upload.body().contains("2026-12-15.log"));
    }

    /**
     * Without the open switch set here, upload follows the comma-separated teacher whitelist: "7"
     * is in "5,7" and "8" is not, and signing out reads false as well (with teacher "8" still
     * set).
     */
    @Test
    public void uploadOnlyForWhitelistedTeacherWhenSwitchOff() {
        AppSettings.putBoolean(AppSettings.IS_LOGIN, true);
        AppSettings.putString(AppSettings.TEACHER_ID, "7");
        ApolloSettings.INSTANCE.putAll(Collections.singletonMap(AppSettings.LOG_FILE_UPLOAD_USER_WHITELIST, "5,7"));
        assertTrue(LogUploader.INSTANCE.isUploadEnabled());
        AppSettings.putString(AppSettings.TEACHER_ID, "8");
        assertFalse(LogUploader.INSTANCE.isUploadEnabled());
        AppSettings.putBoolean(AppSettings.IS_LOGIN, false);
        assertFalse(LogUploader.INSTANCE.isUploadEnabled());
    }
}
