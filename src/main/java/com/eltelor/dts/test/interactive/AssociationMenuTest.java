/*
 * Console test menu for association work on a DTS server: it pairs each menu label with a method
 * name, and each method prompts for input, calls an AssociationQuery, concept or term query client
 * built from one ServerConnection, and prints what comes back. Prompts go through getInput or the
 * shared DTSMenuInput helper di, so the connection-taking constructor must be used before any
 * action runs, because the no-argument constructor leaves every client and di null. Adds and
 * updates of associations pass through addQualifier before being sent, and deleting a concept
 * association first fetches the candidates of one concept and lets the user pick one by number.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.Association;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

import java.io.IOException;

public class AssociationMenuTest extends MenuTest {

	/**
	 * Menu labels, listed in the same order as testMainItems, so entry i here names the action
	 * whose method is entry i there (both hold 19 entries).
	 */
	private static final String[] mainItems = {
                   "get All association types","get conassocs type","get term assocs type","get conassocs type by nmsp",
                   "get termassoctype by nmsp","get SynonymTypes","get SynonymType by nmsp",
                   "add assoc type","delete assoc type","update assoc type",
                   "get assoc type by name","get assoc type by id","get assoc type by code",
                   "add concept assoc", "delete concept assoc", 
                   "add term assoc", "delete term assoc",
                   "update concept assoc", "update term assoc",
               };

	/**
	 * Method names of this class, position by position matching the labels in mainItems.
	 */
	private static final String[] testMainItems = {
				"getAllAssociationTypes",
				"getConceptAssociationTypes",
				"getTermAssociationTypes",
				"getConceptAssociationTypesInNamespace",
				"getTermAssociationTypesInNamespace",
				"getAllSynonymTypes",
				"getSynonymTypesByNamespaceId",
				"addAssociationType",
				"deleteAssociationType",
				"updateAssociationType",
				"getAssociationTypeByName",
				"getAssociationTypeById",
				"getAssociationTypeByCode",
				"addConceptAssociation",
				"deleteConceptAssociation",
				"addTermAssociation",
				"deleteTermAssociation",
				"updateConceptAssociation",
				"updateTermAssociation"
		};
				

	private static int choice;
				
	private AssociationQuery server;
	private com.eltelor.dts.client.concept.DTSConceptQuery conceptServer; 
	private TermQuery termQuery;		

	private DTSMenuInput di;

	public String[] getDisplayItems() {
		return mainItems;
	}
	public String[] getTestItems() {
		return testMainItems;
	}

	public AssociationMenuTest() {}
		
	/**
	 * All three query clients are created from the same connection, and di is taken from the
	 * static field on DTSMenuTest, so that field must be set before this constructor runs.
	 */
	public AssociationMenuTest( ServerConnection con ) {
                this.di = DTSMenuTest.di;
		server = AssociationQuery.createInstance( con );
		conceptServer = com.eltelor.dts.client.concept.DTSConceptQuery.createInstance( con );
		termQuery = TermQuery.createInstance( con );
		init();
	}

	protected void init() {
	}

	/**
	 * Asks for one qualifier type and, if one is given, attaches three qualifiers of that type
	 * whose values are the prefix followed by 1, 2 and 3, for example
	 * "conceptAssociationQualifier1" to "conceptAssociationQualifier3".
	 */
	private void addQualifier( Association as, String valuePrefix )
                throws Exception {

		String base = "qualifier";
		int start = 1;
		String codeBase = "Q";
		QualifiesItemType qualifies = QualifiesItemType.CONCEPT_ASSOCIATION;
		String valueBase = valuePrefix;
		System.out.println("qualifierType");
		QualifierType qualifierType = di.getQualifierType();
		// A null type leaves the association unchanged, so it is still sent to the server without
		// qualifiers.
		if ( qualifierType == null ) {
			return;
		}
		for (int i = 0; i < 3; i++ ) {
			int index = i + start;
			String name = base + index;
			String code = codeBase + index;
			String value = valueBase + index;
			DTSQualifier qualifier =
					new DTSQualifier( qualifierType, value );
			// Only concept and term associations carry qualifiers here; any other Association
			// subtype stops the loop on its first pass, adding nothing.
			if ( as instanceof ConceptAssociation ) {
				((ConceptAssociation)as).addQualifier( qualifier );
			} else if ( as instanceof TermAssociation ) {
				((TermAssociation)as).addQualifier( qualifier );
			} else {
				break;
			}
		}
	}

	/**
	 * get all AssociationTypes from the DTS.
	 */	
		
	public void getAllAssociationTypes() throws Exception {
		// Each type is printed with its toString on its own line; an empty array prints nothing.
		AssociationType[] associationTypes = 
			server.getAllAssociationTypes();
		for ( int i = 0; i < associationTypes.length; i++ ) {
			System.out.println( associationTypes[i] );
		}
	}
	/**
	 * get all ConceptAssociationTypes from the DTS.
	 */	
		
	public void getConceptAssociationTypes() throws Exception {
		AssociationType[] associationTypes = 
			server.getAllConceptAssociationTypes();
		for ( int i = 0; i < associationTypes.length; i++ ) {
			System.out.println( associationTypes[i] );
		}
	}
	/**
	 * Same as getConceptAssociationTypes but for term association types.
	 */
	public void getTermAssociationTypes() throws Exception {
		AssociationType[] associationTypes = 
			server.getAllTermAssociationTypes();
		for ( int i = 0; i < associationTypes.length; i++ ) {
			System.out.println( associationTypes[i] );
		}
	}
	/**
	 * get all ConceptAssociationTypes from the DTS in
	 * the given namespace.
	 */	
		
	public void getConceptAssociationTypesInNamespace() 
			throws Exception {
		int namespaceId = di.getNamespaceId();
		AssociationType[] associationTypes = 
			server.getConceptAssociationTypes( namespaceId );
		for ( int i = 0; i < associationTypes.length; i++ ) {
			System.out.println( associationTypes[i] );
		}
	}
	/**
	 * Same listing as getConceptAssociationTypesInNamespace, limited to term association types of
	 * the entered namespace.
	 */
	public void getTermAssociationTypesInNamespace()
			throws Exception {
		int namespaceId = di.getNamespaceId();
		AssociationType[] associationTypes = 
			server.getTermAssociationTypes( namespaceId );
		for ( int i = 0; i < associationTypes.length; i++ ) {
			System.out.println( associationTypes[i] );
		}
	}

	/**
	 * Synonym types come back as AssociationType values and are printed one per line.
	 */
	public void getAllSynonymTypes() throws Exception {
		AssociationType[] synonymTypes =
			server.getAllSynonymTypes();
		for ( int i = 0; i < synonymTypes.length; i++ ) {
			System.out.println( synonymTypes[i] );
		}
	}

	public void getSynonymTypesByNamespaceId()
			throws Exception {
		int namespaceId = di.getNamespaceId();
		AssociationType[] associationTypes = 
			server.getSynonymTypes( namespaceId );
		for ( int i = 0; i < associationTypes.length; i++ ) {
			System.out.println( associationTypes[i] );
		}
	}

	/**
	 * Builds the new type entirely from prompts and prints the name and id of the type the server
	 * returns.
	 */
	public void addAssociationType() throws Exception {
		AssociationType source = askAssociationType();
		AssociationType at = 
			server.addAssociationType( source );
		System.out.println( "New Association Type: " + at.getName()
					+ ": id = " + at.getId() );
	}

	public void deleteAssociationType() throws Exception {
		AssociationType[] associationTypes = 
			server.getAllAssociationTypes();
		// Choices are shown starting at 1, so the entered number is reduced by one before
		// indexing; entering 3 selects associationTypes[2].
		for ( int i = 0; i < associationTypes.length; i++ ) {
			System.out.println( "press " + (i+1) + 
				" for " + associationTypes[i] );
		}
		// Non-numeric input throws NumberFormatException, and a number outside 1 to the list
		// length throws ArrayIndexOutOfBoundsException, before the server is called.
		int index = Integer.parseInt( getInput("enter choice") );
		index--;
		boolean b = server.deleteAssociationType( associationTypes[index] );
		printResult(b);
	}

	/**
	 * The user picks the existing type from the numbered list, then types every field of the
	 * replacement; the server's returned type is the one whose name is printed.
	 */
	public void updateAssociationType() throws Exception {
		AssociationType[] associationTypes = 
			server.getAllAssociationTypes();
		for ( int i = 0; i < associationTypes.length; i++ ) {
			System.out.println( "press " + (i+1) + 
				" for " + associationTypes[i] );
		}
		int index = Integer.parseInt( getInput("enter choice for source type") );
		index--;
		AssociationType source = associationTypes[index];
		AssociationType target = askAssociationType();
		target = server.updateAssociationType( source, target );
		System.out.println( "Updated AssociationType: " + target.getName() );
	}

	/**
	 * The namespace is read before the name, so prompts appear in that order; a type that is not
	 * found prints as "null" if the server returns null.
	 */
	public void getAssociationTypeByName() throws Exception {
		AssociationType associationType = null;
		int namespaceId = di.getNamespaceId();
		String name = di.getName();
		associationType =
			server.findAssociationTypeByName( name, namespaceId );
		System.out.println( associationType );
	}			

	public void getAssociationTypeById() throws Exception {
		AssociationType associationType = null;
		int namespaceId = di.getNamespaceId();
		int id = di.getId();
		associationType =
			server.findAssociationTypeById( id, namespaceId );
		System.out.println( associationType );
	}			

	public void getAssociationTypeByCode() throws Exception {
		AssociationType associationType = null;
		int namespaceId = di.getNamespaceId();
		String code = di.getCode();
		associationType =
			server.findAssociationTypeByCode( code, namespaceId );
		System.out.println( associationType );
	}


	/**
	 * The association read from di gets up to three qualifiers added by addQualifier before it is
	 * sent; the boolean result is printed as "updated" or "NO CHANGE".
	 */
	public void addConceptAssociation() throws Exception {
		ConceptAssociation ca = di.getConceptAssociation();
		addQualifier( ca, "conceptAssociationQualifier" );
		boolean b = server.addConceptAssociation( ca );
		printResult(b);
	}

	/**
	 * The association to delete is chosen from those fetched from a concept, not typed in field by
	 * field.
	 */
	public void deleteConceptAssociation() throws Exception {
		ConceptAssociation ca = findConceptAssociation();
		boolean b = server.deleteConceptAssociation( ca );
		printResult(b);
	}

	public void addTermAssociation() throws Exception {
		TermAssociation ta = di.getTermAssociation();
		addQualifier( ta, "termAssociationQualifier" );
		boolean b = server.addTermAssociation( ta );
		printResult(b);
	}

	/**
	 * The association is read field by field through di and sent as is, without qualifiers.
	 */
	public void deleteTermAssociation() throws Exception {
		TermAssociation ta = di.getTermAssociation();
		boolean b = server.deleteTermAssociation( ta );
		printResult(b);
	}

	/**
	 * Only the target gets qualifiers; the source is sent as read so the server can match the
	 * existing association.
	 */
	public void updateTermAssociation() throws Exception {
		System.out.println("source: (to be updated)");
		TermAssociation source = di.getTermAssociation();
		System.out.println("target");
		TermAssociation target = di.getTermAssociation();
		addQualifier( target, "updateTermAssociationQualifier" );
		boolean b = server.updateTermAssociation( source, target );
		printResult(b);
	}

	public void updateConceptAssociation() throws Exception {
		System.out.println("source: (to be updated)");
		ConceptAssociation source = di.getConceptAssociation();
		System.out.println("target");
		ConceptAssociation target = di.getConceptAssociation();
		addQualifier( target, "updateConceptAssociationQualifier" );
		boolean b = server.updateConceptAssociation( source, target );
		printResult(b);
	}

	/**
	 * Fetches a concept with a descriptor that asks for inverse associations of every concept
	 * association type in the namespace, then prints it through DTSConceptMenuTest.
	 */
	public void findConceptByName() throws Exception {
		String name = di.getName();
		int namespaceId = di.getNamespaceId();
		ConceptAttributeSetDescriptor as = 
					new ConceptAttributeSetDescriptor( "Test" );
		AssociationType[] types = server.getConceptAssociationTypes( namespaceId );
		as.setInverseConceptAssociationTypes( types );
		DTSConceptMenuTest.printConcept( conceptServer.findConceptByName( name, namespaceId, as ) );
	}

	/**
	 * Prompt order is name, id, code, namespaceId, connect type, purpose and inverse name; a
	 * non-numeric id or namespace id throws NumberFormatException.
	 */
	private AssociationType askAssociationType() throws IOException {
		String name = getInput("enter name");
		int id = Integer.parseInt( getInput("enter id") );
		String code = getInput("enter code");
		int namespaceId = Integer.parseInt( getInput("enter namespaceId") );
		ItemsConnected ic = getItemsConnected();
		Purpose p = getPurpose();
		String inverseName = getInput("enter inverseName");
		AssociationType at = 
			new AssociationType( name, id, code, namespaceId, ic, p, inverseName );
		return at;
	}

	private ItemsConnected getItemsConnected() throws IOException {
		ItemsConnected ic;
		String t = getInput("enter connect type(C/S/T)");
		// The comparison is exact and case-sensitive, so "c" or any other input falls through to
		// TERMS.
		if ( t.equals("C") ) {
			ic = ItemsConnected.CONCEPTS;
		} else if ( t.equals("S") ) {
			ic = ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM;
		} else {
			ic = ItemsConnected.TERMS;
		}
		return ic;
	}

	private Purpose getPurpose() throws IOException {
		Purpose p;
		String t = getInput("enter purpose(A/M/H)");
		// As with the connect type, anything other than exactly "A" or "M", including lowercase
		// letters, yields HISTORY.
		if ( t.equals("A") ) {
			p = Purpose.ARBITRARY;
		} else if ( t.equals("M") ) {
			p = Purpose.MAPPING;
		} else {
			p = Purpose.HISTORY;
		}
		return p;
	}

	/**
	 * The first name and namespace prompts identify the source concept, the second pair the
	 * association type; the descriptor asks for only that type, so the fetched list holds just
	 * those associations.
	 */
	private ConceptAssociation findConceptAssociation() throws Exception {
		System.out.println("From DTSConcept: ");
		String name = di.getName();
		int namespaceId = di.getNamespaceId();
		System.out.println("Association Type");
		String t = di.getName();
		int ts = di.getNamespaceId();
		AssociationType at = server.findAssociationTypeByName( t, ts );
		ConceptAttributeSetDescriptor as = new ConceptAttributeSetDescriptor("test");
		as.addConceptAssociationType(at);
		ConceptAssociation[] cas = conceptServer.findConceptByName( name, namespaceId, as )
				.getFetchedConceptAssociations();
		// An empty list throws here rather than showing an empty menu.
		if ( cas.length == 0 ) {
			throw new IllegalArgumentException("cannot find conceptAssociation");
		}
		for ( int i = 0; i < cas.length; i++ ) {
			System.out.println( "press " + (i+1) + " for ToConcept " +
							cas[i].getToConcept() );
		}
		String n = getInput("enter the choice");
		int ci = Integer.parseInt(n);
		// The choice is one-based, so entering 1 returns cas[0]; an out-of-range number throws
		// ArrayIndexOutOfBoundsException.
		ConceptAssociation ca = cas[ci-1];
		return ca;
	}


	/**
	 * Looks up a term by code, fetches its associations of the named type, and returns the one the
	 * user picks by one-based number.
	 */
	private TermAssociation findTermAssociation() throws Exception {
		String code = getInput("enter code");
		int namespaceId = Integer.parseInt( getInput("enter namespaceId") );
		int namespaceId1 = Integer.parseInt( getInput("enter the namespaceID for association") );
		AssociationType at = null;
		String s = getInput("enter the name for association type");
		at = server.findAssociationTypeByName( s, namespaceId1 );

		TermAttributeSetDescriptor as = new TermAttributeSetDescriptor("test");
		as.addTermAssociationType(at);
		TermAssociation[] tas = termQuery.findTermByCode( code, namespaceId, as )
				.getFetchedTermAssociations();
		if ( tas.length == 0 ) {
			throw new IllegalArgumentException("cannot find conceptAssociation");
		}
		for ( int i = 0; i < tas.length; i++ ) {
			System.out.println( "press " + (i+1) + " for toTerm " +
							tas[i].getToTerm() );
		}
		String n = getInput("enter the choice");
		int ti = Integer.parseInt(n);
		TermAssociation ta = tas[ti-1];
		return ta;
	}

	/**
	 * Shared by adds, deletes and updates: true prints "updated", false prints "NO CHANGE".
	 */
	private void printResult(boolean b) {
		if ( b )
			System.out.println("updated");
		else
			System.out.println("NO CHANGE");
	}
}
