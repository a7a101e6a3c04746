/*
 * Checks ApelEncrypt's token handling: a token built from a user and a password is put in front of
 * a query, then read back and stripped, leaving the query unchanged. A query that carries no token
 * is refused with TokenNotFoundException.
 */
package com.eltelor.common.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ApelEncryptTest {

    @Test
    void tokenRoundTrip() throws Exception {
        String query = "DTS:019<?xml version=\"1.0\"?><ping>true</ping>";
        // The password holds a space and angle brackets to check that such characters survive the
        // round trip.
        String sent = ApelEncrypt.createToken("alice", "pa ss<>") + query;

        assertArrayEquals(new String[] {"alice", "pa ss<>"}, ApelEncrypt.extractToken(sent));
        assertEquals(query, ApelEncrypt.stripToken(sent));
    }

    @Test
    void queryWithoutTokenIsRefused() {
        assertThrows(TokenNotFoundException.class,
                     () -> ApelEncrypt.extractToken("DTS:019<ping>true</ping>"));
    }
}
