/*
 * Turns fixed-layout pen packets in a byte buffer into point objects, one record per call at an
 * offset the caller gives. A tag in the first byte picks the packet kind: a pressure sample, a
 * paper type with the page number's low word, the page number's high word, or a timestamp. In the
 * 9-bit layouts, bit 0 of byte 5 is part of that tag. Non-point packets update static state: the
 * paper type, a 64-bit page number, a page-changed flag and the previous pen status. Later point
 * packets read this state to decide where strokes start, and every returned object copies it.
 * decodeBasePoint, decodeTimedPoint and decodePointModel share one set of this state,
 * decodeSecondaryPoint keeps its own set, and reset clears both, so each stream's records must be
 * fed in arrival order.
 */
package app.pen.decode;

import com.dalrilor.bpen.common.BitUtils;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.model.BasePointData;
import com.dalrilor.bpen.model.LegacyPointData;

public abstract class PenPacketDecoder {

    /**
     * Last paper-type tag seen; it is copied onto every decoded object, including point packets.
     */
    static int paper_type;
    /**
     * 64-bit page number built from a low-word packet and an optional high-word packet.
     */
    static long page_number;
    /**
     * Starts at -1, which no two-bit pen status can equal, so the first point after start, reset
     * or any page packet is marked as a new stroke.
     */
    static int lastPenStatus = -1;
    /**
     * Set by page packets when the page number changed; the next point packet reads it to force a
     * new stroke and then clears it.
     */
    static boolean isPageChangedWithPointData;
    /**
     * Running point timestamp in seconds for decodeTimedPoint; time packets set it and each point
     * advances it.
     */
    static double temp;

    // 第二路解码器的独立状态
    static int paper_type_the_second;
    static long page_number_the_second;
    /**
     * Same -1 sentinel as lastPenStatus, for the second channel.
     */
    static int lastPenStatus_the_second = -1;
    static boolean isPageChangedWithPointData_the_second;
    static double temp_the_second;

