/*
 * Checks that SQLMessageHandler's main prints a specific message for every UNIQUE constraint in
 * the schema DDL, and that a duplicate namespace name sent through the namespace server comes back
 * with that constraint's message. The first test captures main's printed output and compares it
 * against constraint names scanned from the dts-oracle.xml resource. The second test seeds a fresh
 * database, starts a server for DTS:011 and adds a namespace whose name already exists.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.server.NamespaceServer;
import com.eltelor.testutil.ScriptedInput;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SQLMessageHandler's main over the unique constraints of the schema, and the message a duplicate gets through the
 * server.
 */
public class SQLMessageHandlerTest {

    @Test
    void everyUniqueConstraintOfTheSchemaHasItsMessage() throws Exception {
        // The returned string is what main printed, which the contains checks below search; no
        // scripted input lines are supplied.
        String out = ScriptedInput.run(new String[0], () -> SQLMessageHandler.main(new String[0]));
        InputStream ddl = com.eltelor.dts.db.config.DTSDBConfig.class.getResourceAsStream("dts-oracle.xml");
        // Only constraints written exactly as "CONSTRAINT name UNIQUE" are found; \w+ captures
        // letters, digits and underscores.
        Matcher m = Pattern.compile("CONSTRAINT (\\w+) UNIQUE").matcher(new String(ddl.readAllBytes()));
        int n = 0;
        // n ends as the number of constraints matched; each name must be printed on its own line
        // and map to a message other than the default.
        for (; m.find(); n++) {
            String name = m.group(1);
            assertTrue(out.contains(name + System.lineSeparator()), name);
            assertTrue(!SQLMessageHandler.handleUniqueConstraint(name).equals(SQLMessageHandler.UNIQUE_CONST_MESSAGE_DEFAULT), name);
        }
        // Splitting on the shared phrase gives one more piece than it has occurrences, so three
        // constraints give four pieces; every constraint must therefore print exactly one such
        // message.
        assertEquals(n, out.split("already exists in the knowledgebase for the given").length - 1, out);
        // The name is followed by the platform line separator, while the message itself breaks
        // with a plain "\n".
        assertTrue(out.contains("DTS_TERM_CODE_UK" + System.lineSeparator() + "Term code already exists in the knowledgebase for the given namespace."
                + "\nPlease use a different code."), out);
    }

    @Test
    void duplicateNamespaceNameThroughTheServer() throws Exception {
        ConnectionParams params = TestDb.freshParams();
        try (Connection c = SQL.getConnection(params); Statement st = c.createStatement()) {
            // Authority 1 and namespace 10 named Tiny are seeded so that the later add, which uses
            // a different id (11) and code (C11), collides only on the name.
            st.executeUpdate("INSERT INTO DTS_AUTHORITY VALUES (1, 'Test Authority')");
            st.executeUpdate("INSERT INTO DTS_NAMESPACE VALUES (10, 'Tiny', 'C10', NULL, 1, 'F', 'T', 'F', 'O')");
        }
        try (TestServer server = TestServer.start(params, new String[][] {{"DTS:011", NamespaceServer.class.getName()}})) {
            ServerConnectionSocket conn = server.connect();
            NamespaceQuery q = NamespaceQuery.createInstance(conn);
            Authority a = q.getAuthorities()[0];
            DTSException e = assertThrows(DTSException.class,
                () -> q.addNamespace(new Namespace("Tiny", 11, "C11", a, NamespaceType.THESAURUS, true, false)));
            // The server's error must contain the handler's text for DTS_NAMESPACE_NAME_UK, the
            // constraint a duplicate name violates.
            assertTrue(e.getMessage().contains(SQLMessageHandler.handleUniqueConstraint("DTS_NAMESPACE_NAME_UK")), e.getMessage());
            conn.close();
        }
    }
}
