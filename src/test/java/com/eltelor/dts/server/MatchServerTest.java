/*
 * Writes a small silo straight into a fresh database with SQL, starts MatchServer under DTS:004,
 * and checks silo listing, match types, the limit, best-match and shortest-match options, and the
 * empty and unknown-silo cases. It also drives MatchMenuTest through redirected console streams.
 * The server, connection and MatchQuery are created once in start and shared, while options builds
 * a fresh MatchOptions on the Cardio Silo for each search, so setters in one test do not carry
 * over to another.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.match.Match;
import com.eltelor.dts.client.match.MatchItemType;
import com.eltelor.dts.client.match.MatchOptions;
import com.eltelor.dts.client.match.MatchQuery;
import com.eltelor.dts.client.match.MatchType;
import com.eltelor.dts.client.match.Silo;
import com.eltelor.dts.test.interactive.MatchMenuTest;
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
 * MatchServer (DTS:004) through MatchQuery and MatchMenuTest, on a silo (namespace 9001 "Cardio Silo") of three
 * concepts (Heart Attack, Heart, Attack Rate) and a term (Myocardial Infarction, preferred synonym of Heart Attack).
 */
class MatchServerTest
{
	/**
	 * The namespace id is also the silo id and the first input to every global id made by gid.
	 */
	private static final int NS = 9001;
	private static TestServer server;
	private static ServerConnectionSocket conn;
	private static MatchQuery query;

	@BeforeAll
	static void start() throws Exception
	{
		ConnectionParams p = TestDb.freshParams();
		Connection c = SQL.getConnection(p);
		try
		{
			Statement st = c.createStatement();
			// options finds the silo by this name, so the two must match.
			st.executeUpdate("insert into dts_namespace (id, name, code) values (" + NS + ", 'Cardio Silo', 'CS')");
			String[] names = {"Heart Attack", "Heart", "Attack Rate"};
			for (int i = 0; i < names.length; i++)
			{
				// Concepts get ids 1 to 3, codes C1 to C3 and global ids gid(1) to gid(3) in the
				// order of names.
				st.executeUpdate("insert into dts_concept (concept_gid, id, code, name, namespace_id) values ("
					+ gid(i + 1) + ", " + (i + 1) + ", 'C" + (i + 1) + "', '" + names[i] + "', " + NS + ")");
			}
			st.executeUpdate("insert into dts_term (term_gid, id, code, name, namespace_id) values ("
				+ gid(7) + ", 7, 'T7', 'Myocardial Infarction', " + NS + ")");
			// Links concept 1, Heart Attack, to term 7 as its preferred term ('T'), with an
			// association global id built from 99.
			st.executeUpdate("insert into dts_synonym_class (synonym_iid, concept_gid, term_gid, association_gid, preferred_term_flag)"
				+ " values (1, " + gid(1) + ", " + gid(7) + ", " + gid(99) + ", 'T')");
			st.close();
		}
		finally
		{
			// The connection is closed even if an insert fails, before the server is started on
			// the same database.
			c.close();
		}
		server = TestServer.start(p, new String[][] {{"DTS:004", "com.eltelor.dts.server.MatchServer"}});
		conn = server.connect();
		query = MatchQuery.createInstance(conn);
	}

	@AfterAll
	static void stop() throws Exception
	{
		conn.close();
		server.stop();
	}

	/**
	 * Combines NS and a local id through GidGenerator; concept, term and synonym rows all use it,
	 * so the references between them line up.
	 */
	private static long gid(int id)
	{
		return GidGenerator.getGID(NS, id);
	}

	private static MatchOptions options(MatchType type, ConceptAttributeSetDescriptor asd)
	{
		MatchOptions o = new MatchOptions();
		o.setSilo("Cardio Silo");
		o.setMatchType(type);
		o.setAttributeSetDescriptor(asd);
		return o;
	}

	@Test
	void getAllSilos() throws Exception
	{
		Silo[] silos = query.getAllSilos();
		assertEquals(1, silos.length);
		assertEquals("Cardio Silo", silos[0].getName());
		// The silo's id is the namespace id inserted in start.
		assertEquals(NS, silos[0].getId());
	}