    /**
     * Decodes the 5-byte layout with an 8-bit tag, reading bytes offset through offset+4. Any tag
     * at or above MIN_PRESSURE_VALUE is a point, so the function branches below are reached only
     * by tags under it.
     */
    public static BasePointData decodeBasePoint(byte[] sectionData, int offset) {
        BasePointData recentPoint = new BasePointData();
        int tag = BitUtils.toUnsigned(sectionData[offset]);
        if (tag >= Constants.MIN_PRESSURE_VALUE) {
            float x;
            float y;
            int penStatus;
            // Only logs the whole buffer when the record reaches past index 512; decoding still
            // goes on.
            if (offset + 3 > 512) {
                BitUtils.logBytes(sectionData," errordata ");
            }
            // x is 15 bits: bits 2-7 of byte 1, all of byte 2, then bit 0 of byte 3. For example,
            // bytes 1-3 = 0x05, 0x02, 0x03 give 1 | 128 | 16384 = 16513 before scaling by
            // DOT_SPACE.
            x = (BitUtils.toUnsigned(sectionData[offset + 3]) & 1) << 14 | (BitUtils.toUnsigned(sectionData[offset + 2]) << 6) | (BitUtils.toUnsigned(sectionData[offset + 1]) >> 2);
            x = x * Constants.DOT_SPACE;
            // y is 15 bits: bits 1-7 of byte 3 followed by byte 4. With byte 3 = 0x03 and byte 4 =
            // 0x01, y = 1 + 128 = 129.
            y = ((BitUtils.toUnsigned(sectionData[offset + 3]) & 254) >> 1) + (BitUtils.toUnsigned(sectionData[offset + 4]) << 7);
            y = y * Constants.DOT_SPACE;
            recentPoint.setPressure(tag);
            recentPoint.setX(x);
            recentPoint.setY(y);
            // The low two bits of byte 1 are the pen status; a point continues the current stroke
            // only when its status matches the previous one and no page change is pending.
            penStatus = sectionData[offset + 1] & 3;
            recentPoint.setNewStroke(!(penStatus == lastPenStatus && !isPageChangedWithPointData));
            lastPenStatus = BitUtils.toUnsigned(sectionData[offset + 1]) & 3;
            // Clearing the flag here means only the first point after a page change is forced to
            // start a stroke.
            isPageChangedWithPointData = false;
        } else if(tag >= Constants.FUNC_PAPER_TYPE_MIN && tag <= Constants.FUNC_PAPER_TYPE_MAX) {
            paper_type = tag;
            // Bytes 1-4, little-endian, as an unsigned 32-bit value; the long cast on byte 4 keeps
            // bit 31 from sign-extending. For example, 0x10 0x27 0x00 0x00 gives 10000.
            long pageNum = (((((sectionData[offset + 1] & 255) | ((sectionData[offset + 2] & 255) << 8)) | ((sectionData[offset + 3] & 255) << 16)) | ((long) (sectionData[offset + 4] & 255) << 24)) << 0);
            isPageChangedWithPointData = true;
            // Only the low 32 bits are compared, so a page number whose high word is set still
            // matches a repeated low word.
            if ((page_number & 0xffffffffL) != pageNum) {
                page_number = pageNum;
                isPageChangedWithPointData = true;
            } else {
                isPageChangedWithPointData = false;
            }
            // Resetting forces the next point to begin a new stroke even when the page did not
            // change.
            lastPenStatus = -1;
        } else if(Constants.FUNC_PAGE_NUM_HIGH_32BITS == tag) {
            // The high-word packet puts bytes 1 to 4 into bits 32 to 63 and keeps the low word set
            // by the low-word packet, which arrives before it. If the low word has just changed,
            // page_number was replaced whole and the flag stays set; otherwise a differing high
            // word replaces the old one and marks a change.
            long pageNum = ((((sectionData[offset + 1] & 255) | ((sectionData[offset + 2] & 255) << 8)) | ((sectionData[offset + 3] & 255) << 16)) | ((long) (sectionData[offset + 4] & 255) << 24)) << 32;
            if(isPageChangedWithPointData) {
                page_number = page_number | pageNum;
            } else {
                if (pageNum != (page_number & 0xffffffff00000000L)) {
                    page_number = (page_number & 0xffffffffL) | pageNum;
                    isPageChangedWithPointData = true;
                }else{
                    isPageChangedWithPointData = false;
                }
            }
            lastPenStatus = -1;
        } else if(Constants.FUNC_TIME_STAMEP == tag){
            // Bytes 4 down to 1 are passed to bytesToInt, then 28,800 seconds (eight hours) are
            // subtracted; a raw 28,900 yields 100. Only the flag is cleared here, and the pen
            // status is kept.
            int seconds = BitUtils.bytesToInt(sectionData[offset + 4], sectionData[offset + 3], sectionData[offset + 2], sectionData[offset + 1]);
            seconds = seconds - (3600*8);
            recentPoint.setTimestamp((double)seconds);
            isPageChangedWithPointData = false;
        }
        // Whatever the tag, including one that no branch matches, the object carries the current
        // paper type and page; for non-point packets, pressure and coordinates are left unset.
        recentPoint.setPaperType(paper_type);
        recentPoint.setPageNumber(page_number);
        return recentPoint;
    }

    /**
     * Clears paper type, page number, pen status and flag for both channels; the timestamp
     * accumulators temp and temp_the_second keep their values.
     */
    public static void reset() {
        paper_type = 0;
        page_number = 0;
        lastPenStatus = -1;
        isPageChangedWithPointData = false;

        paper_type_the_second = 0;
        page_number_the_second = 0;
        lastPenStatus_the_second = -1;
        isPageChangedWithPointData_the_second = false;
    }

