/*
 * Seeds three namespaces directly by SQL, then starts one shared server with the classifier and
 * its details service. The tests check inferred parents, cycle and equivalence errors, listener
 * events, missing kinds and parents, and the permission check through the client queries. Every
 * fixture row goes in before the server starts. The server connection and the plain JDBC helpers
 * read and write the same database, so tests can assert on tables the classifier fills. Only
 * namespace 30 classifies successfully; 31 and 32 are built to fail, and the menu test deletes
 * namespace 30's computed parents first so its result cannot come from another test's run.
 */
package com.eltelor.dts.client.classifier;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.events.ClassifyEvent;
import com.eltelor.dts.db.UserManager;
import com.eltelor.dts.test.interactive.FrontMenuTest;
import com.eltelor.testutil.ScriptedInput;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.io.File;
import java.io.FileWriter;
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
 * Classification (ClassifyServer DTS:016) and its details (ClassifyDetailsServer DTS:018)
 * through ClassifyQuery and ClassifyDetailsQuery on the running server. Fixture (each namespace
 * one kind K; role "site" is a sub role of "location"):
 * namespace 30: Root; Disorder, Site &lt; Root; Heart &lt; Site; HeartMuscle &lt; Heart;
 * HeartDisease = Disorder and location Heart; HeartMuscleDisease = Disorder and group(site HeartMuscle);
 * Myocarditis (primitive) &lt; Disorder with site HeartMuscle; Lonely (no kind, no parent).
 * namespace 31: A &lt; Root with site B, B &lt; A (a cycle). namespace 32: D1 = D2 = Disorder and location Heart.
 */
class ClassifyQueriesTest
{
    /**
     * ONT, CYC and EQ are the three fixture namespace ids; LOCATION and SITE are the local ids of
     * the two role types, which exist only in namespace 30 and are reached from every namespace
     * through gid(ONT, role).
     */
    static final int ONT = 30, CYC = 31, EQ = 32;
    static final int LOCATION = 1, SITE = 2;
    private static TestServer server;
    private static ServerConnectionSocket conn;
    private static ConnectionParams params;
    private static String[][] servers;

