/*
 * Builds an ORACLEGeneralDAO from TestConfig, whose DAO file and DTD are test resources. The tests
 * check statement lookup by table and statement name, and binding of numbered ?n? placeholders
 * with quotes in values doubled. They also check the empty result for an unknown name and that a
 * value holding its own placeholder is bound only once.
 */
package com.eltelor.common.util.db.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.util.db.DBSystemConfig;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GeneralDAOTest {

    /** The DAO file and its DTD are test resources next to this class. */
    static class TestConfig implements DBSystemConfig {
        public void init(Connection s, Connection t) { }
        public String getDaoDTDFileName() { return "testdao.dtd"; }
        public String getDaoDTDURL() { return "http://eltelor.com/dtd/test/testdao.dtd"; }
        public Class getDaoDTDClass() { return GeneralDAOTest.class; }
        /**
         * The resource name is resolved relative to this class's package, so the DAO file must sit
         * beside it as "test-" followed by the vendor and ".xml".
         */
        public InputStream getDaoConfig(String vendor) { return GeneralDAOTest.class.getResourceAsStream("test-" + vendor + ".xml"); }
        public InputStream getTableLists() { return null; }
        public LogConfigLoader logConfigLoader() { return null; }
        public void validateInput(Map m) { }
        public String[] getConnectionProperties() { return new String[0]; }
    }

    @Test
    void parsesFileAndSubstitutesEscapedValues() {
        GeneralDAO dao = new ORACLEGeneralDAO(new TestConfig());
        String sql = dao.getStatement("PERSON", "FIND");
        assertEquals("SELECT ID FROM PERSON WHERE NAME = '?1?' AND ROOM = ?10? AND CITY = ?2?", sql);

        // ?1? sits inside quotes in the statement, so the apostrophe in the value is doubled.
        sql = dao.getStatement(sql, 1, "O'Brien");
        // ?10? is bound on its own even though it starts like ?1?, and the bare number goes in
        // unquoted.
        sql = dao.getStatement(sql, 10, "7");
        // The value carries its own outer quotes: they are kept and only the inner apostrophe is
        // doubled, giving 'St John''s'.
        sql = dao.getStatement(sql, 2, "'St John's'");
        assertEquals("SELECT ID FROM PERSON WHERE NAME = 'O''Brien' AND ROOM = 7 AND CITY = 'St John''s'", sql);
        // A statement name missing from the file gives an empty string rather than an exception.
        assertEquals("", dao.getStatement("PERSON", "NOTHING"));
    }

    @Test
    void valueHoldingItsOwnPlaceholderIsBoundOnce() {
        GeneralDAO dao = new ORACLEGeneralDAO(new TestConfig());
        // Both ?1? places get the value once; the "?1?" inside the bound value is not substituted
        // again.
        assertEquals("WHERE NAME = 'why?1?' OR ALT = 'why?1?'",
                     dao.getStatement("WHERE NAME = '?1?' OR ALT = '?1?'", 1, "why?1?"));
    }
}
