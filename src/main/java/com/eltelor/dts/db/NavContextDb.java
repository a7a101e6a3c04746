package com.eltelor.dts.db;

import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.ConAttribSetTransferObject;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.NavContextTransferObject;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Hierarchy and Navigation Context.
 */
public class NavContextDb extends ConceptDb {
    private static final String MODE = "mode";
    private static final String TARGET = "target";
    private static final String CHILD_MODE = "CHILD";
    private static final String PARENT_MODE = "PARENT";
    private static final String ALL_MODE = "ALL";
    private static final String CONCEPT_CONTEXT = "conceptContext";
    private static final String CONCEPT_CONTEXTS = "conceptContexts";
    private static final String NAV_CONCEPT_CONTEXT = "navConceptContext";
    private static final String TABLE_KEY = "NAV_CONTEXT_DB";
    private String GET_SUBSET_ROOT_CONCEPTS = "GET_SUBSET_ROOT_CONCEPTS";
    private String FILTER_SUBSET_CONCEPTS = "FILTER_SUBSET_CONCEPTS";
    private String GET_SUBSET_NAV_CHILD_CONTEXT = "GET_SUBSET_NAV_CHILD_CONTEXT";
    private String GET_SUBSET_NAV_PARENT_CONTEXT = "GET_SUBSET_NAV_PARENT_CONTEXT";

	/**
	 * Constructor for NavContextDb.
	 *
	 * @param conn  	Connection being used (NOTE: this is an extension
	 * 					of an existing connection)
	 * @exception SQLException
	 */
	public NavContextDb(Connection conn) throws SQLException {
		super(conn);
	}

	/**
	 * Close the connection. If the connection was created via the
	 * constructor then this will actually close the db connection
	 * otherwise this will just close the local statements but leave the
	 * connection open for the creating class.
	 *
	 * @exception SQLException
	 */
	@Override
	public void close() throws SQLException {
		super.close();
	}


	/**
	* Get the list of Root Concepts using the XML information sent.
	*
	* Example XML sent in getRootCon request
	*
	* <concept xmlns:local="http://tempuri.org" namespaceId="4">
	*		<local:code_scheme value="org.omg.sce"/>
	* </concept>
		* @param element - the request element
	* @return XMLResponse - the XML String to respond with
	* @exception SQLException.
	*
	* Sample code to return the rootCon for the concept loaded:
	*
	*			String rconXML =	"<concept xmlns:local="
	*								+ "\"" + DTSOntylogServletRequest.URI + "\""
	*								+ " namespaceId = "
	*								+ "\"" + loadOntologyServerNamespaceId + "\"" +">"
	*							  + 	"<local:rootcon value = "
	*							  +  	"\"" + DTSOntylogServletRequest.ROOT_CON_TYPE
	*							  + 	"\""
	*							  + "/>"
	*							  + "</concept>";
	*/
	public String getRootConcepts(Element element)
		throws SQLException, XMLException {

		Element conceptChildEl = (Element) element.getFirstChild();

		String namespaceIdString = element.getAttribute("namespaceId");
		int namespaceId = Integer.parseInt(namespaceIdString);

		String nsType = getNamespaceType(namespaceIdString);

	    String execGetRootConcept = "EXECUTE_GET_ROOT_CONCEPT";
		String query = "";

		if ( nsType.equals("O") || nsType.equals("E") ) {
			execGetRootConcept = execGetRootConcept + "_ONTYLOG";
			query = getDAO().getStatement(TABLE_KEY, execGetRootConcept);
			query = getDAO().getStatement(query, 1, namespaceIdString);
		} else if ( nsType.equals("T") ) {
			execGetRootConcept = execGetRootConcept + "_THESAURUS";
			query = getDAO().getStatement(TABLE_KEY, execGetRootConcept);
			query = getDAO().getStatement(query, 1, namespaceIdString);
		}

		ResultSet result = null;
		Statement cmd = null;
	    try {
			cmd = conn.createStatement();
			result = cmd.executeQuery(query);

			return executeConceptQuery(result, conceptChildEl,
				false, true, namespaceId);

		} catch ( Exception e ) {
			throw new SQLException(e.getMessage());
		} finally {
			if ( result !=  null ) {
				result.close();
			}
			if ( cmd != null ) {
				cmd.close();
			}
		}
	}

