/*
 * Builds a concept subset from a configured namespace, copies it into a freshly created local
 * namespace, and then attaches a local property and a synonymous term to each seed concept that
 * was found. The constructor runs init, which loads the properties file, connects, registers the
 * query servers and creates the query objects, and then runs addLocalInfo, which drives every
 * other method in a fixed order. All methods share the connection, the query objects created from
 * it and the loaded properties, so init must finish before any of them is called. Each step first
 * deletes any same-named object left on the server, so the program can be run again.
 */
package com.eltelor.dts.test.subs;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSSearchOptions;
import com.eltelor.dts.client.concept.OntylogClassQuery;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.SearchQuery;
import com.eltelor.dts.client.concept.ThesaurusConceptQuery;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.client.subset.SubsetExpressionBuilder;
import com.eltelor.dts.client.subset.SubsetQuery;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class gives various examples of building subset with concept search string
 * and hierachical structure, and adding some local information like association information, properties to
 * concepts in it.
 */
public class AddLocalNspInfo {

	/**
	 * Assigned in initializeProps from the "config.file" system property; it is static, so every
	 * instance shares the last value read.
	 */
	static String propFileName = "";
	private Properties prop;
	private ServerConnection conn;

	private SearchQuery searchQry;
	private NamespaceQuery nameQry;
	private SubsetQuery subsetQry;
	private TermQuery termQry;
	private AssociationQuery assocQry;
	private ThesaurusConceptQuery thesQry;
	private OntylogClassQuery classQry;

	/**
	 * Each of these fields holds the key under which a value is looked up in prop, not the value
	 * itself; for example, prop.get(url) returns whatever the properties file sets for the key
	 * "url".
	 */
	private String url = "url";
	private String user = "user";
	private String pass = "pass";
	private String host = "host";
	private String databaseName = "databaseName";
	private String databasePort = "databasePort";
	private String jdbcDriver = "jdbcDriver";
	private String type = "type";
	private String instance = "instance";
	private String subsNspName = "subsNspName";
	private String localNspName = "localNspName";
	private String localNspId = "localNspId";
	private String localNspCode = "localNspCode";
	private String subsConName1 = "subsConName1";
	private String subsConName2 = "subsConName2";
	private String subsConName3 = "subsConName3";
	private String localAuthId = "localAuthId";
	private String localAuthDesc = "localAuthDesc";


	/**
	 * All work happens during construction, and the order matters: init must set conn and the
	 * query fields before addLocalInfo uses them.
	 */
	public AddLocalNspInfo () throws java.lang.Exception {
		init();
		addLocalInfo();
	}

	/**
	 * main method
	 */
	public static void main(String args[]) {

		AddLocalNspInfo obj = null;
		try {
			obj = new AddLocalNspInfo();

		} catch (Exception ex) {
			// Any failure from loading, connecting or any server call ends the run here, after a
			// stack trace and a short message.
			ex.printStackTrace();
			System.out.println("Problem building local content! " + ex.getMessage());
			
		} finally {
			// obj is set only when the constructor returns normally, so close runs only after a
			// complete run.
			if (obj != null) {
					obj.close();
			}
		}
	}

	/**
	 * This method initializes the DTS client objects
	 */
	private void init()
		throws java.lang.Exception {

			// Must come first because getConnection reads every connection value from prop.
			initializeProps();

            // create ServerConnection
            conn = getConnection();

            // if we reach here, we are connected
            System.out.println("Connected to " + conn.toString());

			// Each server class is registered on conn under a code string before any query object
			// is created from conn; if a class is not on the classpath, Class.forName throws and
			// init stops.
			conn.setQueryServer( Class.forName("com.eltelor.dts.server.NamespaceServer"), "DTS:011");
			conn.setQueryServer( Class.forName("com.eltelor.dts.server.SearchQueryServer"), "DTS:007");
			conn.setQueryServer( Class.forName("com.eltelor.dts.server.DTSCommonServer"), "DTS:019");
			conn.setQueryServer( Class.forName("com.eltelor.dts.server.SubsetServer"), "DTS:020");
			conn.setQueryServer( Class.forName("com.eltelor.dts.server.TermServer"), "DTS:012");
			conn.setQueryServer( Class.forName("com.eltelor.dts.server.AssociationServer"), "DTS:010");
			conn.setQueryServer( Class.forName("com.eltelor.dts.server.ThesaurusConceptServer"), "DTS:009");
			conn.setQueryServer( Class.forName("com.eltelor.dts.server.SubConceptServer"), "DTS:005");
			
			// Every query object wraps the same conn, and these fields are the only route later
			// methods use to reach the server.
			nameQry = NamespaceQuery.createInstance(conn);
			searchQry = SearchQuery.createInstance(conn);
			subsetQry = SubsetQuery.createInstance(conn);
			termQry = TermQuery.createInstance(conn);
			assocQry = AssociationQuery.createInstance(conn);
			thesQry = ThesaurusConceptQuery.createInstance(conn);
			classQry = OntylogClassQuery.createInstance(conn);
			
	}

