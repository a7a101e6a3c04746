package com.eltelor.dts.client.attribute;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.transfer.DTSSaxHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;
import com.eltelor.dts.util.DTSXMLFactory;

import java.lang.reflect.Array;

/**
 * Shared base of the DTS query classes whose servers serve qualifier types and property types
 * (every server under QualifierTypeServer / PropertyTypeServer). Also holds the plumbing the
 * query classes share: sending a tag-named request, sending a DTSRequest, reading the answer.
 */
public abstract class AttributeTypeQuery extends BasicQuery
{
	public static final String QUALIFIER_TYPE_DTD = "http://eltelor.com/dtd/dts/query/qualifiertype.dtd";
	public static final String PROPERTY_TYPE_DTD = "http://eltelor.com/dtd/dts/query/propertytype.dtd";

	protected AttributeTypeQuery()
	{
		initializeDtds("http://eltelor.com/dtd/dts/query/ping.dtd", com.eltelor.dts.dtd.result.DTD.class,
				"http://eltelor.com/dtd/dts/result/commonresult.dtd", "commonresult.dtd");
	}

	// ------------------------- qualifier types -------------------------------------------------

	public QualifierType addQualifierType(QualifierType type) throws DTSException
	{
		return (QualifierType)result(send(QUALIFIER_TYPE_DTD, "addQualifierType", "",
				DTSXMLFactory.createQualifierTypeXML(type)), type);
	}

	public boolean deleteQualifierType(QualifierType type) throws DTSException
	{
		return toBoolean(send(QUALIFIER_TYPE_DTD, "deleteQualifierType", "",
				DTSXMLFactory.createQualifierTypeXML(type)));
	}

	public QualifierType updateQualifierType(QualifierType oldType, QualifierType newType) throws DTSException
	{
		return (QualifierType)result(send(QUALIFIER_TYPE_DTD, "updateQualifierType", "",
				DTSXMLFactory.createQualifierTypeXML(oldType) + DTSXMLFactory.createQualifierTypeXML(newType)), newType);
	}

	public QualifierType findQualifierTypeByName(String name, int namespaceId) throws DTSException
	{
		return findQualifierType("NAME", name, namespaceId);
	}

	public QualifierType findQualifierTypeById(int id, int namespaceId) throws DTSException
	{
		return findQualifierType("ID", Integer.toString(id), namespaceId);
	}

	public QualifierType findQualifierTypeByCode(String code, int namespaceId) throws DTSException
	{
		return findQualifierType("CODE", code, namespaceId);
	}

	public QualifierType[] getAllQualifierTypes() throws DTSException
	{
		return getQualifierTypes(null, -1);
	}

	public QualifierType[] getAllConceptPropertyQualifierTypes() throws DTSException
	{
		return getQualifierTypes(QualifiesItemType.CONCEPT_PROPERTY, -1);
	}

	public QualifierType[] getAllTermPropertyQualifierTypes() throws DTSException
	{
		return getQualifierTypes(QualifiesItemType.TERM_PROPERTY, -1);
	}

	public QualifierType[] getAllConceptAssociationQualifierTypes() throws DTSException
	{
		return getQualifierTypes(QualifiesItemType.CONCEPT_ASSOCIATION, -1);
	}

	public QualifierType[] getAllTermAssociationQualifierTypes() throws DTSException
	{
		return getQualifierTypes(QualifiesItemType.TERM_ASSOCIATION, -1);
	}

	public QualifierType[] getConceptPropertyQualifierTypes(int namespaceId) throws DTSException
	{
		return getQualifierTypes(QualifiesItemType.CONCEPT_PROPERTY, namespaceId);
	}

	public QualifierType[] getTermPropertyQualifierTypes(int namespaceId) throws DTSException
	{
		return getQualifierTypes(QualifiesItemType.TERM_PROPERTY, namespaceId);
	}

	public QualifierType[] getConceptAssociationQualifierTypes(int namespaceId) throws DTSException
	{
		return getQualifierTypes(QualifiesItemType.CONCEPT_ASSOCIATION, namespaceId);
	}