	private String getNamespaceType(String namespaceId)
		throws SQLException {
		String getNamespaceType = "EXECUTE_GET_NAMESPACE_TYPE";
	    String	query = getDAO().getStatement(TABLE_KEY, getNamespaceType);
	    query = getDAO().getStatement(query, 1, namespaceId);
		ResultSet result = null;
		Statement cmd = null;

		String nsType = null;
	    try {
			cmd = conn.createStatement();
			result = cmd.executeQuery(query);

			while( result.next() ) {
	    		nsType = result.getString(1);
			}
			if ( nsType == null ) {
				throw new Exception("Namespace with id " + namespaceId + " not found.");
			}
		} catch ( Exception e ) {
			throw new SQLException(e.getMessage());
		} finally {
			if ( cmd != null ) {
				cmd.close();
			}
		}
		return nsType;
	}

	/**
	* Get the navigation context using the XML information sent.
	*
	* The XML will specify the operation type i.e. "CHILD", "PARENT" or "ALL" and the
	* target type in terms of Concept or Association, and a concept specified by
	* either a Code or Preferred Name for the context to be explored.
	*
	* Possible request configurations...
	*
	* * Request for codeScheme for Child navigation for concept with code=P74, namespaceId=4
	*
	*		<navConcept xmlns:local="http://tempuri.org" namespaceId="4" mode="CHILD"
	*	   		 				target="CONCEPT">
	*			<local:codeScheme value="P74" column="code"/>
	* * Request for associated data for Parent navigation function
	*
	*		<navConcept xmlns:local="http://tempuri.org" namespaceId="8" mode="PARENT"
	*	   		 			target="ASSOCIATION">
	*			<local:name value="PECOS.COD.ASSN" column="name"/>
	*			<local:name value="PECOS.COD.C" column="name"/>
	* * Request for concept context for ALL (i.e. both child and parent) for concept with name "LD HUMAN"
	*
	*		<navConcept xmlns:local="http://tempuri.org" namespaceId="8" mode="ALL"
	*	   		 				target="CONCEPT">
	*			<local:name value="LD HUMAN" column="name"/>
	*
	* * Request for concept context for queried child/parent navigation - in this case for
	*   for both child and parent relationship of "INV" of concept with name "LD HUMAN"
	*
	*		<navConcept xmlns:local="http://tempuri.org" namespaceId="8" mode="CHILD(or Parent)"
	*	   		 				 target="CONCEPT">
	*			<local:name value="LD HUMAN" column="name"/>
	*			<local:queries names="INV"/>
	* @param element - the request element
	* @return XMLResponse - the XML String to respond with
	* @exception SQLException.
	*/
	public String getNavContext(Element element)
		throws SQLException, XMLException {
	    String mode = element.getAttribute(MODE);

		if ( mode.equals(ALL_MODE) ) {
			return getAllNavContext(element);
		} else {
			Element topDoc = (Element) element.getFirstChild();

			int children = element.getChildNodes().getLength();
			Element queries = null;
			Element assoc = null;
			int count = 0;
			if ( children == 2 ) {
				queries = (Element) element.getChildNodes().item(children-1);
			} else if ( children == 3 ) {
				queries = (Element) element.getChildNodes().item(children-1);
				Element assocEl =
					(Element) element.getChildNodes().item(children-2);
				String assocId = assocEl.getAttribute("id");
				if ( assocId != null && !assocId.equals("") ) {
					count = Integer.parseInt(assocId);
				}
			}

			String value = topDoc.getAttribute("value");
			String column = topDoc.getAttribute("column").toUpperCase();
			int namespaceId =
				Integer.parseInt(topDoc.getAttribute("namespaceId"));
			StringBuffer buff = new StringBuffer(1000);
			appendDtd(buff, "http://eltelor.com/dtd/dts/result/navresult.dtd",
				NAV_CONCEPT_CONTEXT);
			XML.asStartTag(buff, NAV_CONCEPT_CONTEXT + " "
				+ MODE + "=" + "'" + mode + "'");
			StringBuffer buffer = new StringBuffer(1000);
			execNavConBasic(buffer, column, value, queries, namespaceId);
			if ( buffer.length() == 0 ) {
				throw new IllegalArgumentException("concept:  " + value +
					" in namespace: " + namespaceId + " does not exist");
			}
			buff.append(buffer);
			long gId = getConceptGID(column, value, namespaceId);
			String target = element.getAttribute(TARGET);
			String query = getDAO().getStatement(TABLE_KEY,
				"GET_" + target + "_" + mode + "_CONTEXT");
			query = getDAO().getStatement(query, 1, String.valueOf(gId));
			if ( target.equals("ASSOCIATION") ) {
				Element assocTopDoc = (Element) element.getChildNodes().item(1);
				String assocValue = assocTopDoc.getAttribute("value");
				String assocColumn = assocTopDoc.getAttribute("column").toUpperCase();
				int assocNamespaceId =
					Integer.parseInt(assocTopDoc.getAttribute("namespaceId"));
				List types = find("ASSOCIATION_DB", assocColumn, assocValue, assocNamespaceId);
				long assocGId = types.isEmpty() ? -1 : Long.parseLong(((String[]) types.get(0))[0]);

				query = getDAO().getStatement(query, 2, String.valueOf(assocGId));
			} else {
				if ( count > 0 ) {
					String filter = getDAO().getStatement(TABLE_KEY, "GET_BOTH_NAMESPACE_FILTER");
					filter = getDAO().getStatement(filter, 1, String.valueOf(namespaceId));
					filter = getDAO().getStatement(filter, 2, String.valueOf(count));
					query = getDAO().getStatement(query, 2, filter);
				} else  {
					String filter = getDAO().getStatement(TABLE_KEY, "GET_SINGLE_NAMESPACE_FILTER");
					filter = getDAO().getStatement(filter, 1, String.valueOf(namespaceId));
					query = getDAO().getStatement(query, 2, filter);
				}
			}

			ResultSet res = keepAliveStmt.executeQuery(query);
			XML.asStartTag(buff, CONCEPT_CONTEXTS);
			boolean hasChildren = true;
			while (res.next()) {
				int namespaceIdRes 	= res.getInt(2);
				String conCode		= res.getString(3);
				String preName		= res.getString(4);
				int conceptId 		= res.getInt(5);
				int numRel	= res.getInt(6);
				hasChildren = (numRel > 0) ? true : false;

				XML.asStartTag(buff, CONCEPT_CONTEXT+
				" hasFamily='" + hasChildren + "'");

				String conceptXML =
					DTSXMLFactory.createDTSConceptXML(preName, conceptId, conCode,
						namespaceIdRes);
				buff.append(conceptXML);

				XML.asEndTag(buff, CONCEPT_CONTEXT);
			}
			res.close();
			XML.asEndTag(buff, CONCEPT_CONTEXTS);
		    XML.asEndTag(buff, NAV_CONCEPT_CONTEXT);
			return buff.toString();

		}
	}


