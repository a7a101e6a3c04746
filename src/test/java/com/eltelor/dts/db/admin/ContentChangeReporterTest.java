/*
 * Builds a database where namespace Tiny is published as v1, and where version v2 then retires
 * concept Lung while a concept of the local namespace Local still links to it. It then runs
 * ContentChangeReporter's main through scripted answers. The report is an HTML file in the working
 * directory. The test finds it by its name prefix and checks that it names Lung, the local
 * concept's GID and the association type's columns. The report is deleted afterwards.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.dts.db.admin.data.ContentChangeReporter;
import com.eltelor.testutil.ScriptedInput;
import com.eltelor.testutil.TestDb;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.eltelor.dts.db.admin.DbContentMgrTest.gid;
import static com.eltelor.dts.db.admin.DbContentMgrTest.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ContentChangeReporter's main, answered "n" and the connection of a database where namespace Tiny retired Lung in
 * v2 and the local namespace Local holds an association to Lung; with the association details.
 */
public class ContentChangeReporterTest {
    @TempDir
    File dir;

    /**
     * Writes a dbconfig file for a publish of Tiny with the given content type and version, and
     * runs publish_namespace through DbContentMgrTest into dir/pub.
     */
    File publish(Connection c, String type, String version, String number) throws Exception {
        File f = new File(dir, version + ".xml");
        Files.write(f.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE dbconfig SYSTEM \"http://eltelor.com/dtd/util/db/dbconfig.dtd\">\n<dbconfig>"
                + DbContentMgrTest.props("contentType", type, "versionIn", version, "versionNumber", number, "versionOut", "NOT_RETIRED")
                + DbContentMgrTest.ns("Tiny", "publish", "true") + "</dbconfig>").getBytes());
        DbContentMgrTest.run(c, "publish_namespace", f, new File(dir, "pub"));
        return f;
    }

    @Test
    void reportOfRetiredConcepts() throws Exception {
        ConnectionParams p = TestDb.freshParams();
        try (Connection c = DbContentMgrTest.connect(p)) {
            DbContentMgrTest.namespace(c, 10, "Tiny");
            publish(c, "full", "v1", "1");
            // Local is namespace 20; its concept 100 links through association type 3 to gid(10,
            // 101), Tiny's Lung, which is retired below by setting its archive VERSION_OUT to the
            // v2 row.
            sql(c, "INSERT INTO DTS_NAMESPACE VALUES (20, 'Local', 'C20', NULL, 1, 'T', 'T', 'F', 'O')",
                "INSERT INTO DTS_CONCEPT VALUES (" + gid(20, 100) + ", 100, 'L100', 'My lung', 20, " + gid(10, 1) + ", 'T', 'MY LUNG', NULL)",
                "INSERT INTO DTS_ASSOCIATION_TYPE VALUES (" + gid(20, 3) + ", 3, 'A3', 'Local link', 20, 'C', 'A', 'Linked from', " + gid(20, 900) + ")",
                "INSERT INTO DTS_CONCEPT_ASSOCIATION VALUES (" + gid(20, 400) + ", " + gid(20, 100) + ", " + gid(20, 3) + ", " + gid(10, 101) + ", NULL)",
                // Lung stays in the working table: the local association points at it
                "INSERT INTO DTS_VERSION VALUES (" + gid(10, 2) + ", 2, 'V2', 'v2', 10, CURRENT_TIMESTAMP)",
                "UPDATE DTS_CONCEPT_ARCHIVE SET VERSION_OUT = " + gid(10, 2) + " WHERE CONCEPT_GID = " + gid(10, 101));
        }
        File cwd = new File(System.getProperty("user.dir"));
        // After n come the connection fields with two blanks, then the namespace Tiny, the version
        // v2, the local namespace Local and yes.
        String out = ScriptedInput.run(new String[] {"n", "oracle", p.getUserName(), p.getPassword(), p.getHostName(), p.getPort(), p.getInstance(),
                "", "", "Tiny", "v2", "Local", "yes"}, () -> ContentChangeReporter.main(new String[0]));
        // The report name starts with the namespace, the version prefixed by v (so vv2) and the
        // local namespace; the rest varies, so it is matched by prefix and suffix.
        File[] reports = cwd.listFiles((d, n) -> n.startsWith("Tiny-vv2-Local-") && n.endsWith(".html"));
        try {
            assertEquals(1, reports.length, out);
            String html = new String(Files.readAllBytes(reports[0].toPath()));
            assertTrue(html.contains("<td>Lung</td>") && html.contains(String.valueOf(gid(20, 100))), html);
            assertTrue(out.contains("Concept GIDS:" + System.lineSeparator() + gid(20, 100)), out);
            // the details of the association's type
            assertTrue(html.contains("<td>3</td><td>A3</td><td>Local link</td><td>20</td><td>C</td><td>A</td><td>Linked from</td><td>" + gid(20, 900) + "</td>"), html);
        }
        finally {
            // Reports are removed from the working directory even when an assertion fails.
            for (File f : reports) {
                f.delete();
            }
        }
    }
}
