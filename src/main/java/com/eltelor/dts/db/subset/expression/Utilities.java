package com.eltelor.dts.db.subset.expression;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Helpers of the subset expression evaluation.
 */
public class Utilities {

    /**
     * A text for the log: the object's text, or "null".
     */
    public static String getText(Object o) {
        if (o == null) {
            return "null";
        }
        return o.getClass().getName() + " [" + o + "]";
    }

    /**
     * Doubles the single quotes of a value that is put inside '...' of a statement; null stays
     * null.
     */
    public static String escapeSQL(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * The query without "--" line comments and with each run of white space made one blank.
     */
    public static String compactQuery(String query) {
        StringBuffer sb = new StringBuffer(query.length());
        boolean blank = false;
        boolean inString = false;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            if (c == '\'') {
                inString = !inString;
            }
            if (!inString && c == '-' && i + 1 < query.length() && query.charAt(i + 1) == '-') {
                while (i < query.length() && query.charAt(i) != '\n' && query.charAt(i) != '\r') {
                    i++;
                }
                c = ' ';
            }
            if (!inString && Character.isWhitespace(c)) {
                if (!blank && sb.length() > 0) {
                    sb.append(' ');
                }
                blank = true;
            } else {
                sb.append(c);
                blank = false;
            }
        }
        return sb.toString().trim();
    }

    /**
     * Turns auto-commit off.
     * @return the state to give endTransaction: 1 when auto-commit was on, 0 otherwise.
     */
    public static int beginTransaction(Connection conn) throws SQLException {
        int status = conn.getAutoCommit() ? 1 : 0;
        conn.setAutoCommit(false);
        return status;
    }

    /**
     * Restores the auto-commit state that beginTransaction returned.
     */
    public static void endTransaction(Connection conn, int status) throws SQLException {
        conn.setAutoCommit(status == 1);
    }
}
