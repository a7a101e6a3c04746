/*
 * Stand-in for com.eltelor.matchpack.client.SiloSQL of the maker's MatchPack component (not
 * available): the silo definitions. In this stand-in every namespace of the database is a silo
 * (silo id = namespace id, silo name = namespace name) holding the names of its concepts and of
 * its terms that are synonyms of a concept. Only the members the DTS code calls, plus the silo
 * lookup MatchPackSearch uses.
 */
package com.eltelor.matchpack.client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Silo lists as XML of http://eltelor.com/dtd/matchpack/result.dtd:
 * <code>&lt;silo_sets&gt;&lt;silo_set&gt;&lt;silo_id&gt;1&lt;/silo_id&gt;&lt;silo_name&gt;..&lt;/silo_name&gt;&lt;/silo_set&gt;..&lt;/silo_sets&gt;</code>;
 * "" when there is no such silo. A database error is thrown as IllegalStateException.
 */
public class SiloSQL
{
	public static final String RESULT_DTD = "http://eltelor.com/dtd/matchpack/result.dtd";

	private static final String ALL = "select id, name from dts_namespace order by id";
	private static final String BY_NAME = "select id, name from dts_namespace where name = ?";
	private static final String BY_ID = "select id, name from dts_namespace where id = ?";

	private Connection conn;

	public SiloSQL(Connection conn)
	{
		this.conn = conn;
	}

	/**
	 * All silos.
	 */
	public String siloSets()
	{
		return silos(ALL, null);
	}

	/**
	 * The silo of a siloQuery request (&lt;siloQuery&gt;&lt;siloName&gt;..&lt;/siloName&gt;&lt;/siloQuery&gt; or
	 * with siloId).
	 */
	public String siloQuery(Document request)
	{
		Element root = request.getDocumentElement();
		String name = text(root, "siloName");
		if (name != null)
		{
			return silos(BY_NAME, name);
		}
		String id = text(root, "siloId");
		if (id == null)
		{
			return "";
		}
		try
		{
			return silos(BY_ID, Integer.valueOf(id.trim()));
		}
		catch (NumberFormatException e)
		{
			return "";
		}
	}

	/**
	 * The id of the silo of this name, or -1.
	 */
	public int getSiloId(String name) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(BY_NAME);
		try
		{
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			int id = rs.next() ? rs.getInt(1) : -1;
			rs.close();
			return id;
		}
		finally
		{
			ps.close();
		}
	}

	private String silos(String sql, Object value)
	{
		StringBuffer buf = new StringBuffer();
		try
		{
			PreparedStatement ps = conn.prepareStatement(sql);
			try
			{
				if (value != null)
				{
					ps.setObject(1, value);
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next())
				{
					buf.append("<silo_set><silo_id>").append(rs.getInt(1)).append("</silo_id><silo_name>")
						.append(escape(rs.getString(2))).append("</silo_name></silo_set>");
				}
				rs.close();
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("cannot read the silos: " + e.getMessage(), e);
		}
		if (buf.length() == 0)
		{
			return "";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE silo_sets SYSTEM \"" + RESULT_DTD + "\">"
			+ "<silo_sets>" + buf + "</silo_sets>";
	}

	private static String text(Element root, String tag)
	{
		NodeList l = root.getElementsByTagName(tag);
		if (l.getLength() == 0 || l.item(0).getFirstChild() == null)
		{
			return null;
		}
		return l.item(0).getFirstChild().getNodeValue();
	}

	private static String escape(String s)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '&') b.append("&amp;");
			else if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else b.append(c);
		}
		return b.toString();
	}
}