    /**
     * Decodes the 6-byte layout with a 9-bit tag, reading bytes offset through offset+5. Pressure
     * tags are bounded on both sides, and point timestamps come from the temp accumulator rather
     * than from the packet.
     */
    public static BasePointData decodeTimedPoint(byte[] sectionData, int offset) {
        BasePointData recentPoint = new BasePointData();

        // 第 6 字节最低位是 tag 的第 9 位
        int tag = BitUtils.toUnsigned((byte) (sectionData[offset + 5] & 0x01)) << 8 | BitUtils.toUnsigned(sectionData[offset]);
        float x;
        float y;
        int penStatus;
        if (tag >= Constants.MIN_PRESSURE_VALUE && tag <= Constants.MAN_PRESSURE_VALUE) {
            // x is 17 bits: bits 2-7 of byte 1, byte 2, then bits 0-2 of byte 3. A byte 3 of 0x0F
            // on its own contributes 7 << 14 = 114688.
            x = (BitUtils.toUnsigned(sectionData[offset + 3]) & 7) << 14 | (BitUtils.toUnsigned(sectionData[offset + 2]) << 6) | (BitUtils.toUnsigned(sectionData[offset + 1]) >> 2);
            x = x * Constants.DOT_SPACE;
            // y is 17 bits: bits 3-7 of byte 3 as bits 0-4, byte 4 as bits 5-12, and the high
            // nibble of byte 5 as bits 13-16, since shifts bind before |. Byte 3 = 0x0F, byte 4 =
            // 0x02 and byte 5 = 0x10 give 1 | 64 | 8192 = 8257.
            y = (BitUtils.toUnsigned(sectionData[offset + 3]) >> 3) | BitUtils.toUnsigned(sectionData[offset + 5]) >> 4 << 13 | (BitUtils.toUnsigned(sectionData[offset + 4]) << 5);
            y = y * Constants.DOT_SPACE;
            recentPoint.setPressure(tag);
            recentPoint.setX(x);
            recentPoint.setY(y);
            penStatus = sectionData[offset + 1] & 3;
            recentPoint.setNewStroke(!(penStatus == lastPenStatus && !isPageChangedWithPointData));
            // Bit 1 of byte 5 marks the point as periodic.
            recentPoint.setPeriodicData((BitUtils.toUnsigned((byte) (sectionData[offset + 5] & 2))) == 2);
            lastPenStatus = BitUtils.toUnsigned(sectionData[offset + 1]) & 3;
            isPageChangedWithPointData = false;
            // The point takes the current timestamp, then the accumulator moves forward; the float
            // literal widens to a double of about 0.00800000038 per step.
            recentPoint.setTimestamp(temp);
            temp = temp + 0.008f;
        } else if ((tag >= Constants.FUNC_PAPER_TYPE_MIN && tag <= Constants.FUNC_PAPER_TYPE_MAX) || tag == Constants.FUNC_ID_PAPERTYPE) {
            if (tag == Constants.FUNC_ID_PAPERTYPE) {
                paper_type = 27;
            } else {
                paper_type = tag;
            }
            long pageNum = (((((sectionData[offset + 1] & 255) | ((sectionData[offset + 2] & 255) << 8)) | ((sectionData[offset + 3] & 255) << 16)) | ((long) (sectionData[offset + 4] & 255) << 24)) << 0);
            isPageChangedWithPointData = true;
            if ((page_number & 0xffffffffL) != pageNum) {
                page_number = pageNum;
                isPageChangedWithPointData = true;
            } else {
                isPageChangedWithPointData = false;
            }
            lastPenStatus = -1;
        } else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == tag) {
            // Same merge as in decodeBasePoint; bytes 1-4 = 0x01 0x00 0x00 0x00 give 1L << 32,
            // which is combined with the current low word.
            long pageNum = ((((sectionData[offset + 1] & 255) | ((sectionData[offset + 2] & 255) << 8)) | ((sectionData[offset + 3] & 255) << 16)) | ((long) (sectionData[offset + 4] & 255) << 24)) << 32;
            if (isPageChangedWithPointData) {
                page_number = page_number | pageNum;
            } else {
                if (pageNum != (page_number & 0xffffffff00000000L)) {
                    page_number = (page_number & 0xffffffffL) | pageNum;
                    isPageChangedWithPointData = true;
                } else {
                    isPageChangedWithPointData = false;
                }
            }
            lastPenStatus = -1;
        } else if (Constants.FUNC_TIME_STAMEP == tag) {
            int seconds = BitUtils.bytesToInt(sectionData[offset + 4], sectionData[offset + 3], sectionData[offset + 2], sectionData[offset + 1]);
            seconds = seconds - (3600 * 8);
            // Byte 5 holds hundredths in bits 1-7, because bit 0 is tag bit 8. So 0x64 >> 1 = 50
            // gives .50; with 100 seconds, temp becomes 100.5, and later points count up from
            // there.
            int hundredths = BitUtils.toUnsigned(sectionData[offset + 5]);
            hundredths = hundredths >> 1;
            temp = (double) seconds + (double) hundredths / 100.00;
            recentPoint.setTimestamp(temp);
            isPageChangedWithPointData = false;
        }