	/**
	 * Loads the properties file named by the "config.file" system property.
	 */
	private void initializeProps() throws java.lang.Exception {

		// load a properties file
		propFileName = System.getProperty ("config.file");
		prop = new Properties ();
		// If "config.file" is not set, propFileName is null and this constructor throws, so the
		// run stops before any connection is attempted.
		FileInputStream in = new FileInputStream(propFileName);
		try {
			prop.load (in);
		} finally {
			// Closing in finally releases the file even when load throws on malformed input.
			in.close();
		}
	}

	/**
	* Construct a server connection object.
	*/
	private ServerConnection getConnection() {

		// ConnectionParams object
		String db_type = (String) prop.get(type);
		// Properties.get returns null for a missing key, and these values are passed to
		// ConnectionParams without any check.
		String db_instance = (String) prop.get(instance);
		String db_user = (String) prop.get(user);
		String db_pass=  (String) prop.get(pass);
		String db_host = (String) prop.get(host);
		String db_databaseName = (String) prop.get(databaseName);
		String db_databasePort = (String) prop.get(databasePort);
		String db_jdbcDriver = (String) prop.get(jdbcDriver);
		String db_url = (String) prop.get(url);

		ConnectionParams params = new ConnectionParams(
				db_type,
				db_user,
				db_pass,
				db_host,
				db_databasePort,
				db_databaseName,
				db_jdbcDriver
		);

		// The URL template is set after construction, so ConnectionParams receives it separately
		// from the other seven values.
		params.setUrlTemplate(db_url);

		// print out connection details
		System.out.println("Connecting to [user=" + db_user + ", host=" + db_host +
				", port=" + db_databasePort + ", jdbcDriver=" + db_jdbcDriver +
				", databaseName=" + db_databaseName + ", urlTemplate=" + db_url);

		return ( new ServerConnectionJDBC(params) );
	}

	/**
	This method closes the ServerConnection
	*/
	public void close() {

		try {
			// conn is null if the connection was never made; any exception from close is printed
			// and swallowed, so close itself never throws.
			if (conn != null) conn.close();
		} catch (Exception e) {
			System.out.println("Caught Exception (while closing ServerConnection: " + e.getMessage());
		}
	}

	/**
	*	Example of a method to add local subset info
	*/
	public void addLocalInfo() throws com.eltelor.dts.client.DTSException, java.lang.Exception {

		// subsetNsp is dereferenced inside findConceptByName, so subsNspName must name a namespace
		// that exists on the server.
		Namespace subsetNsp = getNamespace((String)prop.get(subsNspName));
		// There are always three slots, but any slot can hold null when its name is not found, and
		// every later loop skips null entries.
		DTSConcept[] subsetConcepts = new DTSConcept[3];
		subsetConcepts[0] = findConceptByName(subsetNsp, (String)prop.get(subsConName1));
		subsetConcepts[1] = findConceptByName(subsetNsp, (String)prop.get(subsConName2));
		subsetConcepts[2] = findConceptByName(subsetNsp, (String)prop.get(subsConName3));

		// Only prints the results; it changes nothing that the later steps depend on.
		showChildren(subsetConcepts);

		// The subset must be added and built before it is exported, and the local namespace must
		// exist before the export. Properties and synonyms are then attached to the original seed
		// concepts, using types created in the local namespace.
		Subset exportSubset = addSubset(constructSubsetDef(subsetNsp, subsetConcepts));
		Namespace localNsp  = createNamespaceForExport();
		exportSubset(exportSubset, localNsp);
		addProperties(localNsp, subsetConcepts);
		addSynonymousTerms(localNsp, subsetConcepts);
	}

	/**
	 * Shows children for the concepts passed.
	 */
	private void showChildren(DTSConcept[] concepts) 
		throws DTSException{

		for (int i=0; i<concepts.length; i++) {

			
			DTSConcept con = concepts[i];
			if(con != null)  {

				System.out.println("______ Children of [" + con.getName() + "] _______");
				// The cast holds because findConceptByName only ever returns an OntylogConcept or
				// null, and null entries are skipped above.
				OntylogConcept[] conception = classQry.getSubConcepts((OntylogConcept)con, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);


				for(int x=0; x<conception.length; x++) {

					System.out.println("\t" + (conception[x]).getName());
				}
			}

		}

	}

