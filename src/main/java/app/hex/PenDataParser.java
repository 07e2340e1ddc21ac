/*
 * Decodes raw pen frames into a fixed byte packet and then into a counter, position, force and
 * angle. Base coordinates, page address and pen-lift state persist across calls, so frames must
 * arrive in device order: an address frame sets the base that later relative dot frames are offset
 * from. A pen-up point is compared with the stroke's last direction and step length and may be
 * replaced by the last move point. decodeText runs the parser, unpacks the packet, fills values
 * and returns a text line, or an empty string when the frame gave no update.
 */
package app.hex;

import android.util.Log;

import java.util.ArrayList;

public class PenDataParser {
    /**
     * Reused output buffer: parsePacket writes indexes 0 to 20 only when a frame gives an update,
     * and otherwise returns the previous contents unchanged.
     */
    byte[] packet = new byte[62];

    /**
     * Smallest angle between two headings, 0 to 180: 170 and -170 give 340, which folds to 20.
     */
    private int angleDiff(int angle1, int angle2) {
        int a = Math.abs(angle1 - angle2);
        if (a > 180)
            a = 360 - a;
        return a;
    }

    /**
     * Heading from the first point to the second in degrees, -180 to 180, truncated toward zero.
     */
    private int angleOf(float x, float y, float x2, float y2) {
        float dx = x2 - x;
        float dy = y2 - y;
        double angle = Math.atan2(dy, dx);
        double deg = angle / Math.PI * 180;
        return (int) deg;
    }

    /**
     * curX/curY is the latest stroke point and prevX/prevY the one before it; a pen-up candidate
     * candX/candY is checked against the direction between them.
     */
    private float curX, curY;
    private float prevX, prevY;
    private float candX, candY;
    /**
     * Last point of a pen-down or force-carrying frame, restored when a pen-up point is rejected.
     */
    private int backupX, backupY;
    private int backupFracX, backupFracY;
    /**
     * True when the last parsed frame produced a packet update.
     */
    boolean valid;

    private int penX, penY;
    private int baseX, baseY;
    private int fracX, fracY;
    /**
     * penLifted stops repeated pen-up packets within one stroke, and upCount counts zero-force
     * 0x70 frames; both are cleared by a pen-down frame.
     */
    private boolean penLifted = false;
    private int upCount = 0;

