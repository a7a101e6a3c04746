package com.eltelor.testutil;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.BaseTable;
import com.eltelor.common.util.db.ParseConfig;
import com.eltelor.dts.db.config.DTSDBConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.h2.tools.Server;

/**
 * Test databases on the Oracle stand-in: an in-process H2 TCP server on a free loopback port
 * (started once per JVM), reached through the H2 driver list (system property
 * eltelor.jdbc.drivers) as type "oracle". Each database gets the whole schema, created by the
 * program's own schema tool (BaseTable with DTSDBConfig and its table list, as DbCreate does).
 *
 * <pre>
 *   ConnectionParams p = TestDb.params();      // the shared database of this JVM
 *   ConnectionParams q = TestDb.freshParams(); // a new database of its own
 *   Connection c = SQL.getConnection(p);
 * </pre>
 */
public class TestDb {
    public static final String HOST = "127.0.0.1";
    public static final String USER = "dts";
    public static final String PASSWORD = "dts";
    public static final String DRIVERS = "jdbc-drivers-h2.xml";

    private static Server server;
    private static ConnectionParams shared;
    private static int count = 0;

    /** Starts the H2 server (once) and points SQL at the stand-in driver list. */
    public static synchronized int start() throws SQLException {
        System.setProperty(SQL.DRIVERS_PROPERTY, DRIVERS);
        if (server == null) {
            server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-tcpDaemon").start();
        }
        return server.getPort();
    }

    /** The shared database of this JVM (created with the schema on first use). */
    public static synchronized ConnectionParams params() throws Exception {
        if (shared == null) {
            shared = freshParams();
        }
        return shared;
    }

    /** A new database with the whole schema. */
    public static ConnectionParams freshParams() throws Exception {
        ConnectionParams p = emptyParams();
        createSchema(p);
        return p;
    }

    /** A new database with no tables. */
    public static synchronized ConnectionParams emptyParams() throws SQLException {
        int port = start();
        return new ConnectionParams("oracle", USER, PASSWORD, HOST, String.valueOf(port), "mem:dts" + (++count), null);
    }

    /** Creates every table, index and sequence of the table list in the database. */
    public static synchronized void createSchema(ConnectionParams p) throws Exception {
        DTSDBConfig config = new DTSDBConfig();
        ParseConfig parser = new ParseConfig(config.getDaoDTDURL(), config.getDaoDTDClass(), config.getDaoDTDFileName());
        List tables = parser.parseForTable(config.getTableLists());
        Connection conn = SQL.getConnection(p);
        try {
            new BaseTable(conn, p.getType(), config, new HashMap());
            BaseTable.startSequenceNum = 1;
            BaseTable.saveDTSSequences = false;
            BaseTable.preDatabaseCreation();
            for (int i = 0; i < tables.size(); i++) {
                BaseTable.create((String) tables.get(i), parser.getPrefix());
            }
            BaseTable.postDatabaseCreation();
        }
        finally {
            conn.close();
        }
    }
}