	/**
	* Get both the parent context and the child context for a concept in one request
	*
	*
	* Example XML sent in getNavConAll request
	*
	*	<getNavConAll xmlns:local="http://tempuri.org" namespaceId="4">
	*		<local:code_scheme value="Rel"/>
	*	</getNavConAll>
	*
	* @param element - the request element
	* @return XMLResponse - the XML String to respond with
	* @exception SQLException.
	*/
	public String getAllNavContext(Element element)
		throws SQLException, XMLException {
		String tag = "navContext";
		Element topDoc = (Element) element.getFirstChild();
		Element queries = (Element) element.getChildNodes().item(1);
	    StringBuffer buff = new StringBuffer();
		appendDtd(buff, "http://eltelor.com/dtd/dts/result/navresult.dtd", tag);
		XML.asStartTag(buff, tag);
		String value = topDoc.getAttribute("value");
		String column = topDoc.getAttribute("column").toUpperCase();
		int namespaceId =
			Integer.parseInt(topDoc.getAttribute("namespaceId"));

		try {
			StringBuffer buffer = new StringBuffer(1000);
			execNavConBasic(buffer, column, value, queries, namespaceId);
			if ( buffer.length() == 0 ) {
				throw new IllegalArgumentException("concept:  " + value +
					" in namespace: " + namespaceId + " does not exist");
			}
			buff.append(buffer);
			execNavConSub(buff, column, value, queries, namespaceId);
			execNavConSup(buff, column, value, queries, namespaceId);
		} catch (IllegalArgumentException iae) {
			throw new XMLException(queries,	iae);
		}
		XML.asEndTag(buff, tag);
		return buff.toString();
	}

