/*
 * Drives term maintenance against a DTS server from a text menu. Each public no-argument method
 * below prompts through the shared DTSMenuInput, calls the TermQuery or TermSearchQuery built from
 * the connection, and prints what comes back. Both query objects and the input source are set only
 * by the connection constructor, so after the no-argument constructor every test method fails on
 * first use.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.client.term.TermSearchOptions;
import com.eltelor.dts.client.term.TermSearchQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.transfer.TermHandler;

import java.io.IOException;

/**
 * interactive test for TermQuery
 */

public class TermMenuTest extends MenuTest {
    /**
     * main menu items
     */
    private static final String[] mainItems = {
	"search term",						//0
	"add term",
	"add multiple terms",
	"delete term",
	"delete multiple terms",
	"update term",						//5
	"find term by name",
	"find term by code",
	"find term by id",
	"add property",
	"delete property",					//10
	"update property",
	"fetch property", 
	"get all property types",
	"get property types by namespace",
	"ping",							//15
    };

    /**
     * names of the methods invoked for the main menu items
     */
    private static final String[] testMainItems = {
	"searchTerm",						//0
	"addTerm",
	"addMultipleTerms",
	"deleteTerm",
	"deleteMultipleTerms",
	"updateTerm",						//5
	"findTermByName",
	"findTermByCode",
	"findTermById",
	"addProperty",
	"deleteProperty",					//10
	"updateProperty",
	"fetchProperty",
	"getAllPropertyTypes",
	"getPropertyType",
	"ping",							//15
    };

    private static int choice;


    private TermQuery         termServer;
    /**
     * use for term search query.
     * obtained from TermSearchQuery.createInstance()
     */
    private TermSearchQuery   termSearchQuery;

    private DTSMenuInput di;


    public String[] getDisplayItems() {
	return mainItems;
    } 

    /**
     * The order must stay in step with mainItems: the label and the method name at the same
     * position describe one action, so adding or removing an entry in only one array shifts every
     * later pairing.
     */
    public String[] getTestItems() {
	return testMainItems;
    } 

    public TermMenuTest() {
    }


    public TermMenuTest(ServerConnection conn) {
	TermQuery termServer = null;
	this.termServer = TermQuery.createInstance(conn);
	this.termSearchQuery = TermSearchQuery.createInstance(conn);
	// di is copied from the static DTSMenuTest.di at construction time, so that field must already
	// be set, and a later change to it is not seen here.
	this.di = DTSMenuTest.di;
	init();
    }

    protected void init(){
    }

    /**
     * Adds three qualifiers of one prompted type to p, with values built as baseName followed by
     * baseName.hashCode()+i; for a hash h the values are baseName+h, baseName+(h+1) and
     * baseName+(h+2). If the prompt yields no qualifier type, the method returns and p is sent on
     * without qualifiers.
     */
    private void addQualifier(DTSProperty p, String baseName) throws Exception {
	String qName 	      = "qualifier";
	int hash = baseName.hashCode();
	int count = 3;
	String qCodePrefix = "Q";
	QualifiesItemType qualifiesType = QualifiesItemType.TERM_PROPERTY;
	String qNamePrefix = baseName;
	System.out.println("qualifiertype: ");
	QualifierType qualifierType = di.getQualifierType();
	if (qualifierType == null) return;
	
	for (int i = 0; i < count; i++) {
	    int qsuffix = hash+i;
	    String qualName = qName + qsuffix;
	    String qCode = qCodePrefix + qsuffix;
	    String qValue = qNamePrefix + qsuffix;
	    DTSQualifier qualifier = new DTSQualifier(qualifierType, qValue);
	    p.addQualifier(qualifier);
	}
    } 

    /**
     * Prompts in the order name, id, code, namespace id and wraps the answers in a new Term;
     * addTerm and updateTerm both use it to build the term they send.
     */
    private Term askTerm() throws IOException {
	String name = di.getName();
	int id = di.getId();
	String code = di.getCode();
	int namespaceId = di.getNamespaceId();

	return new Term(name, id, code, namespaceId);
    }


    /**
     * search for a term with the pattern
     */
    public void searchTerm() throws Exception {	
	String pattern = di.getInput("enter term pattern");
	int namespaceId = di.getNamespaceId();
	// The limit is parsed from raw input, so a non-numeric answer throws NumberFormatException
	// before any search is made.
	int limit = Integer.parseInt(di.getInput("enter limit of match"));

	TermSearchOptions searchOption = new TermSearchOptions();
	searchOption.setLimit(limit);
	searchOption.setNamespaceId(namespaceId);
	searchOption.setAttributeSetDescriptor(TermAttributeSetDescriptor.ALL_ATTRIBUTES);
	Term[] matches = termSearchQuery.findTermsWithNameMatching(pattern, searchOption);
	for (int i = 0; i < matches.length; i++) {
	    printTerm(matches[i]);
	}
    }

    public void addTerm() throws Exception {	
	Term term = askTerm();
	Term t = termServer.addTerm(term);
	printTerm(t);
    }