    // Decodes one raw pen frame into the shared packet layout
    private byte[] parsePacket(byte[] data) {

        String pen_mode = "";
        // Frames are read up to data[9], so each needs at least ten bytes. Flag 0xFC carries a dot
        // and 0xFE a pen down or an address; any other flag gives no update.
        int flag = data[0] & 0xFF;
        short force = 0;
        byte gCounter = 0;
        short angle = 0;
        byte test = 0;
        boolean updatePen = false;
        switch (flag) {

            case 0xfc:

                test = (byte) (data[1] & 0xFF);
                // Type 0x60: X and Y are each an 8-bit offset from the base, signed by bit 2 of
                // its first byte (set means add), plus a 7-bit fraction. Example: data[2]=0x65 and
                // data[3]=0x28 give offset (1<<6)+10=74, so penX=baseX+74.
                if ((data[2] & 0xF0) == 0x60) {
                    if ((data[2] & 4) == 0x04) {
                        penX = baseX + ((data[2] & 3) << 6) + ((data[3] & 0xfc) >> 2);
                    } else if ((data[2] & 4) == 0x00) {
                        penX = baseX - (((data[2] & 3) << 6) + ((data[3] & 0xfc) >> 2));
                    }
                    fracX = ((data[3] & 3) << 5) + ((data[4] & 0xf8) >> 3);

                    if ((data[4] & 4) == 0x04) {
                        penY = baseY + ((data[4] & 3) << 6) + ((data[5] & 0xfc) >> 2);
                    } else if ((data[4] & 4) == 0) {
                        penY = baseY - (((data[4] & 3) << 6) + ((data[5] & 0xfc) >> 2));
                    }
                    fracY = ((data[5] & 3) << 5) + ((data[6] & 0xf8) >> 3);

                    // Angle is a 9-bit field and force a 10-bit field, so force is never negative.
                    angle = (short) (((data[6] & 0x07) << 6) + ((data[7] & 0xfc) >> 2));
                    force = (short) (((data[7] & 3) << 8) + (data[8] & 0xff));
                    gCounter = data[9];

                    // Any force counts as a move and saves the point as backup. The first
                    // zero-force frame ends the stroke as Pen Up and sets upCount to 3; later
                    // zero-force frames are dropped until the next pen down.
                    if (force != 0) {
                        backupX = penX;
                        backupY = penY;
                        backupFracX = fracX;
                        backupFracY = fracY;
                        pen_mode = "Pen Move";
                        updatePen = true;
                    } else if (penLifted) {
                        updatePen = false;
                    } else {
                        penLifted = true;
                        upCount = 3;
                        pen_mode = "Pen Up";
                        updatePen = true;
                    }
                } else if ((data[2] & 0xF0) == 0x70) {

                    // Type 0x70 carries no coordinates. After a pen down, zero-force frames are
                    // dropped while upCount goes 0 to 1 to 2, and the third is passed on. Its mode
                    // matches no position case below, so the packet keeps the last position.
                    gCounter = data[9];
                    angle = (short) (((data[6] & 0x07) << 6) + ((data[7] & 0xfc) >> 2));
                    force = (short) (((data[7] & 3) << 8) + (data[8] & 0xff));
                    if (force > 0) {
                        updatePen = false;
                    } else if (force == 0) {
                        if (!penLifted) {
                            if (upCount >= 2) {
                                updatePen = true;
                                penLifted = true;
                            } else {
                                upCount++;
                                updatePen = false;
                            }
                        } else {
                            updatePen = false;
                        }
                        pen_mode = "Pen Up 000";
                    } else {
                        updatePen = true;
                    }
                } else if ((data[2] & 0xF0) == 0x40 || (data[2] & 0xF0) == 0x80) {
                    // Types 0x40 and 0x80 are passed on without decoding and reuse the previous
                    // position.
                    updatePen = true;
                } else if ((data[2] & 0xF0) == 0xA0) {

                    // Type 0xA0 decodes like 0x60, but every zero-force frame is passed on as Pen
                    // Up, without checking or setting penLifted.
                    if ((data[2] & 4) == 0x04) {
                        penX = baseX + ((data[2] & 3) << 6) + ((data[3] & 0xfc) >> 2);
                    } else if ((data[2] & 4) == 0x00) {
                        penX = baseX - (((data[2] & 3) << 6) + ((data[3] & 0xfc) >> 2));
                    }
                    fracX = ((data[3] & 3) << 5) + ((data[4] & 0xf8) >> 3);
                    if ((data[4] & 4) == 0x04) {
                        penY = baseY + ((data[4] & 3) << 6) + ((data[5] & 0xfc) >> 2);
                    } else if ((data[4] & 4) == 0x00) {
                        penY = baseY - (((data[4] & 3) << 6) + ((data[5] & 0xfc) >> 2));
                    }
                    fracY = ((data[5] & 3) << 5) + ((data[6] & 0xf8) >> 3);
                    angle = (short) (((data[6] & 0x07) << 6) + ((data[7] & 0xfc) >> 2));

                    force = (short) (((data[7] & 0x03) << 8) + (data[8] & 0x000000FF));
                    gCounter = data[9];
                    if (force == 0) {
                        Log.e("splitUtil", "=============pen_up1===========" + penLifted + ", " + upCount);
                        pen_mode = "Pen Up";
                        updatePen = true;
                    } else {
                        backupX = penX;
                        backupY = penY;
                        backupFracX = fracX;
                        backupFracY = fracY;
                        pen_mode = "Pen Move";
                        updatePen = true;
                    }
                } else if ((data[2] & 0xF0) == 0xB0) {

                    // Type 0xB0 passes a zero-force frame on only while penLifted is false, and
                    // never sets it.
                    gCounter = data[9];
                    angle = (short) (((data[6] & 0x07) << 6) + ((data[7] & 0xfc) >> 2));
                    force = (short) (((data[7] & 3) << 8) + (data[8] & 0xff));
                    if (force > 0) {
                        updatePen = false;
                    } else if (force == 0) {
                        Log.e("splitUtil", "=============pen_up2=====" + penLifted + ", " + upCount);
                        pen_mode = "Pen Up 000";
                        updatePen = !penLifted;
                    } else {
                        updatePen = true;
                    }
                } else {
                    updatePen = true;
                }
                break;

            case 0xfe:
                switch (data[1] & 0x0F) {

                    case 2:
                        // Four bytes from data[6] to data[9], combined low byte first; the value
                        // is only logged.
                        long timelong = (data[6] & 0xFF) | ((data[7] << 8) & 0x0000FF00)
                                | ((data[8] << 16) & 0x00FF0000) | ((data[9] << 24) & 0xFF000000);
                        Log.e("splitUtil", "timelong is " + timelong);
                        // A pen-down frame re-arms the pen-up handling above and saves the current
                        // point as backup.
                        penLifted = false;
                        upCount = 0;
                        updatePen = true;
                        pen_mode = "Pen Down";
                        // fracY gains the 5-bit field from the top of data[2], while penX and penY
                        // keep the values left by earlier frames.
                        fracY += ((data[2] & 0xF8) >> 3);
                        angle = (short) (((data[2] & 7) << 6) + ((data[3] & 0xfc) >> 2));
                        force = (short) (((data[3] & 3) << 8) + (data[4] & 0xff));
                        gCounter = data[5];
                        backupX = penX;
                        backupY = penY;
                        backupFracX = fracX;
                        backupFracY = fracY;
                        break;

                    case 1:
                        // Subtype 0x60 sets absolute 14-bit base X and Y and moves the pen there;
                        // updatePen stays false, so no packet is produced.
                        if ((data[2] & 0xF0) == 0x60) {
                            baseX = ((data[4] & 0x3F) << 8) + (data[5] & 0xFF);
                            fracX = ((data[6] & 0xFE) >> 1);
                            baseY = ((data[8] & 0xFF) << 6) + ((data[9] & 0xFC) >> 2);
                            fracY = ((data[9] & 0x03) << 5);
                            penX = baseX;
                            penY = baseY;
                        } else if ((data[2] & 0xF0) == 0x40 || (data[2] & 0xF0) == 0x80) {
                            updatePen = true;
                        } else if ((data[2] & 0xF0) == 0xA0) {

                            // Subtype 0xA0 is a page address: a 23-bit addressCode and a mode from
                            // two flag bits in data[3] and data[6], range 0 to 3. pageNum joins
                            // two 4-bit halves, 0 to 255.
                            addressCode = ((data[3] & 0x7F) << 16) + ((data[4] & 0xFF) << 8) + (data[5] & 0xFF);

                            timeStamp = ((data[6] & 0x01) << 22) + ((data[7] & 0xFF) << 14)
                                    + ((data[8] & 0xFF) << 6) + ((data[9] & 0xFC) >> 2);
                            offsetWait = ((data[3] & 0x40) >> 6);
                            offsetWaitHigh = (data[6] & 0x01);

                            pageNumLow = (data[3] & 0x3C) >> 2;
                            pageNumHigh = (data[7] & 0xF0) >> 4;
                            pageNum = pageNumHigh * 16 + pageNumLow;
                            mode = offsetWaitHigh * 2 + offsetWait;

                            // Modes 0 to 2 use a 10-bit offsetAddress (high*32+low) and 9-bit
                            // bases; mode 3 uses a 4-bit offset and 12-bit bases. For mode 3,
                            // data[4]=0x2A and data[5]=0x10 give baseX=(0x0A<<8)+0x10=2576 and
                            // pageColumn 2.
                            if (mode == 0x00 || mode == 0x01 || mode == 0x02) {

                                offsetLow = ((data[3] & 0x03) << 3) + ((data[4] & 0xE0) >> 5);

                                offsetHigh = ((data[7] & 0x0F) << 1) + ((data[8] & 0x80) >> 7);

                                pageColumn = ((data[4] & 0x1E) >> 1);
                                pageRow = ((data[8] & 0x78) >> 3);

                                offsetAddress = offsetHigh * 32 + offsetLow;
                                pageId = pageRow * 16 + pageColumn;

                                baseX = ((data[4] & 0x01) << 8) + (data[5] & 0xFF);
                                baseY = ((data[8] & 0x07) << 6) + ((data[9] & 0xFC) >> 2);
                            } else if (mode == 0x03) {

                                offsetLow = data[3] & 0x03;
                                offsetHigh = (data[7] & 0x0C) >> 2;
                                pageColumn = (data[4] & 0xF0) >> 4;
                                pageRow = ((data[7] & 0x03) << 2) + ((data[8] & 0xC0) >> 6);

                                offsetAddress = offsetHigh * 4 + offsetLow;
                                pageId = pageRow * 16 + pageColumn;

                                baseX = ((data[4] & 0x0F) << 8) + (data[5] & 0xFF);
                                baseY = ((data[8] & 0x3F) << 6) + ((data[9] & 0xFC) >> 2);
                            }
                            // The pen jumps to the new base with fresh fractions, and like subtype
                            // 0x60 this frame yields no packet.
                            fracX = ((data[6] & 0xFE) >> 1);
                            fracY = ((data[9] & 0x03) << 5);
                            penX = baseX;
                            penY = baseY;
                        } else {
                            updatePen = true;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
        valid = updatePen;
        if (updatePen) {
            switch (pen_mode) {
                case "Pen Down":
                    // Here the fraction is divided by 100, not scaled by 100/128 as in decodeText.
                    // These positions feed only the pen-up checks, and a pen down starts with prev
                    // equal to cur.
                    curX = penX + ((float) fracX) / 100;
                    curY = penY + ((float) fracY) / 100;
                    prevX = curX;
                    prevY = curY;
                    break;
                case "Pen Move":
                    prevX = curX;
                    prevY = curY;
                    curX = penX + ((float) fracX) / 100;
                    curY = penY + ((float) fracY) / 100;
                    break;
                case "Pen Up":

                    // If the lift point's heading from prev differs by more than 30 degrees from
                    // the stroke heading, the packet falls back to the backup point. Example: prev
                    // (0,0), cur (10,0) and cand (10,10) give 0 and 45 degrees, so the backup is
                    // used.
                    candX = penX + ((float) fracX) / 100;
                    candY = penY + ((float) fracY) / 100;
                    int deg = angleDiff(angleOf(prevX, prevY, curX, curY), angleOf(prevX, prevY, candX, candY));

                    if (deg > 30) {
                        penX = backupX;
                        penY = backupY;
                        fracX = backupFracX;
                        fracY = backupFracY;
                        break;
                    }
                    // A lift point more than three times as far from cur as cur is from prev is
                    // also replaced: prev (0,0), cur (1,0) and cand (5,0) give 4/1=4. If prev
                    // equals cur, a nonzero dist gives infinity and is replaced, while 0/0 is NaN
                    // and the point is kept.
                    double dist0 = Math.sqrt((curX - prevX) * (curX - prevX) + (curY - prevY) * (curY - prevY));
                    double dist = Math.sqrt((candX - curX) * (candX - curX) + (candY - curY) * (candY - curY));

                    if (dist / dist0 > 3) {
                        penX = backupX;
                        penY = backupY;
                        fracX = backupFracX;
                        fracY = backupFracY;
                    }
                    break;
                default:
                    break;
            }
            Log.i("splitUtil", "---split---" + gCounter);
            packet[0] = gCounter;
            // mode_offset puts mode above the 10-bit offset: mode 3 and offset 5 give 3077, stored
            // as 12 in packet[1] and 5 in packet[3].
            int mode_offset = mode * 1024 + offsetAddress;
            packet[0] = gCounter;
            packet[1] = (byte) (mode_offset / 256);
            packet[2] = (byte) pageNum;
            packet[3] = (byte) (mode_offset % 256);
            packet[4] = (byte) (pageId);
            Log.i("splitUtil", "pageID is " + pageId);

            // Coordinates, force and angle are stored low byte first; the fraction bytes keep the
            // raw 1/128 units.
            packet[5] = (byte) (penX % 256);
            packet[6] = (byte) (penX / 256);
            packet[7] = (byte) fracX;
            packet[8] = (byte) (penY % 256);
            packet[9] = (byte) (penY / 256);
            packet[10] = (byte) fracY;
            int tempForce = force % 256;
            packet[11] = (byte) (tempForce);
            packet[12] = (byte) (force / 256);
            packet[13] = test;
            packet[14] = 0;
            packet[15] = 0;
            packet[16] = 0;
            packet[17] = 0;
            packet[18] = 0;
            packet[19] = (byte) (angle % 256);
            packet[20] = (byte) (angle / 256);
            Log.i("testUp", "----data replace----");
        }
        return packet;
    }
    private final String TAG = "splitUtil";

    private int addressCode;

    private int timeStamp;

    private int offsetWait;
    private int offsetWaitHigh;
    private int mode;

    private int pageNumHigh;
    private int pageNumLow;
    private int pageNum;

    private int offsetLow;
    private int offsetHigh;
    private int offsetAddress;

    private int pageRow;
    private int pageColumn;
    private int pageId;

    public PenDataParser() {
    }

    private ArrayList<Float> values = new ArrayList<Float>();
    private Boolean disabled = false;
    private Boolean wrapCoords = false;
    public ArrayList<Float> getValues() {
        return values;
    }

    /**
     * Splits the plane into cells 221 wide and 217 high, 74 to a row: x=500 and y=300 give column
     * 2, row 1, index 76.
     */
    private int gridIndex(float x, float y) {
        int col = (int) ((x / 221f));
        int row = (int) (y / 217f);
        return row * 74 + col;
    }

    public void reset() {
    }

    /**
     * Parsing runs before the disabled check, so parser state still advances when "1" is returned.
     */
    public String decodeText(byte[] mData) {
        packet = parsePacket(mData);
        if (disabled)
            return "1";
        StringBuilder sb = new StringBuilder();
        Log.i("test", "------" + (packet[0] & 0x000000FF));
        int counter = packet[0] & 0x000000FF;
        // unitId rebuilds mode_offset, so dividing by 1024 recovers the mode and the remainder the
        // offset address.
        int unitId = 256 * (packet[1] & 0x000000FF) + (packet[3] & 0x000000FF);
        int moduleIdIndex = unitId / 1024;
        byte moduleTypeIndex = packet[2];
        int pageIdIndex = (unitId % 1024);
        int rowNo = (packet[4] & 0x000000FF);
        int colNoInt = (packet[5] & 0x000000FF) + ((packet[6] & 0x000000FF) * 256);
        // Integer division turns the 1/128 fraction into hundredths: 64 gives 50, so the
        // coordinate ends in .50.
        int colNoDec = (packet[7] & 0x000000FF) * 100 / 128;
        int mRowInt = (packet[8] & 0x000000FF) + ((packet[9] & 0x000000FF) * 256);
        int mRowDec = (packet[10] & 0x000000FF) * 100 / 128;
        int pressure = ((packet[11] & 0x000000FF) + ((packet[12] & 0x000000FF) << 8));
        int angle = ((packet[20] & 0x000000FF) * 256) + (packet[19] & 0x000000FF);

        float x = ((float) colNoInt) + ((float) colNoDec / 100);
        float y = ((float) mRowInt) + ((float) mRowDec / 100);

        int mIndex = gridIndex(x, y);
        Log.i("splitUtil", "ACTION_OFFLINE_AVAILABLE---2---" + colNoInt + ", " + colNoDec + ", " + mRowInt + ", " + mRowDec + ", " + pageIdIndex + ", " + rowNo);


        // Wrapping keeps the position inside one grid cell, rounded to two decimals: x=450.37
        // gives 8.37.
        if (wrapCoords) {
            x = Math.round((x % 221f) * 100f) / 100f;
            y = Math.round((y % 217f) * 100f) / 100f;
        }
        Log.i("test", "origin data->" + counter + ", " + colNoInt + ", " + mRowInt + ", " + pressure);

        // values is one list reused on every call, so a list obtained from getValues changes with
        // each frame; the order is counter, x, y, pressure.
        values.clear();
        values.add((float) counter);
        values.add(x);
        values.add(y);
        values.add((float) pressure);

        sb.append(" Counter=").append(counter);
        sb.append(", X=").append(x);
        sb.append(", Y=").append(y);
        sb.append(", Force=").append(pressure);

        sb.append(", Angle=").append(angle);
        Log.i("testUp", "----showText----" + sb.toString());

        // A frame with no update returns an empty string, yet values and the logs were already
        // filled from the packet kept from an earlier frame.
        if (!valid) {
            Log.i("testUp", "----return----");
            return "";
        }
        return sb.toString();
    }
}
