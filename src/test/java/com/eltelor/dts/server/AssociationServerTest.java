/*
 * Exercises association types, concept and term associations and the isAssociationTypeUsed request
 * against one association server (DTS:010) and term server (DTS:012) shared by all tests. start
 * seeds concepts 1 to 3 in namespace 60 before the server starts, and opens separate connections
 * for AssociationQuery and TermQuery. Because the database persists across tests, each test works
 * in its own namespace or with its own type names, and the "All" list checks accept counts at or
 * above a minimum. find and isUsed send raw requests to DTS:010 and fail on any error reply. The
 * permission test builds a separate authenticated server on a fresh database.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.Association;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.transfer.AssociationHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;
import com.eltelor.dts.util.DTSXMLFactory;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The AssociationMenuTest jobs and isAssociationTypeUsed: association types, concept and term
 * associations through AssociationQuery on the running association server (DTS:010); terms and
 * qualifier types through TermQuery (DTS:012).
 */
class AssociationServerTest
{
    /**
     * Service names mapped to server classes; both servers are needed because qualifier types and
     * terms go through the term server.
     */
    static final String[][] SERVERS = {{"DTS:010", AssociationServer.class.getName()}, {"DTS:012", TermServer.class.getName()}};

    /**
     * Shared by every test; set in start and released in stop.
     */
    static TestServer server;
    static ServerConnectionSocket conn;
    static ServerConnectionSocket termConn;
    static AssociationQuery query;
    static TermQuery terms;

    @BeforeAll
    static void start() throws Exception
    {
        ConnectionParams params = TestDb.freshParams();
        // The concepts must exist before associations referring to them are added, or the foreign
        // key rejects them.
        addConcepts(params, 60);
        server = TestServer.start(params, SERVERS);
        conn = server.connect();
        query = AssociationQuery.createInstance(conn);
        termConn = server.connect();
        terms = TermQuery.createInstance(termConn);
    }

    @AfterAll
    static void stop() throws Exception
    {
        conn.close();
        termConn.close();
        server.stop();
    }

    /** Concepts 1 to 3 of the namespace. */
    static void addConcepts(ConnectionParams params, int ns) throws Exception
    {
        // Each concept gets the gid GidGenerator derives from namespace and id, code "C" plus id
        // and name "concept " plus id, matching what concept(id) builds.
        Connection c = SQL.getConnection(params);
        Statement st = c.createStatement();
        for (int id = 1; id <= 3; id++) {
            st.executeUpdate("insert into dts_concept (concept_gid, id, code, name, namespace_id) values ("
                    + GidGenerator.getGID(ns, id) + ", " + id + ", 'C" + id + "', 'concept " + id + "', " + ns + ")");
        }
        st.close();
        c.close();
    }

    static OntylogConcept concept(int id)
    {
        // Builds the client-side view of a row inserted by addConcepts in namespace 60; no
        // database access.
        return new OntylogConcept("concept " + id, id, "C" + id, 60);
    }

    static AssociationType type(String name, int ns, ItemsConnected connects)
    {
        // Id -1 and an empty code leave both to the server; the inverse name is the name plus "
        // of", so "Maps to" gives "Maps to of".
        return new AssociationType(name, -1, "", ns, connects, Purpose.MAPPING, name + " of");
    }

    /** The associations from the association's from item, through the findAssociation request. */
    static String find(Association a) throws Exception
    {
        // The request is the service prefix, an XML prolog and the association serialized inside a
        // findAssociation element; the server answers with the associations from the same from
        // item.
        String reply = conn.executeQueryRemote("DTS:010" + XML.createProlog("findAssociation",
                "http://eltelor.com/dtd/dts/query/association.dtd") + "<findAssociation>"
                + DTSXMLFactory.createAssociationXML(a) + "</findAssociation>");
        new ErrorMarshaller().assertNotError(reply);
        return reply;
    }

    static boolean isUsed(AssociationType at, String connect) throws Exception
    {
        DTSRequest req = new DTSRequest();
        req.setRequestType("isAssociationTypeUsed");
        req.setParameter("namespaceId", Integer.valueOf(at.getNamespaceId()));
        req.setParameter("id", Integer.valueOf(at.getId()));
        req.setParameter("connect", connect);
        String reply = conn.executeQueryRemote("DTS:010" + req.toXML());
        new ErrorMarshaller().assertNotError(reply);
        // The response value is a Boolean that is true when some association of the given connect
        // kind uses the type.
        return ((Boolean) DTSResponse.getResponse(reply).getValue()).booleanValue();
    }

