/*
 * Runs DTS concept and term searches against a server from an interactive console menu, then
 * prints each hit and the time the server call took. The constructor builds one query object per
 * search API from a shared ServerConnection and takes its input helper from DTSMenuTest. It then
 * calls init to create the timer and a default options object. The eight menu labels pair by
 * position with eight method names. Each of those methods prompts for its inputs, writes them into
 * the search options, times only the query, and prints the results. Concept searches share one
 * options object, so a setting persists between calls until another search overwrites it.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.util.Timer;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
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

/**
 * Interactive menu to exercise the DTS concept and term search queries.
 */
public class DTSSearchMenuTest extends MenuTest {

    /**
     * Labels shown to the user. The label at position k pairs with the method name at position k
     * in testMainItems, so both arrays must be edited together and kept the same length, currently
     * 8 each.
     */
    private static final String[] mainItems={
        "find concept with name matching",
        "find concept by propertyType",
        "find concept by roletype",
        "find concept by inverse roleType",
        "find concept by concept assoc",
        "find concept by inv concept assoc",
        "find concept by synonym assoc",
        "find terms by name matching",
    };

    /**
     * Each entry matches the name of a public no-argument search method defined below, in the same
     * order as the labels in mainItems.
     */
    private static final String[] testMainItems={
        "findConceptsWithNameMatching",
        "findConceptsWithPropertyTypeMatching",
        "findConceptsWithRoleMatching",
        "findConceptsWithInverseRoleMatching",
        "findConceptsByConAssoc",
        "findConceptsByInvConAssoc",
        "findConceptsBySynonym",
        "findTermsByNameMatching",
    };

    private static int choice;

    private SearchQuery searchQuery;
    private AssociationQuery assocQuery;
    private OntylogConceptQuery ontylogConceptQuery;
    private TermSearchQuery termSearchQuery;
    /**
     * One options object shared by all concept searches. Each search overwrites the limit and
     * namespace before querying. The attribute descriptor stays NO_ATTRIBUTES because init sets it
     * and every concept search that touches it sets the same value.
     */
    private DTSSearchOptions searchOption;
    private ConceptAttributeSetDescriptor dtsASD;
    /**
     * Started just before and stopped just after each server call, so prompts, lookups and
     * printing are excluded from the reported time.
     */
    private Timer timer;
    /**
     * Supplies names, namespace ids, limits and association types. It is copied from the static
     * DTSMenuTest.di in the constructor, so that field must already be set when this menu is
     * built, or every search fails on a null helper.
     */
    private DTSMenuInput di;


    public String[] getDisplayItems(){return mainItems;}
    public String[] getTestItems(){return testMainItems;}

    /**
     * Creates no queries, timer or options and skips init, so the search methods cannot run on an
     * instance built this way.
     */
    public DTSSearchMenuTest(){}

    /**
     * Creates all four query objects from the same connection, copies the input helper, and calls
     * init. Any exception from createInstance propagates to the caller before init runs.
     */
    public DTSSearchMenuTest(ServerConnection connection) throws Exception {
        searchQuery = SearchQuery.createInstance(connection);
        ontylogConceptQuery = OntylogConceptQuery.createInstance(connection);
        assocQuery = AssociationQuery.createInstance(connection);
        termSearchQuery = TermSearchQuery.createInstance(connection);
        di = DTSMenuTest.di;
        init();
    }

