package com.eltelor.common.sql;

import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLRecoverableException;

/**
 * Tells whether an SQLException means that the connection is lost, so that its holder is dropped.
 */
public class DbConnExceptionVerifier {
    /** Oracle: not logged on, session killed, end of file on channel, not connected, IO error,
     *  closed connection, no more data to read. */
    private static final int[] ORACLE_CODES = {1012, 28, 1089, 1092, 3113, 3114, 17002, 17008, 17410};

    private static DbConnExceptionVerifier instance = new DbConnExceptionVerifier();

    public static DbConnExceptionVerifier getInstance() {
        return instance;
    }

    public boolean isBadConnectionException(SQLException e) {
        for (SQLException s = e; s != null; s = s.getNextException()) {
            if (s instanceof SQLNonTransientConnectionException || s instanceof SQLRecoverableException) {
                return true;
            }
            String state = s.getSQLState();
            if (state != null && state.startsWith("08")) {
                return true;
            }
            for (int i = 0; i < ORACLE_CODES.length; i++) {
                if (s.getErrorCode() == ORACLE_CODES[i]) {
                    return true;
                }
            }
            String msg = s.getMessage();
            if (msg != null && msg.toLowerCase().matches("(?s).*(connection|object) is (already )?closed.*|(?s).*closed connection.*|(?s).*connection is broken.*")) {
                return true;
            }
        }
        return false;
    }
}
