/*
 * Turns fixed-size pen records, read from a byte array at a given offset, into BasePointData
 * objects. The first byte (with bit 0 of byte 5 as a ninth bit, except in parseSimplePoint)
 * selects the record kind: pen point, paper type, page-number high word, time, batch id, or
 * anything else as invalid. parseSimplePoint and parsePoint share one set of static fields, while
 * parseExtendedPoint and parseBigPressurePoint share a second, independent set. Non-point records
 * only update that state, and each later point is stamped with the current paper type, page number
 * and time. Records must therefore arrive in stream order: paper type, then high word, then
 * points. reset clears page and stroke state for both sets.
 */
package app.pen.decode;

import com.dalrilor.bpen.common.BitUtils;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.model.BasePointData;

/**
 * Decodes pen packets into {@link BasePointData}. The decoding state (paper
 * type, page number, stroke flags and timestamps) is kept in static fields
 * between calls.
 */
public abstract class PenDataParser {

    // state used by parseSimplePoint and parsePoint
    static int paperType = 0;
    /**
     * Low 32 bits come from a paper-type record and high 32 bits from a high-word record; the
     * value is copied into every returned point.
     */
    static long pageNumLow = 0;
    /**
     * Holds the two low bits of byte 1 of the last pen point. Those bits are always 0 to 3, so -1
     * makes the next point a new stroke.
     */
    static int prevFlag = -1;
    /**
     * Set when the page number changes, and cleared by the next pen point after it has forced that
     * point to start a new stroke.
     */
    static boolean lowChanged = false;

    // state used by parseExtendedPoint and parseBigPressurePoint
    static int paperCode = 0;
    /**
     * Plays the same role as pageNumLow, but only for parseExtendedPoint and
     * parseBigPressurePoint.
     */
    static long pageNumHigh = 0;
    static int prevFlagAlt = -1;
    static boolean highChanged = false;

    /**
     * Written only by parsePoint; it is -1 until a batch-id record is seen or after reset.
     */
    static int batchPackageId = -1;
    /**
     * Base time in seconds, set by a time record; parsePoint advances it after every pen point,
     * while parseSimplePoint only reads it.
     */
    static double timestamp;
    static double timestampAlt;

    /**
     * Returns the payload of the last batch-id record parsed by parsePoint, or -1 if none has been
     * parsed since reset.
     */
    public static int getBatchPackageId() {
        return batchPackageId;
    }

