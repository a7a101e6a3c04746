/*
 * Seeds namespace 40, plus namespace 41 for the permission test, once per class and runs one
 * shared server with the concept-edit and classify-details services. Each definition edit goes
 * through OntylogExtConceptQuery. After each edit the test reads the stored rows with plain SQL
 * through query(), then calls assertMarked(), which both checks and resets the namespace's
 * classify-required mark, so each check sees only the edits made since the last reset. All tests
 * share one database, server and connection. The two role tests work on different concepts
 * (Disorder and Carditis), so their stored role rows do not mix.
 */
package com.eltelor.dts.client.concept;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.classifier.ClassifyDetailsQuery;
import com.eltelor.dts.db.UserManager;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Definition edits through OntylogExtConceptQuery on the running OntylogExtConceptServer
 * (DTS:017); each edit sets the namespace's classify-required mark, read through
 * ClassifyDetailsQuery (DTS:018). Fixture: namespace 40 with kind K, role type "site" (range K)
 * and the concepts Root, Disorder, Heart, Lung &lt; Root and Carditis &lt; Disorder, all of kind K.
 */
class OntylogExtConceptQueryTest
{
    private static final int NS = 40;
    private static TestServer server;
    private static ServerConnectionSocket conn;
    private static ConnectionParams params;
    /**
     * Both services are needed: edits go to DTS:017, and assertMarked() reads through DTS:018. The
     * permission test starts a second server from this same list.
     */
    private static String[][] servers = {{"DTS:017", "com.eltelor.dts.server.OntylogExtConceptServer"},
        {"DTS:018", "com.eltelor.dts.server.ClassifyDetailsServer"}};
    /**
     * These are client-side copies of the fixture's kind and role type, with the ids, codes and
     * names inserted in start(), so roles built from SITE refer to rows that exist.
     */
    private static final Kind K = new Kind("K", 1, "K", NS, false);
    private static final DTSRoleType SITE = new DTSRoleType("site", 1, "R1", NS, K, K, null, null);

    @BeforeAll
    static void start() throws Exception
    {
        params = TestDb.freshParams();
        // Index i is concept id i, and slot 0 is unused so ids start at 1. parents[i] is the id of
        // concept i's superconcept: Disorder, Heart and Lung sit under Root (1), and Carditis
        // under Disorder (2).
        String[] names = {null, "Root", "Disorder", "Heart", "Lung", "Carditis"};
        int[] parents = {0, 0, 1, 1, 1, 2};
        List<String> sql = new ArrayList<String>();
        sql.add("insert into dts_namespace values (40, 'N40', 'N40', 'C', 1, 'T', 'T', 'F', 'O'), (41, 'N41', 'N41', 'C', 1, 'T', 'T', 'F', 'O')");
        sql.add("insert into dts_kind values (" + gid(1) + ", 1, 'K', 'K', 40, 'F')");
        sql.add("insert into dts_role_type (type_gid, id, code, name, namespace_id, domain_kind_gid, range_kind_gid) values ("
            + gid(1) + ", 1, 'R1', 'site', 40, " + gid(1) + ", " + gid(1) + ")");
        for (int i = 1; i < names.length; i++) {
            // value_u holds the upper-cased name, e.g. 'CARDITIS' for id 5; every concept is
            // primitive 'T' and of kind K.
            sql.add("insert into dts_concept (concept_gid, id, code, name, namespace_id, kind_gid, primitive, value_u) values ("
                + gid(i) + ", " + i + ", 'K" + i + "', '" + names[i] + "', 40, " + gid(1) + ", 'T', '" + names[i].toUpperCase() + "')");
            // Root (id 1) is the top, so it gets no defining-concept row and its parents entry is
            // never read.
            if (i > 1) {
                sql.add("insert into dts_defining_concept (concept_gid, superconcept_gid) values (" + gid(i) + ", " + gid(parents[i]) + ")");
            }
        }
        sql(sql.toArray(new String[0]));
        server = TestServer.start(params, servers);
        conn = server.connect();
    }

    @AfterAll
    static void stop() throws Exception
    {
        conn.close();
        server.close();
    }

    private static long gid(int id)
    {
        return GidGenerator.getGID(NS, id);
    }

