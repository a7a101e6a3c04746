/*
 * Times term searches against a DTS server from a text menu whose labels and method names are
 * parallel arrays. Each search method prompts for its inputs and builds a
 * TermAttributeSetDescriptor naming two term property types and two association types. It writes
 * that descriptor, the limit and the namespace into the shared searchOption, then times only the
 * search call with the shared timer. The connection constructor must be used, because the
 * no-argument one leaves the query objects, timer, searchOption and input source null.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.util.Timer;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.client.term.TermSearchOptions;
import com.eltelor.dts.client.term.TermSearchQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

/**
 * interactive tests for TermSearchQuery
 */
public class TermSearchMenuTest extends MenuTest {
   

    private static final String[] mainItems = {
	"find terms with name matching",			//0
	"find terms by propertyType",
	"find terms by term assoc",
	"find terms by inv term assoc",
    };

    private static final String[] testMainItems = {
	"findTermsWithNameMatching",			//0
	"findTermsWithPropertyTypeMatching",
	"findTermsByTermAssoc",
	"findTermsByInvTermAssoc",
    };

    private static int choice;


    private TermSearchQuery termSearchQuery;

    private TermQuery termQuery;
    private AssociationQuery assocQuery;

    private TermSearchOptions searchOption;
    private TermAttributeSetDescriptor dtsASD;

    private Timer timer;

    private DTSMenuInput di;
   

    public String[] getDisplayItems() {
	return mainItems;
    } 

    public String[] getTestItems() {
	return testMainItems;
    } 

   
    public TermSearchMenuTest() {
    }

    /**
     * init runs after the query objects are made, so the timer and searchOption exist before any
     * search; di is read from the static DTSMenuTest.di, which must be set first.
     */
    public TermSearchMenuTest(ServerConnection conn) throws Exception {
	this.termSearchQuery = TermSearchQuery.createInstance(conn);
	this.termQuery = TermQuery.createInstance(conn);;
	this.assocQuery = AssociationQuery.createInstance(conn);
	this.di = DTSMenuTest.di;
	init();
    }

    /**
     * Sets searchOption defaults of limit 1, namespace -1 and no attributes. Every search method
     * here overwrites all three before searching, so these defaults never reach the server from
     * this class.
     */
    protected void init(){
	timer = new Timer();
	TermAttributeSetDescriptor ds  = new TermAttributeSetDescriptor("testAttribute");
	DTSPropertyType p1 = new DTSPropertyType("OVERFLOW",6,"OVERFLOW", 1052,PropertyValueSize.INDEXABLE,ModifiesItemType.TERM, false);
	DTSPropertyType p2 = new DTSPropertyType("DOCUMENTATION",6,"P6", 1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT, false);
	DTSPropertyType p3 = new DTSPropertyType("MEDICAL_CODE",7,"P7",	1		,PropertyValueSize.INDEXABLE		,ModifiesItemType.CONCEPT, false);
	DTSPropertyType p4 = new DTSPropertyType("CPMC_CODE",8,"P8",	1		,PropertyValueSize.INDEXABLE		,ModifiesItemType.CONCEPT, false);
	DTSPropertyType p5 = new DTSPropertyType("UMLS_CODE",9,"P9",	1		,PropertyValueSize.INDEXABLE		,ModifiesItemType.CONCEPT, false);
	DTSPropertyType p6 = new DTSPropertyType("DUMMY1",1,"P1",1,PropertyValueSize.INDEXABLE,ModifiesItemType.CONCEPT, false);
	DTSPropertyType p7 = new DTSPropertyType("DUMMY2",2,"P2",1	,PropertyValueSize.INDEXABLE	,ModifiesItemType.CONCEPT, false);
	DTSPropertyType p8 = new DTSPropertyType("DUMMY3",3,"P3",1	,PropertyValueSize.INDEXABLE	,ModifiesItemType.CONCEPT, false);
	DTSPropertyType p9 = new DTSPropertyType("DUMMY3",4,"P4",1	,PropertyValueSize.INDEXABLE	,ModifiesItemType.CONCEPT, false);
	ds.addPropertyType(p1);

	searchOption = new TermSearchOptions();
	searchOption.setLimit(1);
	searchOption.setNamespaceId(-1);
	searchOption.setAttributeSetDescriptor(TermAttributeSetDescriptor.NO_ATTRIBUTES);
    }

