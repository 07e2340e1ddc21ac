package com.orange.note.common.diagnostic;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

/**
 * Keeps at most one file open. open opens it for appending, and close closes it and clears all state.
 */
public class FileLogWriter extends com.elvishew.xlog.printer.file.writer.Writer {

    private String fileName;
    private File file;
    private com.elvishew.xlog.flattener.Flattener2 flattener;
    private BufferedWriter writer;

    public FileLogWriter(com.elvishew.xlog.flattener.Flattener2 flattener) {
        this.flattener = flattener;
    }


    /**
     * Appends one line of log to the file.
     */
    @Override
    public void appendLog(String line) {
        try {
            // Lines are dropped while no file is open or after the file has been deleted from
            // disk.
            if (isOpened()) {
                writer.write(line);
                writer.newLine();
                // Flushing after every line puts each line on disk before appendLog returns.
                writer.flush();
            }
        } catch (Exception e) {
            com.elvishew.xlog.internal.Platform.get().warn("append log failed: " + e.getMessage());
        }
    }

    @Override
    public boolean close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // State is cleared even when close fails, so isOpened is false afterwards.
        writer = null;
        fileName = null;
        file = null;
        return true;
    }

    @Override
    public File getOpenedFile() {
        return file;
    }

    @Override
    public String getOpenedFileName() {
        return fileName;
    }

    @Override
    public boolean isOpened() {
        // file is never null here, since writer is only set in open after file.
        return writer != null && file.exists();
    }

    @Override
    public boolean open(File file) {
        this.fileName = file.getName();
        this.file = file;
        boolean needAddHeader = false;
        // Header lines are written only into a newly created file. An existing file is appended to
        // without them.
        if (!file.exists()) {
            try {
                File parent = this.file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                this.file.createNewFile();
                needAddHeader = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the state makes isOpened false, so appendLog writes nothing until open succeeds.
                close();
                return false;
            }
        }
        try {
            writer = new BufferedWriter(new FileWriter(this.file, true));
            if (needAddHeader) {
                writeHeader(this.file);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
    }

    /**
     * Writes each device-info line through the flattener at INFO level with tag "Header", all with
     * one shared timestamp. Nothing is written for a null or empty list.
     */
    public void writeHeader(File file) {
        List<String> headers = new DeviceInfo().collectDeviceInfo();
        if (headers != null && !headers.isEmpty()) {
            long timeMills = System.currentTimeMillis();
            for (String header : headers) {
                CharSequence seq = flattener.flatten(timeMills, Log.INFO, "Header", header);
                appendLog(seq.toString());
            }
        }
    }
}