    @BeforeAll
    static void start() throws Exception
    {
        params = TestDb.freshParams();
        List<String> sql = new ArrayList<String>();
        // Each namespace gets its namespace row, kind 1 and primitive concept 1 "Root"; both kind
        // and Root use local id 1, so gid(ns, 1) names each of them in its own table.
        for (int ns = ONT; ns <= EQ; ns++) {
            sql.add("insert into dts_namespace values (" + ns + ", 'N" + ns + "', 'N" + ns + "', 'C', 1, 'T', 'T', 'F', 'O')");
            sql.add("insert into dts_kind values (" + gid(ns, 1) + ", 1, 'K', 'K" + ns + "', " + ns + ", 'F')");
            sql.add(concept(ns, 1, "Root", true));
        }
        // site (2) gets location (1) as parent_gid, which is what lets HeartMuscleDisease, defined
        // with site, fall under HeartDisease, defined with location.
        sql.add("insert into dts_role_type (type_gid, id, code, name, namespace_id, domain_kind_gid, range_kind_gid, parent_gid) values ("
            + gid(ONT, LOCATION) + ", 1, 'R1', 'location', 30, " + gid(ONT, 1) + ", " + gid(ONT, 1) + ", null), ("
            + gid(ONT, SITE) + ", 2, 'R2', 'site', 30, " + gid(ONT, 1) + ", " + gid(ONT, 1) + ", " + gid(ONT, LOCATION) + ")");
        // The index i is the local id and parents[i] the local id of the stated parent; slots 0
        // and 1 are skipped because Root was added in the loop above. For example, i = 7 is
        // HeartMuscleDisease with parent 2, Disorder.
        String[] names = {null, "Root", "Disorder", "Site", "Heart", "HeartMuscle", "HeartDisease", "HeartMuscleDisease", "Myocarditis"};
        int[] parents = {0, 0, 1, 1, 3, 4, 2, 2, 2};
        for (int i = 2; i < names.length; i++) {
            // Ids 2 to 5 and 8 are primitive; 6 and 7, HeartDisease and HeartMuscleDisease, are
            // the non-primitive concepts the fixture defines by their roles.
            sql.add(concept(ONT, i, names[i], i < 6 || i == 8));
            sql.add(defining(ONT, i, parents[i]));
        }
        // Lonely is inserted with no kind_gid, no primitive flag and no stated parent, making it
        // the concept the no-kind and no-parent queries are expected to report.
        sql.add("insert into dts_concept (concept_gid, id, code, name, namespace_id, value_u) values (" + gid(ONT, 9)
            + ", 9, 'K9', 'Lonely', 30, 'LONELY')");
        // HeartDisease gets location Heart in group 0, HeartMuscleDisease gets site HeartMuscle in
        // group 1, and Myocarditis gets site HeartMuscle in group 0.
        sql.add(role(ONT, 6, LOCATION, 4, 0));
        sql.add(role(ONT, 7, SITE, 5, 1));
        sql.add(role(ONT, 8, SITE, 5, 0));
        // the cycle: A (site B) < Root, B < A
        sql.add(concept(CYC, 2, "A", true));
        sql.add(concept(CYC, 3, "B", true));
        sql.add(defining(CYC, 2, 1));
        sql.add(defining(CYC, 3, 2));
        // A refers to B through site while B is stated under A, which the classifier reports as a
        // cycle.
        sql.add(role(CYC, 2, SITE, 3, 0));
        // the equivalence
        String[] eqNames = {null, "Root", "Disorder", "Heart", "D1", "D2"};
        int[] eqParents = {0, 0, 1, 1, 2, 2};
        for (int i = 2; i < eqNames.length; i++) {
            // D1 and D2 are non-primitive with the same parent and the same role below, so they
            // define the same thing; Disorder and Heart stay primitive.
            sql.add(concept(EQ, i, eqNames[i], i < 4));
            sql.add(defining(EQ, i, eqParents[i]));
        }
        sql.add(role(EQ, 4, LOCATION, 3, 0));
        sql.add(role(EQ, 5, LOCATION, 3, 0));
        // All fixture rows run as one batch on one JDBC connection.
        sql(sql.toArray(new String[0]));
        // The classify server entry takes this properties file path as its third element; the
        // version written here is what the first test expects in dts_classifier_graph.
        File props = File.createTempFile("classify", ".properties");
        props.deleteOnExit();
        FileWriter w = new FileWriter(props);
        w.write("classifier.version=test\n");
        w.close();
        servers = new String[][] {{"DTS:016", "com.eltelor.dts.server.ClassifyServer", props.getPath()},
            {"DTS:018", "com.eltelor.dts.server.ClassifyDetailsServer"}};
        server = TestServer.start(params, servers);
        conn = server.connect();
    }

    @AfterAll
    static void stop() throws Exception
    {
        conn.close();
        server.close();
    }

    /**
     * Every helper and assertion builds gids through GidGenerator here, so the gids in SQL rows
     * match the ids the server answers with.
     */
    static long gid(int ns, int id)
    {
        return GidGenerator.getGID(ns, id);
    }

    /**
     * Builds a concept insert with code "K" plus id, kind gid(ns, 1), primitive flag T or F, and
     * value_u set to the upper-cased name.
     */
    static String concept(int ns, int id, String name, boolean primitive)
    {
        return "insert into dts_concept (concept_gid, id, code, name, namespace_id, kind_gid, primitive, value_u) values ("
            + gid(ns, id) + ", " + id + ", 'K" + id + "', '" + name + "', " + ns + ", " + gid(ns, 1) + ", '"
            + (primitive ? "T" : "F") + "', '" + name.toUpperCase() + "')";
    }

    static String defining(int ns, int id, int parent)
    {
        return "insert into dts_defining_concept (concept_gid, superconcept_gid) values (" + gid(ns, id) + ", " + gid(ns, parent) + ")";
    }