    public void findTermsWithNameMatching() throws Exception {	
	String pattern = di.getName();
	int namespaceId = di.getNamespaceId();
	int limit = Integer.parseInt(di.getInput("enter the match limit"));
	// A fresh local descriptor shadows the dtsASD field, so each call builds its own. The same
	// property and association names are requested in all four search methods, and each copy must
	// be edited separately.
	TermAttributeSetDescriptor  dtsASD = new TermAttributeSetDescriptor("termTest");
	DTSPropertyType[] propTypes = new DTSPropertyType[2];
	propTypes[0] = termQuery.findPropertyTypeByName("UMLS LUI", 1052);
	propTypes[1] = termQuery.findPropertyTypeByName("Term Code in Source", 1052);
	dtsASD.setPropertyTypes(propTypes);
	AssociationType[] assocType = new AssociationType[2];
	assocType[0]  = assocQuery.findAssociationTypeByName("TermAssocType 1", 32770);
	assocType[1]  = assocQuery.findAssociationTypeByName("Term-Assoc-Type 1", 32770);
	dtsASD.setTermAssociationTypes(assocType);
	// The same two association types are requested in both the forward and the inverse direction,
	// and the attributes limit is set to 4.
	dtsASD.setInverseTermAssociationTypes(assocType);
	dtsASD.setAttributesLimit(4);
	
	searchOption.setLimit(limit);
	searchOption.setNamespaceId(namespaceId);
	searchOption.setAttributeSetDescriptor(dtsASD);

	// Only the search is timed; the type lookups above are server calls too but fall outside the
	// measured span.
	timer.start();
	Term[] terms = termSearchQuery.findTermsWithNameMatching(pattern, searchOption);
	timer.stop();
	for (int i = 0; i < terms.length; i++) {
	    System.out.println(terms[i]);
	}
	System.out.println("time for search: " + timer.read());
    }
    

    public void findTermsWithPropertyTypeMatching() throws Exception {
	DTSPropertyType[] propTypes = termQuery.getAllTermPropertyTypes();
	for (int i = 0; i < propTypes.length; i++) {
	    // Lists every term property type numbered from 1, shortening its value size and
	    // attaches-to values to the first character of their string form.
	    System.out.println("press "  + (i+1)+ " for "   +propTypes[i] +" namespaceId: " +propTypes[i].getNamespaceId()+ " size: " +propTypes[i].getValueSize().toString().charAt(0) + " attach: " +propTypes[i].getAttachesTo().toString().charAt(0));
	}
 
	// The choice is one-based, so entering 2 selects propTypes[1] at the search. Entering 0, or a
	// number above the list length, throws ArrayIndexOutOfBoundsException only there, after the
	// descriptor lookups have already run.
	int choice = Integer.parseInt(getInput("enter choice"));
	String pattern = getInput("enter pattern");
	
	int limit = Integer.parseInt(di.getInput("enter the match limit"));
	searchOption.setLimit(limit);
	int namespaceId = di.getNamespaceId();
	searchOption.setNamespaceId(namespaceId);
	
	TermAttributeSetDescriptor  dtsASD = new TermAttributeSetDescriptor("termTest");
	DTSPropertyType[] termPropTypes = new DTSPropertyType[2];
	termPropTypes[0] = termQuery.findPropertyTypeByName("UMLS LUI", 1052);
	termPropTypes[1] = termQuery.findPropertyTypeByName("Term Code in Source", 1052);
	dtsASD.setPropertyTypes(termPropTypes);
	
	AssociationType[] assocTypes = new AssociationType[2];
	assocTypes[0]  = assocQuery.findAssociationTypeByName("TermAssocType 1", 32770);
	assocTypes[1]  = assocQuery .findAssociationTypeByName("Term-Assoc-Type 1", 32770);
	dtsASD.setTermAssociationTypes(assocTypes);
	dtsASD.setInverseTermAssociationTypes(assocTypes);
	
	dtsASD.setAttributesLimit(4);
	
	searchOption.setAttributeSetDescriptor(dtsASD);

	timer.start();
	Term[] terms = termSearchQuery.findTermsWithPropertyMatching(
								 propTypes[choice-1], pattern, searchOption);
	timer.stop();
	for (int i = 0; i < terms.length; i++) {
	    // Results go through TermMenuTest.printTerm, so null entries print nothing.
	    TermMenuTest.printTerm(terms[i]);
	}
	System.out.println("time for search: " + timer.read());
    }

