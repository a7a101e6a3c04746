/*
 * Runs NamespaceStatsGen's main against one shared test database, once with an XML config file
 * that names one namespace and once with scripted console answers that choose all namespaces. Each
 * test checks the single stats-*.txt file the run writes into its JUnit temp directory. database
 * creates and fills the database on first use and keeps its parameters in a static field, so both
 * tests read the same rows. The static PROP_FILENAME is reset to empty after each test so a value
 * left by one run does not carry into the next.
 */
package com.eltelor.dts.db.admin.data;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.testutil.ScriptedInput;
import com.eltelor.testutil.TestDb;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * NamespaceStatsGen's main, with a config file and interactively, on two small namespaces.
 */
public class NamespaceStatsGenTest {
    @TempDir
    File dir;

    /**
     * Shared by both tests; null until the first call to database.
     */
    static ConnectionParams params;

    @AfterEach
    void reset() {
        NamespaceStatsGen.PROP_FILENAME = "";
    }

    /**
     * Synchronized so the database is created only once if tests run in parallel. Keys are built
     * as the namespace id shifted left 47 bits ORed with the local id, for example 10L << 47 | 100
     * for Heart.
     */
    static synchronized ConnectionParams database() throws Exception {
        if (params == null) {
            params = TestDb.freshParams();
            try (Connection c = SQL.getConnection(params); Statement st = c.createStatement()) {
                st.executeUpdate("INSERT INTO DTS_AUTHORITY VALUES (1, 'Test Authority')");
                st.executeUpdate("INSERT INTO DTS_NAMESPACE VALUES (10, 'Tiny', 'C10', NULL, 1, 'F', 'T', 'F', 'O')");
                st.executeUpdate("INSERT INTO DTS_NAMESPACE VALUES (11, 'Other', 'C11', NULL, 1, 'F', 'T', 'F', 'O')");
                st.executeUpdate("INSERT INTO DTS_CONCEPT VALUES (" + (10L << 47 | 100) + ", 100, 'C100', 'Heart', 10, NULL, 'T', 'HEART', NULL)");
                st.executeUpdate("INSERT INTO DTS_VERSION VALUES (" + (10L << 47 | 1) + ", 1, 'V1', 'v1', 10, CURRENT_TIMESTAMP)");
                st.executeUpdate("INSERT INTO DTS_PROPERTY_TYPE VALUES (11, 2, 'P2', 'Definition', 10, 'I', 'C', 'F', NULL)");
            }
        }
        return params;
    }

    /** the one statistics file written into dir */
    String statsFile() throws Exception {
        // Accepts only names starting with stats- and ending with .txt; exactly one must exist,
        // which holds because each test runs main once in its own temp directory.
        File[] files = dir.listFiles((d, n) -> n.startsWith("stats-") && n.endsWith(".txt"));
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()));
    }

    @Test
    void statisticsOfOneNamespaceFromConfig() throws Exception {
        ConnectionParams p = database();
        File cfg = new File(dir, "nsstats.xml");
        // The connection properties are copied from the test database parameters, and the config
        // lists only Tiny.
        Files.write(cfg.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE dtsconfig SYSTEM \"http://eltelor.com/dtd/dts/dtsconfig.dtd\">\n<dtsconfig>\n"
                + "<connection><property name=\"type\" value=\"oracle\"/><property name=\"user\" value=\"" + p.getUserName() + "\"/>"
                + "<property name=\"pass\" value=\"" + p.getPassword() + "\"/><property name=\"host\" value=\"" + p.getHostName() + "\"/>"
                + "<property name=\"databasePort\" value=\"" + p.getPort() + "\"/><property name=\"databaseName\" value=\"" + p.getInstance() + "\"/></connection>\n"
                + "<namespace name=\"Tiny\"/>\n</dtsconfig>\n").getBytes());
        // -name gives a path inside dir, so the stats file written from it lands where statsFile
        // looks.
        NamespaceStatsGen.main(new String[] {"-c", cfg.getPath(), "-name", new File(dir, "stats").getPath()});
        String text = statsFile();
        // Tiny has one concept and version v1; Other must not appear, since only Tiny is named in
        // the config.
        assertTrue(text.contains("Name=\"Tiny\"") && text.contains("v1") && text.contains("Total concepts = 1") && !text.contains("Other"), text);
    }

    @Test
    void statisticsOfAllNamespacesInteractively() throws Exception {
        ConnectionParams p = database();
        // type, user, password, host, port, instance, driver and URL template (defaults), then 1: all namespaces
        ScriptedInput.run(new String[] {"oracle", p.getUserName(), p.getPassword(), p.getHostName(), p.getPort(), p.getInstance(), "", "", "1"},
                () -> NamespaceStatsGen.main(new String[] {"-name", new File(dir, "stats").getPath()}));
        String text = statsFile();
        // Choosing all namespaces puts both Tiny and Other in the file.
        assertTrue(text.contains("Tiny") && text.contains("Other"), text);
    }
}
