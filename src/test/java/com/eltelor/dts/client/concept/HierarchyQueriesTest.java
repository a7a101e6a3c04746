/*
 * Seeds an Ontylog namespace and a thesaurus namespace by SQL and starts one shared server with
 * the navigation, sub-concept, thesaurus concept and association services. The tests check child
 * and parent contexts, roots, subset navigation, sub-concept tests, and thesaurus adds, updates
 * and deletes. Most checks use the client query classes. Some send a raw XML request or a
 * DTSRequest to a service id and decode the answer with NavContextHandler or DTSResponse. The
 * thesaurus tests share namespace 20 and insert associations with fixed iids, so each test uses
 * its own concept names and iids.
 */
package com.eltelor.dts.client.concept;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.NavContextTransferObject;
import com.eltelor.dts.transfer.NavContextHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;
import com.eltelor.dts.util.DTSXMLFactory;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Navigation (NavQueryServer DTS:022), sub-concepts (SubConceptServer DTS:005) and thesaurus
 * concept edits (ThesaurusConceptServer DTS:009) through their query classes on the running server.
 * Fixture: Ontylog namespace 10 with Root &lt;- A &lt;- C and Root &lt;- B, C "Part Of" B, subset 1 = {Root, A, C};
 * thesaurus namespace 20 with a property type, a concept association type, a synonym type and a term.
 */
class HierarchyQueriesTest
{
	/**
	 * ONT and THS are the namespace ids of the Ontylog and thesaurus fixtures.
	 */
	private static final int ONT = 10, THS = 20;
	private static TestServer server;
	private static ServerConnectionSocket conn;
	private static ConnectionParams params;

	@BeforeAll
	static void start() throws Exception
	{
		params = TestDb.freshParams();
		// Root, A, B and C get local ids 1 to 4 and so codes K1 to K4, which later tests use to
		// name B and C by id or code.
		long root = gid(ONT, 1), a = gid(ONT, 2), b = gid(ONT, 3), c = gid(ONT, 4);
		// Stated parents go straight into dts_direct_sups, so navigation sees the hierarchy
		// without classifying. Type and term ids restart at 1 in each namespace, so gid(THS, 1)
		// names the Related association type, the Note property type and the term, each in its own
		// table, while gid(THS, 2) is the synonym type.
		sql("insert into dts_namespace values (10, 'Ont', 'ONT', 'C', 1, 'T', 'T', 'F', 'O')",
			"insert into dts_namespace values (20, 'Ths', 'THS', 'C', 1, 'T', 'T', 'F', 'T')",
			concept(ONT, 1, "Root"), concept(ONT, 2, "A"), concept(ONT, 3, "B"), concept(ONT, 4, "C"),
			"insert into dts_direct_sups (concept_gid, superconcept_gid, namespace_id) values (" + a + ", " + root + ", 10), ("
				+ b + ", " + root + ", 10), (" + c + ", " + a + ", 10)",
			"insert into dts_association_type (type_gid, id, code, name, namespace_id, connects, purpose) values ("
				+ gid(ONT, 1) + ", 1, 'PO', 'Part Of', 10, 'C', 'A'), (" + gid(THS, 1) + ", 1, 'RE', 'Related', 20, 'C', 'A'), ("
				+ gid(THS, 2) + ", 2, 'SY', 'Synonym', 20, 'S', 'A')",
			"insert into dts_concept_association (association_iid, from_concept_gid, association_gid, to_concept_gid) values (1, "
				+ c + ", " + gid(ONT, 1) + ", " + b + ")",
			"insert into dts_subset_concept values (1, " + root + "), (1, " + a + "), (1, " + c + ")",
			"insert into dts_property_type (type_gid, id, code, name, namespace_id, value_size, attaches_to, contains_index) values ("
				+ gid(THS, 1) + ", 1, 'NT', 'Note', 20, 'I', 'C', 'F')",
			"insert into dts_term (term_gid, id, code, name, namespace_id) values (" + gid(THS, 1) + ", 1, 'T1', 'other name', 20)");
		// The association service is included because a navigation test finds the Part Of type
		// through AssociationQuery.
		server = TestServer.start(params, new String[][] {{"DTS:022", "com.eltelor.dts.server.NavQueryServer"},
			{"DTS:005", "com.eltelor.dts.server.SubConceptServer"}, {"DTS:009", "com.eltelor.dts.server.ThesaurusConceptServer"},
			{"DTS:010", "com.eltelor.dts.server.AssociationServer"}});
		conn = server.connect();
	}

