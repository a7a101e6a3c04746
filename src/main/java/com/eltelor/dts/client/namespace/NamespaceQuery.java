/*
 * Client for namespace administration. Each method sends an XML query whose root element is the
 * server method name, validated against QUERY_DTD, and reads the raw answer. Lists and lookups go
 * through namespaceObjects, which turns a null answer into an empty value; yes/no operations go
 * through toBoolean, which reads only the answer's root element. getExtendingNamespaces takes a
 * different path and sends a DTSRequest. The default namespace is static, so every instance in the
 * process shares it.
 */
package com.eltelor.dts.client.namespace;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.AttributeTypeQuery;
import com.eltelor.dts.transfer.NamespaceHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Finds, adds, changes and deletes namespaces, their content versions and the authorities.
 */
public abstract class NamespaceQuery extends BasicQuery
{
	static final String QUERY_DTD = "http://eltelor.com/dtd/dts/query/namespace.dtd";

	/** The namespace the menus and applications start from. */
	private static Namespace defaultNamespace;

	/**
	 * Registers the namespace and common (ping) result DTDs.
	 */
	NamespaceQuery()
	{
		initializeDtds(QUERY_DTD, com.eltelor.dts.dtd.result.DTD.class,
				"http://eltelor.com/dtd/dts/result/namespaceresult.dtd", "namespaceresult.dtd");
		initializeDtds(QUERY_DTD, com.eltelor.dts.dtd.result.DTD.class,
				"http://eltelor.com/dtd/dts/result/commonresult.dtd", "commonresult.dtd");
	}

