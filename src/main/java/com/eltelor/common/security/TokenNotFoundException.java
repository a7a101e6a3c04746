package com.eltelor.common.security;

/** Thrown when a requested token can't be found.
 */
public class TokenNotFoundException extends Exception {

    public TokenNotFoundException () {
        super();
    }

    /**
     * The message becomes the detail message from getMessage().
     */
    public TokenNotFoundException (String mesg) {
        super(mesg);
    }
}
