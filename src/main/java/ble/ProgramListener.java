package ble;

/**
 * The ints passed to onProgress, onState and onError have no range or meaning fixed here. onResult
 * carries a code, a message, a number and extra text.
 */
public interface ProgramListener {
    void onStart();
    void onProgress(int progress);
    void onResult(int code, String msg, int param, String info);
    void onPair(String address, String name);
    void onEnd();
    void onError(int code);
    void onReset();
    void onCancel();
    void onState(int state);
    void onDone();
}
