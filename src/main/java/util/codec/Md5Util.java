/*
 * Computes an MD5 digest and formats bytes as hex. md5Hex feeds a fresh MessageDigest and passes
 * the 16-byte digest to toHex with an empty separator, giving 32 hex digits.
 */
package util.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5工具类.
 */
public final class Md5Util {
    public static String md5Hex(byte[] data, boolean isUpperCase) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data);
            return toHex(md.digest(), "", isUpperCase);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each byte becomes two hex digits, zero-padded, e.g. 0x0A gives "0a". separator is appended after
     * every byte, including the last.
     */
    public static String toHex(byte[] bytes, String separator, boolean isUpperCase) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xFF maps negative bytes to 128-255, so toHexString yields at most two digits,
            // e.g. -1 gives ff rather than ffffffff.
            String s = Integer.toHexString(b & 0xFF);
            if (isUpperCase) {
                s = s.toUpperCase();
            }
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
            sb.append(separator);
        }
        return sb.toString();
    }
}