    protected void init(){
        timer = new Timer();
        ConceptAttributeSetDescriptor nameDesc = new ConceptAttributeSetDescriptor("testAttribute");

        DTSPropertyType pt1 = new DTSPropertyType("PRINT_NAME", 5, "P5", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt3 = new DTSPropertyType("DOCUMENTATION", 6, "P6", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt4 = new DTSPropertyType("MEDICAL_CODE", 7, "P7", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt5 = new DTSPropertyType("CPMC_CODE", 8, "P8", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt6 = new DTSPropertyType("UMLS_CODE", 9, "P9", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt7 = new DTSPropertyType("DUMMY1", 1, "P1", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt8 = new DTSPropertyType("DUMMY2", 2, "P2", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt9 = new DTSPropertyType("DUMMY3", 3, "P3", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt10 = new DTSPropertyType("DUMMY3", 4, "P4", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        nameDesc.addPropertyType(pt1);

        // The defaults are a limit of 1, namespace -1 and no attributes. Every search replaces the
        // limit and namespace with user input, so only the descriptor default is still in effect
        // when a query runs.
        searchOption = new DTSSearchOptions();
        searchOption.setLimit(1);
        searchOption.setNamespaceId(-1);
        searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
    }

    /**
     * Takes the pattern and namespace from the input helper and the limit from a typed number. A
     * non-numeric limit throws NumberFormatException before any query is sent. The attribute
     * descriptor is not set here; the search relies on the NO_ATTRIBUTES value already held by the
     * shared options.
     */
    public void findConceptsWithNameMatching()throws Exception{
        String pattern = di.getName();

        int namespaceId = di.getNamespaceId();
        int i = Integer.parseInt(di.getInput("enter the match limit"));
        searchOption.setLimit(i);
        searchOption.setNamespaceId(namespaceId);
        timer.start();
        OntylogConcept[] cons =  searchQuery.findConceptsWithNameMatching(pattern,searchOption);
        timer.stop();
        // Prints each concept through its toString, while the other concept searches use a print
        // helper.
        for (int k = 0; k < cons.length; k++)
            System.out.println(cons[k]);
        System.out.println("time for search: " + timer.read());
    }

    /**
     * Lists every concept property type numbered from 1 and reads a choice, a pattern and a limit.
     * It then searches for concepts whose value for the chosen property matches the pattern.
     */
    public void findConceptsWithPropertyTypeMatching()throws Exception{
        DTSPropertyType[] pts = ontylogConceptQuery.getAllConceptPropertyTypes();
        for (int i=0;i<pts.length;i++)
            System.out.println("press "+(i+1)+" for " + pts[i]+" namespaceId: "+pts[i].getNamespaceId()+" size: " + pts[i].getValueSize().toString().charAt(0) +" attach: "+pts[i].getAttachesTo().toString().charAt(0));

        // The choice is 1-based and maps to pts[i-1] at the query. For example, entering 3 selects
        // pts[2]. Entering 0 or a number above pts.length raises ArrayIndexOutOfBoundsException,
        // but only after all the remaining prompts.
        int i = Integer.parseInt(getInput("enter choice"));
        String pattern = getInput("enter pattern");
        // The limit is read through the input helper, while the choice and pattern use this menu's
        // own getInput.
        int j = Integer.parseInt(di.getInput("enter the match limit"));
        searchOption.setLimit(j);
        int namespaceId = di.getNamespaceId();
        searchOption.setNamespaceId(namespaceId);
        searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        timer.start();
        OntylogConcept[] cons = searchQuery.findConceptsWithPropertyMatching(pts[i-1],pattern,searchOption);
        timer.stop();
        for (int k=0;k<cons.length;k++)
            OntylogConceptMenuTest.printConcept(cons[k]);
        System.out.println("time for search: " + timer.read());
    }

    public void findConceptsWithRoleMatching()throws Exception{
        // Follows the same flow as the property search, but lists role types and matches the
        // pattern against the chosen role.
        DTSRoleType[] rts = ontylogConceptQuery.getAllRoleTypes();
        for (int i=0;i<rts.length;i++){
            System.out.println("press "+(i+1)+" for roletype: " + rts[i] + " namespaceId: "+rts[i].getNamespaceId());
        }
        int i = Integer.parseInt(getInput("enter choice"));
        String pattern = getInput("enter pattern");
        int j = Integer.parseInt(di.getInput("enter the match limit"));
        searchOption.setLimit(j);
        int namespaceId = di.getNamespaceId();
        searchOption.setNamespaceId(namespaceId);
        searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        timer.start();
        // Uses the same 1-based mapping, so choice 1 selects rts[0].
        OntylogConcept[] cons = searchQuery.findConceptsWithRoleMatching(rts[i-1],pattern,searchOption);
        timer.stop();
        for (int k=0;k<cons.length;k++)
            OntylogConceptMenuTest.printConcept(cons[k]);
        System.out.println("time for search: " + timer.read());
    }

    public void findConceptsWithInverseRoleMatching()throws Exception{
        // Lists the same role types as the forward role search but runs the inverse-role search
        // with the chosen type.
        DTSRoleType[] rts = ontylogConceptQuery.getAllRoleTypes();
        for (int i=0;i<rts.length;i++){
            System.out.println("press "+(i+1)+" for type: " + rts[i] + " namespaceId: "+rts[i].getNamespaceId());
        }
        int i = Integer.parseInt(getInput("enter choice"));
        String pattern = getInput("enter pattern");
        int j = Integer.parseInt(di.getInput("enter the match limit"));
        searchOption.setLimit(j);
        int namespaceId = di.getNamespaceId();
        searchOption.setNamespaceId(namespaceId);
        searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        timer.start();
        OntylogConcept[] cons = searchQuery.findConceptsWithInverseRoleMatching(rts[i-1],pattern,searchOption);
        timer.stop();
        for (int k=0;k<cons.length;k++)
            OntylogConceptMenuTest.printConcept(cons[k]);
        System.out.println("time for search: " + timer.read());
    }

    /**
     * Every input except the limit comes from the input helper. The association type is chosen
     * after the "Association Type" header is printed.
     */
    public void findConceptsByConAssoc()throws Exception{
        String pattern = di.getName();
        int namespaceId = di.getNamespaceId();
        int i = Integer.parseInt(di.getInput("enter the match limit"));
        searchOption.setLimit(i);
        searchOption.setNamespaceId(namespaceId);
        searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        System.out.println("Association Type");
        AssociationType assocType = di.getAssociationTypeByName();
        timer.start();
        OntylogConcept[] cons = searchQuery.findConceptsWithConceptAssociationMatching(assocType,pattern,searchOption);
        timer.stop();
        for (int k=0;k<cons.length;k++)
            DTSConceptMenuTest.printConcept(cons[k]);
        System.out.println("time for search: " + timer.read());
    }

    /**
     * Reads the pattern, the search namespace, and an association type name with its own namespace
     * directly from the console. It resolves the type through assocQuery before the timer starts,
     * so the lookup time is not counted.
     */
    public void findConceptsByInvConAssoc()throws Exception{
        String pattern = getInput("Enter fromConcept name");
        int namespaceId = Integer.parseInt(getInput("Enter namespaceId for seach"));
        int i = Integer.parseInt(di.getInput("enter the match limit"));
        searchOption.setLimit(i);
        searchOption.setNamespaceId(namespaceId);
        searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        String atypeName = getInput("Enter associtiontype name");
        int anamespaceId = Integer.parseInt(getInput("Enter Association namespaceId"));
        AssociationType assocType = assocQuery.findAssociationTypeByName(atypeName,anamespaceId);
        timer.start();
        OntylogConcept[] cons = searchQuery.findConceptsWithInverseConceptAssociationMatching(assocType,pattern,searchOption);
        timer.stop();
        for (int k=0;k<cons.length;k++)
            DTSConceptMenuTest.printConcept(cons[k]);
        System.out.println("time for search: " + timer.read());
    }

    /**
     * Prompts in this order: term name, limit, search namespace, association name, association
     * namespace. The resolved association type and the term pattern then drive the synonym search.
     */
    public void findConceptsBySynonym()throws Exception{
        String pattern = getInput("Enter term name");
        int i = Integer.parseInt(di.getInput("enter the match limit"));
        searchOption.setLimit(i);
        int namespaceId = Integer.parseInt(getInput("Enter namespaceId for seach"));
        searchOption.setNamespaceId(namespaceId);
        searchOption.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        String atypeName = getInput("Enter associtiontype name");
        int anamespaceId = Integer.parseInt(getInput("Enter Association namespaceId"));
        AssociationType assocType = assocQuery.findAssociationTypeByName(atypeName,anamespaceId);
        timer.start();
        OntylogConcept[] cons = searchQuery.findConceptsWithSynonymMatching(assocType,pattern,searchOption);
        timer.stop();
        for (int k=0;k<cons.length;k++)
            DTSConceptMenuTest.printConcept(cons[k]);
        System.out.println("time for search: " + timer.read());
    }

    /**
     * Builds a fresh local TermSearchOptions that shadows the searchOption field. Term searches
     * therefore neither read nor change the shared concept options, and the term search uses its
     * own attribute descriptor type.
     */
    public void findTermsByNameMatching()throws Exception{
        String pattern = getInput("Enter pattern");
        int i = Integer.parseInt(di.getInput("enter the match limit"));
        int namespaceId = Integer.parseInt(getInput("Enter namespaceId for seach"));
        TermSearchOptions searchOption = new TermSearchOptions();
        searchOption.setLimit(i);
        searchOption.setAttributeSetDescriptor(TermAttributeSetDescriptor.NO_ATTRIBUTES);
        searchOption.setNamespaceId(namespaceId);
        timer.start();
        Term[] terms = termSearchQuery.findTermsWithNameMatching(pattern,searchOption);
        timer.stop();
        for (int k=0;k<terms.length;k++)
            TermMenuTest.printTerm(terms[k]);
        System.out.println("time for search: " + timer.read());
    }

    public void findConceptByAttribute()throws Exception{

        ConceptAttributeSetDescriptor nameDesc = new ConceptAttributeSetDescriptor("testAttribute");

        DTSPropertyType pt1 = new DTSPropertyType("PRINT_NAME", 5, "P5", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt3 = new DTSPropertyType("DOCUMENTATION", 6, "P6", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt4 = new DTSPropertyType("MEDICAL_CODE", 7, "P7", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt5 = new DTSPropertyType("CPMC_CODE", 8, "P8", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt6 = new DTSPropertyType("UMLS_CODE", 9, "P9", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt7 = new DTSPropertyType("DUMMY1", 1, "P1", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt8 = new DTSPropertyType("DUMMY2", 2, "P2", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt9 = new DTSPropertyType("DUMMY3", 3, "P3", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        DTSPropertyType pt10 = new DTSPropertyType("DUMMY3", 4, "P4", 1, PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
        nameDesc.addPropertyType(pt1);

    }

    private void printResult(boolean b){
        if (b)
            System.out.println("updated");
        else
            System.out.println("NO CHANGE");
    }
}
