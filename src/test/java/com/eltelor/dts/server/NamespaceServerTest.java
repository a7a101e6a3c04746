/*
 * Checks NamespaceServer behavior on stored versions, extension namespaces, duplicate ids and
 * write refusal. Unlike the other server tests, each test makes its own database with
 * ConceptFixture and its own server in try-with-resources, so the namespaces added in one test are
 * not visible to the other. The first test reads an inserted version, adds and finds an extension,
 * and hits the duplicate id; the second connects as an account on an authenticated server, reads
 * successfully and has each namespace and authority write refused.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.ContentVersion;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * NamespaceServer rules beyond the plain jobs: stored content versions, extending namespaces, the
 * refusal of a duplicate id, and the authenticated server refusing the namespace writes.
 */
class NamespaceServerTest
{
    /**
     * Header-to-class table used to start both servers.
     */
    static final String[][] SERVERS = {{"DTS:011", NamespaceServer.class.getName()}};

    @Test
    void versionsExtensionsAndDuplicateId() throws Exception
    {
        ConnectionParams params = TestDb.freshParams();
        ConceptFixture.load(params);
        Connection c = SQL.getConnection(params);
        Statement st = c.createStatement();
        // The version row goes straight into the database for namespace 10 before the server
        // starts.
        st.executeUpdate("insert into dts_version (gid, id, code, name, namespace_id, release_date) values (1, 3, 'V3', '2004a', 10, TIMESTAMP '2004-03-15 00:00:00')");
        st.close();
        c.close();
        try (TestServer server = TestServer.start(params, SERVERS)) {
            ServerConnectionSocket conn = server.connect();
            NamespaceQuery q = NamespaceQuery.createInstance(conn);
            ContentVersion[] versions = q.getVersions(10);
            assertEquals("2004a", versions[0].getName());
            // Only the day is compared, formatted from the returned release date.
            assertEquals("2004-03-15", new SimpleDateFormat("yyyy-MM-dd").format(versions[0].getReleaseDate()));

            Authority a = q.getAuthorities()[0];
            // This constructor takes the linked namespace id 10, which getLinkedNamespaceId then
            // reports.
            assertTrue(q.addNamespace(new Namespace("Extension", 32770, "EXT", a, NamespaceType.ONTYLOG_EXTENSION, 10, true, true)));
            assertEquals(10, q.findNamespaceById(32770).getLinkedNamespaceId());
            // Namespace 10 now has exactly one extending namespace, the one just added.
            assertArrayEquals(new int[] {32770}, q.getExtendingNamespaces(10));

            DTSException e = assertThrows(DTSException.class,
                () -> q.addNamespace(new Namespace("Another", 10, "ANO", a, NamespaceType.THESAURUS, true, false)));
            assertTrue(e.getMessage().contains("already exists"), e.getMessage());
            conn.close();
        }
    }

    @Test
    void authenticatedServerRefusesNamespaceWrites() throws Exception
    {
        ConnectionParams params = TestDb.freshParams();
        ConceptFixture.load(params);
        ConceptFixture.addWriterOf12(params, "writer", "pw");
        Properties settings = new Properties();
        settings.setProperty("authenticated", "true");
        try (TestServer server = TestServer.start(params, SERVERS, settings)) {
            ServerConnectionSecureSocket conn = server.connect("writer", "pw");
            NamespaceQuery q = NamespaceQuery.createInstance(conn);
            Namespace other = q.findNamespaceById(12);
            assertEquals("Other", other.getName());
            // The writer can read both namespaces even though writes are refused.
            assertEquals(2, q.getNamespaces().length);
            Authority a = q.getAuthorities()[0];
            DTSException e = assertThrows(DTSException.class, () -> q.updateNamespaceWritability(other, false));
            assertTrue(e.getMessage().contains("Unauthorized user for updating namespace."), e.getMessage());
            assertThrows(DTSException.class,
                () -> q.addNamespace(new Namespace("New", 30, "NEW", a, NamespaceType.THESAURUS, true, false)));
            assertThrows(DTSException.class, () -> q.deleteNamespaceById(12));
            assertThrows(DTSException.class, () -> q.addAuthority(new Authority("New", 5)));
            assertThrows(DTSException.class, () -> q.deleteAuthorityById(1));
            // Namespace 12 is still writable, so the refused update changed nothing.
            assertTrue(q.findNamespaceById(12).isWritable());
            conn.close();
        }
    }
}
