package com.eltelor.common.xml;

/**
 * String helpers for XML text.
 */
public class XmlUtilities {
    /**
     * Replaces every occurrence of the character by the string.
     */
    public static String replace(String source, char c, String replacement) {
        if (source == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(source.length());
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            if (ch == c) {
                buf.append(replacement);
            }
            else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }
}
