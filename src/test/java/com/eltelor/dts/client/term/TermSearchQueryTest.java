/*
 * Seeds a fresh database by plain SQL with three terms in namespace 40, one term property type and
 * two term association types. It then starts the term and association servers and runs
 * TermSearchQuery searches against them. Setup runs once for the class, and every test shares the
 * static connection and search object. Every test only reads, so their order does not matter. The
 * searches cover wildcard name matching with a result limit, property value matching, forward and
 * inverse association matching, and a descriptor limited to one association type.
 */
package com.eltelor.dts.client.term;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The TermSearchMenuTest jobs through TermSearchQuery on the running term server (DTS:012).
 * Fixture, namespace 40: Heart attack (property "Term Code in Source" HA-1), Heart failure,
 * Myocardial infarction with "TermAssocType 1" to Heart attack and "TermAssocType 2" to Heart failure.
 */
class TermSearchQueryTest
{
	private static final int NS = 40;
	private static TestServer server;
	private static ServerConnectionSocket conn;
	private static TermSearchQuery search;

	@BeforeAll
	static void start() throws Exception
	{
		ConnectionParams params = TestDb.freshParams();
		// Each GID is built from namespace 40 and a local id, so gid(1) is shared by Heart attack,
		// the property type and the first association type, which sit in different tables. The two
		// association rows run from Myocardial infarction (3) to Heart attack (1) and to Heart
		// failure (2).
		String[] sql = {"insert into dts_namespace values (40, 'Terms', 'TR', 'C', 1, 'F', 'T', 'F', 'T')",
			term(1, "Heart attack"), term(2, "Heart failure"), term(3, "Myocardial infarction"),
			"insert into dts_property_type (type_gid, id, code, name, namespace_id, value_size, attaches_to, contains_index) values ("
				+ gid(1) + ", 1, 'TC', 'Term Code in Source', 40, 'I', 'T', 'F')",
			"insert into dts_term_property (term_property_iid, term_gid, property_gid, value) values (1, " + gid(1) + ", " + gid(1)
				+ ", 'HA-1')",
			"insert into dts_association_type (type_gid, id, code, name, namespace_id, connects, purpose) values (" + gid(1)
				+ ", 1, 'TA', 'TermAssocType 1', 40, 'T', 'A')",
			"insert into dts_term_association (term_association_iid, from_term_gid, association_gid, to_term_gid) values (1, "
				+ gid(3) + ", " + gid(1) + ", " + gid(1) + ")",
			"insert into dts_association_type (type_gid, id, code, name, namespace_id, connects, purpose) values (" + gid(2)
				+ ", 2, 'TB', 'TermAssocType 2', 40, 'T', 'A')",
			"insert into dts_term_association (term_association_iid, from_term_gid, association_gid, to_term_gid) values (2, "
				+ gid(3) + ", " + gid(2) + ", " + gid(2) + ")"};
		// The fixture is written and this connection closed before the server is started.
		Connection c = SQL.getConnection(params);
		try (Statement st = c.createStatement())
		{
			for (String s : sql)
			{
				st.executeUpdate(s);
			}
		}
		finally
		{
			c.close();
		}
		// Both DTS:012 and DTS:010 are started because the association tests look up association
		// types through AssociationQuery on the same connection.
		server = TestServer.start(params, new String[][] {{"DTS:012", "com.eltelor.dts.server.TermServer"},
			{"DTS:010", "com.eltelor.dts.server.AssociationServer"}});
		conn = server.connect();
		search = TermSearchQuery.createInstance(conn);
	}

	@AfterAll
	static void stop() throws Exception
	{
		conn.close();
		server.close();
	}

	private static long gid(int id)
	{
		return GidGenerator.getGID(NS, id);
	}

	private static String term(int id, String name)
	{
		// value_u holds the upper-cased name, e.g. id 1 gives code 'T1', name 'Heart attack' and
		// value_u 'HEART ATTACK'.
		return "insert into dts_term (term_gid, id, code, name, namespace_id, value_u) values (" + gid(id) + ", " + id + ", 'T" + id
			+ "', '" + name + "', 40, '" + name.toUpperCase() + "')";
	}

