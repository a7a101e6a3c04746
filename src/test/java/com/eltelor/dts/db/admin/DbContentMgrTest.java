/*
 * Drives DbContentMgr end to end against fresh test databases. Each test builds namespace rows
 * with plain SQL through sql and namespace, writes a dbconfig XML file into the JUnit temp
 * directory with config, props and ns, and runs one action through run. run wraps the connection,
 * action name and config path in DbContentMgrOptions and sets the data folder. Later steps depend
 * on earlier ones: exports and diff publishes need a prior publish, and imports read the import
 * config and data files an export wrote, found under data/<namespace id>/ via data. The sources.id
 * file, the static defaultSkipPause flag and System.in are shared by every test in the JVM, so
 * each is set up and restored around the tests that use it.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.testutil.TestDb;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * DbContentMgr actions on H2 databases of the Oracle stand-in, with the content table list and
 * statements of kb/ (working directory = project root), on a small namespace "Tiny" (id 10) made by
 * an SQL fixture.
 */
public class DbContentMgrTest {
    /**
     * Namespace id of Tiny, used by data to build the per-namespace output directory and by gid
     * for expected keys.
     */
    static final int NS = 10;
    /**
     * Relative path, so the file lands in the working directory, the project root, next to kb/;
     * being static, all tests share one copy.
     */
    static File sourcesId = new File("sources.id");

    @TempDir
    File dir;

    /**
     * Runs once before any test; each line maps a namespace name to its id, one per line, covering
     * the three namespaces the tests import.
     */
    @BeforeAll
    static void namespaceIds() throws Exception {
        // a full import of a namespace the target lacks finds its id (and data directory) here
        Files.write(sourcesId.toPath(), "Tiny=10\nOther=11\nMaps=12\n".getBytes());
    }

    /**
     * Removes the file after the last test so the working directory is left as it was; the boolean
     * result of delete is ignored.
     */
    @AfterAll
    static void cleanup() {
        sourcesId.delete();
    }

    /**
     * Combines a namespace id and a local id into the key used in every table row, so the same
     * local ids give distinct keys in different namespaces and tests can compute expected key
     * values.
     */
    static long gid(int ns, long id) {
        return GidGenerator.getGID(ns, id);
    }

    /**
     * Runs the statements in order on one Statement and commits only when auto-commit is off, so
     * the rows are visible to the action that runs next. A failing statement throws SQLException
     * at once and the later ones are not run.
     */
    static void sql(Connection c, String... statements) throws SQLException {
        Statement st = c.createStatement();
        for (String s : statements) {
            st.executeUpdate(s);
        }
        st.close();
        if (!c.getAutoCommit()) {
            c.commit();
        }
    }

    /**
     * Reads the first column of the first row as a long; meant for COUNT(*) queries, which return
     * exactly one row even on an empty table. Closing the Statement also closes the ResultSet.
     */
    static long count(Connection c, String query) throws SQLException {
        Statement st = c.createStatement();
        ResultSet rs = st.executeQuery(query);
        rs.next();
        long n = rs.getLong(1);
        st.close();
        return n;
    }

    /** namespace id with authority, kind, property and association types, two concepts, a term, a property and an association */
    static void namespace(Connection c, int ns, String name) throws SQLException {
        // The authority insert is guarded by NOT EXISTS so the helper can be called for several
        // namespaces in one database. Every id goes through gid, so the same local ids 1, 2, 3,
        // 100, 101, 200, 300 and 400 give separate keys per namespace; the association links
        // concept 100 (Heart) to 101 (Lung) with type 3, and the property hangs off Heart.
        sql(c, "INSERT INTO DTS_AUTHORITY SELECT 1, 'Test Authority' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM DTS_AUTHORITY WHERE ID = 1)",
            "INSERT INTO DTS_NAMESPACE VALUES (" + ns + ", '" + name + "', 'C" + ns + "', NULL, 1, 'F', 'T', 'F', 'O')",
            "INSERT INTO DTS_KIND VALUES (" + gid(ns, 1) + ", 1, 'K1', 'Kind', " + ns + ", 'F')",
            "INSERT INTO DTS_PROPERTY_TYPE VALUES (" + gid(ns, 2) + ", 2, 'P2', 'Definition', " + ns + ", 'I', 'C', 'F', NULL)",
            "INSERT INTO DTS_ASSOCIATION_TYPE VALUES (" + gid(ns, 3) + ", 3, 'A3', 'Related', " + ns + ", 'C', 'A', 'Related by', NULL)",
            "INSERT INTO DTS_CONCEPT VALUES (" + gid(ns, 100) + ", 100, 'C100', 'Heart', " + ns + ", " + gid(ns, 1) + ", 'T', 'HEART', NULL)",
            "INSERT INTO DTS_CONCEPT VALUES (" + gid(ns, 101) + ", 101, 'C101', 'Lung', " + ns + ", " + gid(ns, 1) + ", 'T', 'LUNG', NULL)",
            "INSERT INTO DTS_TERM VALUES (" + gid(ns, 200) + ", 200, 'T200', 'Cardiac organ', " + ns + ", 'CARDIAC ORGAN', NULL)",
            "INSERT INTO DTS_INDEXABLE_CONCEPT_PROPERTY VALUES (" + gid(ns, 300) + ", " + gid(ns, 100) + ", " + gid(ns, 2) + ", 'Pumps blood', 'PUMPS BLOOD', NULL)",
            "INSERT INTO DTS_CONCEPT_ASSOCIATION VALUES (" + gid(ns, 400) + ", " + gid(ns, 100) + ", " + gid(ns, 3) + ", " + gid(ns, 101) + ", NULL)");
    }

