/*
 * Starts a term server on a fresh database and drives one TermQuery through a full lifecycle in
 * namespace 5. It adds a term-property qualifier type and a term property type, and checks lookups
 * by name, code and category. It then adds a term, attaches a property, finds the term by name
 * with all attributes, and deletes it. Each step uses the objects the step before returned, so the
 * assertions must run in this order.
 */
package com.eltelor.dts.client.term;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Qualifier types, property types and terms through TermQuery over the running term server (DTS:012).
 */
class TermQueryTest
{
	@Test
	void typesAndTerms() throws Exception
	{
		// The try-with-resources closes the server even when an assertion fails; the string pair
		// binds the DTS:012 service to the TermServer class.
		try (TestServer server = TestServer.start(TestDb.freshParams(),
				new String[][] {{"DTS:012", "com.eltelor.dts.server.TermServer"}}))
		{
			ServerConnectionSocket conn = server.connect();
			TermQuery query = TermQuery.createInstance(conn);

			QualifierType qt = query.addQualifierType(new QualifierType("Source", -1, "", 5, QualifiesItemType.TERM_PROPERTY));
			assertEquals("Source", qt.getName());
			assertEquals(qt.getId(), query.findQualifierTypeByName("Source", 5).getId());
			assertNull(query.findQualifierTypeByCode("none", 5));
			// The only qualifier type in namespace 5 qualifies term properties, so the
			// term-property list holds one entry and the concept-property list stays empty.
			assertEquals(1, query.getTermPropertyQualifierTypes(5).length);
			assertEquals(0, query.getAllConceptPropertyQualifierTypes().length);

			DTSPropertyType pt = query.addPropertyType(new DTSPropertyType("Note", -1, "", 5,
					PropertyValueSize.INDEXABLE, ModifiesItemType.TERM, false));
			assertEquals(1, query.getTermPropertyTypes(5).length);
			assertEquals(pt.getId(), query.findPropertyTypeByName("Note", 5).getId());

			Term term = query.addTerm(new Term("heart", 5));
			assertTrue(term.getId() > 0);
			// addProperty answers a Term that already carries the fetched property, so the count
			// is checked without reading the term again.
			Term withProperty = query.addProperty(term, new DTSProperty(pt, "a note"));
			assertEquals(1, withProperty.getFetchedProperties().length);
			Term[] found = query.findTermsByName("heart", 5, TermAttributeSetDescriptor.ALL_ATTRIBUTES);
			assertEquals(1, found.length);
			assertEquals("a note", found[0].getFetchedProperties()[0].getValue());
			// After deletion, a lookup by the old id with no attributes answers null.
			assertTrue(query.deleteTerm(term));
			assertNull(query.findTermById(term.getId(), 5, TermAttributeSetDescriptor.NO_ATTRIBUTES));
			conn.close();
		}
	}
}
