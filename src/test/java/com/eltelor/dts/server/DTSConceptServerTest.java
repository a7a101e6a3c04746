/*
 * Looks up and edits concepts through a DTSConceptQuery client, talking to a test server that
 * hands DTS:021 to DTSConceptServer over data that ConceptFixture loads into a fresh database.
 * start creates the shared server, connection and query once, and stop closes them. The write
 * tests change only the properties and synonyms of Valve and Organ; the other tests read those two
 * concepts only by name and code, so their results do not depend on test order. The permission
 * test builds its own database and authenticated server, so its refused write cannot touch the
 * shared data.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.client.term.Term;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The DTSConceptMenuTest jobs through DTSConceptQuery on the running DTSConceptServer (DTS:021).
 */
class DTSConceptServerTest
{
    /**
     * Descriptor asking for every attribute of a concept.
     */
    static final ConceptAttributeSetDescriptor ALL = ConceptAttributeSetDescriptor.ALL_ATTRIBUTES;
    /**
     * Descriptor asking for none, so only identifying fields are filled.
     */
    static final ConceptAttributeSetDescriptor NONE = ConceptAttributeSetDescriptor.NO_ATTRIBUTES;

    static ConnectionParams params;
    static TestServer server;
    static ServerConnectionSocket conn;
    static DTSConceptQuery query;

    @BeforeAll
    static void start() throws Exception
    {
        params = TestDb.freshParams();
        ConceptFixture.load(params);
        server = TestServer.start(params, new String[][] {{"DTS:021", DTSConceptServer.class.getName()}});
        conn = server.connect();
        query = DTSConceptQuery.createInstance(conn);
    }

    @AfterAll
    static void stop() throws Exception
    {
        conn.close();
        server.stop();
    }

    @Test
    void findByNameIdAndCode() throws Exception
    {
        DTSConcept heart = query.findConceptByName("Heart", 10, ALL);
        assertEquals("C101", heart.getCode());
        // The first fetched property holds "a pump" and carries one qualifier, "book".
        DTSProperty p = heart.getFetchedProperties()[0];
        assertEquals("a pump", p.getValue());
        assertEquals("book", p.getFetchedQualifiers()[0].getValue());
        assertEquals(2, heart.getFetchedSynonyms().length);
        assertEquals("Cardia", heart.getFetchedPreferredTerm().getTerm().getName());
        assertEquals("Organ", heart.getFetchedConceptAssociations()[0].getToConcept().getName());
        assertEquals("seen", heart.getFetchedConceptAssociations()[0].getFetchedQualifiers()[0].getValue());
        assertEquals("Heart", query.findConceptById(101, 10, NONE).getName());
        DTSConcept organ = query.findConceptByCode("C102", 10, ALL);
        // Looked up from Organ, the association from Heart appears as an inverse association whose
        // source is Heart.
        assertEquals("Heart", organ.getFetchedInverseConceptAssociations()[0].getFromConcept().getName());
        // An unknown name gives null rather than an exception.
        assertNull(query.findConceptByName("No such", 10, ALL));
    }

    @Test
    void findSeveralByNamesCodesAndIds() throws Exception
    {
        // One namespace id for each name, code or id passed with it.
        int[] ns = {10, 10};
        // Results follow the input order, so Valve is at index 1 for the names Organ and Valve.
        assertEquals("Valve", query.findConceptsByName(new String[] {"Organ", "Valve"}, ns, NONE)[1].getName());
        assertEquals("Organ", query.findConceptsByCode(new String[] {"C102", "C101"}, ns, NONE)[0].getName());
        DTSConcept[] byId = query.findConceptsById(new int[] {103, 999}, ns, NONE);
        // Id 999 matches nothing and is left out, so the array is shorter than the input instead
        // of holding a null slot.
        assertEquals(1, byId.length);
        assertEquals("C103", byId[0].getCode());
    }

