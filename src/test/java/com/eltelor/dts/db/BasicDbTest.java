/*
 * Checks BasicDb.checkPermission on a real connection. A null permission passes, and a writer
 * passes only for a namespace id in its list. A reader is refused even for a listed namespace.
 * Finally, closing the BasicDb is reported by isClosed.
 */
package com.eltelor.dts.db;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.testutil.TestDb;

import java.sql.Connection;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class BasicDbTest
{
    @Test
    void onlyWritersOfTheNamespaceMayChangeIt() throws Exception
    {
        Connection conn = SQL.getConnection(TestDb.params());
        try {
            BasicDb db = new BasicDb(conn);
            Vector ids = new Vector();
            ids.add("7");

            db.checkPermission(null, "7");
            db.checkPermission(new DTSPermission("W", ids, "ann"), "7");
            PermissionException e = assertThrows(PermissionException.class,
                    () -> db.checkPermission(new DTSPermission("W", ids, "ann"), "8"));
            // The message carries the user name and the refused namespace id.
            assertEquals("User ann has no permission to modify namespace 8", e.getMessage());
            assertThrows(PermissionException.class, () -> db.checkPermission(new DTSPermission("R", null, "bob"), "7"));
            db.close();
            assertTrue(db.isClosed());
        } finally {
            // The outer connection is closed in finally, even when an assertion fails.
            conn.close();
        }
    }
}
