package com.eltelor.common.util.db;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.testutil.TestDb;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** DbCreate (the schema tool) on the Oracle stand-in. */
public class DbCreateTest {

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

    static long next(Connection c, String seq) throws Exception {
        Statement st = c.createStatement();
        ResultSet rs = st.executeQuery("select " + seq + ".nextval from dual");
        rs.next();
        long v = rs.getLong(1);
        st.close();
        return v;
    }

    @Test
    public void createsThenRecreatesTheSchema() throws Exception {
        ConnectionParams p = TestDb.emptyParams();
        String kb = kbcreate(p).getPath();
        DbCreate.main(new String[] {"-c", "com.eltelor.dts.db.config.DTSDBConfig", "-p", kb, "-startSeq", "500", "-skipPause"});
        Connection c = SQL.getConnection(p);
        try {
            assertTrue(SQL.checkTableExists(c, "DTS_CONCEPT"));
            assertTrue(SQL.checkTableExists(c, "DTS_QUALIFIED_CON_ASSN_ARCHIVE"));
            assertEquals(500, next(c, "GLOBAL_INSTANCE_IDENTIFIER_SEQ"));
            Statement st = c.createStatement();
            st.executeUpdate("insert into dts_authority values (1, 'x')");
            ResultSet rs = st.executeQuery("select count(*) from eltelor_version where product = 'dts'");
            rs.next();
            assertEquals(1, rs.getInt(1));
            st.close();
        }
        finally {
            c.close();
        }
        // second run: drops and recreates (empty tables, sequences from -startSeq again)
        DbCreate.main(new String[] {"-c", "com.eltelor.dts.db.config.DTSDBConfig", "-p", kb, "-startSeq", "7", "-skipPause"});
        c = SQL.getConnection(p);
        try {
            Statement st = c.createStatement();
            ResultSet rs = st.executeQuery("select count(*) from dts_authority");
            rs.next();
            assertEquals(0, rs.getInt(1));
            st.close();
            assertEquals(7, next(c, "GLOBAL_INSTANCE_IDENTIFIER_SEQ"));
        }
        finally {
            c.close();
        }
    }
}