	public QualifierType[] getTermAssociationQualifierTypes(int namespaceId) throws DTSException
	{
		return getQualifierTypes(QualifiesItemType.TERM_ASSOCIATION, namespaceId);
	}

	private QualifierType findQualifierType(String column, String value, int namespaceId) throws DTSException
	{
		return (QualifierType)single(send(QUALIFIER_TYPE_DTD, "findQualifierType",
				column(column, value, namespaceId), ""));
	}

	/**
	 * @param qualifies null for every kind
	 * @param namespaceId -1 for every namespace
	 */
	private QualifierType[] getQualifierTypes(QualifiesItemType qualifies, int namespaceId) throws DTSException
	{
		String atts = attribute("namespaceId", Integer.toString(namespaceId));
		if (qualifies != null)
		{
			atts += attribute("qualifies", DTSXMLFactory.getStringCode(qualifies));
		}
		return (QualifierType[])array(send(QUALIFIER_TYPE_DTD, "findQualifierType", atts, ""), QualifierType.class);
	}

	// ------------------------- property types --------------------------------------------------

	public DTSPropertyType addPropertyType(DTSPropertyType type) throws DTSException
	{
		return (DTSPropertyType)result(send(PROPERTY_TYPE_DTD, "addPropertyType", "",
				DTSXMLFactory.createPropertyTypeXML(type)), type);
	}

	public boolean deletePropertyType(DTSPropertyType type) throws DTSException
	{
		return toBoolean(send(PROPERTY_TYPE_DTD, "deletePropertyType", "",
				DTSXMLFactory.createPropertyTypeXML(type)));
	}

	public DTSPropertyType updatePropertyType(DTSPropertyType oldType, DTSPropertyType newType) throws DTSException
	{
		return (DTSPropertyType)result(send(PROPERTY_TYPE_DTD, "updatePropertyType", "",
				DTSXMLFactory.createPropertyTypeXML(oldType) + DTSXMLFactory.createPropertyTypeXML(newType)), newType);
	}

	public DTSPropertyType findPropertyTypeByName(String name, int namespaceId) throws DTSException
	{
		return findPropertyType("NAME", name, namespaceId);
	}

	public DTSPropertyType findPropertyTypeById(int id, int namespaceId) throws DTSException
	{
		return findPropertyType("ID", Integer.toString(id), namespaceId);
	}

	public DTSPropertyType findPropertyTypeByCode(String code, int namespaceId) throws DTSException
	{
		return findPropertyType("CODE", code, namespaceId);
	}

	private DTSPropertyType findPropertyType(String column, String value, int namespaceId) throws DTSException
	{
		return (DTSPropertyType)single(send(PROPERTY_TYPE_DTD, "findPropertyType",
				column(column, value, namespaceId), ""));
	}

	/**
	 * Property types of one kind (C or T).
	 * @param namespaceId -1 for every namespace
	 */
	protected DTSPropertyType[] findPropertyTypes(char attachesTo, int namespaceId) throws DTSException
	{
		return (DTSPropertyType[])array(send(PROPERTY_TYPE_DTD, "findPropertyType",
				attribute("namespaceId", Integer.toString(namespaceId)) + attribute("attachesTo", String.valueOf(attachesTo)), ""),
				DTSPropertyType.class);
	}

	// ------------------------- plumbing --------------------------------------------------------