	/**
	 * Creates a NamespaceQuery over the given connection.
	 */
	public static NamespaceQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("NamespaceQuery.createInstance() called with null argument");
		}
		NamespaceQueryImpl impl = new NamespaceQueryImpl(serverConnection);
		// Tags the new instance with a fixed version string before returning it.
		impl.setVersion("DTS:011");
		return impl;
	}

	public static void setDefaultNamespace(Namespace namespace)
	{
		// Static, so setting it affects every NamespaceQuery in the process; a null is stored as
		// given.
		defaultNamespace = namespace;
	}

	public static Namespace getDefaultNamespace()
	{
		return defaultNamespace;
	}

	/**
	 * All namespaces the server knows.
	 */
	public Namespace[] getNamespaces() throws DTSException
	{
		// An empty Namespace array stands in for a null answer.
		return (Namespace[])namespaceObjects(send("getNamespaces", "", ""), new Namespace[0]);
	}

	public Namespace findNamespaceByName(String name) throws DTSException
	{
		return findNamespace("NAME", name);
	}

	public Namespace findNamespaceByCode(String code) throws DTSException
	{
		return findNamespace("CODE", code);
	}

	/**
	 * @return the namespace, or null when there is none with this id
	 */
	public Namespace findNamespaceById(int id) throws DTSException
	{
		// findNamespace sends column ID with the number as text; id 5 becomes column ID, value
		// "5".
		return findNamespace("ID", Integer.toString(id));
	}

	public boolean addNamespace(Namespace namespace) throws DTSException
	{
		// Counts as success only when the answer's root element is true; any other root element
		// reads as false.
		return toBoolean(send("addNamespace", "", DTSXMLFactory.createNamespaceXML(namespace)));
	}

	public boolean deleteNamespaceByName(String name) throws DTSException
	{
		return deleteNamespace("NAME", name);
	}

	public boolean deleteNamespaceByCode(String code) throws DTSException
	{
		return deleteNamespace("CODE", code);
	}

	public boolean deleteNamespaceById(int id) throws DTSException
	{
		return deleteNamespace("ID", Integer.toString(id));
	}

	/**
	 * Replaces the namespace that has the id of oldNamespace by newNamespace.
	 */
	public boolean updateNamespace(Namespace oldNamespace, Namespace newNamespace) throws DTSException
	{
		// The server finds the namespace to replace by the old namespace's id, so newNamespace may
		// carry a different id or other changed fields.
		return toBoolean(send("updateNamespace", attribute("id", Integer.toString(oldNamespace.getId())),
				DTSXMLFactory.createNamespaceXML(newNamespace)));
	}

	public boolean updateNamespaceType(Namespace namespace, NamespaceType type) throws DTSException
	{
		// The change is made on a clone so that the old namespace still supplies the id for
		// updateNamespace; a clone failure becomes a DTSException.
		Namespace copy = copy(namespace);
		copy.setNamespaceType(type);
		return updateNamespace(namespace, copy);
	}

	public boolean updateNamespaceAuthority(Namespace namespace, Authority authority) throws DTSException
	{
		Namespace copy = copy(namespace);
		copy.setAuthority(authority);
		return updateNamespace(namespace, copy);
	}

	public boolean updateNamespaceWritability(Namespace namespace, boolean writable) throws DTSException
	{
		Namespace copy = copy(namespace);
		copy.setWritable(writable);
		return updateNamespace(namespace, copy);
	}

	/**
	 * The content versions of a namespace.
	 */
	public ContentVersion[] getVersions(int namespaceId) throws DTSException
	{
		return (ContentVersion[])namespaceObjects(
				send("getContentVersions", attribute("namespaceId", Integer.toString(namespaceId)), ""),
				new ContentVersion[0]);
	}

	public Authority[] getAuthorities() throws DTSException
	{
		return (Authority[])namespaceObjects(send("getAuthorities", "", ""), new Authority[0]);
	}

	public boolean addAuthority(Authority authority) throws DTSException
	{
		return toBoolean(send("addAuthority", "", DTSXMLFactory.createAuthorityXML(authority)));
	}

	public boolean deleteAuthority(Authority authority) throws DTSException
	{
		return deleteAuthorityById(authority.getId());
	}

	public boolean deleteAuthorityById(int id) throws DTSException
	{
		// Authorities are deleted by a column/value pair, as namespaces are, with column ID or
		// DESCRIPTION.
		return toBoolean(send("deleteAuthority", column("ID", Integer.toString(id)), ""));
	}

	public boolean deleteAuthorityByDescription(String description) throws DTSException
	{
		return toBoolean(send("deleteAuthority", column("DESCRIPTION", description), ""));
	}

	/**
	 * The ids of the namespaces that extend the given one.
	 */
	public int[] getExtendingNamespaces(int namespaceId) throws DTSException
	{
		DTSRequest req = new DTSRequest();
		req.setRequestType("getExtendingNamespaces");
		// Sent as a DTSRequest and read with DTSResponse, not through send and NamespaceHandler.
		req.setParameter("namespaceId", new Integer(namespaceId));
		try
		{
			Integer[] ids = (Integer[])DTSResponse.getResponse(executeQueryNoParse(req.toXML())).getValue();
			// A null value from the server gives an empty array.
			int[] result = new int[ids == null ? 0 : ids.length];
			for (int i = 0; i < result.length; i++)
			{
				result[i] = ids[i].intValue();
			}
			return result;
		}
		catch (EltelorException e)
		{
			// Server errors keep their message; any other failure, such as the cast to Integer[],
			// is reported as a read error.
			throw new DTSException(e.getMessage(), e);
		}
		catch (Exception e)
		{
			throw new DTSException("Error reading getExtendingNamespaces response.", e);
		}
	}

	private Namespace findNamespace(String column, String value) throws DTSException
	{
		// Passes null as the empty value, so a missing answer gives null. The handler may answer a
		// single Namespace or an array; for an array only the first entry is returned, or null
		// when the array is empty.
		Object o = namespaceObjects(send("findNamespace", column(column, value), ""), null);
		if (o instanceof Namespace[])
		{
			Namespace[] found = (Namespace[])o;
			return found.length == 0 ? null : found[0];
		}
		return (Namespace)o;
	}

	private boolean deleteNamespace(String column, String value) throws DTSException
	{
		return toBoolean(send("deleteNamespace", column(column, value), ""));
	}

	private static Namespace copy(Namespace namespace) throws DTSException
	{
		try
		{
			return (Namespace)namespace.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new DTSException(e);
		}
	}

	private static String column(String column, String value)
	{
		// Builds the two attributes that a lookup or delete sends, for example column NAME with
		// value x.
		return attribute("column", column) + attribute("value", value);
	}

	private static String attribute(String name, String value)
	{
		// A null value is sent as an empty attribute, and the value is escaped for use inside
		// double quotes.
		return " " + name + "=\"" + DTSXMLFactory.escapeXMLAttribute(value == null ? "" : value) + "\"";
	}

	/**
	 * Sends the request whose root element is the server method name and answers the raw result.
	 */
	private String send(String root, String attributes, String body) throws DTSException
	{
		// For root findNamespace with column attributes and an empty body, the query is the prolog
		// followed by an empty findNamespace element carrying those attributes.
		String query = XML.createProlog(root, QUERY_DTD) + "<" + root + attributes + ">" + body + "</" + root + ">";
		try
		{
			return executeQueryNoParse(query);
		}
		catch (EltelorException e)
		{
			throw new DTSException(e.getMessage(), e);
		}
	}

	/**
	 * Parses a namespace, content version or authority result; null results become empty.
	 */
	private static Object namespaceObjects(String xml, Object empty) throws DTSException
	{
		// A root element named null means there is no result, so the caller's empty value is
		// returned without parsing.
		if (AttributeTypeQuery.rootName(xml).equals("null"))
		{
			return empty;
		}
		try
		{
			Object o = NamespaceHandler.getObject(xml);
			// A parser result of null is also mapped to the empty value.
			return o == null ? empty : o;
		}
		catch (Exception e)
		{
			throw new DTSException("Error reading namespace result.", e);
		}
	}

	/**
	 * True for a &lt;true/&gt; answer (known by its root element).
	 */
	private static boolean toBoolean(String xml)
	{
		// Any root element other than true, such as false or null, gives false.
		return AttributeTypeQuery.rootName(xml).equals("true");
	}
}