    public void findTermsByTermAssoc() throws Exception {	
	// Prompts run name, namespace, limit and then association type, which is asked for only after
	// the descriptor has been built.
	String name = di.getName();
	int namespaceId = di.getNamespaceId();
	int limit = Integer.parseInt(di.getInput("enter the match limit"));
	searchOption.setLimit(limit);
	searchOption.setNamespaceId(namespaceId);

	TermAttributeSetDescriptor  dtsASD = new TermAttributeSetDescriptor("termTest");
	DTSPropertyType[] termPropTypes = new DTSPropertyType[2];
	termPropTypes[0] = termQuery.findPropertyTypeByName("UMLS LUI", 1052);
	termPropTypes[1] = termQuery.findPropertyTypeByName("Term Code in Source", 1052);
	dtsASD.setPropertyTypes(termPropTypes);
	
	AssociationType[] assocTypes = new AssociationType[2];
	assocTypes[0] = assocQuery.findAssociationTypeByName("TermAssocType 1", 32770);
	assocTypes[1]  = assocQuery.findAssociationTypeByName("Term-Assoc-Type 1", 32770);
	dtsASD.setTermAssociationTypes(assocTypes);
	dtsASD.setInverseTermAssociationTypes(assocTypes);
	
	dtsASD.setAttributesLimit(4);
	
	searchOption.setAttributeSetDescriptor(dtsASD);
	System.out.println("Association Type");
	
	AssociationType association = di.getAssociationTypeByName();
	
	timer.start();
	Term[] terms = termSearchQuery.findTermsWithTermAssociationMatching(association, name, searchOption);
	timer.stop();
	for (int i = 0; i < terms.length; i++) {
	    TermMenuTest.printTerm(terms[i]);
	}
	System.out.println("time for search: " + timer.read());
    }

    public void findTermsByInvTermAssoc() throws Exception {	
	String fromTermName = getInput("Enter fromTerm name");
	// The namespace is parsed straight from raw input rather than through di.getNamespaceId, so a
	// non-numeric answer throws NumberFormatException before any lookup.
	int namespaceId = Integer.parseInt(getInput("Enter namespaceId for seach"));
	int limit = Integer.parseInt(di.getInput("enter the match limit"));
	searchOption.setLimit(limit);
	searchOption.setNamespaceId(namespaceId);

	TermAttributeSetDescriptor  dtsASD = new TermAttributeSetDescriptor("termTest");
	DTSPropertyType[] termPropTypes = new DTSPropertyType[2];
	termPropTypes[0] = termQuery.findPropertyTypeByName("UMLS LUI", 1052);
	termPropTypes[1] = termQuery.findPropertyTypeByName("Term Code in Source", 1052);
	dtsASD.setPropertyTypes(termPropTypes);
	
	AssociationType[] assocTypes = new AssociationType[2];
	assocTypes[0] = assocQuery.findAssociationTypeByName("TermAssocType 1", 32770);
	assocTypes[1]  = assocQuery.findAssociationTypeByName("Term-Assoc-Type 1", 32770);
	dtsASD.setTermAssociationTypes(assocTypes);
	dtsASD.setInverseTermAssociationTypes(assocTypes);
	
	dtsASD.setAttributesLimit(4);
	
	searchOption.setAttributeSetDescriptor(dtsASD);
	System.out.println("Association Type");
	
	AssociationType association = di.getAssociationTypeByName();
	timer.start();
	Term[] terms = termSearchQuery.findTermsWithInverseTermAssociationMatching(association, fromTermName, searchOption);
	timer.stop();
	for (int i = 0; i < terms.length; i++) {
	    TermMenuTest.printTerm(terms[i]);
	}
	System.out.println("time for search: " + timer.read());
    }
}
