/*
 * Runs DbAdmin's main against databases where namespace Tiny has been published through
 * DbContentMgrTest. It checks the derived tables that DbAdmin rebuilds: defining concepts, direct
 * supers, word tables, upper-cased values and the search index. Each test writes a kbadmin config
 * naming the connection and Tiny, captures everything DbAdmin prints, and then reads the database
 * back. The other tests cover running a SQL script, rebuilding after a later same-day publish,
 * keeping other namespaces' search index specs, and refusing an unpublished namespace.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.testutil.TestDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.eltelor.dts.db.admin.DbContentMgrTest.count;
import static com.eltelor.dts.db.admin.DbContentMgrTest.gid;
import static com.eltelor.dts.db.admin.DbContentMgrTest.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * DbAdmin (its main, as from the README) on namespace Tiny (10) of DbContentMgrTest, published as v1 with a
 * defining concept, a direct super and a search index spec.
 */
public class DbAdminTest {
    @TempDir
    File dir;

    @AfterEach
    void forgetScript() {
        // DbAdmin.processes is static and shared by every main run in the JVM, so it is emptied
        // between tests.
        DbAdmin.processes.clear();
    }

    /**
     * publishes Tiny (v1) with Lung under Heart, the words of a second property (Other name), a term property and a search index spec;
     * other namespaces get versions
     */
    ConnectionParams published(String... others) throws Exception {
        // Each call starts a fresh database; each extra namespace gets id 11, 12 and so on, plus
        // versions, so published("Other") makes Other namespace 11.
        ConnectionParams p = TestDb.freshParams();
        try (Connection c = DbContentMgrTest.connect(p)) {
            DbContentMgrTest.namespace(c, 10, "Tiny");
            for (int i = 0; i < others.length; i++) {
                DbContentMgrTest.namespace(c, 11 + i, others[i]);
                DbContentMgrTest.versions(c, 11 + i);
            }
            // All property types are made indexed first. The later rows add Other name (4) with
            // the value Pulmo on Lung (101), Lung defined by and directly under Heart (100), and
            // Breathes air on Lung. They also add a term property and a search index spec for
            // Tiny.
            sql(c, "UPDATE DTS_PROPERTY_TYPE SET CONTAINS_INDEX = 'T'",
                "INSERT INTO DTS_PROPERTY_TYPE VALUES (" + gid(10, 4) + ", 4, 'P4', 'Other name', 10, 'I', 'C', 'F', NULL)",
                "INSERT INTO DTS_INDEXABLE_CONCEPT_PROPERTY VALUES (" + gid(10, 302) + ", " + gid(10, 101) + ", " + gid(10, 4) + ", 'Pulmo', 'PULMO', NULL)",
                "INSERT INTO DTS_DEFINING_CONCEPT VALUES (" + gid(10, 101) + ", " + gid(10, 100) + ", NULL)",
                "INSERT INTO DTS_DIRECT_SUPS VALUES (" + gid(10, 101) + ", " + gid(10, 100) + ", NULL, 10)",
                "INSERT INTO DTS_INDEXABLE_CONCEPT_PROPERTY VALUES (" + gid(10, 301) + ", " + gid(10, 101) + ", " + gid(10, 2) + ", 'Breathes air', 'BREATHES AIR', NULL)",
                "INSERT INTO DTS_TERM_PROPERTY VALUES (" + gid(10, 303) + ", " + gid(10, 200) + ", " + gid(10, 4) + ", 'Heart', NULL)",
                "INSERT INTO SEARCH_INDEX_SPEC VALUES ('Organs', 1, 'Definition', NULL, 'Heart', NULL, 10)");
            // The publish comes after the inserts, so version v1 holds them.
            publish(c, "full", "1");
        }
        return p;
    }

