/*
 * Adds, finds, updates and deletes property types through a TermQuery client on a test server that
 * hands DTS:012 to TermServer, on a fresh database with no fixture. The server, connection and
 * query are created once and shared, and each test works in its own namespace id, 31 to 36, so
 * types added in one test cannot collide with another's. isUsed sends a raw isPropertyTypeUsed
 * request, since the test checks that request directly.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The PropertyTypeMenuTest jobs and isPropertyTypeUsed: property types through TermQuery on the
 * running term server (DTS:012, which inherits the PropertyTypeServer requests).
 */
class PropertyTypeServerTest
{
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

    static DTSPropertyType type(String name, int ns, ModifiesItemType attachesTo)
    {
        // Id -1 and an empty code leave both to the server; the last argument is the
        // word-searchable flag that addGivesTheNewIdAndCode checks as true.
        return new DTSPropertyType(name, -1, "", ns, PropertyValueSize.SEARCHABLE, attachesTo, true);
    }

    @Test
    void addGivesTheNewIdAndCode() throws Exception
    {
        DTSPropertyType pt = query.addPropertyType(type("Definition", 31, ModifiesItemType.CONCEPT));
        // The server builds the code from the new id, so id 5 would give code P5.
        assertEquals("P" + pt.getId(), pt.getCode());
        assertEquals(PropertyValueSize.SEARCHABLE, pt.getValueSize());
        assertEquals(ModifiesItemType.CONCEPT, pt.getAttachesTo());
        assertTrue(pt.isWordSearchable());
    }

    @Test
    void deleteConceptAndTermTypes() throws Exception
    {
        DTSPropertyType concept = query.addPropertyType(type("C", 32, ModifiesItemType.CONCEPT));
        DTSPropertyType term = query.addPropertyType(type("T", 32, ModifiesItemType.TERM));
        assertTrue(query.deletePropertyType(concept));
        assertTrue(query.deletePropertyType(term));
        // The deleted term type can no longer be found by name, so the lookup gives null.
        assertNull(query.findPropertyTypeByName("T", 32));
    }

    @Test
    void updateChangesTheType() throws Exception
    {
        DTSPropertyType old = query.addPropertyType(type("Before", 33, ModifiesItemType.TERM));
        // The replacement keeps the old id but changes name, code, value size and the last flag.
        query.updatePropertyType(old, new DTSPropertyType("After", old.getId(), "AFT", 33,
                PropertyValueSize.INDEXABLE, ModifiesItemType.TERM, false));
        DTSPropertyType found = query.findPropertyTypeByCode("AFT", 33);
        assertEquals("After", found.getName());
        assertEquals(PropertyValueSize.INDEXABLE, found.getValueSize());
    }

    @Test
    void findByNameIdAndCode() throws Exception
    {
        // With an explicit id 7 and code FND, the server keeps both instead of assigning new ones.
        DTSPropertyType pt = query.addPropertyType(new DTSPropertyType("Found", 7, "FND", 34,
                PropertyValueSize.BIG, ModifiesItemType.CONCEPT, false));
        assertEquals(7, query.findPropertyTypeByName("Found", 34).getId());
        assertEquals("FND", query.findPropertyTypeById(7, 34).getCode());
        assertEquals(pt.getName(), query.findPropertyTypeByCode("FND", 34).getName());
        // Lookups are limited to one namespace, so the same code in namespace 35 is not found.
        assertNull(query.findPropertyTypeByCode("FND", 35));
    }

    @Test
    void aTypeInUseIsReportedAndNotDeleted() throws Exception
    {
        DTSPropertyType pt = query.addPropertyType(type("Used", 36, ModifiesItemType.TERM));
        assertFalse(isUsed(pt));
        // addTerm returns the stored term, and giving it a property of pt puts pt in use.
        query.addProperty(query.addTerm(new Term("with note", 36)), new DTSProperty(pt, "note"));
        assertTrue(isUsed(pt));
        // A type in use is refused on delete with an "is in use" message.
        DTSException e = assertThrows(DTSException.class, () -> query.deletePropertyType(pt));
        assertTrue(e.getMessage().contains("is in use"), e.getMessage());
    }

    static boolean isUsed(DTSPropertyType pt) throws Exception
    {
        DTSRequest req = new DTSRequest();
        req.setRequestType("isPropertyTypeUsed");
        req.setParameter("namespaceId", Integer.valueOf(pt.getNamespaceId()));
        req.setParameter("id", Integer.valueOf(pt.getId()));
        // The letters T and S are fixed here rather than read from pt; isUsed is called only with
        // the type made at 775.
        req.setParameter("attachesTo", "T");
        req.setParameter("valueSize", "S");
        // Raw requests need the server header in front, as the client classes add it for their own
        // calls.
        String reply = conn.executeQueryRemote("DTS:012" + req.toXML());
        new ErrorMarshaller().assertNotError(reply);
        return ((Boolean) DTSResponse.getResponse(reply).getValue()).booleanValue();
    }
}
