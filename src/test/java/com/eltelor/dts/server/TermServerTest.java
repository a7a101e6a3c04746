/*
 * Drives term and term-property requests through a TermQuery against one TermServer (key DTS:012),
 * shared by the whole class over a fresh test database. Tests add, find, update and delete terms,
 * attach properties with qualifiers, and list property types. Each test uses its own namespace (41
 * to 48), because state persists between tests and expected ids such as 71 or 3 depend on what a
 * namespace already holds.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The TermMenuTest jobs: terms and their properties through TermQuery on the running term server
 * (DTS:012).
 */
class TermServerTest
{
    /**
     * Makes the find calls return terms with every attribute, so a found term also carries its
     * fetched properties.
     */
    static final TermAttributeSetDescriptor ALL = TermAttributeSetDescriptor.ALL_ATTRIBUTES;

    static TestServer server;
    static ServerConnectionSocket conn;
    static TermQuery query;

    @BeforeAll
    static void start() throws Exception
    {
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
    void addTermWithAndWithoutIdAndCode() throws Exception
    {
        // Term 70 with code G70 in namespace 41 keeps its given id and code. The generated term
        // then gets 71, one past the only id already in namespace 41, and the code T71, which is T
        // plus that id.
        Term given = query.addTerm(new Term("given", 70, "G70", 41));
        assertEquals(70, given.getId());
        assertEquals("G70", given.getCode());
        Term generated = query.addTerm(new Term("generated", 41));
        assertEquals(71, generated.getId());
        assertEquals("T71", generated.getCode());
    }

    @Test
    void addSeveralTermsOfOneName() throws Exception
    {
        // Adds multi-3, multi-4 and multi-5 to an empty namespace 42 with generated ids 1, 2 and
        // 3, then a second multi-3 with id 4. Names need not be unique, and id 3 is multi-5.
        for (int i = 3; i < 6; i++) {
            query.addTerm(new Term("multi-" + i, 42));
        }
        query.addTerm(new Term("multi-3", 42));
        assertEquals(2, query.findTermsByName("multi-3", 42, ALL).length);
        assertEquals("multi-5", query.findTermById(3, 42, ALL).getName());
    }

    @Test
    void deleteTermWithItsProperties() throws Exception
    {
        DTSPropertyType pt = query.addPropertyType(new DTSPropertyType("Note", -1, "", 43,
                PropertyValueSize.INDEXABLE, ModifiesItemType.TERM, false));
        Term t = query.addTerm(new Term("doomed", 43));
        // The term is deleted while it still has a property. The test expects true, then no term
        // by that name, then false rather than an exception for a second delete.
        query.addProperty(t, new DTSProperty(pt, "n"));
        assertTrue(query.deleteTerm(t));
        assertEquals(0, query.findTermsByName("doomed", 43, ALL).length);
        assertFalse(query.deleteTerm(t));
    }

    @Test
    void updateTerm() throws Exception
    {
        Term t = query.addTerm(new Term("before", 44));
        // The replacement keeps t's id, so the same term is renamed and recoded, and the old name
        // then finds nothing.
        Term u = query.updateTerm(t, new Term("after", t.getId(), "AFTER", 44));
        assertEquals("after", u.getName());
        assertEquals("after", query.findTermByCode("AFTER", 44, ALL).getName());
        assertEquals(0, query.findTermsByName("before", 44, ALL).length);
    }

    @Test
    void findTermByNameCodeAndId() throws Exception
    {
        Term t = query.addTerm(new Term("findme", 80, "FM", 45));
        assertEquals(80, query.findTermsByName("findme", 45, ALL)[0].getId());
        assertEquals("findme", query.findTermByCode("FM", 45, ALL).getName());
        assertEquals("FM", query.findTermById(80, 45, ALL).getCode());
        // Codes are looked up within a namespace: FM exists in 45, so asking in 46 gives null.
        assertNull(query.findTermByCode("FM", 46, ALL));
    }

    @Test
    void addUpdateDeleteAndFetchPropertiesWithQualifiers() throws Exception
    {
        int ns = 47;
        // The property type attaches to terms and the qualifier type qualifies term properties,
        // matching how both are used on the term below.
        DTSPropertyType pt = query.addPropertyType(new DTSPropertyType("Source", -1, "", ns,
                PropertyValueSize.SEARCHABLE, ModifiesItemType.TERM, false));
        QualifierType qt = query.addQualifierType(new QualifierType("Why", -1, "", ns, QualifiesItemType.TERM_PROPERTY));
        Term t = query.addTerm(new Term("propertied", ns));

        DTSProperty p = new DTSProperty(pt, "first");
        p.addQualifier(new DTSQualifier(qt, "q1"));
        query.addProperty(t, p);
        // A new Term built from the stored id, code and namespace stands for the term, and the
        // answer carries its properties and each property's qualifiers.
        DTSProperty[] fetched = query.fetchProperties(new Term("propertied", t.getId(), t.getCode(), ns)).getFetchedProperties();
        assertEquals(1, fetched.length);
        assertEquals("first", fetched[0].getValue());
        assertEquals("q1", fetched[0].getFetchedQualifiers()[0].getValue());
        assertEquals("Why", fetched[0].getFetchedQualifiers()[0].getQualifierType().getName());

        DTSProperty changed = new DTSProperty(pt, "second");
        changed.addQualifier(new DTSQualifier(qt, "q2"));
        // The old property is named by type and value alone ("first"). It is replaced by "second"
        // with qualifier q2, which is read back through findTermById with ALL.
        query.updateProperty(t, new DTSProperty(pt, "first"), changed);
        fetched = query.findTermById(t.getId(), ns, ALL).getFetchedProperties();
        assertEquals("second", fetched[0].getValue());
        assertEquals("q2", fetched[0].getFetchedQualifiers()[0].getValue());

        query.deleteProperty(t, new DTSProperty(pt, "second"));
        assertEquals(0, query.fetchProperties(new Term("propertied", t.getId(), t.getCode(), ns)).getFetchedProperties().length);
        // A second delete of the same property throws no such property, whereas deleteTerm answers
        // false for a term that is already gone.
        DTSException e = assertThrows(DTSException.class, () -> query.deleteProperty(t, new DTSProperty(pt, "second")));
        assertTrue(e.getMessage().contains("no such property"), e.getMessage());
    }

    @Test
    void termPropertyTypesAllAndByNamespace() throws Exception
    {
        // One type of each kind in the same namespace, so the term list of 48 must leave out the
        // concept type.
        query.addPropertyType(new DTSPropertyType("TermOnly", -1, "", 48, PropertyValueSize.INDEXABLE, ModifiesItemType.TERM, false));
        query.addPropertyType(new DTSPropertyType("ConceptOnly", -1, "", 48, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false));
        DTSPropertyType[] inNs = query.getTermPropertyTypes(48);
        assertEquals(1, inNs.length);
        assertEquals("TermOnly", inNs[0].getName());
        DTSPropertyType[] all = query.getAllTermPropertyTypes();
        // The all-namespace list can hold types from other tests, so every entry is checked for
        // TERM instead of counting them.
        for (int i = 0; i < all.length; i++) {
            assertEquals(ModifiesItemType.TERM, all[i].getAttachesTo());
        }
        assertTrue(all.length >= 1);
    }

    @Test
    void ping() throws Exception
    {
        // The answer is text; the test checks only that it contains true.
        assertTrue(query.ping(true).contains("true"));
    }
}
