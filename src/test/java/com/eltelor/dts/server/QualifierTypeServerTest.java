/*
 * Exercises qualifier-type requests end to end: one TermServer over a fresh test database is
 * shared by every test through a TermQuery on a socket connection. Each test adds, finds, updates,
 * lists or deletes types and checks the answers. The server, database and connection stay up for
 * the whole class, and test order is not fixed. So each test works in its own namespace id (11,
 * 12, 14 and so on), and rows from one test cannot change another's counts or lookups. The
 * permission test instead builds its own database and an authenticated server, with a user allowed
 * to write only one of two namespaces.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.db.UserManager;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The QualifierTypeMenuTest jobs: qualifier types through TermQuery on the running term server
 * (DTS:012, which inherits the QualifierTypeServer requests).
 */
class QualifierTypeServerTest
{
    /**
     * Shared by all tests: set once in start and released in stop, so no test may close the
     * connection or stop the server.
     */
    static TestServer server;
    static ServerConnectionSocket conn;
    static TermQuery query;

    @BeforeAll
    static void start() throws Exception
    {
        // Maps the key DTS:012 to TermServer; freshParams gives this class a database of its own.
        server = TestServer.start(TestDb.freshParams(), new String[][] {{"DTS:012", TermServer.class.getName()}});
        conn = server.connect();
        query = TermQuery.createInstance(conn);
    }

    @AfterAll
    static void stop() throws Exception
    {
        conn.close();
        server.stop();
    }

    @Test
    void addGivesTheNewIdAndCode() throws Exception
    {
        // An id of -1 and an empty code are left for the server to fill in; the test expects the
        // code to be Q followed by the assigned id, so id 7 would give Q7.
        QualifierType qt = query.addQualifierType(new QualifierType("Added", -1, "", 11, QualifiesItemType.TERM_ASSOCIATION));
        assertEquals("Added", qt.getName());
        assertEquals("Q" + qt.getId(), qt.getCode());
        assertEquals(QualifiesItemType.TERM_ASSOCIATION, qt.getQualifies());
    }

    @Test
    void findByNameIdAndCode() throws Exception
    {
        // Here id 40 and code F40 are given and kept; lookups are scoped by namespace, so asking
        // for id 40 in namespace 13 gives null rather than this type from 12.
        QualifierType qt = query.addQualifierType(new QualifierType("Found", 40, "F40", 12, QualifiesItemType.CONCEPT_PROPERTY));
        assertEquals(qt, query.findQualifierTypeByName("Found", 12));
        assertEquals("Found", query.findQualifierTypeById(40, 12).getName());
        assertEquals("Found", query.findQualifierTypeByCode("F40", 12).getName());
        assertNull(query.findQualifierTypeById(40, 13));
    }

    @Test
    void updateChangesNameCodeAndKind() throws Exception
    {
        QualifierType old = query.addQualifierType(new QualifierType("Old", -1, "", 14, QualifiesItemType.TERM_PROPERTY));
        // The replacement carries the old id, so the same type is changed in place: the old name
        // no longer resolves, and the kind moves from TERM_PROPERTY to CONCEPT_ASSOCIATION.
        QualifierType updated = query.updateQualifierType(old,
                new QualifierType("New", old.getId(), "NEW", 14, QualifiesItemType.CONCEPT_ASSOCIATION));
        assertEquals("NEW", updated.getCode());
        assertNull(query.findQualifierTypeByName("Old", 14));
        assertEquals(QualifiesItemType.CONCEPT_ASSOCIATION, query.findQualifierTypeByName("New", 14).getQualifies());
    }

    @Test
    void deleteRemovesTheType() throws Exception
    {
        QualifierType qt = query.addQualifierType(new QualifierType("Gone", -1, "", 15, QualifiesItemType.TERM_PROPERTY));
        // Deleting an unused type answers true, and a later lookup by its name gives null.
        assertTrue(query.deleteQualifierType(qt));
        assertNull(query.findQualifierTypeByName("Gone", 15));
    }

    @Test
    void listsByKindAndNamespace() throws Exception
    {
        // Four types of different kinds go into namespace 16 and one term-association type into
        // 17. The per-namespace lists therefore hold one entry each, while the all-namespace lists
        // can also hold types from other tests.
        int ns = 16;
        query.addQualifierType(new QualifierType("cp", -1, "", ns, QualifiesItemType.CONCEPT_PROPERTY));
        query.addQualifierType(new QualifierType("tp", -1, "", ns, QualifiesItemType.TERM_PROPERTY));
        query.addQualifierType(new QualifierType("ca", -1, "", ns, QualifiesItemType.CONCEPT_ASSOCIATION));
        query.addQualifierType(new QualifierType("ta", -1, "", ns, QualifiesItemType.TERM_ASSOCIATION));
        query.addQualifierType(new QualifierType("ta2", -1, "", ns + 1, QualifiesItemType.TERM_ASSOCIATION));
        assertEquals("cp", query.getConceptPropertyQualifierTypes(ns)[0].getName());
        assertEquals(1, query.getTermPropertyQualifierTypes(ns).length);
        assertEquals(1, query.getConceptAssociationQualifierTypes(ns).length);
        assertEquals(1, query.getTermAssociationQualifierTypes(ns).length);
        // count accepts namespaces 16 and 17, so the term-association total is ta plus ta2, giving
        // 2; for all types it is cp, tp, ca, ta and ta2, giving 5.
        assertEquals(2, count(query.getAllTermAssociationQualifierTypes(), ns));
        // These lists span every namespace and other tests add types of these kinds elsewhere, so
        // only a lower bound is checked.
        assertTrue(query.getAllConceptPropertyQualifierTypes().length >= 1);
        assertTrue(query.getAllTermPropertyQualifierTypes().length >= 1);
        assertTrue(query.getAllConceptAssociationQualifierTypes().length >= 1);
        assertEquals(5, count(query.getAllQualifierTypes(), ns));
    }

