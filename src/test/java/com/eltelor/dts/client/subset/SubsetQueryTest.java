/*
 * Seeds an Ontylog namespace with a small concept tree, one property, one association and one
 * synonym, then starts a server with only the subset service. SubsetQuery is checked for adding,
 * finding, building, previewing, updating, exporting to a thesaurus namespace with cancellation,
 * deleting, and the rules of the expression language. Expressions are XML strings, made either by
 * the client's SubsetExpressionBuilder or by expression(), which encodes a tree of filter objects
 * under a namespace node. Each test adds its own subset under its own name, but all tests share
 * the server, connection and database, and the export test writes into namespaces 20 and 21.
 */
package com.eltelor.dts.client.subset;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.subset.PreviewOptions;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;
import com.eltelor.dts.common.subset.SubsetUpdate;
import com.eltelor.dts.common.subset.expression.AssociationFilter;
import com.eltelor.dts.common.subset.expression.ConceptNameFilter;
import com.eltelor.dts.common.subset.expression.DefinedItem;
import com.eltelor.dts.common.subset.expression.NamespaceFilter;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;
import com.eltelor.dts.common.subset.expression.PropertyFilter;
import com.eltelor.dts.common.subset.expression.SynonymFilter;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Subsets (SubsetServer DTS:020) through SubsetQuery on the running server. Fixture: Ontylog
 * namespace 10 with Root &lt;- A &lt;- A1 &lt;- A11, A &lt;- A2, Root &lt;- B &lt;- B1; property "Note" on
 * A1 (red) and B1 (blue); A2 "Part Of" B; B1 has the synonym "alias"; thesaurus namespaces 20, 21
 * to export into.
 */
class SubsetQueryTest
{
	private static final int ONT = 10;
	private static TestServer server;
	private static ServerConnectionSocket conn;
	private static ConnectionParams params;
	private static SubsetQuery query;

	@BeforeAll
	static void start() throws Exception
	{
		params = TestDb.freshParams();
		// Namespace 10 holds the tree through dts_direct_sups rows, while 20 and 21 start empty as
		// export targets.
		sql("insert into dts_namespace values (10, 'Ont', 'ONT', 'C', 1, 'F', 'T', 'F', 'O')",
			"insert into dts_namespace values (20, 'Local', 'LOC', 'C', 1, 'T', 'T', 'F', 'T')",
			"insert into dts_namespace values (21, 'Local2', 'LO2', 'C', 1, 'T', 'T', 'F', 'T')",
			concept(1, "Root"), concept(2, "A"), concept(3, "B"), concept(4, "A1"), concept(5, "B1"), concept(6, "A11"),
			concept(7, "A2"),
			sups(2, 1), sups(3, 1), sups(4, 2), sups(5, 3), sups(6, 4), sups(7, 2),
			"insert into dts_property_type (type_gid, id, code, name, namespace_id, value_size, attaches_to, contains_index) values ("
				+ gid(1) + ", 1, 'NT', 'Note', 10, 'I', 'C', 'F')",
			"insert into dts_indexable_concept_property (concept_property_iid, concept_gid, property_gid, value) values (1, "
				+ gid(4) + ", " + gid(1) + ", 'red'), (2, " + gid(5) + ", " + gid(1) + ", 'blue')",
			"insert into dts_association_type (type_gid, id, code, name, namespace_id, connects, purpose) values ("
				+ gid(1) + ", 1, 'PO', 'Part Of', 10, 'C', 'A'), (" + gid(2) + ", 2, 'SY', 'Syn', 10, 'S', 'A')",
			"insert into dts_concept_association (association_iid, from_concept_gid, association_gid, to_concept_gid) values (1, "
				+ gid(7) + ", " + gid(1) + ", " + gid(3) + ")",
			"insert into dts_term (term_gid, id, code, name, namespace_id) values (" + gid(1) + ", 1, 'T1', 'alias', 10)",
			"insert into dts_synonym_class (concept_gid, term_gid, association_gid, preferred_term_flag) values ("
				+ gid(5) + ", " + gid(1) + ", " + gid(2) + ", 'F')",
			// the export waits on a row lock in the cancel test
			"set default_lock_timeout 20000");
		server = TestServer.start(params, new String[][] {{"DTS:020", "com.eltelor.dts.server.SubsetServer"}});
		conn = server.connect();
		query = SubsetQuery.createInstance(conn);
	}

