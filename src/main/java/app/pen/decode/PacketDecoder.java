package app.pen.decode;

import com.dalrilor.bpen.common.BitUtils;
import com.dalrilor.bpen.model.BasePointData;

/**
 * Decodes the frames of realtime packets (commands 0x01, 0x20, 0x22) with {@link PenDataParser}
 * and stamps each with the time it was received. A frame whose tag byte is 0 is the pen being
 * lifted: it ends the stroke (this project's own rule; the first commit named none).
 */
public class PacketDecoder {
    public static final int TAG_PEN_UP = 0x00;

    public static BasePointData decodeFive(byte[] data, int position, double receivedTime) {
        return stamp(PenDataParser.parseSimplePoint(data, position), data, position, receivedTime);
    }

    public static BasePointData decodeSix(byte[] data, int position, double receivedTime) {
        return stamp(PenDataParser.parsePoint(data, position), data, position, receivedTime);
    }

    public static BasePointData decodeSixBatched(byte[] data, int position, double receivedTime) {
        return stamp(PenDataParser.parseBigPressurePoint(data, position), data, position, receivedTime);
    }

    public static void reset() {
        PenDataParser.reset();
    }

    private static BasePointData stamp(BasePointData point, byte[] data, int position, double receivedTime) {
        point.setReceivedTime(receivedTime);
        if (BitUtils.toUnsigned(data[position]) == TAG_PEN_UP) {
            point.setStrokeEnd(true);
        }
        return point;
    }
}
