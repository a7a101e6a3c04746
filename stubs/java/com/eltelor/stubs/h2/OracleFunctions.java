package com.eltelor.stubs.h2;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * Stand-in for Oracle built-in functions that the H2 database (the stand-in for the Oracle server)
 * lacks: EMPTY_BLOB(), EMPTY_CLOB() and DBMS_LOB.GETLENGTH. They are declared as H2 aliases by
 * eltelor-h2-init.sql, which the H2 driver list (jdbc-drivers-h2.xml) runs on every connection.
 * The H2 server must have this class on its class path.
 */
public class OracleFunctions {

    /** EMPTY_BLOB(): a blob of length 0 (not NULL). */
    public static byte[] emptyBlob() {
        return new byte[0];
    }

    /** EMPTY_CLOB(): a clob of length 0. */
    public static String emptyClob() {
        return "";
    }

    /** DBMS_LOB.GETLENGTH(lob): the length of the lob (a clob is read as its bytes), NULL for NULL. */
    public static Long getLength(Blob lob) throws SQLException {
        if (lob == null) {
            return null;
        }
        return Long.valueOf(lob.length());
    }
}