    public void addMultipleTerms() throws Exception {
	int namespaceId = di.getNamespaceId();
	String name = di.getPrependName();
	int number = di.getStartNum();
	int count = di.getEndNum();

	// Start is inclusive and end exclusive: start 1, end 4 and name T add T-1, T-2 and T-3, and an
	// end not above start adds nothing. Each add has its own try, so one failure is printed and
	// the loop goes on.
	for (int i = number; i < count; i++) {
	    try {
		Term term = new Term(name+"-"+i, namespaceId);
		Term t = termServer.addTerm(term);
		System.out.println(t.getName() +" ["+  t.getId() + ": " +t.getCode()  +"]");
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
    }


    public void deleteTerm() throws Exception {	
	Term term = di.getTermByName();
	// A null lookup result is reported, and nothing is sent to deleteTerm.
	if (term == null) {
	    System.out.println("Term not found");
	    return;
	}
	printResult(termServer.deleteTerm(term));
    }

    public void deleteMultipleTerms() throws Exception {
	int namespaceId = di.getNamespaceId();
	String name = di.getPrependName();
	int number = di.getStartNum();
	int count = di.getEndNum();

	// Uses the same name-number scheme and range as addMultipleTerms, so the same answers remove
	// the terms it created. Every term found under a generated name in the namespace is deleted,
	// not just the first.
	for (int i = number; i < count; i++) {
	    try {
		String termName = name+"-"+i;
		Term[] term = termSearchQuery.findTermsByName(termName, namespaceId, TermAttributeSetDescriptor.ALL_ATTRIBUTES); 
		if (term.length >0) {
		    for (int n = 0; n < term.length; n++) {
			Term t = term[n];
			if (termServer.deleteTerm(t)) {
			    System.out.println("Deleted: " + t.getName() +" ["+  t.getId() + ": " +t.getCode() +"]");
			} else {
			    System.out.println("NOT deleted: " + t.getName() +" ["+  t.getId() + ": " +t.getCode() +"]");
			}
		    }
		} else {
		    System.out.println("Term not found: " +termName);
		}

	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
    }

    public void updateTerm() throws Exception {	
	Term srcTerm = di.getTermByName();
	// The existing term is chosen by name first, then the replacement values are prompted through
	// askTerm.
	Term targetTerm = askTerm();
	Term t = termServer.updateTerm(srcTerm, targetTerm);
	System.out.println("Term added to server: " + t.getName());
    }

    public void findTermByName() throws Exception {
	String name = di.getName();
	int namespaceId = di.getNamespaceId();
	Term[]t = termServer.findTermsByName(name, namespaceId, TermAttributeSetDescriptor.ALL_ATTRIBUTES);
	for (int i = 0; i < t.length; i++) {
	    printTerm(t[i]);
	}
    }

    public void findTermByCode() throws Exception {
	String code = di.getCode();
	int namespaceId = di.getNamespaceId();
	printTerm(termServer.findTermByCode(code, namespaceId, TermAttributeSetDescriptor.ALL_ATTRIBUTES));
    }

    public void findTermById() throws Exception {
	int id = di.getId();
	int namespaceId = di.getNamespaceId();
	printTerm(termServer.findTermById(id, namespaceId, TermAttributeSetDescriptor.ALL_ATTRIBUTES));
    }

    public void addProperty() throws Exception { 
	System.out.println("Term");
	Term t = di.getTermByName();
	System.out.println("Property");
	DTSProperty p = di.getTermProperty();
	// Three qualifiers are attached to the property before it goes to the server, so the prompts
	// run term, property, then qualifier type.
	addQualifier(p, "termQualifier");
	Term updateTerm = termServer.addProperty(t, p);
	System.out.println(updateTerm);
    }

    public void deleteProperty() throws Exception { 	
	System.out.println("Term");
	Term t = di.getTermByName();
	System.out.println("Property");
	DTSProperty p = di.getTermProperty();
	Term updateTerm = termServer.deleteProperty(t, p);
	System.out.println(updateTerm);
    }

    public void updateProperty() throws Exception { 	
	Term t = di.getTermByName();
	System.out.println("source: (to be updated)");
	DTSProperty psrc = di.getTermProperty();
	System.out.println("target");
	DTSProperty ptarget = di.getTermProperty();
	// Only the target gets qualifiers; the source property is sent as entered to pick the one
	// being replaced.
	addQualifier(ptarget, "updateTermQualifier");
	Term updateTerm = termServer.updateProperty(t, psrc, ptarget);
	System.out.println(updateTerm);
    }


    public void fetchProperty() throws Exception {
	Term t = di.getTermByName();
	Term updateTerm = termServer.fetchProperties(t);
	// The properties are read from the term the server returns, not from the one looked up.
	DTSProperty[] prop = updateTerm.getFetchedProperties();
	for (int i = 0; i < prop.length; i++) {
	    System.out.println(prop[i]);
	}
    }

    public void getAllPropertyTypes() throws Exception {
	DTSPropertyType[] propTypes = termServer.getAllTermPropertyTypes();
	for (int i = 0; i < propTypes.length; i++) {
	    System.out.println(propTypes[i]);
	}
    }
    
    public void getPropertyType() throws Exception {
	int namespaceId = di.getNamespaceId();
	// Unlike getAllPropertyTypes, this lists only the types of the prompted namespace.
	DTSPropertyType[] propTypes = termServer.getTermPropertyTypes(namespaceId);
	for (int i = 0; i < propTypes.length; i++) {
	    System.out.println(propTypes[i]);
	}
    }

    public void ping() throws Exception { 
	String s = termServer.ping(true);
	System.out.println(s);
    }


    /****************
     ** Utilities  **
     ****************/

    static void printTerm(Term term){
	// Static so TermSearchMenuTest prints its results the same way; a null term prints nothing, so
	// a lookup with no result leaves no output.
	if (term == null) return;
	TermHandler.printTerm(term);
    }

    private void printResult(boolean success){
	// true prints updated and false prints NO CHANGE; deleteTerm reports its result through this.
	if(success)
	    System.out.println("updated");
	else
	    System.out.println("NO CHANGE");
    }

}
