/*
 * Interactive navigation tests that look up a concept by name in a namespace and print the
 * children or parents around it. The connection constructor creates a NavQuery and keeps the
 * connection so association lookups can build an AssociationQuery per call. Concept lookups pass
 * NO_ATTRIBUTES, and the nav contexts are fetched either with a descriptor only or with an added
 * association type. When a context comes back null, the method returns without output; otherwise
 * each child or parent is printed with its name and a hasFamily flag.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.ConceptChild;
import com.eltelor.dts.client.concept.ConceptParent;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.NavChildContext;
import com.eltelor.dts.client.concept.NavParentContext;
import com.eltelor.dts.client.concept.NavQuery;
import com.eltelor.dts.client.concept.OntylogConcept;

public class NavMenuTest extends MenuTest {
	/**
	 * Display labels paired by index with the method names in testMainItems; both arrays must keep
	 * the same length and order.
	 */
	private static final String[] mainItems = {"get Association NavChildContext", "get Association NavParent ", 
										   "get Concept NavChildContext", "get Concept NavParentContext"};
    private static final String[] testMainItems = {"getNavChildContextForAssoc", "getNavParentContextForAssoc", 
    											"getNavChildContextForConcept", "getNavParentContextForConcept"};
	private static int choice;
	private NavQuery query;
	/**
	 * Kept so the association-based methods can create an AssociationQuery on the same connection.
	 */
	private ServerConnection conn;
	
	public String[] getDisplayItems() {
		return NavMenuTest.mainItems;
	}
	
	public String[] getTestItems() {
		return NavMenuTest.testMainItems;
	}
	
	/**
	 * Leaves query and conn null; the test methods need the connection constructor.
	 */
	public NavMenuTest() {
		
	}

	public NavMenuTest(ServerConnection conn) throws Exception {
		this.conn = conn;
		query = NavQuery.createInstance(conn);
		init();
	}
	
	protected void init() {
	}

	/************************************
	 *									*
	 *		Test Methods				*
	 *									*
	 ************************************/
	public void getNavContext() throws Exception {
		// The descriptor takes its property types from the chosen namespace and has its sub and
		// sup flags turned off before it is used for either context.
		ConceptAttributeSetDescriptor d = new ConceptAttributeSetDescriptor("Dts");
		int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
		d.setPropertyTypes(query.getConceptPropertyTypes(namespaceId));
		d.setQueryHasSubs(false);
		d.setQueryHasSups(false);
		
		String conceptName = getInput("enter concept name");
		// The cast requires the found concept to be an OntylogConcept; any other DTSConcept
		// subtype throws ClassCastException.
		OntylogConcept concept = (OntylogConcept) query.findConceptByName(conceptName, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		
		// Both contexts use the same concept and descriptor, so children and parents are fetched
		// with identical attribute settings.
		NavChildContext navChild = query.getNavChildContext(concept, d);
		NavParentContext navParent = query.getNavParentContext(concept, d);
		
		ConceptChild[] c = navChild.getChildren();
		for (int i = 0; i < c.length; i++) {
			System.out.println("Children: " + c[i]);
		}
		ConceptParent[] cp = navParent.getParents();
		for (int i = 0; i < cp.length; i++) {
			System.out.println("Parents: " + cp[i]);
		}
		System.out.println("Focused concept: ");
		// The focus is taken from the child context and printed through OntylogConceptMenuTest's
		// static helper.
		OntylogConceptMenuTest.printConcept(navChild.getFocus());
	}
	
	public void getRootConcepts() throws Exception {
		int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
		// Fetches the root children of one namespace with all attributes and prints each root on
		// its own line.
		ConceptChild[] roots = query.getConceptChildRoots(ConceptAttributeSetDescriptor.ALL_ATTRIBUTES, namespaceId);
		for (int i = 0; i < roots.length; i++) {
			System.out.println(roots[i]);
		}
	}
	
	public void getNavChildContextForAssoc() throws Exception {
		String conceptName = getInput("enter conceptName");
		int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
		DTSConcept concept = query.findConceptByName(conceptName, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		String associationTypeName = getInput("enter associationTypeName");
		// This second namespace prompt is for the association type, which is looked up separately
		// from the concept's namespace.
		int assocNamespaceId = Integer.parseInt(getInput("enter namespaceId"));
		AssociationType type = AssociationQuery.createInstance(conn).findAssociationTypeByName(associationTypeName, assocNamespaceId);
		// Passes the association type as a third argument, unlike getNavChildContextForConcept,
		// which calls the two-argument form.
		NavChildContext child = query.getNavChildContext(concept, ConceptAttributeSetDescriptor.NO_ATTRIBUTES, type);
		// A null context ends the test without printing anything.
		if (child == null) return;
		ConceptChild[] cc = child.getChildren();
		for (int i = 0; i < cc.length; i++) {
			// hasFamily prints each child's getHasChildren flag.
			System.out.println(cc[i].getName() + " hasFamily: " + cc[i].getHasChildren());
		}
	}
	
	public void getNavParentContextForAssoc() throws Exception {
		String conceptName = getInput("enter conceptName");
		int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
		DTSConcept concept = query.findConceptByName(conceptName, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		String associationTypeName = getInput("enter associationTypeName");
		int assocNamespaceId = Integer.parseInt(getInput("enter namespaceId"));
		AssociationType type = AssociationQuery.createInstance(conn).findAssociationTypeByName(associationTypeName, assocNamespaceId);
		NavParentContext parent = query.getNavParentContext(concept, ConceptAttributeSetDescriptor.NO_ATTRIBUTES, type);
		if (parent == null) return;
		ConceptParent[] cp = parent.getParents();
		for (int i = 0; i < cp.length; i++) {
			// For parents the flag shown under hasFamily is getHasParents.
			System.out.println(cp[i].getName() + " hasFamily: " + cp[i].getHasParents());
		}
	}

	public void getNavChildContextForConcept() throws Exception {
		String conceptName = getInput("enter conceptName");
		int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
		// Same lookup as the association variant but cast to OntylogConcept, so a non-Ontylog
		// concept throws ClassCastException here.
		OntylogConcept concept = (OntylogConcept) query.findConceptByName(conceptName, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		NavChildContext child = query.getNavChildContext(concept, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		if (child == null) return;
		ConceptChild[] cc = child.getChildren();
		for (int i = 0; i < cc.length; i++) {
			System.out.println(cc[i].getName() + " hasFamily: " + cc[i].getHasChildren());
		}
	}
	
	public void getNavParentContextForConcept() throws Exception {
		String conceptName = getInput("enter conceptName");
		int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
		OntylogConcept concept = (OntylogConcept) query.findConceptByName(conceptName, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		NavParentContext parent =query.getNavParentContext(concept, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		if (parent == null) return;
		ConceptParent[] cp = parent.getParents();
		for (int i = 0; i < cp.length; i++) {
			System.out.println(cp[i].getName() + " hasFamily: " + cp[i].getHasParents());
		}
	}

	/**
	 * Same mapping as in the other menus: true prints updated, false prints NO CHANGE.
	 */
	private void printResult(boolean b) {
		if (b) System.out.println("updated");
		else System.out.println("NO CHANGE");
	}
}