	/**
	 * Sends a request whose root element names the server method.
	 * @param attributes attribute text of the root, each with a leading blank
	 * @param body the child elements, without blanks between them
	 * @return the server's answer
	 */
	protected String send(String dtdUri, String root, String attributes, String body) throws DTSException
	{
		String query = XML.createProlog(root, dtdUri) + "<" + root + attributes + ">" + body + "</" + root + ">";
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
	 * Sends a DTSRequest and answers the value of the DTSResponse.
	 */
	protected Object sendRequest(DTSRequest request) throws DTSException
	{
		String answer;
		try
		{
			answer = executeQueryNoParse(request.toXML());
		}
		catch (EltelorException e)
		{
			throw new DTSException(e.getMessage(), e);
		}
		catch (java.io.IOException e)
		{
			throw new DTSException("Error building request.", e);
		}
		return responseValue(answer);
	}

	/**
	 * The value of a DTSResponse text.
	 */
	protected static Object responseValue(String answer) throws DTSException
	{
		try
		{
			return DTSResponse.getResponse(answer).getValue();
		}
		catch (Exception e)
		{
			throw new DTSException("Error reading response.", e);
		}
	}

	/**
	 * Attributes column, value and namespaceId.
	 */
	protected static String column(String column, String value, int namespaceId)
	{
		return attribute("column", column) + attribute("value", value) + attribute("namespaceId", Integer.toString(namespaceId));
	}

	protected static String attribute(String name, String value)
	{
		return " " + name + "=\"" + DTSXMLFactory.escapeXMLAttribute(value == null ? "" : value) + "\"";
	}

	/**
	 * The name of the root element of an answer.
	 */
	public static String rootName(String xml)
	{
		int i = 0;
		while ((i = xml.indexOf('<', i)) >= 0)
		{
			char c = i + 1 < xml.length() ? xml.charAt(i + 1) : '?';
			if (c != '?' && c != '!')
			{
				int end = i + 1;
				while (end < xml.length() && " \t\r\n/>".indexOf(xml.charAt(end)) < 0)
				{
					end++;
				}
				return xml.substring(i + 1, end);
			}
			i++;
		}
		return "";
	}

	/**
	 * Reads an answer: null for &lt;null/&gt;, a Boolean for &lt;true/&gt; or &lt;false/&gt; (known
	 * by the root element alone), else what the handler of the root element (of its items, for a
	 * list) builds.
	 */
	protected static Object parse(String xml) throws DTSException
	{
		String root = rootName(xml);
		if (root.equals("null"))
		{
			return null;
		}
		if (root.equals("true") || root.equals("false"))
		{
			return Boolean.valueOf(root);
		}
		try
		{
			// a list (qualifierTypes, terms, ...) is read by the handler of its item element
			return DTSSaxHandler.getObject(xml, root.endsWith("s") ? root.substring(0, root.length() - 1) : root);
		}
		catch (Exception e)
		{
			throw new DTSException("Error reading " + root + " result.", e);
		}
	}

	protected static boolean toBoolean(String xml) throws DTSException
	{
		Object o = parse(xml);
		return o instanceof Boolean && ((Boolean)o).booleanValue();
	}

	/**
	 * One object of an answer: the first of a list, null for none.
	 */
	protected static Object single(String xml) throws DTSException
	{
		Object o = parse(xml);
		if (o != null && o.getClass().isArray())
		{
			return Array.getLength(o) == 0 ? null : Array.get(o, 0);
		}
		return o;
	}

	/**
	 * The object an edit answers: the object the server sends back, or the sent object when the
	 * server answers &lt;true/&gt;, null for &lt;false/&gt; or &lt;null/&gt;.
	 */
	protected static Object result(String xml, Object sent) throws DTSException
	{
		Object o = parse(xml);
		if (o instanceof Boolean)
		{
			return ((Boolean)o).booleanValue() ? sent : null;
		}
		if (o != null && o.getClass().isArray())
		{
			return Array.getLength(o) == 0 ? null : Array.get(o, 0);
		}
		return o;
	}

	/**
	 * The objects of an answer as an array of the given type (empty for none).
	 */
	protected static Object array(String xml, Class type) throws DTSException
	{
		return toArray(parse(xml), type);
	}

	protected static Object toArray(Object o, Class type)
	{
		if (o == null || o instanceof Boolean)
		{
			return Array.newInstance(type, 0);
		}
		if (!o.getClass().isArray())
		{
			Object a = Array.newInstance(type, 1);
			Array.set(a, 0, o);
			return a;
		}
		if (o.getClass().getComponentType() == type)
		{
			return o;
		}
		int n = Array.getLength(o);
		Object a = Array.newInstance(type, n);
		for (int i = 0; i < n; i++)
		{
			Array.set(a, i, Array.get(o, i));
		}
		return a;
	}
}
