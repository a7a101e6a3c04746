package com.eltelor.dts.test.interactive;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * DTSMenuTest starts from its main against a running server with only the namespace server
 * configured: it lists the namespaces through its Namespace menu; an item whose server is not
 * configured answers the server's error and the menu goes on.
 */
class DTSMenuStartTest
{
	@Test
	void startsAndRunsItems() throws Exception
	{
		try (TestServer server = TestServer.start(TestDb.freshParams(),
				new String[][] {{"DTS:011", "com.eltelor.dts.server.NamespaceServer"}}))
		{
			ServerConnectionSocket conn = server.connect();
			NamespaceQuery nq = NamespaceQuery.createInstance(conn);
			Authority a = new Authority("Menu Authority", 801);
			nq.addAuthority(a);
			nq.addNamespace(new Namespace("Menu NS", 40100, "MNS", a, NamespaceType.THESAURUS, true, true));
			conn.close();

			// host, port; Namespace > get namespace > back; QualifierType > find all > back;
			// Concept (names no method); exit
			String script = server.getHost() + "\n" + server.getPort() + "\n1\n12\n0\n5\n7\n0\n9\n0\n";
			String text = run(script);
			assertTrue(text.contains("15. SearchPerformance"), text);
			assertTrue(text.contains("Menu NS"), text);
			assertTrue(text.contains("7. find all"), text);
			assertTrue(text.contains("error in findAll"), text);
			assertTrue(text.contains("no such test: conceptTest"), text);
		}
	}

	private static String run(String script) throws Exception
	{
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			System.setIn(new ByteArrayInputStream(script.getBytes("UTF-8")));
			System.setOut(new PrintStream(out, true, "UTF-8"));
			DTSMenuTest.main(new String[0]);
		}
		finally
		{
			System.setIn(stdin);
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}
}