	@AfterAll
	static void stop() throws Exception
	{
		conn.close();
		server.close();
	}

	private static long gid(int ns, int id)
	{
		return GidGenerator.getGID(ns, id);
	}

	/**
	 * Builds a concept insert without kind or primitive flag, with code "K" plus id and value_u
	 * set to the upper-cased name.
	 */
	private static String concept(int ns, int id, String name)
	{
		return "insert into dts_concept (concept_gid, id, code, name, namespace_id, value_u) values (" + gid(ns, id) + ", " + id
			+ ", 'K" + id + "', '" + name + "', " + ns + ", '" + name.toUpperCase() + "')";
	}

	/**
	 * Runs each update on one connection, closed in finally even when a statement throws and stops
	 * the rest.
	 */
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

	private static String[] names(DTSConcept[] concepts)
	{
		String[] n = new String[concepts.length];
		for (int i = 0; i < n.length; i++)
		{
			n[i] = concepts[i].getName();
		}
		return n;
	}

	/**
	 * Transfer objects become "name/code", for example "Root/K1", so the subset assertions check
	 * both fields.
	 */
	private static String[] names(DTSTransferObject[] objects)
	{
		String[] n = new String[objects.length];
		for (int i = 0; i < n.length; i++)
		{
			n[i] = objects[i].getName() + "/" + objects[i].getCode();
		}
		return n;
	}

	// ---------------------------------------------------------------- NavQuery

