/*
 * Starts a server with the local concept edit service and the concept query service, then runs one
 * sequence in namespace 7. The sequence adds two concepts, finds them by name, code and id, adds a
 * property type and a property, renames one concept and deletes the other. Each later find sees
 * the rows the earlier edits wrote, so the steps cannot be reordered.
 */
package com.eltelor.dts.client.concept;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Concepts added, changed and deleted through the local concept edits (OntylogExtConceptQuery,
 * DTS:017), found and given properties through DTSConceptQuery (DTS:021).
 */
class DTSConceptQueryTest
{
	@Test
	void conceptsAndProperties() throws Exception
	{
		try (TestServer server = TestServer.start(TestDb.freshParams(), new String[][] {
				{"DTS:017", "com.eltelor.dts.server.OntylogExtConceptServer"},
				{"DTS:021", "com.eltelor.dts.server.DTSConceptServer"}}))
		{
			ServerConnectionSocket conn = server.connect();
			OntylogExtConceptQuery edits = OntylogExtConceptQuery.createInstance(conn);
			DTSConceptQuery query = DTSConceptQuery.createInstance(conn);

			DTSConcept added = edits.addConcept(new DTSConcept("Heart", 7));
			assertEquals("Heart", added.getName());
			DTSConcept other = edits.addConcept(new DTSConcept("Lung", 7));
			// found, fetched with no attributes, is the object later given a property and renamed.
			DTSConcept found = query.findConceptByName("Heart", 7, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			assertEquals(added.getId(), found.getId());
			assertNull(query.findConceptByCode("none", 7, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
			// Ids and namespaces are parallel arrays, and the results come back in the order
			// asked, Lung before Heart.
			DTSConcept[] both = query.findConceptsById(new int[] {other.getId(), added.getId()}, new int[] {7, 7},
					ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			assertEquals("Lung", both[0].getName());
			assertEquals("Heart", both[1].getName());

			DTSPropertyType pt = query.addPropertyType(new DTSPropertyType("Status", -1, "", 7,
					PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false));
			assertEquals(1, query.getConceptPropertyTypes(7).length);
			// The concept returned by addProperty already holds the new property, so it can be
			// read without reloading.
			DTSConcept withProperty = query.addProperty(found, new DTSProperty(pt, "current"));
			assertEquals("current", withProperty.getFetchedProperties()[0].getValue());
			// Reloading with all attributes shows the property was stored, not only attached to
			// the returned object.
			DTSConcept all = query.findConceptByName("Heart", 7, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
			assertEquals(1, all.getFetchedProperties().length);

			// The replacement keeps the id and code, so only the name changes.
			DTSConcept renamed = edits.updateConcept(found, new DTSConcept("Heart muscle", found.getId(), found.getCode(), 7));
			assertEquals("Heart muscle", renamed.getName());
			// Once Lung is deleted, a find by its name returns null.
			assertTrue(edits.deleteConcept(other));
			assertNull(query.findConceptByName("Lung", 7, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
			conn.close();
		}
	}
}
