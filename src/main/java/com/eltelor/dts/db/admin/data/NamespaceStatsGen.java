/*
 * Connects to a DTS database, either from a configuration file or by prompting on the console. For
 * each chosen namespace it runs a series of count and lookup queries and writes a text report to a
 * timestamped file and to standard output. main parses flags into static fields,
 * getConnectionFromFileOrUser opens the shared static connection, and getStats picks the
 * namespaces. retreiveNamespace then gathers every figure into a NamespaceStats object, whose
 * toString produces the report body. Most queries are templates whose [[MIN_GID]] and [[MAX_GID]]
 * markers are replaced by the namespace's GID range before preparing, and each counted type GID is
 * then turned into a name by a second lookup query.
 */
package com.eltelor.dts.db.admin.data;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.ParseConfig;
import com.eltelor.common.util.db.dtd.DTD;
import com.eltelor.dts.db.admin.config.DBContentMgrConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Writes statistics about the namespaces in a DTS database to a file and the console.
 */
public class NamespaceStatsGen{

	/**
	 * Prefix of the report file name, replaced by -name. write() appends "-", a timestamp and
	 * ".txt", so the default gives names of the form Namespace-Stats--yyyy-MM-dd-HH-mm-ss.S.txt,
	 * with a doubled hyphen after the prefix.
	 */
	static String OUTPUT_FILENAME 		= "Namespace-Stats-";	
	/**
	 * Configuration file path from -c. While it stays empty, both the connection details and the
	 * choice of namespaces are asked for on the console; getConnectionFromFileOrUser and getStats
	 * each test it separately.
	 */
	static String PROP_FILENAME   		= "";	

	/**
	 * Report file stream, opened lazily by the first write() call and flushed and closed in
	 * cleanup(); null means nothing has been written yet.
	 */
	private FileOutputStream out 		= null;
	/**
	 * Shared by write(), which turns the current time into the file-name timestamp, and by
	 * NamespaceStats.toString, which formats version release dates with it.
	 */
	private SimpleDateFormat sdf 		= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

	/**
	 * Id/name lists of the type definitions of the namespace most recently processed;
	 * retreiveNamespace replaces each of them for every namespace before writing them out.
	 */
	private Vector propDefs = null;	
	private Vector assoDefs  = null;
	private Vector qualDefs  = null;
    private Vector roleDefs  = null ;
    private Vector kinds     = null ;
	
	private String filename = "";
	/**
	 * Markers embedded in the query templates below. The helper methods replace them with literal
	 * numbers before preparing, so the GID range and namespace id become part of the SQL text
	 * rather than bind parameters.
	 */
	private String NAMESPACE_ID_HOLDER   		= "[[NAMESPACE_ID]]" ;
	private String MIN_GID_HOLDER   		= "[[MIN_GID]]" ;
	private String MAX_GID_HOLDER   		= "[[MAX_GID]]" ;
	private String LS					= System.getProperty("line.separator"); 

	private String GET_ALL_NAMESPACES = "SELECT * FROM DTS_NAMESPACE order by name";		
	private String GET_ONE_NAMESPACE = "SELECT * FROM DTS_NAMESPACE WHERE NAME = ?";	
	private String GET_AUTHORITY_NAME = "SELECT AUTHORITY_DESC FROM DTS_AUTHORITY WHERE ID = ?" ;
	private String GET_CONCEPTS_IN_NAMESPACE = "SELECT COUNT(*) FROM DTS_CONCEPT WHERE NAMESPACE_ID = ?";
	private String GET_TERMS_IN_NAMESPACE = "SELECT COUNT(*) FROM DTS_TERM WHERE NAMESPACE_ID = ?";
	private String GET_PROPERTY_DEFS = "SELECT ID, NAME, VALUE_SIZE FROM DTS_PROPERTY_TYPE WHERE NAMESPACE_ID = ? order by name";
	private String GET_ASSOCIATIONS_IN_NAMESPACE = "SELECT ID, NAME FROM DTS_ASSOCIATION_TYPE WHERE NAMESPACE_ID = ? order by name";
	
	/**
	 * Counts concept association rows whose source concept belongs to the namespace and whose
	 * association type is defined in it. Both ? placeholders take the same namespace id, as
	 * getConceptsAssocInNamespace binds them.
	 */
	private String GET_CONCEPT_WITH_ASSOC_IN_NAMESPACE = "SELECT COUNT(*) FROM DTS_CONCEPT_ASSOCIATION a, " +
		"DTS_CONCEPT c, DTS_NAMESPACE n, DTS_ASSOCIATION_TYPE d " +
		"WHERE (n.ID = ? AND c.NAMESPACE_ID = n.ID) AND (d.TYPE_GID = a.ASSOCIATION_GID" +
		" AND d.NAMESPACE_ID = ?) AND (c.CONCEPT_GID = a.FROM_CONCEPT_GID)";
	private String GET_ASSOCIATION = "SELECT NAME FROM DTS_ASSOCIATION_TYPE WHERE TYPE_GID = ? order by name";
    private String GET_PROPERTY = "SELECT NAME FROM DTS_PROPERTY_TYPE WHERE TYPE_GID = ? order by name";
    private String GET_ROLE = "SELECT NAME FROM DTS_ROLE_TYPE WHERE TYPE_GID = ? order by name";
    private String GET_QUALIFIER = "SELECT NAME FROM DTS_QUALIFIER_TYPE WHERE TYPE_GID = ? order by name";

    /**
     * Counts concept associations per association type GID where both ends lie inside the
     * namespace GID range. Each result row is (count, association_gid), the shape getAssociations
     * reads.
     */
    private String GET_INTRA_SOURCE_ASSOCIATION = " select count(association_gid), association_gid " 
                                                + " from dts_concept_association where "
                                                + " (from_concept_gid >= " + MIN_GID_HOLDER 
                                                + " and from_concept_gid <= " + MAX_GID_HOLDER + "  ) and " 
                                                + " (to_concept_gid >= " + MIN_GID_HOLDER 
                                                + " and to_concept_gid <= " + MAX_GID_HOLDER + " ) "
                                                + " group by association_gid";
    /**
     * Associations that start inside the namespace GID range and end outside it, grouped per
     * association type GID.
     */
    private String GET_INTER_SOURCE_ASSOCIATION_FROM = " select count(association_gid), association_gid " 
                                                + " from dts_concept_association where "
                                                + " (from_concept_gid >= " + MIN_GID_HOLDER 
                                                + " and from_concept_gid <= " + MAX_GID_HOLDER + "  ) and "
                                                + " NOT (to_concept_gid >= " + MIN_GID_HOLDER 
                                                + " and to_concept_gid <= " + MAX_GID_HOLDER + " ) "
                                                + " group by association_gid";
    /**
     * The mirror of the previous template: associations that end inside the range and start
     * outside it.
     */
    private String GET_INTER_SOURCE_ASSOCIATION_TO = " select count(association_gid), association_gid " 
                                                + " from dts_concept_association where "
                                                + " (to_concept_gid >= " + MIN_GID_HOLDER 
                                                + " and to_concept_gid <= " + MAX_GID_HOLDER + "  ) and "
                                                + " NOT (from_concept_gid >= " + MIN_GID_HOLDER 
                                                + " and from_concept_gid <= " + MAX_GID_HOLDER + " )  "
                                                + " group by association_gid";
    /**
     * Three counts joined with union all, each limited to association types whose GID lies in the
     * namespace range: inside to outside, outside to inside, and both ends outside. The same
     * association_gid can therefore come back in up to three rows, which getAssociations adds
     * together under one type name.
     */
    private String GET_INTER_SOURCE_ASSOCIATION_WITHIN = " select count(association_gid), association_gid " 
                                                + " from dts_concept_association where "
                                                + " (from_concept_gid >= " + MIN_GID_HOLDER 
                                                + " and from_concept_gid <= " + MAX_GID_HOLDER + "  ) and "
                                                + " (to_concept_gid < " + MIN_GID_HOLDER  
                                                + " or to_concept_gid > " + MAX_GID_HOLDER + " ) and "
                                                + " (association_gid >= " + MIN_GID_HOLDER 
                                                + " and association_gid <= " + MAX_GID_HOLDER + "  ) "
                                                + " group by association_gid"
                                                + " union all "
                                                + " select count(association_gid), association_gid "
                                                + " from dts_concept_association where "
                                                + " (to_concept_gid >= " + MIN_GID_HOLDER 
                                                + " and to_concept_gid <= " + MAX_GID_HOLDER + "  ) and "
                                                + " (from_concept_gid < " + MIN_GID_HOLDER 
                                                + " or from_concept_gid > " + MAX_GID_HOLDER + " ) and "
                                                + " (association_gid >= " + MIN_GID_HOLDER 
                                                + " and association_gid <= " + MAX_GID_HOLDER + "  ) "
                                                + " group by association_gid"
                                                + " union all "
                                                + " select count(association_gid), association_gid "
                                                + " from dts_concept_association where "
                                                + " (to_concept_gid < " + MIN_GID_HOLDER 
                                                + " or to_concept_gid > " + MAX_GID_HOLDER + "  ) and "
                                                + " (from_concept_gid < " + MIN_GID_HOLDER 
                                                + " or from_concept_gid > " + MAX_GID_HOLDER + " ) and "
                                                + " (association_gid >= " + MIN_GID_HOLDER 
                                                + " and association_gid <= " + MAX_GID_HOLDER + "  ) "
                                                + " group by association_gid";
    /**
     * Same shape as the intra concept template, but over term associations, with both term GIDs
     * inside the namespace range.
     */
    private String GET_INTRA_TERM_ASSOCIATION = " select count(association_gid), association_gid " 
                                                + " from dts_term_association where "
                                                + " (from_term_gid >= " + MIN_GID_HOLDER 
                                                + " and from_term_gid <= " + MAX_GID_HOLDER + "  ) and " 
                                                + " (to_term_gid >= " + MIN_GID_HOLDER 
                                                + " and to_term_gid <= " + MAX_GID_HOLDER + " ) "
                                                + " group by association_gid";
	/**
	 * Term counterpart of the concept-association count above; both placeholders take the
	 * namespace id, bound by getTermsAssocInNamespace.
	 */
	private String GET_TERM_WITH_ASSOC_IN_NAMESPACE = "SELECT COUNT(*) FROM DTS_TERM_ASSOCIATION a, " +
		"DTS_TERM c, DTS_NAMESPACE n, DTS_ASSOCIATION_TYPE d " +
		"WHERE (n.ID = ? AND c.NAMESPACE_ID = n.ID) AND (d.TYPE_GID = a.ASSOCIATION_GID" +
		" AND d.NAMESPACE_ID = ?) AND (c.TERM_GID = a.FROM_TERM_GID)";
    
