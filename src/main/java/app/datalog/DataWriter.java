/*
 * Runs as a background thread that takes raw packets from other threads, turns each into a line of
 * spaced uppercase hex, and appends batches of lines to a per-pen, per-day text file in the
 * external storage root. Callers add packets through enqueue. run drains the concurrent queue into
 * a shared buffer and flushes it when the queue empties or the buffer passes 10000 characters.
 * While FileUtil.context is unset or the storage permission is missing, flushes fail and the
 * buffer keeps growing until a later flush succeeds. Clearing running or interrupting the thread
 * ends the loop.
 */
package app.datalog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.hex.FileUtil;
import app.hex.HexUtil;
import app.pen.model.PenStatus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 前去写数据的
 *
 */
public class DataWriter extends Thread {
    /**
     * Holds PendingPacket entries, so enqueue callers and the writer thread can add and poll
     * without extra locking.
     */
    private ConcurrentLinkedQueue queue;
    /**
     * Only the first ten characters of this format, the yyyy-MM-dd part, reach the file name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String storageDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/";
    String tag;
    private String fileName;
    private boolean running = true;
    /**
     * Collects hex lines across loop passes and is replaced only after a successful flush, so text
     * from a failed write is retried later together with newer lines.
     */
    StringBuffer buffer = new StringBuffer();


    public DataWriter() {
        queue = new ConcurrentLinkedQueue();
    }

    /**
     * 进行数据写入
     * @param dataArr
     * 要写入的数据
     */
    private void writeRecord(byte[] dataArr, boolean isOnline) {
        // The name prefix is the last four hex digits of the pen MAC with colons removed and
        // uppercased, so a MAC ending in ee:ff gives EEFF. With no MAC the prefix is the text
        // null.
        String mac = "null";
        if (!TextUtils.isEmpty(PenStatus.getInstance().penMac)) {
            mac = PenStatus.getInstance().penMac.replace(":", "");
            mac = mac.substring(mac.length() - 4, mac.length()).toUpperCase();
        }
        fileName = mac + dateFormat.format(new Date(System.currentTimeMillis())).substring(0, 10);
        if (isOnline) {
            fileName += "dataOnline.txt";
        } else {
            fileName += "dataOffline.txt";
        }
        // Writes one line at once, and a failure is only logged, whereas flushToFile reports
        // success to its caller.
        String content = HexUtil.bytesToSpacedHex(dataArr) + "\r\n";
        try {
            FileUtil.writeText(storageDir + fileName, content, true);
        } catch (IOException e) {
            Log.e("", "前去写数据 发生异常 " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 试着将数据追加到文件
     *
     * @param content    文本内容
     * @param isOnline 是在线还是离线
     * @return 是否将数据追加到文件
     */
    private boolean flushToFile(String content, boolean isOnline) {
        // Returns false without writing when no context is set or the storage permission is not
        // granted. An IOException is swallowed and also gives false.
        Context context = FileUtil.context;
        if (context == null) {
            return false;
        }
        boolean hasPermission = (context.getPackageManager().checkPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE", FileUtil.context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

        boolean didSave = false;
        if (hasPermission) {

            String mac = "null";
            if (!TextUtils.isEmpty(PenStatus.getInstance().penMac)) {
                mac = PenStatus.getInstance().penMac.replace(":", "");
                mac = mac.substring(mac.length() - 4, mac.length()).toUpperCase();
            }
            fileName = mac + dateFormat.format(new Date(System.currentTimeMillis())).substring(0, 10);
            if (isOnline) {
                fileName += "dataOnline.txt";
            } else {
                fileName += "dataOffline.txt";
            }

            try {
                didSave = FileUtil.writeText(storageDir + fileName, content, true);
            } catch (IOException e) {
            }
        }
        return didSave;
    }

    /**
     * 将要写的数据入列
     *
     * @param entry 要写入的点数据内容 byte[]
     */
    public void enqueue(byte[] entry, boolean isOnline) {
        // 以0xE1开头的包不写入
        if (entry != null && entry.length > 0 && entry[0] == -31) {
            return;
        }
        PendingPacket packet = new PendingPacket(entry, isOnline);
        queue.add(packet);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted() && running) {
                while (!queue.isEmpty()) {
                    PendingPacket packet = (PendingPacket) queue.poll();
                    buffer.append(HexUtil.bytesToSpacedHex(packet.data) + "\r\n");
                    // A flush happens when this packet emptied the queue or the buffer passed
                    // 10000 characters. The whole buffer goes to the file chosen by this last
                    // packet's isOnline flag.
                    if (queue.isEmpty() || buffer.length() > 10000) {
                        if (flushToFile(buffer.toString(), packet.isOnline)) {
                            buffer = new StringBuffer();
                        }
                    }
                }
                // Waits one second between drains. An interrupt here lands in the catch block and
                // ends the thread.
                sleep(1000);
            }
            // After running is cleared, the thread waits ten seconds before returning.
            sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs one packet's bytes with its online or offline origin, so the flush can pick the target
     * file.
     */
    static class PendingPacket {
        public boolean isOnline;
        public byte[] data;

        public PendingPacket(byte[] data, boolean isOnline) {
            this.data = data;
            this.isOnline = isOnline;
        }
    }
}
