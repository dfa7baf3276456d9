/*
 * Encodes text to standard Base64 with '=' padding. A static initializer fills the 64-character
 * alphabet (A-Z, a-z, 0-9, '+', '/') and a 128-entry reverse table. encode turns the string into
 * bytes, and encodeBytes maps each group of three bytes to four characters.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class Base64Encoder
{
    private static char[] alphabet;
    /**
     * Reverse lookup indexed by ASCII code: alphabet characters hold their 6-bit value, and every
     * other entry holds -1.
     */
    private static byte[] decodeTable;
    
    static {
        Base64Encoder.alphabet = new char[64];
        int i = 0;
        char upper = 'A';
        while (upper <= 'Z') {
            Base64Encoder.alphabet[i++] = upper++;
        }
        char lower = 'a';
        while (lower <= 'z') {
            Base64Encoder.alphabet[i++] = lower++;
        }
        char digit = '0';
        while (digit <= '9') {
            Base64Encoder.alphabet[i++] = digit++;
        }
        Base64Encoder.alphabet[i++] = '+';
        Base64Encoder.alphabet[i] = '/';
        Base64Encoder.decodeTable = new byte[128];
        for (int j = 0; j < Base64Encoder.decodeTable.length; ++j) {
            Base64Encoder.decodeTable[j] = -1;
        }
        for (int k = 0; k < 64; ++k) {
            Base64Encoder.decodeTable[Base64Encoder.alphabet[k]] = (byte)k;
        }
    }
    
    public static String encode(final String s) {
        try {
            // Under ISO-8859-1 each char from 0 to 255 becomes exactly one byte; other characters
            // are written as '?'.
            return new String(encodeBytes(s.getBytes("ISO-8859-1")));
        }
        catch (UnsupportedEncodingException ex) {
            return new String(encodeBytes(s.getBytes()));
        }
    }
    
    private static char[] encodeBytes(final byte[] data) {
        final int length = data.length;
        int i = 0;
        int out = 0;
        // Count of characters that carry data, rounded up: 1 byte gives (4+2)/3 = 2, so its 4-char
        // output ends in "=="; 2 bytes give 3 and one '='.
        final int unpadded = ((length << 2) + 2) / 3;
        final char[] encoded = new char[(length + 2) / 3 << 2];
        while (i < length) {
            // Missing trailing bytes count as zero; e.g. the single byte 'M' (77) gives c1 = 19
            // and c2 = 16, so the output is "TQ==".
            final int b1 = data[i++] & 0xFF;
            final int b2 = (i < length) ? (data[i++] & 0xFF) : 0;
            final int b3 = (i < length) ? (data[i++] & 0xFF) : 0;
            final int c1 = b1 >>> 2;
            final int c2 = (b1 & 0x3) << 4 | b2 >>> 4;
            final int c3 = (b2 & 0xF) << 2 | b3 >>> 6;
            final int c4 = b3 & 0x3F;
            encoded[out++] = Base64Encoder.alphabet[c1];
            encoded[out++] = Base64Encoder.alphabet[c2];
            // Positions at or past unpadded get '=' padding.
            encoded[out] = ((out < unpadded) ? Base64Encoder.alphabet[c3] : '=');
            ++out;
            encoded[out] = ((out < unpadded) ? Base64Encoder.alphabet[c4] : '=');
            ++out;
        }
        return encoded;
    }
}