	/**
	 * Looks up a namespace by its name.
	 */
	private Namespace getNamespace(String name)
		throws DTSException {

		return (nameQry.findNamespaceByName(name));
	}

	/**
	 * Returns the first concept in the namespace whose name matches, or null if none is found.
	 */
	public DTSConcept findConceptByName(Namespace subsetNsp, String conceptName) 
		throws DTSException {

		System.out.println (	"Searching for concept [" + conceptName + "]");
		// The options restrict the search to the subset namespace by its id.
		DTSSearchOptions option = new DTSSearchOptions(1, subsetNsp.getId());
		OntylogConcept matcher[] = searchQry.findConceptsWithNameMatching(conceptName, option);
		OntylogConcept concept = null;

		// A null or empty result leaves concept null, which the caller stores in its array as a
		// not-found slot.
		if(matcher != null && matcher.length != 0) {
			System.out.println("Concept [" + matcher[0].getName() + "] found.");
			concept = matcher[0];
		} else {

			System.out.println("!!!! Concept " + conceptName + " not found in namespace [" + subsetNsp.getName() + "]. Please retry !!!!!");
		}

		return (concept);
	}

	/**
	 *	Example of a method to construct subset expression with concepts filtered from different subtrees
	 */
	public Subset constructSubsetDef(Namespace ns, DTSConcept [] concepts)
		throws DTSException, java.lang.Exception {

        // create the builder
        SubsetExpressionBuilder builder = new SubsetExpressionBuilder();

        // init and retrieve root node
        DefaultMutableTreeNode root = builder.initNamespace(ns);

		// Declared outside both loops so that the same counter serves the filter loop and the
		// print loop.
		int i;
		// add the nodes as a filter to the tree
		for (i = 0; i < concepts.length; i++ ) {

			if(concepts[i] != null) {
				// Each non-null concept becomes a filter under the namespace root, so the subset
				// covers the listed concepts together with their subtrees from one namespace.
				builder.addConceptFilter(root, concepts[i], false);
			}
		}

		// This printout is assembled by hand from the same inputs and is not read back from the
		// builder, so it can differ from the expression that is actually built.
		System.out.println("Expression looks like: ");

		System.out.println("\tDTS Concepts");
		System.out.println("\t\tFROM " + ns.getName());

		for (i = 0; i < concepts.length; i++ ) {
			if(concepts[i] != null) {
                System.out.println("\t\t\tALL " + concepts[i].getName());
			}
		}

		// The expression string is built only after every filter has been added to root.
		String expression = builder.buildExpression();
		String name = "Tutuorial Test Subset";

		System.out.println( "Constructing a new subset [" + name +
						"] with concepts and all its descandants with the property filter as an exclude criteria...");
		Subset subset = new Subset();
		subset.setExpression(expression);
		subset.setName(name);
		// The id 10 is set only on this local object; later steps use the id of the object
		// returned by subsetQry.add.
		subset.setId(10);
		subset.setDescription("This subset is created by tutorial classes");

		return (subset);
	}