    /**
     * Runs the statements in order on one statement of a new connection, which is closed even if a
     * statement fails; a failure stops the remaining statements.
     */
    private static void sql(String... statements) throws Exception
    {
        Connection c = SQL.getConnection(params);
        try (Statement st = c.createStatement()) {
            for (String s : statements) {
                st.executeUpdate(s);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Joins the first column of every row with commas, e.g. 'Disorder,Heart'. A result with no
     * rows gives the empty string, which the tests use to show a row is gone.
     */
    private static String query(String q) throws Exception
    {
        Connection c = SQL.getConnection(params);
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(q)) {
            StringBuilder b = new StringBuilder();
            while (rs.next()) {
                b.append(b.length() == 0 ? "" : ",").append(rs.getString(1));
            }
            return b.toString();
        } finally {
            c.close();
        }
    }

    /** Asserts that the last edit set the classify-required mark, then clears it. */
    private static void assertMarked() throws Exception
    {
        assertTrue(ClassifyDetailsQuery.createInstance(conn).getClassifyDetail(NS).isClassifyRequired());
        // The mark is reset here, so the next assertMarked() passes only if a later edit sets it
        // again.
        sql("update dts_classify_monitor set classify_required = 'N' where namespace_id = 40");
    }

    /**
     * Builds a local OntylogConcept with kind K that stands for fixture concept id without reading
     * it from the server. Its code follows the fixture's 'K' + id pattern.
     */
    private static OntylogConcept concept(String name, int id)
    {
        OntylogConcept c = new OntylogConcept(name, id, "K" + id, NS);
        c.setFetchedKind(K);
        return c;
    }

    /**
     * Returns the names of the stored superconcepts of concept id, sorted by name.
     */
    private static String definingParents(int id) throws Exception
    {
        return query("select c.name from dts_defining_concept d, dts_concept c where d.concept_gid = " + gid(id)
            + " and c.concept_gid = d.superconcept_gid order by c.name");
    }

    /**
     * Returns each stored defining role of concept id as value-concept name, modifier id and role
     * group, e.g. 'Heart:2:0', sorted by value-concept name.
     */
    private static String definingRoles(int id) throws Exception
    {
        return query("select c.name || ':' || r.modifier_id || ':' || r.rolegroup from dts_defining_role r, dts_concept c where r.concept_gid = "
            + gid(id) + " and c.concept_gid = r.value_concept_gid order by c.name");
    }

    @Test
    void addUpdateDeleteConcept() throws Exception
    {
        OntylogExtConceptQuery q = OntylogExtConceptQuery.createInstance(conn);
        // Id -1 and an empty code are sent, and the server assigns the positive id checked next.
        DTSConcept added = q.addConcept(new DTSConcept("Valve", -1, "", NS));
        assertTrue(added.getId() > 0);
        assertMarked();
        DTSConcept changed = q.updateConcept(added, new DTSConcept("Heart valve", added.getId(), added.getCode(), NS));
        assertEquals("Heart valve", changed.getName());
        assertEquals("Heart valve", query("select name from dts_concept where concept_gid = " + gid(added.getId())));
        assertTrue(q.deleteConcept(changed));
        // No row is left, so query() yields the empty string.
        assertEquals("", query("select name from dts_concept where concept_gid = " + gid(added.getId())));
        // This check covers the update and the delete together, since the mark was last cleared
        // after the add.
        assertMarked();
    }

    @Test
    void primitiveAndDefiningConcepts() throws Exception
    {
        OntylogExtConceptQuery q = OntylogExtConceptQuery.createInstance(conn);
        OntylogConcept carditis = concept("Carditis", 5);
        // The local copy is given the Disorder parent that the stored row already has, so the
        // parent lists below start from 'Disorder'.
        carditis.addDefiningConcept(concept("Disorder", 2));
        assertTrue(q.updatePrimitive(carditis, false));
        assertEquals("F", query("select primitive from dts_concept where concept_gid = " + gid(5)));
        assertMarked();

        assertTrue(q.addDefiningConcept(carditis, concept("Heart", 3)));
        assertEquals("Disorder,Heart", definingParents(5));
        assertMarked();
        // Replacing Heart with Lung also changes the local copy, which no longer lists Heart.
        assertTrue(q.updateDefiningConcept(carditis, concept("Heart", 3), concept("Lung", 4)));
        assertFalse(carditis.containsDefiningConcept(concept("Heart", 3)));
        assertEquals("Disorder,Lung", definingParents(5));
        assertMarked();
        assertTrue(q.deleteDefiningConcept(carditis, concept("Lung", 4)));
        assertEquals("Disorder", definingParents(5));
        assertMarked();
    }

    @Test
    void definingRolesAndRoleGroups() throws Exception
    {
        OntylogExtConceptQuery q = OntylogExtConceptQuery.createInstance(conn);
        OntylogConcept disorder = concept("Disorder", 2);
        DTSRole heart = new DTSRole(SITE, concept("Heart", 3), RoleModifier.SOME, 0);
        DTSRole lung = new DTSRole(SITE, concept("Lung", 4), RoleModifier.ALL, 0);
        assertTrue(q.addDefiningRole(disorder, heart));
        // the modifier is stored as given (it arrives at the Db as its roleTypeId argument)
        assertEquals("Heart:2:0", definingRoles(2));
        assertMarked();
        assertTrue(q.updateDefiningRole(disorder, heart, lung));
        assertFalse(disorder.containsRole(heart));
        // As the two asserts show, SOME is stored as modifier 2 and ALL as 1. The update replaced
        // the Heart row with a Lung row.
        assertEquals("Lung:1:0", definingRoles(2));
        assertMarked();
        // add it again through a fresh copy of the concept
        assertTrue(q.addDefiningRole(concept("Disorder", 2), heart));
        assertMarked();

        // Both roles go into group 1, and both stored rows now carry group 1.
        assertEquals(1, q.createRoleGroup(disorder, new DTSRole[] {heart, lung}));
        assertEquals("Heart:2:1,Lung:1:1", definingRoles(2));
        assertMarked();
        // Ungrouping group 1 puts both rows back to group 0.
        q.ungroupRoleGroup(disorder, 1);
        assertEquals("Heart:2:0,Lung:1:0", definingRoles(2));
        assertMarked();

        // updateDefiningRole took heart out of the local disorder copy. Here it is put back with
        // group 0, matching its stored row after the ungroup, before the delete below.
        heart.setGroupNum(0);
        disorder.addDefiningRole(heart);
        assertTrue(q.deleteDefiningRole(disorder, heart));
        assertEquals("Lung:1:0", definingRoles(2));
        assertMarked();
    }

    @Test
    void deletingARoleFromAGroupOfTwoRenumbersLaterGroupsOnce() throws Exception
    {
        OntylogExtConceptQuery q = OntylogExtConceptQuery.createInstance(conn);
        OntylogConcept carditis = concept("Carditis", 5);
        DTSRole heart = new DTSRole(SITE, concept("Heart", 3), RoleModifier.SOME, 0);
        DTSRole lung = new DTSRole(SITE, concept("Lung", 4), RoleModifier.ALL, 0);
        DTSRole root = new DTSRole(SITE, concept("Root", 1), RoleModifier.SOME, 0);
        DTSRole disorder = new DTSRole(SITE, concept("Disorder", 2), RoleModifier.SOME, 0);
        for (DTSRole r : new DTSRole[] {heart, lung, root, disorder}) {
            assertTrue(q.addDefiningRole(carditis, r));
        }
        // Groups are numbered in creation order: {Heart, Lung} is 1, {Root} is 2 and {Disorder} is
        // 3.
        assertEquals(1, q.createRoleGroup(carditis, new DTSRole[] {heart, lung}));
        assertEquals(2, q.createRoleGroup(carditis, new DTSRole[] {root}));
        assertEquals(3, q.createRoleGroup(carditis, new DTSRole[] {disorder}));
        carditis.addDefiningRole(heart);
        // Removing Heart leaves Lung alone in group 1, so Lung drops to group 0. Each later group
        // moves down by one: Root goes from 2 to 1 and Disorder from 3 to 2, as the expected
        // string shows.
        assertTrue(q.deleteDefiningRole(carditis, heart));
        assertEquals("Disorder:2:2,Lung:1:0,Root:2:1", definingRoles(5));
    }

    @Test
    void inheritedPropertyRequests() throws Exception
    {
        OntylogExtConceptQuery q = OntylogExtConceptQuery.createInstance(conn);
        // As with concepts, id -1 and an empty code are sent. The returned type is the one the new
        // property refers to.
        DTSPropertyType pt = q.addPropertyType(new DTSPropertyType("Status", -1, "", NS,
            PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false));
        DTSConcept lung = q.findConceptByName("Lung", NS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        q.addProperty(lung, new DTSProperty(pt, "current"));
        // The concept is re-read with ALL_ATTRIBUTES so the fetched properties include the one
        // just added; the first read used NO_ATTRIBUTES.
        DTSConcept read = q.findConceptByName("Lung", NS, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
        assertEquals("current", read.getFetchedProperties()[0].getValue());
    }

    @Test
    void editWithoutPermissionIsRefused() throws Exception
    {
        Connection c = SQL.getConnection(params);
        UserManager um = new UserManager(false);
        um.setConnection(c);
        // Creates the user and permission tables in the shared database, then a user whose only
        // permission is for '41', not namespace 40.
        um.createUserTable();
        um.createPermissionTable();
        um.addUser("other", "pw");
        um.addPermission("other", "41");
        c.close();
        Properties settings = new Properties();
        settings.setProperty("authenticated", "true");
        // A second server runs over the same database with authentication on, while the shared
        // unauthenticated server stays up.
        try (TestServer secure = TestServer.start(params, servers, settings)) {
            ServerConnectionSecureSocket s = secure.connect("other", "pw");
            OntylogExtConceptQuery q = OntylogExtConceptQuery.createInstance(s);
            DTSException e = assertThrows(DTSException.class, () -> q.updatePrimitive(concept("Lung", 4), false));
            // The refusal arrives wrapped. Its nested exception carries the 'no permission' text,
            // which doubles as the failure message if the check fails.
            assertTrue(e.getNestedException().getMessage().contains("no permission"), e.getNestedException().getMessage());
            // Lung keeps primitive 'T' from the fixture, so the refused edit wrote nothing.
            assertEquals("T", query("select primitive from dts_concept where concept_gid = " + gid(4)));
            s.close();
        }
    }
}
