package ble;

import com.sun.jna.Callback;

/**
 * The dot callback of the tqlfilter filter (NativeFilter): one corrected dot, actionCode 0 down,
 * 1 move, 2 up.
 */
public interface DataListener extends Callback {
    void onDot(int sectionId, int ownerId, int bookId, int pageId, int posX, int fineX, int posY, int fineY,
               int counter, int angle, int actionCode, float absX, float absY, int force, int timestamp);
}
