/*
 * Drives LicenseImporter's console menu with scripted input on an empty database. After the login
 * answers, it creates the content licence table and asks again to see the table-exists error. It
 * then adds a licence for namespace 5, read from a temporary file. The stored text is read back
 * through a separate connection.
 */
package com.eltelor.dts.db;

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

/** LicenseImporter's menu: create the licence table, add a licence from a file. */
public class LicenseImporterTest {

    @Test
    public void createsTableAndAddsLicense() throws Exception {
        ConnectionParams p = TestDb.emptyParams();
        File license = File.createTempFile("license", ".txt");
        license.deleteOnExit();
        FileWriter w = new FileWriter(license);
        w.write("Content licence of namespace 5.");
        w.close();
        // The first eight answers are the database type and the connection fields, with the last
        // two left empty.
        String out = ScriptedInput.run(new String[] {
            "oracle", p.getUserName(), p.getPassword(), p.getHostName(), p.getPort(), p.getInstance(), "", "",
            "2",                         // create license table
            "2",                         // again: it exists
            "1", license.getPath(), "5"  // add license
        }, new Runnable() {
            public void run() {
                new LicenseImporter();
            }
        });
        assertTrue(out.contains("SUCCESS: TABLE 'CONTENT_LICENSE"), out);
        assertTrue(out.contains("ERROR: Table 'CONTENT_LICENSE' exists!."), out);
        Connection c = SQL.getConnection(p);
        try {
            String text = null;
            // Polls up to 100 times, 50 ms apart, so about five seconds at most, and stops at the
            // first row found.
            for (int i = 0; i < 100 && text == null; i++) {   // the licence is stored by a background thread
                Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select license_text from content_license where namespace_id = 5");
                if (rs.next()) {
                    // The stored licence is read as bytes and decoded with the platform charset
                    // before comparing.
                    text = new String(rs.getBytes(1));
                }
                st.close();
                if (text == null) {
                    Thread.sleep(50);
                }
            }
            assertEquals("Content licence of namespace 5.", text);
        }
        finally {
            c.close();
        }
    }
}