    /** publishes Tiny as version v(number) */
    void publish(Connection c, String contentType, String number) throws Exception {
        // The file name carries the number, so successive publishes in one test write separate
        // files.
        File pf = new File(dir, "p" + number + ".xml");
        Files.write(pf.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE dbconfig SYSTEM \"http://eltelor.com/dtd/util/db/dbconfig.dtd\">\n<dbconfig>"
                + DbContentMgrTest.props("contentType", contentType, "versionIn", "v" + number, "versionNumber", number, "versionOut", "NOT_RETIRED")
                + DbContentMgrTest.ns("Tiny", "publish", "true") + "</dbconfig>").getBytes());
        DbContentMgrTest.run(c, "publish_namespace", pf, new File(dir, "pub"));
    }

    /**
     * Always writes kbadmin.xml in dir, replacing any earlier one; the connection properties come
     * from the given database and the body follows them.
     */
    File config(ConnectionParams p, String body) throws Exception {
        File f = new File(dir, "kbadmin.xml");
        Files.write(f.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE dtsconfig SYSTEM \"http://eltelor.com/dtd/dts/dtsconfig.dtd\">\n<dtsconfig>\n"
                + "<connection><property name=\"type\" value=\"oracle\"/><property name=\"user\" value=\"" + p.getUserName() + "\"/>"
                + "<property name=\"pass\" value=\"" + p.getPassword() + "\"/><property name=\"host\" value=\"" + p.getHostName() + "\"/>"
                + "<property name=\"databasePort\" value=\"" + p.getPort() + "\"/><property name=\"databaseName\" value=\"" + p.getInstance() + "\"/></connection>\n"
                + body + "</dtsconfig>\n").getBytes());
        return f;
    }

    /** runs DbAdmin's main, answers what it printed (output and error streams) */
    static String dbAdmin(String... args) {
        // System.out and System.err both go to one buffer while main runs, and are restored in
        // finally, so a failing run still gives back the console streams.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        System.setErr(System.out);
        try {
            DbAdmin.main(args);
        }
        finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    /**
     * Maps Tiny's Definition values onto Other's, creating association type 9 (Tiny to Other map,
     * purpose M) in Tiny without deleting either side.
     */
    static final String MAPPING = "<mapping>" + DbContentMgrTest.props("sourceNamespace", "Tiny", "targetNamespace", "Other", "sourceProperty",
            "Definition", "targetProperty", "Definition", "deleteSource", "false", "deleteTarget", "false", "associationNamespace", "Tiny",
            "associationName", "Tiny to Other map", "associationCode", "A9", "associationId", "9", "connects", "C",
            "purpose", "M", "inverseName", "Other to Tiny map", "reuse", "false") + "</mapping>\n";

    /** the built-in table list on Tiny as publish left it, twice: with a synonym and a mapping, then without */
    @Test
    void rebuildsDerivedTablesAndMakesSynonymsAndMappings() throws Exception {
        ConnectionParams p = published("Other");
        // Two passes run on the same database, first with a synonym and the mapping, then with no
        // entries; the same counts must hold after each.
        for (String entries : new String[] {"<synonym><property name=\"namespace\" value=\"Tiny\"/><property name=\"property\" value=\"Other name\"/>"
                + "<property name=\"preferred\" value=\"F\"/></synonym>\n" + MAPPING, ""}) {
            // No -l is given, so DbAdmin runs its built-in table list.
            String out = dbAdmin("-c", "x", "-p", config(p, "<property name=\"namespace\" value=\"Tiny\"/>\n" + entries).getPath());
            try (Connection c = DbContentMgrTest.connect(p)) {
                assertEquals(1, count(c, "SELECT COUNT(*) FROM DTS_DEFINING_CONCEPT WHERE SUPERCONCEPT_GID = " + gid(10, 100)));
                assertEquals(1, count(c, "SELECT COUNT(*) FROM DTS_DIRECT_SUPS WHERE CONCEPT_GID = " + gid(10, 101)));
                // the synonym: a term Pulmo of Lung, its property instance gone
                assertEquals(1, count(c, "SELECT COUNT(*) FROM DTS_TERM t, DTS_SYNONYM_CLASS_ARCHIVE s WHERE t.NAME = 'Pulmo' AND s.TERM_GID = t.TERM_GID AND s.CONCEPT_GID = " + gid(10, 101)));
                assertEquals(0, count(c, "SELECT COUNT(*) FROM DTS_INDEXABLE_CONCEPT_PROPERTY WHERE PROPERTY_GID = " + gid(10, 4)));
                // the mapping Heart (Pumps blood) to Other's Heart, once, with its mapping category
                assertEquals(1, count(c, "SELECT COUNT(*) FROM DTS_CONCEPT_ASSOCIATION a, DTS_ASSOCIATION_TYPE t, DTS_QUALIFIED_CON_ASSOCIATION q "
                        + "WHERE t.NAME = 'Tiny to Other map' AND a.ASSOCIATION_GID = t.TYPE_GID AND a.TO_CONCEPT_GID = " + gid(11, 100)
                        + " AND q.ASSOCIATION_IID = a.ASSOCIATION_IID AND q.VALUE = 'Pumps blood'"));
                // Counting every association to Other's Heart shows the mapping exists only once,
                // even after the second pass.
                assertEquals(1, count(c, "SELECT COUNT(*) FROM DTS_CONCEPT_ASSOCIATION WHERE TO_CONCEPT_GID = " + gid(11, 100)));
                // words, upper-cased values and the search index of the concepts under Heart
                assertEquals(4, count(c, "SELECT COUNT(*) FROM NS1"));
                assertEquals(1, count(c, "SELECT COUNT(*) FROM NS1 WHERE TOKEN = 'BREATHES' AND VALUE_ID = 1"));
                assertEquals(2 + 2, count(c, "SELECT COUNT(*) FROM SS1"));
                assertEquals(1, count(c, "SELECT COUNT(*) FROM SEARCH_INDEX WHERE VAL = 'BREATHES AIR' AND CON = " + gid(10, 101)));
            }
            // DIRECT_SUPS_PLUS, last in the list, by its Oracle branch (CONNECT BY)
            assertTrue(out.contains("CONNECT BY"), out);
        }
    }

    /** the README's table list without DIRECT_SUPS_PLUS: the whole list, then the script */
    @Test
    void script() throws Exception {
        ConnectionParams p = published();
        File script = new File(dir, "fix.sql");
        // The script holds a comment line, a statement spread over two lines, a failing statement,
        // and a last statement ended by GO instead of a semicolon; both good updates must apply
        // despite the failure between them.
        Files.write(script.toPath(), ("-- comment\nUPDATE DTS_CONCEPT SET NAME = 'Lungs'\n WHERE NAMESPACE_ID = 10 AND ID = 101;\nUPDATE NO_SUCH_TABLE SET X = 1;\n"
                + "UPDATE DTS_CONCEPT SET NAME = 'Hearts' WHERE NAMESPACE_ID = 10 AND ID = 100\nGO\n").getBytes());
        // -l gives the table list file from conf, and -run the script to run.
        String out = dbAdmin("-c", "x", "-p", config(p, "<property name=\"namespace\" value=\"Tiny\"/>\n").getPath(),
                "-l", "conf/kbadmin-tablelist.xml", "-run", script.getPath());
        try (Connection c = DbContentMgrTest.connect(p)) {
            assertEquals(1, count(c, "SELECT COUNT(*) FROM DTS_CONCEPT WHERE NAME = 'Lungs'"));
            assertEquals(1, count(c, "SELECT COUNT(*) FROM DTS_CONCEPT WHERE NAME = 'Hearts'"));
        }
        assertTrue(out.contains("ERROR - Problem executing above SQL command [UPDATE NO_SUCH_TABLE SET X = 1]"), out);
    }

    /** Lung retired by a diff publish of the same day: the rebuild takes v2, so Lung's rows of v1 do not come back */
    @Test
    void rebuildsFromTheLatestVersionOfTheDay() throws Exception {
        ConnectionParams p = published();
        try (Connection c = DbContentMgrTest.connect(p)) {
            // Lung and every row tied to it are removed from the working tables; then a diff
            // publish of v2 records the retirement.
            sql(c, "DELETE FROM DTS_CONCEPT_ASSOCIATION", "DELETE FROM DTS_INDEXABLE_CONCEPT_PROPERTY WHERE CONCEPT_GID = " + gid(10, 101),
                "DELETE FROM DTS_DEFINING_CONCEPT", "DELETE FROM DTS_DIRECT_SUPS", "DELETE FROM DTS_CONCEPT WHERE ID = 101");
            publish(c, "diff", "2");
        }
        String out = dbAdmin("-c", "x", "-p", config(p, "<property name=\"namespace\" value=\"Tiny\"/>\n").getPath(),
                "-l", "conf/kbadmin-tablelist.xml");
        try (Connection c = DbContentMgrTest.connect(p)) {
            // The printed output is passed as the message, so a failure shows what DbAdmin
            // printed.
            assertEquals(0, count(c, "SELECT COUNT(*) FROM DTS_DEFINING_CONCEPT"), out);
            assertEquals(0, count(c, "SELECT COUNT(*) FROM DTS_DIRECT_SUPS"), out);
            // the run went on to the words of Heart's property
            assertEquals(2, count(c, "SELECT COUNT(*) FROM NS1"), out);
        }
    }

    /** a rebuild of Tiny leaves the search index spec of another namespace as it was */
    @Test
    void keepsTheSearchIndexSpecOfOtherNamespaces() throws Exception {
        ConnectionParams p = published("Other");
        try (Connection c = DbContentMgrTest.connect(p)) {
            // Namespace 11 gets its own spec row, with property and concept GIDs from Other's
            // range.
            sql(c, "INSERT INTO SEARCH_INDEX_SPEC VALUES ('Other organs', 2, 'Definition', " + gid(11, 2) + ", 'Heart', " + gid(11, 100) + ", 11)");
        }
        String out = dbAdmin("-c", "x", "-p", config(p, "<property name=\"namespace\" value=\"Tiny\"/>\n").getPath(),
                "-l", "conf/kbadmin-tablelist.xml");
        try (Connection c = DbContentMgrTest.connect(p)) {
            // Tiny's spec, inserted with NULL ids, now holds the GID of Tiny's property 2, while
            // Other's row keeps the values it was given.
            assertEquals(1, count(c, "SELECT COUNT(*) FROM SEARCH_INDEX_SPEC WHERE NAMESPACE_ID = 10 AND PROPERTY_ID = " + gid(10, 2)), out);
            assertEquals(1, count(c, "SELECT COUNT(*) FROM SEARCH_INDEX_SPEC WHERE NAMESPACE_ID = 11 AND PROPERTY_ID = " + gid(11, 2)
                    + " AND CONCEPT_ID = " + gid(11, 100)), out);
        }
    }

    @Test
    void unpublishedNamespaceIsRefused() throws Exception {
        // Tiny is created but never published, so DbAdmin stops with a message naming namespace id
        // 10.
        ConnectionParams p = TestDb.freshParams();
        try (Connection c = DbContentMgrTest.connect(p)) {
            DbContentMgrTest.namespace(c, 10, "Tiny");
        }
        String out = dbAdmin("-c", "x", "-p", config(p, "<property name=\"namespace\" value=\"Tiny\"/>\n").getPath());
        assertTrue(out.contains("Please run Publish on this namespace [10]"), out);
    }
}
