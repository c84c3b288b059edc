package com.yc.wanjia.utils;

/** Hex text to bytes and back. */
public class GBUtils {
    private static GBUtils instance;

    public static GBUtils getInstance() {
        if (instance == null) {
            instance = new GBUtils();
        }
        return instance;
    }

    /** "BEB001" or "beb001" to bytes; null for null or empty text. */
    public byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        // An odd length drops the last digit: "ABC" gives one byte. A non-hex pair throws
        // NumberFormatException.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // The cast wraps pairs above 7F into negative bytes: "FF" gives -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Two upper-case hex digits per byte, no separator. */
    public String bytes2HexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Masking keeps negative bytes to two digits: -1 gives "FF". An empty array gives "".
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
