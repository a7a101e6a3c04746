/*
 * Times concept and term searches against a DTS server and prints each elapsed time, so search
 * performance can be judged from an interactive menu. The connection constructor creates
 * SearchQuery, OntylogConceptQuery, AssociationQuery and TermSearchQuery clients, and init creates
 * the one Timer that every search starts and stops around its single server call. Lookups of role,
 * property and association types therefore happen before timing begins. The five menu actions run
 * fixed patterns through private helpers that repeat one search at limits 10, 50 and 250 and print
 * one summary line per run. The other public methods prompt for their own pattern, limit and
 * namespace.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.util.Timer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSSearchOptions;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.client.concept.SearchQuery;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermSearchOptions;
import com.eltelor.dts.client.term.TermSearchQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

public class SearchPerformanceMenuTest extends MenuTest {
	/**
	 * Labels for the five menu actions, paired by index with the method names in testMainItems;
	 * the other public search methods in this class appear in neither array.
	 */
	private static final String[] mainItems = { "search by propertyType",
			"search by roletype", "search by roletypes", "search by assoc ",
			"search by synonym " };

	private static final String[] testMainItems = {
			"findConceptsWithPropertyTypeMatchingPerformance",
			"findConceptsWithRoleMatchingPerformance",
			"findConceptsWithRolesMatchingPerformance",
			"findConceptsByConAssocPerformance",
			"findConceptsBySynonymPerformance", };

	/**
	 * Namespace used when looking up the fixed property, role and association types by name; the
	 * namespace being searched is entered by the user separately.
	 */
	private static final int SNOMED_NAMESPACE_ID = 30;

	private static int choice;
	private SearchQuery searchQuery;
	private AssociationQuery assocQuery;
	private OntylogConceptQuery ontylogConceptQuery;
	private TermSearchQuery termSearchQuery;
	/**
	 * Shared by the interactive searches below. Settings made by one call, such as the attribute
	 * descriptor, stay in place for the next call that does not reset them.
	 */
	private DTSSearchOptions searchOption = new DTSSearchOptions();
	private ConceptAttributeSetDescriptor dtsASD;

	private Timer timer;
	private DTSMenuInput di;

	public String[] getDisplayItems() {
		return mainItems;
	}

	public String[] getTestItems() {
		return testMainItems;
	}

	/**
	 * Leaves all query clients and the timer null, so searches need the connection constructor.
	 */
	public SearchPerformanceMenuTest() {
	}

	/**
	 * di comes from the static DTSMenuTest.di shared by the interactive tests; init must run after
	 * the clients are created because it supplies the timer every search uses.
	 */
	public SearchPerformanceMenuTest(ServerConnection connection)
			throws Exception {
		this.searchQuery = SearchQuery.createInstance(connection);
		this.ontylogConceptQuery = OntylogConceptQuery
				.createInstance(connection);
		this.assocQuery = AssociationQuery
				.createInstance(connection);
		this.termSearchQuery = TermSearchQuery
				.createInstance(connection);
		this.di = DTSMenuTest.di;
		init();
	}

	protected void init() {
		this.timer = new Timer();
	}

	/**
	 * Integer.parseInt throws NumberFormatException on a non-numeric limit before any search runs.
	 * This method sets the limit and namespace but keeps whatever attribute descriptor an earlier
	 * search left on searchOption.
	 */
	public void findConceptsWithNameMatching() throws Exception {
		String name = di.getName();
		int namespaceId = di.getNamespaceId();
		int limit = Integer.parseInt(di.getInput("enter the match limit"));
		this.searchOption.setLimit(limit);
		this.searchOption.setNamespaceId(namespaceId);
		timer.start();
		OntylogConcept[] concepts = this.searchQuery
				.findConceptsWithNameMatching(name, searchOption);
		timer.stop();
		for (int i = 0; i < concepts.length; i++) {
			System.out.println(concepts[i]);
		}
		System.out.println("time for search: " + timer.read());
	}

	/**
	 * Role types are looked up in SNOMED_NAMESPACE_ID regardless of the namespace being searched.
	 */
	private DTSRoleType getDTSRoleType(String roleName) throws DTSException {
		return this.ontylogConceptQuery.findRoleTypeByName(roleName,
				SNOMED_NAMESPACE_ID);
	}

	/**
	 * Runs the same property search three times with limits 10, 50 and 250 on one options object,
	 * so the namespace and the NO_ATTRIBUTES descriptor carry over and only the limit changes. The
	 * Concept Status property type is fetched once, before any timed call.
	 */
	private void findConceptsWithPropertyTypeMatchingPerformance(String pattern,
			int namespaceId) throws Exception {
		DTSSearchOptions options = new DTSSearchOptions();
		options.setLimit(10);
		options
				.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		options.setNamespaceId(namespaceId);
		DTSPropertyType type = this.searchQuery.findPropertyTypeByName(
				"Concept Status", SNOMED_NAMESPACE_ID);
		findConceptsWithPropertyTypeMatching(type, pattern, options);

		options.setLimit(50);
		findConceptsWithPropertyTypeMatching(type, pattern, options);

		options.setLimit(250);
		findConceptsWithPropertyTypeMatching(type, pattern, options);

	}

	/**
	 * Compares a wildcard pattern with an exact value: two patterns at three limits give six timed
	 * searches.
	 */
	public void findConceptsWithPropertyTypeMatchingPerformance()
			throws Exception {
		int namespaceId = di.getNamespaceId();
		findConceptsWithPropertyTypeMatchingPerformance("Curr*", namespaceId);
		findConceptsWithPropertyTypeMatchingPerformance("Current", namespaceId);
	}

	/**
	 * Patterns narrow from a one-letter wildcard to a full name; three patterns at three limits
	 * give nine timed searches on the Finding site role.
	 */
	public void findConceptsWithRoleMatchingPerformance() throws Exception {
		int namespaceId = di.getNamespaceId();
		findConceptsWithRoleMatchingPerformance("s*", namespaceId);
		findConceptsWithRoleMatchingPerformance("skin*", namespaceId);
		findConceptsWithRoleMatchingPerformance("skin structure (body structure)",
				namespaceId);
	}

	/**
	 * Uses the same patterns as the single-role test, but each limit searches two role types in
	 * turn, giving 18 timed searches in all.
	 */
	public void findConceptsWithRolesMatchingPerformance() throws Exception {
		int namespaceId = di.getNamespaceId();
		findConceptsWithRolesMatchingPerformance("s*", namespaceId);
		findConceptsWithRolesMatchingPerformance("skin*", namespaceId);
		findConceptsWithRolesMatchingPerformance(
				"skin structure (body structure)", namespaceId);
	}

	/**
	 * The first pattern is a bare wildcard, the broadest case, followed by a prefix and then an
	 * exact name.
	 */
	public void findConceptsBySynonymPerformance() throws Exception {
		int namespaceId = di.getNamespaceId();
		findConceptsBySynonymPerformance("*", namespaceId);
		findConceptsBySynonymPerformance("arth*", namespaceId);
		findConceptsBySynonymPerformance("arthritis (disorder)", namespaceId);
	}

	public void findConceptsByConAssocPerformance() throws Exception {
		int namespaceId = di.getNamespaceId();
		findConceptsByConAssocPerformance("Sur*", namespaceId);
		findConceptsByConAssocPerformance("Surgical", namespaceId);
	}

	/**
	 * Only the server call sits between start and stop. The printed line joins type name, result
	 * count, limit, pattern and namespace with colons. For example, a Concept Status search for
	 * Curr* at limit 10 in namespace 30 that returns 10 concepts prints "time for Concept
	 * Status:10:10:Curr*:30: " followed by the time and "ms".
	 */
	private void findConceptsWithPropertyTypeMatching(DTSPropertyType type,
			String pattern, DTSSearchOptions options) throws Exception {
		this.timer.start();
		OntylogConcept[] concepts = this.searchQuery
				.findConceptsWithPropertyMatching(type, pattern, options);
		this.timer.stop();
		System.out.println("time for " + type.getName() + ":" + concepts.length
				+ ":" + options.getLimit() + ":" + pattern + ":"
				+ options.getNamespaceId() + ": " + timer.read() + "ms");
	}

	private void findConceptsWithRoleMatchingPerformance(String pattern,
			int namespaceId) throws Exception {
		DTSSearchOptions options = new DTSSearchOptions();
		options.setLimit(10);
		options
				.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		options.setNamespaceId(namespaceId);
		DTSRoleType dtsRoleType = getDTSRoleType("Finding site (attribute)");
		findConceptsWithRoleMatching(dtsRoleType, pattern, options);

		options.setLimit(50);
		findConceptsWithRoleMatching(dtsRoleType, pattern, options);

		options.setLimit(250);
		findConceptsWithRoleMatching(dtsRoleType, pattern, options);
	}

	/**
	 * Both role types are resolved before any timed search. At each limit, Finding site is
	 * searched first and Specimen source topography second, both with the same options object.
	 */
	private void findConceptsWithRolesMatchingPerformance(String pattern,
			int namespaceId) throws Exception {
		DTSSearchOptions options = new DTSSearchOptions();
		options.setLimit(10);
		options
				.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		options.setNamespaceId(namespaceId);
		DTSRoleType dtsRoleType = getDTSRoleType("Finding site (attribute)");
		DTSRoleType dtsRoleType1 = getDTSRoleType("Specimen source topography (attribute)");
		findConceptsWithRoleMatching(dtsRoleType, pattern, options);
		findConceptsWithRoleMatching(dtsRoleType1, pattern, options);

		options.setLimit(50);
		findConceptsWithRoleMatching(dtsRoleType, pattern, options);
		findConceptsWithRoleMatching(dtsRoleType1, pattern, options);

		options.setLimit(250);
		findConceptsWithRoleMatching(dtsRoleType, pattern, options);
		findConceptsWithRoleMatching(dtsRoleType1, pattern, options);
	}

	private void findConceptsWithRoleMatching(DTSRoleType type, String pattern,
			DTSSearchOptions options) throws Exception {
		this.timer.start();
		OntylogConcept[] concepts = this.searchQuery
				.findConceptsWithRoleMatching(type, pattern, options);
		timer.stop();
		System.out.println("time for " + type.getName() + ":" + concepts.length
				+ ":" + options.getLimit() + ":" + pattern + ":"
				+ options.getNamespaceId() + ": " + timer.read() + "ms");
	}

	/**
	 * Lists every role type numbered from 1, and the choice is shifted by one to index
	 * allRoleTypes, so 1 selects index 0. A number outside 1 to length throws
	 * ArrayIndexOutOfBoundsException once the remaining prompts are answered.
	 */
	public void findConceptsWithInverseRoleMatching() throws Exception {
		DTSRoleType[] allRoleTypes = this.ontylogConceptQuery
				.getAllRoleTypes();
		for (int i = 0; i < allRoleTypes.length; i++) {
			System.out.println("press " + (i + 1) + " for type: "
					+ allRoleTypes[i] + " namespaceId: "
					+ allRoleTypes[i].getNamespaceId());
		}
		int roleChoice = Integer.parseInt(getInput("enter choice"));
		String pattern = getInput("enter pattern");

		int limit = Integer.parseInt(di.getInput("enter the match limit"));
		this.searchOption.setLimit(limit);
		int namespaceId = di.getNamespaceId();
		this.searchOption.setNamespaceId(namespaceId);
		this.searchOption
				.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		timer.start();
		OntylogConcept[] concepts = this.searchQuery
				.findConceptsWithInverseRoleMatching(
						allRoleTypes[roleChoice - 1], pattern, searchOption);
		timer.stop();
		for (int i = 0; i < concepts.length; i++) {
			OntylogConceptMenuTest.printConcept(concepts[i]);
		}
		System.out.println("time for search: " + timer.read());
	}

	/**
	 * The typed name serves as the match pattern. The association type is chosen through di after
	 * the options are set, only the search itself is timed, and results print through
	 * DTSConceptMenuTest.printConcept.
	 */
	public void findConceptsByConAssoc() throws Exception {
		String name = di.getName();
		int namespaceId = di.getNamespaceId();
		int limit = Integer.parseInt(di.getInput("enter the match limit"));
		this.searchOption.setLimit(limit);
		this.searchOption.setNamespaceId(namespaceId);
		this.searchOption
				.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		System.out.println("Association Type");
		AssociationType associationTypeByName = di.getAssociationTypeByName();
		timer.start();
		OntylogConcept[] concepts = this.searchQuery
				.findConceptsWithConceptAssociationMatching(
						associationTypeByName, name, searchOption);
		timer.stop();
		for (int i = 0; i < concepts.length; i++) {
			DTSConceptMenuTest.printConcept(concepts[i]);
		}
		System.out.println("time for search: " + timer.read());
	}

	/**
	 * The association type is looked up by name in a namespace prompted for separately from the
	 * search namespace, so the two can differ.
	 */
	public void findConceptsByInvConAssoc() throws Exception {
		String fromConceptName = getInput("Enter fromConcept name");
		int namespaceId = Integer.parseInt(getInput("Enter namespaceId for seach"));
		int limit = Integer.parseInt(di.getInput("enter the match limit"));
		this.searchOption.setLimit(limit);
		this.searchOption.setNamespaceId(namespaceId);
		this.searchOption
				.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		String associationTypeName = getInput("Enter associtiontype name");
		int associationNamespaceId = Integer.parseInt(getInput("Enter Association namespaceId"));
		AssociationType  type = this.assocQuery
				.findAssociationTypeByName(associationTypeName, associationNamespaceId);
		timer.start();
		OntylogConcept[] concepts = this.searchQuery
				.findConceptsWithInverseConceptAssociationMatching(
						type, fromConceptName, searchOption);
		timer.stop();
		for (int i = 0; i < concepts.length; i++) {
			DTSConceptMenuTest.printConcept(concepts[i]);
		}
		System.out.println("time for search: " + timer.read());
	}

	/**
	 * Finds the Synonym association type in namespace 30, the same value as SNOMED_NAMESPACE_ID,
	 * then times the search at limits 10, 50 and 250 with one options object.
	 */
	private void findConceptsBySynonymPerformance(String pattern,
			int namespaceId) throws Exception {
		DTSSearchOptions options = new DTSSearchOptions();
		options.setLimit(10);
		options
				.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		options.setNamespaceId(namespaceId);
		AssociationType type = this.assocQuery
				.findAssociationTypeByName("Synonym", 30);
		findConceptsBySynonym(type, pattern, options);

		options.setLimit(50);
		findConceptsBySynonym(type, pattern, options);

		options.setLimit(250);
		findConceptsBySynonym(type, pattern, options);
	}

	private void findConceptsBySynonym(AssociationType type, String pattern,
			DTSSearchOptions options) throws Exception {
		this.timer.start();
		OntylogConcept[] concepts = this.searchQuery
				.findConceptsWithSynonymMatching(type, pattern, options);
		this.timer.stop();
		System.out.println("time for " + type.getName() + ":" + concepts.length
				+ ":" + options.getLimit() + ":" + pattern + ":"
				+ options.getNamespaceId() + ": " + timer.read() + "ms");
	}

	/**
	 * Resolves the Access (attribute) association type once, then times the association search at
	 * the three limits with shared options.
	 */
	private void findConceptsByConAssocPerformance(String pattern,
			int namespaceId) throws Exception {
		DTSSearchOptions options = new DTSSearchOptions();
		options.setLimit(10);
		options
				.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		options.setNamespaceId(namespaceId);
		AssociationType type = this.assocQuery
				.findAssociationTypeByName("Access (attribute)",
						SNOMED_NAMESPACE_ID);
		findConceptsByConAssoc(type, pattern, options);

		options.setLimit(50);
		findConceptsByConAssoc(type, pattern, options);

		options.setLimit(250);
		findConceptsByConAssoc(type, pattern, options);
	}

	private void findConceptsByConAssoc(AssociationType type, String pattern,
			DTSSearchOptions options) throws Exception {
		this.timer.start();
		OntylogConcept[] concepts = this.searchQuery
				.findConceptsWithConceptAssociationMatching(type, pattern,
						options);
		this.timer.stop();
		System.out.println("time for " + type.getName() + ":" + concepts.length
				+ ":" + options.getLimit() + ":" + pattern + ":"
				+ options.getNamespaceId() + ": " + timer.read() + "ms");
	}

	// Find-Terms-By-Name-Matching
	public void findTermsByNameMatching() throws Exception {
		String pattern = getInput("Enter pattern");
		int limit = Integer.parseInt(di.getInput("enter the match limit"));
		int namespaceId = Integer.parseInt(getInput("Enter namespaceId for seach"));
		
		// Term searches build their own TermSearchOptions with the term attribute descriptor, so
		// this method leaves the shared searchOption untouched.
		TermSearchOptions options = new TermSearchOptions();
		options.setLimit(limit);

		options
				.setAttributeSetDescriptor(TermAttributeSetDescriptor.NO_ATTRIBUTES);
		options.setNamespaceId(namespaceId);
		
		timer.start();
		Term[] terms = this.termSearchQuery
				.findTermsWithNameMatching(pattern, options);
		timer.stop();
		for (int i = 0; i < terms.length; i++) {
			TermMenuTest.printTerm(terms[i]);
		}
		System.out.println("time for search: " + timer.read());
	}
	
	private void printResult(boolean updated) {
		if (updated)
			System.out.println("updated");
		else
			System.out.println("NO CHANGE");
	}
}
