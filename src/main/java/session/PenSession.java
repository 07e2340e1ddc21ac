package session;

import recorder.RawDataRecorder;

/** The raw byte stream of the connected pen, passed to the raw-data recorder while it is saving. */
public class PenSession {
    private static final PenSession INSTANCE = new PenSession();
    private String address = "";

    public static PenSession getInstance() {
        return INSTANCE;
    }

    public synchronized void onDataReceived(byte[] data, String address, int type) {
        this.address = address;
        RawDataRecorder.getInstance().record(address, type, data);
    }

    public synchronized String getAddress() {
        return address;
    }

    public synchronized void clear() {
        address = "";
    }
}