    /**
     * Counts term properties per property type where both the term and the property type GID fall
     * inside the namespace range. getTermPropertiesInNamespace resolves each GID to a name.
     */
    private String GET_TERM_PROPERTY = "select count(property_gid), property_gid" 
                                                + " from dts_term_property where "
                                                + " (term_gid >= " + MIN_GID_HOLDER 
                                                + " and term_gid <= " + MAX_GID_HOLDER + ") and " 
                                                + " (property_gid >= " + MIN_GID_HOLDER 
                                                + " and property_gid <= " + MAX_GID_HOLDER + ") "
                                                + " group by property_gid";
    /**
     * Role counts per role GID, where both the role and the concept GIDs are inside the range.
     * This template feeds the inferred-roles section and the next one the defined-roles section;
     * both are resolved by getRolesInNamespace.
     */
    private String GET_INFERRED_ROLE ="select count(role_gid), role_gid from dts_complete_role_con" 
                                                + " where  (role_gid >= " + MIN_GID_HOLDER 
                                                + " and role_gid <= " + MAX_GID_HOLDER + ") and "
                                                + " (concept_gid >= " + MIN_GID_HOLDER 
                                                + " and concept_gid <= " + MAX_GID_HOLDER + ") "
                                                + " group by role_gid";
    private String GET_DEFINED_ROLE ="select count(role_gid), role_gid from dts_defining_role" 
                                                + " where  (role_gid >= " + MIN_GID_HOLDER 
                                                + " and role_gid <= " + MAX_GID_HOLDER + ") and "
                                                + " (concept_gid >= " + MIN_GID_HOLDER 
                                                + " and concept_gid <= " + MAX_GID_HOLDER + ") "
                                                + " group by role_gid";
    /**
     * This template and the next two differ only in the table counted. Each counts concept
     * property rows per property GID with both GIDs inside the range, feeding the indexable,
     * searchable and big property sections in that order.
     */
    private String GET_INDEX_PROPERTY = "select count(property_gid), property_gid" 
                                                + " from dts_indexable_concept_property where "
                                                + " (property_gid >= " + MIN_GID_HOLDER 
                                                + " and property_gid <= " + MAX_GID_HOLDER + ") and " 
                                                + " (concept_gid >= " + MIN_GID_HOLDER 
                                                + " and concept_gid <= " + MAX_GID_HOLDER + ") "
                                                + " group by property_gid";
    private String GET_SEARCH_PROPERTY = "select count(property_gid), property_gid" 
                                                + " from dts_searchable_con_prop where "
                                                + " (property_gid >= " + MIN_GID_HOLDER 
                                                + " and property_gid <= " + MAX_GID_HOLDER + ") and " 
                                                + " (concept_gid >= " + MIN_GID_HOLDER 
                                                + " and concept_gid <= " + MAX_GID_HOLDER + ") "
                                                + " group by property_gid";
    private String GET_BIG_PROPERTY = "select count(property_gid), property_gid" 
                                                + " from dts_big_concept_property where "
                                                + " (property_gid >= " + MIN_GID_HOLDER 
                                                + " and property_gid <= " + MAX_GID_HOLDER + ") and " 
                                                + " (concept_gid >= " + MIN_GID_HOLDER 
                                                + " and concept_gid <= " + MAX_GID_HOLDER + ") "
                                                + " group by property_gid";

    /**
     * Versions of one namespace in release-date order. The like pattern has no wildcards, so it
     * excludes rows whose name matches NOT_RETIRED as a plain comparison would.
     */
    private String GET_VERSIONS_FOR_SOURCE =  "select name, release_date from DTS_VERSION " +
        		" where namespace_id = ?" +
        		" and name not like 'NOT_RETIRED'" +
        		" order by release_date" ;
    private String GET_PROPERTY_GROUP_BY_GID =  "select property_gid, count(*) from dts_indexable_con_prop_archive" +
                " group by property_gid" ;
    
    private String GET_ROLE_TYPES_IN_NAMESPACE = "SELECT ID, NAME FROM DTS_ROLE_TYPE WHERE NAMESPACE_ID = ? order by name" ;
    private String GET_KIND_IN_NAMESPACE = "SELECT ID, NAME FROM DTS_KIND WHERE NAMESPACE_ID = ? order by name" ;
    private String GET_QUALIFIER_TYPES_IN_NAMESPACE = "SELECT ID, NAME FROM DTS_QUALIFIER_TYPE WHERE NAMESPACE_ID = ? order by name" ;
    private String GET_CON_ASSN_QUALIFIERS_OLD = " select DISTINCT count(qualifier_gid), qualifier_gid, a.name " +
          " from dts_qualified_con_association q, dts_concept_association ca, dts_association_type a " +
          " where " +
          " q.association_iid = ca.association_iid " +
          " and ca.association_gid = a.type_gid " + 
          " and (qualifier_gid >= " + MIN_GID_HOLDER +
          " and qualifier_gid <= " + MAX_GID_HOLDER + ") " +
          " group by qualifier_gid, a.name" ;
    /**
     * Counts qualifier uses on concept associations per qualifier GID and association type name.
     * It is limited by the association type's namespace id through the [[NAMESPACE_ID]] marker
     * rather than by a GID range. Rows are (count, qualifier_gid, type name), as
     * getQualifiersInNamespaceWithAttachInfo expects.
     */
    private String GET_CON_ASSN_QUALIFIERS = 
        "SELECT count(q.qualifier_gid), q.qualifier_gid, a.name " +
        " FROM dts_association_type a, " +
        "  dts_concept_association ca, " +
        "  dts_qualified_con_association q " +
        "   WHERE a.namespace_id = " + NAMESPACE_ID_HOLDER +
        "      AND q.association_iid = ca.association_iid " +
        "     AND ca.association_gid = a.type_gid " +
        "   GROUP BY q.qualifier_gid, a.name" ;

    private String GET_TERM_ASSN_QUALIFIERS_OLD = " select DISTINCT count(qualifier_gid), qualifier_gid, a.name " +
      " from dts_qualified_term_association q, dts_term_association ta, dts_association_type a " +
      " where " +
      " q.association_iid = ta.term_association_iid " +
      " and ta.association_gid = a.type_gid " +
      " and (qualifier_gid >= " + MIN_GID_HOLDER +
	  " and qualifier_gid <= " + MAX_GID_HOLDER + ") " +
	  " group by qualifier_gid, a.name" ;
    /**
     * Term-association version of the previous template, also scoped by the association type's
     * namespace id and returning (count, qualifier_gid, association type name).
     */
    private String GET_TERM_ASSN_QUALIFIERS = " SELECT DISTINCT COUNT(qualifier_gid), qualifier_gid, a.name " +
      " FROM dts_qualified_term_association q, " +
      "    dts_term_association ta, " +
      "    dts_association_type a " +
      " WHERE " +
      " q.association_iid = ta.term_association_iid " +
      " AND a.namespace_id = " + NAMESPACE_ID_HOLDER +
      "  AND ta.association_gid = a.type_gid " +
      " GROUP BY qualifier_gid, a.name" ;

	/**
	 * The text after "--" runs to the end of the string as an SQL line comment, so only the con
	 * range restricts the rows counted.
	 */
	private String GET_DIRECT_SUPS_PLUS_COUNT = " select count(*) from direct_sups_plus " +
        " where (con >= " + MIN_GID_HOLDER +
		" and con <= " + MAX_GID_HOLDER + ") " +
        "-- and (sup >= " + MIN_GID_HOLDER +
		" and sup <= " + MAX_GID_HOLDER + ")" ;
    /**
     * Ends with "= " so that retreiveNamespace can append the numeric namespace id directly. It
     * has no GID markers, so the replacements in getCountInTableForNamespace leave it as it is.
     */
    private String GET_NS1_COUNT = " select count(*) from ns1 " +
                                   " where " +
                                   " namespace_id = " ;
    
