package app.hex;

/**
 * The 2-byte check of the pen's upgrade frames: CRC-16/XMODEM (poly 0x1021, init 0), as YMODEM
 * frames carry it, high byte first.
 */
public class PacketChecksum {
    public byte[] compute(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        crc &= 0xFFFF;
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