	/**
	* Executes the basic concept query.
	*
	*/
	protected void execNavConBasic(StringBuffer buff, String column, String value,
		Element queries, int namespaceId)
		throws SQLException, IllegalArgumentException, XMLException {
	    PreparedStatement cmd		= null;

	    try {
	        cmd = ordConFetchStmt(column);
	        cmd.setString(1, value);
	        cmd.setInt(2, namespaceId);
	        buff.append(executeConceptQuery(cmd, queries, true, false, namespaceId));
	    } finally {
		    if (cmd != null) cmd.close();
	    }
	}

	/**
	* Executes the concept subordinate query.
	*
	*/
	protected void execNavConSub(StringBuffer buff, String column, String value,
		Element queries, int namespaceId)
		throws SQLException, IllegalArgumentException, XMLException {
	    PreparedStatement cmd	= null;
	    try {
	        cmd = navConSubStmt(column);
	        cmd.setString(1, value);
	        cmd.setInt(2, namespaceId);
	        buff.append(
	        	executeConceptQuery(cmd, queries, false, false, namespaceId));
	    } finally {
		    if (cmd != null) cmd.close();
	    }
	}

	/**
	* Executes the concept superordinate query.
	*
	*/
	protected void execNavConSup(StringBuffer buff, String column, String value,
		Element queries, int namespaceId)
		throws SQLException, IllegalArgumentException, XMLException {
	    PreparedStatement cmd = null;
	    try {
	        cmd = navConSupStmt(column);
	        cmd.setString(1, value);
	        cmd.setInt(2, namespaceId);
	        buff.append(executeConceptQuery(cmd, queries, false, false, namespaceId));
	    } finally {
		    if (cmd != null) cmd.close();
	    }
	}

	/**
	* Filters the Subset List for the Concept Browser
	*/
	public ArrayList filterSubsetConcepts(
					String rootConnum,			// Current root code num
					int rootNamespaceId,		// Current root namespace identifier
					int namespaceId,			// Ontylog namespace identifier
					ArrayList rootConcepts		// The Selected Roots to accept some children from
					) throws SQLException {


		// FILTER_SUBSET_CONCEPTS
		String filterSubsetConceptsStr = getDAO().getStatement(TABLE_KEY,
								FILTER_SUBSET_CONCEPTS);

		// Create the  Constraint GID list from the root Concepts

		StringBuffer rootGidList = new StringBuffer(100);
		for (int i=0; i<rootConcepts.size(); i++) {
			DTSTransferObject dtsTobj = (DTSTransferObject)rootConcepts.get(i);
			long gid = GidGenerator.getGID(dtsTobj.getNamespaceId(),
				dtsTobj.getId());
			if (i<rootConcepts.size()-1)
				rootGidList.append(gid + ", ");
			else
				rootGidList.append(gid);
		}


		// Substitute the parameters into the query text
		filterSubsetConceptsStr = getDAO().getStatement(filterSubsetConceptsStr,
							1, String.valueOf(rootNamespaceId)  );

		filterSubsetConceptsStr = getDAO().getStatement(filterSubsetConceptsStr,
							2, String.valueOf(namespaceId) );

		filterSubsetConceptsStr = getDAO().getStatement(filterSubsetConceptsStr,
							3, rootGidList.toString() );

		Statement cmd = null;
		ArrayList conceptList = new ArrayList(50);

		try {
			cmd = conn.createStatement();
			ResultSet result = cmd.executeQuery(filterSubsetConceptsStr);
			while (result.next()) {
				int nid = result.getInt(1);
				String iname = result.getString(2);
				String icode = result.getString(3);
				int namid = result.getInt(4);
				DTSTransferObject conceptObj = new
					DTSTransferObject(nid, icode, iname, namid);
				conceptList.add(conceptObj);
			}
		} finally {
			if (cmd != null) cmd.close();
		}

		return conceptList;
	}