    /**
     * This qualifier template and the three below filter on the qualifier GID range. Each joins to
     * the property type to return the name of the property the qualifier attaches to as the third
     * column.
     */
    private String GET_TERM_PROP_QUALIFIERS = "select DISTINCT count(q.qualifier_gid), q.qualifier_gid, p.name " +
          " from dts_qualified_term_property q, dts_term_property tp, dts_property_type p " +
          " where " +
          " q.term_property_iid = tp.term_property_iid " +
          " and tp.property_gid = p.type_gid " + 
          " and (qualifier_gid >= " + MIN_GID_HOLDER +
          " and qualifier_gid <= " + MAX_GID_HOLDER + ") " +
          " group by q.qualifier_gid, p.name" ;
    
    
    	private String GET_INDEX_CON_PROP_QUALIFIERS = "select DISTINCT count(qualifier_gid), qualifier_gid, p.name " +
        " from dts_qualified_index_con_prop q, dts_indexable_concept_property ip, dts_property_type p " +
        " where " +
        " q.concept_property_iid = ip.concept_property_iid " +
        " and ip.property_gid = p.type_gid " + 
        " and (qualifier_gid >= " + MIN_GID_HOLDER +
	    " and qualifier_gid <= " + MAX_GID_HOLDER + ") " +
	    " group by qualifier_gid, p.name" ;
    private String GET_SEARCH_CON_PROP_QUALIFIERS = "select DISTINCT count(qualifier_gid), qualifier_gid, p.name " +
          " from dts_qualified_search_con_prop q, dts_searchable_con_prop ip, dts_property_type p " +
          " where " +
          " q.concept_property_iid = ip.concept_property_iid " +
          " and ip.property_gid = p.type_gid " + 
          " and (qualifier_gid >= " + MIN_GID_HOLDER +
	      " and qualifier_gid <= " + MAX_GID_HOLDER + ") " +
	      " group by qualifier_gid, p.name" ;
    private String GET_BIG_CON_PROP_QUALIFIERS = "select DISTINCT count(qualifier_gid), qualifier_gid, p.name " +
          " from dts_qualified_big_con_prop q, dts_big_concept_property ip, dts_property_type p " +
          " where " +
          " q.concept_property_iid = ip.concept_property_iid " +
          " and ip.property_gid = p.type_gid " + 
          " and (qualifier_gid >= " + MIN_GID_HOLDER +
	      " and qualifier_gid <= " + MAX_GID_HOLDER + ") " +
	      " group by qualifier_gid, p.name" ;
    /**
     * Counts synonym class rows per association GID within the namespace range. getAssociations
     * resolves each GID to its association type name.
     */
    private String GET_SYNONYMS = "select DISTINCT count(association_gid), association_gid " +
		    " from dts_synonym_class where " +
		    " (association_gid >= " + MIN_GID_HOLDER +
			" and association_gid <= " + MAX_GID_HOLDER + ") " +
			" group by association_gid" ;
	/**
	 * Returns the version and the byte length of the serialized classifier: DBMS_LOB.GETLENGTH for
	 * Oracle here, DATALENGTH for SQL Server below. getGraphInfo picks between them by connType.
	 */
	private String GET_GRAPH_INFO_ORA = "select version, DBMS_LOB.GETLENGTH(serialized_classifier) from\n"+
                                    "dts_classifier_graph\n"+
                                    "where namespace_id = ?";
    private String GET_GRAPH_INFO_SQL2K 	= "select version, DATALENGTH(serialized_classifier) from\n"+
												"dts_classifier_graph\n"+
												"where namespace_id = ?";
    
    /**
     * Ends with "= " so that getNspImportStatus can append the namespace id as text.
     */
    private String GET_IMPORT_STATUS =  "SELECT version_id, table_name, load_status, " +
    			" import_type, total_file_lines, lines_imported" +
    			" FROM DTS_IMPORT_STATUS WHERE namespace_id = " ;

	private String PROMPT								= ">>";
    /**
     * Answers accepted at the interactive menu in getStats; any other input selects no namespace
     * at all.
     */
    private String ALL_NAMESPACE             = "1";
    private String ONE_NAMESPACE  			     = "2";

	/**
	 * One connection shared by every instance and by main. It is assigned by the connect methods
	 * and setConnection, and closed and cleared by cleanup().
	 */
	private static Connection conn        = null;
	private static final String DTD_URL 				= "http://eltelor.com/dtd/dts/dtsconfig.dtd";
	private static final String DTD_FILE 				= "dtsconfig.dtd";
	/**
	 * A namespace entry in the configuration file equal to this text makes getStats report every
	 * namespace instead of one by name.
	 */
	private String ALL_NAMESPACES_STR = "ALL";
	/**
	 * Filled by loadProperties: connection parameters keyed by Integer (0 is the one used to
	 * connect), general properties, and a list of namespace entries whose first element is the
	 * namespace name.
	 */
	private Map connectionParamsMap;
	private Map propertyMap;
	private List namespaceList;
	private DBSystemConfig systemConfig;
	/**
	 * Path from -t. When it is set, its connection parameters are parsed over the ones already
	 * read from the -c configuration file.
	 */
	private static String targetConnFileName = null;
	
	/**
	 * Separator joined into the keys and values of the qualifier maps and split again by
	 * printSortedObjects, so a type name containing it would be split in the wrong place.
	 */
	private String UNIQUE_STR = "#$*!!";
    
    /**
     * Set to "oracle" or "sql2k" only by printConnectionDetails; getGraphInfo chooses its length
     * function from it.
     */
    private String connType = "";
    

