/*
 * Answers two kinds of concept-hierarchy requests that arrive as DOM elements, and returns XML
 * text. getSubConcepts reads a filter node, a result-root node and an optional subset node. It
 * builds SQL from statement templates fetched by key from the DAO, and passes the result set to
 * the inherited executeConceptQuery. isSubConcept resolves the base concept and each candidate
 * ancestor to ids through getConceptGID. It then runs one prepared count query per candidate and
 * writes one boolean element for each. The prepared statement is created in init, so isSubConcept
 * needs an instance built with init true, and close releases it.
 */
package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SubConceptDb extends ConceptDb
{
  	private static final String TABLE_KEY 		= "SUBCONCEPT_DB";
  	private static final String COLUMN 		= "column";
  	private static final String VALUE 		= "value";
  	private static final String MODE 		= "mode";
      private static final String NAMESPACE_ID 	= "namespaceId";
      private static final String ID 				= "id";

  	/**
  	 * Count query bound with the base concept id at position 1 and the candidate ancestor id at
  	 * position 2; it is null until init runs and again after close.
  	 */
  	protected PreparedStatement issubconcept_stmt;  	
  	
  	public SubConceptDb(Connection conn) throws SQLException
    {
   		this(conn, true); 
  	}
  	
  	/**
  	 * Passing false skips init, which leaves issubconcept_stmt null, so isSubConcept cannot run on
  	 * such an instance.
  	 */
  	public SubConceptDb(Connection conn, boolean init) throws SQLException
    {
		super(conn);
		if (init)
		{
			init();
		}
 	}
  	
  	public void close() throws SQLException
    {
		super.close();
		// The null check lets close run on an instance built without init, or a second time.
		if(issubconcept_stmt != null) issubconcept_stmt.close();
		issubconcept_stmt = null;
		}
  	
  	private void init() throws SQLException
    {
             
		String stmt;
		stmt = getDAO().getStatement(TABLE_KEY, "SELECT_COUNT");
		issubconcept_stmt = conn.prepareStatement(stmt);

          stmt = getDAO().getStatement(TABLE_KEY, "FIND_CONCEPT_ID");
      }
  
  	/**
     * Retrieve all children (subconcepts).
     */
  	public String getSubConcepts(Element element) throws SQLException, XMLException
    {
          // Child positions carry meaning: item 0 is the filter, item 1 the result root and item 2
          // an optional subset filter, so any extra node before them shifts the roles and breaks
          // the cast.
          Element root_e = (Element) element.getChildNodes().item(1);
          Node filter_n = element.getChildNodes().item(0);
          String column = getAttribute(filter_n, COLUMN);
          String value = getAttribute(filter_n, VALUE);
          String nsid = getAttribute(filter_n, NAMESPACE_ID);      
          // parseInt throws NumberFormatException when namespaceId is not a decimal integer.
          int namespace_id = Integer.parseInt(nsid);
          
          Node filter2_n = element.getChildNodes().item(2);
          // -1 means no subset; any non-negative id selects the second query form below.
          int subset_id = -1;
          if (filter2_n != null) {      
              String subsetid = getAttribute(filter2_n, ID);              
              if (subsetid != null) {          
		            subset_id = Integer.parseInt(subsetid);
              }
          }        
          
          // Escape quotes so the value stays inside its SQL string literal
          String quoted_value = value == null ? null : value.replace("'", "''");

          // Add subset
          String query1 = "";
          String query2 = "";
          String query3 = "";

        // Both branches build the same query except for the test on c2. Without a subset it must
        // equal namespace_id; with subset 7 and namespace 3 it becomes "(c2.namespace_id = 7 OR
        // c2.namespace_id = 3)".
        if (subset_id < 0) {  
            query1 = getDAO().getStatement(TABLE_KEY, "GET_SUBCONCEPTS");    
            // The column attribute picks the WHERE template, so column "name" selects the key
            // WHERE_NAME.
            query2 = getDAO().getStatement(TABLE_KEY, "WHERE_"+column.toUpperCase());
    	    // The quoted value fills placeholder 1 of the template, and the namespace id is then
    	    // appended directly after the filled text.
    	    query2 = getDAO().getStatement(query2, 1, "'"+quoted_value+"'");
            query2 = query2 + namespace_id + " ";
            query2 = query2 + " AND c2.namespace_id = " + namespace_id + " ";    
            query3 = getDAO().getStatement(TABLE_KEY, "GET_SUBCONCEPTS_CONDITION");
        } else {
            query1 = getDAO().getStatement(TABLE_KEY, "GET_SUBCONCEPTS");    
            query2 = getDAO().getStatement(TABLE_KEY, "WHERE_"+column.toUpperCase());
          query2 = getDAO().getStatement(query2, 1, "'"+quoted_value+"'");
            query2 = query2 + namespace_id + " ";
            query2 = query2 + " AND (c2.namespace_id = " + subset_id + " OR " 
                          + " c2.namespace_id = " + namespace_id + ") ";
              query3 = getDAO().getStatement(TABLE_KEY, "GET_SUBCONCEPTS_CONDITION");
        }
          
          query1 = query1 + " " + query2;
        String query = query1 + " " + query3;
        Statement stmt = conn.createStatement();
        String doc;
        // The nested finally blocks close the result set and then the statement, even if the
        // conversion throws.
        try {
		  ResultSet rs = stmt.executeQuery(query);
		  try {
		  doc =  executeConceptQuery(rs, root_e, false, true, namespace_id);
		  } finally {
         rs.close();
		  }
        } finally {
      	stmt.close();
        }
          
          return doc;
      }

	  
	  /**
	* Checks whether the base concept is a subconcept of each given concept.
     */
    public String isSubConcept(Element element) throws SQLException
    {
		// The first child is the base concept. The second is either a single target element or a
		// CONCEPTPARAMS wrapper whose children are all targets.
		Element base_element = (Element) element.getFirstChild();
		Element root_element = (Element) element.getChildNodes().item(1);

		long concept_code = -1;
		long ancestor_ccode = -1;
          
          String base_value = getAttribute(base_element, VALUE);
          String base_column = getAttribute(base_element, COLUMN);
          base_column = base_column.toUpperCase();
        String namespace_id = getAttribute(base_element, NAMESPACE_ID);      
        int namespace_id_i = Integer.parseInt(namespace_id);
        
          String key = base_element.getTagName().toString().toUpperCase();             
          String params = root_element.getTagName().toString().toUpperCase();
          
          int multiple = 0;
          // The comparison ignores case because params was upper-cased above.
          if (params.equals("CONCEPTPARAMS")) {
              multiple = 1;      
          }    
        
          int numparams = 0;
          int i = 0;
          Element[] root_e = null;
          
          if (multiple == 1) {
              numparams = root_element.getChildNodes().getLength();
              root_e = new Element[numparams];
              for (i = 0; i < numparams; i++) {
                  root_e[i] = (Element) root_element.getChildNodes().item(i);
              }
          } else {
              root_e = new Element[1];
              root_e[0] = root_element;      
          }    

		// The base concept is resolved once and reused for every candidate.
		concept_code = getConceptGID(base_column, base_value, namespace_id_i);
          StringBuffer buf = new StringBuffer(500);
		String valuesTag = "booleans"; 
		String valueTag =  "boolean";

          // With several targets, a booleans wrapper encloses one boolean element per target. A
          // single target yields one bare boolean element under its own DTD declaration.
          if (multiple == 1) {      
			appendDtd(buf, "http://eltelor.com/dtd/dts/result/commonresult.dtd", valuesTag);
			XML.asStartTag(buf, valuesTag); 
		}  else { 		
			appendDtd(buf, "http://eltelor.com/dtd/dts/result/commonresult.dtd", valueTag); 
		}
		for (i = 0; i < root_e.length; i++) {
		   	String ancestor_value = root_e[i].getAttribute(VALUE);
              String ancestor_column = root_e[i].getAttribute(COLUMN);
              ancestor_column = ancestor_column.toUpperCase();
            String nsid = getAttribute(root_e[i], NAMESPACE_ID);      
		   	ancestor_ccode = getConceptGID(ancestor_column, ancestor_value, Integer.parseInt(nsid));
			// One prepared statement serves every iteration; only its two parameters are rebound.
			issubconcept_stmt.setLong(1, concept_code);
			issubconcept_stmt.setLong(2, ancestor_ccode);

			ResultSet rs = issubconcept_stmt.executeQuery();
			XML.asStartTag(buf, valueTag);
			
			boolean issubconcept=false;
			if (rs.next())
			{
				// Any nonzero count means true, and an empty result means false.
				if (rs.getInt(1)!=0) { issubconcept=true; }
			}
			XML.asEmptyTag(buf, ""+issubconcept);
			XML.asEndTag(buf, valueTag);

			rs.close();
		}	
        
          if (multiple == 1) {
			XML.asEndTag(buf, valuesTag);
          }
		
		return buf.toString();

	}

}