	@Test
	void findConceptsWithSiloMatching() throws Exception
	{
		// under match: names whose words are all in the text, fewest words first; Attack Rate only shares a word
		OntylogConcept[] found = query.findConceptsWithSiloMatching("acute heart attack",
			options(MatchType.UNDERMATCH, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		assertEquals(2, found.length);
		assertEquals("Heart", found[0].getName());
		assertEquals("Heart Attack", found[1].getName());
	}

	@Test
	void searchSilo() throws Exception
	{
		// Mixed-case text still finds the term, so complete matching ignores case.
		Match[] found = query.searchSilo("myocardial INFARCTION",
			options(MatchType.COMPLETE_MATCH, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES));
		assertEquals(1, found.length);
		assertEquals(MatchItemType.TERM, found[0].getMatchItem().getMatchItemType());
		assertEquals("Myocardial Infarction", found[0].getMatchItem().getMatchString());
		assertEquals("Heart Attack", found[0].getMatchingConcept().getName());
		// The preferred term comes from the synonym row, not from the concept's own name.
		assertEquals("Myocardial Infarction", found[0].getConceptPreferredTerm());
	}

	@Test
	void limitBestMatchOnlyAndShortestMatch() throws Exception
	{
		// "heart attack": Heart Attack complete, Heart under, Attack Rate partial
		MatchOptions o = options(MatchType.PARTIAL_UNDERMATCH, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		// Limit 2 keeps two of the three matches; Heart second means the complete match Heart
		// Attack comes first.
		o.setLimit(2);
		Match[] found = query.searchSilo("heart attack", o);
		assertEquals(2, found.length);
		assertEquals("Heart", found[1].getMatchingConcept().getName());
		// Best match only keeps just the complete match.
		o.setBestMatchOnly(true);
		found = query.searchSilo("heart attack", o);
		assertEquals(1, found.length);
		assertEquals("Heart Attack", found[0].getMatchingConcept().getName());
		// Best match only is turned off so the shortest-match result is not mixed with it.
		o.setBestMatchOnly(false);
		o.setShortestMatch(true);
		found = query.searchSilo("heart attack", o);
		assertEquals(1, found.length);
		// Shortest match keeps Heart, the name with the fewest words.
		assertEquals("Heart", found[0].getMatchingConcept().getName());
	}

	@Test
	void noMatchIsEmptyAndUnknownSiloIsRefused() throws Exception
	{
		MatchOptions o = options(MatchType.PARTIAL_UNDERMATCH, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		// Text matching nothing gives empty arrays, not null.
		assertEquals(0, query.findConceptsWithSiloMatching("kidney", o).length);
		assertEquals(0, query.searchSilo("kidney", o).length);
		o.setSilo("No Such Silo");
		DTSException e = assertThrows(DTSException.class, () -> query.searchSilo("heart", o));
		// The silo error is carried in the exception's cause rather than its own message.
		assertTrue(String.valueOf(e.getCause()).contains("Silo 'No Such Silo' is not defined"), String.valueOf(e.getCause()));
	}

	@Test
	void setAndGetMatchSpecInTheMenu() throws Exception
	{
		// The console streams are saved so the finally block can restore them for later tests.
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// set MatchSpec: silo, complete match, leave; get MatchSpec; search Silo "heart"; leave
			System.setIn(new ByteArrayInputStream("4\n3\nCardio Silo\n2\ncomplete\n0\n5\n3\nheart\n0\n".getBytes("UTF-8")));
			System.setOut(new PrintStream(out, true, "UTF-8"));
			new MatchMenuTest(conn).askChoice();
		}
		finally
		{
			System.setIn(stdin);
			System.setOut(stdout);
		}
		String text = out.toString("UTF-8");
		// The get MatchSpec step prints the spec just set.
		assertTrue(text.contains("match=complete;silo=Cardio Silo"), text);
		assertTrue(text.contains("Match: Concept Heart concept:"), text);
		// A complete match of "heart" finds Heart but not Heart Attack.
		assertTrue(!text.contains("Heart Attack"), text);
	}
}