    /** a dbconfig file: the given property and namespace elements */
    File config(String name, String body) throws Exception {
        // Written into the per-test temp directory, so names such as pf.xml are reused across
        // tests without clashing.
        File f = new File(dir, name);
        // The body string is inserted as is, with no XML escaping, between the DOCTYPE line and
        // the closing dbconfig tag.
        Files.write(f.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE dbconfig SYSTEM \"http://eltelor.com/dtd/util/db/dbconfig.dtd\">\n"
                + "<dbconfig>\n" + body + "</dbconfig>\n").getBytes());
        return f;
    }

    /**
     * Takes alternating names and values; an odd count throws ArrayIndexOutOfBoundsException at
     * the last name. For example props("contentType", "full") yields one property element with
     * name contentType and value full.
     */
    static String props(String... nameValues) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            b.append("<property name=\"").append(nameValues[i]).append("\" value=\"").append(nameValues[i + 1]).append("\"/>\n");
        }
        return b.toString();
    }

    /**
     * One namespace element carrying a single property, such as publish, export, delete, type,
     * local or nonlocal in the tests below.
     */
    static String ns(String name, String prop, String value) {
        return "<namespace name=\"" + name + "\"><property name=\"" + prop + "\" value=\"" + value + "\"/></namespace>\n";
    }

    /** runs one action on the database, as the embedding constructor does */
    static void run(Connection c, String action, File config, File dataDir) throws Exception {
        // The action string picks what DbContentMgr does; the data folder is the root under which
        // data/<id>/, data/mapping and data/report appear in these tests.
        DbContentMgrOptions options = new DbContentMgrOptions(c, action, config.getPath());
        options.setDataFolder(dataDir.getPath());
        new DbContentMgr(options).run();
    }

    static Connection connect(ConnectionParams p) throws SQLException {
        return SQL.getConnection(p);
    }

    static File data(File root, String file) {
        return new File(root, "data" + File.separator + NS + File.separator + file);
    }

    @Test
    void publishExportAndImportFullThenDiff() throws Exception {
        // Two separate fresh databases: the source that publishes and exports, and the target that
        // imports.
        ConnectionParams sp = TestDb.freshParams();
        ConnectionParams tp = TestDb.freshParams();
        try (Connection src = connect(sp); Connection tgt = connect(tp)) {
            namespace(src, NS, "Tiny");
            File pub = new File(dir, "pub"), full = new File(dir, "full"), diff = new File(dir, "diff");

            // publish full: archive rows, versions v1 and NOT_RETIRED, data files and import config
            run(src, "publish_namespace", config("pf.xml", props("contentType", "full", "versionIn", "v1", "versionNumber", "1",
                    "versionOut", "NOT_RETIRED") + ns("Tiny", "publish", "true")), pub);
            // Two concepts give two archive rows, and every live concept now points at its archive
            // row.
            assertEquals(2, count(src, "SELECT COUNT(*) FROM DTS_CONCEPT_ARCHIVE"));
            assertEquals(0, count(src, "SELECT COUNT(*) FROM DTS_CONCEPT WHERE CUR_ARCHIVE_IID IS NULL"));
            // Publishing creates both version rows named in the config: v1 from versionIn and
            // NOT_RETIRED from versionOut.
            assertEquals(2, count(src, "SELECT COUNT(*) FROM DTS_VERSION WHERE NAMESPACE_ID = 10 AND NAME IN ('v1', 'NOT_RETIRED')"));
            assertTrue(data(pub, "DTS_CONCEPT_ARCHIVE.full").isFile());
            assertTrue(data(pub, "kbcontent-import-full.xml").isFile());

            // export full, import into the second database
            run(src, "export", config("ef.xml", props("contentType", "full", "versionOut", "NOT_RETIRED") + ns("Tiny", "export", "true")), full);
            File importFull = data(full, "kbcontent-import-full.xml");
            ConfigFileReader reader = new ConfigFileReader(importFull.getPath());
            assertEquals("full", reader.getContentType());
            assertEquals("Tiny", reader.getNamespaceName());
            assertEquals("v1", reader.getNewVersion());
            // The import config stores each data file's checksum under a key derived from the file
            // name; it must equal the checksum recomputed from the exported file.
            assertEquals(String.valueOf(ChecksumUtil.getFileChecksum(data(full, "DTS_CONCEPT_ARCHIVE.full").getPath())),
                    reader.getProperty(ChecksumUtil.getChecksumKey("DTS_CONCEPT_ARCHIVE.full")));
            // The target has no Tiny yet, so the full import takes Tiny's id from sources.id.
            run(tgt, "import", importFull, full);
            assertEquals(2, count(tgt, "SELECT COUNT(*) FROM DTS_CONCEPT WHERE NAMESPACE_ID = 10"));
            assertEquals(1, count(tgt, "SELECT COUNT(*) FROM DTS_TERM"));
            assertEquals(1, count(tgt, "SELECT COUNT(*) FROM DTS_INDEXABLE_CONCEPT_PROPERTY"));
            assertEquals(1, count(tgt, "SELECT COUNT(*) FROM DTS_CONCEPT_ASSOCIATION"));
            // Archive counts match the source, so the import carries history rows, not only
            // current ones.
            assertEquals(count(src, "SELECT COUNT(*) FROM DTS_CONCEPT_ARCHIVE"), count(tgt, "SELECT COUNT(*) FROM DTS_CONCEPT_ARCHIVE"));

            // change the namespace, publish diff: Lung renamed, Kidney added, association removed, Heart retired
            sql(src, "UPDATE DTS_CONCEPT SET NAME = 'Lungs', VALUE_U = 'LUNGS' WHERE ID = 101",
                "INSERT INTO DTS_CONCEPT VALUES (" + gid(NS, 102) + ", 102, 'C102', 'Kidney', 10, " + gid(NS, 1) + ", 'T', 'KIDNEY', NULL)",
                "DELETE FROM DTS_CONCEPT_ASSOCIATION", "DELETE FROM DTS_INDEXABLE_CONCEPT_PROPERTY", "DELETE FROM DTS_CONCEPT WHERE ID = 100");
            // Publishing a diff as v2 compares the changed live rows with the v1 archive.
            run(src, "publish_namespace", config("pd.xml", props("contentType", "diff", "versionIn", "v2", "versionNumber", "2",
                    "versionOut", "NOT_RETIRED") + ns("Tiny", "publish", "true")), pub);
            // From 2 to 4 archive rows: the rename closes Lung's old row and adds a Lungs row,
            // Kidney adds one, and retiring Heart only closes its row.
            assertEquals(4, count(src, "SELECT COUNT(*) FROM DTS_CONCEPT_ARCHIVE"));
            // The old Lung row is closed with version 2's gid as VERSION_OUT.
            assertEquals(1, count(src, "SELECT COUNT(*) FROM DTS_CONCEPT_ARCHIVE WHERE NAME = 'Lung' AND VERSION_OUT = " + gid(NS, 2)));
            // Changed and added rows go to a .new file and the removed association to a .del file
            // of the association archive.
            assertTrue(data(pub, "DTS_CONCEPT_ARCHIVE.new").isFile());
            assertTrue(data(pub, "DTS_CONCEPT_ASSN_ARCHIVE.del").isFile());

            // export diff, import it into the second database
            run(src, "export", config("ed.xml", props("contentType", "diff", "newContent", "PUBLIC", "versionIn", "v2", "versionNumber", "2",
                    "versionOut", "NOT_RETIRED") + ns("Tiny", "export", "true")), diff);
            // The diff import config records 1 as currentVersionId, the v1 the target received
            // from the full import.
            File importDiff = data(diff, "kbcontent-import-diff.xml");
            assertEquals("1", new ConfigFileReader(importDiff.getPath()).getProperty("currentVersionId"));
            // the target also holds the local namespace Local (20): its association to Tiny's Lung is kept across the update,
            // the one to the retired Heart goes
            sql(tgt, "INSERT INTO DTS_NAMESPACE VALUES (20, 'Local', 'C20', NULL, 1, 'T', 'T', 'F', 'O')",
                "INSERT INTO DTS_CONCEPT VALUES (" + gid(20, 100) + ", 100, 'L100', 'My lung', 20, " + gid(NS, 1) + ", 'T', 'MY LUNG', NULL)",
                "INSERT INTO DTS_ASSOCIATION_TYPE VALUES (" + gid(20, 3) + ", 3, 'A3', 'Local link', 20, 'C', 'A', 'Linked from', NULL)",
                "INSERT INTO DTS_CONCEPT_ASSOCIATION VALUES (" + gid(20, 400) + ", " + gid(20, 100) + ", " + gid(20, 3) + ", " + gid(NS, 101) + ", NULL)",
                "INSERT INTO DTS_CONCEPT_ASSOCIATION VALUES (" + gid(20, 401) + ", " + gid(20, 100) + ", " + gid(20, 3) + ", " + gid(NS, 100) + ", NULL)");
            // Applies v2 on top of v1 in the target, which now also holds Local's two links into
            // Tiny.
            run(tgt, "import", importDiff, diff);
            // Of Local's two associations only the one to Lung remains; the one to the retired
            // Heart is removed.
            assertEquals(1, count(tgt, "SELECT COUNT(*) FROM DTS_CONCEPT_ASSOCIATION WHERE ASSOCIATION_GID = " + gid(20, 3)));
            // The repair report is named after the namespace and the new version, and lists local
            // rows touched by the update.
            String repair = new String(Files.readAllBytes(new File(diff, "data/report/Repair-Tiny-v2.rep").toPath()));
            assertTrue(repair.contains("Lungs") && repair.contains("My lung"), repair);
            // Each query must give the same count on both sides: current concepts by name, archive
            // rows still open (VERSION_OUT is the NOT_RETIRED gid), and Tiny's own associations.
            for (String q : new String[] {"SELECT COUNT(*) FROM DTS_CONCEPT WHERE NAME IN ('Heart', 'Lungs', 'Kidney')",
                                          "SELECT COUNT(*) FROM DTS_CONCEPT_ARCHIVE WHERE VERSION_OUT = " + gid(NS, Integer.MAX_VALUE),
                                          "SELECT COUNT(*) FROM DTS_CONCEPT_ASSOCIATION WHERE ASSOCIATION_GID = " + gid(NS, 3)}) {
                assertEquals(count(src, q), count(tgt, q), q);
            }
            // Lungs and Kidney remain in the target; Heart was retired.
            assertEquals(2, count(tgt, "SELECT COUNT(*) FROM DTS_CONCEPT WHERE NAMESPACE_ID = 10"));

            // full-not-retired: only the current rows
            File fnr = new File(dir, "fnr");
            run(src, "export", config("en.xml", props("contentType", "full-not-retired", "versionOut", "NOT_RETIRED") + ns("Tiny", "export", "true")), fnr);
            // One line more than the two open rows (Lungs and Kidney): the retired Heart row and
            // the closed Lung row are left out of a full-not-retired export.
            assertEquals(1 + 2, Files.readAllLines(data(fnr, "DTS_CONCEPT_ARCHIVE.full").toPath()).size());
        }
    }

    @Test
    void publishedValuesKeepTheirQuotes() throws Exception {
        try (Connection c = connect(TestDb.freshParams())) {
            namespace(c, NS, "Tiny");
            // The doubled quote in the SQL literal stores a single one, so the name is Heart's
            // valve.
            sql(c, "UPDATE DTS_CONCEPT SET NAME = 'Heart''s valve' WHERE ID = 100");
            File pub = new File(dir, "pub");
            run(c, "publish_namespace", config("pf.xml", props("contentType", "full", "versionIn", "v1", "versionNumber", "1",
                    "versionOut", "NOT_RETIRED") + ns("Tiny", "publish", "true")), pub);
            String file = new String(Files.readAllBytes(data(pub, "DTS_CONCEPT_ARCHIVE.full").toPath()));
            // The data file must hold the single quote and no doubled quote of the kind SQL
            // literals use.
            assertTrue(file.contains("Heart's valve") && !file.contains("''"), file);
            assertEquals(0, count(c, "SELECT COUNT(*) FROM DTS_CONCEPT WHERE CUR_ARCHIVE_IID IS NULL"));
        }
    }

    /** versions v1 (id 1) and NOT_RETIRED of a namespace */
    static void versions(Connection c, int ns) throws SQLException {
        // NOT_RETIRED takes Integer.MAX_VALUE as its local id, the same gid the tests use as
        // VERSION_OUT of open archive rows.
        sql(c, "INSERT INTO DTS_VERSION VALUES (" + gid(ns, 1) + ", 1, 'V1', 'v1', " + ns + ", CURRENT_TIMESTAMP)",
            "INSERT INTO DTS_VERSION VALUES (" + gid(ns, Integer.MAX_VALUE) + ", " + Integer.MAX_VALUE + ", 'V2147483647', 'NOT_RETIRED', " + ns + ", CURRENT_TIMESTAMP)");
    }

    /** a new database with namespace Tiny published (v1) and exported in full to dir/full */
    File publishedAndExported(Connection src) throws Exception {
        namespace(src, NS, "Tiny");
        // Publishing first gives the export the archive rows and versions it writes out.
        run(src, "publish_namespace", config("pf.xml", props("contentType", "full", "versionIn", "v1", "versionNumber", "1",
                "versionOut", "NOT_RETIRED") + ns("Tiny", "publish", "true")), new File(dir, "pub"));
        File full = new File(dir, "full");
        run(src, "export", config("ef.xml", props("contentType", "full", "versionOut", "NOT_RETIRED") + ns("Tiny", "export", "true")), full);
        return full;
    }

    @Test
    void checksumAndIntegrityRules() throws Exception {
        try (Connection src = connect(TestDb.freshParams()); Connection tgt = connect(TestDb.freshParams())) {
            // Each test gets its own temp directory, so dir/full here belongs to this test alone.
            File full = publishedAndExported(src);
            File importFull = data(full, "kbcontent-import-full.xml");
            File concepts = data(full, "DTS_CONCEPT_ARCHIVE.full");
            byte[] original = Files.readAllBytes(concepts.toPath());
            // Heart and Heard have the same length, so the file size is unchanged and only the
            // checksum tells the files apart.
            Files.write(concepts.toPath(), new String(original).replace("Heart", "Heard").getBytes());
            Exception e = assertThrows(IllegalArgumentException.class, () -> run(tgt, "import", importFull, full));
            assertTrue(e.getMessage().contains("Checksum"), e.getMessage());
            // The checksum failure stops the import before anything is written: the target holds
            // no namespace row.
            assertEquals(0, count(tgt, "SELECT COUNT(*) FROM DTS_NAMESPACE"));

            // Restoring the original bytes lets the same import config succeed.
            Files.write(concepts.toPath(), original);
            run(tgt, "import", importFull, full);
            // a full import of a namespace the target already holds is refused
            e = assertThrows(SQLException.class, () -> run(tgt, "import", importFull, full));
            assertTrue(e.getMessage().contains("[Tiny] already exists in target database"), e.getMessage());
        }
    }

    @Test
    void interruptedImportResumes() throws Exception {
        try (Connection src = connect(TestDb.freshParams()); Connection tgt = connect(TestDb.freshParams())) {
            File full = publishedAndExported(src);
            File importFull = data(full, "kbcontent-import-full.xml");
            // a row in the way stops the import at DTS_TERM_ARCHIVE, after the concepts
            sql(tgt, "INSERT INTO DTS_TERM VALUES (" + gid(NS, 200) + ", 999, 'X', 'In the way', 99, 'IN THE WAY', NULL)");
            // The blocking row has Tiny's term key, so loading Tiny's term fails after the
            // concepts are in.
            assertThrows(SQLException.class, () -> run(tgt, "import", importFull, full));
            // The concepts loaded before the failure stay in the target.
            assertEquals(2, count(tgt, "SELECT COUNT(*) FROM DTS_CONCEPT"));
            // The status table keeps one row naming the table where the import stopped.
            assertEquals(1, count(tgt, "SELECT COUNT(*) FROM DTS_IMPORT_STATUS WHERE TABLE_NAME = 'DTS_TERM_ARCHIVE'"));

            // With the blocker gone, the rerun ends with still two concepts and an empty status
            // table, so the resumed import neither duplicates loaded rows nor leaves progress rows
            // behind.
            sql(tgt, "DELETE FROM DTS_TERM");
            run(tgt, "import", importFull, full);
            assertEquals(2, count(tgt, "SELECT COUNT(*) FROM DTS_CONCEPT"));
            assertEquals(1, count(tgt, "SELECT COUNT(*) FROM DTS_TERM WHERE NAME = 'Cardiac organ'"));
            assertEquals(1, count(tgt, "SELECT COUNT(*) FROM DTS_CONCEPT_ASSOCIATION"));
            assertEquals(0, count(tgt, "SELECT COUNT(*) FROM DTS_IMPORT_STATUS"));
        }
    }

    /** namespaces Tiny (10), Other (11) and the association namespace Maps (12) with versions */
    static void mappingNamespaces(Connection c) throws SQLException {
        namespace(c, 10, "Tiny");
        namespace(c, 11, "Other");
        // The Maps namespace holds only the association type used for the mapping rows; it has no
        // concepts of its own.
        sql(c, "INSERT INTO DTS_NAMESPACE VALUES (12, 'Maps', 'C12', NULL, 1, 'F', 'T', 'F', 'O')",
            "INSERT INTO DTS_ASSOCIATION_TYPE VALUES (" + gid(12, 3) + ", 3, 'A3', 'Tiny to Other map', 12, 'C', 'M', 'Other to Tiny map', NULL)");
        // Versions v1 and NOT_RETIRED for each of the three namespaces 10, 11 and 12.
        for (int ns = 10; ns <= 12; ns++) {
            versions(c, ns);
        }
    }

    @Test
    void exportAndImportMappings() throws Exception {
        try (Connection src = connect(TestDb.freshParams()); Connection tgt = connect(TestDb.freshParams())) {
            // Source and target both hold the same three namespaces, so only mapping rows are
            // transferred.
            mappingNamespaces(src);
            mappingNamespaces(tgt);
            // Version gids of Maps: v1 as VERSION_IN and NOT_RETIRED as VERSION_OUT, so the
            // archive rows are open.
            long in = gid(12, 1), out = gid(12, Integer.MAX_VALUE);
            // Archive row 900 points at live row 901, and live row 901 points back through
            // CUR_ARCHIVE_IID 900; the qualifier pair 902 and 903 follows the same pattern and
            // hangs off association 901.
            sql(src, "INSERT INTO DTS_CONCEPT_ASSN_ARCHIVE VALUES (" + gid(12, 900) + ", " + in + ", " + out + ", " + gid(12, 901) + ", "
                    + gid(10, 100) + ", " + gid(12, 3) + ", " + gid(11, 101) + ")",
                "INSERT INTO DTS_CONCEPT_ASSOCIATION VALUES (" + gid(12, 901) + ", " + gid(10, 100) + ", " + gid(12, 3) + ", " + gid(11, 101) + ", " + gid(12, 900) + ")",
                "INSERT INTO DTS_QUALIFIED_CON_ASSN_ARCHIVE VALUES (" + gid(12, 902) + ", " + in + ", " + out + ", " + gid(12, 903) + ", "
                    + gid(12, 901) + ", " + gid(12, 5) + ", 'exact')",
                "INSERT INTO DTS_QUALIFIED_CON_ASSOCIATION VALUES (" + gid(12, 903) + ", " + gid(12, 901) + ", " + gid(12, 5) + ", 'exact', " + gid(12, 902) + ")");
            File map = new File(dir, "map");
            // The roles source, target and association fix the namespace pair in the output names,
            // here 10-11.
            run(src, "export_mappings", config("em.xml", props("contentType", "fullMap", "versionOut", "NOT_RETIRED")
                    + ns("Tiny", "type", "source") + ns("Other", "type", "target") + ns("Maps", "type", "association")), map);
            File mappingDir = new File(map, "data" + File.separator + "mapping");
            assertTrue(new File(mappingDir, "DTS_CONCEPT_ASSN_ARCHIVE-10-11.map").isFile());
            File importMap = new File(mappingDir, "kbmap-import-full-10-11.xml");
            // The import config names Maps as the association namespace.
            assertEquals("Maps", new ConfigFileReader(importMap.getPath()).getAssociationName());

            // The target gets the archive row, the live association pointing at archive 900, and
            // the qualifier with value exact.
            run(tgt, "import_mappings", importMap, map);
            assertEquals(1, count(tgt, "SELECT COUNT(*) FROM DTS_CONCEPT_ASSN_ARCHIVE WHERE TO_CONCEPT_GID = " + gid(11, 101)));
            assertEquals(1, count(tgt, "SELECT COUNT(*) FROM DTS_CONCEPT_ASSOCIATION WHERE CUR_ARCHIVE_IID = " + gid(12, 900)));
            assertEquals(1, count(tgt, "SELECT COUNT(*) FROM DTS_QUALIFIED_CON_ASSOCIATION WHERE VALUE = 'exact'"));
        }
    }

    @Test
    void deleteNamespaceAsksUnlessSkipPause() throws Exception {
        ConnectionParams p = TestDb.freshParams();
        // Saved so the finally block can put back the real standard input after the scripted
        // answers.
        InputStream stdin = System.in;
        try (Connection c = connect(p)) {
            namespace(c, NS, "Tiny");
            namespace(c, 11, "Other");
            // Other's association into Tiny goes with Tiny
            sql(c, "INSERT INTO DTS_CONCEPT_ASSOCIATION VALUES (" + gid(11, 401) + ", " + gid(11, 100) + ", " + gid(11, 3) + ", " + gid(NS, 101) + ", NULL)");
            run(c, "publish_namespace", config("pf.xml", props("contentType", "full", "versionIn", "v1", "versionNumber", "1",
                    "versionOut", "NOT_RETIRED") + ns("Tiny", "publish", "true")), new File(dir, "pub"));
            File del = config("del.xml", ns("Tiny", "delete", "true"));

            // answered n: nothing is deleted, and the run ends without an error
            System.setIn(new ByteArrayInputStream("n\n".getBytes()));
            // The answer n leaves Tiny in place and run returns normally.
            run(connect(p), "delete_namespace", del, dir);
            assertEquals(1, count(c, "SELECT COUNT(*) FROM DTS_NAMESPACE WHERE NAME = 'Tiny'"));

            // With the static flag set no answer is read; the finally block resets it because the
            // flag outlives this test.
            DbContentMgr.defaultSkipPause = true;
            run(c, "delete_namespace", del, dir);
            assertEquals(0, count(c, "SELECT COUNT(*) FROM DTS_NAMESPACE WHERE NAME = 'Tiny'"));
            for (String t : new String[] {"DTS_CONCEPT", "DTS_CONCEPT_ARCHIVE", "DTS_VERSION", "DTS_KIND", "DTS_TERM_ARCHIVE"}) {
                assertEquals(0, count(c, "SELECT COUNT(*) FROM " + t + " WHERE NAMESPACE_ID = 10"), t);
            }
            // No property archive rows remain at all, since Tiny was the only namespace published.
            assertEquals(0, count(c, "SELECT COUNT(*) FROM DTS_INDEXABLE_CON_PROP_ARCHIVE"));
            // Other's two concepts survive the delete.
            assertEquals(2, count(c, "SELECT COUNT(*) FROM DTS_CONCEPT WHERE NAMESPACE_ID = 11"));
            // One association is left: Other's own link between its concepts 100 and 101; its link
            // into Tiny's Lung went with Tiny.
            assertEquals(1, count(c, "SELECT COUNT(*) FROM DTS_CONCEPT_ASSOCIATION"));
        }
        finally {
            DbContentMgr.defaultSkipPause = false;
            System.setIn(stdin);
        }
    }

    /** Ext extends Other, which is listed but not chosen for delete: deleting Tiny keeps Ext */
    @Test
    void deleteKeepsExtensionsOfNamespacesNotChosen() throws Exception {
        ConnectionParams p = TestDb.freshParams();
        InputStream stdin = System.in;
        try (Connection c = connect(p)) {
            namespace(c, NS, "Tiny");
            namespace(c, 11, "Other");
            // Ext (12) is linked to Other (11) through DTS_NAMESPACE_LINKAGE, and Other is listed
            // with delete false.
            sql(c, "INSERT INTO DTS_NAMESPACE VALUES (12, 'Ext', 'C12', NULL, 1, 'F', 'T', 'F', 'E')",
                "INSERT INTO DTS_NAMESPACE_LINKAGE VALUES (12, 11)");
            System.setIn(new ByteArrayInputStream("y\n".getBytes()));
            DbContentMgr.defaultSkipPause = true;
            run(c, "delete_namespace", config("del.xml", ns("Tiny", "delete", "true") + ns("Other", "delete", "false")), dir);
            assertEquals(0, count(c, "SELECT COUNT(*) FROM DTS_NAMESPACE WHERE NAME = 'Tiny'"));
            // Ext survives because the namespace it is linked to was not chosen for delete.
            assertEquals(1, count(c, "SELECT COUNT(*) FROM DTS_NAMESPACE WHERE NAME = 'Ext'"));
        }
        finally {
            DbContentMgr.defaultSkipPause = false;
            System.setIn(stdin);
        }
    }

    /**
     * Defines USER_CONSTRAINTS over H2's INFORMATION_SCHEMA for the current schema: constraint
     * types become the letters P, U, R or C, the referenced constraint and delete rule come from a
     * left join (null when there is no foreign key), and STATUS is always ENABLED.
     */
    static final String USER_CONSTRAINTS = "CREATE OR REPLACE VIEW USER_CONSTRAINTS AS SELECT tc.CONSTRAINT_SCHEMA OWNER, tc.CONSTRAINT_NAME, "
            + "CASE tc.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END CONSTRAINT_TYPE, "
            + "tc.TABLE_NAME, rc.UNIQUE_CONSTRAINT_NAME R_CONSTRAINT_NAME, rc.DELETE_RULE, 'ENABLED' STATUS FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc "
            + "LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc ON rc.CONSTRAINT_SCHEMA = tc.CONSTRAINT_SCHEMA AND rc.CONSTRAINT_NAME = tc.CONSTRAINT_NAME "
            + "WHERE tc.CONSTRAINT_SCHEMA = CURRENT_SCHEMA";
    /**
     * Lists the columns of each key constraint in the current schema, with ORDINAL_POSITION
     * exposed as POSITION.
     */
    static final String USER_CONS_COLUMNS = "CREATE OR REPLACE VIEW USER_CONS_COLUMNS AS SELECT CONSTRAINT_SCHEMA OWNER, CONSTRAINT_NAME, TABLE_NAME, "
            + "COLUMN_NAME, ORDINAL_POSITION POSITION FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE CONSTRAINT_SCHEMA = CURRENT_SCHEMA";

    @Test
    void contentChangeReport() throws Exception {
        try (Connection provider = connect(TestDb.freshParams()); Connection c = connect(TestDb.freshParams())) {
            // the provider retires Tiny's Lung in v2: publish full, delete, publish diff
            namespace(provider, NS, "Tiny");
            File pub = new File(dir, "pub");
            run(provider, "publish_namespace", config("pf.xml", props("contentType", "full", "versionIn", "v1", "versionNumber", "1",
                    "versionOut", "NOT_RETIRED") + ns("Tiny", "publish", "true")), pub);
            // Deleting all associations and then Lung makes the v2 diff publish retire Lung.
            sql(provider, "DELETE FROM DTS_CONCEPT_ASSOCIATION", "DELETE FROM DTS_CONCEPT WHERE CONCEPT_GID = " + gid(NS, 101));
            run(provider, "publish_namespace", config("pd.xml", props("contentType", "diff", "versionIn", "v2", "versionNumber", "2",
                    "versionOut", "NOT_RETIRED") + ns("Tiny", "publish", "true")), pub);

            // the subscriber holds Tiny v1 and the local namespace Local (20), whose concept is associated to Lung
            sql(c, USER_CONSTRAINTS, USER_CONS_COLUMNS);
            namespace(c, NS, "Tiny");
            // The subscriber holds Tiny's rows and versions only; it was never published, so it
            // has no archive rows.
            versions(c, NS);
            sql(c, "INSERT INTO DTS_NAMESPACE VALUES (20, 'Local', 'C20', NULL, 1, 'T', 'T', 'F', 'O')",
                "INSERT INTO DTS_CONCEPT VALUES (" + gid(20, 100) + ", 100, 'L100', 'My lung', 20, " + gid(NS, 1) + ", 'T', 'MY LUNG', NULL)",
                "INSERT INTO DTS_ASSOCIATION_TYPE VALUES (" + gid(20, 3) + ", 3, 'A3', 'Local link', 20, 'C', 'A', 'Linked from', NULL)",
                "INSERT INTO DTS_CONCEPT_ASSOCIATION VALUES (" + gid(20, 400) + ", " + gid(20, 100) + ", " + gid(20, 3) + ", " + gid(NS, 101) + ", NULL)");
            versions(c, 20);
            // Local is flagged local and Tiny nonlocal; the report reads the provider's v2 files
            // in pub.
            run(c, "content_change_report", config("cr.xml", props("versionIn", "v2", "versionOut", "NOT_RETIRED")
                    + ns("Local", "local", "true") + ns("Tiny", "nonlocal", "true")), pub);
            // The report name joins the archive table, the local namespace, the new version and
            // the nonlocal namespace.
            File report = new File(pub, "data" + File.separator + "report" + File.separator + "DTS_CONCEPT_ARCHIVE-Local-v2-Tiny.rep");
            String text = new String(Files.readAllBytes(report.toPath()));
            assertTrue(text.contains("Lung") && text.contains("My lung"), text);
        }
    }

    @Test
    void processesRunAroundTheActionAndVersionOutIsRequired() throws Exception {
        try (Connection c = connect(TestDb.freshParams())) {
            namespace(c, NS, "Tiny");
            File script = new File(dir, "mark.sh");
            // The script appends one line to marks.txt each time it runs.
            Files.write(script.toPath(), "#!/bin/sh\necho run >> marks.txt\n".getBytes());
            script.setExecutable(true);
            File processes = new File(dir, "processes.txt");
            // Lines starting with # are comments; the program line names mark.sh and, after it,
            // dir, where the test then finds marks.txt.
            Files.write(processes.toPath(), ("# one program per line\nmark.sh " + dir.getPath() + "\n").getBytes());
            DbContentMgrOptions options = new DbContentMgrOptions(c, "export",
                    config("ef.xml", props("contentType", "full", "versionOut", "NOT_RETIRED") + ns("Tiny", "export", "true")).getPath());
            options.setDataFolder(dir.getPath());
            // The same list serves as pre- and post-process file, so a successful export runs the
            // script twice.
            options.setPreProcessFileName(processes.getPath());
            options.setPostProcessFileName(processes.getPath());
            new DbContentMgr(options).run();
            // Two lines: one run before and one after the export.
            assertEquals(2, Files.readAllLines(new File(dir, "marks.txt").toPath()).size());
            assertTrue(data(dir, "DTS_CONCEPT_ARCHIVE.full").isFile());

            // Without versionOut the export is refused with IllegalArgumentException.
            Exception e = assertThrows(IllegalArgumentException.class,
                    () -> run(c, "export", config("nv.xml", props("contentType", "full") + ns("Tiny", "export", "true")), dir));
            assertTrue(e.getMessage().contains("version_out is not specified"), e.getMessage());
        }
    }
}