	/**
	 *	Example of a method to add a new subset
	 */
	public Subset addSubset(Subset subset)
		throws com.eltelor.dts.client.DTSException, java.lang.Exception {

        System.out.println ( "\nSearching database for [" + subset.getName() + "] subset now...");

		DataTypeFilter fltr = new DataTypeFilter();
		fltr.setFilterBy("Name Matching");
		// The trailing "*" also matches longer names; for example, "Tutuorial Test Subset 2" is
		// retrieved but not deleted, because only an exact case-insensitive match is removed
		// below.
		fltr.setNamePattern( subset.getName() + "*");

		Subset subsetList[] = subsetQry.find(fltr, new SubsetDescriptor(true, true));

		// Finding nothing is only reported; the add still goes ahead.
		if( (subsetList == null) || (subsetList.length == 0) ) {
			System.out.println("No subset with name [" + subset.getName() + " found in database!");
		}
		for (int ss=0; subsetList != null && ss<subsetList.length; ss++) {

			System.out.println("\tSubset [" + subsetList[ss].getName() + "] retrieved.");

			// Removing the exact-name match first keeps the new subset from clashing with one left
			// by an earlier run.
			if ( (subsetList[ss].getName()).equalsIgnoreCase( subset.getName() ) ) {

				// delete this subset now
				System.out.println ( "Deleting subset now..");
				deleteSubset(subsetList[ss]);
			}
		}

		// Add the subset now
		Subset addedSubset = subsetQry.add(subset);

		// On failure, null is returned and nothing is built.
		if (addedSubset != null) {
			System.out.println( " Subset [" + subset.getName() + "] successfully added!");

			// Build the subset now
			System.out.println ( "\nBuilding subset [" + subset.getName() + "] now...");
			// The build and fetch steps use the id assigned by the server, taken from addedSubset,
			// not the id 10 set in constructSubsetDef.
			if (subsetQry.build( addedSubset.getId() ) ) {
				System.out.println(" Subset [" + subset.getName() + "] build successful!");

				// get list of concepts now
				DTSConcept [] subsetConcepts = subsetQry.fetchConcepts(addedSubset.getId());

				System.out.println ( "\nSubset [" + subset.getName() + "] contains following [" +
										subsetConcepts.length  + "] concepts: \n");
				for (int sc=0; sc<subsetConcepts.length; sc++) {

					System.out.println("\t" + subsetConcepts[sc].getName() + " (id=" +
									subsetConcepts[sc].getId() +
									", code=" + subsetConcepts[sc].getCode() +
									")");
				}
			} else {
				System.out.println( "Could not build subset [" + subset.getName() + "]!");
			}

		} else {

			System.out.println( " Could not add subset [" + subset.getName() + "]!");
		}

		return addedSubset;
	}

	/**
	 *	Example of a method to delete a subset
	 */
	public void deleteSubset(Subset subset)
		throws com.eltelor.dts.client.DTSException, java.lang.Exception {

		// delete the subset now
		System.out.println ( "\nDeleting above subset [" + subset.getName() + "]...");

		// Success is reported from the boolean returned by delete; a false result is only printed
		// and does not stop the caller.
		if ( subsetQry.delete (subset.getId()) ) {

			System.out.println( " Subset [" + subset.getName() + "] successfully deleted!");

		} else {

			System.out.println( " Could not delete subset [" + subset.getName() + "]!");
		}
	}

	/**
	 *	Example of a method to create an namespace for exporting local results
	 */
	public Namespace createNamespaceForExport() throws java.io.IOException,
										com.eltelor.dts.client.DTSException {

		// Create a new namespace for adding subsets
		String name = (String)prop.get(localNspName);
		// Integer.parseInt throws NumberFormatException when the key is missing or its value is
		// not a whole number, which ends the run before anything is deleted.
		int id = Integer.parseInt ((String)prop.get(localNspId));
		String relId = (String)prop.get(localNspCode);
		int authId = Integer.parseInt ((String)prop.get(localAuthId));
		String authDesc = (String)prop.get(localAuthDesc);

		boolean isActive = true;
		boolean isEditable = true;

		Authority auth = new Authority(authDesc, authId);
		Namespace newNsp = new Namespace(name, id, relId, auth, NamespaceType.THESAURUS, isActive, isEditable);
		newNsp.setRelativeId(id);	// 1-1 mapping

		// Any authority with the configured id, or with the description "Tutorial Authority", is
		// removed so that addAuthority below does not collide with one left by an earlier run.
		Authority [] auArr = nameQry.getAuthorities();
		for(int i=0; i<auArr.length; i++) {

			if( (auArr[i].getId() == authId) || (auArr[i].getDescription()).equals("Tutorial Authority") ) {
				nameQry.deleteAuthority( auArr[i] );
			}
		}

		// The authority is added before the namespace that refers to it.
		nameQry.addAuthority(auth);

		// An existing namespace with the same name is deleted first, so a rerun starts from an
		// empty local namespace.
		if( nameQry.findNamespaceByName(name) != null) {

			System.out.println("Found namespace in database. Deleting it...");
			if ( nameQry.deleteNamespaceByName(name) )  {

				System.out.println("Old subset deleted successfully!");
			}
		}

		// newNsp is returned whether or not the add succeeded; only success is printed.
		if ( nameQry.addNamespace( newNsp ) ) {

			System.out.println("Namespace \'" + newNsp.getName() + "\' added successfully.");
		}

		return (newNsp);
	}