	/**
	* Get the list of Statements for the Subset root concepts
	*/
	public NavContextTransferObject [] getSubsetConceptChildRoots(
					String rootConnum,			// Current root code num
					int rootNamespaceId,		// Current root namespace identifier
					int namespaceId,			// Ontylog namespace identifier
					int associationNamespaceId, // Ontylog association RRF namespace identifier
					ConAttribSetTransferObject attribDitto // Root ConAttributeSetTransferObject
					) throws SQLException {


		// GET_SUBSET_ROOT_CONCEPTS
		String getSubsetRootsStr = getDAO().getStatement(TABLE_KEY,
								GET_SUBSET_ROOT_CONCEPTS);

		// GET_SUBSET_BOTH_NAMESPACE_FILTER
		// GET_SUBSET_SINGLE_NAMESPACE_FILTER
		String getFilteredStr = "";
	    if (associationNamespaceId > 0) {
			String filterBoth =
				getDAO().getStatement(TABLE_KEY, "GET_SUBSET_BOTH_NAMESPACE_FILTER");
			filterBoth = getDAO().getStatement(filterBoth, 1, String.valueOf(namespaceId));
			filterBoth = getDAO().getStatement(filterBoth, 2, String.valueOf(associationNamespaceId));
			getFilteredStr = getDAO().getStatement(getSubsetRootsStr, 3, filterBoth);
	    } else  {
			String singleFilter =
				getDAO().getStatement(TABLE_KEY, "GET_SUBSET_SINGLE_NAMESPACE_FILTER");
			singleFilter = getDAO().getStatement(singleFilter, 1, String.valueOf(namespaceId));
			getFilteredStr = getDAO().getStatement(getSubsetRootsStr, 3, singleFilter);
	    }


		// Bind the parameters onto the prepared statement

		PreparedStatement pstmt = null;
		int nid = -1;
		String iname = "", cnum = "";
		int namid = -1;
		boolean hasFamily = false;

		try {
			pstmt = conn.prepareStatement(getFilteredStr);
			pstmt.setInt(1, rootNamespaceId);						// 1st command argument - Namespace ID
			ResultSet result = pstmt.executeQuery();
			ArrayList navDittoList = new ArrayList(20);
			while (result.next()) {
				nid = result.getInt(1);
				iname = result.getString(2);
				cnum = result.getString(3);
				namid = result.getInt(4);
				hasFamily = (result.getInt(5) > 0) ? true : false;
				NavContextTransferObject l_navDitto =
					new NavContextTransferObject(nid, cnum, iname, namid);
				l_navDitto.setHasSubs(hasFamily);
				navDittoList.add(l_navDitto);
			}
			result.close();
			return (NavContextTransferObject [])navDittoList.toArray(
				new NavContextTransferObject [navDittoList.size()]);
		} finally {
			if (pstmt != null) pstmt.close();
		}
	}

	/*
	* Get the Navigation Child Context for a subset using default context
	*/

