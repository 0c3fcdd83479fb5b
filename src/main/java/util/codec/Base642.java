/*
 * Standard Base64 using the '+' and '/' alphabet. encodeToString packs each 3 input bytes into 4
 * characters, inserts a newline after every 76 encoded characters and pads the tail with '='.
 * decodeWithLength reverses this, skipping whitespace, and returns null on any other character
 * outside the alphabet.
 */
package util.codec;

import java.io.UnsupportedEncodingException;

/**
 * Base64编解码工具类.
 */
public final class Base642 {
    private static final byte[] ALPHABET = {// Mapping table from 6-bit nibbles to Base64 characters.
        (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
        (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
        (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
        (byte) 'Y', (byte) 'Z',
        (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h',
        (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p',
        (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
        (byte) 'y', (byte) 'z',
        (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
        (byte) '8', (byte) '9', (byte) '+', (byte) '/',
    };

    /**
     * The whole array is treated as input. Arrays shorter than 4 bytes yield an empty result.
     */
    public static byte[] decode(byte[] data) {
        return decodeWithLength(data, data.length);
    }

    public static byte[] decodeWithLength(byte[] data, int num) {
        byte[] binaryData;
        // This is an upper bound: every 4 input characters give at most 3 bytes, e.g. num 8 gives
        // 6. The exact length is trimmed at the end.
        int dataLen = 3 * (num / 4);
        if (dataLen == 0) {
            return new byte[0];
        }

        binaryData = new byte[dataLen];

        // Skip trailing whitespace and count the padding characters
        int padCount = 0;
        // Walks back from the end, dropping trailing whitespace and '=' characters but counting
        // only the '='. The continue inside the switch restarts this while loop.
        while (true) {
            byte lastChar = data[num - 1];
            switch (lastChar) {
            case (byte) '\n':
            case (byte) '\r':
            case (byte) ' ':
            case (byte) '\t':
                num--;
                continue;
            default:
                break;
            }
            if (lastChar != (byte) '=') {
                break;
            }
            padCount++;
            num--;
        }

        // Decode every 4 characters into 3 bytes
        int charsValid = 0;
        int count = 0;
        int decodedBits = 0;

        for (int i = 0; i < num; ++i) {
            int ch = data[i];

            switch (ch) {
            case (byte) '\n':
            case (byte) '\r':
            case (byte) ' ':
            case (byte) '\t':
                continue;
            default:
                // Maps characters to 6-bit values. 'A'-'Z' map to 0-25 (subtracting 65), 'a'-'z'
                // to 26-51 (e.g. 97-71=26), and '0'-'9' to 52-61 (e.g. 48+4=52).
                if (ch >= (byte) 'A' && ch <= (byte) 'Z') {
                    ch -= 65;
                } else if (ch >= (byte) 'a' && ch <= (byte) 'z') {
                    ch -= 71;
                } else if (ch >= (byte) '0' && ch <= (byte) '9') {
                    ch += 4;
                } else if (ch == (byte) '+') {
                    ch = 62;
                } else if (ch == (byte) '/') {
                    ch = 63;
                } else {
                    return null; // Invalid characters should not be present
                }

                // Accumulates bits; only the low 24 are read, so bits left over from earlier
                // groups do not matter. Every fourth valid character flushes three bytes.
                decodedBits = decodedBits << 6 | (byte) ch;
                if (count % 4 == 3) {
                    binaryData[charsValid++] = (byte) ((decodedBits & 0xFF0000) >> 16);
                    binaryData[charsValid++] = (byte) ((decodedBits & 0xFF00) >> 8);
                    binaryData[charsValid++] = (byte) ((decodedBits & 0xFF));
                }

                ++count;
            }
        }

        // After the loop, decodedBits holds 4 minus padCount leftover characters. Shifting by 6
        // bits per missing character aligns them as a full 24-bit group. One '=' yields two bytes
        // and two yield one. For example, "TQ==" leaves values 19 and 16, which shifted by 12 give
        // the single byte 0x4D.
        if (padCount > 0) {
            // Emit the bytes of the last, padded group
            int shift = padCount * 6;
            decodedBits = decodedBits << shift;
            binaryData[charsValid++] = (byte) ((decodedBits & 0xFF0000) >> 16);
            if (padCount == 1) {
                binaryData[charsValid++] = (byte) ((decodedBits & 0xFF00) >> 8);
            }
        }

        // Copies only the bytes actually written, since whitespace and padding leave binaryData
        // oversized.
        byte[] decodedData = new byte[charsValid];
        System.arraycopy(binaryData, 0, decodedData, 0, charsValid);
        return decodedData;
    }

    public static String encodeToString(byte[] data, String charSetName) throws UnsupportedEncodingException {
        // The buffer holds about 4/3 of the input plus room for newlines and padding. For example,
        // 57 input bytes give bLen 76 and eLen 4.
        int bLen = (4 * data.length) / 3;
        int eLen = (bLen / 76) + 3;
        byte[] result = new byte[bLen + eLen];

        int index = 0;
        int resultIndex = 0;
        int lineBreaks = 0;
        int n;
        // Only complete 3-byte groups are handled here; n is the input length rounded down to a
        // multiple of 3, e.g. 10 gives 9.
        for (n = (data.length / 3) * 3; index < n; index += 3) {
            // Splits 24 bits into four 6-bit indexes: the top 6 bits of byte 0; its low 2 with the
            // top 4 of byte 1; the low 4 of byte 1 with the top 2 of byte 2; and the low 6 of byte
            // 2. The & 0xff masks stop negative bytes from sign-extending.
            result[resultIndex++] = ALPHABET[(data[index] & 0xff) >> 2];
            result[resultIndex++] = ALPHABET[(((data[index] & 0x3) << 4) | (((data[index + 1] & 0xff) >> 4) & 0xf))];
            result[resultIndex++] = ALPHABET[(((data[index + 1] & 0xf) << 2) | (((data[index + 2] & 0xff) >> 6) & 0x3))];
            result[resultIndex++] = ALPHABET[(data[index + 2] & 0x3f)];

            // Line break after every 76 encoded characters
            if (((resultIndex - lineBreaks) % 76 == 0) && resultIndex != 0) {
                // resultIndex minus lineBreaks counts only encoded characters, so a newline
                // follows every 76th one. Input of exactly 57 bytes therefore ends with a newline.
                result[resultIndex++] = (byte) '\n';
                lineBreaks++;
            }
        }

        // The 1 or 2 remaining bytes are zero-filled on the right. One byte gives two characters
        // plus "==", and two bytes give three characters plus "=".
        switch (data.length % 3) {
        case 1:
            result[resultIndex++] = ALPHABET[(data[index] & 0xff) >> 2];
            result[resultIndex++] = ALPHABET[((data[index] & 0x3) << 4)];
            result[resultIndex++] = (byte) '=';
            result[resultIndex++] = (byte) '=';
            break;
        case 2:
            result[resultIndex++] = ALPHABET[(data[index] & 0xff) >> 2];
            result[resultIndex++] = ALPHABET[(((data[index] & 0x3) << 4) | (((data[index + 1] & 0xff) >> 4) & 0xf))];
            result[resultIndex++] = ALPHABET[((data[index + 1] & 0xf) << 2)];
            result[resultIndex++] = (byte) '=';
            break;
        default:
            // do nothing.
        }
        // Uses only the first resultIndex bytes of the oversized buffer. An unsupported
        // charSetName makes the String constructor throw UnsupportedEncodingException.
        return new String(result, 0, resultIndex, charSetName);
    }
}