    /**
     * Reads bytes i to i+4 and always returns a new object; non-point records also get the current
     * paper type and page number, so callers must check the invalid flag.
     */
    public static BasePointData parseSimplePoint(byte[] buffer, int i) {
        BasePointData bpdata = new BasePointData();
        // Only a single unsigned byte here, so sort is 0 to 255 and pen points have no upper
        // pressure bound.
        int sort = BitUtils.toUnsigned(buffer[i]);
        bpdata.setPressure(sort);
        int flag;
        if (sort >= Constants.MIN_PRESSURE_VALUE) {// pen point
            flag = BitUtils.toUnsigned(buffer[i + 3]) & 0x01;
            // X takes bits 2-7 of byte 1, all of byte 2 and bit 0 of byte 3. For example, bytes
            // 0xFD, 0x10 and 0x01 give 63 | 1024 | 16384 = 17471, which is then scaled by
            // DOT_SPACE.
            int xx = BitUtils.toUnsigned(buffer[i + 2]) << 6;
            xx = xx | (BitUtils.toUnsigned(buffer[i + 1]) >> 2);
            xx = xx | (flag << 14);
            bpdata.setX(xx * Constants.DOT_SPACE);

            // Y takes bits 1-7 of byte 3 as its low seven bits and byte 4 above them. For example,
            // byte 3 = 0x0B and byte 4 = 3 give 5 | 384 = 389.
            flag = BitUtils.toUnsigned(buffer[i + 3]) & 0xfe;
            xx = BitUtils.toUnsigned(buffer[i + 4]) << 7;
            xx = xx | (flag >> 1);
            bpdata.setY(xx * Constants.DOT_SPACE);

            bpdata.setPressure(sort);

            flag = buffer[i + 1] & 0x03;
            // A point starts a new stroke when the low two bits of byte 1 differ from the previous
            // point's, or when the page changed since then. For example, a previous value of 1 and
            // a current value of 2 give true.
            boolean newStroke = (flag == prevFlag ? false : true) || lowChanged;
            bpdata.setNewStroke(newStroke);
            prevFlag = BitUtils.toUnsigned(buffer[i + 1]) & 0x03;
            lowChanged = false;
        } else if (sort >= Constants.FUNC_PAPER_TYPE_MIN
                && sort <= Constants.FUNC_PAPER_TYPE_MAX) {// paper type
            paperType = sort;
            // The page number is little-endian in bytes 1 to 4, with byte 1 least significant, and
            // the long casts keep byte 4's top bit from sign-extending.
            long pagenum = (long) (buffer[i + 4] & 0xff) << 24;
            pagenum |= ((long) (buffer[i + 3] & 0xff) << 16);
            pagenum |= ((long) (buffer[i + 2] & 0xff) << 8);
            pagenum |= (buffer[i + 1] & 0xff);

            // Compares only the stored low 32 bits as unsigned. An equal value keeps any high word
            // already set, while a different value replaces the whole number and drops the high
            // word until the next high-word record.
            int currentLow = (int) (pageNumLow);
            if ((currentLow & 0xffffffffL) != pagenum) {
                pageNumLow = pagenum;
                lowChanged = true;
            } else {
                lowChanged = false;
            }

        } else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == sort) {
            long highWord = (long) (buffer[i + 4] & 0xff) << 24;
            highWord |= ((long) (buffer[i + 3] & 0xff) << 16);
            highWord |= ((long) (buffer[i + 2] & 0xff) << 8);
            highWord |= (buffer[i + 1] & 0xff);
            // The payload is moved into bits 32 to 63 so it can be merged with the low word kept
            // from the preceding paper-type record.
            highWord <<= 32;
            // If the low word just changed, the stale high bits were already discarded, so OR is
            // enough. Otherwise only a differing high word counts as a page change.
            if (lowChanged) {
                pageNumLow |= highWord;
            } else {
                long currentHigh = pageNumLow & ~0xffffffffL;
                if (highWord != currentHigh) {
                    pageNumLow = (pageNumLow & 0xffffffffL) | highWord;
                    lowChanged = true;
                } else {
                    lowChanged = false;
                }
            }
            // The combined number is stored only after passing through BitUtils.convertPageNumber.
            pageNumLow = BitUtils.convertPageNumber(pageNumLow);
        } else if (Constants.FUNC_TIME_STAMEP == sort) {
            // Subtracts 28800 from the 32-bit value built from bytes 4 down to 1; the value then
            // reaches the point through the whole-second truncation below.
            long firmTime = BitUtils.bytesToInt(buffer[i + 4], buffer[i + 3],
                    buffer[i + 2], buffer[i + 1]) - 28800;
            timestamp = firmTime;
            bpdata.setTimestamp(timestamp);
            lowChanged = false;
        } else {
            // Resetting prevFlag ensures that the first valid point after an unknown record always
            // begins a new stroke.
            prevFlag = -1;
            bpdata.setInvalid(true);
        }