    /**
     * Counts the entries whose namespace is ns or ns + 1, the two namespaces
     * listsByKindAndNamespace fills, so entries from any other test are skipped.
     */
    private static int count(QualifierType[] types, int ns)
    {
        int n = 0;
        for (int i = 0; i < types.length; i++) {
            n += types[i].getNamespaceId() == ns || types[i].getNamespaceId() == ns + 1 ? 1 : 0;
        }
        return n;
    }

    @Test
    void duplicateNameOrCodeIsRefused() throws Exception
    {
        // The first add sets name Twice and code TW in namespace 18. The next two adds each clash
        // on only one of them, so each error message is matched alone: the same name with an empty
        // code, then a new name with code TW.
        query.addQualifierType(new QualifierType("Twice", -1, "TW", 18, QualifiesItemType.TERM_PROPERTY));
        DTSException e = assertThrows(DTSException.class, () ->
                query.addQualifierType(new QualifierType("Twice", -1, "", 18, QualifiesItemType.TERM_PROPERTY)));
        assertTrue(e.getMessage().contains("Qualifier type name already exists in the knowledgebase for the given namespace."),
                e.getMessage());
        e = assertThrows(DTSException.class, () ->
                query.addQualifierType(new QualifierType("Other", -1, "TW", 18, QualifiesItemType.TERM_PROPERTY)));
        assertTrue(e.getMessage().contains("Please use a different code."), e.getMessage());
    }

    @Test
    void aTypeInUseIsNotDeleted() throws Exception
    {
        // The type becomes in use by qualifying a stored property. A term property type, a term,
        // and a property carrying a DTSQualifier of qt are all put in namespace 19 before the
        // delete is tried.
        QualifierType qt = query.addQualifierType(new QualifierType("Used", -1, "", 19, QualifiesItemType.TERM_PROPERTY));
        DTSPropertyType pt = query.addPropertyType(new DTSPropertyType("Note", -1, "", 19,
                PropertyValueSize.INDEXABLE, ModifiesItemType.TERM, false));
        Term term = query.addTerm(new Term("qualified", 19));
        DTSProperty p = new DTSProperty(pt, "value");
        p.addQualifier(new DTSQualifier(qt, "why"));
        query.addProperty(term, p);
        // Unlike deleting an unused type, which answers true, deleting one in use throws, and the
        // type is still found afterwards.
        DTSException e = assertThrows(DTSException.class, () -> query.deleteQualifierType(qt));
        assertTrue(e.getMessage().contains("is in use"), e.getMessage());
        assertNotNull(query.findQualifierTypeByName("Used", 19));
    }

    @Test
    void writesNeedPermissionOnTheNamespace() throws Exception
    {
        // Uses a database of its own rather than the shared one, because addWriter writes
        // namespaces, users and permissions into it before this server starts.
        ConnectionParams params = TestDb.freshParams();
        // Namespace 21 is created without a write permission for the user, and 22 with one; both
        // rows set is_writeable to 'T', so the two differ only in the user's permission.
        addWriter(params, "writer", "pw", 21, new int[] {22});
        // The server started with authenticated() is reached through a
        // ServerConnectionSecureSocket with the writer's name and password; try-with-resources
        // stops it even when an assertion fails.
        try (TestServer secure = TestServer.start(params, new String[][] {{"DTS:012", TermServer.class.getName()}},
                authenticated())) {
            ServerConnectionSecureSocket c = secure.connect("writer", "pw");
            TermQuery q = TermQuery.createInstance(c);
            DTSException e = assertThrows(DTSException.class, () ->
                    q.addQualifierType(new QualifierType("No", -1, "", 21, QualifiesItemType.TERM_PROPERTY)));
            assertTrue(e.getMessage().contains("no permission"), e.getMessage());
            assertEquals("Yes", q.addQualifierType(new QualifierType("Yes", -1, "", 22, QualifiesItemType.TERM_PROPERTY)).getName());
            c.close();
        }
    }

    /**
     * Start-up properties with authenticated set to true, passed as the third argument to
     * TestServer.start.
     */
    static Properties authenticated()
    {
        Properties p = new Properties();
        p.setProperty("authenticated", "true");
        return p;
    }

    /**
     * Adds the namespaces and, with UserManager, a user who may write only the writable ones.
     */
    static void addWriter(ConnectionParams params, String user, String pass, int readOnlyNs, int[] writable) throws Exception
    {
        // One JDBC connection serves both the namespace inserts and UserManager, and it is closed
        // at the end.
        Connection c = SQL.getConnection(params);
        Statement st = c.createStatement();
        // The ids are ints, so the concatenated SQL holds only digits and the fixed ns prefix; id
        // 21 gets the name ns21.
        st.executeUpdate("insert into dts_namespace (id, name, is_writeable) values (" + readOnlyNs + ", 'ns" + readOnlyNs + "', 'T')");
        for (int i = 0; i < writable.length; i++) {
            st.executeUpdate("insert into dts_namespace (id, name, is_writeable) values (" + writable[i] + ", 'ns" + writable[i] + "', 'T')");
        }
        st.close();
        UserManager um = new UserManager(false);
        um.setConnection(c);
        // The user and permission tables are created before the user and its permissions are
        // added.
        um.createUserTable();
        um.createPermissionTable();
        um.addUser(user, pass);
        for (int i = 0; i < writable.length; i++) {
            // A permission names a namespace by its id as a string, for example "22"; the
            // read-only namespace gets none.
            um.addPermission(user, String.valueOf(writable[i]));
        }
        c.close();
    }
}
