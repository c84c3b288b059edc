/*
 * Turns a string into the lowercase hex text of its SHA-1 digest. shaEncrypt hashes the string's
 * bytes, and bytes2Hex formats the 20-byte result as 40 hex characters.
 */
package com.yc.wanjia.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {

    /**
     * sha加密
     */
    public static String shaEncrypt(String strSrc) {
        MessageDigest md = null;
        String strDes = null;
        byte[] bt = strSrc.getBytes();
        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(bt);
            strDes = bytes2Hex(md.digest()); // to change byte array to hex string
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return strDes;
    }

    public static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so -1 gives "ff".
            // One-digit results get a leading zero, so 10 gives "0a".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }
}
