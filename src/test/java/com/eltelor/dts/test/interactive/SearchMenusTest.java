/*
 * Seeds a fresh database by plain SQL with a small concept fixture in namespace 30. It then starts
 * a server hosting the search, Ontylog concept and association servers, and checks concept
 * searches by name, property, role, association and synonym, covering wildcard rules, limits and
 * namespace scoping. The order matters: rows are written and their JDBC connection closed before
 * the server starts, and the shared SearchQuery is created only after that. Role and association
 * types are looked up through their own query classes on the same connection. The last test drives
 * SearchPerformanceMenuTest with scripted standard input.
 */
package com.eltelor.dts.test.interactive;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.concept.DTSSearchOptions;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.client.concept.SearchQuery;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The concept searches of DTSSearchMenuTest and SearchPerformanceMenuTest through SearchQuery on the
 * running SearchQueryServer (DTS:007). Fixture, namespace 30: property type "Concept Status", role
 * types "Finding site (attribute)" and "Specimen source topography (attribute)", association types
 * "Access (attribute)" and "Synonym"; Skin lesion has finding site Skin structure, Biopsy of skin
 * has specimen source Skin structure and Access to Surgical approach, Arthritis has the synonyms
 * "Arthritis (disorder)" and "Joint inflammation".
 */
class SearchMenusTest
{
	private static final int NS = 30;
	/**
	 * Each concept gid comes from namespace 30 and the concept's id, so SKIN is the gid of id 1;
	 * the same gid(1) also keys the first property type, role type, association type and term in
	 * their own tables.
	 */
	private static final long SKIN = gid(1), LESION = gid(2), SURGICAL = gid(3), BIOPSY = gid(4), ARTHRITIS = gid(5);
	private static TestServer server;
	private static ServerConnectionSocket conn;
	private static ConnectionParams params;
	private static SearchQuery search;

	@BeforeAll
	static void start() throws Exception
	{
		params = TestDb.freshParams();
		Connection c = SQL.getConnection(params);
		try (Statement st = c.createStatement())
		{
			// Rows go in this order: the namespace, the five concepts, then the types and the rows
			// linking concepts. Lesion and Biopsy get status Current and current, and Arthritis
			// gets Retired. Lesion has finding site Skin structure, and Biopsy has specimen source
			// Skin structure. Biopsy has Access to Surgical approach, and Arthritis is tied
			// through the Synonym type to terms T1 (preferred) and T2. The namespace insert has no
			// column list, so it follows the table's column order.
			String[] sql = {"insert into dts_namespace values (30, 'Snomed', 'SN', 'C', 1, 'F', 'T', 'F', 'O')",
				concept(1, "Skin structure (body structure)"), concept(2, "Skin lesion (disorder)"),
				concept(3, "Surgical approach"), concept(4, "Biopsy of skin (procedure)"), concept(5, "Arthritis (disorder)"),
				"insert into dts_property_type (type_gid, id, code, name, namespace_id, value_size, attaches_to, contains_index) values ("
					+ gid(1) + ", 1, 'CS', 'Concept Status', 30, 'I', 'C', 'F')",
				"insert into dts_indexable_concept_property (concept_property_iid, concept_gid, property_gid, value) values (1, "
					+ LESION + ", " + gid(1) + ", 'Current'), (2, " + BIOPSY + ", " + gid(1) + ", 'current'), (3, " + ARTHRITIS
					+ ", " + gid(1) + ", 'Retired')",
				"insert into dts_role_type (type_gid, id, code, name, namespace_id) values (" + gid(1)
					+ ", 1, 'FS', 'Finding site (attribute)', 30), (" + gid(2) + ", 2, 'SST', 'Specimen source topography (attribute)', 30)",
				"insert into dts_complete_role_con (role_con_iid, concept_gid, role_gid, value_concept_gid, modifier_id, rolegroup) values (1, "
					+ LESION + ", " + gid(1) + ", " + SKIN + ", 2, 0), (2, " + BIOPSY + ", " + gid(2) + ", " + SKIN + ", 2, 0)",
				"insert into dts_association_type (type_gid, id, code, name, namespace_id, connects, purpose) values (" + gid(1)
					+ ", 1, 'AC', 'Access (attribute)', 30, 'C', 'A'), (" + gid(2) + ", 2, 'SY', 'Synonym', 30, 'S', 'A')",
				"insert into dts_concept_association (association_iid, from_concept_gid, association_gid, to_concept_gid) values (1, "
					+ BIOPSY + ", " + gid(1) + ", " + SURGICAL + ")",
				"insert into dts_term (term_gid, id, code, name, namespace_id, value_u) values (" + gid(1)
					+ ", 1, 'T1', 'Arthritis (disorder)', 30, 'ARTHRITIS (DISORDER)'), (" + gid(2)
					+ ", 2, 'T2', 'Joint inflammation', 30, 'JOINT INFLAMMATION')",
				"insert into dts_synonym_class (synonym_iid, concept_gid, term_gid, association_gid, preferred_term_flag) values (1, "
					+ ARTHRITIS + ", " + gid(1) + ", " + gid(2) + ", 'T'), (2, " + ARTHRITIS + ", " + gid(2) + ", " + gid(2) + ", 'F')"};
			for (String s : sql)
			{
				st.executeUpdate(s);
			}
		}
		finally
		{
			// The seeding connection is closed whether or not an insert fails, and before the
			// server starts.
			c.close();
		}
		// Besides SearchQueryServer under DTS:007, the Ontylog concept and association servers are
		// hosted too; role() and association() fetch their types through OntylogConceptQuery and
		// AssociationQuery on this same connection.
		server = TestServer.start(params, new String[][] {{"DTS:007", "com.eltelor.dts.server.SearchQueryServer"},
			{"DTS:015", "com.eltelor.dts.server.OntylogConceptServer"}, {"DTS:010", "com.eltelor.dts.server.AssociationServer"}});
		conn = server.connect();
		search = SearchQuery.createInstance(conn);
	}