	@AfterAll
	static void stop() throws Exception
	{
		conn.close();
		server.close();
	}

	private static long gid(int id)
	{
		return GidGenerator.getGID(ONT, id);
	}

	/**
	 * Returns the insert for a concept row with code 'K' + id and the upper-cased name in value_u.
	 */
	private static String concept(int id, String name)
	{
		return "insert into dts_concept (concept_gid, id, code, name, namespace_id, value_u) values (" + gid(id) + ", " + id
			+ ", 'K" + id + "', '" + name + "', 10, '" + name.toUpperCase() + "')";
	}

	/**
	 * Returns the insert for a direct superconcept row placing child id under parent id in
	 * namespace 10.
	 */
	private static String sups(int child, int parent)
	{
		return "insert into dts_direct_sups (concept_gid, superconcept_gid, namespace_id) values (" + gid(child) + ", "
			+ gid(parent) + ", 10)";
	}

	private static void sql(String... statements) throws Exception
	{
		Connection c = SQL.getConnection(params);
		try (Statement st = c.createStatement())
		{
			for (String s : statements)
			{
				st.executeUpdate(s);
			}
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Returns the first column of the first row, so the select must yield at least one row;
	 * count(*) always does.
	 */
	private static int count(String select) throws Exception
	{
		Connection c = SQL.getConnection(params);
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(select))
		{
			rs.next();
			return rs.getInt(1);
		}
		finally
		{
			c.close();
		}
	}

	// ---------------------------------------------------------------- expressions

	/** Branch A without branch A1, written by the client's expression builder. */
	private static String aWithoutA1()
	{
		SubsetExpressionBuilder b = new SubsetExpressionBuilder();
		DefaultMutableTreeNode ns = b.initNamespace(new Namespace("Ont", ONT, "ONT", new Authority("Fixture", 1),
			NamespaceType.ONTYLOG, false, true));
		b.addConceptFilter(ns, new OntylogConcept("A", 2, "K2", ONT), false);
		// true marks A1 as an exclusion, so the A branch drops A1 and A11 below it, leaving A and
		// A2 once built.
		b.addConceptFilter(ns, new OntylogConcept("A1", 4, "K4", ONT), true);
		// The builder gives an equal string for the same input, which addFindAndFetch relies on
		// when it rebuilds the expression to compare.
		return b.buildExpression();
	}

	private static DefaultMutableTreeNode node(Object o, DefaultMutableTreeNode... children)
	{
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(o);
		for (DefaultMutableTreeNode c : children)
		{
			n.add(c);
		}
		return n;
	}

	/** The expression of the filter nodes under namespace 10. */
	private static String expression(DefaultMutableTreeNode... filters)
	{
		NamespaceFilter nf = new NamespaceFilter();
		nf.setId(ONT);
		nf.setName("Ont");
		nf.setType("O");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder e = new XMLEncoder(out);
		// The root node labelled 'DTS Concepts' sits above the namespace node, whose children are
		// the given filters. XMLEncoder writes the whole tree, and close() flushes it before the
		// string is taken.
		e.writeObject(node("DTS Concepts", node(nf, filters)));
		e.close();
		return out.toString();
	}

	/**
	 * Builds a concept-branch filter for fixture concept id with the given name. Children narrow
	 * the branch, or take sub-branches out when placed under an 'EXCLUDE' node.
	 */
	private static DefaultMutableTreeNode branch(int id, String name, DefaultMutableTreeNode... children)
	{
		OntylogConceptFilter f = new OntylogConceptFilter();
		f.setConcept(new DTSTransferObject(id, "K" + id, name, ONT));
		f.setNamespaceId(ONT);
		return node(f, children);
	}

	/**
	 * Stores a subset with the fixed description 'test subset' and returns the server's copy,
	 * which carries the assigned id.
	 */
	private static Subset add(String name, String expr) throws DTSException
	{
		Subset s = new Subset();
		s.setName(name);
		s.setExpression(expr);
		s.setDescription("test subset");
		return query.add(s);
	}

	private static String[] names(DTSTransferObject[] objects)
	{
		String[] n = new String[objects.length];
		for (int i = 0; i < n.length; i++)
		{
			n[i] = objects[i].getName();
		}
		return n;
	}

	/**
	 * Previews expr with -1 as the subset id and PREVIEW_SUBSET, and returns only the concept
	 * names, in the order the server gives them.
	 */
	private static String[] preview(String expr) throws DTSException
	{
		return names(preview(-1, expr, PreviewOptions.PREVIEW_SUBSET));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	void addFindAndFetch() throws Exception
	{
		Subset added = add("Found one", aWithoutA1());
		assertTrue(added.getId() > 0);
		assertEquals("test subset", added.getDescription());

		DataTypeFilter f = new DataTypeFilter();
		f.setFilterBy(DataTypeFilter.FILTER_BY_NAME_MATCHING);
		// The pattern 'found*' matches the subset named 'Found one', so the case of the pattern
		// does not block the match.
		f.setNamePattern("found*");
		Subset[] found = query.find(f, new SubsetDescriptor(true, true));
		assertEquals(1, found.length);
		assertEquals(added.getId(), found[0].getId());
		assertEquals(aWithoutA1(), found[0].getExpression());

		assertEquals(added.getId(), query.fetch("Found one").getId());
		assertEquals("Found one", query.fetch(added.getId()).getName());
		// An unknown subset name gives null.
		assertNull(query.fetch("no such subset"));
	}

	@Test
	void buildGivesTheConceptsTheExpressionNames() throws Exception
	{
		Subset s = add("Built", aWithoutA1());
		assertTrue(query.build(s.getId()));
		DTSConcept[] concepts = query.fetchConcepts(s.getId());
		// A1 and A11 are excluded, leaving A and A2, and the fetched list and the count agree at
		// 2.
		assertEquals("[A, A2]", Arrays.toString(new String[] {concepts[0].getName(), concepts[1].getName()}));
		assertEquals(2, concepts.length);
		assertEquals(2, query.fetchConceptCount(s.getId()));
		assertArrayEquals(new int[] {ONT}, query.subsetNamespaces(s.getId()));

		// other tests' subsets may hold the concepts too
		Subset[] of = query.fetchConceptSubsets(7, ONT);
		// A2 (id 7) is in 'Built'. A1 (id 4) is excluded, so 'Built' must not appear among A1's
		// subsets.
		assertTrue(Arrays.asList(of).toString().contains("Built"));
		of = query.fetchConceptSubsets(4, ONT);
		assertFalse(Arrays.asList(of).toString().contains("Built"));
	}

	@Test
	void updateExpressionNameAndSubset() throws Exception
	{
		Subset s = add("Renamed", aWithoutA1());
		assertTrue(query.updateSubsetExpression(s.getId(), expression(branch(3, "B"))));
		assertTrue(query.updateSubsetName(s.getId(), "Renamed B"));
		Subset changed = query.fetch(s.getId());
		assertEquals("Renamed B", changed.getName());
		// expression() yields the same string for the same tree, so the stored expression can be
		// compared directly.
		assertEquals(expression(branch(3, "B")), changed.getExpression());

		SubsetUpdate u = new SubsetUpdate();
		u.setSubsetId(s.getId());
		u.setDescription("only B1");
		u.setExpression(expression(branch(5, "B1")));
		// One SubsetUpdate changes the description and the expression together. build is then
		// called again, so the fetched concepts come from the new expression.
		assertTrue(query.update(u));
		assertTrue(query.build(s.getId()));
		assertEquals("only B1", query.fetch(s.getId()).getDescription());
		assertEquals("B1", query.fetchConcepts(s.getId())[0].getName());
	}

	@Test
	void previewAndPreviewDifferences() throws Exception
	{
		Subset s = add("Previewed", aWithoutA1());
		assertTrue(query.build(s.getId()));
		// Worked case: the built subset holds {A, A2}, and the new expression gives {A2, B, B1}. B
		// and B1 are therefore added, A is removed, and A2 is in both.
		String changed = expression(branch(7, "A2"), branch(3, "B"));
		assertArrayEquals(new String[] {"A2", "B", "B1"}, names(preview(s.getId(), changed, PreviewOptions.PREVIEW_SUBSET)));
		assertArrayEquals(new String[] {"B", "B1"}, names(preview(s.getId(), changed, PreviewOptions.PREVIEW_ADDED)));
		assertArrayEquals(new String[] {"A"}, names(preview(s.getId(), changed, PreviewOptions.PREVIEW_REMOVED)));
	}

	@Test
	void exportCopiesTheConceptsAndCancelStopsIt() throws Exception
	{
		Subset s = add("Exported", expression(branch(2, "A")));
		assertTrue(query.build(s.getId()));
		// 77L is the request id this export runs under. A and its three descendants give four
		// concepts in namespace 20.
		assertTrue(query.export(s.getId(), 20, 77L));
		assertEquals(4, count("select count(*) from dts_concept where namespace_id = 20"));

		// an uncommitted row holds the first concept's place in namespace 21, so the export waits there
		Connection lock = SQL.getConnection(params);
		lock.setAutoCommit(false);
		// Autocommit is off, so this row stays uncommitted and locked until the rollback below.
		lock.createStatement().executeUpdate("insert into dts_concept (concept_gid, id, code, name, namespace_id) values ("
			+ GidGenerator.getGID(21, 2) + ", 2, 'K2', 'A', 21)");
		// This one-slot holder lets the thread hand back either the export's Boolean result or the
		// exception it threw.
		final Object[] result = new Object[1];
		Thread export = new Thread(() -> {
			try
			{
				// The thread uses a second connection, because the test's own connection is used
				// meanwhile to poll the status and send the cancel.
				ServerConnectionSocket other = server.connect();
				result[0] = SubsetQuery.createInstance(other).export(s.getId(), 21, 78L);
				other.close();
			}
			catch (Exception e)
			{
				result[0] = e;
			}
		});
		export.start();
		String status = "";
		// Polls every 25 ms for up to 200 tries, about five seconds, until the status reports that
		// the export has started.
		for (int i = 0; i < 200 && !status.startsWith("Exporting"); i++)
		{
			Thread.sleep(25);
			status = query.fetchStatus(78L);
		}
		// The export is stuck on the first of four concepts, behind the locked row.
		assertEquals("Exporting concept 1 of 4", status);
		assertTrue(query.cancelRequest(78L));
		// Releasing the lock after the cancel lets the waiting export continue. The asserts then
		// show it returned false and left no concept in namespace 21.
		lock.rollback();
		lock.close();
		// Waits at most 20 seconds, the same span as the lock timeout set in start().
		export.join(20000);
		assertEquals(Boolean.FALSE, result[0]);
		assertEquals(0, count("select count(*) from dts_concept where namespace_id = 21"));
	}

	@Test
	void delete() throws Exception
	{
		Subset s = add("Deleted", aWithoutA1());
		assertTrue(query.build(s.getId()));
		assertTrue(query.delete(s.getId()));
		assertNull(query.fetch(s.getId()));
		// Deleting the subset also removes its concept rows.
		assertEquals(0, count("select count(*) from dts_subset_concept where subset_id = " + s.getId()));
		// A second delete of the same id returns false.
		assertFalse(query.delete(s.getId()));
	}

	@Test
	void invalidExpressionIsRefusedWithTheValidatorsMessage() throws Exception
	{
		// Concept 99 is not in the fixture, so add fails with the validator's message and no
		// subset is stored.
		DTSException e = assertThrows(DTSException.class, () -> add("Invalid", expression(branch(99, "Nope"))));
		assertEquals("DTS-0018: Concept [name=Nope, id=99] not found in namespace 10.", e.getMessage());
		assertNull(query.fetch("Invalid"));
	}

	// ---------------------------------------------------------------- expression rules

	@Test
	void includeAndExcludeBranches() throws Exception
	{
		// A branch includes the concept and all of its descendants: A, A1, A11 and A2.
		assertArrayEquals(new String[] {"A", "A1", "A11", "A2"}, preview(expression(branch(2, "A"))));
		// an EXCLUDE below the branch takes its sub-branch out
		assertArrayEquals(new String[] {"A", "A2"}, preview(expression(branch(2, "A", node("EXCLUDE", branch(4, "A1"))))));
		// branches under the namespace are joined
		assertArrayEquals(new String[] {"A11", "B", "B1"}, preview(expression(branch(6, "A11"), branch(3, "B"))));
	}

	@Test
	void filterKinds() throws Exception
	{
		ConceptNameFilter name = new ConceptNameFilter();
		// The pattern matches A1 and A11 but not A; the lower-case pattern still matches the
		// upper-case names.
		name.setValue("a1*");
		name.setNamespaceId(ONT);
		assertArrayEquals(new String[] {"A1", "A11"}, preview(expression(node(name))));

		PropertyFilter property = new PropertyFilter();
		property.setAttribute(new DefinedItem(1, "Note", ONT));
		// A property filter without a value selects every concept that has the property: A1 (red)
		// and B1 (blue).
		assertArrayEquals(new String[] {"A1", "B1"}, preview(expression(node(property))));
		property.setValue("r*");
		assertArrayEquals(new String[] {"A1"}, preview(expression(node(property))));
		// a filter below a branch narrows it
		PropertyFilter blue = new PropertyFilter();
		blue.setAttribute(new DefinedItem(1, "Note", ONT));
		// The upper-case 'BLUE' still matches the stored 'blue', and under the Root branch only B1
		// is left.
		blue.setValue("BLUE");
		assertArrayEquals(new String[] {"B1"}, preview(expression(branch(1, "Root", node(blue)))));

		AssociationFilter association = new AssociationFilter();
		association.setAttribute(new DefinedItem(1, "Part Of", ONT));
		association.setValue("B");
		association.setToNamespaceId(ONT);
		// A2 is the only concept with a 'Part Of' association to B.
		assertArrayEquals(new String[] {"A2"}, preview(expression(node(association))));

		SynonymFilter synonym = new SynonymFilter();
		synonym.setAttribute(new DefinedItem(2, "Syn", ONT));
		synonym.setValue("ali*");
		// B1 is found through its synonym 'alias'.
		assertArrayEquals(new String[] {"B1"}, preview(expression(node(synonym))));
	}

	/**
	 * Fills PreviewOptions with the subset id, the expression and the preview type, and returns
	 * the server's preview. The type picks the whole expression result or the concepts added or
	 * removed relative to the stored subset.
	 */
	private static DTSTransferObject[] preview(int subsetId, String expr, int type) throws DTSException
	{
		PreviewOptions o = new PreviewOptions();
		o.setSubsetId(subsetId);
		o.setSubsetExpression(expr);
		o.setPreviewType(type);
		return query.fetchSubsetPreview(o);
	}
}