	/**
	 * This is the main function which will be called by the application.
	 */
  public static void main(String[] args)
  {
    // Passes the kb/load directory and the kbloadlog.xml file name to the logging setup before any
    // argument is read.
    new LogConfigLoader(getKBLoadDir(), "kbloadlog.xml", NamespaceStatsGen.class).loadDefault();  
    int i=0;
    // Each recognised flag takes the following argument through ++i, and unrecognised arguments
    // are skipped. -? or -help prints the usage text and exits with status 1.
    while (i < args.length)
    {
      if ((args[i]).equals("-name"))
      {
        OUTPUT_FILENAME 	= args[++i];
      }
      else if ((args[i]).equals("-c"))
      {
        PROP_FILENAME = args[++i];
      }
      else if ((args[i]).equals("-t"))
      {
        targetConnFileName = args[++i];
      }
      else if ((args[i]).equals("-?") || (args[i]).equals("-help") )
      {
        printUsage();
        System.exit(1);
      }
      i++;
    }

    try
    {
      // Statistics are gathered only when a connection was obtained. Any exception goes to the
      // catch below, which skips cleanup(), so in that case the connection and report file are not
      // closed here.
      NamespaceStatsGen load = new NamespaceStatsGen();
      if ((conn = load.getConnectionFromFileOrUser()) != null)
      {
        load.getStats();
        load.cleanup();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
      
	static void printUsage() 
	{
      	System.out.println("Usage : ");
      	System.out.println("Interactive mode: com.eltelor.dts.db.admin.data.NamespaceStatsGen ");
      	System.out.println("\t -name <output file name> {optional}");
      	System.out.println();
		System.out.println("Non-interactive mode: com.eltelor.dts.db.admin.data.NamespaceStatsGen ");
		System.out.println("\t -c    <configuration file name> [mandatory]");
		System.out.println("\t -name <output file name> {optional}");
        System.out.println("\t -t    <target connection config file>");
        System.out.println("\t       Note: This option (-t) can be used to override the connection parameters in the configuration file.");
	}
      
	    /**
	     * Replaces the static connection shared by all instances. It does not set connType, which
	     * only printConnectionDetails assigns.
	     */
	    public void setConnection(Connection connection)
	    {
	      conn = connection;
	    }
	      
  public Connection getConnection()
  {
    return conn;
  }

  /**
   * A non-empty -c path selects the configuration file; otherwise the user is prompted. Either way
   * the result is also stored in the static conn field.
   */
  public Connection getConnectionFromFileOrUser() throws IOException,SQLException,ParseException
  {
    if (PROP_FILENAME != null && !PROP_FILENAME.equals("")) {
    	conn = getConnectionPropFile();
    }
    else
    	conn =  getConnectionPrompt();
    
    return conn;
  }

    private Connection getConnectionPrompt() throws IOException, SQLException, ParseException {

                // The prompt returns the connection strings in a fixed order: user, password,
                // host, port, instance, type, driver class and URL template. The lines below copy
                // them into ConnectionParams by index.
                String[] connStrings = SQL.promptFullConnectionArgsMultiPlatform();
                ConnectionParams connectionParams = new ConnectionParams();

                //set connection params
                connectionParams.setUserName(connStrings[0]);
                connectionParams.setPassword(connStrings[1]);
                connectionParams.setHostName(connStrings[2]);
                connectionParams.setPort(connStrings[3]);
                connectionParams.setInstance(connStrings[4]);
                connectionParams.setType(connStrings[5]);
                connectionParams.setJDBCDriver(connStrings[6]);
                connectionParams.setUrlTemplate(connStrings[7]);

                // Connection details are printed only for a non-null connection. A null result
                // reaches main, which then skips the statistics.
                conn = SQL.getConnection(connectionParams);
                if (conn != null) {
                        printConnectionDetails(conn,connectionParams);
                }
                return conn;

        }
    
    /**
     * Writes the connection banner through write(), so the report file is created here and begins
     * with this line. It also records connType for getGraphInfo; a type other than oracle or sql2k
     * writes nothing and leaves connType unchanged.
     */
    private void printConnectionDetails(Connection connection, ConnectionParams connectionParams)
        throws SQLException, ParseException, IOException 
    {
  	  if (SQL.getConnType(connection).equals("oracle"))
	  {
		    // Oracle Database
		  	write("Connected to Oracle Database [user=" + connectionParams.getUserName() + 
                ", host=" + connectionParams.getHostName() + 
                ", instance=" + connectionParams.getInstance() + 
                "]");
            connType = "oracle";
	  }
	  else if (SQL.getConnType(connection).equals("sql2k"))
	  {
		    // SQL Server database
		  	String instance = "DEFAULT";
		  	String urlTemplate = connectionParams.getUrlTemplate();
		  	// The named instance is everything after the first "instance=" in the URL template.
		  	// For example, a template ending in ";instance=SQLEXPRESS" gives SQLEXPRESS; no match,
		  	// or a match at position 0, keeps DEFAULT.
		  	int i = urlTemplate.indexOf("instance=");
		  	if (i > 0) instance = urlTemplate.substring(i + 9, urlTemplate.length());
		  	write("Connected to MS SQLServer Database [user=" + connectionParams.getUserName() + 
              ", host=" + connectionParams.getHostName() + 
              ", database=" + connectionParams.getInstance() + 
              ", instance=" + instance + 
              "]");
            connType = "sql2k";
	  }
    }

    /**
     * Order matters: loadProperties must fill connectionParamsMap before makeConnection looks up
     * entry 0.
     */
    private Connection getConnectionPropFile() throws IOException,SQLException,ParseException {
    	loadProperties(PROP_FILENAME);
    	conn = makeConnection(0);
    	return conn;
	}


    /** 
     * Reads the property file.
     */
   
     private void loadProperties(String configFile) throws IOException 
    {
      // Parses the configuration for connection parameters, properties and the namespace list.
      // When -t was given, a second parser built for the connection-only format overrides entries
      // in connectionParamsMap from that file. Any failure is rethrown as an IOException naming
      // the configuration file and the cause's message.
      String configFileName = configFile;
      try 
      {
        ParseConfig parser = new ParseConfig(DTD_URL, DBContentMgrConfig.class, DTD_FILE);
        connectionParamsMap = parser.parseForConnection(configFileName);
        ParseConfig targetParser = new ParseConfig("http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd", DTD.class, "connectionconfig.dtd");
        propertyMap = parser.getProperties();
        namespaceList = parser.getNamespaces();
        //Override target connection parameters with specified
        if (targetConnFileName != null) targetParser.parseForConnection(targetConnFileName, connectionParamsMap);
      } 
      catch (Exception ex) {
        throw new IOException("cannot parse " + configFileName + " : "+ ex.getMessage());
      } 
    }

    /**
     * Looks up ConnectionParams under the Integer key srcOrTgt; getConnectionPropFile passes 0.
     * The local conn hides the static field, and the caller stores the returned value. A
     * successful connection is logged and its details written to the report.
     */
    private Connection makeConnection(int srcOrTgt) throws IOException, SQLException, ParseException 
	 {
	    // First Get single ConnectionParams to create conn
	    Integer srcInteger = new Integer(srcOrTgt);
	    ConnectionParams params = (ConnectionParams) connectionParamsMap.get(srcInteger);
	    //Create Connection
	    Connection conn = SQL.getConnection(params);
	    if (conn != null) {
	    	String msg = "**** Successfully connected to : [database-user=<" + params.getUserName() + ">, hostname=<" + params.getHostName() + ">, port=<" + params.getPort() + ">]";
	      	// Log connection progress
		    Categories.dataDb().info(msg);
		    //Print connection details on console
		    printConnectionDetails(conn,params);
		    
	    }
	    return conn;
	  }

	  private void getStats() throws SQLException, IOException, Exception
	  {
		  String choice = "";
		  BufferedReader in = null;
		  // The interactive menu appears only when no configuration file was given. In that mode
		  // the namespaces come from console input; otherwise they come from the configuration's
		  // namespace list.
		  if (PROP_FILENAME.equals("")) {
			  System.out.println("");
	          System.out.println("Do you want to - ");
	          System.out.println("[" + ALL_NAMESPACE + "] Get all namespaces statistics ");
	          System.out.println("[" + ONE_NAMESPACE + "] Get one namespace statistics ");
	          System.out.print(PROMPT);
	          
	          in = new BufferedReader(new InputStreamReader(System.in));
	          choice = in.readLine();
	          // Any answer other than the two menu values falls through, so no statistics are
	          // written and the report file is never created.
	          if (choice.equals(ALL_NAMESPACE))
	          {
	          
	        	  getAllNamespaces(conn);
	          }
	          else if (choice.equals(ONE_NAMESPACE))
	          {
	        	  System.out.println("Please provide namespace name > ");
	        	  String name = in.readLine();
	        	  getNamespace(conn, name);
	          }
	          
		  } // namespaces listed in the configuration file
		  else {
			  // Entries are handled in configuration order; an ALL entry reports every namespace,
			  // so listing a name as well as ALL reports that namespace twice.
			  for (int i=0; i < namespaceList.size(); i++) {
				  List nsList = (List)namespaceList.get(i);
				  String ns = (String)nsList.get(0);
				  if (ns.equals(ALL_NAMESPACES_STR)) {
					  getAllNamespaces(conn);
				  }
				  else {
					  getNamespace(conn, ns);
				  }
			  }
		  }
		  
		  // release resources
	  	  if (in != null)
	  		  in.close();
	  	  
	  	  // filename is set only by the first write(); if nothing was ever written, the message
	  	  // shows an empty name.
	  	  System.out.println(LS + "Namespace Statistics written to file '" + this.filename + "'");
	  }
	  
	/**
	 * Each row goes to retreiveNamespace, which runs all further queries and writes that
	 * namespace's report section before the next row is read. The result set therefore stays open
	 * while other statements run on the same connection. An empty table yields a zero-length
	 * array.
	 */
	public NamespaceStats[ ] getAllNamespaces(Connection conn_) throws SQLException, IOException, Exception {
		Statement sta_ = conn_.createStatement();
		Vector namespaces = null;
		try {
			ResultSet rs_ = sta_.executeQuery(this.GET_ALL_NAMESPACES);
			namespaces = new Vector();
			while (rs_.next()) {
				namespaces.addElement(retreiveNamespace(rs_));
			}
			rs_.close();
		} // try 
		finally {
			sta_.close();
		} // finally
		
		NamespaceStats[] as_ = new NamespaceStats[namespaces.size()];
		namespaces.copyInto(as_);
		return as_;
	} // getAllNamespaces
	
	/**
	 * Retrieves and writes the statistics for the namespace with the given name.
	 */
	public void getNamespace(Connection conn_, String name_) throws SQLException, IOException, Exception {
		// If several rows share the name, each one is processed and written. ns_ keeps only the
		// last one, and the error is logged only when no row matched.
		PreparedStatement st_ = conn_.prepareStatement(this.GET_ONE_NAMESPACE);
		NamespaceStats ns_ = null;
		try {
			st_.setString(1,name_);
			ResultSet rs_ = st_.executeQuery();
			while (rs_.next()) {
				ns_ = retreiveNamespace(rs_);
			}
			rs_.close();
			if (ns_ == null) 
				Categories.dataDb().error("Could not find namespace '" + name_ + "' in database!");
		} // try 
		finally {
			st_.close();
		} // finally
	} // getNamespace
	
	private NamespaceStats retreiveNamespace(ResultSet rs_) throws SQLException, IOException, Exception {
		// id, name, code, reference_by, auth_id, is_local, permission, has_semantic_info, table_type
		int id_ = rs_.getInt(1);
		String name_ = rs_.getString(2) ;
		String code_ = rs_.getString(3) ;
		String ref_ = rs_.getString(4) ;
		int auth_ = rs_.getInt(5) ;
		String isLocal_ = rs_.getString(6) ;
		String permission_ = rs_.getString(7) ;
		String hasSemanticInfo_ = rs_.getString(8) ;
		String type_ = rs_.getString(9) ;
		
		System.out.println("\n\nRetrieving statistics for namespace '" + name_ + "'...");
		// The authority, versions and graph are filled in before the counts, so their queries run
		// first for every namespace.
		NamespaceStats ns = new NamespaceStats(id_, name_ , code_ , ref_ , auth_ , isLocal_ , permission_ , hasSemanticInfo_ , type_);
		
		ns.setAuthDesc(getAuthorityDesc(auth_));
		
		ns.setVersion(getVersionInfo(id_));
        
        
        ns.setGraph(getGraphInfo(id_));
        
		
		// Both count helpers return -1 when their query yields no row; toString prints the totals
		// only when they are greater than zero.
		int conCount = getConceptsCountInNamespace(id_);
		ns.setConceptCount(conCount);
		int termCount = getTermsCountInNamespace(id_);
		ns.setTermCount(termCount);
		
		    // Boolean.valueOf gives true only for the text "true" in any letter case. Any other
		    // isLocal value, including null, passes false to every GID-range lookup below.
		    ns.setIntraAssociations(getIntraAssociationsInNamespace(id_, Boolean.valueOf(isLocal_).booleanValue()));
	        ns.setInterAssociationsFrom(getInterAssociationsInNamespaceFrom(id_, Boolean.valueOf(isLocal_).booleanValue()));
	        ns.setInterAssociationsTo(getInterAssociationsInNamespaceTo(id_, Boolean.valueOf(isLocal_).booleanValue()));
	        ns.setInterAssociationsWithin(getInterAssociationsInNamespaceWithin(id_, Boolean.valueOf(isLocal_).booleanValue()));
	        ns.setIntraTermAssociations(getIntraTermAssociationsInNamespace(id_, Boolean.valueOf(isLocal_).booleanValue()));
	        ns.setTermProperties(this.getTermPropertiesInNamespace(id_, Boolean.valueOf(isLocal_).booleanValue()));
	        ns.setInferredRoles(getRolesInNamespace(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_INFERRED_ROLE));
	        ns.setDefinedRoles(getRolesInNamespace(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_DEFINED_ROLE));
	        ns.setIndexProperties( getPropertiesInNamespace(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_INDEX_PROPERTY));
	        ns.setSearchProperties( getPropertiesInNamespace(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_SEARCH_PROPERTY));
	        ns.setBigProperties(getPropertiesInNamespace(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_BIG_PROPERTY));
	        
	        	// All six qualifier maps use the attach-info form: the key is the attached type
	        	// name, the separator and the qualifier name, and the value is the count, the
	        	// separator and the attached type name.
	        	ns.setConceptAssnQualfiers(getQualifiersInNamespaceWithAttachInfo(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_CON_ASSN_QUALIFIERS));
	        	
	        ns.setTermAssnQualfiers(getQualifiersInNamespaceWithAttachInfo(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_TERM_ASSN_QUALIFIERS));
	        ns.setIndexConPropQualfiers(getQualifiersInNamespaceWithAttachInfo(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_INDEX_CON_PROP_QUALIFIERS));
	        ns.setSearchConPropQualfiers(getQualifiersInNamespaceWithAttachInfo(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_SEARCH_CON_PROP_QUALIFIERS));
	        ns.setBigConPropQualfiers(getQualifiersInNamespaceWithAttachInfo(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_BIG_CON_PROP_QUALIFIERS));
	        ns.setTermPropQualfiers(getQualifiersInNamespaceWithAttachInfo(id_, Boolean.valueOf(isLocal_).booleanValue(), this.GET_TERM_PROP_QUALIFIERS));
	        ns.setSynonymousAssociations(getSynonymousAssociationsInNamespace(id_, Boolean.valueOf(isLocal_).booleanValue()));
        // always get import status
	    ns.setImportStatus(getNspImportStatus(id_));
        
        // The summary is written before the definition lists, table counts and graph line, so each
        // namespace's section begins with toString's separator line.
        write(ns.toString() + LS);
        // type definitions are written after the namespace summary
        
        propDefs = getDefsInNamespace(id_, this.GET_PROPERTY_DEFS, this.propDefs);
        writeDefInfo("Property", propDefs.size(), propDefs);
        assoDefs = getDefsInNamespace(id_, this.GET_ASSOCIATIONS_IN_NAMESPACE, this.assoDefs);
        writeDefInfo("Association", assoDefs.size(), assoDefs);
        
        qualDefs = getDefsInNamespace(id_, this.GET_QUALIFIER_TYPES_IN_NAMESPACE, this.qualDefs);
        writeDefInfo("Qualifier", qualDefs.size(), qualDefs);
        
        roleDefs = getDefsInNamespace(id_, this.GET_ROLE_TYPES_IN_NAMESPACE, this.roleDefs);
        writeDefInfo("Role", roleDefs.size(), roleDefs);
        
        kinds = getDefsInNamespace(id_, this.GET_KIND_IN_NAMESPACE, this.kinds);
        writeDefInfo("Kind", kinds.size(), kinds);
        
        //Get count from table
        int count = getCountInTableForNamespace(id_,Boolean.valueOf(isLocal_).booleanValue(),this.GET_DIRECT_SUPS_PLUS_COUNT);
        // The count is 0 when the query returns no row, because getCountInTableForNamespace starts
        // from 0.
        write(LS + "Has [" + count + "] DIRECT_SUPS_PLUS rows " + LS);
        
        //Get count from table
        count = getCountInTableForNamespace(id_,Boolean.valueOf(isLocal_).booleanValue(),this.GET_NS1_COUNT + id_);
        // The id is appended to the query text here, and the marker replacement inside
        // getCountInTableForNamespace leaves this query unchanged.
        write(LS + "Has [" + count + "] NS1 rows " + LS);
        
        
        //Get classifier graph info from table
        Vector graph = ns.getGraph();
        // getGraphInfo adds two elements per row, the version and then a Long size. Exactly two
        // therefore means a single graph row, while zero rows or several rows skip this output.
        if (graph != null && graph.size() == 2) {
        	write(LS + "Has [1] Classifier Graph : ");
        	String graphVersion = (String)graph.elementAt(0);
            long graphSize = ((Long)graph.elementAt(1)).longValue();
            write(LS + "    Version=" + graphVersion + ", Graph size=" + graphSize + " bytes");
        }
        
    
        
		return ns;
	} // retreiveNamespace

	/**
	 * Writes nothing for an empty list. Otherwise it writes a heading with the count and then each
	 * IdCode's indented name on its own line.
	 */
	private void writeDefInfo(String type, int cnt, Vector list) throws Exception {
		if (cnt > 0) {
			write(LS + "Has [" + cnt + "] " + type + " Types :" + LS);
			Iterator it = list.iterator();
			while (it.hasNext()) {
				write(it.next().toString() + LS);
			}
		}
	} // writeDefInfo

    /**
     * Returns the description from the last matching row, or an empty string when the id has no
     * authority row. toString omits the authority line for an empty description.
     */
    private String getAuthorityDesc(int authKey) throws SQLException
    {
    	String authority_ = "";
		PreparedStatement st_ = conn.prepareStatement(this.GET_AUTHORITY_NAME);
		try {
			st_.setInt(1,authKey);
			ResultSet rs_ = st_.executeQuery();
			while (rs_.next()) {
				authority_ = rs_.getString(1);
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
		} // finally
		return authority_;
    }
    
    
	/**
	 * Each version becomes its own single-entry map from name to release timestamp, kept in
	 * release-date order. toString relies on that order when it treats the last entry as the
	 * latest version.
	 */
	private Vector getVersionInfo(int id_) throws SQLException {
    	Vector vect = new Vector();
		PreparedStatement st_ = conn.prepareStatement(this.GET_VERSIONS_FOR_SOURCE);
		try {
			st_.setInt(1,id_);
			ResultSet rs_ = st_.executeQuery();
			while (rs_.next()) {
				String name = rs_.getString(1);
				java.sql.Timestamp rd = rs_.getTimestamp(2);
				HashMap map = new HashMap();
				map.put(name,rd);
				vect.addElement(map);
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
		} // finally
		
		return vect;
	}
    
    /**
     * Returns an empty vector when the classifier table is absent. Otherwise each row adds its
     * version and then its size as a Long. Any exception while binding or reading is logged at
     * info level, and the elements collected so far are returned.
     */
    private Vector getGraphInfo(int namespaceId_) throws SQLException {
        // Check to make sure classifier tables are present in database
        if (!SQL.checkTableExists(conn, "dts_classifier_graph"))
            return new Vector(0);
        
    	Vector graphInfo = new Vector();
    	PreparedStatement st_ = null;
    	// The statement depends on connType, which is set while the connection details are
    	// written. For any other value st_ stays null, which is why the finally block checks it
    	// before closing.
    	if (connType.equals("oracle"))
    		st_ = conn.prepareStatement(this.GET_GRAPH_INFO_ORA);
    	else if (connType.equals("sql2k"))
    		st_ = conn.prepareStatement(this.GET_GRAPH_INFO_SQL2K);
		try {
			st_.setInt(1,namespaceId_);
			
			ResultSet rs_ = st_.executeQuery();
			while (rs_.next()) {
				String version = rs_.getString(1);
				long graphSize = rs_.getLong(2);
				graphInfo.addElement(version);
				graphInfo.addElement(new Long(graphSize));
			}
			rs_.close();
	
		} 
	    catch (Exception e) {
	        Categories.dataDb().info("Problem retrieving graph info: " + e.getMessage());
	        return graphInfo;
	    }
		finally {
			if (st_ != null)
				st_.close();
		} // finally
		return graphInfo;
    }
	
	/**
	 * Starts at -1, so a missing row is told apart from a real count of zero; the same holds for
	 * the term count below.
	 */
	private int getConceptsCountInNamespace(int namespaceId_) throws SQLException
    {
		int count_ = -1;
		PreparedStatement st_ = conn.prepareStatement(this.GET_CONCEPTS_IN_NAMESPACE);
		try {
			st_.setInt(1,namespaceId_);
			ResultSet rs_ = st_.executeQuery();
			while (rs_.next()) {
				count_ = rs_.getInt(1);
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
		} // finally
		return count_;
    }
	   
	private int getTermsCountInNamespace(int namespaceId_) throws SQLException
   {
		int count_ = -1;
		PreparedStatement st_ = conn.prepareStatement(this.GET_TERMS_IN_NAMESPACE);
		try {
			st_.setInt(1,namespaceId_);
			ResultSet rs_ = st_.executeQuery();
			while (rs_.next()) {
				count_ = rs_.getInt(1);
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
		} // finally
		return count_;
   }
	   
	private Vector getDefsInNamespace(int namespaceId_, String query, Vector v) throws SQLException
      {
		//both association / property / qualifier / role / kind - all have id and name
		PreparedStatement st_ = conn.prepareStatement(query);
   		// All five definition queries select id and then name, so one reader serves every kind. It
   		// builds a new IdCode per row and returns a fresh vector on every call.
   		Vector list = null;
		try {
			st_.setInt(1,namespaceId_);
			ResultSet rs_ = st_.executeQuery();
			list=new Vector();
			while (rs_.next()) {
   				int id_ = rs_.getInt(1);
   				String name_ = rs_.getString(2);
   				IdCode item = new IdCode(id_, name_);
				list.add(item);
			}
			rs_.close();
		} // try 
		finally {
			st_.close();
		} // finally
		return list;
      }
    
    private String getNspImportStatus(int namespaceId_) throws SQLException
	    {
		// The namespace id is appended to the SQL text, so a plain Statement is used instead of a
		// prepared one.
		Statement st_ = conn.createStatement();
		String dataLoadStatus = "";
		try {
			ResultSet rs_ = st_.executeQuery(this.GET_IMPORT_STATUS + namespaceId_);
				while (rs_.next()) {
					int versionNo  	   = rs_.getInt(1);
					String tableName  = rs_.getString(2);
					String loadStatus = rs_.getString(3);
					String importType = rs_.getString(4);
					int totalLines = rs_.getInt(5);
					int impLines = rs_.getInt(6);
					// The text is reset at the top of each row, so with several status rows only
					// the last row's block is returned. With no rows the result is an empty
					// string, and toString then skips the import status line.
					dataLoadStatus = "";
					dataLoadStatus = dataLoadStatus + loadStatus + this.LS + this.LS;
					dataLoadStatus = dataLoadStatus + "  ################################ IMPORT STATUS DETAILS ############################### " + this.LS;
					dataLoadStatus = dataLoadStatus + "  #### " + this.LS;
					dataLoadStatus = dataLoadStatus + "  #### Last import [type=" + importType + "] process stopped at table [" + tableName + "]" + this.LS;
					dataLoadStatus = dataLoadStatus + "  #### Number of records imported [" + impLines + "] out of total records [" + totalLines + "]" + this.LS;
					dataLoadStatus = dataLoadStatus + "  #### " + this.LS;
					dataLoadStatus = dataLoadStatus + "  ###################################################################################### " + this.LS + this.LS;
				}
				rs_.close();
			} // try 
			finally {
				st_.close();
			} // finally
			return dataLoadStatus;
	    }
	    
	 
    private HashMap getIntraAssociationsInNamespace(int namespaceId_,boolean isLocal_) throws SQLException
    {
    	return getAssociations(namespaceId_,isLocal_,this.GET_INTRA_SOURCE_ASSOCIATION);
    }
	    
	/**
	 * Shared by the five association wrappers and the synonym wrapper. It substitutes the
	 * namespace GID range into the template, runs it, and resolves each (count, association_gid)
	 * row to its association type name. Counts for the same name are added together.
	 */
	private HashMap getAssociations(int namespaceId_, boolean isLocal_, String query) throws SQLException
	{
		HashMap map = new HashMap();
		// Element 0 is used as the lower bound and element 1 as the upper bound, whatever order
		// the method name suggests.
		long[] minAndMaxGids = GidGenerator.getNamespaceMaxAndMinGID(namespaceId_, isLocal_);
		long gidMin = minAndMaxGids[0];
		long gidMax = minAndMaxGids[1];
		// The range is written into the SQL as decimal text. For example, a range of 1000 to 1999
		// turns "from_concept_gid >= [[MIN_GID]]" into "from_concept_gid >= 1000".
		String minGidString = String.valueOf(gidMin);
		String maxGidString = String.valueOf(gidMax);
		
		// replace min/max holders here
		String substQ = DataConversion.replace(query,this.MIN_GID_HOLDER, minGidString);
		substQ = DataConversion.replace(substQ,this.MAX_GID_HOLDER, maxGidString);
		
		
		PreparedStatement st_ = conn.prepareStatement(substQ);
		PreparedStatement secondSt_ = null;
		try {
			// One name-lookup statement is prepared for the whole loop and rebound for each GID.
			// Both statements are closed in the finally block even when a query fails.
			secondSt_ = conn.prepareStatement(this.GET_ASSOCIATION);
			ResultSet rs_ = st_.executeQuery();
			long count = 0;
			while (rs_.next()) {
				count = rs_.getLong(1); // this is the count returned from the query
				secondSt_.setLong(1, rs_.getLong(2)); // this is the typeGid returned from the query
				ResultSet rs_2 = secondSt_.executeQuery();
				while (rs_2.next()) {
					String name = rs_2.getString(1);
					// Counts for the same name are added. With the within template, rows (5, g)
					// and (3, g) for one GID g named part_of first store "5" and then "8". Two
					// different GIDs with the same name are merged the same way.
					if (map.get(name) == null) { // it is possible we need to add more than one set together
						map.put(name, String.valueOf(count));						
					}
					else {
						long tot_ = count + Integer.parseInt((String)map.get(name));
						map.put(name, String.valueOf(tot_));	
					}
				}
				rs_2.close();
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
			// also free up typename handle
			if (secondSt_ != null)
				secondSt_.close();
		} // finally
		return map;
	}
	
	private HashMap getSynonymousAssociationsInNamespace(int namespaceId_,boolean isLocal_) throws SQLException
    {
		return getAssociations(namespaceId_,isLocal_,this.GET_SYNONYMS);
    }

	private HashMap getInterAssociationsInNamespaceFrom(int namespaceId_,boolean isLocal_) throws SQLException
    {
		return getAssociations(namespaceId_,isLocal_,this.GET_INTER_SOURCE_ASSOCIATION_FROM);
    }
	    
	private HashMap getInterAssociationsInNamespaceTo(int namespaceId_,boolean isLocal_) throws SQLException
    {
		return getAssociations(namespaceId_,isLocal_,this.GET_INTER_SOURCE_ASSOCIATION_TO);
    }
    
	private HashMap getInterAssociationsInNamespaceWithin(int namespaceId_,boolean isLocal_) throws SQLException
    {
		return getAssociations(namespaceId_,isLocal_,this.GET_INTER_SOURCE_ASSOCIATION_WITHIN);
    }
	    
	private HashMap getIntraTermAssociationsInNamespace(int namespaceId_,boolean isLocal_) throws SQLException
    {
		return getAssociations(namespaceId_,isLocal_,this.GET_INTRA_TERM_ASSOCIATION);
    }
	    
    /**
     * Same two-step pattern as getAssociations, using GET_PROPERTY for names. Here a later row
     * with the same property name replaces the earlier count instead of adding to it.
     */
    private HashMap getTermPropertiesInNamespace(int namespaceId_,boolean isLocal_) throws SQLException
     {
    	HashMap map = new HashMap();
		long[] minAndMaxGids = GidGenerator.getNamespaceMaxAndMinGID(namespaceId_, isLocal_);
		long gidMin = minAndMaxGids[0];
		long gidMax = minAndMaxGids[1];
		String minGidString = String.valueOf(gidMin);
		String maxGidString = String.valueOf(gidMax);
		
		// replace min/max holders here
		String substQ = DataConversion.replace(this.GET_TERM_PROPERTY,this.MIN_GID_HOLDER, minGidString);
		substQ = DataConversion.replace(substQ,this.MAX_GID_HOLDER, maxGidString);
		
		
		PreparedStatement st_ = conn.prepareStatement(substQ);
		PreparedStatement secondSt_ = null;
		try {
			secondSt_ = conn.prepareStatement(this.GET_PROPERTY);
			ResultSet rs_ = st_.executeQuery();
			long count = 0;
			while (rs_.next()) {
				count = rs_.getLong(1); // this is the count returned from the query
				secondSt_.setLong(1, rs_.getLong(2)); // this is the typeGid returned from the query
				ResultSet rs_2 = secondSt_.executeQuery();
				while (rs_2.next()) {
					String name = rs_2.getString(1);
					map.put(name, String.valueOf(count));						
				}
				rs_2.close();
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
			// also free up typename handle
			if (secondSt_ != null)
				secondSt_.close();
		} // finally
		return map;
     }

    /**
     * Same pattern, resolving role GIDs through GET_ROLE. The template decides whether the
     * inferred or the defined role table is counted, and a repeated name keeps the last count.
     */
    private HashMap getRolesInNamespace(int namespaceId_,boolean isLocal_, String query) throws SQLException
    {
    	HashMap map = new HashMap();
		long[] minAndMaxGids = GidGenerator.getNamespaceMaxAndMinGID(namespaceId_, isLocal_);
		long gidMin = minAndMaxGids[0];
		long gidMax = minAndMaxGids[1];
		String minGidString = String.valueOf(gidMin);
		String maxGidString = String.valueOf(gidMax);
		
		// replace min/max holders here
		String substQ = DataConversion.replace(query,this.MIN_GID_HOLDER, minGidString);
		substQ = DataConversion.replace(substQ,this.MAX_GID_HOLDER, maxGidString);
		
		
		PreparedStatement st_ = conn.prepareStatement(substQ);
		PreparedStatement secondSt_ = null;
		try {
			secondSt_ = conn.prepareStatement(this.GET_ROLE);
			ResultSet rs_ = st_.executeQuery();
			long count = 0;
			while (rs_.next()) {
				count = rs_.getLong(1); // this is the count returned from the query
				secondSt_.setLong(1, rs_.getLong(2)); // this is the typeGid returned from the query
				ResultSet rs_2 = secondSt_.executeQuery();
				while (rs_2.next()) {
					String name = rs_2.getString(1);
					map.put(name, String.valueOf(count));						
				}
				rs_2.close();
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
			// also free up typename handle
			if (secondSt_ != null)
				secondSt_.close();
		} // finally
		return map;
     }

    /**
     * Same pattern for the indexable, searchable and big concept property templates, resolving
     * names through GET_PROPERTY. A repeated property name keeps the last count.
     */
    private HashMap getPropertiesInNamespace(int namespaceId_,boolean isLocal_,String query) throws SQLException
    {
    	HashMap map = new HashMap();
		long[] minAndMaxGids = GidGenerator.getNamespaceMaxAndMinGID(namespaceId_, isLocal_);
		long gidMin = minAndMaxGids[0];
		long gidMax = minAndMaxGids[1];
		String minGidString = String.valueOf(gidMin);
		String maxGidString = String.valueOf(gidMax);
		
		// replace min/max holders here
		String substQ = DataConversion.replace(query,this.MIN_GID_HOLDER, minGidString);
		substQ = DataConversion.replace(substQ,this.MAX_GID_HOLDER, maxGidString);
		
		
		PreparedStatement st_ = conn.prepareStatement(substQ);
		PreparedStatement secondSt_ = null;
		try {
			secondSt_ = conn.prepareStatement(this.GET_PROPERTY);
			ResultSet rs_ = st_.executeQuery();
			long count = 0;
			while (rs_.next()) {
				count = rs_.getLong(1); // this is the count returned from the query
				secondSt_.setLong(1, rs_.getLong(2)); // this is the typeGid returned from the query
				ResultSet rs_2 = secondSt_.executeQuery();
				while (rs_2.next()) {
					String name = rs_2.getString(1);
					map.put(name, String.valueOf(count));						
				}
				rs_2.close();
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
			// also free up typename handle
			if (secondSt_ != null)
				secondSt_.close();
		} // finally
		return map;
	}
    
    /**
     * Same pattern, resolving qualifier GIDs through GET_QUALIFIER. Keys are plain qualifier names
     * and values are counts, with no attached-type information.
     */
    private HashMap getQualifiersInNamespace(int namespaceId_,boolean isLocal_,String query) throws SQLException
    {
    	HashMap map = new HashMap();
		long[] minAndMaxGids = GidGenerator.getNamespaceMaxAndMinGID(namespaceId_, isLocal_);
		long gidMin = minAndMaxGids[0];
		long gidMax = minAndMaxGids[1];
		String minGidString = String.valueOf(gidMin);
		String maxGidString = String.valueOf(gidMax);
		
		// replace min/max holders here
		String substQ = DataConversion.replace(query,this.MIN_GID_HOLDER, minGidString);
		substQ = DataConversion.replace(substQ,this.MAX_GID_HOLDER, maxGidString);
		
		
		PreparedStatement st_ = conn.prepareStatement(substQ);
		PreparedStatement secondSt_ = null;
		try {
			secondSt_ = conn.prepareStatement(this.GET_QUALIFIER);
			ResultSet rs_ = st_.executeQuery();
			long count = 0;
			while (rs_.next()) {
				count = rs_.getLong(1); // this is the count returned from the query
				secondSt_.setLong(1, rs_.getLong(2)); // this is the typeGid returned from the query
				ResultSet rs_2 = secondSt_.executeQuery();
				while (rs_2.next()) {
					String name = rs_2.getString(1);
					map.put(name, String.valueOf(count));						
				}
				rs_2.close();
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
			// also free up typename handle
			if (secondSt_ != null)
				secondSt_.close();
		} // finally
		return map;
	}

    // for each qualifier gid, look up its name and key it by the name of the type it attaches to
    private HashMap getQualifiersInNamespaceWithAttachInfo(int namespaceId_,boolean isLocal_,String query) throws SQLException
    {
    	// Reads three columns per row, (count, qualifier GID, attached type name), and substitutes
    	// the namespace id as well as the GID range. This way both the namespace-scoped and the
    	// range-scoped qualifier templates work through it.
    	HashMap map = new HashMap();
		long[] minAndMaxGids = GidGenerator.getNamespaceMaxAndMinGID(namespaceId_, isLocal_);
		long gidMin = minAndMaxGids[0];
		long gidMax = minAndMaxGids[1];
		String minGidString = String.valueOf(gidMin);
		String maxGidString = String.valueOf(gidMax);
		
		// replace min/max holders here
		String substQ = DataConversion.replace(query,this.MIN_GID_HOLDER, minGidString);
		substQ = DataConversion.replace(substQ,this.MAX_GID_HOLDER, maxGidString);
		// Each template contains either the GID markers or the namespace marker. Replacing all
		// three leaves the markers a template lacks untouched.
		substQ = DataConversion.replace(substQ,this.NAMESPACE_ID_HOLDER, String.valueOf(namespaceId_));
		
		
		PreparedStatement st_ = conn.prepareStatement(substQ);
		PreparedStatement secondSt_ = null;
		try {
			secondSt_ = conn.prepareStatement(this.GET_QUALIFIER);
			ResultSet rs_ = st_.executeQuery();
			long count = 0;
			while (rs_.next()) {
				count = rs_.getLong(1); // this is the count returned from the query
				long qualGid = rs_.getLong(2);
				String qualAttach = rs_.getString(3); // this is the name attached to the count

				secondSt_.setLong(1, qualGid); // this is the typeGid returned from the query
				ResultSet rs_2 = secondSt_.executeQuery();
				while (rs_2.next()) {
					String name = rs_2.getString(1);
					// The attached type name is placed first in the key so that sorting groups
					// qualifiers by what they attach to. A duplicate key keeps the first count and
					// only prints a notice to the console.
					String mapKey = qualAttach + UNIQUE_STR + name;
					if (!map.containsKey(mapKey))
						map.put(mapKey, String.valueOf(count) + UNIQUE_STR + qualAttach);	
					else
						System.out.println("*** Key already present " + mapKey);
				}
				rs_2.close();
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
			// also free up typename handle
			if (secondSt_ != null)
				secondSt_.close();
		} // finally
		return map;
	}
    
	/**
	 * Binds the namespace id to both placeholders and returns the single count, or -1 when no row
	 * comes back; the term version below works the same way.
	 */
	private int getConceptsAssocInNamespace(int namespaceId_) throws SQLException
   {
		int count_ = -1;
		PreparedStatement st_ = conn.prepareStatement(this.GET_CONCEPT_WITH_ASSOC_IN_NAMESPACE);
		try {
			st_.setInt(1,namespaceId_);
			st_.setInt(2,namespaceId_);
			ResultSet rs_ = st_.executeQuery();
			while (rs_.next()) {
				count_ = rs_.getInt(1);
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
		} // finally
		return count_;
   }
	   
	private int getTermsAssocInNamespace(int namespaceId_) throws SQLException
      {
		int count_ = -1;
		PreparedStatement st_ = conn.prepareStatement(this.GET_TERM_WITH_ASSOC_IN_NAMESPACE);
		try {
			st_.setInt(1,namespaceId_);
			st_.setInt(2,namespaceId_);
			ResultSet rs_ = st_.executeQuery();
			while (rs_.next()) {
				count_ = rs_.getInt(1);
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
		} // finally
		return count_;
      }

    
	/**
	 * Unlike the map helpers it does no name lookup. It returns the last count read, or 0 when the
	 * query yields no row.
	 */
	private int getCountInTableForNamespace(int namespaceId_, boolean isLocal_,String query) throws SQLException
	{
		long[] minAndMaxGids = GidGenerator.getNamespaceMaxAndMinGID(namespaceId_, isLocal_);
		long gidMin = minAndMaxGids[0];
		long gidMax = minAndMaxGids[1];
		String minGidString = String.valueOf(gidMin);
		String maxGidString = String.valueOf(gidMax);
		
		// replace min/max holders here
		String substQ = DataConversion.replace(query,this.MIN_GID_HOLDER, minGidString);
		substQ = DataConversion.replace(substQ,this.MAX_GID_HOLDER, maxGidString);
		
		PreparedStatement st_ = conn.prepareStatement(substQ);
		int count = 0;
		try {
			ResultSet rs_ = st_.executeQuery();
			while (rs_.next()) {
				count = rs_.getInt(1);
			}
			rs_.close();
	
		} // try 
		finally {
			st_.close();
		} // finally
		return count;
	}
	
	
	/**
	 * Closes the shared connection first and then flushes and closes the report file; after this
	 * no statistics method can run on this connection.
	 */
	private void cleanup() throws SQLException, IOException
    {
		conn.close();
		conn=null;
		System.out.println("Disconnected");
		
		// release resources
    	if (this.out != null) {
    		this.out.flush();
    		this.out.close();
    		this.out=null;
    	}
    	// let GC clean these up
    	if (this.assoDefs != null)
    		this.assoDefs = null;
       	if (this.propDefs != null)
    		this.propDefs = null;
       	if (this.qualDefs != null)
    		this.qualDefs = null;
    }
	
	/**
	 * Writes the line to the output file (created on first use) and to the console.
	 */
	private void write(String line) throws IOException, ParseException {
		
		// The first call names and opens the file, so the name carries the time of the first
		// written line, normally the connection banner.
		if (this.out == null) {
			String s = this.sdf.format(new Date());
			// Spaces and colons become hyphens, so the pattern "yyyy-MM-dd HH:mm:ss.S" turns into
			// "yyyy-MM-dd-HH-mm-ss.S".
			s = s.replace(' ','-').replace(':','-');
			this.filename = this.OUTPUT_FILENAME + "-" + s + ".txt";
			File f = new File(this.filename);
			// The absolute path is kept so that getStats can tell the user exactly where the
			// report went.
			this.filename = f.getAbsolutePath();
			out = new FileOutputStream(this.filename); 
		}
		// Bytes use the platform default charset. No line separator is added, so callers include
		// LS themselves.
		this.out.write(line.getBytes());
		System.out.print(line);
	}
    
	/**
	 * Appends one indented line per map entry in key order. Plain maps print as "count [name]".
	 * Qualifier maps, whose values contain the separator, print the count and qualifier name and
	 * then an "Attaches to" line.
	 */
	private void printSortedObjects(StringBuffer buff, HashMap map) {
	    //sort the keys
        ArrayList al = new ArrayList();
        Set keys = map.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
        	al.add((String)it.next());
        }
        Collections.sort(al);
        for (int i = 0; i < al.size(); i++) {
        	String key = (String)al.get(i);  // this is the type name
        	String value = (String)map.get(key); // this is the count
        	if (value != null) {
        		// For example, key part_of + separator + severity with value 12 + separator +
        		// part_of prints "12 [severity]" and then "* Attaches to :  [part_of]".
        		if (value.indexOf(this.UNIQUE_STR) < 0) // differentiate between qualifiers attached to association and everything else
        			buff.append(this.LS + "        " + value + " [" + key + "]");
        		else {
        			String countName = value.substring(0, value.indexOf(this.UNIQUE_STR));
        			String attachName = value.substring(value.indexOf(this.UNIQUE_STR) + this.UNIQUE_STR.length(), value.length());
        			// in order to sort we made it so the key has something prepended
        			if (key.indexOf(this.UNIQUE_STR) > 0)
        				key = key.substring(key.indexOf(this.UNIQUE_STR) + this.UNIQUE_STR.length(), key.length());
        			// The key is stripped to the qualifier name only when the separator is found
        			// after position 0; a key that starts with the separator is printed whole.
        			buff.append(this.LS + "        " + countName + " [" + key + "]");
        			buff.append(this.LS + "            * Attaches to : " + " [" + attachName + "]");
        		}
        	}
        }
		
	}
	
    /**
     * Pairs a definition's id with its name. toString indents the name by five spaces for
     * writeDefInfo's lists.
     */
    private class IdCode {
	  	private int id = -1;
	  	private String name = "";
	  	IdCode(int i, String n) {
	  		this.id = i;
	  		this.name = n;
	  	}
	  	int getId() {
	  		return this.id;
	  	}
	  	String getName() {
	  		return this.name;
	  	}
	  	public String toString() {
	  		return "     " + this.name;
	  	}
    }
    

	  
    /**
     * Holds the statistics gathered for one namespace.
     */
    public class NamespaceStats {
    	/**
    	 * Attribute values are copied from the DTS_NAMESPACE row by the constructor and printed on
    	 * the first line of toString. Being an inner class, it uses the outer instance's LS, sdf
    	 * and printSortedObjects.
    	 */
    	private int id = -1;
    	private String name = "";
    	private String  code = "" ; 
    	private String  ref  = "" ;
    	private int   auth_id = -1 ;
    	private String  isLocal = "" ;
    	private String  permission = "" ;
    	private String hasSemType = "" ;
    	private String  type = "" ;
    	private String status = "";
    	
        /**
         * Maps from type name to count as a decimal string, filled by the outer class's helpers.
         * Each starts empty, so a section that is never set prints only its heading.
         */
        private HashMap intraAssocs = new HashMap();
        private HashMap interAssocsFrom = new HashMap();
        private HashMap interAssocsTo = new HashMap();
        private HashMap interAssocsWithin = new HashMap();
        
        private HashMap intraTermAssocs = new HashMap();
        private HashMap termProps = new HashMap();
        
        private HashMap inferredRoles = new HashMap();
        private HashMap definedRoles = new HashMap();
        
        private HashMap indexProps = new HashMap();
        private HashMap searchProps = new HashMap();
        private HashMap bigProps = new HashMap();
        
        /**
         * Single-entry maps from version name to release Timestamp, in the order getVersionInfo
         * read them.
         */
        private Vector version = new Vector();
        /**
         * These maps hold the separator-joined keys and values built by
         * getQualifiersInNamespaceWithAttachInfo, which printSortedObjects splits apart.
         */
        private HashMap conAssnQuals = new HashMap();
        private HashMap termAssnQuals = new HashMap();
        private HashMap indexConPropQuals = new HashMap();
        private HashMap searchConPropQuals = new HashMap();
        private HashMap bigConPropQuals = new HashMap();
        private HashMap termPropQuals = new HashMap();
        private HashMap synAssocs = new HashMap();
        
        // graph/classifier info
        private Vector graph = new Vector();
        
        /**
         * Authority description; empty or null suppresses the authority line in toString.
         */
        private String desc = "";
        private int conCount 	= 0;
        private int termCount = 0;
        private int conAssocCount = 0;
        private int termAssocCount = 0;

        /**
         * All the attributes of a namespace
         */
        NamespaceStats(int id_,
                String name_,
                String  code_,
                String  ref_ ,
                int auth_ ,
                String  isLocal_ ,
                String  permission_ ,
                String hasSemanticInfo_ ,
                String  type_ ) {
        			this.id = id_;
        			this.name = name_;
        			this.code = code_;
        			this.ref = ref_;
        			this.auth_id = auth_;
        			this.isLocal = isLocal_;
        			this.permission = permission_;
        			this.hasSemType = hasSemanticInfo_;
        			this.type = type_;
        			
        }
        
        public String getName() {
        	return this.name;
        }
        
        public void setAuthDesc(String desc_) {
        	this.desc = desc_;
        	
        }
        public void setConceptCount(int count_) {
        	this.conCount = count_;
        	
        }
        public void setTermCount(int count_) {
        	this.termCount = count_;
        	
        }
        public void setConAssocCount(int count_) {
        	this.conAssocCount = count_;
        	
        }
        public void setTermAssocCount(int count_) {
        	this.termAssocCount = count_;
        	
        }
        
        
        public void setIntraAssociations(HashMap map_) {
        	this.intraAssocs = map_;
        }
        
        
        public void setInterAssociationsFrom(HashMap map_) {
        	this.interAssocsFrom = map_;
        }
    
        public void setInterAssociationsTo(HashMap map_)  {
        	this.interAssocsTo = map_;
        }
        
        public void setInterAssociationsWithin(HashMap map_)  {
        	this.interAssocsWithin = map_;
        }
        
        
        public void setIntraTermAssociations(HashMap map_) {
        	this.intraTermAssocs = map_;
        }
        
        public void setTermProperties(HashMap props) {
        	this.termProps = props;
        }


        public void setInferredRoles(HashMap map_) {
        	this.inferredRoles = map_;
        }
        
        
        public void setDefinedRoles(HashMap map_) {
        	this.definedRoles = map_;
        }
        
        public void setIndexProperties(HashMap props) {
        	this.indexProps  = props;
        }
        
        public void setSearchProperties(HashMap props) {
        	this.searchProps  = props;
        }
        
        public void setBigProperties(HashMap props) {
        	this.bigProps = props;
        }
        
        
        /**
         * Expects the vector built by getVersionInfo; toString casts each element to HashMap and
         * each value to Timestamp.
         */
        public void setVersion(Vector map_) {
        	this.version = map_;
        }
        
        /**
         * Expects either an empty vector or pairs of version String and Long size, as getGraphInfo
         * builds them.
         */
        public void setGraph(Vector g) {
        	this.graph = g;
        }
        
        public Vector getGraph() {
        	return this.graph;
        }
        
        
        
        public void setConceptAssnQualfiers(HashMap map_) {
        	this.conAssnQuals = map_;
        }
        
        public void setTermAssnQualfiers(HashMap map_) {
        	this.termAssnQuals = map_;
        }
        
        public void setIndexConPropQualfiers(HashMap map_) {
        	this.indexConPropQuals = map_;
        }
        
        public void setSearchConPropQualfiers(HashMap map_) {
        	this.searchConPropQuals = map_;
        }
  
        public void setBigConPropQualfiers(HashMap map_) {
        	this.bigConPropQuals = map_;
        }
        
        public void setTermPropQualfiers(HashMap map_) {
        	this.termPropQuals = map_;
        }
        
        public void setSynonymousAssociations(HashMap map_) {
        	this.synAssocs = map_;
        }
        
        public void setImportStatus(String s) {
        	this.status = s;
        }
        
         
        /**
         * Builds the report body in a fixed order: attributes, versions, import status, concept
         * totals and associations, roles, properties, term figures, qualifiers and synonyms. Each
         * map section prints its heading even when it is empty.
         */
        public String toString() {
        	StringBuffer buff = new StringBuffer();
        	buff.append(LS + "--------------------------------------------------------------------" + LS);
        	buff.append(LS + "Namespace: " + LS);
        	buff.append("Name=\"" + this.name + "\", id=" + this.id + ", code=" + this.code + ", referenceBy=" + this.ref + ", auth_id=" + this.auth_id + ", type=" + this.type + ", permission=" + this.permission + ", isLocal=" + this.isLocal + ", hasSemanticType=" + this.hasSemType);
        	if (this.desc != null && !this.desc.equals(""))
        		buff.append(LS + "    Where authority = \"" + this.desc + "\"");
        		
        	buff.append(LS + "    * Versions : ");
        	
        	String latestV = "";
        	
        	// Versions keep their release-date order across entries; the key sort only orders
        	// names inside a single map, which holds one entry.
        	for (int x = 0; x < version.size(); x++) {
        		HashMap map = (HashMap)version.get(x);
        		
        		ArrayList al = new ArrayList();
        		Set set = map.keySet();
        		Iterator iter = set.iterator();
        		while (iter.hasNext()) {
        			String key = (String)iter.next();
        			al.add(key);
        		}
        		if (al.size() > 0)
    	        {
        			Collections.sort(al);
    	        }
        		for (int i = 0; i < al.size(); i++) {
        			String key = (String)al.get(i);
        			java.sql.Timestamp rd = (java.sql.Timestamp)map.get(key);
        			String s = sdf.format(new java.sql.Date(rd.getTime()));
        			buff.append(LS + "        " + key + " [" + s + "]");
        			// Left holding the name of the last version printed, which is the latest by
        			// release date; it labels the import status line below.
        			latestV = key;
        		}
        		
        	}
        	
        	if (this.status != null && !this.status.equals(""))
        		buff.append(LS + "    * Import Status for Version[" + latestV + "] : " + this.status);
        	
        	// A count of 0 or -1 prints no total, but the association sections below are still
        	// written.
        	if (conCount > 0)
        		buff.append(LS + "    * Total concepts = " + conCount);
        	buff.append(LS + "    * INTRA source associations : ");
        	printSortedObjects(buff, this.intraAssocs);
        	
        	buff.append(LS + "    * CROSS source associations ( FROM THIS NAMESPACE ):");
        	printSortedObjects(buff, this.interAssocsFrom);
        	
        	buff.append(LS + "    * CROSS source associations ( TO THIS NAMESPACE ): ");
        	printSortedObjects(buff, this.interAssocsTo);
        	
        	buff.append(LS + "    * CROSS source associations ( STORED IN THIS NAMESPACE ): ");
        	printSortedObjects(buff, this.interAssocsWithin);
        	
        	buff.append(LS + "    * INFERRED roles : ");
        	printSortedObjects(buff, this.inferredRoles);
        	
        	buff.append(LS + "    * DEFINED roles : ");
        	printSortedObjects(buff, this.definedRoles);

	        buff.append(LS + "    * Indexable properties : ");
	        printSortedObjects(buff, this.indexProps);
	        
	        buff.append(LS + "    * Searchable properties : ");
	        printSortedObjects(buff, this.searchProps);
	        
	        buff.append(LS + "    * Big properties : ");
	        printSortedObjects(buff, this.bigProps);
	        
	        // Only the total-terms line depends on termCount; the term association and term
	        // property sections below are appended whatever the count.
	        if (termCount > 0)
	        	buff.append(LS + "    * Total terms = " + termCount);
        		buff.append(LS + "    * Term Associations : ");
        		printSortedObjects(buff, this.intraTermAssocs);
        		buff.append(LS + "    * Term Properties : ");
    	        printSortedObjects(buff, this.termProps);
	        
	        
	        
	        buff.append(LS + "    * Term Association Qualfiers : ");
	        printSortedObjects(buff, this.termAssnQuals);
	        
	        buff.append(LS + "    * Term Property Qualfiers : ");
	        printSortedObjects(buff, this.termPropQuals);
	        
	        buff.append(LS + "    * Concept Association Qualfiers : ");
	        printSortedObjects(buff, this.conAssnQuals);
	       
	        buff.append(LS + "    * Concept Indexable Property Qualfiers : ");
	        printSortedObjects(buff, this.indexConPropQuals);
	        
	        buff.append(LS + "    * Concept Searchable Property Qualfiers : ");
	        printSortedObjects(buff, this.searchConPropQuals);
	        
	        buff.append(LS + "    * Concept Big Property Qualfiers : ");
	        printSortedObjects(buff, this.bigConPropQuals);
	        
	        buff.append(LS + "    * Synonymous Term Associations : ");
	        printSortedObjects(buff, this.synAssocs);
	        
        	return buff.toString();
        }
    }
    
	  /**
	   * Returns the relative directory kb/load/ built with the platform separator, so it resolves
	   * against the working directory.
	   */
	  private static final String getKBLoadDir()
	  {
		String sep = File.separator;
		return "kb"+sep+"load"+sep;
	  }
}