    @Test
    void descriptorGivesExactlyTheAttributesAskedFor() throws Exception
    {
        DTSConcept bare = query.findConceptByName("Heart", 10, NONE);
        assertEquals(0, bare.getFetchedProperties().length);
        assertEquals(0, bare.getFetchedSynonyms().length);
        assertEquals(0, bare.getFetchedConceptAssociations().length);

        // The Abbreviation association type is taken from a fully fetched synonym of Heart; if
        // none matched it would stay null and go into the descriptor as null.
        AssociationType abbreviation = null;
        Synonym[] all = query.findConceptByName("Heart", 10, ALL).getFetchedSynonyms();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getAssociationType().getName().equals("Abbreviation")) {
                abbreviation = all[i].getAssociationType();
            }
        }
        // A named descriptor starts with no attributes selected, so setting only synonym types
        // brings back just the HRT synonym and no properties or inverse associations.
        ConceptAttributeSetDescriptor d = new ConceptAttributeSetDescriptor("Test");
        d.setSynonymTypes(new AssociationType[] {abbreviation});
        DTSConcept withSynonym = query.findConceptByName("Heart", 10, d);
        assertEquals(1, withSynonym.getFetchedSynonyms().length);
        assertEquals("HRT", withSynonym.getFetchedSynonyms()[0].getTerm().getName());
        assertEquals(0, withSynonym.getFetchedProperties().length);
        assertEquals(0, withSynonym.getFetchedInverseConceptAssociations().length);
    }

    @Test
    void conceptPropertyTypes() throws Exception
    {
        DTSPropertyType[] types = query.getConceptPropertyTypes(10);
        // Namespace 10 has two property types with Notes first, namespace 12 has none, and all
        // namespaces together have two.
        assertEquals(2, types.length);
        assertEquals("Notes", types[0].getName());
        assertEquals(0, query.getConceptPropertyTypes(12).length);
        assertEquals(2, query.getAllConceptPropertyTypes().length);
    }

    @Test
    void addUpdateAndDeletePropertyWithQualifiers() throws Exception
    {
        DTSConcept valve = query.findConceptByName("Valve", 10, ALL);
        DTSPropertyType notes = query.getConceptPropertyTypes(10)[0];
        DTSProperty p = new DTSProperty(notes, "a long note");
        // The qualifier type is built locally as Source, id 31, code Q31, in namespace 10, for
        // concept properties.
        p.addQualifier(new DTSQualifier(new QualifierType("Source", 31, "Q31", 10, QualifiesItemType.CONCEPT_PROPERTY), "atlas"));
        // addProperty returns the updated concept, so it is reassigned to see the stored property;
        // index 0 being the new one shows Valve had no properties before.
        valve = query.addProperty(valve, p);
        DTSProperty stored = valve.getFetchedProperties()[0];
        assertEquals("a long note", stored.getValue());
        assertEquals("atlas", stored.getFetchedQualifiers()[0].getValue());

        // Update replaces the stored property rather than adding one, so the count stays one.
        valve = query.updateProperty(valve, stored, new DTSProperty(notes, "a short note"));
        assertEquals(1, valve.getFetchedProperties().length);
        assertEquals("a short note", valve.getFetchedProperties()[0].getValue());
        valve = query.deleteProperty(valve, valve.getFetchedProperties()[0]);
        // Fetched again from the server so the check covers the stored state, not just the
        // returned object.
        assertEquals(0, query.findConceptByName("Valve", 10, ALL).getFetchedProperties().length);
    }

    @Test
    void addUpdateDeleteSynonymAndSetPreferredTerm() throws Exception
    {
        DTSConcept organ = query.findConceptByName("Organ", 10, NONE);
        // The synonym association type is borrowed from Heart's preferred term.
        AssociationType synonymType = query.findConceptByName("Heart", 10, ALL).getFetchedPreferredTerm().getAssociationType();
        // Term Cor with id 202 and code T202 in namespace 10.
        Term cor = new Term("Cor", 202, "T202", 10);
        Synonym s = new Synonym(organ, synonymType, cor, false);
        assertTrue(query.addSynonym(s));
        assertEquals("Cor", query.findConceptByName("Organ", 10, ALL).getFetchedSynonyms()[0].getTerm().getName());

        Synonym preferred = new Synonym(organ, synonymType, cor, true);
        // updateSynonym swaps the old synonym for the new one; the true flag makes Cor Organ's
        // preferred term.
        assertTrue(query.updateSynonym(s, preferred));
        assertEquals("Cor", query.findConceptByName("Organ", 10, ALL).getFetchedPreferredTerm().getTerm().getName());

        Synonym other = new Synonym(organ, synonymType, new Term("HRT", 203, "T203", 10), false);
        // The preferred synonym is replaced by a non-preferred one for HRT, leaving HRT as the
        // only synonym, which the delete then removes.
        assertTrue(query.updateSynonym(preferred, other));
        assertEquals("HRT", query.findConceptByName("Organ", 10, ALL).getFetchedSynonyms()[0].getTerm().getName());
        assertTrue(query.deleteSynonym(other));
        assertEquals(0, query.findConceptByName("Organ", 10, ALL).getFetchedSynonyms().length);
    }

    @Test
    void writeWithoutPermissionIsRefused() throws Exception
    {
        // A separate database and authenticated server so the refused write runs on its own data.
        ConnectionParams p = TestDb.freshParams();
        ConceptFixture.load(p);
        // Creates the writer account with password pw, which this test expects to lack write
        // permission on namespace 10.
        ConceptFixture.addWriterOf12(p, "writer", "pw");
        Properties settings = new Properties();
        settings.setProperty("authenticated", "true");
        // try-with-resources stops the secure server even when an assertion fails.
        try (TestServer secure = TestServer.start(p, new String[][] {{"DTS:021", DTSConceptServer.class.getName()}}, settings)) {
            ServerConnectionSecureSocket c = secure.connect("writer", "pw");
            DTSConceptQuery q = DTSConceptQuery.createInstance(c);
            DTSConcept heart = q.findConceptByName("Heart", 10, NONE);
            DTSException e = assertThrows(DTSException.class,
                () -> q.addProperty(heart, new DTSProperty(q.getConceptPropertyTypes(10)[1], "x")));
            assertTrue(e.getMessage().contains("no permission"), e.getMessage());
            // Heart still has its single property, so the refused write left nothing behind.
            assertEquals(1, q.findConceptByName("Heart", 10, ALL).getFetchedProperties().length);
            c.close();
        }
    }
}
