/*
 * Starts an H2 TCP server on a free port and points SQL.DRIVERS_PROPERTY at jdbc-drivers-h2.xml,
 * so a connection of type oracle is made through that driver list. The test checks the reported
 * connection type and a create, check and drop of a table. The property's previous value is
 * restored and the server stopped in finally blocks.
 */
package com.eltelor.common.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import org.h2.tools.Server;
import org.junit.jupiter.api.Test;

/**
 * SQL reaches the database stand-in through the driver list named by eltelor.jdbc.drivers.
 */
class SQLStandInTest {

    @Test
    void connectsToStandInAndNamesItsType() throws Exception {
        // Port 0 lets H2 choose a free port. -ifNotExists lets the remote client create the
        // in-memory database named in the URL.
        Server server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
        String old = System.getProperty(SQL.DRIVERS_PROPERTY);
        System.setProperty(SQL.DRIVERS_PROPERTY, "jdbc-drivers-h2.xml");
        try {
            ConnectionParams p = new ConnectionParams("oracle", "sa", "", "127.0.0.1",
                                                      String.valueOf(server.getPort()), "mem:sqlstandin", null);
            Connection conn = SQL.getConnection(p);
            try {
                assertEquals("oracle", SQL.getConnType(conn));
                SQL.createTable(conn, "STANDIN_T", "ID NUMBER, VALUE BLOB", true);
                // The table was created as STANDIN_T but is looked up in lower case, so the
                // existence check is expected to ignore case.
                assertTrue(SQL.checkTableExists(conn, "standin_t"));
                SQL.dropTable(conn, "STANDIN_T");
                // Dropping a table that is already gone is expected not to throw.
                SQL.dropTable(conn, "STANDIN_T");
                assertTrue(!SQL.checkTableExists(conn, "STANDIN_T"));
            }
            finally {
                conn.close();
            }
        }
        finally {
            // Clearing, rather than setting an empty value, restores a property that was unset
            // before the test.
            if (old == null) {
                System.clearProperty(SQL.DRIVERS_PROPERTY);
            }
            else {
                System.setProperty(SQL.DRIVERS_PROPERTY, old);
            }
            server.stop();
        }
    }
}
