/*
 * Runs DbCreate.main inside the test JVM through ScriptedInput with the DTS config against
 * databases from TestDb, using a connection file written by kbcreate. The tests cover a first
 * creation, a second run answering the drop-all question with n and then y, keeping sequence
 * values with -saveDTSSequences, and adding a missing table. next and count read single values
 * back for the checks, and DbCreateMigrationTest reuses these helpers.
 */
package com.eltelor.common.util.db;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.testutil.ScriptedInput;
import com.eltelor.testutil.TestDb;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** DbCreate (the schema tool) on the Oracle stand-in. */
public class DbCreateTest {

    /**
     * Writes a dbconfig file with one target connection taken from the params. The values are
     * inserted as written, so each must be valid inside a double-quoted XML attribute. The file is
     * deleted when the JVM exits.
     */
    static File kbcreate(ConnectionParams p) throws Exception {
        File f = File.createTempFile("kbcreate", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("<?xml version=\"1.0\"?>\n<!DOCTYPE dbconfig SYSTEM \"http://eltelor.com/dtd/util/db/dbconfig.dtd\">\n"
                + "<dbconfig><connection>"
                + "<property name=\"direction\" value=\"target\"/>"
                + "<property name=\"type\" value=\"oracle\"/>"
                + "<property name=\"user\" value=\"" + p.getUserName() + "\"/>"
                + "<property name=\"pass\" value=\"" + p.getPassword() + "\"/>"
                + "<property name=\"host\" value=\"" + p.getHostName() + "\"/>"
                + "<property name=\"databaseName\" value=\"" + p.getInstance() + "\"/>"
                + "<property name=\"databasePort\" value=\"" + p.getPort() + "\"/>"
                + "</connection></dbconfig>\n");
        w.close();
        return f;
    }

    /**
     * Returns the next value of the sequence, so a sequence started at 500 gives 500 on the first
     * call and 501 on the second.
     */
    static long next(Connection c, String seq) throws Exception {
        Statement st = c.createStatement();
        ResultSet rs = st.executeQuery("select " + seq + ".nextval from dual");
        rs.next();
        long v = rs.getLong(1);
        st.close();
        return v;
    }

    /**
     * Returns the first column of the first row as an int, for count queries.
     */
    static int count(Connection c, String sql) throws Exception {
        Statement st = c.createStatement();
        ResultSet rs = st.executeQuery(sql);
        rs.next();
        int n = rs.getInt(1);
        st.close();
        return n;
    }

    static String run(final String[] args, String[] answers) {
        // saveDTSSequences is static, so it is reset before each run; only a run given
        // -saveDTSSequences keeps the sequence values.
        DbCreate.saveDTSSequences = false;
        return ScriptedInput.run(answers, new Runnable() {
            public void run() {
                DbCreate.main(args);
            }
        });
    }

    static String[] args(String kb, String more) {
        // trim stops an empty "more" from leaving a trailing empty argument after the split on
        // single spaces.
        return ("-c com.eltelor.dts.db.config.DTSDBConfig -p " + kb + " " + more).trim().split(" ");
    }

    @Test
    public void createsThenRecreatesTheSchema() throws Exception {
        ConnectionParams p = TestDb.emptyParams();
        String kb = kbcreate(p).getPath();
        DbCreate.defaultSkipPause = false;
        // The first run on an empty database with -skipPause creates every table, with sequences
        // starting at 500.
        run(args(kb, "-startSeq 500 -skipPause"), new String[0]);
        Connection c = SQL.getConnection(p);
        try {
            assertTrue(SQL.checkTableExists(c, "DTS_CONCEPT"));
            assertTrue(SQL.checkTableExists(c, "DTS_QUALIFIED_CON_ASSN_ARCHIVE"));
            assertEquals(500, next(c, "GLOBAL_INSTANCE_IDENTIFIER_SEQ"));
            assertEquals(500, next(c, "DTS_TERM_PROPERTY_SEQ"));
            assertEquals(1, count(c, "select count(*) from eltelor_version where product = 'dts'"));
            // This row shows whether a later run dropped and recreated the tables.
            c.createStatement().executeUpdate("insert into dts_authority values (1, 'x')");
        }
        finally {
            c.close();
        }
        // second run, asked to drop all tables: "n" leaves them, "y" drops and recreates them
        DbCreate.defaultSkipPause = false;
        // Without -skipPause the tables already exist, so DbCreate asks whether to drop them. "n"
        // leaves them, so the row inserted above is still there.
        String out = run(args(kb, "-startSeq 7"), new String[] {"n"});
        assertTrue(out.contains("All the tables exists. Do you want to drop all tables (y/n) ?"), out);
        c = SQL.getConnection(p);
        assertEquals(1, count(c, "select count(*) from dts_authority"));
        c.close();
        // "y" drops and recreates the tables: the row is gone and sequences restart at the new
        // -startSeq of 7.
        run(args(kb, "-startSeq 7"), new String[] {"y"});
        c = SQL.getConnection(p);
        try {
            assertEquals(0, count(c, "select count(*) from dts_authority"));
            assertEquals(7, next(c, "GLOBAL_INSTANCE_IDENTIFIER_SEQ"));
        }
        finally {
            c.close();
        }
    }

    @Test
    public void saveDTSSequencesKeepsTheSequenceValues() throws Exception {
        ConnectionParams p = TestDb.emptyParams();
        String kb = kbcreate(p).getPath();
        run(args(kb, "-startSeq 100 -skipPause"), new String[0]);
        Connection c = SQL.getConnection(p);
        assertEquals(100, next(c, "DTS_QUAL_CON_ASSN_SEQ"));
        // Two values are taken, so a restart would be visible as 100 instead of the next value.
        assertEquals(101, next(c, "DTS_QUAL_CON_ASSN_SEQ"));
        c.close();
        run(args(kb, "-startSeq 100 -skipPause -saveDTSSequences"), new String[0]);
        c = SQL.getConnection(p);
        // With -saveDTSSequences the recreated sequence continues at 102 rather than restarting at
        // 100.
        assertEquals(102, next(c, "DTS_QUAL_CON_ASSN_SEQ"));
        c.close();
    }

    @Test
    public void missingTablesAreAddedAndTheirDropIsTolerated() throws Exception {
        // freshParams gives a database in which dts_authority and dts_kind exist, as the
        // statements below need.
        ConnectionParams p = TestDb.freshParams();
        Connection c = SQL.getConnection(p);
        Statement st = c.createStatement();
        st.executeUpdate("insert into dts_authority values (1, 'kept')");
        st.executeUpdate("drop table dts_kind");
        st.close();
        DbCreate.defaultSkipPause = false;
        // "view" is expected to list the missing tables, each after a tab, and "add" creates them
        // while the existing rows stay.
        String out = run(args(kbcreate(p).getPath(), ""), new String[] {"view", "add"});
        assertTrue(out.contains("\tDTS_KIND"), out);
        assertTrue(SQL.checkTableExists(c, "DTS_KIND"));
        assertEquals(1, count(c, "select count(*) from dts_authority"));
        c.close();
    }
}