        // only whole seconds are reported here
        bpdata.setTimestamp((double) (int) timestamp);
        bpdata.setPaperType(paperType);
        bpdata.setPageNumber(pageNumLow);
        return bpdata;
    }

    /**
     * Reads six bytes, m to m+5; byte 5 supplies the ninth bit of sort, the high bits of Y, a
     * status bit and a fraction of a second.
     */
    public static BasePointData parsePoint(byte[] buffer, int m) {
        BasePointData bpdata = new BasePointData();
        int flag;
        // For example, byte 0 = 0x20 with bit 0 of byte 5 set gives 0x120 = 288.
        int sort = BitUtils.toUnsigned(buffer[m]) | (BitUtils.toUnsigned((byte) (buffer[m + 5] & 0x01)) << 8);
        bpdata.setPressure(sort);
        bpdata.setInvalid(false);
        if (sort >= Constants.MIN_PRESSURE_VALUE
                && sort <= Constants.MAN_PRESSURE_VALUE) {// pen point

            // Three bits of byte 3 extend X here, not one as in parseSimplePoint, so X can reach
            // 17 bits.
            flag = BitUtils.toUnsigned(buffer[m + 3]) & 0x07;
            int xx = BitUtils.toUnsigned(buffer[m + 2]) << 6;
            xx = xx | (BitUtils.toUnsigned(buffer[m + 1]) >> 2);
            xx = xx | (flag << 14);
            bpdata.setX(xx * Constants.DOT_SPACE);

            // Y is built as bits 3-7 of byte 3, then byte 4 at bit 5, then the top nibble of byte
            // 5 at bit 13. For example, bytes 0x29, 0x02 and 0x30 give 5 | 64 | 24576 = 24645.
            flag = BitUtils.toUnsigned(buffer[m + 3]) >> 3;
            int n = BitUtils.toUnsigned(buffer[m + 4]) << 5;
            n |= (BitUtils.toUnsigned(buffer[m + 5]) >> 4) << 13;
            n |= flag;
            // The status bit is bit 1 of byte 5.
            bpdata.setStatusBit((BitUtils.toUnsigned(buffer[m + 5]) & 0x02) == 0x02);

            bpdata.setY(n * Constants.DOT_SPACE);
            bpdata.setPressure(sort);

            flag = buffer[m + 1] & 0x03;
            boolean newStroke = (flag == prevFlag ? false : true) || lowChanged;
            bpdata.setNewStroke(newStroke);
            prevFlag = BitUtils.toUnsigned(buffer[m + 1]) & 0x03;
            lowChanged = false;

            // The point receives the time before the increment, so the first point after a time
            // record carries that time exactly and each later point adds about 0.008 s.
            bpdata.setTimestamp(timestamp);
            timestamp += 0.00800000037997961;

        } else if ((sort >= Constants.FUNC_PAPER_TYPE_MIN
                && sort <= Constants.FUNC_PAPER_TYPE_MAX)
                || sort == Constants.FUNC_ID_PAPERTYPE) { // paper type
            paperType = sort;
            // FUNC_ID_PAPERTYPE records are reported as paper type 27, while all others keep their
            // sort value.
            if (sort == Constants.FUNC_ID_PAPERTYPE) {
                paperType = 27;
            } else {
                paperType = sort;
            }

            long pagenum = (long) (buffer[m + 4] & 0xff) << 24;
            pagenum |= ((long) (buffer[m + 3] & 0xff) << 16);
            pagenum |= ((long) (buffer[m + 2] & 0xff) << 8);
            pagenum |= (buffer[m + 1] & 0xff);

            int currentLow = (int) (pageNumLow);
            if ((currentLow & 0xffffffffL) != pagenum) {
                pageNumLow = pagenum;
                lowChanged = true;
            } else {
                lowChanged = false;
            }
        } else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == sort) {
            long highWord = (long) (buffer[m + 4] & 0xff) << 24;
            highWord |= ((long) (buffer[m + 3] & 0xff) << 16);
            highWord |= ((long) (buffer[m + 2] & 0xff) << 8);
            highWord |= (buffer[m + 1] & 0xff);
            highWord <<= 32;
            if (lowChanged) {
                pageNumLow |= highWord;
            } else {
                long currentHigh = pageNumLow & ~0xffffffffL;
                if (highWord != currentHigh) {
                    pageNumLow = (pageNumLow & 0xffffffffL) | highWord;
                    lowChanged = true;
                } else {
                    lowChanged = false;
                }
            }
            pageNumLow = BitUtils.convertPageNumber(pageNumLow);
        } else if (Constants.FUNC_TIME_STAMEP == sort) {
            // Bits 1-7 of byte 5 add hundredths of a second. For example, 0x32 >> 1 = 25 adds
            // 0.25; bit 0 is skipped because it belongs to sort.
            double firmTime = BitUtils.bytesToInt(buffer[m + 4], buffer[m + 3],
                    buffer[m + 2], buffer[m + 1]) - 28800
                    + (BitUtils.toUnsigned(buffer[m + 5]) >> 1) / 100.0;
            timestamp = firmTime;
            bpdata.setTimestamp(timestamp);
            lowChanged = false;
        } else if (Constants.FUNC_BATCHDATA_PACKAGEID == sort) {
            // Only this method records the batch id; the point it returns still carries the
            // current time, paper type and page number.
            batchPackageId = BitUtils.bytesToInt(buffer[m + 4], buffer[m + 3],
                    buffer[m + 2], buffer[m + 1]);
        } else {
            prevFlag = -1;
            bpdata.setInvalid(true);
        }
        // Every record kind, including invalid ones, leaves with the current running time.
        bpdata.setTimestamp(timestamp);
        bpdata.setPaperType(paperType);
        bpdata.setPageNumber(pageNumLow);

        return bpdata;
    }

    /**
     * Both state sets return to their start values. timestamp and timestampAlt are left untouched,
     * so points keep the last base time until a new time record arrives.
     */
    public static void reset() {
        paperType = 0;
        pageNumLow = 0;
        prevFlag = -1;
        lowChanged = false;

        paperCode = 0;
        pageNumHigh = 0;
        prevFlagAlt = -1;
        highChanged = false;

        batchPackageId = -1;
    }

    /**
     * Uses the same six-byte layout as parsePoint, but reads and writes the second state set. It
     * has no FUNC_ID_PAPERTYPE branch and does not store the batch id.
     */
    public static BasePointData parseExtendedPoint(byte[] buffer, int m) {
        BasePointData bpdata = new BasePointData();
        int flag;
        int sort = BitUtils.toUnsigned(buffer[m])
                | (BitUtils.toUnsigned((byte) (buffer[m + 5] & 0x01)) << 8);
        bpdata.setPressure(sort);
        bpdata.setInvalid(false);
        if (sort >= Constants.MIN_PRESSURE_VALUE
                && sort <= Constants.MAN_PRESSURE_VALUE) {// pen point
            flag = BitUtils.toUnsigned(buffer[m + 3]) & 0x07;
            int xx = BitUtils.toUnsigned(buffer[m + 2]) << 6;
            xx = xx | (BitUtils.toUnsigned(buffer[m + 1]) >> 2);
            xx = xx | (flag << 14);
            bpdata.setX(xx * Constants.DOT_SPACE);

            flag = BitUtils.toUnsigned(buffer[m + 3]) >> 3;
            int n = BitUtils.toUnsigned(buffer[m + 4]) << 5;
            n |= (BitUtils.toUnsigned(buffer[m + 5]) >> 4) << 13;
            n |= flag;
            bpdata.setStatusBit((BitUtils.toUnsigned(buffer[m + 5]) & 0x02) == 0x02);

            bpdata.setY(n * Constants.DOT_SPACE);
            bpdata.setPressure(sort);

            flag = buffer[m + 1] & 0x03;
            boolean newStroke = (flag == prevFlagAlt ? false : true)
                    || highChanged;
            bpdata.setNewStroke(newStroke);
            prevFlagAlt = BitUtils.toUnsigned(buffer[m + 1]) & 0x03;
            highChanged = false;

            // timestampAlt advances independently of timestamp, so interleaving the two parser
            // families does not disturb either clock.
            bpdata.setTimestamp(timestampAlt);

            timestampAlt += 0.00800000037997961;

        } else if (sort >= Constants.FUNC_PAPER_TYPE_MIN
                && sort <= Constants.FUNC_PAPER_TYPE_MAX) {
            // The raw sort value is stored as the paper type, with no remapping.
            paperCode = sort;

            long pagenum = (long) (buffer[m + 4] & 0xff) << 24;
            pagenum |= ((long) (buffer[m + 3] & 0xff) << 16);
            pagenum |= ((long) (buffer[m + 2] & 0xff) << 8);
            pagenum |= (buffer[m + 1] & 0xff);

            int currentLow = (int) (pageNumHigh);
            if ((currentLow & 0xffffffffL) != pagenum) {
                pageNumHigh = pagenum;
                highChanged = true;
            } else {
                highChanged = false;
            }

        } else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == sort) {
            long highWord = (long) (buffer[m + 4] & 0xff) << 24;
            highWord |= ((long) (buffer[m + 3] & 0xff) << 16);
            highWord |= ((long) (buffer[m + 2] & 0xff) << 8);
            highWord |= (buffer[m + 1] & 0xff);
            highWord <<= 32;
            // This follows the same merge rule as parsePoint, applied to pageNumHigh and
            // highChanged.
            if (highChanged) {
                pageNumHigh |= highWord;
            } else {
                long currentHigh = pageNumHigh & ~0xffffffffL;
                if (highWord != currentHigh) {
                    pageNumHigh = (pageNumHigh & 0xffffffffL) | highWord;
                    highChanged = true;
                } else {
                    highChanged = false;
                }
            }
            pageNumHigh = BitUtils.convertPageNumber(pageNumHigh);
        } else if (Constants.FUNC_TIME_STAMEP == sort) {
            double firmTime = BitUtils.bytesToInt(buffer[m + 4], buffer[m + 3],
                    buffer[m + 2], buffer[m + 1]) - 28800
                    + (BitUtils.toUnsigned(buffer[m + 5]) >> 1) / 100.0;
            // The time record resets the second clock only; following points count up from here by
            // about 0.008 s each.
            timestampAlt = firmTime;
            bpdata.setTimestamp(timestampAlt);
            highChanged = false;
        } else if (Constants.FUNC_BATCHDATA_PACKAGEID == sort) {
            // batch package id is ignored here
        } else {
            prevFlagAlt = -1;
            bpdata.setInvalid(true);
        }
        bpdata.setTimestamp(timestampAlt);
        bpdata.setPaperType(paperCode);
        bpdata.setPageNumber(pageNumHigh);

        return bpdata;
    }
    
    /**
     * Like parseExtendedPoint, but it also accepts a second pressure range and reports a pressure
     * normalized by 1024.
     */
    public static BasePointData parseBigPressurePoint(byte[] buffer, int m) {
        BasePointData bpdata = new BasePointData();
        int flag;
        int sort = BitUtils.toUnsigned(buffer[m])
                | (BitUtils.toUnsigned((byte) (buffer[m + 5] & 0x01)) << 8);
        bpdata.setPressure(sort);
        bpdata.setInvalid(false);

        int flag1;
        int reallyBigPressure;
        // A point is either in the normal pressure range or in the big-pressure range; every other
        // value is handled by the function branches below.
        if ((sort >= Constants.MIN_PRESSURE_VALUE
                && sort <= Constants.MAN_PRESSURE_VALUE)
                || (sort >= Constants.MIN_BIG_PRESSURE_VALUE 
                    && sort <= Constants.MAN_BIG_PRESSURE_VALUE)) {// pen point
            flag = BitUtils.toUnsigned(buffer[m + 3]) & 0x07;
            int xx = BitUtils.toUnsigned(buffer[m + 2]) << 6;
            xx = xx | (BitUtils.toUnsigned(buffer[m + 1]) >> 2);
            xx = xx | (flag << 14);
            bpdata.setX(xx * Constants.DOT_SPACE);

            flag = BitUtils.toUnsigned(buffer[m + 3]) >> 3;
            int n = BitUtils.toUnsigned(buffer[m + 4]) << 5;
            n |= (BitUtils.toUnsigned(buffer[m + 5]) >> 4) << 13;
            n |= flag;
            bpdata.setStatusBit((BitUtils.toUnsigned(buffer[m + 5]) & 0x02) == 0x02);

            bpdata.setY(n * Constants.DOT_SPACE);
            bpdata.setPressure(sort);

            // bits 2-3 of byte 5 extend the big pressure value
            flag1 = BitUtils.toUnsigned((byte) ((buffer[m + 5] & 0xc)>>2));
            if((sort >=  Constants.MIN_BIG_PRESSURE_VALUE) && (sort <=  Constants.MAN_BIG_PRESSURE_VALUE)){
                // For a big value, the offset from MIN_BIG_PRESSURE_VALUE plus 224, plus bits 2-3
                // of byte 5 times 256, minus 1, gives the pressure. For example, an offset of 10
                // with flag1 = 2 gives 234 + 512 - 1 = 745, which normalizes to about 0.728.
                int p1 = sort - Constants.MIN_BIG_PRESSURE_VALUE + 224;
                int p2 = p1 + flag1 * 256;
                reallyBigPressure =  p2 - 1;
                bpdata.setNormalizedPressure((float)reallyBigPressure/1024);
            }else{
                // A normal-range value subtracts 31; for example, sort 100 gives 69, which
                // normalizes to 69/1024, about 0.067.
                reallyBigPressure = sort - 31;
                bpdata.setNormalizedPressure((float)reallyBigPressure/1024);
            }
            

            flag = buffer[m + 1] & 0x03;
            // Stroke detection uses prevFlagAlt, the same field as parseExtendedPoint, so mixing
            // both methods continues one stroke sequence.
            boolean newStroke = (flag == prevFlagAlt ? false : true) || highChanged;
            bpdata.setNewStroke(newStroke);
            prevFlagAlt = BitUtils.toUnsigned(buffer[m + 1]) & 0x03;
            highChanged = false;

            bpdata.setTimestamp(timestampAlt);
            timestampAlt += 0.00800000037997961;
        } else if (sort >= Constants.FUNC_PAPER_TYPE_MIN
                && sort <= Constants.FUNC_PAPER_TYPE_MAX) {
            paperCode = sort;

            long pagenum = (long) (buffer[m + 4] & 0xff) << 24;
            pagenum |= ((long) (buffer[m + 3] & 0xff) << 16);
            pagenum |= ((long) (buffer[m + 2] & 0xff) << 8);
            pagenum |= (buffer[m + 1] & 0xff);

            int currentLow = (int) (pageNumHigh);
            if ((currentLow & 0xffffffffL) != pagenum) {
                pageNumHigh = pagenum;
                highChanged = true;
            } else {
                highChanged = false;
            }

        } else if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == sort) {
            long highWord = (long) (buffer[m + 4] & 0xff) << 24;
            highWord |= ((long) (buffer[m + 3] & 0xff) << 16);
            highWord |= ((long) (buffer[m + 2] & 0xff) << 8);
            highWord |= (buffer[m + 1] & 0xff);
            highWord <<= 32;
            if (highChanged) {
                pageNumHigh |= highWord;
            } else {
                long currentHigh = pageNumHigh & ~0xffffffffL;
                if (highWord != currentHigh) {
                    pageNumHigh = (pageNumHigh & 0xffffffffL) | highWord;
                    highChanged = true;
                } else {
                    highChanged = false;
                }
            }
            pageNumHigh = BitUtils.convertPageNumber(pageNumHigh);
        } else if (Constants.FUNC_TIME_STAMEP == sort) {
            // Decodes the time in the same way as parsePoint, but sets timestampAlt.
            double firmTime = BitUtils.bytesToInt(buffer[m + 4], buffer[m + 3],
                    buffer[m + 2], buffer[m + 1]) - 28800
                    + (BitUtils.toUnsigned(buffer[m + 5]) >> 1) / 100.0;
            timestampAlt = firmTime;
            bpdata.setTimestamp(timestampAlt);
            highChanged = false;
        } else if (Constants.FUNC_BATCHDATA_PACKAGEID == sort) {
            // batch package id is ignored here
        } else {
            prevFlagAlt = -1;
            bpdata.setInvalid(true);
        }
        // Paper type and page number come from the second state set, shared with
        // parseExtendedPoint.
        bpdata.setTimestamp(timestampAlt);
        bpdata.setPaperType(paperCode);
        bpdata.setPageNumber(pageNumHigh);

        return bpdata;
    }
    
}