	@Test
	void conceptChildAndParentContexts() throws Exception
	{
		NavQuery q = NavQuery.createInstance(conn);
		DTSConcept root = q.findConceptByName("Root", ONT, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		NavChildContext children = q.getNavChildContext(root, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		assertEquals("Root", children.getFocus().getName());
		// Children come sorted by name; A reports children because C sits under it, and B reports
		// none.
		assertArrayEquals(new String[] {"A", "B"}, names(children.getChildren()));
		assertTrue(children.getChildren()[0].getHasChildren());
		assertFalse(children.getChildren()[1].getHasChildren());

		DTSConcept c = q.findConceptByName("C", ONT, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		NavParentContext parents = q.getNavParentContext(c, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		assertArrayEquals(new String[] {"A"}, names(parents.getParents()));
		// A has Root above it, so its parent flag is true.
		assertTrue(parents.getParents()[0].getHasParents());
		// a concept with no children answers an empty context
		assertEquals(0, q.getNavChildContext(c, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getChildren().length);
	}

	@Test
	void associationChildAndParentContexts() throws Exception
	{
		NavQuery q = NavQuery.createInstance(conn);
		AssociationType partOf = AssociationQuery.createInstance(conn).findAssociationTypeByName("Part Of", ONT);
		DTSConcept b = q.findConceptByName("B", ONT, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		DTSConcept c = q.findConceptByName("C", ONT, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		// Given an association type, the context follows Part Of links instead of is-a: C is Part
		// Of B, so C is B's child and B is C's parent.
		ConceptChild[] children = q.getNavChildContext(b, ConceptAttributeSetDescriptor.NO_ATTRIBUTES, partOf).getChildren();
		assertArrayEquals(new String[] {"C"}, names(children));
		assertFalse(children[0].getHasChildren());
		ConceptParent[] parents = q.getNavParentContext(c, ConceptAttributeSetDescriptor.NO_ATTRIBUTES, partOf).getParents();
		assertArrayEquals(new String[] {"B"}, names(parents));
		// a type that the namespace lacks is found as null: refused, not answered with the is-a context
		assertThrows(DTSException.class, () -> q.getNavChildContext(b, ConceptAttributeSetDescriptor.NO_ATTRIBUTES, null));
		assertThrows(DTSException.class, () -> q.getNavParentContext(c, ConceptAttributeSetDescriptor.NO_ATTRIBUTES, null));
	}

	@Test
	void contextOfAConceptGivenByNameOrCode() throws Exception
	{
		// The raw request carries the attribute descriptor as XML after the concept and
		// association parameters.
		String descriptor = ConceptAttributeSetDescriptor.asXML(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		// Target CONCEPT with the name Root gives Root's is-a children.
		String byName = navContext("CONCEPT", DTSXMLFactory.createConceptParamXML("NAME", "Root", ONT) + descriptor);
		assertArrayEquals(new String[] {"A", "B"}, names(NavContextHandler.getNavChildContext(byName).getChildren()));
		// Target ASSOCIATION with code K3, which is B, and Part Of gives C, the same answer as the
		// typed query.
		String byCode = navContext("ASSOCIATION", DTSXMLFactory.createConceptParamXML("CODE", "K3", ONT)
			+ DTSXMLFactory.createAssociationParamXML("NAME", "Part Of", ONT) + descriptor);
		assertArrayEquals(new String[] {"C"}, names(NavContextHandler.getNavChildContext(byCode).getChildren()));
	}

	/**
	 * Builds a CHILD-mode getNavContext request with NavQuery's prolog and DTD, prefixes it with
	 * the service id DTS:022, and returns the raw answer.
	 */
	private static String navContext(String target, String body) throws Exception
	{
		return conn.executeQueryRemote("DTS:022" + XML.createProlog("getNavContext", NavQuery.NAV_DTD)
			+ "<getNavContext mode=\"CHILD\" target=\"" + target + "\">" + body + "</getNavContext>");
	}

	@Test
	void rootConcepts() throws Exception
	{
		// With all attributes, each root comes with its subconcepts fetched, so Root's children
		// are present without another call.
		ConceptChild[] roots = NavQuery.createInstance(conn).getConceptChildRoots(ConceptAttributeSetDescriptor.ALL_ATTRIBUTES, ONT);
		assertArrayEquals(new String[] {"Root"}, names(roots));
		assertTrue(roots[0].getHasChildren());
		assertArrayEquals(new String[] {"A", "B"}, names(roots[0].getFetchedSubconcepts()));
	}

	@Test
	void unknownConcept() throws Exception
	{
		NavQuery q = NavQuery.createInstance(conn);
		// A missing name gives null, while navigating from a concept id that does not exist throws
		// with a message; getSubConcepts answers that same concept with an empty array.
		assertNull(q.findConceptByName("none", ONT, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		DTSException e = assertThrows(DTSException.class,
			() -> q.getNavChildContext(new OntylogConcept("none", 99, "", ONT), ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
		assertEquals(0, OntylogClassQuery.createInstance(conn).getSubConcepts(new OntylogConcept("none", 99, "", ONT),
			ConceptAttributeSetDescriptor.NO_ATTRIBUTES).length);
	}

	/**
	 * Every request carries subset 1 and namespace 10, then name and value pairs taken two at a
	 * time from parameters; the decoded value is returned for the caller to cast.
	 */
	private static Object navRequest(String type, Object... parameters) throws Exception
	{
		DTSRequest req = new DTSRequest();
		req.setRequestType(type);
		req.setParameter("subsetId", Integer.valueOf(1));
		req.setParameter("namespaceId", Integer.valueOf(ONT));
		for (int i = 0; i < parameters.length; i += 2)
		{
			req.setParameter((String) parameters[i], parameters[i + 1]);
		}
		return DTSResponse.getResponse(conn.executeQueryRemote("DTS:022" + req.toXML())).getValue();
	}

	@Test
	void subsetNavigation() throws Exception
	{
		// Subset 1 holds Root, A and C, so Root is the only root and has a sub concept within the
		// subset.
		NavContextTransferObject[] roots = (NavContextTransferObject[]) navRequest("getSubsetConceptChildRoots");
		assertArrayEquals(new String[] {"Root/K1"}, names(roots));
		assertTrue(roots[0].isHasSubs());
		NavContextTransferObject child = (NavContextTransferObject) navRequest("getSubsetNavChildContext",
			"concept", new DTSTransferObject(1, "K1", "Root", ONT));
		// Within the subset, Root's only child is A, because B is outside the subset.
		assertArrayEquals(new String[] {"A/K2"}, names(child.getChildren()));
		NavContextTransferObject parent = (NavContextTransferObject) navRequest("getSubsetNavParentContext",
			"concept", new DTSTransferObject(4, "K4", "C", ONT));
		// C's parent within the subset is A.
		assertArrayEquals(new String[] {"A/K2"}, names(parent.getParent()));
		List asked = new ArrayList();
		asked.add(new DTSTransferObject(1, "K1", "Root", ONT));
		asked.add(new DTSTransferObject(3, "K3", "B", ONT));
		// Filtering keeps only the listed concepts that are in the subset: Root stays and B is
		// dropped.
		List kept = (List) navRequest("filterSubsetConcepts", "conceptArray", asked);
		assertEquals(1, kept.size());
		assertEquals("Root/K1", names(new DTSTransferObject[] {(DTSTransferObject) kept.get(0)})[0]);
	}

	// ---------------------------------------------------------------- OntylogClassQuery

	@Test
	void subConcepts() throws Exception
	{
		OntylogClassQuery q = OntylogClassQuery.createInstance(conn);
		OntylogConcept root = new OntylogConcept("Root", 1, "K1", ONT);
		// isSubConcept holds beyond the direct parent, so C counts under Root through A.
		assertArrayEquals(new String[] {"A", "B"}, names(q.getSubConcepts(root, ConceptAttributeSetDescriptor.NO_ATTRIBUTES)));
		OntylogConcept c = new OntylogConcept("C", 4, "K4", ONT);
		assertTrue(q.isSubConcept(c, root));
		OntylogConcept b = new OntylogConcept("B", 3, "K3", ONT);
		// The array form answers each candidate in order: false for B, true for Root and true for
		// A.
		boolean[] is = q.isSubConcept(c, new OntylogConcept[] {b, root, new OntylogConcept("A", 2, "K2", ONT)});
		assertArrayEquals(new boolean[] {false, true, true}, is);
	}

	// ---------------------------------------------------------------- ThesaurusConceptQuery

	@Test
	void addConcept() throws Exception
	{
		ThesaurusConceptQuery q = ThesaurusConceptQuery.createInstance(conn);
		// With id -1 and an empty code, the server assigns a positive id and the code "C" followed
		// by that id, for example C5 for id 5.
		DTSConcept added = q.addConcept(new DTSConcept("heart", -1, "", THS));
		assertTrue(added.getId() > 0);
		assertEquals("C" + added.getId(), added.getCode());
		assertEquals(added.getId(), q.findConceptByName("heart", THS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getId());
	}

	@Test
	void addAndDeleteSeveral() throws Exception
	{
		ThesaurusConceptQuery q = ThesaurusConceptQuery.createInstance(conn);
		for (int i = 1; i < 4; i++)
		{
			// Each concept added here is then found, deleted and checked gone in turn.
			q.addConcept(new DTSConcept("multi-" + i, THS));
		}
		for (int i = 1; i < 4; i++)
		{
			DTSConcept c = q.findConceptByName("multi-" + i, THS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			assertNotNull(c);
			assertTrue(q.deleteConcept(c));
			assertNull(q.findConceptByName("multi-" + i, THS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		}
	}

	@Test
	void updateConceptKeepsItsAttributes() throws Exception
	{
		ThesaurusConceptQuery q = ThesaurusConceptQuery.createInstance(conn);
		DTSConcept old = q.addConcept(new DTSConcept("lung", -1, "", THS));
		DTSConcept other = q.addConcept(new DTSConcept("chest", -1, "", THS));
		long g = gid(THS, old.getId()), o = gid(THS, other.getId());
		// A property, a synonym and associations in both directions are attached to lung by SQL
		// with iids 10 to 13; lung is then reloaded with all attributes before the update.
		sql("insert into dts_indexable_concept_property (concept_property_iid, concept_gid, property_gid, value) values (10, "
				+ g + ", " + gid(THS, 1) + ", 'a note')",
			"insert into dts_synonym_class (synonym_iid, concept_gid, term_gid, association_gid, preferred_term_flag) values (11, "
				+ g + ", " + gid(THS, 1) + ", " + gid(THS, 2) + ", 'F')",
			"insert into dts_concept_association (association_iid, from_concept_gid, association_gid, to_concept_gid) values (12, "
				+ g + ", " + gid(THS, 1) + ", " + o + "), (13, " + o + ", " + gid(THS, 1) + ", " + g + ")");
		old = q.findConceptByName("lung", THS, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
		// The replacement keeps lung's id and code and changes only the name, and the rows
		// attached to the concept must survive the update.
		DTSConcept changed = new DTSConcept("lungs", old.getId(), old.getCode(), THS);
		DTSConcept back = q.updateConcept(old, changed);
		assertEquals("lungs", back.getName());
		assertEquals(old.getCode(), back.getCode());
		// The old name no longer resolves, and the new one carries the note, the synonym term, the
		// outgoing association to chest and the incoming one from chest.
		assertNull(q.findConceptByName("lung", THS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		DTSConcept now = q.findConceptByName("lungs", THS, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
		assertEquals("a note", now.getFetchedProperties()[0].getValue());
		assertEquals("other name", now.getFetchedSynonyms()[0].getTerm().getName());
		assertEquals("chest", now.getFetchedConceptAssociations()[0].getToConcept().getName());
		assertEquals("chest", now.getFetchedInverseConceptAssociations()[0].getFromConcept().getName());
	}

	@Test
	void deleteConcept() throws Exception
	{
		ThesaurusConceptQuery q = ThesaurusConceptQuery.createInstance(conn);
		DTSConcept gone = q.addConcept(new DTSConcept("spleen", -1, "", THS));
		DTSConcept kept = q.addConcept(new DTSConcept("liver", -1, "", THS));
		// liver points to spleen, so deleting spleen must also remove this association from liver.
		sql("insert into dts_concept_association (association_iid, from_concept_gid, association_gid, to_concept_gid) values (20, "
			+ gid(THS, kept.getId()) + ", " + gid(THS, 1) + ", " + gid(THS, gone.getId()) + ")");
		assertTrue(q.deleteConcept(q.findConceptByName("spleen", THS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES)));
		assertNull(q.findConceptByName("spleen", THS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		// its associations go with it
		assertEquals(0, q.findConceptByName("liver", THS, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES)
			.getFetchedConceptAssociations().length);

		// a request may give the concept by its code: the same concept and its associations go
		DTSConcept byCode = q.addConcept(new DTSConcept("kidney", -1, "", THS));
		// Iid 21 differs from 20 above because all tests write to the same database.
		sql("insert into dts_concept_association (association_iid, from_concept_gid, association_gid, to_concept_gid) values (21, "
			+ gid(THS, kept.getId()) + ", " + gid(THS, 1) + ", " + gid(THS, byCode.getId()) + ")");
		// A raw deleteConcept request to DTS:009 names the concept by column CODE, and the answer
		// holds a true element on success.
		String answer = conn.executeQueryRemote("DTS:009" + XML.createProlog("deleteConcept", BaseLocalConceptQuery.THESAURUS_DTD)
			+ "<deleteConcept column=\"CODE\" value=\"" + byCode.getCode() + "\" namespaceId=\"" + THS + "\"/>");
		assertTrue(answer.contains("<true/>"), answer);
		assertNull(q.findConceptByName("kidney", THS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		assertEquals(0, q.findConceptByName("liver", THS, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES)
			.getFetchedConceptAssociations().length);
	}
}