	/**
	 *	Example of a method to export subset to a namespace
	 */
	public void exportSubset(Subset subset, Namespace nsp)
		throws com.eltelor.dts.client.DTSException, java.lang.Exception {

		System.out.println ( "\nExporting above subset [" + subset.getName() + "] to a namespace...");
		// The export copies the built subset's concepts into nsp using the subset's
		// server-assigned id.
		if ( subsetQry.export(subset.getId(), nsp.getId(), 10000000L) ) {

			System.out.println( " Subset [" + subset.getName() + "] successfully exported to namespace!");

			// Count the concepts now in the namespace
			OntylogConcept [] exportedConcepts = searchQry.findConceptsWithNameMatching("*",
					new DTSSearchOptions(10000, nsp.getId()));
			System.out.println("Total concepts in namespace [" + nsp.getName() + "] = " +
								exportedConcepts.length);

		} else {

			System.out.println( " Could not export subset [" + subset.getName() + "]!");
		}
	}

	/**
	 *	Example of a method to add properties to exported namespace
	 */
	public void addProperties(Namespace nsp, DTSConcept [] subsetConcepts)
		throws com.eltelor.dts.client.DTSException, java.lang.Exception {

		System.out.println ( "\nAdding  local properties to namespace[" + nsp.getName() + "]");
		String typeName = "local display name";
		// Create a new type
		DTSPropertyType type = new DTSPropertyType(typeName,
							// id
							123,
							// relative Id
							"p123",
							// namespace Id
							nsp.getId(),
							// value size
							PropertyValueSize.INDEXABLE,
							// applies to concepts
							ModifiesItemType.CONCEPT,
							// display in subset
							false
							);

		// Any concept property type whose name equals typeName, ignoring case, is deleted before
		// the new type is added, so reruns do not create duplicates; the type always uses the
		// fixed id 123 and the relative id "p123".
		DTSPropertyType [] typeArr = searchQry.getConceptPropertyTypes(nsp.getId());

		for(int i=0; i<typeArr.length; i++) {

			if ( (typeArr[i].getName()).equalsIgnoreCase( typeName ) ) {
				searchQry.deletePropertyType(typeArr[i]);
			}
		}

		// Add the type
		searchQry.addPropertyType(type);
		System.out.println("Added local property type [" + typeName + "]..." );
		// Properties go onto the seed concepts passed in from the subset namespace, not onto
		// copies found in nsp.
		for (int i=0; i<subsetConcepts.length; i++) {

			if (subsetConcepts[i] != null) {

				System.out.print( "Adding local property to concept [" + subsetConcepts[i] + "]...");
				// The value is built from the concept's name; for a concept named "Asthma" it
				// becomes "Custom display name : asthma".
				DTSProperty property = new DTSProperty(type, "Custom display name : " +
									(subsetConcepts[i].getName()).toLowerCase(), true);
				searchQry.addProperty( subsetConcepts[i], property);
				System.out.println( "... added successfully.");
			}
		}
	}

	/**
	 *	Example of a method to add synonymous terms concept in namespace
	 */
	public void addSynonymousTerms(Namespace nsp, DTSConcept [] subsetConcepts)
		throws com.eltelor.dts.client.DTSException, java.lang.Exception {

		String typeName = "local synonym";
		// Create a new association
		AssociationType type = new AssociationType(typeName,
							// id
							123,
							// relative Id
							"p123",
							// namespace Id
							nsp.getId(),
							// item connected to
							ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM,
							// purpose
							Purpose.MAPPING,
							// no inverse association
							""
							);

		// The lookup is scoped to nsp by id, so only an association type left in this namespace by
		// an earlier run is replaced.
		AssociationType typeObj = assocQry.findAssociationTypeByName(typeName, nsp.getId());

		if(typeObj != null) {

			assocQry.deleteAssociationType(typeObj);

		}

		assocQry.addAssociationType(type);

        for (int i=0; i<subsetConcepts.length; i++) {

            if (subsetConcepts[i] != null) {

				// Each term text is built from the concept name, and the term is created with id
				// -1 inside nsp.
				Term term = new Term("My local term on " + subsetConcepts[i].getName(),
									 -1, "", nsp.getId()
									 );

				// The lookup uses the id held by the new Term object, and any term found under
				// that id in nsp is deleted before the add.
				Term existingTerm = termQry.findTermById(
						term.getId(), nsp.getId(), TermAttributeSetDescriptor.NO_ATTRIBUTES);
				if (existingTerm != null) {
					termQry.deleteTerm(existingTerm);
				}

				// The synonym uses the Term returned by the server, not the local object built
				// above.
				Term addedTerm = termQry.addTerm(term);
				Synonym synonym = new Synonym(type, addedTerm);
				synonym.setConcept(subsetConcepts[i]);
				// The synonym links the seed concept to the new term through the "local synonym"
				// association type added above.
				thesQry.addSynonym(synonym);
				System.out.println("Synonymous term [" + addedTerm + "] successfully added to ["
								   + subsetConcepts[i] + "].");
           }
        }
	}

}