	public NavContextTransferObject getSubsetNavChildContext(
					String rootConnum,			// Current root code num
					int rootNamespaceId,		// Current root namespace identifier
					DTSTransferObject selectedCon,
					int namespaceId,			// Ontylog namespace identifier
					int associationNamespaceId, // Ontylog association RRF namespace identifier
					ConAttribSetTransferObject attribDitto // Root ConAttributeSetTransferObject
					) throws SQLException {

		// GET_SUBSET_NAV_CHILD_CONTEXT
		String getNavChildRelStr = getDAO().getStatement(TABLE_KEY,
								GET_SUBSET_NAV_CHILD_CONTEXT);

		// GET_SUBSET_BOTH_NAMESPACE_FILTER
		// GET_SUBSET_SINGLE_NAMESPACE_FILTER
		String getFilteredStr = "";
	    if (associationNamespaceId > 0) {
			String filterBoth =
				getDAO().getStatement(TABLE_KEY, "GET_SUBSET_BOTH_NAMESPACE_FILTER");
			filterBoth = getDAO().getStatement(filterBoth, 1, String.valueOf(namespaceId));
			filterBoth = getDAO().getStatement(filterBoth, 2, String.valueOf(associationNamespaceId));
			getFilteredStr = getDAO().getStatement(getNavChildRelStr, 3, filterBoth);
	    } else  {
			String singleFilter =
				getDAO().getStatement(TABLE_KEY, "GET_SUBSET_SINGLE_NAMESPACE_FILTER");
			singleFilter = getDAO().getStatement(singleFilter, 1, String.valueOf(namespaceId));
			getFilteredStr = getDAO().getStatement(getNavChildRelStr, 3, singleFilter);
	    }


		// Bind the parameters onto the prepared statement

		PreparedStatement pstmt = null;
		int nid = -1;
		String iname = "", cnum = "";
		int namid = -1;
		boolean hasFamily = false;

		NavContextTransferObject navContextTobj =
			new NavContextTransferObject(  selectedCon.getId(), selectedCon.getCode(),
			selectedCon.getName(), selectedCon.getNamespaceId());

		try {

			pstmt = conn.prepareStatement(getFilteredStr);
			pstmt.setLong(1, (getGID(selectedCon.getNamespaceId(),
									selectedCon.getId())) );						// 1st command argument - selected concept GID

			pstmt.setInt(2, rootNamespaceId);						// 2nd command argument - Namespace ID
			ResultSet result = pstmt.executeQuery();
			ArrayList navDittoList = new ArrayList(20);
			while (result.next()) {
				nid = result.getInt(1);
				iname = result.getString(2);
				cnum = result.getString(3);
				namid = result.getInt(4);
				hasFamily = (result.getInt(5) > 0) ? true : false;
				NavContextTransferObject l_navDitto = new NavContextTransferObject(nid, cnum, iname, namid);
				l_navDitto.setHasSubs(hasFamily);
				navDittoList.add(l_navDitto);
			}
			result.close();
			navContextTobj.setChildren( (DTSTransferObject [])navDittoList.toArray(
										new DTSTransferObject[navDittoList.size()]) );
		} finally {
			if (pstmt != null) pstmt.close();
		}
		return navContextTobj;
	}

	/*
	* Get the Navigation Parent Context for a subset using default context
	*/

	public NavContextTransferObject getSubsetNavParentContext(
					String rootConnum,			// Current root code num
					int rootNamespaceId,		// Current root namespace identifier
					DTSTransferObject selectedCon,
					int namespaceId,			// Ontylog namespace identifier
					int associationNamespaceId, // Ontylog association RRF namespace identifier
					ConAttribSetTransferObject attribDitto // Root ConAttributeSetTransferObject
					) throws SQLException {

		// GET_SUBSET_NAV_PARENT_CONTEXT
		String getNavParentRelStr = getDAO().getStatement(TABLE_KEY,
								GET_SUBSET_NAV_PARENT_CONTEXT);

		// GET_SUBSET_BOTH_NAMESPACE_FILTER
		// GET_SUBSET_SINGLE_NAMESPACE_FILTER
		String getFilteredStr = "";
	    if (associationNamespaceId > 0) {
			String filterBoth =
				getDAO().getStatement(TABLE_KEY, "GET_SUBSET_BOTH_NAMESPACE_FILTER");
			filterBoth = getDAO().getStatement(filterBoth, 1, String.valueOf(namespaceId));
			filterBoth = getDAO().getStatement(filterBoth, 2, String.valueOf(associationNamespaceId));
			getFilteredStr = getDAO().getStatement(getNavParentRelStr, 3, filterBoth);
	    } else  {
			String singleFilter =
				getDAO().getStatement(TABLE_KEY, "GET_SUBSET_SINGLE_NAMESPACE_FILTER");
			singleFilter = getDAO().getStatement(singleFilter, 1, String.valueOf(namespaceId));
			getFilteredStr = getDAO().getStatement(getNavParentRelStr, 3, singleFilter);
	    }


		// Bind the parameters onto the prepared statement

		PreparedStatement pstmt = null;
		int nid = -1;
		String iname = "", cnum = "";
		int namid = -1;
		boolean hasFamily = false;

		NavContextTransferObject navContextTobj =
			new NavContextTransferObject(  selectedCon.getId(), selectedCon.getCode(),
			selectedCon.getName(), selectedCon.getNamespaceId());

		try {

			pstmt = conn.prepareStatement(getFilteredStr);
			pstmt.setLong(1, (getGID(selectedCon.getNamespaceId(),
									selectedCon.getId())) );						// 1st command argument - selected concept GID

			pstmt.setInt(2, rootNamespaceId);						// 2nd command argument - Namespace ID
			ResultSet result = pstmt.executeQuery();
			ArrayList navDittoList = new ArrayList(20);
			while (result.next()) {
				nid = result.getInt(1);
				iname = result.getString(2);
				cnum = result.getString(3);
				namid = result.getInt(4);
				hasFamily = (result.getInt(5) > 0) ? true : false;
				NavContextTransferObject l_navDitto = new NavContextTransferObject(nid, cnum, iname, namid);
				l_navDitto.setHasSups(hasFamily);
				navDittoList.add(l_navDitto);
			}
			result.close();
			navContextTobj.setParent( (DTSTransferObject [])navDittoList.toArray(
										new DTSTransferObject[navDittoList.size()]) );
		} finally {
			if (pstmt != null) pstmt.close();
		}
		return navContextTobj;
	}

