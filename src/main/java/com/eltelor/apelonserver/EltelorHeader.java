package com.eltelor.apelonserver;

import java.util.Hashtable;

/**
 * The seven-character headers that route a query to its query server pool.
 */
public class EltelorHeader
{
	/**
	 * A query that starts with an XML prolog keeps these seven characters, because they belong to
	 * the document.
	 */
	public static final String XML_HEADER = "<?xml v";

	private static final String PKG = "com.eltelor.dts.server.";

	private static final Hashtable headers = new Hashtable();

	static {
		headers.put(PKG + "MatchServer", "DTS:004");
		headers.put(PKG + "SubConceptServer", "DTS:005");
		headers.put(PKG + "SearchQueryServer", "DTS:007");
		headers.put(PKG + "ThesaurusConceptServer", "DTS:009");
		headers.put(PKG + "AssociationServer", "DTS:010");
		headers.put(PKG + "NamespaceServer", "DTS:011");
		headers.put(PKG + "TermServer", "DTS:012");
		headers.put(PKG + "OntylogConceptServer", "DTS:015");
		headers.put(PKG + "ClassifyServer", "DTS:016");
		headers.put(PKG + "OntylogExtConceptServer", "DTS:017");
		headers.put(PKG + "ClassifyDetailsServer", "DTS:018");
		headers.put(PKG + "DTSCommonServer", "DTS:019");
		headers.put(PKG + "SubsetServer", "DTS:020");
		headers.put(PKG + "DTSConceptServer", "DTS:021");
		headers.put(PKG + "NavQueryServer", "DTS:022");
		headers.put(PKG + "QualifierTypeServer", "DTS:023");
		headers.put(PKG + "PropertyTypeServer", "DTS:024");
		headers.put(PKG + "DTSLicenseServer", "DTS:025");
	}

	/**
	 * Returns the header of the given query server class.
	 * @throws IllegalArgumentException when the class has no header
	 */
	public static String getHeader(String queryServerClassName)
	{
		String header = (String) headers.get(queryServerClassName);
		if (header == null) {
			throw new IllegalArgumentException("no header is known for query server " + queryServerClassName);
		}
		return header;
	}
}
