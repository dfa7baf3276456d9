package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of a string's ISO-8859-1 bytes with '=' padding. Only encoding is public.
 */
public final class Base64Encoder
{
    private static char[] alphabet;
    private static byte[] decodeTable;
    
    static {
        // Standard alphabet order: A-Z, a-z, 0-9, '+', '/'.
        Base64Encoder.alphabet = new char[64];
        int i = 0;
        int n = 65;
        while (n <= 90) {
            Base64Encoder.alphabet[i++] = (char)n++;
        }
        int n2 = 97;
        while (n2 <= 122) {
            Base64Encoder.alphabet[i++] = (char)n2++;
        }
        int n3 = 48;
        while (n3 <= 57) {
            Base64Encoder.alphabet[i++] = (char)n3++;
        }
        Base64Encoder.alphabet[i++] = '+';
        Base64Encoder.alphabet[i] = '/';
        // -1 marks ASCII characters outside the alphabet.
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
            // ISO-8859-1 gives one byte per char up to U+00FF. Other chars become '?'.
            return new String(encodeBytes(s.getBytes("ISO-8859-1")));
        }
        catch (UnsupportedEncodingException ex) {
            return new String(encodeBytes(s.getBytes()));
        }
    }
    
    private static char[] encodeBytes(final byte[] array) {
        final int length;
        int i = 0;
        int n = 0;
        // Count of output chars before padding: 4 bytes give (16+2)/3 = 6.
        final int n2 = (((length = array.length) << 2) + 2) / 3;
        // Rounded up to whole 4-char groups: 4 bytes give 8 chars, the last two '='.
        final char[] array2 = new char[(length + 2) / 3 << 2];
        while (i < length) {
            final int n3 = array[i++] & 0xFF;
            final int n4 = (i < length) ? (array[i++] & 0xFF) : 0;
            final int n5 = (i < length) ? (array[i++] & 0xFF) : 0;
            final int n6 = n3 >>> 2;
            final int n7 = (n3 & 0x3) << 4 | n4 >>> 4;
            final int n8 = (n4 & 0xF) << 2 | n5 >>> 6;
            final int n9 = n5 & 0x3F;
            array2[n++] = Base64Encoder.alphabet[n6];
            array2[n++] = Base64Encoder.alphabet[n7];
            // Positions at or past n2 get '=' padding.
            array2[n] = ((n < n2) ? Base64Encoder.alphabet[n8] : '=');
            ++n;
            array2[n] = ((n < n2) ? Base64Encoder.alphabet[n9] : '=');
            ++n;
        }
        return array2;
    }
}
