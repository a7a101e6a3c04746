/*
 * Loads a version 3.2 schema from an SQL resource into an empty database, then runs DbCreate with
 * the migration configs for 3.2 to 3.3 and 3.3 to 3.4 against the same connection file. After each
 * step the test checks the version row, the new tables, new constraints, moved data and sequence
 * start values.
 */
package com.eltelor.common.util.db;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.testutil.TestDb;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** DbCreate with the migration table lists: a schema of version 3.2 migrated to 3.3, then to 3.4. */
public class DbCreateMigrationTest {

    static String[] args(String config, String kb) {
        // The config class name is joined to the migrate config package, -p names the connection
        // file, -startSeq 40 sets the start of new sequences and -skipPause runs without stopping
        // for prompts.
        return ("-c com.eltelor.dts.db.admin.migrate.config." + config + " -p " + kb + " -startSeq 40 -skipPause").split(" ");
    }

    @Test
    public void migratesA32SchemaTo33And34() throws Exception {
        ConnectionParams p = TestDb.emptyParams();
        Connection c = SQL.getConnection(p);
        Statement st = c.createStatement();
        InputStream in = getClass().getResourceAsStream("/com/eltelor/dts/db/admin/migrate/schema32-oracle.sql");
        // Strips "--" comments up to the line end, then splits on ";". A semicolon inside a string
        // literal in the script would split a statement in two.
        String[] sql = new String(in.readAllBytes(), "UTF-8").replaceAll("--[^\n]*\n", "").split(";");
        in.close();
        for (int i = 0; i < sql.length; i++) {
            st.executeUpdate(sql[i]);
        }
        String kb = DbCreateTest.kbcreate(p).getPath();

        // defaultSkipPause is a static field shared by every DbCreate run in this JVM, so it is
        // set to a known value before the run.
        DbCreate.defaultSkipPause = false;
        DbCreateTest.run(args("Migrate32to33Config", kb), new String[0]);
        assertEquals(1, DbCreateTest.count(c, "select count(*) from eltelor_version where product = 'dts' and version = '3.3'"));
        assertTrue(SQL.checkTableExists(c, "DTS_CLASSIFY_MONITOR"));
        assertTrue(SQL.checkTableExists(c, "DTS_NAMESPACE_LINKAGE"));
        // The 3.3 schema accepts namespace type 'E' and refuses 'X'.
        st.executeUpdate("insert into dts_namespace (id, name, namespace_type) values (11, 'Ext', 'E')");
        assertThrows(SQLException.class, () -> st.executeUpdate("insert into dts_namespace (id, name, namespace_type) values (12, 'Bad', 'X')"));
        // parent_gid must name an existing role type: 100 is accepted and 999 is refused.
        st.executeUpdate("insert into dts_role_type (type_gid, id, name, namespace_id, parent_gid) values (101, 2, 'Has part', 10, 100)");
        assertThrows(SQLException.class, () -> st.executeUpdate("insert into dts_role_type (type_gid, id, name, namespace_id, parent_gid) values (102, 3, 'X', 10, 999)"));
        // These counts check how the migration filled dts_complete_role_con and its archive, one
        // row each for rolegroups 0 and 2 and one archive row for rolegroup 0.
        assertEquals(0, DbCreateTest.count(c, "select count(parent_gid) from dts_role_type_archive"));
        assertEquals(1, DbCreateTest.count(c, "select count(*) from dts_complete_role_con where rolegroup = 0"));
        assertEquals(1, DbCreateTest.count(c, "select count(*) from dts_complete_role_con where rolegroup = 2"));
        assertEquals(1, DbCreateTest.count(c, "select count(*) from dts_complete_role_con_archive where rolegroup = 0"));
        // This sequence starts at 1 rather than at the -startSeq value of 40.
        assertEquals(1, DbCreateTest.next(c, "DTS_COMPLETE_ROLE_CON_IID_SEQ"));

        DbCreateTest.run(args("Migrate33to34Config", kb), new String[0]);
        assertEquals(1, DbCreateTest.count(c, "select count(*) from eltelor_version where product = 'dts' and version = '3.4'"));
        assertTrue(SQL.checkTableExists(c, "DTS_SUBSET_REF"));
        assertTrue(SQL.checkTableExists(c, "DTS_SUBSET_HIERARCHY_DATA"));
        assertTrue(SQL.checkTableExists(c, "DTS_NAMESPACE_ITEM_SEQ"));
        assertTrue(SQL.checkTableExists(c, "DTS_IMPORT_STATUS"));
        // DTS_SUBSET_SEQ is created by the 3.4 step and starts at the -startSeq value of 40.
        assertEquals(40, DbCreateTest.next(c, "DTS_SUBSET_SEQ"));
        // Two rows are still expected after the 3.4 step, matching the rolegroup 0 and 2 rows
        // counted after 3.3.
        assertEquals(2, DbCreateTest.count(c, "select count(*) from dts_complete_role_con"));
        st.close();
        c.close();
    }
}
