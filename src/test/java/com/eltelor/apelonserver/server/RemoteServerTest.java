package com.eltelor.apelonserver.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.EltelorHeader;
import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.apelonserver.admin.AdminServer;

import org.junit.jupiter.api.Test;

/** The header routing of RemoteServer.executeQuery. */
class RemoteServerTest
{
	@Test
	void headersRouteToAdminToPoolsOrToAnError() throws Exception
	{
		RemoteServerSocket rs = new RemoteServerSocket();
		rs.setAdminServer(new AdminServer(rs));
		rs.setQueryServer(TestQuery.HEADER, TestQueryServer.class.getName(), null, new String[0], 1, 0);
		rs.setQueryServer(EltelorHeader.XML_HEADER, TestQueryServer.class.getName(), null, new String[0], 1, 0);

		// the admin header goes to the admin server
		assertEquals("0", rs.executeQuery("  admingetclientssize", null));
		// a DTS header is stripped before the query server parses the document
		assertTrue(rs.executeQuery(TestQuery.HEADER + TestQueryServer.xml("echo", "a"), null).contains("<echo>a "));
		// the XML header stays: it is the start of the document
		assertTrue(rs.executeQuery(TestQueryServer.xml("echo", "b"), null).contains("<echo>b "));
		// an unknown header is an error reply
		String reply = rs.executeQuery("DTS:998<x/>", null);
		assertTrue(reply.startsWith(ErrorMarshaller.ERROR_START));
		assertTrue(reply.contains("DTS:998"));
		rs.shutdown();
	}
}
