/*
 * A fixed set of namespace types held as shared constants. The private constructor makes these
 * four the only instances, so types compare by identity, and toString gives their display name.
 */
package com.eltelor.dts.client.namespace;

/**
 * The type of a namespace: Ontylog, thesaurus, connection or Ontylog extension.
 */
public class NamespaceType
{
	public static final NamespaceType ONTYLOG = new NamespaceType("Ontylog");
	public static final NamespaceType THESAURUS = new NamespaceType("Thesaurus");
	public static final NamespaceType CONNECTION = new NamespaceType("Connection");
	public static final NamespaceType ONTYLOG_EXTENSION = new NamespaceType("Ontylog Extension");

	private final String name;

	private NamespaceType(String nm) {
		name = nm;
	}

	public String toString() {
		return name;
	}
}