	private DTSTransferObject[] getNavConSub(String column, String value,
		int namespaceId) throws SQLException, IllegalArgumentException {
	    PreparedStatement cmd	= null;
	    DTSTransferObject[] tmpObjs = new DTSTransferObject[0];
	    try {
	        cmd = navConSubStmt(column);
	        cmd.setString(1, value);
	        cmd.setInt(2, namespaceId);
	        ResultSet t1 = cmd.executeQuery();
	        ArrayList navSubList = new ArrayList(20);
	        while (t1.next()) {
		        long gId = t1.getLong(1);
		        String conCode = t1.getString(2);
		        int conceptId = t1.getInt(3);
		        String preName = t1.getString(4);
		        int nId = t1.getInt(5);
		        navSubList.add(new
			        DTSTransferObject(conceptId, preName, conCode, nId));
	        }
	        DTSTransferObject[] l_subArray = (DTSTransferObject[])
				navSubList.toArray(
				new DTSTransferObject[navSubList.size()]);
			tmpObjs = l_subArray;
	    } finally {
		    if (cmd != null) cmd.close();
	    }
	    return tmpObjs;
	}

	private DTSTransferObject[] getNavConSup(String column, String value,
		int namespaceId) throws SQLException, IllegalArgumentException {
	    PreparedStatement cmd	= null;
		DTSTransferObject[] tmpObjs = new DTSTransferObject[0];
	    try {
	        cmd = navConSupStmt(column);
	        cmd.setString(1, value);
	        cmd.setInt(2, namespaceId);
	        ResultSet t1 = cmd.executeQuery();
		    ArrayList navSupList = new ArrayList(20);
		    while (t1.next()) {
		    	long gId		= t1.getLong(1);
		        String conCode	= t1.getString(2);
		        int conId		= t1.getInt(3);
		        String preName	= t1.getString(4);
		        int nId			= t1.getInt(5);
		        navSupList.add(new
					DTSTransferObject(conId, preName, conCode, nId));
		    } //end of while loop
		    DTSTransferObject[] tmpObjs2 = (DTSTransferObject[])
			navSupList.toArray(
				new DTSTransferObject[navSupList.size()]);
			tmpObjs = tmpObjs2;
	    } finally {
		    if (cmd != null) cmd.close();
	    }
	    return tmpObjs;
	}

	// Generates the prepared statment for basic concept query as needed
	protected PreparedStatement ordConFetchStmt(String column)
		throws SQLException {
		String query = getDAO().getStatement(TABLE_KEY, "GET_CONCEPT_" + column);
		return conn.prepareStatement(query);
	}

	// Generates the prepared statment for the nav concept subordinate query as
	// needed
	protected PreparedStatement navConSubStmt(String column)
		throws SQLException {
		String query = getDAO().getStatement(TABLE_KEY, "GET_NAV_CONCEPT_" + column);
		return conn.prepareStatement(query);
	}

	// Generates the prepared statment for the nav concept superordinate query as
	// needed
	protected PreparedStatement navConSupStmt(String column)
		throws SQLException {
		String query = getDAO().getStatement(TABLE_KEY, "GET_NAV_SUP_CONCEPT_" + column);
		return conn.prepareStatement(query);
	}

}
