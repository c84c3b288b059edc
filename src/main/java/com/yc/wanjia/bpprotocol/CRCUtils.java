package com.yc.wanjia.bpprotocol;

/**
 * The frames' check byte: CRC-8/MAXIM (reflected polynomial 0x8C, initial value 0).
 */
public class CRCUtils {
    /** The CRC of every byte of the frame but the last, which is where the CRC goes. */
    public static byte calcCrc8ContainsCrc(byte[] frame) {
        int crc = 0;
        // Stops before the last byte. A frame of zero or one byte gives CRC 0.
        for (int i = 0; i < frame.length - 1; i++) {
            crc ^= frame[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return (byte) crc;
    }
}
