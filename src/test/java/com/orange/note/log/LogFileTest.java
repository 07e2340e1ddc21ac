/*
 * Writes a uniquely marked line through XLog, then polls today's log file until the line appears.
 * It then checks that the file holds the device header lines.
 */
package com.orange.note.log;

import static org.junit.Assert.assertTrue;

import com.elvishew.xlog.XLog;
import com.orange.note.AppTest;
import com.orange.note.common.util.FileUtils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logs (set up at start) land in today's file, yyyy-MM-dd.log in the log directory that
 * LogUploader sends, opened with the device header.
 */
public class LogFileTest extends AppTest {

    @Test
    public void todaysLogFileIsWrittenWithTheDeviceHeader() throws Exception {
        // nanoTime makes the line unique, so text already in today's file from an earlier run
        // cannot match.
        String line = "upgrade check finished " + System.nanoTime();
        XLog.tag("Upgrade").i(line);
        File today = new File(FileUtils.getLogDirPath(), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
        String text = "";
        // Re-reads the whole file up to 100 times, 30 ms apart; a missing file counts as empty
        // text.
        for (int i = 0; i < 100 && !text.contains(line); i++) {
            Thread.sleep(30);
            text = today.isFile() ? new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8) : "";
        }
        // Passing the text as the message shows the file's contents on failure; the line is
        // accepted with or without its tag prefix.
        assertTrue(text, text.contains("Upgrade: " + line) || text.contains(line));
        assertTrue(text.contains("Header: *****************"));
        assertTrue(text.contains("Header: androidVersion : "));
        assertTrue(text.contains("Header: deniedPermission : "));
    }
}