	@AfterAll
	static void stop() throws Exception
	{
		conn.close();
		server.close();
	}

	private static long gid(int id)
	{
		// Every fixture table builds its global ids this way, from namespace 30 and a
		// per-namespace id.
		return GidGenerator.getGID(NS, id);
	}

	private static String concept(int id, String name)
	{
		// value_u stores the upper-cased name; the tests expect lower-case patterns such as skin*
		// to match names that start with Skin.
		return "insert into dts_concept (concept_gid, id, code, name, namespace_id, value_u) values (" + gid(id) + ", " + id
			+ ", 'C" + id + "', '" + name + "', 30, '" + name.toUpperCase() + "')";
	}

	private static DTSSearchOptions options(int limit)
	{
		// A search limit for namespace 30; the tests expect options(-1) to return every match.
		return new DTSSearchOptions(limit, NS);
	}

	private static String[] names(OntylogConcept[] concepts)
	{
		// Keeps the server's order, so assertArrayEquals also checks ordering; every expected list
		// here is in alphabetical order.
		String[] n = new String[concepts.length];
		for (int i = 0; i < n.length; i++)
		{
			n[i] = concepts[i].getName();
		}
		return n;
	}

	private static DTSRoleType role(String name) throws Exception
	{
		// A new query object is created for each lookup, all on the shared connection.
		return OntylogConceptQuery.createInstance(conn).findRoleTypeByName(name, NS);
	}

	private static AssociationType association(String name) throws Exception
	{
		return AssociationQuery.createInstance(conn).findAssociationTypeByName(name, NS);
	}

	@Test
	void nameMatching() throws Exception
	{
		// skin* matches the two names that begin with Skin, lesion before structure, but not
		// Biopsy of skin, whose name only contains it.
		assertArrayEquals(new String[] {"Skin lesion (disorder)", "Skin structure (body structure)"},
			names(search.findConceptsWithNameMatching("skin*", options(10))));
		// a synonym term does not count without synonyms
		assertEquals(0, search.findConceptsWithNameMatching("joint*", options(10)).length);
	}

	@Test
	void nameMatchingWithSynonyms() throws Exception
	{
		// The synonym-inclusive search is built as a DTSRequest with synonyms set to true and sent
		// as DTS:007 followed by its XML.
		DTSRequest req = new DTSRequest();
		req.setRequestType("findConceptsWithNameMatching");
		req.setParameter("pattern", "joint*");
		req.setParameter("subsetId", Integer.valueOf(NS));
		req.setParameter("synonyms", Boolean.TRUE);
		req.setParameter("limit", Integer.valueOf(10));
		DTSTransferObject[] found = (DTSTransferObject[]) DTSResponse.getResponse(conn.executeQueryRemote("DTS:007"
			+ req.toXML())).getValue();
		// Only the concept reached through the term Joint inflammation comes back: Arthritis, with
		// code C5.
		assertEquals(1, found.length);
		assertEquals("Arthritis (disorder)", found[0].getName());
		assertEquals("C5", found[0].getCode());
	}

	@Test
	void propertyTypeMatching() throws Exception
	{
		DTSPropertyType status = search.findPropertyTypeByName("Concept Status", NS);
		// Curr* matches Current and current but not Retired, giving Biopsy and Lesion in name
		// order.
		assertArrayEquals(new String[] {"Biopsy of skin (procedure)", "Skin lesion (disorder)"},
			names(search.findConceptsWithPropertyMatching(status, "Curr*", options(10))));
	}

	@Test
	void roleAndInverseRoleMatching() throws Exception
	{
		DTSRoleType site = role("Finding site (attribute)");
		// Forward, a concept whose finding site matches the value is found (Lesion); inverse, the
		// finding-site value of a concept matching skin lesion* is found (Skin structure).
		assertArrayEquals(new String[] {"Skin lesion (disorder)"},
			names(search.findConceptsWithRoleMatching(site, "skin structure (body structure)", options(10))));
		assertArrayEquals(new String[] {"Skin structure (body structure)"},
			names(search.findConceptsWithInverseRoleMatching(site, "skin lesion*", options(10))));
	}