    @Test
    void typeListsByConnectTypeAndNamespace() throws Exception
    {
        // Namespaces 51 and 52 are used only here, so each per-namespace list holds exactly the
        // type added in it.
        query.addAssociationType(type("c51", 51, ItemsConnected.CONCEPTS));
        query.addAssociationType(type("t51", 51, ItemsConnected.TERMS));
        query.addAssociationType(type("s51", 51, ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM));
        query.addAssociationType(type("c52", 52, ItemsConnected.CONCEPTS));
        assertEquals("c51", query.getConceptAssociationTypes(51)[0].getName());
        assertEquals("t51", query.getTermAssociationTypes(51)[0].getName());
        assertEquals("s51", query.getSynonymTypes(51)[0].getName());
        // Namespace 52 has only a concept type, so its synonym list is empty.
        assertEquals(0, query.getSynonymTypes(52).length);
        // Other tests add types to the same database, so the global lists are checked only against
        // a minimum.
        assertTrue(query.getAllConceptAssociationTypes().length >= 2);
        assertTrue(query.getAllTermAssociationTypes().length >= 1);
        assertTrue(query.getAllSynonymTypes().length >= 1);
        assertTrue(query.getAllAssociationTypes().length >= 4);
    }

    @Test
    void addTypeGivesIdAndCode() throws Exception
    {
        AssociationType at = query.addAssociationType(type("Maps to", 53, ItemsConnected.CONCEPTS));
        // The server makes the code from the assigned id, so id 7 would give "A7".
        assertEquals("A" + at.getId(), at.getCode());
        assertEquals(Purpose.MAPPING, at.getPurpose());
        assertEquals("Maps to of", at.getInverseName());
    }

    @Test
    void deleteUnusedType() throws Exception
    {
        AssociationType at = query.addAssociationType(type("Unused", 54, ItemsConnected.TERMS));
        assertTrue(query.deleteAssociationType(at));
        assertNull(query.findAssociationTypeByName("Unused", 54));
    }

    @Test
    void updateType() throws Exception
    {
        // The update changes name, code, connect kind, purpose and inverse name together; the
        // lookup by the new code proves the row was rewritten.
        AssociationType at = query.addAssociationType(type("Was", 55, ItemsConnected.CONCEPTS));
        AssociationType u = query.updateAssociationType(at, new AssociationType("Is", at.getId(), "IS", 55,
                ItemsConnected.TERMS, Purpose.HISTORY, "Is of"));
        assertEquals(ItemsConnected.TERMS, u.getItemsConnected());
        assertEquals("Is", query.findAssociationTypeByCode("IS", 55).getName());
    }

    @Test
    void findTypeByNameIdAndCode() throws Exception
    {
        // An explicit id and code are kept as given, unlike the -1 and empty code of type().
        query.addAssociationType(new AssociationType("Find", 9, "FND", 56, ItemsConnected.CONCEPTS, Purpose.ARBITRARY, "inv"));
        assertEquals(9, query.findAssociationTypeByName("Find", 56).getId());
        assertEquals("Find", query.findAssociationTypeById(9, 56).getName());
        assertEquals(9, query.findAssociationTypeByCode("FND", 56).getId());
        // Id 9 exists only in namespace 56, so the same id in namespace 57 finds nothing.
        assertNull(query.findAssociationTypeById(9, 57));
    }

    @Test
    void conceptAssociationsWithQualifiers() throws Exception
    {
        AssociationType at = query.addAssociationType(type("Related", 60, ItemsConnected.CONCEPTS));
        // The qualifier type is added through the term server, in namespace 60 where the concepts
        // live.
        QualifierType qt = terms.addQualifierType(new QualifierType("Rel", -1, "", 60, QualifiesItemType.CONCEPT_ASSOCIATION));
        ConceptAssociation ca = new ConceptAssociation(concept(1), at, concept(2));
        ca.addQualifier(new DTSQualifier(qt, "strong"));
        assertTrue(query.addConceptAssociation(ca));
        // AssociationHandler parses the raw reply of find into ConceptAssociation objects.
        ConceptAssociation[] found = AssociationHandler.getConceptAssociations(find(ca));
        assertEquals(1, found.length);
        assertEquals(2, found[0].getToConcept().getId());
        assertEquals("strong", found[0].getFetchedQualifiers()[0].getValue());

        ConceptAssociation moved = new ConceptAssociation(concept(1), at, concept(3));
        moved.addQualifier(new DTSQualifier(qt, "weak"));
        // The update moves the target from concept 2 to 3 and replaces the qualifier; find(ca)
        // still works because the from concept is unchanged.
        assertTrue(query.updateConceptAssociation(ca, moved));
        found = AssociationHandler.getConceptAssociations(find(ca));
        assertEquals(3, found[0].getToConcept().getId());
        assertEquals("weak", found[0].getFetchedQualifiers()[0].getValue());

        assertTrue(query.deleteConceptAssociation(moved));
        assertEquals(0, AssociationHandler.getConceptAssociations(find(ca)).length);
        // A second delete of the same association returns false because nothing is left to remove.
        assertFalse(query.deleteConceptAssociation(moved));
    }

