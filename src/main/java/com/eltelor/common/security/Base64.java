package com.eltelor.common.security;

/**
 * Base64
 * Encodes bytes into base64 text and decodes base64 text back into bytes.
 * This is an encoding, not encryption.
 */
public class Base64 {
	
	/** The base 64 character array.
	 */
	private static final String base64 =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
					"abcdefghijklmnopqrstuvwxyz" +
					"0123456789+/";

    /**
     *  Encode data with BASE64 encoding, breaking the output after every 70 characters with a cr/lf sequence
     */
    public static String multiLineEncode(byte[] data) {
        // Example: 150 encoded characters give lines of 70, 70 and 10, each ending in CR/LF; empty
        // data gives an empty string.
        int maxLength = 70;
        String out = encode(data);
        StringBuffer sb = new StringBuffer();
        int len = out.length();
        while (len > maxLength)
        {
            sb.append(out.substring(0, maxLength)).append("\r\n");
            len -= maxLength;
            out = out.substring(maxLength);
        }
        if (len > 0)
        {
            sb.append(out).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Encode the byte data to base64 string
     *
     * @param data bytes
     * @return base64 encoded
     */
	public static String encode(byte[] data) {
		int i;
		StringBuffer sb = new StringBuffer((data.length + 1) * 4 / 3);
		// The loop runs only while at least three bytes remain; for 5 bytes it encodes one group
		// and leaves 2.
		int limit = data.length - 2;
		for (i = 0; i < limit;) {
			int b = (data[i++] & 0xff) << 16 |
					(data[i++] & 0xff) << 8 |
					(data[i++] & 0xff);
			sb.append(base64.charAt((b >>> 18)       ))
					.append(base64.charAt((b >>> 12) & 0x3f))
					.append(base64.charAt((b >>>  6) & 0x3f))
					.append(base64.charAt((b       ) & 0x3f));
		}
		// Leftover is 0, 1 or 2 bytes; 0 adds no padding.
		limit = data.length - i;
		if (limit == 2) {
			// Two bytes carry 16 bits, so three characters plus one '='.
			int b = (data[i++] & 0xff) << 16 |
					(data[i++] & 0xff) << 8;
			sb.append(base64.charAt((b >>> 18)       ))
					.append(base64.charAt((b >>> 12) & 0x3f))
					.append(base64.charAt((b >>> 6) & 0x3f))
					.append('=');
		} else if (limit == 1) {
			// One byte carries 8 bits, so two characters plus "==".
			int b = (data[i++] & 0xff) << 16;
			sb.append(base64.charAt((b >>> 18)       ))
					.append(base64.charAt((b >>> 12) & 0x3f))
					.append('=').append('=');
		}
		return sb.toString();
	}

    /**
     * decode base 64 string back to byte array
     * @param image base 64 encoded string
     * @return byte array
     *
     */
	public static byte[] decode(String image) {
		// Input length is expected to be a multiple of four, or charAt throws. Example: 8
		// characters size the array at 6 bytes; padding shrinks it below.
		byte[] data = new byte[(image.length() + 1) * 3 / 4];
		int j = 0;
		for (int i = 0; i < image.length(); i += 4) {
            int c = base64.indexOf(image.charAt(i)) << 18;
            int d = base64.indexOf(image.charAt(i + 1)) << 12;
            char e = image.charAt(i + 2);
            // '=' yields -1 from indexOf; the mask keeps the shift in range, and those bits land
            // only in bytes skipped below.
            int f = (base64.indexOf(e) & 0x3f) << 6;
            char g = image.charAt(i + 3);
            int h = base64.indexOf(g) & 0x3f;
            int bits = c | d | f | h;
            data[j++] = (byte) (bits       >> 16);
            if (e != '=') {
                data[j++] = (byte) (bits >> 8 & 0xff);
            }
            if (g != '=') {
                data[j++] = (byte) (bits & 0x0ff);
            }
        }
		if (data.length != j) {
			byte[] trunc = new byte[j];
			System.arraycopy(data, 0, trunc, 0, j);
			data = trunc;
		}
		return data;
	}
}