	@Test
	void conceptAssociationAndInverseMatching() throws Exception
	{
		AssociationType access = association("Access (attribute)");
		// Forward, Biopsy has Access to a concept matching Sur*; inverse, Surgical approach is the
		// Access target of a concept matching biopsy*.
		assertArrayEquals(new String[] {"Biopsy of skin (procedure)"},
			names(search.findConceptsWithConceptAssociationMatching(access, "Sur*", options(10))));
		assertArrayEquals(new String[] {"Surgical approach"},
			names(search.findConceptsWithInverseConceptAssociationMatching(access, "biopsy*", options(10))));
	}

	@Test
	void synonymMatching() throws Exception
	{
		// arth* matches the synonym term Arthritis (disorder), whose concept is returned.
		assertArrayEquals(new String[] {"Arthritis (disorder)"},
			names(search.findConceptsWithSynonymMatching(association("Synonym"), "arth*", options(10))));
	}

	@Test
	void limitCapsAndNoMatchIsEmpty() throws Exception
	{
		// Of the five names in order, a limit of 2 keeps Arthritis and Biopsy.
		assertArrayEquals(new String[] {"Arthritis (disorder)", "Biopsy of skin (procedure)"},
			names(search.findConceptsWithNameMatching("*", options(2))));
		assertEquals(0, search.findConceptsWithNameMatching("kidney*", options(10)).length);
		// another namespace has none of them
		assertEquals(0, search.findConceptsWithNameMatching("*", new DTSSearchOptions(10, 31)).length);
		// the matchLimit of an XML search caps its answer
		String answer = conn.executeQueryRemote("DTS:007" + XML.createProlog("search", "http://eltelor.com/dtd/dts/query/search.dtd")
			+ "<search matchLimit=\"1\" pattern=\"skin*\" namespaceId=\"30\"/>");
		// matchLimit 1 keeps only the first of the two skin* matches in name order, which is Skin
		// lesion.
		assertTrue(answer.contains("Skin lesion (disorder)") && !answer.contains("Skin structure"), answer);
		// it stays with the server for later XML searches, not for the searches that give their own limit
		assertEquals(5, search.findConceptsWithNameMatching("*", options(-1)).length);
	}

	@Test
	void onlyStarIsAWildcard() throws Exception
	{
		// Stars at both ends match anywhere in the name, regardless of case, so all three names
		// holding skin are found.
		assertArrayEquals(new String[] {"Biopsy of skin (procedure)", "Skin lesion (disorder)", "Skin structure (body structure)"},
			names(search.findConceptsWithNameMatching("*SKIN*", options(10))));
		// Underscore and percent are taken literally, and a pattern with no star must match the
		// whole name, so all three searches find nothing.
		assertEquals(0, search.findConceptsWithNameMatching("s_in*", options(10)).length);
		assertEquals(0, search.findConceptsWithNameMatching("%skin%", options(10)).length);
		assertEquals(0, search.findConceptsWithNameMatching("skin", options(10)).length);
	}

	@Test
	void performanceMenuPrintsTimingLines() throws Exception
	{
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// Items 1 to 5 are chosen in turn, each followed by namespace 30, and then 0 leaves
			// the menu; DTSMenuTest.di is set to a DTSMenuInput on this connection before
			// askChoice runs.
			System.setIn(new ByteArrayInputStream("1\n30\n2\n30\n3\n30\n4\n30\n5\n30\n0\n".getBytes("UTF-8")));
			System.setOut(new PrintStream(out, true, "UTF-8"));
			DTSMenuTest.di = new DTSMenuInput(conn);
			new SearchPerformanceMenuTest(conn).askChoice();
		}
		finally
		{
			System.setIn(stdin);
			System.setOut(stdout);
		}
		String text = out.toString("UTF-8");
		// Each line holds a type name, a match count that follows from the fixture, a further
		// number (10, 250 or 50), the pattern and namespace 30; the text after the final colon is
		// not checked. For example, Sur* finds 1 but Surgical without a star finds 0, and Current
		// finds both status rows.
		String[] expected = {"time for Concept Status:2:10:Curr*:30: ", "time for Concept Status:2:250:Current:30: ",
			"time for Finding site (attribute):1:50:s*:30: ", "time for Specimen source topography (attribute):1:10:skin*:30: ",
			"time for Access (attribute):1:250:Sur*:30: ", "time for Access (attribute):0:10:Surgical:30: ",
			"time for Synonym:1:10:*:30: ", "time for Synonym:1:250:arthritis (disorder):30: "};
		for (String line : expected)
		{
			assertTrue(text.contains(line), line + " in " + text);
		}
	}
}
