package com.eltelor.common.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The encodings of passwords and of the query token:
 * <ul>
 * <li>stored user passwords: a one-way digest (encode, isEqual);</li>
 * <li>passwords in connection config files: the encryption header followed by the Base64 text
 * (encrypt, hasEncryptHeader, decrypt);</li>
 * <li>the token that an authenticating client puts before each query:
 * TOKEN_START + Base64(user) + "~" + Base64(pass) + "~" (createToken, extractToken, stripToken).</li>
 * </ul>
 */
public class ApelEncrypt {
    public static final String ENCRYPT_HEADER = "{enc}";
    public static final String TOKEN_START = "~tok~";
    private static final String SEP = "~";

    /**
     * One-way encoding of a password: Base64 of its SHA-256 digest (44 characters).
     */
    public static String encode(String clear) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return Base64.encode(md.digest(clear.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Whether the supplied password matches the stored encoding.
     */
    public static boolean isEqual(String stored, String supplied) {
        if (stored == null || supplied == null) {
            return false;
        }
        return MessageDigest.isEqual(stored.trim().getBytes(), encode(supplied).getBytes());
    }

    /**
     * The config file form of a password.
     */
    public static String encrypt(String clear) {
        return ENCRYPT_HEADER + Base64.encode(clear.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean hasEncryptHeader(String value) {
        return value != null && value.startsWith(ENCRYPT_HEADER);
    }

    /**
     * @return the header and the clear text
     */
    public static String[] decrypt(String value) throws Exception {
        if (!hasEncryptHeader(value)) {
            throw new Exception("value has no encryption header");
        }
        String body = value.substring(ENCRYPT_HEADER.length()).trim();
        return new String[] {ENCRYPT_HEADER, new String(Base64.decode(body), StandardCharsets.UTF_8)};
    }

    /**
     * The token an authenticating client puts before the header of each query.
     */
    public static String createToken(String user, String pass) {
        return TOKEN_START + Base64.encode(user.getBytes(StandardCharsets.UTF_8)) + SEP + Base64.encode(pass.getBytes(StandardCharsets.UTF_8)) + SEP;
    }

    /**
     * @return user and password of the token at the start of the query
     * @exception TokenNotFoundException when the query does not start with a token
     * @exception Exception when the token is malformed
     */
    public static String[] extractToken(String query) throws TokenNotFoundException, Exception {
        if (query == null || !query.startsWith(TOKEN_START)) {
            throw new TokenNotFoundException("no token in the query");
        }
        int start = TOKEN_START.length();
        int sep = query.indexOf(SEP, start);
        int end = sep < 0 ? -1 : query.indexOf(SEP, sep + 1);
        if (end < 0) {
            throw new Exception("malformed token");
        }
        String user = new String(Base64.decode(query.substring(start, sep)), StandardCharsets.UTF_8);
        String pass = new String(Base64.decode(query.substring(sep + 1, end)), StandardCharsets.UTF_8);
        return new String[] {user, pass};
    }

    /**
     * The query without its token; a query without a token is returned as it is.
     */
    public static String stripToken(String query) {
        if (query == null || !query.startsWith(TOKEN_START)) {
            return query;
        }
        int sep = query.indexOf(SEP, TOKEN_START.length());
        int end = sep < 0 ? -1 : query.indexOf(SEP, sep + 1);
        return end < 0 ? query : query.substring(end + 1);
    }
}