    @Test
    void termAssociations() throws Exception
    {
        AssociationType at = query.addAssociationType(type("See also", 61, ItemsConnected.TERMS));
        Term a = terms.addTerm(new Term("alpha", 61));
        Term b = terms.addTerm(new Term("beta", 61));
        Term c = terms.addTerm(new Term("gamma", 61));
        TermAssociation ta = new TermAssociation(a, at, b);
        assertTrue(query.addTermAssociation(ta));
        assertEquals("beta", AssociationHandler.getTermAssociations(find(ta))[0].getToTerm().getName());
        assertTrue(query.updateTermAssociation(ta, new TermAssociation(a, at, c)));
        assertEquals("gamma", AssociationHandler.getTermAssociations(find(ta))[0].getToTerm().getName());
        // The association is deleted through a new object with the same from term, type and
        // target, so matching is by these values.
        assertTrue(query.deleteTermAssociation(new TermAssociation(a, at, c)));
        assertEquals(0, AssociationHandler.getTermAssociations(find(ta)).length);
    }

    @Test
    void aTypeInUseIsReportedAndNotDeleted() throws Exception
    {
        AssociationType at = query.addAssociationType(type("Busy", 60, ItemsConnected.CONCEPTS));
        assertFalse(isUsed(at, "C"));
        // One concept association of the type is enough to make isUsed true and to block deletion.
        query.addConceptAssociation(new ConceptAssociation(concept(2), at, concept(3)));
        assertTrue(isUsed(at, "C"));
        DTSException e = assertThrows(DTSException.class, () -> query.deleteAssociationType(at));
        assertTrue(e.getMessage().contains("is in use"), e.getMessage());
        assertNotNull(query.findAssociationTypeByName("Busy", 60));
    }

    @Test
    void anAssociationToADeletedConceptAnswersTheForeignKeyMessage() throws Exception
    {
        AssociationType at = query.addAssociationType(type("Gone", 60, ItemsConnected.CONCEPTS));
        // Concept 9 was never inserted, so the insert violates the foreign key and the server
        // answers with its message for that.
        DTSException e = assertThrows(DTSException.class,
            () -> query.addConceptAssociation(new ConceptAssociation(concept(1), at, new OntylogConcept("deleted", 9, "C9", 60))));
        assertTrue(e.getMessage().contains("concept association. The target concept has been deleted"), e.getMessage());
    }

    @Test
    void associationsNeedPermissionOnTheTypesNamespace() throws Exception
    {
        // A fresh database keeps this test apart from the shared server; the user "editor" is then
        // expected to be refused in namespace 62 and allowed in 63.
        ConnectionParams params = TestDb.freshParams();
        QualifierTypeServerTest.addWriter(params, "editor", "pw", 62, new int[] {63});
        addConcepts(params, 60);
        try (TestServer secure = TestServer.start(params, SERVERS, QualifierTypeServerTest.authenticated())) {
            ServerConnectionSecureSocket c = secure.connect("editor", "pw");
            AssociationQuery q = AssociationQuery.createInstance(c);
            DTSException e = assertThrows(DTSException.class, () -> q.addAssociationType(type("No", 62, ItemsConnected.CONCEPTS)));
            assertTrue(e.getMessage().contains("no permission"), e.getMessage());
            // A type in the permitted namespace 63 may connect concepts of namespace 60, so the
            // check looks at the type's namespace.
            AssociationType at = q.addAssociationType(type("Yes", 63, ItemsConnected.CONCEPTS));
            assertTrue(q.addConceptAssociation(new ConceptAssociation(concept(1), at, concept(2))));
            // This type was never added; the refusal is expected to be the permission message, so
            // the namespace check comes first.
            AssociationType other = new AssociationType("Other", 1, "A1", 62, ItemsConnected.CONCEPTS, Purpose.ARBITRARY, "");
            e = assertThrows(DTSException.class, () -> q.addConceptAssociation(new ConceptAssociation(concept(1), other, concept(2))));
            assertTrue(e.getMessage().contains("no permission"), e.getMessage());
            c.close();
        }
    }
}
