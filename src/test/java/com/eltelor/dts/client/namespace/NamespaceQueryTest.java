/*
 * Starts a server with only the namespace service on a fresh database. One test walks authorities
 * and namespaces through add, find, update, list and delete, re-reading each change from the
 * server. A second test checks Namespace.setRelativeId locally, with no server call.
 */
package com.eltelor.dts.client.namespace;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The namespace and authority jobs through NamespaceQuery over the running server (DTS:011)
 * (content versions, extending namespaces and the refusals: NamespaceServerTest).
 */
class NamespaceQueryTest
{
	static TestServer server;
	static ServerConnectionSocket conn;
	static NamespaceQuery query;

	@BeforeAll
	static void start() throws Exception
	{
		server = TestServer.start(TestDb.freshParams(), new String[][] {{"DTS:011", "com.eltelor.dts.server.NamespaceServer"}});
		conn = server.connect();
		query = NamespaceQuery.createInstance(conn);
	}

	@AfterAll
	static void stop() throws Exception
	{
		conn.close();
		server.close();
	}

	/**
	 * Scans every authority for an exact description match and returns null when none matches, so
	 * a deleted authority reads as null.
	 */
	private static Authority authority(String description) throws Exception
	{
		Authority[] all = query.getAuthorities();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].getDescription().equals(description))
				return all[i];
		}
		return null;
	}

	@Test
	void authoritiesAndNamespaces() throws Exception
	{
		Authority a1 = new Authority("Test Authority 1", 901);
		Authority a2 = new Authority("Test Authority 2", 902);
		assertTrue(query.addAuthority(a1));
		assertTrue(query.addAuthority(a2));
		// The id given by the client, 901, is the id stored.
		assertEquals(901, authority("Test Authority 1").getId());

		Namespace ns = new Namespace("Test NS", 40001, "TNS", a1, NamespaceType.THESAURUS, true, true);
		assertTrue(query.addNamespace(ns));
		assertEquals("TNS", query.findNamespaceByName("Test NS").getCode());
		assertEquals("Test NS", query.findNamespaceByCode("TNS").getName());
		Namespace found = query.findNamespaceById(40001);
		assertEquals(NamespaceType.THESAURUS, found.getNamespaceType());
		// An unknown namespace id gives null.
		assertNull(query.findNamespaceById(40099));

		// Each update gets a freshly fetched namespace, and the next find reads the change back
		// from the server.
		assertTrue(query.updateNamespaceType(found, NamespaceType.ONTYLOG));
		assertEquals(NamespaceType.ONTYLOG, query.findNamespaceById(40001).getNamespaceType());
		assertTrue(query.updateNamespaceWritability(query.findNamespaceById(40001), false));
		assertFalse(query.findNamespaceById(40001).isWritable());
		assertTrue(query.updateNamespaceAuthority(query.findNamespaceById(40001), a2));
		assertEquals(902, query.findNamespaceById(40001).getAuthority().getId());
		Namespace renamed = new Namespace("Test NS 2", 40001, "TNS2", a2, NamespaceType.ONTYLOG, true, true);
		// Renames namespace 40001 to 'Test NS 2' with code 'TNS2' under a2. The later
		// deleteNamespaceByName("Test NS 2") therefore removes this namespace.
		assertTrue(query.updateNamespace(query.findNamespaceById(40001), renamed));
		assertEquals("TNS2", query.findNamespaceById(40001).getCode());

		Namespace[] all = query.getNamespaces();
		boolean listed = false;
		for (int i = 0; i < all.length; i++)
			listed |= all[i].getId() == 40001;
		assertTrue(listed);

		assertTrue(query.addNamespace(new Namespace("Test NS 3", 40003, "TNS3", a1, NamespaceType.THESAURUS, true, true)));
		assertTrue(query.addNamespace(new Namespace("Test NS 4", 40004, "TNS4", a1, NamespaceType.THESAURUS, true, true)));
		assertTrue(query.deleteNamespaceByName("Test NS 2"));
		assertTrue(query.deleteNamespaceByCode("TNS3"));
		assertTrue(query.deleteNamespaceById(40004));
		// Deleting an id that is already gone returns false instead of throwing.
		assertFalse(query.deleteNamespaceById(40004));
		assertNull(query.findNamespaceByName("Test NS 3"));

		// Both authorities are removed after their namespaces: a1 by id and a2 by description.
		assertTrue(query.deleteAuthorityById(901));
		assertTrue(query.deleteAuthorityByDescription("Test Authority 2"));
		assertNull(authority("Test Authority 2"));
	}

	@Test
	void relativeIdSetsTheIdOfEveryNamespace()
	{
		// The asserts pin these results. With id 32768 and the last constructor flag true,
		// relative id 5 gives 32773, while 40000 gives 40000. On a namespace whose last flag is
		// false, relative id 7 gives 7.
		Namespace local = new Namespace("Local", 32768, "L", null, NamespaceType.THESAURUS, true, true);
		local.setRelativeId(5);
		assertEquals(32773, local.getId());
		local.setRelativeId(40000);
		assertEquals(40000, local.getId());
		Namespace other = new Namespace("Other", 1, "O", null, NamespaceType.THESAURUS, true, false);
		other.setRelativeId(7);
		assertEquals(7, other.getId());
	}
}
