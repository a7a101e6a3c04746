/*
 * Seeds a fresh database with one kind and one role type whose domain and range are both that
 * kind, then starts a server that hosts only DTS:015 and checks that OntylogConceptQuery reads
 * both back. A second test needs no server and checks the kind that a new concept fetches.
 */
package com.eltelor.dts.client.concept;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Kinds and role types through OntylogConceptQuery over the running Ontylog concept server (DTS:015).
 */
class OntylogConceptQueryTest
{
	@Test
	void kindsAndRoleTypes() throws Exception
	{
		ConnectionParams params = TestDb.freshParams();
		// This is the gid for kind id 1 in namespace 8, matching the kind row inserted below. The
		// role type row uses it for both its domain and range kind, which is why getDomainKind()
		// reads back 'Body structure'.
		long kindGid = GidGenerator.getGID(8, 1);
		Connection c = SQL.getConnection(params);
		try
		{
			Statement st = c.createStatement();
			st.executeUpdate("INSERT INTO DTS_KIND VALUES (" + kindGid + ", 1, 'K1', 'Body structure', 8, 'F')");
			st.executeUpdate("INSERT INTO DTS_ROLE_TYPE (TYPE_GID, ID, CODE, NAME, NAMESPACE_ID, DOMAIN_KIND_GID, RANGE_KIND_GID) VALUES ("
					+ GidGenerator.getGID(8, 2) + ", 2, 'R2', 'Finding site', 8, " + kindGid + ", " + kindGid + ")");
			st.close();
		}
		finally
		{
			c.close();
		}
		try (TestServer server = TestServer.start(params,
				new String[][] {{"DTS:015", "com.eltelor.dts.server.OntylogConceptServer"}}))
		{
			ServerConnectionSocket conn = server.connect();
			OntylogConceptQuery query = OntylogConceptQuery.createInstance(conn);

			Kind[] kinds = query.getAllKinds();
			assertEquals(1, kinds.length);
			assertEquals("Body structure", kinds[0].getName());
			DTSRoleType rt = query.findRoleTypeByName("Finding site", 8);
			assertEquals(2, rt.getId());
			assertEquals("Body structure", rt.getDomainKind().getName());
			// An unknown role type name yields null rather than an exception.
			assertNull(query.findRoleTypeByName("Nothing", 8));
			assertEquals(1, query.getAllRoleTypes().length);
			conn.close();
		}
	}

	@Test
	void aNewConceptHasNoKindInItsOwnNamespace()
	{
		OntylogConcept first = new OntylogConcept("Heart", 1, "C1", 8);
		// This concept is built only so the next assert shows that creating a concept in namespace
		// 9 leaves the first concept's kind in namespace 8. The shared Kind.NO_KIND must keep
		// namespace -1 either way.
		new OntylogConcept("Lung", 2, "C2", 9);
		assertEquals(8, first.getFetchedKind().getNamespaceId());
		assertEquals(-1, Kind.NO_KIND.getNamespaceId());
	}
}
