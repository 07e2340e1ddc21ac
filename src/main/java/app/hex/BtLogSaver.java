/*
 * Keeps an in-memory Bluetooth log and writes it to a file on demand, as one shared instance from
 * getInstance. log queues each timestamped line on a one-thread executor that appends it to a
 * shared buffer. save picks a timestamped file name, then a new thread writes a snapshot of the
 * buffer and reports start, success or error to the StatusListener. Writing needs FileUtil.context
 * to be set and the external-storage write permission to be granted.
 */
package app.hex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ble.StatusListener;

public class BtLogSaver {

    private static volatile BtLogSaver instance = null;
    /**
     * Files are written under this external-storage folder, with the name chosen in save.
     */
    private static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TQL/BtLog/";

    private String fileDir;
    private String fileName;

    private static String TAG = "SaveBTLogUtils";
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

    /**
     * Shared between the executor thread, which appends, and the save thread, which reads and
     * deletes; StringBuffer's synchronized methods keep each single append or delete whole.
     */
    private StringBuffer buffer = new StringBuffer();
    private StatusListener listener;
    private Thread workerThread;
    public ExecutorService executor = Executors.newFixedThreadPool(1);

    private BtLogSaver() {

    }

    /**
     * Returns false without writing when FileUtil.context is not set or WRITE_EXTERNAL_STORAGE is
     * not granted; an IOException is printed and also turns into false.
     */
    private boolean writeToFile(String str) {
        Context context = FileUtil.context;
        if (context == null) {
            return false;
        }
        boolean permission = (context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", FileUtil.context.getPackageName()) == PackageManager.PERMISSION_GRANTED );
        if(permission){
            boolean ok;
            try {
                ok = FileUtil.writeFile(logDir + fileName, str, true);
            } catch (IOException e) {
                e.printStackTrace();
                ok = false;
            }
            return ok;
        }
        else{
            return false;
        }
    }

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * null check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static BtLogSaver getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new BtLogSaver();
                }
            }
        }
        return instance;
    }

    /**
     * Only queues the entry. With a one-thread pool, entries are appended in call order, but a
     * save started right after may not yet see entries still in the queue.
     */
    public void log(final String cmd) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String ts = dateTimeFormat.format(new Date(System.currentTimeMillis()));
                buffer.append(ts).append(" : ");
                buffer.append(cmd).append("\r\n");
            }
        });
    }

    public void addCallback(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * The listener passed here replaces any set by addCallback. The worker thread reads the field
     * when it runs, so a later call can change who receives this save's callbacks.
     */
    public void save(StatusListener listener) {
        this.listener = listener;
        if (buffer == null || buffer.length() <= 0) {
            if (this.listener != null) {
                this.listener.onError("没有日志");
            }
            return;
        }
        if (FileUtil.context != null) {
            if (fileDir == null) {
                fileDir = FileUtil.context.getExternalFilesDir("journal").getAbsolutePath() + "/Log/";
            }
        }
        // The name has one-second resolution, BtLog plus yyyyMMdd-HHmmss plus .txt, so two saves
        // within the same second use the same file name.
        fileName = "BtLog" + fileNameFormat.format(new Date(System.currentTimeMillis())) + ".txt";

        if (buffer.length() != 0) {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (BtLogSaver.this.listener != null) {
                        BtLogSaver.this.listener.onStart();
                    }
                    // After a good write only the snapshot's length is deleted, so lines appended
                    // by log while the file was being written stay in the buffer for the next
                    // save.
                    String snapshot = buffer.toString();
                    boolean written = writeToFile(snapshot);
                    // On a failed write the buffer is kept for a later save, and onError
                    // follows onStart.
                    if (written) {
                        buffer.delete(0, snapshot.length());
                        if (BtLogSaver.this.listener != null) {
                            BtLogSaver.this.listener.onSuccess();
                        }
                    } else if (BtLogSaver.this.listener != null) {
                        BtLogSaver.this.listener.onError("保存失败");
                    }
                }
            });
            workerThread.start();

        } else {
            if (this.listener != null) {
                this.listener.onError("没有日志");
            }
        }
    }
}
