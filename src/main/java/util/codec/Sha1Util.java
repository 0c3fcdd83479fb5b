/*
 * Returns the raw 20-byte SHA-1 digest of the input, rethrowing a missing algorithm as
 * RuntimeException.
 */
package util.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sha1值生成工具类.
 */
public final class Sha1Util {
  public static byte[] sha1(byte[] data) {
    try {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      return sha1.digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }
}
