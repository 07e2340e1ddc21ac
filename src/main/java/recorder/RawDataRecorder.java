package recorder;

import android.content.Context;
import android.util.Log;

import com.dalrilor.bpen.callback.StoreDataCallback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a pen's raw packets to a file (address, type, bytes per record) and reads them back,
 * handing the packets of each pen to a {@link StoreDataCallback}: type 2 (realtime) to
 * RealtimeCalback, the others to BatchTimeCalback.
 */
public class RawDataRecorder {
    private static final RawDataRecorder INSTANCE = new RawDataRecorder();
    private DataOutputStream out;
    private String path;
    private int count;
    private boolean failed;

    public static RawDataRecorder getInstance() {
        return INSTANCE;
    }

    /** Starts saving into path/userNick.raw; returns 0, or -1 when the file can't be opened. */
    public synchronized int beginSave(Context context, String path, String userNick) {
        closeSave();
        File file = new File(path, userNick + ".raw");
        try {
            file.getParentFile().mkdirs();
            out = new DataOutputStream(new FileOutputStream(file));
            this.path = file.getAbsolutePath();
            count = 0;
            failed = false;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    synchronized void recordTo(DataOutputStream o, String address, int type, byte[] data) throws IOException {
        o.writeUTF(address == null ? "" : address);
        o.writeByte(type);
        o.writeInt(data.length);
        o.write(data);
    }

    public synchronized void record(String address, int type, byte[] data) {
        if (out == null || failed || data == null) {
            return;
        }
        try {
            recordTo(out, address, type, data);
            count++;
        } catch (IOException e) {
            failed = true;
            Log.e("RawDataRecorder", "recording stopped, write failed: " + path, e);
        }
    }

    /** Stops saving; returns the file saved to, or "" when nothing was being saved. */
    public synchronized String closeSave() {
        if (out == null) {
            return "";
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }
        out = null;
        return path;
    }

    /** Reads a saved file; returns the number of packets handed on, or -1 when it can't be read. */
    public int readFromFile(Context context, String filePath, StoreDataCallback callback) {
        int n = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(filePath))) {
            while (true) {
                String address;
                try {
                    address = in.readUTF();
                } catch (EOFException end) {
                    break;
                }
                int type = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                List<byte[]> packets = new ArrayList<>();
                packets.add(data);
                byte[] addr = address.getBytes(StandardCharsets.UTF_8);
                if (type == 2) {
                    callback.RealtimeCalback(addr, packets);
                } else {
                    callback.BatchTimeCalback(addr, packets);
                }
                n++;
            }
        } catch (IOException e) {
            return -1;
        }
        return n;
    }
}