        recentPoint.setPaperType(paper_type);
        recentPoint.setPageNumber(page_number);
        return recentPoint;
    }


    /**
     * Same layout and rules as decodeTimedPoint, but every read and write goes to the _the_second
     * fields, so two streams can be decoded interleaved without touching each other's stroke, page
     * or time state.
     */
    public static BasePointData decodeSecondaryPoint(byte[] sectionData, int offset) {
        BasePointData recentPoint = new BasePointData();

        int tag = BitUtils.toUnsigned((byte) (sectionData[offset + 5] & 0x01)) << 8 | BitUtils.toUnsigned(sectionData[offset]);
        float x;
        float y;
        int penStatus;
        if (tag >= Constants.MIN_PRESSURE_VALUE && tag <= Constants.MAN_PRESSURE_VALUE) {
            x = (BitUtils.toUnsigned(sectionData[offset + 3]) & 7) << 14 | (BitUtils.toUnsigned(sectionData[offset + 2]) << 6) | (BitUtils.toUnsigned(sectionData[offset + 1]) >> 2);
            x = x * Constants.DOT_SPACE;
            // Same 17-bit y as in decodeTimedPoint, with the operands in a different order.
            y = (BitUtils.toUnsigned(sectionData[offset + 3]) >> 3) | (BitUtils.toUnsigned(sectionData[offset + 4]) << 5) | BitUtils.toUnsigned(sectionData[offset + 5]) >> 4 << 13;
            y = y * Constants.DOT_SPACE;
            recentPoint.setPressure(tag);
            recentPoint.setX(x);
            recentPoint.setY(y);
            penStatus = sectionData[offset + 1] & 3;
            recentPoint.setNewStroke(!(penStatus == lastPenStatus_the_second && !isPageChangedWithPointData_the_second));
            // The double negation equals testing whether bit 1 of byte 5 is set.
            recentPoint.setPeriodicData(!((BitUtils.toUnsigned((byte) (sectionData[offset + 5] & 2))) != 2));
            lastPenStatus_the_second = BitUtils.toUnsigned(sectionData[offset + 1]) & 3;
            isPageChangedWithPointData_the_second = false;
            recentPoint.setTimestamp(temp_the_second);
            temp_the_second = temp_the_second + 0.008f;
        } else if ((tag >= Constants.FUNC_PAPER_TYPE_MIN && tag <= Constants.FUNC_PAPER_TYPE_MAX) || tag == Constants.FUNC_ID_PAPERTYPE) {
            if (tag == Constants.FUNC_ID_PAPERTYPE) {
                paper_type_the_second = 27;
            } else {
                paper_type_the_second = tag;
            }
            long pageNum = (((((sectionData[offset + 1] & 255) | ((sectionData[offset + 2] & 255) << 8)) | ((sectionData[offset + 3] & 255) << 16)) | ((long) (sectionData[offset + 4] & 255) << 24)) << 0);
            isPageChangedWithPointData_the_second = true;
            if ((page_number_the_second & 0xffffffffL) != pageNum) {
                page_number_the_second = pageNum;
                isPageChangedWithPointData_the_second = true;
            } else {
                isPageChangedWithPointData_the_second = false;
            }
            lastPenStatus_the_second = -1;
        } else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == tag) {
            long pageNum = ((((sectionData[offset + 1] & 255) | ((sectionData[offset + 2] & 255) << 8)) | ((sectionData[offset + 3] & 255) << 16)) | ((long) (sectionData[offset + 4] & 255) << 24)) << 32;
            if (isPageChangedWithPointData_the_second) {
                page_number_the_second = page_number_the_second | pageNum;
            } else {
                if (pageNum != (page_number_the_second & 0xffffffff00000000L)) {
                    page_number_the_second = (page_number_the_second & 0xffffffffL) | pageNum;
                    isPageChangedWithPointData_the_second = true;
                } else {
                    isPageChangedWithPointData_the_second = false;
                }
            }
            lastPenStatus_the_second = -1;
        } else if (Constants.FUNC_TIME_STAMEP == tag) {
            int seconds = BitUtils.bytesToInt(sectionData[offset + 4], sectionData[offset + 3], sectionData[offset + 2], sectionData[offset + 1]);
            seconds = seconds - (3600 * 8);
            int hundredths = BitUtils.toUnsigned(sectionData[offset + 5]);
            hundredths = hundredths >> 1;
            // Restarts the second channel's point clock; decodeTimedPoint's temp is left as it is.
            temp_the_second = (double) seconds + (double) hundredths / 100.00;
            recentPoint.setTimestamp(temp_the_second);
            isPageChangedWithPointData_the_second = false;
        }

        recentPoint.setPaperType(paper_type_the_second);
        recentPoint.setPageNumber(page_number_the_second);
        return recentPoint;
    }


    /**
     * Same 5-byte layout and shared state as decodeBasePoint, but returns raw integer grid
     * coordinates, without DOT_SPACE scaling, in a LegacyPointData.
     */
    public static LegacyPointData decodePointModel(byte[] sectionData, int offset) {
        LegacyPointData recentPoint = new LegacyPointData();
        int tag = BitUtils.toUnsigned(sectionData[offset]);
        int x;
        int y;
        int penStatus;
        if (tag >= Constants.MIN_PRESSURE_VALUE) {
            if (offset + 3 > 512) {
                BitUtils.logBytes(sectionData," errordata ");
            }
            // Same 15-bit x and y packing as decodeBasePoint, kept as ints.
            x = (BitUtils.toUnsigned(sectionData[offset + 3]) & 1) << 14 | (BitUtils.toUnsigned(sectionData[offset + 2]) << 6) | (BitUtils.toUnsigned(sectionData[offset + 1]) >> 2);
            y = ((BitUtils.toUnsigned(sectionData[offset + 3]) & 254) >> 1) + (BitUtils.toUnsigned(sectionData[offset + 4]) << 7);
            recentPoint.setPressure(tag);
            recentPoint.setX(x);
            recentPoint.setY(y);
            penStatus = sectionData[offset + 1] & 3;
            // Shares lastPenStatus and the page flag with decodeBasePoint and decodeTimedPoint, so
            // mixing these calls on one stream changes where strokes start.
            recentPoint.setNewStroke(!(penStatus == lastPenStatus && !isPageChangedWithPointData));
            lastPenStatus = BitUtils.toUnsigned(sectionData[offset + 1]) & 3;
            isPageChangedWithPointData = false;
        } else if(tag >= Constants.FUNC_PAPER_TYPE_MIN && tag <= Constants.FUNC_PAPER_TYPE_MAX) {
            paper_type = tag;
            long pageNum = (((((sectionData[offset + 1] & 255) | ((sectionData[offset + 2] & 255) << 8)) | ((sectionData[offset + 3] & 255) << 16)) | ((long) (sectionData[offset + 4] & 255) << 24)) << 0);
            isPageChangedWithPointData = true;
            if ((page_number & 0xffffffffL) != pageNum) {
                page_number = pageNum;
                isPageChangedWithPointData = true;
            } else {
                isPageChangedWithPointData = false;
            }
            lastPenStatus = -1;
        } else if(Constants.FUNC_PAGE_NUM_HIGH_32BITS == tag) {
            long pageNum = ((((sectionData[offset + 1] & 255) | ((sectionData[offset + 2] & 255) << 8)) | ((sectionData[offset + 3] & 255) << 16)) | ((long) (sectionData[offset + 4] & 255) << 24)) << 32;
            if(isPageChangedWithPointData) {
                page_number = page_number | pageNum;
            } else {
                if (pageNum != (page_number & 0xffffffff00000000L)) {
                    page_number = (page_number & 0xffffffffL) | pageNum;
                    isPageChangedWithPointData = true;
                }else{
                    isPageChangedWithPointData = false;
                }
            }
            lastPenStatus = -1;
        } else if(Constants.FUNC_TIME_STAMEP == tag){
            int seconds = BitUtils.bytesToInt(sectionData[offset + 4], sectionData[offset + 3], sectionData[offset + 2], sectionData[offset + 1]);
            seconds = seconds - (3600*8);
            // The timestamp is the shifted seconds as an int, with no hundredths.
            recentPoint.setTimestamp(seconds);
            isPageChangedWithPointData = false;
        }
        recentPoint.setPaperType(paper_type);
        recentPoint.setPageNumber(page_number);
        return recentPoint;
    }
}