	/**
	 * Every search is scoped to namespace 40; the limit caps how many terms are answered and the
	 * descriptor picks which attributes each answered term carries.
	 */
	private static TermSearchOptions options(int limit, TermAttributeSetDescriptor tasd)
	{
		TermSearchOptions o = new TermSearchOptions();
		o.setLimit(limit);
		o.setNamespaceId(NS);
		o.setAttributeSetDescriptor(tasd);
		return o;
	}

	private static String[] names(Term[] terms)
	{
		String[] n = new String[terms.length];
		for (int i = 0; i < n.length; i++)
		{
			n[i] = terms[i].getName();
		}
		return n;
	}

	@Test
	void nameMatchingWithLimit() throws Exception
	{
		// heart* matches two names, expected with Heart attack before Heart failure, and a limit
		// of 1 keeps only the first of them.
		assertArrayEquals(new String[] {"Heart attack", "Heart failure"},
			names(search.findTermsWithNameMatching("heart*", options(10, TermAttributeSetDescriptor.NO_ATTRIBUTES))));
		assertArrayEquals(new String[] {"Heart attack"},
			names(search.findTermsWithNameMatching("heart*", options(1, TermAttributeSetDescriptor.NO_ATTRIBUTES))));
		assertEquals(0, search.findTermsWithNameMatching("kidney*", options(10, TermAttributeSetDescriptor.NO_ATTRIBUTES)).length);
	}

	@Test
	void propertyMatching() throws Exception
	{
		// The property type is fetched by name from the server rather than built locally, so the
		// search is given the server's ids.
		DTSPropertyType code = TermQuery.createInstance(conn).findPropertyTypeByName("Term Code in Source", NS);
		// The lowercase pattern ha-* still finds the value HA-1; ALL_ATTRIBUTES makes the answered
		// term carry that property for the next assertion.
		Term[] found = search.findTermsWithPropertyMatching(code, "ha-*", options(10, TermAttributeSetDescriptor.ALL_ATTRIBUTES));
		assertArrayEquals(new String[] {"Heart attack"}, names(found));
		assertEquals("HA-1", found[0].getFetchedProperties()[0].getValue());
	}

	@Test
	void termAssociationAndInverseMatching() throws Exception
	{
		com.eltelor.dts.client.association.AssociationType type = AssociationQuery.createInstance(conn)
			.findAssociationTypeByName("TermAssocType 1", NS);
		// Forward matching matches the target term's name and answers the source, Myocardial
		// infarction; the inverse call matches the source's name and answers the target, Heart
		// attack.
		assertArrayEquals(new String[] {"Myocardial infarction"}, names(search.findTermsWithTermAssociationMatching(type,
			"heart attack", options(10, TermAttributeSetDescriptor.NO_ATTRIBUTES))));
		assertArrayEquals(new String[] {"Heart attack"}, names(search.findTermsWithInverseTermAssociationMatching(type,
			"myocardial*", options(10, TermAttributeSetDescriptor.NO_ATTRIBUTES))));
	}

	@Test
	void descriptorAsksForOneTermAssociationType() throws Exception
	{
		// A descriptor naming only TermAssocType 1 makes Myocardial infarction carry just one of
		// its two associations, the one to Heart attack.
		TermAttributeSetDescriptor tasd = new TermAttributeSetDescriptor("one type");
		tasd.addTermAssociationType(AssociationQuery.createInstance(conn).findAssociationTypeByName("TermAssocType 1", NS));
		TermAssociation[] found = search.findTermsWithNameMatching("myocardial*", options(10, tasd))[0]
			.getFetchedTermAssociations();
		assertEquals(1, found.length);
		assertEquals("TermAssocType 1", found[0].getAssociationType().getName());
		assertEquals("Heart attack", found[0].getToTerm().getName());
	}
}
