package com.eltelor.apelonserver.server;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;

import org.w3c.dom.Document;

/** A query server for the tests: each answer names the instance that gave it. */
public class TestQueryServer extends QueryServer
{
	public static final String DTD_URI = "http://eltelor.com/dtd/test/testquery.dtd";

	static int created = 0;
	static CountDownLatch gate = new CountDownLatch(0);

	private int id;
	private boolean valid = true;

	public TestQueryServer()
	{
		synchronized (TestQueryServer.class) {
			id = ++created;
		}
	}

	protected void init()
	{
		try {
			setDtd(TestQueryServer.class, DTD_URI, "testquery.dtd");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String ping(Document d, Permissions p)
	{
		return xml("pong", "alive " + id);
	}

	/** Answers the text and this instance's number; with a connection, after a query on it. */
	public String echo(Document d, Permissions p) throws SQLException
	{
		if (conn != null) {
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("select 1 from dual");
			rs.next();
			st.close();
		}
		return xml("echo", text(d) + " " + id);
	}

	public String fail(Document d, Permissions p) throws SQLException
	{
		throw new SQLException(text(d));
	}

	public String slow(Document d, Permissions p) throws InterruptedException
	{
		gate.await();
		return xml("echo", text(d) + " " + id);
	}

	public String invalidate(Document d, Permissions p)
	{
		valid = false;
		return xml("echo", text(d) + " " + id);
	}

	protected boolean queryServerIsValid()
	{
		return valid;
	}

	/** A query or answer document of the test DTD. */
	public static String xml(String root, String text)
	{
		return "<?xml version=\"1.0\"?><!DOCTYPE " + root + " SYSTEM \"" + DTD_URI + "\"><" + root + ">" + text + "</" + root + ">";
	}

	private static String text(Document d)
	{
		return d.getDocumentElement().getTextContent();
	}
}
