/*
 * Starts a server with only the association service and drives one AssociationQuery through
 * adding, finding, counting and deleting association types in namespace 6. The assertions share
 * one connection and run in order, so each count depends on the two types added before it.
 */
package com.eltelor.dts.client.association;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Association types through AssociationQuery over the running association server (DTS:010).
 */
class AssociationQueryTest
{
	@Test
	void associationTypes() throws Exception
	{
		// The server is closed by try-with-resources even when an assertion fails, and the counts
		// below assume the fresh database starts with no association types.
		try (TestServer server = TestServer.start(TestDb.freshParams(),
				new String[][] {{"DTS:010", "com.eltelor.dts.server.AssociationServer"}}))
		{
			ServerConnectionSocket conn = server.connect();
			AssociationQuery query = AssociationQuery.createInstance(conn);

			// Id -1 and an empty code go in with the new type, and the returned object, not the
			// argument, is what the later find and delete compare against.
			AssociationType added = query.addAssociationType(new AssociationType("Part of", -1, "", 6,
					ItemsConnected.CONCEPTS, Purpose.ARBITRARY, "Has part"));
			assertEquals("Part of", added.getName());
			query.addAssociationType(new AssociationType("Synonym", -1, "", 6,
					ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM, Purpose.ARBITRARY, "Synonym of"));
			assertEquals(added.getId(), query.findAssociationTypeByName("Part of", 6).getId());
			assertNull(query.findAssociationTypeByName("Nothing", 6));
			// Only "Part of" connects concepts, so it is the one concept type; the synonym type
			// counts only among synonyms, and both count among all types.
			assertEquals(1, query.getConceptAssociationTypes(6).length);
			assertEquals(1, query.getAllSynonymTypes().length);
			assertEquals(2, query.getAllAssociationTypes().length);
			assertTrue(query.deleteAssociationType(added));
			// After "Part of" is deleted no concept association type is left, because the synonym
			// type never counted as one.
			assertEquals(0, query.getAllConceptAssociationTypes().length);
			conn.close();
		}
	}
}