    /**
     * role_iid is ns * 100 + id, for example 3007 for namespace 30 concept 7, so it stays unique
     * while each concept gets at most one role; the role gid always comes from namespace 30, and
     * modifier_id is fixed at 2.
     */
    static String role(int ns, int id, int role, int value, int group)
    {
        return "insert into dts_defining_role (role_iid, concept_gid, role_gid, value_concept_gid, modifier_id, rolegroup) values ("
            + (ns * 100 + id) + ", " + gid(ns, id) + ", " + gid(ONT, role) + ", " + gid(ns, value) + ", 2, " + group + ")";
    }

    /**
     * Runs each statement as an update on a new connection, closed in finally; a failing statement
     * stops the rest and throws.
     */
    static void sql(String... statements) throws Exception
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

    /** The rows of a one-column query, comma separated. */
    static String query(String q) throws Exception
    {
        // An empty result gives an empty string; a comma goes before every row except when the
        // builder is still empty.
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

    /**
     * Gives the sorted names of the direct parents stored in dts_direct_sups for the named
     * concept, or an empty string when there are none, as for Root.
     */
    static String parentsOf(int ns, String name) throws Exception
    {
        return query("select p.name from dts_direct_sups s, dts_concept c, dts_concept p where c.namespace_id = " + ns
            + " and c.name = '" + name + "' and s.concept_gid = c.concept_gid and p.concept_gid = s.superconcept_gid order by p.name");
    }

    static String[] names(OntylogConcept[] concepts)
    {
        String[] n = new String[concepts.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = concepts[i].getName();
        }
        return n;
    }

    @Test
    void classifyComputesInferredParents() throws Exception
    {
        ClassifyQuery q = ClassifyQuery.createInstance(conn);
        List<Integer> events = new ArrayList<Integer>();
        // The listener records event ids in order; a successful classify gives exactly the two
        // shown.
        q.addClassifyListener((ClassifyEvent e) -> events.add(e.getID()));
        // One second is subtracted so a stored classify time with less precision than this clock
        // still passes the check at the end.
        long before = System.currentTimeMillis() - 1000;
        assertTrue(q.classify(ONT));
        assertEquals(List.of(2100, 2101), events);

        // Myocarditis, with site HeartMuscle, ends under HeartMuscleDisease instead of its stated
        // parent Disorder; HeartMuscleDisease ends under HeartDisease because site is a sub role
        // of location and HeartMuscle lies under Heart.
        assertEquals("HeartMuscleDisease", parentsOf(ONT, "Myocarditis"));
        assertEquals("HeartDisease", parentsOf(ONT, "HeartMuscleDisease"));
        assertEquals("Disorder", parentsOf(ONT, "HeartDisease"));
        assertEquals("Heart", parentsOf(ONT, "HeartMuscle"));
        assertEquals("", parentsOf(ONT, "Root"));
        // direct_sups_plus lists every ancestor of Myocarditis (local id 8), not only its direct
        // parent.
        assertEquals("Disorder,HeartDisease,HeartMuscleDisease,Root", query("select p.name from direct_sups_plus s, dts_concept p where s.con = "
            + gid(ONT, 8) + " and p.concept_gid = s.sup order by p.name"));
        // complete roles keep the role group
        assertEquals(gid(ONT, SITE) + ":1", query("select role_gid || ':' || rolegroup from dts_complete_role_con where concept_gid = "
            + gid(ONT, 7)));
        assertEquals("test", query("select version from dts_classifier_graph where namespace_id = 30"));

        // After a successful run the detail no longer asks for classification, and its time is
        // later than the mark taken before.
        ClassifyDetail detail = ClassifyDetailsQuery.createInstance(conn).getClassifyDetail(ONT);
        assertFalse(detail.isClassifyRequired());
        assertTrue(detail.getClassifiedLastAt().getTime() >= before);
    }

    @Test
    void frontMenuClassifyItem() throws Exception
    {
        // Removing namespace 30's computed parents first means the assertion below can pass only
        // if the menu run classified again.
        sql("delete from dts_direct_sups where namespace_id = 30");
        // host, port, Classify, classify by namespace, the namespace, leave the sub-menu, leave
        String[] input = {TestServer.HOST, Integer.toString(server.getPort()), "1", "1", "30", "0", "0"};
        // ScriptedInput feeds the lines to FrontMenuTest.main; the checked exception is wrapped so
        // the lambda compiles.
        ScriptedInput.run(input, () -> {
            try {
                FrontMenuTest.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("HeartMuscleDisease", parentsOf(ONT, "Myocarditis"));
    }

    @Test
    void cycleIsReported() throws Exception
    {
        ClassifyQuery q = ClassifyQuery.createInstance(conn);
        List<Integer> events = new ArrayList<Integer>();
        q.addClassifyListener((ClassifyEvent e) -> events.add(e.getID()));
        // The cycle makes classify throw instead of returning false; the first event matches a
        // successful run and the second differs.
        DTSException e = assertThrows(DTSException.class, () -> q.classify(CYC));
        assertTrue(ClassifyQuery.isCycleError(e));
        assertFalse(ClassifyQuery.isEqError(e));
        assertEquals(List.of(2100, 2102), events);
        // No parents are written for A when the cycle stops the run.
        assertEquals("", parentsOf(CYC, "A"));

        // Both rows carry cycle number 1: A with the site role type, and B with none.
        ClassifyCycleError[] errors = ClassifyDetailsQuery.createInstance(conn).getCycleErrors(CYC);
        assertEquals(2, errors.length);
        assertEquals("A", errors[0].getConcept().getName());
        assertEquals(1, errors[0].getCycleNumber());
        assertEquals("site", errors[0].getRoleType().getName());
        assertEquals("B", errors[1].getConcept().getName());
        assertNull(errors[1].getRoleType());
        // Namespace 30 has no cycle, so its list is empty.
        assertEquals(0, ClassifyDetailsQuery.createInstance(conn).getCycleErrors(ONT).length);
    }

    @Test
    void equivalenceIsReported() throws Exception
    {
        ClassifyQuery q = ClassifyQuery.createInstance(conn);
        DTSException e = assertThrows(DTSException.class, () -> q.classify(EQ));
        assertTrue(ClassifyQuery.isEqError(e));
        assertFalse(ClassifyQuery.isCycleError(e));

        // A single pair is reported, from D1 to D2 in that order.
        ClassifyEquivError[] errors = ClassifyDetailsQuery.createInstance(conn).getEqErrors(EQ);
        assertEquals(1, errors.length);
        assertEquals("D1", errors[0].getFromConcept().getName());
        assertEquals("D2", errors[0].getToConcept().getName());
        assertEquals(0, ClassifyDetailsQuery.createInstance(conn).getEqErrors(ONT).length);
    }

    @Test
    void conceptsWithNoKindOrNoParent() throws Exception
    {
        ClassifyDetailsQuery q = ClassifyDetailsQuery.createInstance(conn);
        // Lonely is the only concept without a kind; Lonely and Root are the concepts without
        // parents, listed in that order.
        assertArrayEquals(new String[] {"Lonely"}, names(q.getNoKindConcepts(ONT)));
        assertArrayEquals(new String[] {"Lonely", "Root"}, names(q.getNoParentConcepts(ONT)));
        // Every concept in namespace 31 was inserted with a kind.
        assertEquals(0, q.getNoKindConcepts(CYC).length);
        // a namespace never edited nor classified has no classify record
        assertNull(q.getClassifyDetail(99));
    }

    @Test
    void classifyWithoutPermissionIsRefused() throws Exception
    {
        // Builds the user and permission tables in the test database and gives user "reader" the
        // single permission "30".
        Connection c = SQL.getConnection(params);
        UserManager um = new UserManager(false);
        um.setConnection(c);
        um.createUserTable();
        um.createPermissionTable();
        um.addUser("reader", "pw");
        um.addPermission("reader", "30");
        c.close();
        Properties settings = new Properties();
        settings.setProperty("authenticated", "true");
        // A second server uses the same services and database with authentication on; reader's
        // classify of namespace 32 must fail with the server's refusal nested in the exception.
        try (TestServer secure = TestServer.start(params, servers, settings)) {
            ServerConnectionSecureSocket s = secure.connect("reader", "pw");
            DTSException e = assertThrows(DTSException.class, () -> ClassifyQuery.createInstance(s).classify(EQ));
            assertTrue(e.getNestedException().getMessage().contains("no permission"), e.getNestedException().getMessage());
            s.close();
        }
    }
}
