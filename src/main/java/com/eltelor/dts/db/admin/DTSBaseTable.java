/*
 * Exports, imports, publishes, deletes and reports DTS table content as delimited files, using SQL
 * fetched from the DAO by table and key, with [[...]] placeholders filled from static namespace
 * and version state. Static entry points load a per-table subclass by reflection, run a process
 * method and commit targetConn. Process methods walk getNamespacesList(), switch the shared state
 * with reset() and getNamespaceParams(name), resolve a file through getDataDirectory and hand a
 * reader or writer to a handler such as TableExporter or TableImporter. The state is static, so
 * reset() must precede each namespace switch, and setProperty values must exist before
 * replaceVarHolders runs.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.db.BaseTable;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.IIDGenerator;
import com.eltelor.dts.common.NspIIDGenerator;
import com.eltelor.dts.db.admin.data.DataConversion;
import com.eltelor.dts.db.admin.data.handler.ExtractorFormat;
import com.eltelor.dts.db.admin.data.handler.GraphAdministrator;
import com.eltelor.dts.db.admin.data.handler.LocalContentRestoreReporter;
import com.eltelor.dts.db.admin.data.handler.TableContentChangeReporter;
import com.eltelor.dts.db.admin.data.handler.TableDeleter;
import com.eltelor.dts.db.admin.data.handler.TableExporter;
import com.eltelor.dts.db.admin.data.handler.TableImporter;
import com.eltelor.dts.db.admin.data.handler.TablePublisher;
import com.eltelor.dts.db.admin.table.TableDTS_CONCEPT_ASSN_ARCHIVE;
import com.eltelor.dts.db.admin.table.TableDTS_TERM_ARCHIVE;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 *
 * Base class for generic Table object.
 *
 * This class defines DTS specific database functionality
 * in addition to common functionality for all dts tables.
 * 
 */
public class DTSBaseTable extends BaseTable
{ 
	// Namespace Related.
	protected static String             authority;
	/**
	 * Authority id of the current namespace, read from the fifth column of its DTS_NAMESPACE row
	 * by getNamespaceParams and substituted for [[AUTHORITY_ID]]; reset() sets it to -1.
	 */
	protected static int                authorityId;
	/**
	 * Concept type set through setConceptType. processPublish throws for a missing contentType
	 * property only while this is non-empty, and reset() empties it.
	 */
	protected static String             conceptType;
	protected static String             namespace;
	/**
	 * Id of the namespace being processed, shared by every table instance. reset() sets it to -1,
	 * and getNamespaceParams overwrites it only when a row is found. Paths and placeholders read
	 * it, so a value below NAMESPACE_ID_MIN_THRESHOLD means the current name was not found.
	 */
	protected static int                nameSpaceId;
	/**
	 * Overwritten from the ninth namespace column by getNamespaceParams and written into content
	 * config files as namespaceType.
	 */
	protected static String             namespaceType = "local";
	/**
	 * Set from the IS_LOCAL column ("T" gives true) by getNamespaceParams and isLocalNS. It is
	 * passed to GidGenerator.getNamespaceMaxAndMinGID to choose the gid range of the namespace;
	 * setLocalNamespaceFlag leaves it alone.
	 */
	protected static boolean			localNamespaceFlag = false;
	protected static String 			hasSemanticTypes = "F";
	
	/**
	 * Class name of the ExtractorFormat that initExtractor instantiates by reflection; an empty
	 * value makes the export and report methods skip their work.
	 */
	protected static String			    extractorFormatClass = "com.eltelor.dts.db.admin.data.handler.DelimitedFormat";
	/**
	 * Field delimiter handed to every exporter, importer, deleter and reporter.
	 * getVersionInfoFromCDF uses a literal tab instead, so the DTS_VERSION file is read
	 * tab-delimited whatever this holds.
	 */
	protected static String      		extractDelimiter = "\t";
	/**
	 * Root of the data tree; getDataDirectory falls back to the user.dir system property while
	 * this is empty.
	 */
	protected static String				extractDirectory = "";
	/**
	 * Passed as fileExt to the delete helpers; data file names take their extension from the
	 * category in getDataDirectory.
	 */
	protected static String				fileExtension = ".txt";	
	/**
	 * "DATA" runs the import and delete statements, and "SQL" makes processTableImport call
	 * importer.updateTable; both comparisons ignore case.
	 */
	protected static String				importType = "DATA";
	
	/**
	 * Per-instance path last resolved by the graph check in processTableImport, by
	 * dropIndexConstraints and by dropIndexDisableConstr; most methods use a local variable of the
	 * same name instead.
	 */
	String								fileName = null;		

	/**
	 * Tokens searched for in DAO statements. replaceVarHolders swaps each one for the current
	 * value, so "WHERE NAMESPACE_ID = [[NAMESPACE_ID]]" with nameSpaceId 7 becomes "WHERE
	 * NAMESPACE_ID = 7"; TABLE_NAMES use the same token inside table names.
	 */
	protected static String             NAMESPACE_ID_HOLDER = "[[NAMESPACE_ID]]";
	protected static String             AUTHORITY_ID_HOLDER = "[[AUTHORITY_ID]]";
	protected static String             NEW_VERSION_IN_HOLDER = "[[NEW_VERSION_IN]]";
	protected static String             VERSION_IN_HOLDER = "[[VERSION_IN]]";
	protected static String             VERSION_OUT_HOLDER = "[[VERSION_OUT]]";
	/**
	 * Replaced with the lower and upper gid bounds that GidGenerator returns for the current
	 * namespace id and localNamespaceFlag.
	 */
	protected static String             MIN_GID_HOLDER = "[[MIN_GID]]";
	protected static String             MAX_GID_HOLDER = "[[MAX_GID]]";
	protected static String             NEW_CONTENT_HOLDER = "[[NEW_CONTENT]]";
	protected static String             ARCHIVE_IID_HOLDER = "[[ARCHIVE_IID]]";
	protected static String             VERSION_IN_STR_HOLDER = "[[VERSION_IN_STR]]";
	protected static String             VERSION_OUT_STR_HOLDER = "[[VERSION_OUT_STR]]";
	/**
	 * Replaced from otherProperties, where processMappings stores the bounds under these very
	 * strings as keys; for a namespace named "ALL" the pair is 0 and Long.MAX_VALUE.
	 */
	protected static String				SOURCE_MIN_GID_HOLDER = "[[SOURCE_MIN_GID]]";
	protected static String				SOURCE_MAX_GID_HOLDER = "[[SOURCE_MAX_GID]]";
	protected static String				TARGET_MIN_GID_HOLDER = "[[TARGET_MIN_GID]]";
	protected static String				TARGET_MAX_GID_HOLDER = "[[TARGET_MAX_GID]]";
	protected static String				ASSN_MIN_GID_HOLDER = "[[ASSN_MIN_GID]]";
	protected static String				ASSN_MAX_GID_HOLDER = "[[ASSN_MAX_GID]]";
	/**
	 * Replaced only by replaceVarPostQuery, with an instance id from the namespace IID generator
	 * for the table.
	 */
	protected static String 			MAX_IID_HOLDER = "[[MAX_IID]]";
	/**
	 * Replaced with String.replace in syncTableSeqForLocalNamespace, using the IID range of the
	 * namespace, rather than through replaceVarHolders.
	 */
	protected static String 			NAMESPACE_MAX_IID_VALUE = "[[NAMESPACE_MAX_IID_VALUE]]";
	protected static String 			NAMESPACE_MIN_IID_VALUE = "[[NAMESPACE_MIN_IID_VALUE]]";    

	/**
	 * DAO statement keys. The variants ending in 1 are chosen only for DTS_ROLE_TYPE and
	 * DTS_ROLE_TYPE_ARCHIVE while DbContentMgr.SCHEMA_VERSION is "3.2".
	 */
	protected static String				EXPORT_MAPPING_FULL_STMT = "EXPORT_MAPPINGS_FULL";
	protected static String				EXPORT_MAPPING_NEW_STMT = "EXPORT_MAPPINGS_NEW";
	protected static String				EXPORT_MAPPING_DELETE_STMT = "EXPORT_MAPPINGS_DELETED";
	protected static String 			EXPORT_STATEMENT = "EXPORT";
	protected static String 			EXPORT_STATEMENT1 = "EXPORT1";
	protected static String 			EXPORT_NEW_STATEMENT ="EXPORT_NEW";
	protected static String 			EXPORT_NEW_STATEMENT1 ="EXPORT_NEW1";
	protected static String 			EXPORT_DELETED_STATEMENT ="EXPORT_DELETED";
	protected static String 			EXPORT_DELETED_STATEMENT1 ="EXPORT_DELETED1";
	protected static String				EXPORT_NOT_RETIRED_STATEMENT ="EXPORT_NOT_RETIRED";
	protected static String				EXPORT_NOT_RETIRED_STATEMENT1 ="EXPORT_NOT_RETIRED1";
	/**
	 * Key of the statement that returns the largest IID inside a namespace range, read by
	 * syncTableSeqForLocalNamespace.
	 */
	protected static String				GET_MAX_IID_IN_TABLE ="GET_MAX_IID_IN_TABLE";
	
	/**
	 * Import-side keys: IMPORT for full loads, IMPORT_NEW_ARCHIVE with IMPORT_NEW_BASE for diff
	 * inserts, and RETIRE_ARCHIVE with DELETE_BASE for diff deletions.
	 */
	protected static String 			IMPORT_STATEMENT ="IMPORT";
	protected static String 			IMPORT_STATEMENT1 ="IMPORT1";	
	protected static String 			IMPORT_NEW_BASE_STATEMENT = "IMPORT_NEW_BASE";
	protected static String 			IMPORT_NEW_BASE_STATEMENT1 = "IMPORT_NEW_BASE1";
	protected static String 			IMPORT_NEW_ARCHIVE_STATEMENT ="IMPORT_NEW_ARCHIVE";
	protected static String 			IMPORT_NEW_ARCHIVE_STATEMENT1 ="IMPORT_NEW_ARCHIVE1";
	protected static String 			RETIRE_ARCHIVE_STATEMENT = "RETIRE_ARCHIVE";
	protected static String 			RETIRE_ARCHIVE_STATEMENT1 = "RETIRE_ARCHIVE1";
	protected static String 			DELETE_BASE_STATEMENT ="DELETE_BASE";
	protected static String 			DELETE_BASE_STATEMENT1 ="DELETE_BASE1";
	/**
	 * Under this key the DAO holds a table name rather than SQL. It names the companion table that
	 * getBaseTableName returns and whose indexes and constraints are dropped together with those
	 * of the table.
	 */
	protected static String 			BASE_TABLE_NAME = "BASE_TABLE_NAME";
	protected static String 			BASE_TABLE_IMPORT_STATEMENT  ="BASE_TABLE_IMPORT";
	protected static String 			BASE_TABLE_IMPORT_STATEMENT1  ="BASE_TABLE_IMPORT1";
	protected static String				PUBLISH_FULL_STATEMENT = "PUBLISH_FULL";
	protected static String				PUBLISH_FULL_STATEMENT1 = "PUBLISH_FULL1";
	protected static String				PUBLISH_NEW_STATEMENT = "PUBLISH_NEW";
	protected static String				PUBLISH_NEW_STATEMENT1 = "PUBLISH_NEW1";
	protected static String 			PUBLISH_RETIRED_STATEMENT = "PUBLISH_RETIRED";
	protected static String				PUBLISH_RETIRED_STATEMENT1 = "PUBLISH_RETIRED1";
	/**
	 * Property key whose value prefixes staging objects: synchStagingGlobalSeq appends "." to it,
	 * and replaceVarHolders puts it in place of [[NEW_CONTENT]].
	 */
	protected static String				NEW_CONTENT_TAG = "newContent";
	/**
	 * Values of the third element of a namespace list entry in mapping runs. They are also keys of
	 * the Properties that getDataDirectory turns into the "-source-target" file suffix.
	 */
	public    static String				SOURCE_TAG = "source";
	public    static String				TARGET_TAG = "target";
	public    static String				ASSOCIATION_TAG = "association";
	
	/**
	 * Set by setVersion and overwritten by getLastestVersionIn with the name of the latest version
	 * row it picks.
	 */
	protected static String             version;
	/**
	 * Filled by createVersionIn; versionGId is also the value bound into DELETE_VERSION_ROWS by
	 * processDbAdmin.
	 */
	protected static int                versionId;
	protected static long               versionGId;
	/**
	 * Overwritten from the seventh namespace column; syncTableSeqForLocalNamespace acts only when
	 * it equals "T".
	 */
	protected static String             accessMode;
	
	/**
	 * Cached gid of the version named by the newVersionIn property; -1 means not looked up yet,
	 * and reset() restores that. processTableDelete and processMapDelete pass it to the deleter.
	 */
	protected static long               newVersionInGid    = -1;
	/** gids of other version names looked up through getVersionInGid(String), cleared by reset() */
	protected static Hashtable          otherVersionGids   = new Hashtable();
	/**
	 * Name of the incoming version. createVersionIn stores it as the version name,
	 * replaceVarHolders puts it in [[VERSION_IN_STR]], and report file names include it; reset()
	 * does not clear it.
	 */
	protected static String             versionIn;
	protected static String             versionOut;
	
	/**
	 * Gids cached by getVersionInGid() and getVersionOutGid(). addVersionInfo assigns both
	 * directly during publishing, and reset() returns them to -1.
	 */
	protected static long               versionInGid = -1L;
	protected static long               versionOutGid = -1L;
	/**
	 * Gid of the NOT_RETIRED version row, filled by checkRetiredEntry. reset() does not clear it;
	 * getNotRetiredVersionGID(int) sets it back to -1 after each use.
	 */
	protected static long               notRetiredVersionGID  = -1L;
	
	/**
	 * Configuration values shared by all instances and read with getProperty. Being a Hashtable,
	 * it throws NullPointerException when setProperty is given a null value.
	 */
	protected static Hashtable 			otherProperties = new Hashtable();
	
	/**
	 * Property keys naming the definition and output files.
	 */
	public static String 				DEF_FILE_TAG = "defFile";
	public static String 				OUT_FILE_TAG = "outFile";
	
	/**
	 * Values of the contentType property that processExport, processImport and processPublish
	 * switch on.
	 */
	public static String 				FULL_CONTENT = "full";
	public static String 				FULL_NOT_RETIRED_CONTENT = "full-not-retired";
	public static String 				DIFF_CONTENT = "diff";
	
	/**
	 * contentType values that select the mapping export and import paths.
	 */
	public static String 				FULL_MAP_CONTENT = "fullMap";
	public static String 				DIFF_MAP_CONTENT = "diffMap";
	
	protected static Map completeKindGIDMap;
	protected static Map kindGIDMap;
	protected static Map conceptGIDMap;
	protected static Map propertyGIDMap;
	protected static Map roleGIDMap;
	protected static Map rangeMap;
	
	protected static Map propBaseArchMap;
	
	protected static Map associationGIDMap;
	protected static Map qualifierGIDMap;
	protected static Map conAssoIIDMap;
	protected static Map conRoleIIDMap;	
	protected static Map indexConPropIIDMap;
	protected static Map searchConPropIIDMap;
	protected static Map bigConPropIIDMap;
	
	protected static Map valueSizeMap;
	
	protected static HashMap snomedConceptGIDMap;
	protected static HashMap snomedIcdMap;

	protected static final int DUMMY_VERSION = 0;
	
	/**
	 * Filled once when the class loads. valueSizeMap turns a size code into a letter, rangeMap
	 * turns the letter into a concept property table, and propBaseArchMap turns that table into
	 * its archive. For "1" the chain is "S", then DTS_SEARCHABLE_CON_PROP, then
	 * DTS_SEARCHABLE_CON_PROP_ARCH.
	 */
	static 
	{
		rangeMap = new HashMap();
		rangeMap.put("I" , "DTS_INDEXABLE_CONCEPT_PROPERTY");
		rangeMap.put("S" , "DTS_SEARCHABLE_CON_PROP");
		rangeMap.put("B" , "DTS_BIG_CONCEPT_PROPERTY");
		
		propBaseArchMap = new HashMap();
		propBaseArchMap.put("DTS_INDEXABLE_CONCEPT_PROPERTY", "DTS_INDEXABLE_CON_PROP_ARCHIVE");
		propBaseArchMap.put("DTS_SEARCHABLE_CON_PROP", "DTS_SEARCHABLE_CON_PROP_ARCH");
		propBaseArchMap.put("DTS_BIG_CONCEPT_PROPERTY", "DTS_BIG_CON_PROP_ARCH");
		
		valueSizeMap = new HashMap();
		valueSizeMap.put("0" , "I");
		valueSizeMap.put("1" , "S");
		valueSizeMap.put("2" , "B");
		
		// Labels for the mapping codes "0" to "4".
		snomedIcdMap = new HashMap();
		snomedIcdMap.put("0", "Unmappable");
		snomedIcdMap.put("1", "One to one");
		snomedIcdMap.put("2", "Narrow to Broad");
		snomedIcdMap.put("3", "Broad to Narrow");
		snomedIcdMap.put("4", "Partial overlap");		
	}
	
	/**
	 * Parses the fixed release date that checkRetiredEntry gives the NOT_RETIRED version row; the
	 * pattern has to match that literal.
	 */
	static SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	
	/**
	 * Lookups used by getNamespaceId, the version gid getters and getNamespaceParams.
	 */
	static String GET_NAMESPACE_ID       = "SELECT ID FROM DTS_NAMESPACE WHERE NAME = ?";
	static String GET_VERSION_GID        = "SELECT GID FROM DTS_VERSION WHERE NAME = ? and NAMESPACE_ID = ?";
	/**
	 * getNamespaceParams reads this SELECT * by column position: 1 id, 2 name, 5 authority id, 6
	 * local flag, 7 access mode, 8 semantic types, 9 namespace type. The column order of
	 * DTS_NAMESPACE must therefore stay as it is.
	 */
	static String GET_NAMESPACE_ALL      = "SELECT * FROM DTS_NAMESPACE WHERE NAME = ?";
	
	/**
	 * Categories double as file extensions and directory choosers in getDataDirectory. "full",
	 * "new" and "del" go under the namespace id, the three map categories under mapping, and "rep"
	 * under report.
	 */
	public static 	String  CATEGORY_FULL = "full";
	public static 	String  CATEGORY_NEW = "new";
	public static 	String  CATEGORY_DEL = "del";
	public static 	String  CATEGORY_MAP_FULL = "map";
	public static 	String  CATEGORY_MAP_NEW = "mapnew";
	public static 	String  CATEGORY_MAP_DELETE = "mapdel";
	public static 	String  CATEGORY_REP = "rep";
	public static 	String  CATEGORY_PROPERTY = "property";
	
	/**
	 * Read through getAllowImportWithoutGraph by processTableImport before DTS_CLASSIFIER_GRAPH is
	 * loaded. setAllowImportWithoutGraph sets it to true only for the text "true", in any case.
	 */
	private static boolean allowImportWithoutGraph = true;
	
	/**
	 * Name of the placeholder version that checkRetiredEntry creates; the version listings in
	 * getVersionInfoFromKB and getLastestVersionIn leave it out.
	 */
	public static String NOT_RETIRED_STR = "NOT_RETIRED"; 
	public static String VERSION_NUM_STR = "versionNumber";
	
	/**
	 * Filled by processTableImport from the DTS_NAMESPACE_LINKAGE file when the importer reports
	 * both a namespace id and a latest version.
	 */
	public static String SUBS_NAMESPACE_ID_STR = "";
	public static String SUBS_VERSION_STR = "";
	
	/**
	 * Becomes true once addVersionInfo has created the incoming version. Later tables published in
	 * the same run then accept the now-existing version instead of throwing.
	 */
	static boolean versionAdded = false;
	
	/**
	 * Smallest valid namespace id; anything lower counts as an unresolved namespace.
	 */
	public static int NAMESPACE_ID_MIN_THRESHOLD = 1;
	/**
	 * deleteNamespace counts the rows a statement will remove and disables the table's constraints
	 * around that statement when the count is 50 or more.
	 */
	protected int CRITICAL_NUM_TO_DROP_CONSTRAINT = 50;
	
	/**
	 * Makes the already-published check in addVersionInfo run for the first full-publish table
	 * only.
	 */
	private static boolean firstTableProcessed = false;
	/**
	 * Resume controller of the import or delete pass in progress; cleanupResumeController deletes
	 * its status after the pass has returned normally.
	 */
	private ResumeController rc = null;
	
	/**
	 * Created on first use by getGlobalUniqueInstanceIdentifier and shared by all instances.
	 * resetIIDGenerator drops it, and synchAllSequences does nothing while it is null.
	 */
	private static NspIIDGenerator nspSeqGen = null; 
			
	// variables for drop/add index/constraints
	protected static int numSourceRecords = 10000;
	/**
	 * getDropConstraintsIndexes drops constraints only when the source has more than
	 * numSourceRecords rows and the target fewer than numTargetRecords. dropIndexLimit is the
	 * percentage threshold used by kbcontentDropConstraints.
	 */
	protected static int numTargetRecords = 5000000;
	protected static int dropIndexLimit = 25;
	
	private String FS = System.getProperty("file.separator");
	private String LS = System.getProperty("line.separator");
	
	/**
	 * Extractor built by initExtractor and cached per instance; once set, it is returned whatever
	 * class name a later call passes.
	 */
	private Object extractorFormatClassObj = null;
	
	/**
	 * DAO table name and keys used for the local namespace checks.
	 */
	private static String DTS_NAMESPACE_TABLE = "DTS_NAMESPACE";
	private static String GET_IS_LOCAL = "GET_IS_LOCAL";
	private static String GET_LOCAL_NS_COUNT = "GET_LOCAL_NS_COUNT";
	/**
	 * DAO table name under which the backup, restore and report statements for local content are
	 * kept.
	 */
	private static String DTS_LOCAL_BACKUP_TABLE = "DTS_LOCAL_CONTENT_BACKUP_TEMP";
	private static String CREATE_TABLE = "CREATE_TABLE";
	/**
	 * The five recovery tables, matched by position to the CREATE_TABLEn, CREATE_INDEXn and
	 * DROP_INDEXn keys, where n is one higher than the index. replaceVarHolders fills in the
	 * namespace id, so namespace 12 gives DTS_12_RECOVERY_ASSOCIATION.
	 */
	private static String TABLE_NAMES[] = {"DTS_[[NAMESPACE_ID]]_RECOVERY_ASSOCIATION", 
											"DTS_[[NAMESPACE_ID]]_RECOVERY_SYNONYM",
											"DTS_[[NAMESPACE_ID]]_RECOVERY_ROLE",
											"DTS_[[NAMESPACE_ID]]_RECOVERY_CONCEPT",
											"DTS_[[NAMESPACE_ID]]_RECOVERY_PROPANDQUAL"};
	
	private static String TRUNCATE_TABLE = "TRUNCATE_TABLE";
	/**
	 * Run in this order by backupLocalContent to copy local rows into the recovery tables.
	 */
	private static String INSERT_STATEMENTS[] = {"INSERT_CONCEPT_ASSOCIATION", "INSERT_TERM_ASSOCIATION", "INSERT_SYNONYM",
												 "INSERT_DEFINING_ROLE", "INSERT_DEFINING_CONCEPT", "INSERT_CONCEPT_PROPERTY",
												 "INSERT_TERM_PROPERTY", "INSERT_CON_ASSN_QUALIFIER", "INSERT_TERM_ASSN_QUALIFIER",
												 "INSERT_CON_PROP_QUALIFIER", "INSERT_TERM_PROP_QUALIFIER"};
	
	private static String CREATE_INDEX = "CREATE_INDEX";
	private static String DROP_INDEX = "DROP_INDEX";	
	/**
	 * Run by cleanExistData before any restore statement.
	 */
	private static String CLEAN_STATEMENTS[] = {"CLEAN_SYNONYM", "CLEAN_ROLE", "CLEAN_CONCEPT", "CLEAN_ASSOCIATION",
												"CLEAN_PROPERTY", "CLEAN_ASSN_QUALIFIER", "CLEAN_PROP_QUALIFIER"};
	
	/**
	 * Paired by index with UPDATE_TEMP_STATEMENTS in restoreLocalData, which walks the length of
	 * this array. Both hold 13 keys and must stay the same length and order.
	 */
	private static String RESTORE_STATEMENTS[] = {"RESTORE_SYNONYM", "RESTORE_ROLE", "RESTORE_CONCEPT",
												  "RESTORE_CONCEPT_ASSOCIATION", "RESTORE_TERM_ASSOCIATION",
												  "RESTORE_CON_ASSN_QUAL", "RESTORE_TERM_ASSN_QUAL",
												  "RESTORE_INDEX_CON_PROP", "RESTORE_SEARCH_CON_PROP",
												  "RESTORE_TERM_PROP", "RESTORE_INDEX_CON_PROP_QUAL",
												  "RESTORE_SEARCH_CON_PROP_QUAL", "RESTORE_TERM_PROP_QUAL"};
	
	private static String UPDATE_TEMP_STATEMENTS[] = {"UPDATE_TEMP_SYNONYM", "UPDATE_TEMP_ROLE", "UPDATE_TEMP_CONCEPT"
												,"UPDATE_TEMP_CONCEPT_ASSOCIATION", "UPDATE_TEMP_TERM_ASSOCIATION", 
												 "UPDATE_TEMP_CON_ASSN_QUAL", "UPDATE_TEMP_TERM_ASSN_QUAL",
												 "UPDATE_TEMP_INDEX_CON_PROP", "UPDATE_TEMP_SEARCH_CON_PROP",
												 "UPDATE_TEMP_TERM_PROP", "UPDATE_TEMP_INDEX_CON_PROP_QUAL", 
												 "UPDATE_TEMP_SEARCH_CON_PROP_QUAL", "UPDATE_TEMP_TERM_PROP_QUAL"};
	
	/**
	 * Section titles of the restore report; getRestoredReport picks the statement array by the
	 * header index, 0 to 3.
	 */
	private static String REPORT_HEADERS[] = {"Restored Concepts", "Deleted Concepts", "Restored Terms", "Deleted Terms"};
	
	private static String REPORT_RESTORED_CONCEPTS_STATEMENTS[] = {"REPORT_FROM_CON_ASSN_RESTORED", "REPORT_TO_CON_ASSN_RESTORED",
	                                                               "REPORT_DEFINING_CONCEPT_RESTORED", "REPORT_DEFINING_ROLE_RESTORED",
	                                                               "REPORT_TO_LOCAL_SYN_RESTORED", "REPORT_CONCEPT_PROP_RESTORED"};
	
	private static String REPORT_DELETED_CONCEPTS_STATEMENTS[] = {"REPORT_FROM_CON_ASSN_DELETED", "REPORT_TO_CON_ASSN_DELETED",
	                                                               "REPORT_DEFINING_CONCEPT_DELETED", "REPORT_DEFINING_ROLE_DELETED",
	                                                               "REPORT_TO_LOCAL_SYN_DELETED", "REPORT_CONCEPT_PROP_DELETED"};
	
	private static String REPORT_RESTORED_TERMS_STATEMENTS[] = {"REPORT_FROM_TERM_ASSN_RESTORED", "REPORT_TO_TERM_ASSN_RESTORED",
															  "REPORT_FROM_LOCAL_SYN_RESTORED", "REPORT_TERM_PROP_RESTORED"};
	
	private static String REPORT_DELETED_TERMS_STATEMENTS[] = {"REPORT_FROM_TERM_ASSN_DELETED", "REPORT_TO_TERM_ASSN_DELETED",
															"REPORT_FROM_LOCAL_SYN_DELETED", "REPORT_TERM_PROP_DELETED"};	
	
	/**
	 * Per-instance switch for logDuplicateInfo. processPublish sets it true for full and false for
	 * diff content, and the first logged message turns it off.
	 */
	private boolean firstTime = true;
	protected String tableName;
	
/**
 * Constructor.
 *
 */
	protected DTSBaseTable(Connection connection, String key, DBSystemConfig databaseConfig, Map row) throws SQLException {
		// Hands the connection, table key, configuration and row to BaseTable.
		super( connection, key, databaseConfig, row );
	}
/**
 * Default Constructor.
 *
 */
	protected DTSBaseTable() throws SQLException {
		
	}
	
/**
 * Clear reference variables for a new namespace configuration element.
 *
 */
public static void reset() {
	// Clears the namespace id, authority id, concept type and cached version gids so the next
	// lookups query the database again. The version names, localNamespaceFlag,
	// notRetiredVersionGID and otherProperties keep their values.
	authorityId = -1;
	conceptType = "";
	namespace = "";
	nameSpaceId = -1;
	versionInGid = -1L;
	versionOutGid = -1L;
	newVersionInGid = -1L;
	otherVersionGids.clear();
}

/**
 * Loads the namespace row for the name left by setNamespace, once BaseTable has a connection.
 */
protected void postConnectionValidation() throws SQLException
{
   // Do common post connection stuff
   getNamespaceParams();
}

/**
 * Reads every CON and KIND pair of COMPLETE_KIND from sourceConn into the map as Integer keys and
 * values; a repeated CON keeps the last KIND read.
 */
protected void translateCompelteKindGID(Map map) throws SQLException
	{
       Statement sm = sourceConn.createStatement();
       ResultSet rs = sm.executeQuery("select CON, KIND from COMPLETE_KIND");

       int con = -1;
       int kind = -1;

       while (rs.next()) 
       {
       		con = rs.getInt(1);
       		kind = rs.getInt(2);
       
        	map.put (new Integer(con),new Integer(kind));
       }
       rs.close();
       sm.close();
   }	

	/**
	 * Builds the ExtractorFormat once per instance. A failed class lookup or instantiation is
	 * logged and leaves null cached, so a later call tries again. A class that is not an
	 * ExtractorFormat fails the cast with ClassCastException.
	 */
	public Object initExtractor(String formatClass) throws Exception
	{
		if (extractorFormatClassObj != null)
		{
			return extractorFormatClassObj;
		}
		
		ExtractorFormat extractorFormat = null;
		try
		{
			extractorFormat = (ExtractorFormat) Class.forName(formatClass).newInstance();
		}
		catch(ClassNotFoundException e){Categories.data().error(e);}
		catch(IllegalAccessException e){Categories.data().error(e);}
		catch(InstantiationException e){Categories.data().error(e);}
		
		extractorFormatClassObj = extractorFormat;
		return extractorFormatClassObj;
	}	
	
	/**
	 * Builds the absolute path of a data file as <root>/data/<dir><table><suffix>.<ext>, where
	 * <root> is extractDirectory or user.dir. For extractDirectory "/x", namespace id 7, table
	 * DTS_TERM and category "new" it yields /x/data/7/DTS_TERM.new. The directory is created when
	 * isOutputFile is true; otherwise it must already exist, or IOException is thrown.
	 */
	public String getDataDirectory(String tableName, String category, Properties properties, boolean isOutputFile) throws IOException 
	{
		
		String extractDir = "";
		String ext = "";
		int isConfig = 0;
		if (properties != null) 
		{
			String type = (String) properties.get("type");
			if (type != null && type.equalsIgnoreCase("config")) 
			{
				Categories.dataDb().debug("Get data directory for config file");
				isConfig = 1;
			}			
		}    	
		
		if (extractDirectory.equals(""))
		{
			extractDir = (System.getProperty("user.dir"));
		}
		else
		{
			extractDir = extractDirectory;
		}    	
		// Every path needs a resolved namespace, mapping and report paths included, so callers
		// load the namespace before asking for a file.
		if (nameSpaceId < NAMESPACE_ID_MIN_THRESHOLD)
			throw new IllegalArgumentException("Namespace [" + namespace + "] not found in KB or sources.id file!");
		
		// The graph file always ends in ".full"; a properties "type" of "config" makes the
		// extension "xml"; otherwise the category is the extension.
		if (tableName.equals("DTS_CLASSIFIER_GRAPH"))
		{
			ext = "full";
		}
		else if (isConfig == 1) 
		{
			ext = "xml";
		}
		else
		{
			ext = category;
		}
			
		String dir = "";
		String fileSuffix = "";
		// Mapping files go to data/mapping with a "-source-target" suffix taken from properties;
		// new and deleted mappings use the extensions "new" and "del" unless a config file is
		// wanted. Source "3", target "ALL" and category "mapnew" give
		// DTS_CONCEPT_ASSN_ARCHIVE-3-ALL.new.
		if (category.equals(CATEGORY_MAP_FULL) || category.equals(CATEGORY_MAP_NEW) 
				|| category.equals(CATEGORY_MAP_DELETE)|| category.equals(CATEGORY_REP))
		{
			if (category.equals(CATEGORY_MAP_FULL) || category.equals(CATEGORY_MAP_NEW) 
					|| category.equals(CATEGORY_MAP_DELETE))
			{
				dir = "mapping" + FS;
				fileSuffix = "-" + properties.get(SOURCE_TAG)+ "-" + properties.get(TARGET_TAG);
				
				if (category.equals(CATEGORY_MAP_NEW) && !(isConfig == 1))
					ext = CATEGORY_NEW;
				if (category.equals(CATEGORY_MAP_DELETE) && !(isConfig == 1))
					ext = CATEGORY_DEL;
			}
			else if (category.equals(CATEGORY_REP))
			{
				// Report files go to data/report. With a "local" property the suffix is
				// -local-versionIn-nonlocal, otherwise -nonlocal-version, so a "Repair" report for
				// N at version V is Repair-N-V.rep.
				dir = "report" + FS;
				if (( (String)properties.get("local")) != null)
					fileSuffix = "-" + properties.get("local") + "-" + versionIn + "-" + properties.get("nonlocal") ;
				else
					fileSuffix = "-" + properties.get("nonlocal") + "-" + properties.get("version") ;
			}
		}
		else
		{
			// Content files live in a directory named after the current namespace id.
			dir = nameSpaceId + FS;
		}
				
    	String dataDir = extractDir + FS + "data" + FS + dir;
    	String dataFile = dataDir + tableName + fileSuffix + "." + ext;
    	File check = new File(dataDir);
    	// Missing directories are created for output paths; for input paths a missing directory
    	// throws IOException before any file is checked.
    	if (!check.exists())
    	{
    		if (isOutputFile)
    		{
    			Categories.dataDb().info("** Data directory [" + dataDir + "] does not exist!. Will create one...");
    			check.mkdirs();
    			Categories.dataDb().info("** Successfuly created data directory [" + dataDir + "]");
    		}
    		else
    		{
    			Categories.dataDb().info("** Data directory [" + dataDir + "] does not exist!");
    			throw new IOException("** Data directory [" + dataDir + "] does not exist!");
    		}
    	}
    
		// The returned path ends with a file separator; callers wrap it in File before use.
		String returnDataFile = new File(dataFile).getAbsolutePath() + FS;
		
		return returnDataFile;
	}
	
	/**
	 * Wraps the writer in a BufferedWriter, so output reaches the file only when callers flush or
	 * close it.
	 */
	public Writer getWriter(FileWriter writer) throws IOException
	{
	    return new BufferedWriter(writer);
	}
	
	/**
	 * Export the mappings of the specified table to a text file.
	 *
	 * @param tableName table to export
	 * @exception java.lang.Exception Terminal error condition, export failed!
	 */
	public void processMappings(String tableName) throws SQLException, IOException, Exception
	{
		// Picks the mapping export from the contentType property: fullMap writes one ".map" file,
		// diffMap writes a ".new" and then a ".del" file, and any other value writes nothing.
		// Sequences are synchronised in every case.
		String MAPPINGS_TYPE = getProperty("contentType");	
		
		if (MAPPINGS_TYPE.equalsIgnoreCase(FULL_MAP_CONTENT))
		{
			// will get full
			processMappings(tableName, EXPORT_MAPPING_FULL_STMT, CATEGORY_MAP_FULL);			
		}
		else if (MAPPINGS_TYPE.equalsIgnoreCase(DIFF_MAP_CONTENT))
		{
			// will get diff:new, changed
			processMappings(tableName, EXPORT_MAPPING_NEW_STMT, CATEGORY_MAP_NEW);
			
			// will get diff:deleted
			processMappings(tableName, EXPORT_MAPPING_DELETE_STMT, CATEGORY_MAP_DELETE);
		}
		synchAllSequences();
	}
	
	/**
	 * Export the mappings of the specified table to a text file.
	 *
	 * @param tableName table to export
	 * @exception java.lang.Exception Terminal error condition, export failed!
	 */
	public void processMappings(String tableName, String EXPORT_MAPPING_STMT, String getDataCategory) throws SQLException, IOException, Exception
	{
        // Exports one mapping file. The namespace list names the source, target and association
        // namespaces in the first element and their role in the third. Each role's gid bounds are
        // stored as properties before the statement is filled, so the SQL can restrict rows to
        // those ranges.
        String sql = "";
        TableExporter exporter = new TableExporter(); 	
        ExtractorFormat extractorFormat = null;
        FileWriter writer = null;
        
        if (extractorFormatClass == null || extractorFormatClass.equals(""))
		{
			//Do nothing...
		}
		else
		{
			// initialize the extractor class
        	extractorFormat = (ExtractorFormat)initExtractor(extractorFormatClass);
        	if (extractorFormat != null)
        	{
				exporter.setExtractorFormat(extractorFormat);
		        exporter.setDelimiter(extractDelimiter);  			
		         		        
		        sql = getExportStatement(tableName, EXPORT_MAPPING_STMT);
		        if (sql == null || sql.equals(""))
		        {
		        	//Default export statement not found for table tableName!
		        }
		        else
		        {     	    		
		        	Properties props = new Properties();
		        	
		    		// Each lookup also switches the shared namespace state. After the loop,
		    		// nameSpaceId belongs to the last entry that is not "ALL", and
		    		// getDataDirectory then checks it.
		    		for (int i = 0; i < getNamespacesList().size(); i++)
		    		{
		    		    List entry = (List)getNamespacesList().get(i);
		        		String currentNamespaceName = (String)entry.get(0);
		        		String property = (String)entry.get(2);
										                    				       
				        long namespaceMaxAndMinGID [] = new long[2];
		        		// "ALL" is not a namespace: it stands for the widest range, 0 to
		        		// Long.MAX_VALUE, and appears as "ALL" in the file suffix.
		        		if (!currentNamespaceName.equals("ALL"))
		        		{
		                    getNamespaceParams(currentNamespaceName);
		                    namespaceMaxAndMinGID = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
		        		}
		        		else
		        		{
		        		    namespaceMaxAndMinGID[0] = 0;
		        		    namespaceMaxAndMinGID[1] = Long.MAX_VALUE;
		        		}
		        		
		        		// When two entries share a role, the later one overwrites the earlier
		        		// bounds and suffix part.
		        		if (property.equals(SOURCE_TAG))
		        		{
		        			setProperty(SOURCE_MIN_GID_HOLDER, Long.toString(namespaceMaxAndMinGID[0]));
		        			setProperty(SOURCE_MAX_GID_HOLDER, Long.toString(namespaceMaxAndMinGID[1]));
		        			
		        			if (!currentNamespaceName.equals("ALL"))
		        				props.put(SOURCE_TAG, String.valueOf(nameSpaceId));
		        			else
		        				props.put(SOURCE_TAG, "ALL");		        			
		        		}
		        		else if (property.equals(TARGET_TAG))
		        		{
		        			setProperty(TARGET_MIN_GID_HOLDER, Long.toString(namespaceMaxAndMinGID[0]));
		        			setProperty(TARGET_MAX_GID_HOLDER, Long.toString(namespaceMaxAndMinGID[1]));	
		        			
		        			if (!currentNamespaceName.equals("ALL"))		        				
		        				props.put(TARGET_TAG, String.valueOf(nameSpaceId));
		        			else
		        				props.put(TARGET_TAG, "ALL");		        			
		        		}
		        		else if (property.equals(ASSOCIATION_TAG))
		        		{
		        			setProperty(ASSN_MIN_GID_HOLDER, Long.toString(namespaceMaxAndMinGID[0]));
		        			setProperty(ASSN_MAX_GID_HOLDER, Long.toString(namespaceMaxAndMinGID[1]));
		        		}		        			        		
		    		}			                       
					// The file name is built only after the loop, once props carries both the
					// source and the target id.
					String fileName = getDataDirectory(tableName, getDataCategory, props, true);	
					File file1 = new File(fileName);
					
					if (file1.exists())
					{
						Categories.dataDb().info("File " + file1.getName() + " exists and it was overwritten.");						
					}
					
					writer = new FileWriter(file1);
				    exporter.setWriter(getWriter(writer));	
		    		
		    		// Placeholders are replaced only now, after the loop has set every bound
		    		// property.
		    		sql = replaceVarHolders(sql);
		    		Categories.dataDb().debug("Executing SQL : " + "\n" + sql);
		    		Categories.dataDb().info("Getting matches from " + tableName + " ..");
		            exporter.exportTable(targetConn, tableName, sql, this);		            	            
		            Categories.dataDb().info("Exported mappings from table [" + tableName + "] to " + file1.getAbsolutePath());			        
			        writer.flush();           
		        }			        
        	}
        }
        // Runs whether or not anything was exported, and closes the writer only if a file was
        // opened.
        exporter.cleanup();
        if (writer != null) writer.close();		
	}
	
	/**
	 * Reports content changes for the concept and term archive tables.
	 *
	 * @param tableName ignored; the archive tables are reported
	 * @exception java.lang.Exception Terminal error condition, report failed!
	 */
	public void processContentChangeReport(String tableName) throws SQLException, IOException, Exception
	{		
		
		// Ignores its argument and reports on the concept archive, then the term archive.
		String[] types = new String[]{"DTS_CONCEPT_ARCHIVE",
				"DTS_TERM_ARCHIVE"
		};
		
		for (int aCount = 0; aCount < types.length; aCount++)
		{
			tableName = types[aCount];	
			processContentChangeReportTable(tableName);
		}
	}	
	
	/**
	 * Reports the local content of the specified table that is affected
	 * by the subscription update of each non-local namespace.
	 *
	 * @param tableName table to report on
	 * @exception java.lang.Exception Terminal error condition, report failed!
	 */
	public void processContentChangeReportTable(String tableName) throws SQLException, IOException, Exception
	{		
		// Reports, for each local and non-local namespace pair, which local content the non-local
		// subscription update will touch. The second element of a namespace entry says "local" or
		// "nonlocal", and the third must be "true". The table's .del file in the non-local
		// namespace directory is read against the base table of the local namespace.
		getNamespaceId();
		
	    List localSet = new ArrayList();
	    List nonlocalSet = new ArrayList();		
		
		TableContentChangeReporter reporter = new TableContentChangeReporter(); 	
		ExtractorFormat extractorFormat = null;
        FileWriter writer = null;
        
        if (extractorFormatClass == null || extractorFormatClass.equals(""))
		{
        	Categories.dataDb().info("Invalid class name provided [" + extractorFormatClass + "] for property <extractorFormatClass>");
		}
		else
		{
			// initialize the extractor class
        	extractorFormat = (ExtractorFormat)initExtractor(extractorFormatClass);
        	if (extractorFormat == null)
        	{
        		Categories.dataDb().error("'Extractor Format Object' could not be formed. Check if '" + extractorFormatClass + "' is a valid class name.");
        		throw new IllegalArgumentException("'Extractor format Object' could not be formed. Check if '" + extractorFormatClass + "' is a valid class name.");
        	}
    		reporter.setExtractorFormat(extractorFormat);
    		reporter.setDelimiter(extractDelimiter);        		
	         		        		        
    		for (int i = 0; i < getNamespacesList().size(); i++)
    		{
    		    List entry = (List)getNamespacesList().get(i);
        		String currentNamespaceName = (String)entry.get(0);
        		String split = (String)entry.get(1);
        		String info = (String)entry.get(2);
        		
        		if (split != null && split.equalsIgnoreCase("local"))
        		{
        			if (info != null && info.equalsIgnoreCase("true"))
	        		{		        				 
    				     // add(0, ...) puts later entries first, so pairs are visited starting
    				     // from the most recently read namespace.
    				     localSet.add(0, currentNamespaceName);
	        		}
        			Categories.dataDb().info("\n* Working on namespace [" + currentNamespaceName + "], with property " + split + "=" + info);
        		}
        		
        		if (split != null && split.equalsIgnoreCase("nonlocal") && info != null && info.equalsIgnoreCase("true"))
        		{		        				 
				     nonlocalSet.add(0, currentNamespaceName);
        		}
        			
        		
        		// The pair loops sit inside the entry loop, so each pair is reported again after
        		// every later entry is read, and each pass recreates its report file.
        		for(int z = 0; z < localSet.size(); z++) {
        			
        			String localAssActiveName = (String)localSet.get(z);
        			
        			for (int h = 0; h < nonlocalSet.size(); h++) {
        				
        				String nonlocalAssActiveName = (String)nonlocalSet.get(h);
        				
        				// The non-local namespace is loaded first because getVersionInfoFromCDF
        				// and the .del path below resolve inside its directory.
        				reset();
	                    getNamespaceParams(nonlocalAssActiveName);
	        			
	        			String t =  tableName;			        		
	        			
	        			Properties rr = new Properties();
	        			rr.put("nonlocal", nonlocalAssActiveName);
	        			rr.put("local", localAssActiveName);
	        				        			
						String fileName = getDataDirectory(t, CATEGORY_REP, rr, true);						
						File file1 = new File(fileName);
						
						writer = new FileWriter(file1);
					    reporter.setWriter(getWriter(writer));	
	        			
					    // The header carries the latest KB version of each namespace and the new
					    // version announced by the non-local DTS_VERSION.new file; values not
					    // found on either side show as "-- NA --".
					    String currentVersion[] = getVersionInfoFromKB(localAssActiveName);
					    String cdfVersion[] = getVersionInfoFromCDF(CATEGORY_NEW);
					    String nonlocalVersion[] = getVersionInfoFromKB(nonlocalAssActiveName);
					    
		        		HashMap temp = new HashMap(10);
		        		
		        		//local and current Version name and id
		        		temp.put("local", localAssActiveName);
		        		temp.put("localVersionName", currentVersion[0]);
		        		temp.put("localVersionId", currentVersion[1]);
		        		
		        		temp.put("nonlocal", nonlocalAssActiveName);
		        		temp.put("nonlocalNewVersionName", cdfVersion[0]);
		        		temp.put("nonlocalNewVersionId", cdfVersion[1]);
		        		temp.put("nonlocalCurrVersionName", nonlocalVersion[0]);
		        		temp.put("nonlocalCurrVersionId", nonlocalVersion[1]);
		        		
							    
	    				reporter.printHeader(temp);
	                    
						// A missing .del file ends the whole method, so later pairs and tables get
						// no report.
						String newTableName = getDataDirectory(tableName, CATEGORY_DEL, null, true);						
						File newFile = new File(newTableName);							
						if (!newFile.exists())
						{
							Categories.dataDb().error("File [" + newTableName + "] doesnt exist for reporting!");
							Categories.dataDb().error("File [" + newTableName + "] is needed to generate content change related reports for table [" + tableName + "]");
							
							return;
						}
						
						Reader fileReader = getReader(new FileReader(newFile));
	                    
	                    // Switches to the local namespace before fetching the base table name and
	                    // the id passed to reportTable.
	                    reset();
		            	getNamespaceParams(localAssActiveName);        
						String sql = getExportStatement(tableName, BASE_TABLE_NAME); 
						Categories.dataDb().info("\nReporting local content in [" + localAssActiveName + "] that will be affected by subscription update [" + nonlocalAssActiveName + "] located at " + "\n\t" + newFile.getAbsolutePath() + "\n");
						reporter.reportTable(targetConn, sql, fileReader, nameSpaceId);												
						
	       			    reporter.printSummary(temp);	//print summary information
	       			    Categories.dataDb().info("Report location :" + "\n\t " + file1.getAbsolutePath());
        			}
        			
        		}
    		}			                       
        }
        
        if (reporter != null) reporter.cleanup();
        if (writer != null) writer.close();		
	}
	
	/**
	 * Returns the highest version name and number found in the DTS_VERSION file of the current
	 * namespace for a category, or null for mapping categories. "del" is read from the ".new"
	 * file, and both values stay "-- NA --" when the file is missing.
	 */
	public String[] getVersionInfoFromCDF(String dataCategory) throws SQLException, IOException, Exception
	{
		String[] versionInfo = new String[2];
		
		if (dataCategory.equalsIgnoreCase(CATEGORY_MAP_FULL) 
			|| dataCategory.equalsIgnoreCase(CATEGORY_MAP_NEW)
			|| dataCategory.equalsIgnoreCase(CATEGORY_MAP_DELETE)
		)
			return null;	
		
		if (dataCategory.equalsIgnoreCase(CATEGORY_DEL))
		{
			dataCategory = CATEGORY_NEW;
		}
		
		versionInfo[0] = "-- NA --";
		versionInfo[1] = "-- NA --";
		
		String tName = "DTS_VERSION";				
		String fileName = getDataDirectory(tName, dataCategory, null, true);						
		File file1 = new File(fileName);							
		if (!file1.exists())
		{
			Categories.dataDb().error("File [" + fileName + "] doesnt exist for reporting!");
			Categories.dataDb().error("File [" + fileName + "] is needed to generate content change related reports for table [" + tName + "]");
			
			return versionInfo;
		}
		
		Reader fileReader = getReader(new FileReader(file1));		
		
		TableImporter importer;
		importer = new TableImporter(fileReader);		
		importer.setDelimiter("\t");
		importer.getVersionInfo(targetConn, tName, "", "","", false, this, DIFF_CONTENT);											
		// highestVersionIn and highestVersionNum are fields that getVersionInfo fills while
		// reading the file.
		String latestVersion = importer.highestVersionIn;        	 
		String latestVersionNumber = importer.highestVersionNum;
					
		importer.cleanup();						
		
		versionInfo[0] = latestVersion;
		versionInfo[1] = latestVersionNumber;
		
		return versionInfo;
	}
	
	/**
	 * Returns the name and id of the namespace's version with the highest id, ignoring
	 * NOT_RETIRED. Rows come ordered by id and each overwrites the last, so ids 3 and 5 yield
	 * version 5. With no rows, both values are "-- NA --".
	 */
	protected String[] getVersionInfoFromKB(String theNamespace) throws SQLException {
		String [] temp = new String[2];
		temp[0] = "-- NA --";
		temp[1] = "-- NA --";
		
    	String sq = "SELECT v.name, v.id \n" +
	    			"FROM dts_version v, dts_namespace n\n" +
	    			"WHERE v.namespace_id = n.id\n" +
	    			"AND n.name = ?\n" +
	    			"AND v.name != 'NOT_RETIRED'\n" +
	    			"order by v.id";    	
    	
    	Categories.dataDb().debug("Executing query to get versions for namespace[" + theNamespace + "] : " + LS + sq);
    	
    	PreparedStatement s = targetConn.prepareStatement(sq);
    	s.setString(1, theNamespace);
    	ResultSet set = s.executeQuery();
    	
		while (set.next()) 
		{
			
			temp[0] = set.getString(1);	//current version
			temp[1] = String.valueOf(set.getInt(2)) ;		//current version id	
		}
		
		if (s != null)  
			s.close();
    	
		return temp;
	}	
	
	/**
	 * Reports content changes of the specified table (3.2 schema).
	 *
	 * @param tableName table to report on
	 * @exception java.lang.Exception Terminal error condition, report failed!
	 */
	public void processContentChangeReportOld32(String tableName) throws SQLException, IOException, Exception
	{		
		// Older content change report. It uses the same local and non-local pairing as
		// processContentChangeReportTable but builds the report from the CONTENT_CHANGE_REPORT,
		// CONTENT_CHANGE_REPORT_REVERSE and CONTENT_CHANGE_REPORT_COLUMN statements. Nothing
		// happens unless the first statement and the column statement both exist.
		getNamespaceId();
		
	    List localSet = new ArrayList();
	    List nonlocalSet = new ArrayList();		
		
		TableContentChangeReporter reporter = new TableContentChangeReporter(); 	
		ExtractorFormat extractorFormat = null;
        FileWriter writer = null;
        
        if (extractorFormatClass == null || extractorFormatClass.equals(""))
		{
        	Categories.dataDb().info("Invalid class name provided [" + extractorFormatClass + "] for property <extractorFormatClass>");
		}
		else
		{
			// initialize the extractor class
        	extractorFormat = (ExtractorFormat)initExtractor(extractorFormatClass);
        	if (extractorFormat == null)
        	{
        		Categories.dataDb().error("'Extractor Format Object' could not be formed. Check if '" + extractorFormatClass + "' is a valid class name.");
        		throw new IllegalArgumentException("'Extractor format Object' could not be formed. Check if '" + extractorFormatClass + "' is a valid class name.");
        	}
    		reporter.setExtractorFormat(extractorFormat);
	        reporter.setDelimiter(extractDelimiter);  			
	         		        
	        String sql = getExportStatement(tableName, "CONTENT_CHANGE_REPORT"); 
	        String sql2 = getExportStatement(tableName, "CONTENT_CHANGE_REPORT_COLUMN");
	        if (sql == null || sql.equals("") || sql2 == null || sql2.equals(""))
	        {
	        	//Default export statement not found for table tableName!
	        }
	        else
	        {     	    		
	    		for (int i = 0; i < getNamespacesList().size(); i++)
	    		{
	    		    List entry = (List)getNamespacesList().get(i);
	        		String currentNamespaceName = (String)entry.get(0);
	        		String split = (String)entry.get(1);
	        		String info = (String)entry.get(2);
	        		
	        		Categories.dataDb().info("\n* Working on namespace [" + currentNamespaceName + "], with property " + split + "=" + info);
	        		
	        		if (split != null && split.equalsIgnoreCase("local") && info != null && info.equalsIgnoreCase("true"))
	        		{		        				 
        				     localSet.add(0, currentNamespaceName);
	        		}

	        		if (split != null && split.equalsIgnoreCase("nonlocal") && info != null && info.equalsIgnoreCase("true"))
	        		{
        				     nonlocalSet.add(0, currentNamespaceName);
	        		}
	        			        		
	        		
	        		for(int z = 0; z < localSet.size(); z++) {
	        		
	        			String localAssActiveName = (String)localSet.get(z);
	        				        			
	        			for (int h = 0; h < nonlocalSet.size(); h++) {
	        				
	        				String nonlocalAssActiveName = (String)nonlocalSet.get(h);
	        				
	        				reset();
		                    getNamespaceParams(nonlocalAssActiveName);
		        			
		        			// The report file is named after the value of the
		        			// CONTENT_CHANGE_REPORT_TABLE statement, resolved while the non-local
		        			// namespace is current.
		        			String st =  getExportStatement(tableName, "CONTENT_CHANGE_REPORT_TABLE");		        			
		        			
		        			Properties rr = new Properties();
		        			rr.put("nonlocal", nonlocalAssActiveName);
		        			rr.put("local", localAssActiveName);
		        				        			
							String fileName = getDataDirectory(st, CATEGORY_REP, rr, true);						
							File file1 = new File(fileName);
							
							writer = new FileWriter(file1);
						    reporter.setWriter(getWriter(writer));	
		        				      
							String tableName2 = getDataDirectory(tableName, CATEGORY_DEL, null, true);						
							File file2 = new File(tableName2);							
							if (!file2.exists())
							{
								Categories.dataDb().error("File [" + tableName2 + "] doesnt exist for reporting!");
								Categories.dataDb().error("File [" + tableName2 + "] is needed to generate content change related reports for table [" + tableName + "]");
								
								return;
							}
							
							Reader fileReader = getReader(new FileReader(file2));	        			
	        				
		        			String sql3 = getExportStatement(tableName, "CONTENT_CHANGE_REPORT");
		        			String sql4 = getExportStatement(tableName, "CONTENT_CHANGE_REPORT_REVERSE");        					        			
	        				        			
	        				// The two report statements are fetched before the switch but filled
	        				// after it, so their placeholders take the local namespace; the column
	        				// statement is passed unfilled.
	        				reset();
			            	getNamespaceParams(localAssActiveName);   
			    			sql3 = replaceVarHolders(sql3);
			    			sql4 = replaceVarHolders(sql4);	   
			    			 		
    		    			Categories.dataDb().debug(sql3);
    		    			Categories.dataDb().debug(sql4);
    		    			
    		    			reporter.reportTableOld32(targetConn, tableName, sql3, sql4, sql2, fileReader);					         			            
    			            
    			            Categories.dataDb().info("Reported entries from table [" + tableName + "] to " + file2.getAbsolutePath());			        
    				        writer.flush();   
	        			}
	        			
	        		}
	    		}			                       
	        }
        }
        
        if (reporter != null) reporter.cleanup();
        if (writer != null) writer.close();		
	}	
	
	/**
	 * Deletes the objects of each selected namespace from the specified table.
	 *
	 * @param tableName table to delete from
	 * @return true if constraints were disabled during the delete
	 * @exception java.lang.Exception Terminal error condition, delete failed!
	 */
	public boolean processDelete(String tableName) throws SQLException, IOException, Exception
	{		
		// Deletes the table's rows for every namespace entry whose third element is "true",
		// reloading namespace state each time. Any exception ends the loop and is logged as a
		// missing statement. The result is the constraint flag of the last namespace processed.
		boolean tablesAreDisabled = false;	
	    	
		try{
    		for (int i = 0; i < getNamespacesList().size(); i++)
    		{
    		    List entry = (List)getNamespacesList().get(i);
        		String currentNamespaceName = (String)entry.get(0);
        		String info = (String)entry.get(2);
        		
        		Categories.dataDb().debug("\n* Working on namespace [" + currentNamespaceName + "]");
	    		
        		if (info != null && info.equalsIgnoreCase("true"))
        		{	
	    			reset();
	                getNamespaceParams(currentNamespaceName);
	                tablesAreDisabled = deleteNamespace(tableName);
        		}
    		}		    		
		}
		catch (Exception e)
			{
				Categories.dataDb().info("No delete statement provided for table [" + tableName + "] - " + e.getMessage());
			}
		
		return tablesAreDisabled;
	}
	
	/**
	 * Delete data from the specified table for the current namespace.
	 * 
	 * <p>Runs the DELETE_NAMESPACE_RELATED statements defined for the table.
	 * Constraints of the table are disabled while a statement deletes at least
	 * CRITICAL_NUM_TO_DROP_CONSTRAINT records.
	 *
	 * @param tableName name of the table to delete data from
	 * @return true if constraints were disabled
	 * @exception java.sql.SQLException
	 */
	public boolean deleteNamespace(String tableName) throws SQLException
	{
		// Runs DELETE_NAMESPACE_RELATED1 upwards to MAX_CONSTRAINTS for the current namespace.
		// Before each delete, the rows it will remove are counted; at 50 or more, the table's
		// constraints are disabled for that statement. The catch treats an
		// IllegalArgumentException from dao.getStatement as a missing key, which ends the
		// sequence.
		String sql = "";
		String key = "DELETE_NAMESPACE_RELATED";
		Statement s = null;
		Statement s_ = null;
		
		boolean first = true;
		String statement = "";
		
		int num = 0;
		boolean disable = false;
		
		try
		{
            for (int i = 1; i <= MAX_CONSTRAINTS; i++)
            {
            	statement = key + i;
            	sql = dao.getStatement(tableName, statement);
            	
				if (sql != null && !sql.equals(""))
				{
	            	if (first){
	            		Categories.dataDb().info("Deleting all [" + namespace + "] objects in table [" + tableName + "]..");
	            		first = false;
	            	}
	            		
	            	sql = replaceVarHolders(sql);	
	            	long start = System.currentTimeMillis();
	            	
	            	s = targetConn.createStatement();                
	            	s_ = targetConn.createStatement();
	            	
	            	// The count query is the delete statement with "DELETE" and the one character
	            	// after it replaced by "SELECT COUNT(*)". "DELETE FROM T WHERE X = 1" becomes
	            	// "SELECT COUNT(*) FROM T WHERE X = 1", so the FROM clause must follow a
	            	// single separator.
	            	int delIndex = sql.toUpperCase().indexOf("DELETE"); 
	            	ResultSet rec_set = s_.executeQuery ("SELECT COUNT(*) " + sql.substring(delIndex + "DELETE".length() + 1, sql.length()));
	            	
	            	while (rec_set.next()) {
	                	num = rec_set.getInt(1);
	                }
	            	rec_set.close();
	            	
	            	// Constraints are turned off only around this one statement and turned on
	            	// again right after it; disable stays true once any statement needed it.
	            	if (num >= CRITICAL_NUM_TO_DROP_CONSTRAINT){
	            		enableConstraints(tableName.trim(), targetConn, false);
	            		disable = true;            			
	            	}
	            		
		            int numRecordsDeleted = s.executeUpdate(sql); 			
		            long time = (System.currentTimeMillis() - start)/1000;	
		            
		            if (numRecordsDeleted > 0)
		            {           
		            	// Statement 1 is logged as the base table delete and statement 2 as the
		            	// archive delete; later ones are not logged.
		            	if (i == 1)
		                	Categories.dataDb().info("** Successfully deleted [" + numRecordsDeleted + "] from base table of [" + tableName + "] for namespace [" + namespace + "] in " + time + " secs ");
		            	else if (i == 2)
		            		Categories.dataDb().info("** Successfully deleted [" + numRecordsDeleted + "] from archive table [" + tableName + "] for namespace [" + namespace + "] in " + time + " secs");
		            }
		            
		            if (num >= CRITICAL_NUM_TO_DROP_CONSTRAINT)
		            {
		            	enableConstraints(tableName.trim(), targetConn, true);
		            }
				}
            }
		}
		catch (IllegalArgumentException e)
		{
			Categories.dataDb().debug("No delete statement [" + statement + "] for " + tableName);
			return disable;
		}			
		catch(Exception e)
		{
			// Any other failure is logged and swallowed, so deleteTable still commits what earlier
			// statements deleted.
			Categories.dataDb().error("++ Error while deleting data from table [" + tableName + "] for namespace [" + namespace + "]" + "\n" + e.toString());
			return disable;
		}
		finally{
			if (s != null)  
				s.close();
			if (s_ != null)  
				s_.close();
		}
		
		return disable;
	}
	
	/**
	 * Deletes the working rows of the concepts and terms that an import diff retired, after the rows
	 * that point at them: the DELETE_RETIRED_CONTENT statements DELETE1, DELETE2, ... in order.
	 */
	public void deleteRetiredContent() throws SQLException
	{
		for (int i = 1; i <= MAX_CONSTRAINTS; i++)
		{
			// optionalStatement returns null for a missing key, so the first gap in DELETE1,
			// DELETE2, ... ends the run; with only DELETE1 and DELETE2 defined, two statements
			// run.
			String sql = optionalStatement("DELETE_RETIRED_CONTENT", "DELETE" + i);
			if (sql == null)
			{
				return;
			}
			dao.executeUpdate(targetConn, replaceVarHolders(sql));
		}
	}

	/**
	 * Export the  contents of the specified table to a text file.
	 *
	 * @param tableName table to export
	 * @exception java.lang.Exception Terminal error condition, export failed!
	 */
	public void processExport(String tableName) throws SQLException, IOException, Exception
	{
		// export full, full-not-retired, or diff
		String exportType = getProperty("contentType");	
		// Unknown contentType values export nothing, but sequences are still synchronised.
		if (exportType.equalsIgnoreCase(FULL_CONTENT))
		{
			// will get full
			processFullExport(tableName);
		}
		else if (exportType.equalsIgnoreCase(FULL_NOT_RETIRED_CONTENT))
		{
			// will get full-not-retired
			processFullNotRetiredExport(tableName);
		}
		else if (exportType.equalsIgnoreCase(DIFF_CONTENT))
		{
			// will get diff:new, changed, deleted
			processIncrementalExport(tableName);
		}
		synchAllSequences();
	}	
	
	/**
	 * Export the  contents of the specified table to a text file.
	 *
	 * @param tableName table to export
	 * @exception java.lang.Exception Terminal error condition, export failed!
	 */
	private void processFullExport(String tableName) throws SQLException, IOException, Exception
	{
		// Writes the ".full" file from the EXPORT statement, or from EXPORT1 for the role type
		// archive under schema 3.2.
		getNamespaceId();
		String dataCategory = CATEGORY_FULL;
					
		String exportStatementKey = null;

		if(tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") && DbContentMgr.SCHEMA_VERSION.equals("3.2")) 
			exportStatementKey = EXPORT_STATEMENT1;
		else
			exportStatementKey = EXPORT_STATEMENT;			
		
		//processTableExport will handle file creation, fetching sql statement 
		//and exporting the data in the required format
		processTableExport(tableName, dataCategory, exportStatementKey);
	}	
	
	/**
	 * Export the  contents of the specified table to a text file.
	 *
	 * @param tableName table to export
	 * @exception java.lang.Exception Terminal error condition, export failed!
	 */
	private void processFullNotRetiredExport(String tableName) throws SQLException, IOException, Exception
	{
		// Same as the full export but with the EXPORT_NOT_RETIRED statements; the output still
		// goes to the ".full" file.
		getNamespaceId();
		String dataCategory = CATEGORY_FULL;
					
		String exportStatementKey = null;

		if(tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") && DbContentMgr.SCHEMA_VERSION.equals("3.2")) 
			exportStatementKey = EXPORT_NOT_RETIRED_STATEMENT1;
		else
			exportStatementKey = EXPORT_NOT_RETIRED_STATEMENT;			
		
		//processTableExport will handle file creation, fetching sql statement 
		//and exporting the data in the required format
		processTableExport(tableName, dataCategory, exportStatementKey);
	}

	/**
	 * Export the  contents of the specified table to a text file.
	 *
	 * @param tableName table to export
	 * @exception java.lang.Exception Terminal error condition, export failed!
	 */
	private void processIncrementalExport(String tableName) throws SQLException, IOException, Exception
	{
		// Writes the ".new" file and then the ".del" file for each selected namespace, then raises
		// main sequences to their staging values. On Oracle, the big concept property archive
		// first gets its database functions.
		String conntype = "";
        try
        {
            conntype = SQL.getConnType(targetConn);
        }
        catch(SQLException sqle)
        {
            Categories.dataDb().error("Cannot get connection type");
        }
        
		if (tableName.equalsIgnoreCase("DTS_BIG_CON_PROP_ARCH") && conntype.equals("oracle")) 
		{
			insertFunctions(tableName);
		}
		
		String dataCategory = CATEGORY_NEW;
		//processTableExport will handle file creation, fetching sql statement 
		//and exporting the data in the required format		
		String exportStatementKey = null;
		
		if(tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") && DbContentMgr.SCHEMA_VERSION.equals("3.2")) 
			exportStatementKey = EXPORT_NEW_STATEMENT1;
		else
			exportStatementKey = EXPORT_NEW_STATEMENT;			
		
		processTableExport(tableName, dataCategory, exportStatementKey);	
		
		dataCategory = CATEGORY_DEL;
		//processTableExport will handle file creation, fetching sql statement 
		//and exporting the data in the required format		
		exportStatementKey = null;
		
		if(tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") && DbContentMgr.SCHEMA_VERSION.equals("3.2")) 
			exportStatementKey = EXPORT_DELETED_STATEMENT1;
		else
			exportStatementKey = EXPORT_DELETED_STATEMENT;			
		
		processTableExport(tableName, dataCategory, exportStatementKey);
		
		synchStagingGlobalSeq();
	}
	
	/**
	 * Creates the functions the big property archive export needs. For each of the two functions,
	 * a CHECK statement returns a number, and INSERT_FUNCTIONn runs only when that number is 0 or
	 * less. INSERT_FUNCTION_TARGETn then runs with its placeholders filled. A missing key is
	 * logged; an SQLException skips the remaining steps and is logged, not thrown.
	 */
	private void insertFunctions(String tableName) throws SQLException
	{
        try
        {
            Statement st, fut;
            ResultSet rs;
            int j=0;
            String sql = "";
            //create the function
            try{
                sql = dao.getStatement(tableName, "CHECK_FUNCTION1");
            } catch (IllegalArgumentException e) {
            	Categories.dataDb().error(e.getMessage());
            }
            if(sql != null) {
	            st = targetConn.createStatement();
	            rs = st.executeQuery(sql);
	            if(rs != null) {
		            while(rs.next())
		                j = rs.getInt(1);
	            }
	            st.close();
	            rs.close();
            }
            
            // j holds the number from the check; it is reset before the second check so the first
            // result does not carry over.
            if(j <= 0) {
            try{
                sql = dao.getStatement(tableName, "INSERT_FUNCTION1");
            } catch (IllegalArgumentException e) {
            	Categories.dataDb().error(e.getMessage());
            }
            if(sql != null) {
	            fut = targetConn.createStatement();
	    		fut.executeUpdate(sql);
            }

		    }
            
        try{
            sql = dao.getStatement(tableName, "INSERT_FUNCTION_TARGET1");
            sql = replaceVarHolders(sql);
        } catch (IllegalArgumentException e) {
        	Categories.dataDb().error(e.getMessage());
        }
        if(sql != null) {
            fut = targetConn.createStatement();
    		fut.executeUpdate(sql);
        }
		    
            j = 0;
            sql = "";
            try{
                sql = dao.getStatement(tableName, "CHECK_FUNCTION2");
            } catch (IllegalArgumentException e) {
            	Categories.dataDb().error(e.getMessage());
            }
            if(sql != null) {
	            st = targetConn.createStatement();
	            rs = st.executeQuery(sql);
	            if(rs != null) {
		            while(rs.next())
		                j = rs.getInt(1);
	            }
	            st.close();
	            rs.close();
            }
            
            if(j <= 0) {
            try{
                sql = dao.getStatement(tableName, "INSERT_FUNCTION2");
            } catch (IllegalArgumentException e) {
            	Categories.dataDb().error(e.getMessage());
            }
            if(sql != null) {

	            fut = targetConn.createStatement();
	    		fut.executeUpdate(sql);
            }

		    }
            
        try{
            sql = dao.getStatement(tableName, "INSERT_FUNCTION_TARGET2");
            sql = replaceVarHolders(sql);
        } catch (IllegalArgumentException e) {
        	Categories.dataDb().error(e.getMessage());
        }
        if(sql != null) {
            fut = targetConn.createStatement();
    		fut.executeUpdate(sql);
        }
		    
        	// Commits here, apart from the caller, so the functions exist before the export
        	// statements use them.
        	targetConn.commit();
	        
        } catch(SQLException sqle)
        {
            Categories.dataDb().error(sqle.getMessage());
            Categories.dataDb().error("Error while inserting functions in \"DTS_BIG_CON_PROP_ARCH\"");
        }
	}

	/**
	 * Creates the third function used by incremental import of the big property archive when
	 * CHECK_FUNCTION3 finds none, then commits; failures are logged, not thrown.
	 */
	private void insertFunctions3(String tableName) throws SQLException {
       try
       {
           Statement st, fut;
           ResultSet rs;
           int j=0;
           String sql = "";
           //create the function
           try{
               sql = dao.getStatement(tableName, "CHECK_FUNCTION3");
           } catch (IllegalArgumentException e) {
           	Categories.dataDb().error(e.getMessage());
           }
           if(sql != null) {
	            st = targetConn.createStatement();
	            rs = st.executeQuery(sql);
	            if(rs != null) {
		            while(rs.next())
		                j = rs.getInt(1);
	            }
	            st.close();
	            rs.close();
            }
           
           if(j <= 0) {
           try{
               sql = dao.getStatement(tableName, "INSERT_FUNCTION3");
           } catch (IllegalArgumentException e) {
           	Categories.dataDb().error(e.getMessage());
           }
           if(sql != null) {
	           fut = targetConn.createStatement();
	    		fut.executeUpdate(sql);
           }

		    }
		    
           	targetConn.commit();
	        
        } catch(SQLException sqle)
        {
            Categories.dataDb().error(sqle.getMessage());
            Categories.dataDb().error("Error while inserting functions in \"DTS_BIG_CON_PROP_ARCH\"");
        }
	}
	
	/**
	 * Export the given table data.
	 *
	 * @param tableName table from which data should be exported
	 * @exception java.lang.Exception Terminal error condition, export failed!
	 */
	private void processTableExport(String tableName, String dataCategory, String exportStatementKey) throws SQLException, IOException, Exception
	{		
		// Writes one data file per namespace entry marked "true". For each one, namespace state is
		// reset and loaded, and the file is opened fresh, overwriting any existing one. The
		// statement is then fetched again and filled for that namespace before TableExporter
		// writes the rows.
		getNamespaceId();
        String sql = "";
        TableExporter exporter = new TableExporter(); 	
        ExtractorFormat extractorFormat = null;
        FileWriter writer = null;
        
        if (extractorFormatClass == null || extractorFormatClass.equals(""))
		{
        	Categories.dataDb().info("Invalid class name provided [" + extractorFormatClass + "] for property <extractorFormatClass>");
		}
		else
		{
			// initialize the extractor class
        	extractorFormat = (ExtractorFormat)initExtractor(extractorFormatClass);
        	if (extractorFormat == null)
        	{
        		Categories.dataDb().error("'Extractor Format Object' could not be formed. Check if '" + extractorFormatClass + "' is a valid class name.");
        		throw new IllegalArgumentException("'Extractor format Object' could not be formed. Check if '" + extractorFormatClass + "' is a valid class name.");
        	}
        	else
        	{
				exporter.setExtractorFormat(extractorFormat);
		        exporter.setDelimiter(extractDelimiter);  			
		         		        
		        // This first fetch only decides whether the table has a statement at all. The copy
		        // used per namespace is fetched inside the loop, because a copy filled for one
		        // namespace no longer holds the placeholders the next one needs.
		        sql = getExportStatement(tableName, exportStatementKey);
		        if (sql == null || sql.equals(""))
		        {
		        	//Default export statement not found for table tableName!
		        }
		        else
		        {     	    		
		    		for (int i = 0; i < getNamespacesList().size(); i++)
		    		{
		    		    List entry = (List)getNamespacesList().get(i);
		        		String currentNamespaceName = (String)entry.get(0);
		        		String split = (String)entry.get(1);
		        		String info = (String)entry.get(2);
		        		
		        		Categories.dataDb().info("\n* Working on namespace [" + currentNamespaceName + "], with property " + split + "=" + info);
		        		
		        		if (info != null && info.equalsIgnoreCase("true"))
		        		{
		        			reset();
			                getNamespaceParams(currentNamespaceName);
							// An unknown namespace name stops the whole export with
							// IllegalArgumentException.
							if (nameSpaceId < NAMESPACE_ID_MIN_THRESHOLD) 
							{
								throw new IllegalArgumentException(" Namespace [" + currentNamespaceName + "] not found in database!");
							}
							String fileName = getDataDirectory(tableName, dataCategory, null, true);	
							File file1 = new File(fileName);
							if (file1.exists())
							{
								Categories.dataDb().info("File " + file1.getName() + " exists and it was overwritten.");						
							}
							writer = new FileWriter(file1);
						    exporter.setWriter(getWriter(writer));									
		    		
		        			sql = getExportStatement(tableName, exportStatementKey);
		        			if (sql == null || sql.equals(""))
		        			{
		        				//Default export statement not found for table tableName!
		        			}
		        			else
		        			{
			    		    	sql = replaceVarHolders(sql);						            
					            exporter.exportTable(targetConn, tableName, sql, this);						            	
					            Categories.dataDb().info("Exported entries from table [" + tableName + "] to " + file1.getAbsolutePath());			        
					            
		        			}

					        writer.flush();
		        		}
		    		}			                       
		        }
        	}
        } 
        exporter.cleanup();
        if (writer != null) writer.close();		
	}
	
	/**
	 * Writes the XML import config for a namespace, listing the content files that exist for the
	 * tables. "full-not-retired" is written as "full"; "diff", "del" and "new" produce a diff
	 * config carrying the newContent property, or "" when it is unset. For namespace 4 and "diff"
	 * the file is data/4/kbcontent-import-diff.xml.
	 */
	public void writeContentConfigFile(String dataCategory, String nspName, ArrayList tables, String mode) throws SQLException, IOException
	{
		String genType = "";
		String newContContent = "";
		
		Properties props = new Properties();
		props.put("type", "config");
		
		resetNspRelated(nspName);
		
		if (dataCategory.equalsIgnoreCase(CATEGORY_FULL))
		{
			genType = "full";
		}
		else if (dataCategory.equalsIgnoreCase(FULL_NOT_RETIRED_CONTENT))
		{
			genType = "full";
			dataCategory = CATEGORY_FULL; // no categories for full-not-retired, just full
		}		
		else if (dataCategory.equalsIgnoreCase(DIFF_CONTENT)||dataCategory.equalsIgnoreCase(CATEGORY_DEL)||dataCategory.equalsIgnoreCase(CATEGORY_NEW))
		{
			genType = "diff";
			newContContent = getProperty("newContent");
			if (newContContent==null)
			{
				newContContent="";
			}
		}
		
		Properties tempProps = new Properties();
		String fileName = getDataDirectory("kbcontent-import-" + dataCategory, dataCategory, props, true);
		tempProps.put("cdfTableList", getCDFFiles(tables, dataCategory, null));
		tempProps.put("isNamespaceLocal", (localNamespaceFlag) ? "true" : "false");
		tempProps.put("namespaceType", namespaceType);
		
		ConfigFileGenerator configFileGenerator = null;
		try
		{
			configFileGenerator = new ConfigFileGenerator(targetConn, nameSpaceId, genType, newContContent, nspName, getPublishVerInfo());
			
			// External link information is written for publish and export runs, local link
			// information for publish runs only.
			if (mode.equals("publish") || mode.equals("export"))
			{
				configFileGenerator.printExtLinkInfo(true);
			}
			else
			{
				configFileGenerator.printExtLinkInfo(false);
			}
			if (mode.equals("publish"))
			{
				configFileGenerator.printLocalLinkInfo(true);
			}
			else
			{
				configFileGenerator.printLocalLinkInfo(false);
			}
			
			FileWriter configFile = new FileWriter(fileName); 
			configFileGenerator.writeContentConfigFile(configFile, tempProps);
			configFile.flush();			
		}
		finally
		{
			// The generator is disposed even when writing fails.
			if(configFileGenerator != null)
				configFileGenerator.dispose();
		}		
		Categories.dataDb().info("Content config file successfully generated for [" + nspName + "].");
	}
	
	/**
	 * Returns the versionIn and versionNumber properties, with "" in place of any that is unset.
	 */
	private String[] getPublishVerInfo()
	{
		String[] sa = new String[]{"", ""};
		String versionIn = getProperty("versionIn");
		if(versionIn != null)
		{
			sa[0] = versionIn;
		}
		String versionNumber = getProperty("versionNumber");
		if(versionNumber != null)
		{
			sa[1] = versionNumber;
		}
		return sa;		
	}
	
	/**
	 * Writes the XML import config for a mapping. Each name is resolved in turn, and an unresolved
	 * name such as "ALL" gives -1, written as "ALL". The association is resolved last, so it stays
	 * current for the path check and getNamespaceId(). Full mappings give
	 * data/mapping/kbmap-import-full-<source>-<target>.xml, and diff mappings give
	 * kbmap-import-diff-<source>-<target>.xml.
	 */
	public void writeMappingConfigFile(String category, String source, String target, String sourceToTarget, ArrayList mapTables) throws SQLException, IOException
	{
		String genType   = "";
		String newContent = "";		
		Properties tempProps = new Properties();
		Properties props = new Properties();
		
		int sourceId = resetNspRelated(source);
		if (sourceId == -1)
			props.put(SOURCE_TAG, "ALL");
		else
			props.put(SOURCE_TAG, Integer.toString(sourceId));
		
		int targetId = resetNspRelated(target);
		if (targetId == -1)	
			props.put(TARGET_TAG, "ALL");
		else
			props.put(TARGET_TAG, Integer.toString(targetId));
		
		int assocId = resetNspRelated(sourceToTarget);		
		props.put(ASSOCIATION_TAG, Integer.toString(assocId));
		
		tempProps.put("cdfTableList", getCDFFiles(mapTables, category, props));
		
		// configFile
		String fileName = "";		
		props.put("type", "config");
		
		if (category.equalsIgnoreCase(FULL_MAP_CONTENT) || category.equalsIgnoreCase(CATEGORY_MAP_FULL))
		{
			genType = "map";
			fileName = getDataDirectory("kbmap-import-" + FULL_CONTENT, CATEGORY_MAP_FULL, props, true);
		}
		else if (category.equalsIgnoreCase(DIFF_MAP_CONTENT)||category.equalsIgnoreCase(CATEGORY_MAP_NEW)||category.equalsIgnoreCase(CATEGORY_MAP_DELETE))
		{
			genType = "mapdel";
			newContent = getProperty("newContent");
			fileName = getDataDirectory("kbmap-import-" + DIFF_CONTENT, CATEGORY_MAP_NEW, props, true);
		}
		
		FileWriter configFile = new FileWriter(fileName); 
		ConfigFileGenerator configFileGenerator = new ConfigFileGenerator(targetConn, getNamespaceId(), genType, newContent,
																		source, target, sourceToTarget);
		configFileGenerator.writeMappingConfigFile(configFile, tempProps);
		configFile.flush();
		configFileGenerator.dispose();
		Categories.dataDb().info("Mapping config file successfully generated for [" + source + "], [" + target + "], [" + sourceToTarget + "].");
	}
	
	/**
	 * Returns the paths of the data files that exist for the tables, in table order. diff lists
	 * ".new" before ".del", diffMap lists ".del" before ".new", and other categories such as "new"
	 * or "del" add nothing. getDataDirectory is asked for output paths, so missing directories are
	 * created along the way.
	 */
	private ArrayList getCDFFiles(ArrayList tables, String dataCategory, Properties props) throws IOException
	{
		ArrayList cdfFileList = new ArrayList(20);
		for (int k = 0; k < tables.size(); k++)
		{
			String tableName = ((String) tables.get(k));
			String fileName = "";
			if (dataCategory.equalsIgnoreCase(CATEGORY_FULL) || dataCategory.equalsIgnoreCase(FULL_NOT_RETIRED_CONTENT))
			{
				fileName = getDataDirectory(tableName, dataCategory, props, true);
				File aFile = new File(fileName);
				if (aFile.exists())
				{
					cdfFileList.add(fileName);
				}
			}
			else if (dataCategory.equalsIgnoreCase(DIFF_CONTENT))
			{
				fileName = getDataDirectory(tableName, CATEGORY_NEW, props, true);
				File aFile = new File(fileName);
				if (aFile.exists())
				{
					cdfFileList.add(fileName);
				}
				fileName = getDataDirectory(tableName, CATEGORY_DEL, props, true);
				aFile = new File(fileName);
				if (aFile.exists())
				{
					cdfFileList.add(fileName);
				}
			}
			else if (dataCategory.equalsIgnoreCase(FULL_MAP_CONTENT))
			{
				fileName = getDataDirectory(tableName, CATEGORY_MAP_FULL, props, true);
				File aFile = new File(fileName);
				if (aFile.exists())
				{
					cdfFileList.add(fileName);
				}
			}
			else if (dataCategory.equalsIgnoreCase(DIFF_MAP_CONTENT))
			{
				fileName = getDataDirectory(tableName, CATEGORY_MAP_DELETE, props, true);
				File aFile = new File(fileName);
				if (aFile.exists())
				{
					cdfFileList.add(fileName);
				}
				fileName = getDataDirectory(tableName, CATEGORY_MAP_NEW, props, true);
				aFile = new File(fileName);
				if (aFile.exists())
				{
					cdfFileList.add(fileName);
				}
			}
		}
		return cdfFileList;
	}
	
	/**
	 * Makes nsp the current namespace after clearing state, and returns its id, or -1 when it is
	 * not in DTS_NAMESPACE.
	 */
	public int resetNspRelated(String nsp)
	{
		reset();
		namespace = nsp;
		getNamespaceParams();
		return getNamespaceId();
	}
	
	/**
	 * Buffers the reader handed to the importers and reporters.
	 */
	public Reader getReader(FileReader fileReader) throws IOException
	{
		return new BufferedReader(fileReader);
	}
	
	/**
	 * Moves staged rows into the KB tables and writes them out as data files. "full" publishes
	 * with PUBLISH_FULL into ".full"; every other contentType value takes the diff path,
	 * publishing PUBLISH_NEW into ".new" and PUBLISH_RETIRED into ".del". Each publish pass first
	 * makes sure the incoming version exists through addVersionInfo.
	 */
	protected void processPublish(String tableName) throws SQLException, IOException, Exception
	{

		String tableToPopulate = "";
		String baseTableName = "";
		String dataCategory = "";
		
		//check content type
		String exportType = getProperty("contentType");	
		
		// Only a missing contentType combined with a non-empty concept type gets this message.
		if (exportType == null && !conceptType.equals(""))
		{
			throw new IllegalArgumentException("[contentType] tag not found in configuration file needed for publishing.");
		}
		
		if (exportType.equalsIgnoreCase(FULL_CONTENT))
		{
			// will get full
			dataCategory = CATEGORY_FULL;
			firstTime = true;
		}
		else if (exportType.equalsIgnoreCase(DIFF_CONTENT))
		{
			dataCategory = CATEGORY_NEW;
			firstTime = false;
		}
		
		String publishStatementKey = null;
		TablePublisher publisher = new TablePublisher();
		FileWriter writer = null;		
		String fileName = "";
		
		ExtractorFormat extractorFormat = null;
    	
		extractorFormat = (ExtractorFormat)initExtractor(extractorFormatClass);
    	if (extractorFormat != null)
    	{
			publisher.setExtractorFormat(extractorFormat);
	        publisher.setDelimiter(extractDelimiter);  			
    	}
		
		for (int i = 0; i < getNamespacesList().size(); i++)
		{
		    List entry = (List)getNamespacesList().get(i);
    		String currentNamespaceName = (String)entry.get(0);
    		String split = (String)entry.get(1);
    		String info = (String)entry.get(2);
    		
    		Categories.dataDb().info("* Working on namespace [" + currentNamespaceName + "], with property " + split + "=" + info);
    		
    		if (info != null && info.equalsIgnoreCase("true"))
    		{
    			reset();
                getNamespaceParams(currentNamespaceName);

				if (nameSpaceId < NAMESPACE_ID_MIN_THRESHOLD) 
				{
					throw new IllegalArgumentException(" Namespace [" + currentNamespaceName + "] not found in database!");
				}	 				
				
		    	// get the (target) table to move data to
				tableToPopulate = tableName;
				
				baseTableName = getBaseTableName(tableToPopulate);
				// One instance id is taken per namespace and shared by the passes that follow.
				long maxIID = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableToPopulate);
				
				// dataCategory holds "full" here, the same text as FULL_CONTENT, so this
				// comparison selects the full path.
				if (dataCategory.equals(FULL_CONTENT))
				{
					if(tableToPopulate.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") && DbContentMgr.SCHEMA_VERSION.equals("3.2")) 
						publishStatementKey = PUBLISH_FULL_STATEMENT1;
					else
						publishStatementKey = PUBLISH_FULL_STATEMENT;			
					
					String sql = getPublishStatement(tableToPopulate, publishStatementKey);
					if (sql == null || sql.equals(""))
					{
						//Default publish statement not found for table tableName!
					}
					else
					{
			    		sql = replaceVarHolders(sql);						    		
					    		
					    fileName = getDataDirectory(tableToPopulate, CATEGORY_FULL, null, true);	
			    		File file1 = new File(fileName);
						writer = new FileWriter(file1);
					    publisher.setWriter(getWriter(writer));
					    
					    // The first pass of a run creates the version; later passes find
					    // versionAdded set and continue.
					    addVersionInfo(dataCategory); //check versions for namespace
					     						    	
					    publisher.publishTable(targetConn, tableToPopulate, baseTableName, sql, maxIID, versionInGid, versionOutGid, TablePublisher.FULL_CONTENT, this, nameSpaceId);
					}
				}
				else
				{
					if(tableToPopulate.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") && DbContentMgr.SCHEMA_VERSION.equals("3.2")) 
						publishStatementKey = PUBLISH_NEW_STATEMENT1;
					else
						publishStatementKey = PUBLISH_NEW_STATEMENT;			
					
					String sql  = getPublishStatement(tableToPopulate, publishStatementKey);
					if (sql == null || sql.equals(""))
					{
						//Default publish statement not found for table tableName!
					}
					else
					{
			    		sql = replaceVarHolders(sql);
			    		
					    fileName = getDataDirectory(tableToPopulate, CATEGORY_NEW, null, true);	
			    		File file1 = new File(fileName);
						writer = new FileWriter(file1);
					    publisher.setWriter(getWriter(writer));
					    
					    addVersionInfo(dataCategory); //check versions for namespace
					    
					    publisher.publishTable(targetConn, tableToPopulate, baseTableName, sql, maxIID, versionInGid, versionOutGid, TablePublisher.NEW_CONTENT, this, nameSpaceId);				    		
					}
					
					if(tableToPopulate.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") && DbContentMgr.SCHEMA_VERSION.equals("3.2")) 
						publishStatementKey = PUBLISH_RETIRED_STATEMENT1;
					else
						publishStatementKey = PUBLISH_RETIRED_STATEMENT;		
					
					String sql2  = getPublishStatement(tableToPopulate, publishStatementKey);
					if (sql2 == null || sql2.equals(""))
					{
						//Default publish statement not found for table tableName!
					}
					else
					{
			    		sql2 = replaceVarHolders(sql2);
				    	
					    fileName = getDataDirectory(tableToPopulate, CATEGORY_DEL, null, true);
		    		    File file1 = new File(fileName);
						writer = new FileWriter(file1);
					    publisher.setWriter(getWriter(writer));
					    
					    addVersionInfo(dataCategory); //check versions for namespace
					    
					    publisher.publishTable(targetConn, tableToPopulate, baseTableName, sql2, maxIID, versionInGid, versionOutGid, TablePublisher.RETIRED_CONTENT, this, nameSpaceId);		
					}		
				}
			}			

		}
		if (publisher != null) publisher.cleanup();
		// Raises KB and staging sequences after all namespaces are published.
		synchAllSequences(); //sync kb and staging master sequences	
	}
	
	/**
	 * Prepares versionInGid and versionOutGid for a publish pass. On the first full-publish table
	 * it refuses a namespace that already owns a NOT_RETIRED version, then finds or creates that
	 * version for versionOutGid. versionInGid comes from the version named versionIn, created from
	 * the versionNumber property if absent; an existing one is accepted only when this run created
	 * it.
	 */
	private void addVersionInfo(String dataCategory) throws SQLException, Exception
	{	
		
		// firstTableProcessed is static, so this check runs once for the life of the class, not
		// once per namespace.
		if (dataCategory.equalsIgnoreCase(FULL_CONTENT) && !firstTableProcessed)
		{
			firstTableProcessed = true;
			if (getVersionGid(NOT_RETIRED_STR, nameSpaceId)>0)
				throw new IllegalArgumentException("****** This namespace has been published in 'full' mode previously. Please retry publishing using 'diff' mode.");
		}		
		
		// Runs after the check above because it creates the NOT_RETIRED row; in the other order,
		// the first full publish would always find the row and fail.
		versionOutGid = getNotRetiredVersionGID(nameSpaceId); 	// find not_retired entry
		
		versionInGid = getVersionGid(versionIn, nameSpaceId);	//check if versionIn exists in KB
		if (versionInGid <= 0)
		{
			Categories.dataDb().info("Version : [" + versionIn + "] does not exists in database. Creating one..");
			versionInGid = createVersionIn(nameSpaceId, getProperty(VERSION_NUM_STR));
		    versionAdded = true;
		}
		else
		{
			if (!versionAdded)
			{	
		    	Categories.dataDb().info("****** Version : [" + versionIn + "] exists in database!.");
				throw new IllegalArgumentException("****** Version : [" + versionIn + "] exists in database!. "
						+ "Please provide a new one and continue.");
			}
		}
	}
	
	/**
	 * Prepares the temporary table named by GET_TEMP_TABLE_NAME: it is created with
	 * CREATE_TEMP_TABLE when absent and emptied when present. Without the key, nothing happens.
	 */
	private void createTempTable(String tableName) throws SQLException
	{
	    String tmpTable = "";
	    String sql = "";
	    
	    try
	    {
	    	tmpTable = dao.getStatement(tableName, "GET_TEMP_TABLE_NAME");
	    }
	    catch (IllegalArgumentException e)
	    {
	    	Categories.dataDb().error(e.getMessage());
	    }
	    
	    if (tmpTable == null || tmpTable.equals(""))
	    {
	    	return;
	    }
	    
	    if (!SQL.checkTableExists(targetConn, tmpTable))
	    {
		    try
		    {
		    	sql = dao.getStatement(tableName, "CREATE_TEMP_TABLE");
		    }
		    catch (IllegalArgumentException e)
		    {
		    	Categories.dataDb().error(e.getMessage());
		    }
	    	
	    	if (sql != null)
			{
			    Statement st = targetConn.createStatement();
			    st.executeUpdate(sql);
			    st.close();
			}
	    }
	    else
	    {
	    	String query = "delete from " +	tmpTable;
	    	Statement st = targetConn.createStatement();
			st.executeUpdate(query);
			st.close();
	    }
	}
	
	/**
	 * Finishes an incremental import of the big property archive in fixed steps: temp table
	 * indexes, RETIRE_ARCHIVE, DELETE_BASE, dropping the Oracle function EXIST_IN_TEMP_TABLE, and
	 * dropping the temp table. Each step's SQLException is logged and the next step still runs, so
	 * one failed step does not stop the cleanup after it.
	 */
	private void deleteBigConProps(String tableName) throws SQLException
	{		
		String sql1 = "";
		String sql2 = "";
		
    	try
    	{
    		sql1 = dao.getStatement(tableName, "CREATE_INDEX_TEMP_TABLE1");
    		sql2 = dao.getStatement(tableName, "CREATE_INDEX_TEMP_TABLE2");
    	}
    	catch (IllegalArgumentException e)
    	{
    		Categories.dataDb().error(e.getMessage());
    	}
    	
    	try 
    	{
            if(sql1 != null && sql2 != null) {
    		    Statement fut = targetConn.createStatement();
    		    fut.executeUpdate(sql1);
    		    fut.close();
    		    				
    		    fut = targetConn.createStatement();
    		    fut.executeUpdate(sql2); 
    		    fut.close();
            }
    	}
    	catch(SQLException sqle)
    	{
    	    Categories.dataDb().error(sqle.getMessage());
    	    Categories.dataDb().error("Error while updating DTS_BIG_CON_PROP_ARCH table.");
    	}
	    	
    	sql2 = "";
    	try
    	{
    	    sql2 = replaceVarHolders(dao.getStatement(tableName,"RETIRE_ARCHIVE"));
        }
        catch (IllegalArgumentException e)
        {
            Categories.dataDb().error(e.getMessage());
        }
        
        try
    	{
    	    if(sql2 != null && !sql2.equals("")) {
    		    Statement fut = targetConn.createStatement();
    	        fut.executeUpdate(sql2);
    	        fut.close();
    	    }
    	}
    	catch(SQLException sqle)
    	{
    	    Categories.dataDb().error(sqle.getMessage());
    	    Categories.dataDb().error("Error while updating DTS_BIG_CON_PROP_ARCH table.");
    	}
    	
    	String sql = "";
    	try
    	{
    	    sql = replaceVarHolders(dao.getStatement(tableName,"DELETE_BASE"));
        }
        catch (IllegalArgumentException e)
        {
            Categories.dataDb().error(e.getMessage());
        }
        
        try
    	{
    	    if(sql != null && !sql.equals("")) {
        	    Statement st = targetConn.createStatement();
        		st.executeUpdate(sql);
        		st.close();
    	    }
    	}
    	catch(SQLException sqle)
    	{
    	    Categories.dataDb().error(sqle.getMessage());
    	    Categories.dataDb().error("Error while updating DTS_BIG_CONCEPT_PROPERTY table.");
    	}
    	
    	if(SQL.getConnType(targetConn).equalsIgnoreCase("oracle"))
    	{
	    	try
	        {
    		    String dropFunction = "drop function EXIST_IN_TEMP_TABLE";
    		    Statement st = targetConn.createStatement();
    		    st.executeUpdate(dropFunction);
	        	st.close();
	        } catch(SQLException sqle)
	        {
	            Categories.dataDb().error(sqle.getMessage());
	            Categories.dataDb().error("Error while deleting temp table.");
	        }
    	}
    	
    	//delete temp table
    	String tmpTable = "";
    	try
    	{
    		tmpTable = dao.getStatement(tableName, "GET_TEMP_TABLE_NAME");
    	}
    	catch (IllegalArgumentException e)
    	{
    	    Categories.dataDb().error(e.getMessage());
    	}
        	
        try
        {
        	if (tmpTable != null && !tmpTable.equals(""))
        	{
	        	String dropSql = "drop table " + tmpTable;
	        	Statement st = targetConn.createStatement();
	        	st.executeUpdate(dropSql);
	        	st.close();
        	}
        }
        catch (SQLException sqle)
        {
        	Categories.dataDb().error(sqle.getMessage());
    	    Categories.dataDb().error("Error while deleting temp table.");
        }
	}
	
	
	/**
	 * Removes the stored status of the pass that just ended and releases the controller; the next
	 * pass gets a new one from getResumeController.
	 */
	private void cleanupResumeController() throws SQLException {
		if (rc != null) {
			rc.deleteStatus();
			rc.cleanup();
			rc = null;
		}
	}
	
	/**
	 * Dispatches on contentType to the full, diff, full mapping or diff mapping import; with no
	 * contentType, nothing is imported. Sequences are synchronised afterwards either way, and the
	 * table sequence is raised for namespaces whose access mode is "T".
	 */
	public void processImport(String tableName) throws SQLException, IOException, Exception
	{
		//check content type
		String exportType = getProperty("contentType");	
		if (exportType != null)
		{
			if (exportType.equalsIgnoreCase(FULL_CONTENT))
			{
				processFullImport(tableName);
			}
			else if (exportType.equalsIgnoreCase(DIFF_CONTENT))
			{
				processIncrementalImport(tableName);
			}
			else if (exportType.equalsIgnoreCase(FULL_MAP_CONTENT))
			{
				processFullMapImport(tableName);
			}
			else if (exportType.equalsIgnoreCase(DIFF_MAP_CONTENT))
			{
				processIncrementalMapImport(tableName);
			}
		}
		synchAllSequences(); //sync kb and staging master sequences			
		syncTableSeqForLocalNamespace(tableName); //sync sequence of a table for local namespace object if out of sync		
	}	
	
	/**
	 * Loads the ".full" file. When the file is large compared with the table, indexes and
	 * constraints are dropped first and restored afterwards.
	 */
	private void processFullImport(String tableName) throws SQLException, IOException, Exception
	{
		//get namespace id
		getNamespaceId();
		String dataCategory = CATEGORY_FULL;
		String importStatementKey = IMPORT_STATEMENT;		
		boolean addIndexesConstraintsFlag = dropIndexDisableConstr(tableName, dataCategory, null);
		processTableImport(tableName, dataCategory, importStatementKey, null);
		if (addIndexesConstraintsFlag)
		{
			addIndexEnableConstr(tableName);
		}	
		
		cleanupResumeController();
	}
	
	/**
	 * Applies a diff to a table: the ".del" file first retires archive rows and deletes base rows,
	 * then the ".new" file is inserted. The big concept property archive gets its temp table, and
	 * on Oracle its function, before the delete pass, and its own cleanup right after it.
	 */
	private void processIncrementalImport(String tableName) throws SQLException, IOException, Exception
	{
		String conntype = "";
        try
        {
            conntype = SQL.getConnType(targetConn);
        }
        catch(SQLException sqle)
        {
            Categories.dataDb().error("Cannot get connection type");
        }
		
		if (tableName.equalsIgnoreCase("DTS_BIG_CON_PROP_ARCH")) 
        {	
			createTempTable(tableName);
			if (conntype.equals("oracle"))
			{
    			insertFunctions3(tableName);
			}
        }		
		String dataCategory = CATEGORY_DEL;
		
		String retiredStatementKey = null;
		String deleteStatementKey = null;
		
		// Role type tables use the "1" statements under schema 3.2; all other tables use the plain
		// keys.
		if (tableName.equalsIgnoreCase("DTS_ROLE_TYPE") || tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE"))
		{
			if (DbContentMgr.SCHEMA_VERSION.equals("3.2"))
			{
				retiredStatementKey = RETIRE_ARCHIVE_STATEMENT1;
				deleteStatementKey = DELETE_BASE_STATEMENT1;
			}
			else
			{
				retiredStatementKey = RETIRE_ARCHIVE_STATEMENT;
				deleteStatementKey = DELETE_BASE_STATEMENT;
			}
		}
		else
		{
			retiredStatementKey = RETIRE_ARCHIVE_STATEMENT;
			deleteStatementKey = DELETE_BASE_STATEMENT;
		}
				
		// The .del pass runs before the .new pass, and the resume controller of each pass is
		// released between them.
		processTableDelete(tableName, fileExtension, retiredStatementKey, deleteStatementKey, dataCategory, null);
		
		cleanupResumeController();
        
        if (tableName.equalsIgnoreCase("DTS_BIG_CON_PROP_ARCH"))
        {
	        deleteBigConProps(tableName);  
        }		
		dataCategory = CATEGORY_NEW;
		String importStatementKey = IMPORT_NEW_ARCHIVE_STATEMENT;
		// Index dropping is judged on the size of the ".new" file only; the delete pass runs with
		// indexes in place.
		boolean addIndexesConstraintsFlag = dropIndexDisableConstr(tableName, dataCategory, null);
		processTableImport(tableName, dataCategory, importStatementKey, null);
		if (addIndexesConstraintsFlag)
		{
			addIndexEnableConstr(tableName);
		}
		cleanupResumeController();
	}
	
	/**
	 * Full mapping import: the index check runs with empty properties, then the three-argument
	 * overload resolves the namespaces and loads the ".map" file.
	 */
	private void processFullMapImport(String tableName) throws SQLException, IOException, Exception
	{
		getNamespaceId();
		String dataCategory = CATEGORY_MAP_FULL;
		String importKey = IMPORT_STATEMENT;
		boolean addIndexesConstraintsFlag = dropIndexDisableConstr(tableName, dataCategory, new Properties());
		processFullMapImport(tableName, dataCategory, importKey);
		if (addIndexesConstraintsFlag)
		{
			addIndexEnableConstr(tableName);
		}	
		cleanupResumeController();
	}
	
	/**
	 * Applies a mapping diff. Source and target entries are stored as ids, or "ALL", for the file
	 * suffix, and the association entry is stored by name for checkContent. Any name other than
	 * "ALL" that is not in the database stops the import. The ".del" file is applied, then the
	 * ".new" file is imported.
	 */
	private void processIncrementalMapImport(String tableName) throws SQLException, IOException, Exception
	{
		Properties props = new Properties();
		for (int i = 0; i < getNamespacesList().size(); i++)
		{
		    List entry = (List)getNamespacesList().get(i);
    		String currentNamespaceName = (String)entry.get(0);
    		String info = (String)entry.get(2);
    		
			reset();
            getNamespaceParams(currentNamespaceName);
            
            // After reset(), a name absent from DTS_NAMESPACE leaves the id at -1; only "ALL" may
            // be absent.
            if (nameSpaceId == -1 && !currentNamespaceName.equals("ALL"))
            {
            	throw new Exception("No Namespace [" + currentNamespaceName + 
            						"] found in database. Please import one and retry." +
            						" Inter-source Mappings require source and target namespaces of associations" +
            						" ( + UMLSAssociation namespace in case of UMLS sources )" +
            						" to exist in database");
            }
            
            // The third element gives the role; the namespace "ALL" is passed on as the text "ALL"
            // instead of an id.
            if (info.equals(SOURCE_TAG))
            {
            	if (!currentNamespaceName.equals("ALL"))
            		props.put(SOURCE_TAG, String.valueOf(nameSpaceId));
            	else
            		props.put(SOURCE_TAG, "ALL");
            }
            else if (info.equals(TARGET_TAG))
            {
            	if (!currentNamespaceName.equals("ALL"))
            		props.put(TARGET_TAG, String.valueOf(nameSpaceId));
            	else
            		props.put(TARGET_TAG, "ALL");
            }
    		if (info.equals(ASSOCIATION_TAG))
    		{
    			props.put(ASSOCIATION_TAG, currentNamespaceName);
    		}
		}		
		
		String retiredStatementKey = null;
		if (tableName.equalsIgnoreCase("DTS_ROLE_TYPE") || tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE"))
		{
			if (DbContentMgr.SCHEMA_VERSION.equals("3.2"))
			{
				retiredStatementKey = RETIRE_ARCHIVE_STATEMENT1;
			}
			else
			{
				retiredStatementKey = RETIRE_ARCHIVE_STATEMENT;
			}
		}
		else
		{
			retiredStatementKey = RETIRE_ARCHIVE_STATEMENT;
		}
		// Looks up the newVersionIn version now, filling newVersionInGid before the delete pass
		// hands it to the deleter.
		getVersionInGid(getProperty("newVersionIn"));
		
		String dataCategory = CATEGORY_MAP_DELETE;
		String associationName = props.getProperty(ASSOCIATION_TAG);
		
		if (tableName.toUpperCase().equalsIgnoreCase("DTS_CONCEPT_ASSN_ARCHIVE"))
			checkContent(associationName, dataCategory);
		
		processMapDelete(tableName, fileExtension, retiredStatementKey, dataCategory, props);
		cleanupResumeController();
        
		dataCategory = CATEGORY_MAP_NEW;
		String importStatementKey = IMPORT_NEW_ARCHIVE_STATEMENT;
		boolean addIndexesConstraintsFlag = dropIndexDisableConstr(tableName, dataCategory, new Properties());
		processMapImport(tableName, dataCategory, importStatementKey, props);
		if (addIndexesConstraintsFlag)
		{
			addIndexEnableConstr(tableName);
		}	
		cleanupResumeController();
	}
	
	/**
	 * Resolves the namespace entries into source, target and association ids, or "ALL". It then
	 * checks the association content for the concept association archive and loads the ".map" file
	 * through processMapImport.
	 */
	private void processFullMapImport(String tableName, String dataCategory, String importKey) throws SQLException, IOException, Exception
	{
		getNamespaceId();
		Properties props = new Properties();
		String associationName = "";
		
		for (int i = 0; i < getNamespacesList().size(); i++)
		{
		    List entry = (List)getNamespacesList().get(i);
    		String currentNamespaceName = (String)entry.get(0);
    		String info = (String)entry.get(2);
    		
			reset();
            getNamespaceParams(currentNamespaceName);
            
            if (nameSpaceId == -1 && !currentNamespaceName.equals("ALL"))
            {
            	throw new Exception("No Namespace [" + currentNamespaceName + 
            						"] found in database. Please import one and retry." +
            						" Inter-source Mappings require source and target namespaces of associations" +
            						" ( + UMLSAssociation namespace in case of UMLS sources )" +
            						" to exist in database");
            }
            
            if (info.equals(SOURCE_TAG))
            {
            	if (!currentNamespaceName.equals("ALL"))
            		props.put(SOURCE_TAG, String.valueOf(nameSpaceId));
            	else
            		props.put(SOURCE_TAG, "ALL");
            }
            else if (info.equals(TARGET_TAG))
            {
            	if (!currentNamespaceName.equals("ALL"))
            		props.put(TARGET_TAG, String.valueOf(nameSpaceId));
            	else
            		props.put(TARGET_TAG, "ALL");
            }
            else if (info.equals(ASSOCIATION_TAG))
    		{
            	if (!currentNamespaceName.equals("ALL")) {
    				associationName = currentNamespaceName;		
            		props.put(ASSOCIATION_TAG, String.valueOf(nameSpaceId));
            	}	
            	else
            		props.put(ASSOCIATION_TAG, "ALL");
    		}
		}
		
		if (associationName != null && associationName.trim().length() > 0 && tableName.toUpperCase().equalsIgnoreCase("DTS_CONCEPT_ASSN_ARCHIVE"))
		{
			checkContent(associationName, dataCategory);
		}
		
		processMapImport(tableName, dataCategory, importKey, props);		
	}	
	
	/**
	 * Imports the  contents from the specified file for a given table.
	 *
	 * @param tableName table to import into
	 * @exception java.lang.Exception Terminal error condition, import failed!
	 */
	private void processTableImport(String tableName, String dataCategory, String importStatementKey, Properties props) throws SQLException, IOException, Exception
	{
		// Imports the table's data file for each namespace entry that has a third element. The
		// first entry's namespace is used for the classifier graph pre-check. Each entry is then
		// loaded, content is checked for DTS_NAMESPACE full and DTS_VERSION new, and the file goes
		// to TableImporter with the statements the key selects.
		String currentNamespaceName = "";
		String split = "";
		String info = "";
	    
	    List entry1 = (List)getNamespacesList().get(0);
		currentNamespaceName = (String)entry1.get(0);
		info = (String)entry1.get(2);
		/*
		 * Pre-Import Task:
		 * Compare the classification graph in the knowledgebase with the graph in the import data.
		 * If only the knowledgebase has a graph, it is deleted when importing without a graph is allowed;
		 * otherwise the import is cancelled.
		 * */
		boolean allowImportWithoutGraph = getAllowImportWithoutGraph();
		if (info != null)
		{
			nameSpaceId = getNamespaceId(currentNamespaceName);
			
		}
		
		// A failure in either graph check is logged and leaves both flags false, which counts as
		// no graph anywhere.
		if (tableName.toUpperCase().equals("DTS_CLASSIFIER_GRAPH")) {
			GraphAdministrator ga = new GraphAdministrator();	
			boolean graphInKB = false;
			boolean graphInImportData = false;
			
			try {
				fileName = getDataDirectory(tableName, dataCategory, props, false);
				
				graphInKB = ga.isGraphInKb(nameSpaceId, targetConn);			
				
				graphInImportData = ga.isGraphInImportData(nameSpaceId, targetConn, fileName);
				
			} catch (Exception e) {
				String m = "There may have been a problem " +
				"querying the database when selecting from the serialized_classifier field in table DTS_CLASSIFIER_GRAPH." +
				"  Or there" +
						"may have been an error when looking for the new classifier graph file in the subscription import data.";
				System.out.println(m);
				Categories.app().info(m);
			}
			
			if (graphInKB && !graphInImportData) {
				String stepStatus = "Pre-import Classifier Graph Status: Graph is NOT in file system but it is in kb";
				Categories.app().info(stepStatus);
			}
			else {
				String stepStatus = "Pre-import Classifier Graph Status: No problems with graph version, moving forward with import.";
				Categories.app().info(stepStatus);
			}			
			
			// Only when the KB has a graph and the import data has none is the KB graph deleted; a
			// failed deletion is logged and the import goes on.
			if (allowImportWithoutGraph && graphInKB && !graphInImportData) {
				String showFlagToUser = "Deleting the classification graph in the knowledgebase and continuing with import";
				GraphAdministrator ga2 = new GraphAdministrator();
				
				try {
					ga2.deleteClassificationGraph(nameSpaceId, targetConn);							
				} catch (Exception e) {
						String m = "There may have been a problem " +
						"deleting the database table DTS_CLASSIFIER_GRAPH.";
						System.out.println(m);
						Categories.app().info(m);
				}
				
				Categories.app().info(showFlagToUser);
			}
			else if (allowImportWithoutGraph == false) {
				String showFlagToUser = "Canceling the subscription import because user chose not to replace the classification graph" +						
						" in the knowledgebase with new classification graph file in the import data";
				Categories.app().info(showFlagToUser);
				System.exit(0);
			}
		}
	    
		FileReader fileReader = null;
		Reader reader = null;
		String archiveTableName = "";
		
    	for (int i = 0; i < getNamespacesList().size(); i++)
		{
		    List entry = (List)getNamespacesList().get(i);
    		currentNamespaceName = (String)entry.get(0);
    		split = (String)entry.get(1);
    		info = (String)entry.get(2);
    		
    		Categories.dataDb().info("\n* Working on namespace [" + currentNamespaceName + "], with property " + split + "=" + info + " [category=" + dataCategory + "]");
    		if (info != null)
    		{
    			reset();
                getNamespaceParams(currentNamespaceName);
            
                nameSpaceId = getNamespaceId(currentNamespaceName);
                
				if (tableName.equalsIgnoreCase("DTS_NAMESPACE") && dataCategory.equalsIgnoreCase(CATEGORY_FULL))
				{
					checkContent(currentNamespaceName, dataCategory);
				}
				if (tableName.equalsIgnoreCase("DTS_VERSION") && dataCategory.equalsIgnoreCase(CATEGORY_NEW))
				{
					checkContent(currentNamespaceName, dataCategory);
				}
				// The linkage file is read once before the normal import to capture the subscribed
				// namespace id and latest version; both are kept only when neither is empty.
				if (tableName.equalsIgnoreCase("DTS_NAMESPACE_LINKAGE"))
				{					
					TableImporter importer;
				    importer = new TableImporter();
					String fileName2 = getDataDirectory(tableName, dataCategory, props, false);	
					File file1 = new File(fileName2);
					
					if (!file1.exists())
					{
						Categories.dataDb().debug("File " + fileName2 + " does not exist for import.");
						return;
					}		
								
					fileReader = new FileReader(file1);
					
					reader = getReader(fileReader);
			        importer.setReader(reader);
					importer.setDelimiter(extractDelimiter); 
					importer.setDao(dao);
					importer.getSubsVersionInfo(targetConn, tableName, "", archiveTableName,"", false, this, dataCategory);
					
					if (!importer.subsNamespaceId.equals("") && !importer.subsLatestVersion.equals(""))
					{
						SUBS_NAMESPACE_ID_STR = importer.subsNamespaceId;
						SUBS_VERSION_STR = importer.subsLatestVersion;
					}
					
					if (importer != null) importer.cleanup();
					if (fileReader != null) fileReader.close();
				}
				
			    TableImporter importer;
			    importer = new TableImporter();
				String fileName2 = getDataDirectory(tableName, dataCategory, props, false);	
				File file1 = new File(fileName2);
				
				// A missing data file returns from the whole method, so later namespace entries
				// are not imported.
				if (!file1.exists())
				{
					Categories.dataDb().debug("File " + fileName2 + " does not exist for import.");
					return;
				}
							
				fileReader = new FileReader(file1);
				
				reader = getReader(fileReader);
		        importer.setReader(reader);
				importer.setDelimiter(extractDelimiter);  
	            importer.setDao(dao);
				
	            if (importType.equalsIgnoreCase("DATA"))
				{	
					String importStatement = "";
					String baseTableImportStatement = "";
					
					int isRole3 = 0;
					if (tableName.equalsIgnoreCase("DTS_ROLE_TYPE") || tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE"))
					{
						if (DbContentMgr.SCHEMA_VERSION.equals("3.2"))
						{
							isRole3 = 1;
						}
					}
						// The diff path passes both the archive and the base insert statements.
						// The full path passes IMPORT with BASE_TABLE_IMPORT and is skipped when
						// IMPORT is absent. archiveTableName holds the companion table returned by
						// getBaseTableName.
						if (importStatementKey.equals(IMPORT_NEW_ARCHIVE_STATEMENT))
						{
							archiveTableName = getBaseTableName(tableName);		
							String importStatement1 = "";
							
							if (isRole3 == 1)
							{
								importStatement = getImportStatement(tableName, IMPORT_NEW_ARCHIVE_STATEMENT1);
								importStatement1 = getImportStatement(tableName, IMPORT_NEW_BASE_STATEMENT1);
							}
							else
							{
								importStatement = getImportStatement(tableName, IMPORT_NEW_ARCHIVE_STATEMENT);
								importStatement1 = getImportStatement(tableName, IMPORT_NEW_BASE_STATEMENT);
							}
							importStatement = replaceVarHolders(importStatement);												
							importStatement1 = replaceVarHolders(importStatement1);
							
							// A fresh controller is created for each file; the callers release it
							// through cleanupResumeController after this method returns.
							rc = getResumeController(tableName, dataCategory, fileName2);
							importer.importTable(targetConn, tableName, importStatement, archiveTableName, importStatement1, true, this, dataCategory,
									fileName2, nameSpaceId, rc);
							
							Categories.dataDb().info("Imported into table [" + tableName + "] from " + file1.getAbsolutePath());	
							
						}else{
							archiveTableName = getBaseTableName(tableName);	
							
							if (isRole3 == 1)
							{
								importStatement = getImportStatement(tableName, IMPORT_STATEMENT1);
								baseTableImportStatement = getBaseTableImportStatement(tableName, BASE_TABLE_IMPORT_STATEMENT1);
							}
							else
							{
								importStatement = getImportStatement(tableName, IMPORT_STATEMENT);
								baseTableImportStatement = getBaseTableImportStatement(tableName, BASE_TABLE_IMPORT_STATEMENT);
							}
							if (importStatement == null || importStatement.equals(""))
							{
								//Default import statement not found for table tableName!
							}
							else
							{
								
								importStatement = replaceVarHolders(importStatement);							
								boolean resume = true;
								
								rc = getResumeController(tableName, dataCategory, fileName2);
								importer.importTable(targetConn, tableName, importStatement, 
										archiveTableName, baseTableImportStatement,resume,this,dataCategory,fileName2, nameSpaceId, rc);
							
								Categories.dataDb().info("Imported into table [" + tableName + "] from " + file1.getAbsolutePath());	
							}
											
						}				
				}
				else if (importType.equalsIgnoreCase("SQL"))
				{
					importer.updateTable(targetConn, tableName);
					Categories.dataDb().info("Imported into table [" + tableName + "] from " + file1.getAbsolutePath());
				}
				importer.cleanup();				
			}
		}		
		if (reader != null) fileReader.close();
	}

	/**
	 * Loads one mapping file, returning quietly when the file is missing. When the file is large
	 * compared with the table, the indexes of the table and its companion are dropped and the
	 * table's constraints disabled before the load. All of them are restored afterwards, and a
	 * restore failure is logged, not thrown.
	 */
	private void processMapImport(String tableName, String dataCategory, String importKey, Properties props) throws SQLException, IOException, Exception
	{
        TableImporter importer;
        
		boolean created = false;
		
		FileReader fileReader = null;
		Reader reader = null;
		
		String fileName2 = getDataDirectory(tableName, dataCategory, props, false);
	
		File file1 = new File(fileName2);
		
		if (!file1.exists())
		{
			Categories.dataDb().debug("File " + fileName2 + " doesnt exist for import.");
			return;
		}
		// The size test reads the file on its own, before the import reader is opened.
		boolean useConstr = kbcontentDropConstraints(file1, tableName);
		
		// Creating a TableImporter instance
		importer = new TableImporter();    		        		        
		fileReader = new FileReader(file1);
		reader = getReader(fileReader);
	    importer.setReader(reader);			    
	    
		importer.setDelimiter(extractDelimiter); 
		importer.setDao(dao);
		String importStatement = getImportStatement(tableName, importKey);
		String baseTableImportStatement = "";
		
		String archiveTableName = getBaseTableName(tableName);		    	
    	baseTableImportStatement = getBaseTableImportStatement(tableName);

		// created starts false, so it only records whether the drop happened and the restore below
		// is needed.
		if (created == false && useConstr)
		{
			createIndexes(tableName, targetConn, false);
			createIndexes(archiveTableName, targetConn, false);
			enableConstraints(tableName, targetConn, false);
			created = true;
		}
							
		if (importStatement == null || importStatement.equals(""))
		{
			//Default import statement not found for table tableName!
		}
		else
		{
			importStatement = replaceVarHolders(importStatement);				
		    boolean resume = true;
		    
		    rc = getResumeController(tableName, dataCategory, fileName2);
		    importer.importTable(targetConn, tableName, importStatement, 
					archiveTableName, baseTableImportStatement,resume, this, dataCategory, fileName2, nameSpaceId, rc);
			
			Categories.dataDb().info("Imported into table [" + tableName + "] from " + file1.getAbsolutePath());
	        
		}				
			
		importer.cleanup();
		if (reader != null) fileReader.close();
		try
		{
			if (created==true)
			{
				createIndexes(tableName, targetConn, true);
				createIndexes(archiveTableName, targetConn, true);
				enableConstraints(tableName, targetConn, true);
			}
		}
		catch (Exception e)
		{
			Categories.dataDb().error("Problem adding indexes and enabling constraint for [" + tableName + "] and [" + archiveTableName + "]");
		}
	}
	
	/**
	 * Retires and deletes the entries listed in the data file of a given table.
	 *
	 * @param tableName table to delete from
	 * @exception java.lang.Exception Terminal error condition, delete failed!
	 */
	private void processTableDelete(String tableName, String fileExt, String retiredStatementKey, String deleteStatementKey, String dataCategory, Properties props) throws SQLException, IOException, Exception
	{
        // Applies a ".del" file for each namespace entry that has a third element. The retire
        // statement updates archive rows and the delete statement removes base rows, keyed by the
        // rows of the file. Each listed namespace must exist, or SQLException is thrown when its
        // entry is reached.
        TableDeleter deleter2 = null;
		String currentNamespaceName = "";
		String info = "";
		String split = "";

		FileReader fileReader = null;
		Reader reader = null;
		
    	for (int i = 0; i < getNamespacesList().size(); i++)
		{
		    List entry = (List)getNamespacesList().get(i);
    		currentNamespaceName = (String)entry.get(0);
    		split = (String)entry.get(1);
    		info = (String)entry.get(2);
    		
    		Categories.dataDb().info("\n* Working on namespace [" + currentNamespaceName + "], with property " + split + "=" + info);		
    		
			if (ContentCheck.isNamespaceNotExist(targetConn, currentNamespaceName))
			{
				throw new SQLException("No namespace with name [" + currentNamespaceName + "] found in the database!");
			}
    		
    		if (info != null)
    		{
    			reset();
                getNamespaceParams(currentNamespaceName);
			    
				String fileName2 = getDataDirectory(tableName, dataCategory, props, false);	
				File file1 = new File(fileName2);
				
				if (!file1.exists())
				{
					Categories.dataDb().debug("File " + fileName2 + " doesnt exist for import.");
					return;
				}
								
				deleter2 = new TableDeleter();
				fileReader = new FileReader(file1);
				reader = getReader(fileReader);
		        deleter2.setReader(reader);
				deleter2.setDelimiter(extractDelimiter);   
				
				String archiveUpdate = "";
				
	            if (importType.equalsIgnoreCase("DATA"))
				{	
					String archiveUpdate1 = "";
					archiveUpdate1 = getImportStatement(tableName, retiredStatementKey);
				
					archiveUpdate = getBaseTableName(tableName);					
					 					
					String baseDelete = "";					
					baseDelete = getImportStatement(tableName, deleteStatementKey);					

					if (archiveUpdate1 == null || archiveUpdate1.equals(""))
					{
						//Default update statement not found for table tableName!					
					}
					else
					{
						// Filling the retire statement may look up [[NEW_VERSION_IN]], which sets
						// newVersionInGid before it is passed to deleteTable below.
						archiveUpdate1 = replaceVarHolders(archiveUpdate1);								
						baseDelete = replaceVarHolders(baseDelete);						
						
						rc = getResumeController(tableName, dataCategory, fileName2);
						deleter2.deleteTable(targetConn, tableName, archiveUpdate1, 
								archiveUpdate, baseDelete, newVersionInGid, rc);				
						
						Categories.dataDb().info("Deleted from table [" + tableName + "] entries in " + file1.getAbsolutePath());

						if (deleter2 != null) deleter2.cleanup();
						if (reader != null) fileReader.close();								
					}	
					
				}			
			}

		}
    	
	}	
	
	/**
	 * Applies one mapping ".del" file with the retire statement and the DELETE_BASE statement; a
	 * missing file returns quietly.
	 */
	private void processMapDelete(String tableName, String fileExt, String retiredStatementKey, String dataCategory, Properties props) throws SQLException, IOException, Exception
	{
        TableDeleter deleter2 = null;

		FileReader fileReader = null;
		Reader reader = null;
		
    	String fileName2 = getDataDirectory(tableName, dataCategory, props, false);	 
		
    	File file1 = new File(fileName2);
		
		if (!file1.exists())
		{
			Categories.dataDb().debug("File " + fileName2 + " doesnt exist for import.");
			return;
		}
		deleter2 = new TableDeleter();
		fileReader = new FileReader(file1);
		reader = getReader(fileReader);
        deleter2.setReader(reader);
		deleter2.setDelimiter(extractDelimiter);   
		
		String archiveUpdate = "";
		
	    if (importType.equalsIgnoreCase("DATA"))
		{	
			String archiveUpdate1 = "";
			archiveUpdate1 = getImportStatement(tableName, retiredStatementKey);
		
			archiveUpdate = getBaseTableName(tableName);					
			 					
			String baseDelete = "";					
			baseDelete = getImportStatement(tableName, DELETE_BASE_STATEMENT);					

			if (archiveUpdate1 == null || archiveUpdate1.equals(""))
			{
				//Default update statement not found for table tableName!					
			}
			else
			{
				archiveUpdate1 = replaceVarHolders(archiveUpdate1);								
				
				rc = getResumeController(tableName, dataCategory, fileName2);
				deleter2.deleteTable(targetConn, tableName, archiveUpdate1, 
						archiveUpdate, baseDelete, newVersionInGid, rc);				
				
				Categories.dataDb().info("Deleted from table [" + tableName + "] entries in " + file1.getAbsolutePath());
								
			}		
    	}    	
	
		if (deleter2 != null) deleter2.cleanup();
		if (reader != null) fileReader.close();
		
	}	
	
	
	/**
	 * Check if export statement is defined.
	 *
	 * @param tableName name of the table we wish to export data for
	 * @return export statement
	 */
	protected String getExportStatement(String tableName, String key)
	{
		// Fetches a statement without failing: a DAO exception is logged and "" is returned, so
		// callers test for both null and "".
		String sql = "";
		
		try
		{
			sql = dao.getStatement(tableName, key);
			if (sql == null || sql.equals(""))
			{
				
			}
			else
			{
				Categories.dataDb().debug("Using table '" + tableName + "' export statement [" + sql + "]");
			}
		}
		catch(Exception e)
		{
			Categories.dataDb().debug("No export statement ["  + key + "] found for " + tableName);
		}
		return sql; // note a null value means no export statement found for the given table  	
	}
	
	/**
	 * Same contract as getExportStatement, but it logs the "Using" line even for an empty result.
	 */
	protected String getImportStatement(String tableName, String key)
	{
		String sql = "";
		
		try
		{	    	
			sql = dao.getStatement(tableName, key); 
			Categories.dataDb().debug("Using table '" + tableName + "' import statement [" + sql + "]");
		}
		catch(Exception e)
		{
			Categories.dataDb().debug("No import statement ["  + key + "] found for " + tableName);
		}	

		return sql; //note a null value means no import statement found for the given table  	
	}
	
	/**
	 * Same contract as getExportStatement, for publish statements.
	 */
	protected String getPublishStatement(String tableName, String key)
	{
		String sql = "";
		
		try
		{	    	
			sql = dao.getStatement(tableName, key); 
			
			if (sql == null || sql.equals(""))
			{
				//Default publish statement not found for table tableName, key [key]!
			}
			else
			{
				Categories.dataDb().debug("Using table '" + tableName + "' publish statement [" + sql + "]");
			}
		}
		catch(Exception e)
		{
			Categories.dataDb().debug("No publish statement ["  + key + "] found for " + tableName);
		}	
		
		return sql; //note a null value means no publish statement found for the given table  	
	}	
	
	/**
	 * Returns the companion table name stored under BASE_TABLE_NAME, or "" when there is none;
	 * callers skip the companion when the trimmed name is empty.
	 */
	protected String getBaseTableName(String tableName)
	{
		String archiveTableName = "";
    	
    	try
    	{
    	    archiveTableName = dao.getStatement(tableName,BASE_TABLE_NAME); 
    	    Categories.dataDb().debug("Using table '" + tableName + "' base table  [" + archiveTableName + "]");
        }
    	catch(Exception e)
        {
    		Categories.dataDb().debug("No base table found for " + tableName);
        }
    	
    	return archiveTableName;
	}
	
	/**
	 * Returns the BASE_TABLE_IMPORT statement, or "" when the DAO has none.
	 */
	protected String getBaseTableImportStatement(String tableName)
	{
		String sql = "";
		
		try
		{	    	
			sql = dao.getStatement(tableName,BASE_TABLE_IMPORT_STATEMENT);
			Categories.dataDb().debug("Using table '" + tableName + "' base table import statement [" + sql + "]");
		}
		catch(Exception e)
		{
			Categories.dataDb().debug("No base table import statement found for " + tableName);
		}	

		return sql;  	
	}
	
	/**
	 * Same as the one-argument form but for any key; used for the schema 3.2 variant.
	 */
	protected String getBaseTableImportStatement(String tableName, String key)
	{
		String sql = "";
		
		try
		{	    	
			sql = dao.getStatement(tableName,key);
			Categories.dataDb().debug("Using table '" + tableName + "' base table import statement [" + sql + "]");
		}
		catch(Exception e)
		{
			Categories.dataDb().debug("No base table import statement found for " + tableName);
		}	

		return sql;  	
	}
	
	
	/**
	 * Replaces each placeholder present in the SQL with its current value, loading version gids
	 * from the database on first use. [[NEW_CONTENT]] becomes "null" when the property is unset,
	 * and the gid range is computed on every call, even when unused. An exception is logged and
	 * the SQL is returned as far as it had been replaced; a null SQL comes back as null.
	 */
	public String replaceVarHolders(String sql) 
	{	
		try
		{
			// Each lookup runs only when its token is present, so version gids are queried only
			// for statements that use them.
			if (sql.indexOf(NAMESPACE_ID_HOLDER) != -1)
				sql = DataConversion.replace(sql, NAMESPACE_ID_HOLDER, String.valueOf(nameSpaceId));
			if (sql.indexOf(AUTHORITY_ID_HOLDER) != -1)
				sql = DataConversion.replace(sql, AUTHORITY_ID_HOLDER, String.valueOf(authorityId));
			if (sql.indexOf(NEW_VERSION_IN_HOLDER) != -1)
				sql = DataConversion.replace(sql, NEW_VERSION_IN_HOLDER, String.valueOf(getVersionInGid(getProperty("newVersionIn"))));
			if (sql.indexOf(VERSION_IN_HOLDER) != -1)
				sql = DataConversion.replace(sql, VERSION_IN_HOLDER, String.valueOf(getVersionInGid()));
			if (sql.indexOf(VERSION_OUT_HOLDER) != -1)
				sql = DataConversion.replace(sql, VERSION_OUT_HOLDER, String.valueOf(getVersionOutGid()));
			if (sql.indexOf(VERSION_IN_STR_HOLDER) != -1)
				sql = DataConversion.replace(sql, VERSION_IN_STR_HOLDER, versionIn);
			if (sql.indexOf(VERSION_OUT_STR_HOLDER) != -1)
				sql = DataConversion.replace(sql, VERSION_OUT_STR_HOLDER, versionOut);
			if (sql.indexOf(NEW_CONTENT_HOLDER) != -1)
				sql = DataConversion.replace(sql, NEW_CONTENT_HOLDER, String.valueOf(getProperty("newContent")));			
			if (sql.indexOf(ARCHIVE_IID_HOLDER) != -1)
			{
			}
			if (sql.indexOf(SOURCE_MIN_GID_HOLDER) != -1)
				sql = DataConversion.replace(sql, SOURCE_MIN_GID_HOLDER, String.valueOf(getProperty(SOURCE_MIN_GID_HOLDER)));
			if (sql.indexOf(SOURCE_MAX_GID_HOLDER) != -1)
				sql = DataConversion.replace(sql, SOURCE_MAX_GID_HOLDER, String.valueOf(getProperty(SOURCE_MAX_GID_HOLDER)));
			if (sql.indexOf(TARGET_MIN_GID_HOLDER) != -1)
				sql = DataConversion.replace(sql, TARGET_MIN_GID_HOLDER, String.valueOf(getProperty(TARGET_MIN_GID_HOLDER)));
			if (sql.indexOf(TARGET_MAX_GID_HOLDER) != -1)
				sql = DataConversion.replace(sql, TARGET_MAX_GID_HOLDER, String.valueOf(getProperty(TARGET_MAX_GID_HOLDER)));
			if (sql.indexOf(ASSN_MIN_GID_HOLDER) != -1)
				sql = DataConversion.replace(sql, ASSN_MIN_GID_HOLDER, String.valueOf(getProperty(ASSN_MIN_GID_HOLDER)));
			if (sql.indexOf(ASSN_MAX_GID_HOLDER) != -1)
				sql = DataConversion.replace(sql, ASSN_MAX_GID_HOLDER, String.valueOf(getProperty(ASSN_MAX_GID_HOLDER)));		
	        // The range depends on nameSpaceId and localNamespaceFlag, so the namespace must be
	        // loaded first. "GID BETWEEN [[MIN_GID]] AND [[MAX_GID]]" becomes the two bounds of
	        // the current namespace.
	        long namespaceMaxAndMinGID [] = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
	        long minNamespaceGID = namespaceMaxAndMinGID[0];
	        long maxNamespaceGID = namespaceMaxAndMinGID[1];
			
	        if (sql.indexOf(MIN_GID_HOLDER) != -1)
				sql = DataConversion.replace(sql, MIN_GID_HOLDER, String.valueOf(minNamespaceGID));
			if (sql.indexOf(MAX_GID_HOLDER) != -1)
				sql = DataConversion.replace(sql, MAX_GID_HOLDER, String.valueOf(maxNamespaceGID));		
		} 
		catch (Exception e)
		{        	
			Categories.dataDb().error("Exception replacing placeholders [" + sql + "] --> " + e.getMessage());
		}
	        	        
        return sql;
    }
	
	/**
	 * Replaces [[MAX_IID]] with an instance id from the namespace generator. The quoted form is
	 * tried first, so "VALUES ('[[MAX_IID]]')" becomes "VALUES (n)" with the quotes removed; each
	 * of the two forms asks the generator once.
	 */
	public String replaceVarPostQuery(String sql, String tableName) 
	{	
		try
		{
			if (sql.indexOf("'" + MAX_IID_HOLDER + "'") != -1)
				sql = DataConversion.replace(sql, "'" + MAX_IID_HOLDER + "'", String.valueOf(getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName)));						
		    if (sql.indexOf(MAX_IID_HOLDER) != -1)
			    sql = DataConversion.replace(sql, MAX_IID_HOLDER, String.valueOf(getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName)));						
		} 
		catch (Exception e)
		{        	
			Categories.dataDb().error("Exception replacing placeholders [" + sql + "] --> " + e.getMessage());
		}
	        	        
        return sql;
    }
	/**
	 * Drops the shared generator so the next request builds a new one from the database.
	 */
	public static void resetIIDGenerator()
	{
		nspSeqGen = null;
	}	
	
	/**
	 * Returns an instance id for the table in the namespace from the shared NspIIDGenerator. When
	 * none exists yet, it is created on the targetConn and dao of the calling instance.
	 */
	public long getGlobalUniqueInstanceIdentifier(int nspId, String tableName) throws SQLException
	{
		long iid = -1;		
		
		if (nspSeqGen == null)
		{
			nspSeqGen = new NspIIDGenerator(targetConn, dao);
		}
		iid = nspSeqGen.getIID(nspId, tableName);		
		
		return iid;
	}			

	/**
	 * Loads the table class named pkg + tableName, for example pkg
	 * "com.eltelor.dts.db.admin.table.Table" with "DTS_TERM_ARCHIVE" giving TableDTS_TERM_ARCHIVE.
	 * It creates the class through its no-argument constructor and runs the export. Any failure is
	 * logged and rethrown as SQLException carrying only the message.
	 */
	public static DTSBaseTable export(String tableName, String pkg) throws SQLException
	{

		try
		{	
			long start = System.currentTimeMillis();
			Categories.dataDb().info("---- Exporting from table " + tableName); 
			Class cls =  Class.forName(pkg + tableName);
			DTSBaseTable table = (DTSBaseTable) cls.newInstance();

			table.exportTable(tableName);
			long elapTime =  System.currentTimeMillis() - start;
			Categories.dataDb().info("\n" + "Finished exporting from " + tableName + " Elapsed time: " + " " + (elapTime / 1000) + " secs" +"\n\n");
			return table;

		}
		catch(Exception e)
		{
			Categories.dataDb().error("BaseTable: export ", e);
			throw new SQLException("unable to export data: " + e.getMessage());
		}
	}
	
	/**
	 * Commits the whole export as one transaction on targetConn.
	 */
	protected void exportTable(String tableName) throws SQLException, IOException, Exception
	{
		processExport(tableName);
		targetConn.commit();
	}
	
	/**
	 * Reflective entry point for mapping export, with the same loading and error wrapping as
	 * export.
	 */
	public static DTSBaseTable exportMappings(String tableName, String pkg) throws SQLException
	{
		try
		{	
			long start = System.currentTimeMillis();
			Categories.dataDb().info("---- Exporting table " + tableName); 
			Class cls =  Class.forName(pkg + tableName);
			DTSBaseTable table = (DTSBaseTable) cls.newInstance();

			table.exportMappings(tableName);
			long elapTime =  System.currentTimeMillis() - start;
			Categories.dataDb().info("\n" + "Finished exporting from " + tableName + " Elapsed time: " + " " + (elapTime / 1000) + " secs" +"\n\n");
			return table;

		}
		catch(Exception e)
		{
			Categories.dataDb().error("BaseTable: export mappings ", e);
			throw new SQLException("unable to export mappings: " + e.getMessage());
		}
	}
	
	protected void exportMappings(String tableName) throws SQLException, IOException, Exception
	{
		processMappings(tableName);
		targetConn.commit();
	}
	
	/**
	 * Reflective entry point for content change reports; processContentChangeReport covers the
	 * concept and term archives whatever table name is given.
	 */
	public static DTSBaseTable contentChangeReport(String tableName, String pkg) throws SQLException
	{
		try
		{	
			long start = System.currentTimeMillis();
			Categories.dataDb().info("---- Reporting content changes for table " + tableName); 
			Class cls =  Class.forName(pkg + tableName);
			DTSBaseTable table = (DTSBaseTable) cls.newInstance();

			table.contentChange(tableName);
			
			long elapTime =  System.currentTimeMillis() - start;
			Categories.dataDb().info("Finished reporting for table " + tableName + " Elapsed time: " + " " + (elapTime / 1000) + " secs" +"\n");
			return table;

		}
		catch(Exception e)
		{
			Categories.dataDb().error("BaseTable: reporting changes ", e);
			throw new SQLException("unable to report: " + e.getMessage());
		}
	}
	
	/**
	 * Reflective entry point for deletion; returns whether constraints were disabled while
	 * deleting.
	 */
	public static boolean delete(String tableName, String pkg) throws SQLException
	{
		boolean tablesAreDisabled = false;
	
		try
		{	
			long start = System.currentTimeMillis();
			Categories.dataDb().info("---- Deleting " + tableName); 
			Class cls =  Class.forName(pkg + tableName);
			DTSBaseTable table = (DTSBaseTable) cls.newInstance();

			tablesAreDisabled = table.deleteTable(tableName);
			long elapTime =  System.currentTimeMillis() - start;
			Categories.dataDb().info("Finished deleting from " + tableName + " Elapsed time: " + " " + (elapTime / 1000) + " secs" +"\n");
			return tablesAreDisabled;

		}
		catch(Exception e)
		{
			Categories.dataDb().error("BaseTable: export ", e);
			throw new SQLException("unable to delete data: " + e.getMessage());
		}
	}
	
	/**
	 * Commits after all namespaces are deleted.
	 */
	protected boolean deleteTable(String tableName) throws SQLException, IOException, Exception
	{
		boolean tablesAreDisabled = processDelete(tableName);
		targetConn.commit();
		return tablesAreDisabled;
	}
	
	protected void contentChange(String tableName) throws SQLException, IOException, Exception
	{
		processContentChangeReport(tableName);
		targetConn.commit();
	}		
	
	/**
	 * Checks that the first element of every namespace list entry names a DTS_NAMESPACE row,
	 * throwing IllegalArgumentException at the first one that does not. The prepared statement is
	 * closed in all cases.
	 */
	public static void validateNamespaces(List namespacesList, Connection targetConn) throws SQLException
	{
		PreparedStatement s = null;		
    	try{
            s = targetConn.prepareStatement("select id from dts_namespace where name = ?");

    		for (int i = 0; i < namespacesList.size(); i++)
    		{
    			List entry = (List)namespacesList.get(i);
        		String namespace = (String)entry.get(0);
        		int gid = -1;
				
        		s.setString(1, namespace);
				ResultSet rs2 = s.executeQuery();
				
				if (rs2 != null)
				{
					while(rs2.next()) gid = rs2.getInt(1);
				}
				
				if (gid < 0) 
				{
					throw new IllegalArgumentException("No namespace [" + namespace + "] found in the target database");
				}
    	        Categories.dataDb().debug("Namespace [" + namespace + "] found in target database");
    		}
        	
        } 
        finally
        {
			if (s != null) s.close();
        }         		
	}
	
	/**
	 * Reflective entry point for import; every failure, including the declared ones, reaches the
	 * caller as SQLException.
	 */
	public static DTSBaseTable importData(String tableName, String pkg) throws SQLException, IOException, Exception
	{		
		try
		{	
			long start = System.currentTimeMillis();
			Categories.dataDb().info("---- Importing into table " + tableName); 
			Class cls =  Class.forName(pkg + tableName);
			DTSBaseTable table = (DTSBaseTable) cls.newInstance();
			
			table.importTable(tableName);
			
			long elapTime =  System.currentTimeMillis() - start;
			Categories.dataDb().info("\n" + "Finished importing into " + tableName + " Elapsed time: " + " " + (elapTime / 1000) + " secs" +"\n\n");
			return table;

		}
		catch(Exception e)
		{
			Categories.dataDb().error("BaseTable: import ", e);
			throw new SQLException("unable import data: " + e.getMessage());
		}
	}	
	
	/**
	 * Reflective entry point for publishing, with the same loading and error wrapping as
	 * importData.
	 */
	public static DTSBaseTable publishData(String tableName, String pkg) throws SQLException, IOException, Exception
	{
		try
		{	
			long start = System.currentTimeMillis();
			Categories.dataDb().info("\n---- Publishing table " + tableName); 
			Class cls =  Class.forName(pkg + tableName);
			DTSBaseTable table = (DTSBaseTable) cls.newInstance();
			
			table.publishTable(tableName);
			long elapTime =  System.currentTimeMillis() - start;
			Categories.dataDb().info("Finished publishing into " + tableName + " Elapsed time: " + " " + (elapTime / 1000) + " secs");
			return table;
		}
		catch(Exception e)
		{
			Categories.dataDb().error("BaseTable: import ", e);
			throw new SQLException("unable import data: " + e.getMessage());
		}
	}	
	
	/**
	 * Commits the whole import of the table at the end.
	 */
	protected void importTable(String tableName) throws SQLException, IOException, Exception
	{
		processImport(tableName);
		targetConn.commit();
	}	
	
	protected void publishTable(String tableName) throws SQLException, IOException, Exception
	{
		processPublish(tableName);
		targetConn.commit();
	}
	
	/**
	 * Delegates synonym validation to a term archive table instance.
	 */
	protected void validateSynoymProperties(List synonyms) throws SQLException
	{
		TableDTS_TERM_ARCHIVE table = new TableDTS_TERM_ARCHIVE();
		table.validateSynonym(synonyms);
	}

	/**
	 * Delegates mapping validation to a concept association archive table instance.
	 */
	protected void validateMapProperties(List maps) throws SQLException
	{
		TableDTS_CONCEPT_ASSN_ARCHIVE table2 = new TableDTS_CONCEPT_ASSN_ARCHIVE();
		table2.validateMapping(maps);
	}		

	/**
	 * DbAdmin: buildTable copies the archive rows of the version into the working table, so the
	 * working rows that they filled (DELETE_VERSION_ROWS of the table, where it has one) go first.
	 */
	protected void processDbAdmin(String tableName) throws SQLException
	{
		// versionGId is bound as the only parameter, so it must hold the gid of the version being
		// rebuilt before this runs.
		String sql = optionalStatement(tableName, "DELETE_VERSION_ROWS");
		if (sql != null)
		{
			PreparedStatement ps = targetConn.prepareStatement(sql);
			ps.setLong(1, versionGId);
			Categories.dataDb().info(ps.executeUpdate() + " rows of the version deleted from " + tableName);
			ps.close();
		}
		buildTable(tableName);
	}
	
	/**
	 * Returns the gid of the namespace's version with the latest release date, NOT_RETIRED
	 * included. On equal dates the first row read is kept, and -1 comes back when there are no
	 * rows.
	 */
	protected long getLastestVersion(Connection targetConn, int nspID2) throws SQLException
	{
		Statement s = targetConn.createStatement();
		ResultSet rs = s.executeQuery("select gid, release_date from DTS_VERSION " +
										" where namespace_id = " + nspID2);
		
		Timestamp maxDate = null;
		Timestamp relDate = null;
		long gid = -1;
		
		while (rs.next()) 
		{
			long rowGid = rs.getLong(1);
			relDate = rs.getTimestamp(2);
			
			if (maxDate == null)
			{
				gid = rowGid;
				maxDate = relDate;
				continue;
			}
			
		    if (maxDate.compareTo(relDate) < 0) 
		    {
		    	gid = rowGid;
				maxDate = relDate;  
		    }			    		
	    }

		if (rs != null) rs.close();
		if (s != null)  s.close();

		return gid;
	}	
	
	/**
	 * These setters only store configuration in static fields shared by all table instances;
	 * several namespace fields are overwritten again when getNamespaceParams loads a row.
	 */
	public static void setAuthority(String name)
	{
		authority = name;															
	}

	public static void setConceptType(String name)
	{
		conceptType = name;
	}

	/**
	 * Sets the name that getNamespaceParams and getNamespaceId resolve; setting it alone does not
	 * clear an id already loaded.
	 */
	public static void setNamespace(String name)
	{
		namespace = name;
	}
	
	public static void setVersion(String ver)
	{
		version = ver;
	}

	public static void setVersionIn(String ver)
	{
		versionIn = ver;
	}
	
	public static void setVersionOut(String ver)
	{
		versionOut = ver;
	}
	
	public static void setAccessMode(String mode)
	{
		accessMode = mode;
	}
		
	public static void setNamespaceType(String nspType)
	{
		namespaceType = nspType;
	}
	
	public static void setLocalNamespaceFlag(boolean flag)
	{
		// Has no effect; the flag is read from the namespace record.
	}
	
	public static void setHasSemanticTypes(String hasSemanticTypesF)
	{
		hasSemanticTypes = hasSemanticTypesF;
	}
	
	public static void setExtractorFormatClass(String extractorFormatClassDef)
	{
		extractorFormatClass = extractorFormatClassDef;
	}	
	
	public static void setExtractDelimiter(String theDelimiter)
	{
		extractDelimiter = theDelimiter;
	}
	
	public static boolean getAllowImportWithoutGraph()
	{
		return allowImportWithoutGraph;
	}
	/**
	 * new Boolean(String) is true only for "true" in any case, so "yes" or null turn the option
	 * off.
	 */
	public static void setAllowImportWithoutGraph(String incomingValue)
	{
		allowImportWithoutGraph = new Boolean(incomingValue).booleanValue();
	}

	public static void setExtractDirectory(String theDirectory)
	{
		extractDirectory = theDirectory;
	}	
	
	public static void setFileExtension(String theFileExtension)
	{
		fileExtension = theFileExtension;
	}
	
	public static void setImportType(String theImportType)
	{
		importType = theImportType;
	}
	
	/**
	 * A null value throws NullPointerException, because otherProperties is a Hashtable.
	 */
	public static void setProperty(String key, String object)
	{
		otherProperties.put(key, object);
	}	
	
	/**
	 * Clears every configuration value, including the gid bounds stored by processMappings.
	 */
	public static void clearProperties()
	{
		otherProperties.clear();
	}
	
	/**
	 * Returns null when the key is unset.
	 */
	public static String getProperty(String key)
	{
		return (String) otherProperties.get(key);
	}
	
	/**
	 * Keys naming the source and target connections.
	 */
	public static String getSourceConKey()
	{
		return "SOURCE_CONNECTION";
	}
	
	public static String getTargetConKey()
	{
		return "TARGET_CONNECTION";
	}
	
	/**
	 * Logs only the first message while firstTime is set, then stays silent for the rest of the
	 * instance's life unless processPublish sets the flag again.
	 */
	protected void logDuplicateInfo(String info)
	{
		if (firstTime)
		{
			Categories.dataDb().info(info);	
			firstTime = false;
		}
	}
	
	protected void logDuplicateDebug(String info)
	{
		Categories.dataDb().debug(info);		
	}	

	/**
	 * Returns the gid of the named version in the current namespace. The newVersionIn name, null
	 * or "" use newVersionInGid: a cached positive value is returned, otherwise the database is
	 * queried, and a missing row throws IllegalArgumentException. Other names are cached in
	 * otherVersionGids, where a missing version is stored as 0. Neither cache is keyed by
	 * namespace, so reset() must run before switching namespaces.
	 */
	public static long getVersionInGid(String versionIn)
	{
		// Names other than the newVersionIn property (NOT_RETIRED) are cached apart, so the two
		// lookups do not answer for each other.
		if (versionIn != null && !versionIn.equals("") && !versionIn.equals(getProperty("newVersionIn")))
		{
			Long gid = (Long) otherVersionGids.get(versionIn);
			try
			{
				if (gid == null)
				{
					gid = new Long(getVersionGid(versionIn, nameSpaceId));
					otherVersionGids.put(versionIn, gid);
				}
			}
			catch(SQLException e)
			{
				Categories.dataDb().error("Problem getting gid of version " + versionIn + ": " + e.getMessage());
				return -1;
			}
			return gid.longValue();
		}
		// null or "" returns newVersionInGid as it stands, which is -1 when it was never loaded.
		if (newVersionInGid > 0 || versionIn == null || versionIn.equals(""))
		{
			return newVersionInGid;
		}
		
		try
		{
			PreparedStatement ps = targetConn.prepareStatement(GET_VERSION_GID);
			ps.setString(1, versionIn);
			ps.setInt(2, nameSpaceId);
	        ResultSet rs = ps.executeQuery();
	        
	        if (rs != null)
	        {
	        	while (rs.next()) 
	            { 
	                newVersionInGid = rs.getLong(1);
	                
	                Categories.dataDb().debug("Found version [" + versionIn + "] with gid " + newVersionInGid);
	            }
	            rs.close();
	        }
	        ps.close();
	        
	        if (newVersionInGid <= 0)
	        {
	        	throw new IllegalArgumentException("No version with name [" + versionIn + "] found for namespace [" + nameSpaceId + "] in target database!.");        	
	        }
		}
		catch(SQLException  e)
		{
			Categories.dataDb().error("Problem getting newVersionIn gid " + e.getMessage());
		}
		
		return newVersionInGid;
	}	
	
	/**
	 * Returns the gid of versionIn in the current namespace, querying only while no positive value
	 * is cached; a missing version throws IllegalArgumentException. With no versionIn name, the
	 * cached value, possibly -1, is returned.
	 */
	public static long getVersionInGid()
	{
		if (versionInGid > 0 || versionIn == null || versionIn.equals(""))
		{
			return versionInGid;
		}
		
		try
		{
			PreparedStatement ps = targetConn.prepareStatement(GET_VERSION_GID);
			ps.setString(1, versionIn);
			ps.setInt(2, nameSpaceId);
	        ResultSet rs = ps.executeQuery();
	        
	        if (rs != null)
	        {
	        	while (rs.next()) 
	            { 
	                versionInGid = rs.getLong(1);
	                
	                Categories.dataDb().debug("Found version [" + versionIn + "] with gid " + versionInGid);
	            }
	            rs.close();
	        }
	        ps.close();
	        
	        if (versionInGid <= 0)
	        {
	        	throw new IllegalArgumentException("No version with name [" + versionIn + "] found!");	        	
	        }
		}
		catch(SQLException  e)
		{
			Categories.dataDb().error("Problem getting versionIn gid " + e.getMessage());
		}
		
		return versionInGid;
	}
	
	/**
	 * Same as getVersionInGid() but for versionOut.
	 */
	public static long getVersionOutGid()
	{
		if (versionOutGid > 0 || versionOut == null || versionOut.equals(""))
		{
			return versionOutGid;
		}
		
		try
		{
			PreparedStatement ps = targetConn.prepareStatement(GET_VERSION_GID);
			ps.setString(1, versionOut);
			ps.setInt(2, nameSpaceId);
	        ResultSet rs = ps.executeQuery();
	        
	        if (rs != null)
	        {
	        	while (rs.next()) 
	            { 
	                versionOutGid = rs.getLong(1);
	                
	                Categories.dataDb().debug("Found version [" + versionOut + "] with gid " + versionOutGid);
	            }
	            rs.close();
	        }
	        ps.close();
	        
	        if (versionOutGid <= 0)
	        {
	        	throw new IllegalArgumentException("No version with name [" + versionOut + "] found!");        	
	        }
		}
		catch(SQLException  e)
		{
			Categories.dataDb().error("Problem getting versionOut gid " + e.getMessage());
		}
		
		return versionOutGid;
	}	
	
    /**
     * Returns the gid of the namespace's version with the latest release date, skipping
     * NOT_RETIRED, and stores its name in the static version field. With no rows it returns -1 and
     * leaves version unchanged; ties keep the first row read.
     */
    public static long getLastestVersionIn(Connection tc, int nspID2) throws SQLException
    {
		// use a Statement, as this query does not take any bind variables
		Statement s = tc.createStatement();
		try {
		ResultSet rs = s.executeQuery("select gid, release_date, name from DTS_VERSION " +
										" where namespace_id = " + nspID2
										+ " AND name NOT LIKE 'NOT_RETIRED'");

		Timestamp maxDate = null;
		Timestamp relDate = null;
		long gid = -1;

		while (rs.next()) 
		{
			long rowGid = rs.getLong(1);
			relDate = rs.getTimestamp(2);
			// version is set together with gid, so it holds the name of the chosen row.
			
			if (maxDate == null)
			{
				gid = rowGid;
				maxDate = relDate;
				version = rs.getString(3);
				continue;
			}
				
			if (maxDate.compareTo(relDate) < 0)
			{
				gid = rowGid;
				maxDate = relDate;  
				version = rs.getString(3);
			}			    		
		}
		rs.close();

		Categories.dataDb().info("Found latest version for namespaceId[" + nspID2 + "] = " + gid );
		
		return gid;		
		} finally {
		s.close();
		}
	}	
	
	/**
	 * Returns the cached id when it is at least 1, or when no namespace name is set; otherwise it
	 * queries by name. A missing row leaves the id as it was, -1 after reset(), and only a stored
	 * id of 0 reaches the throw.
	 */
	public static int getNamespaceId() 
	{
		if (nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD || namespace == null || namespace.equals(""))
		{
			return nameSpaceId;
		}
		
		try
		{
			PreparedStatement ps = targetConn.prepareStatement(GET_NAMESPACE_ID);
			ps.setString(1, namespace);
	        ResultSet rs = ps.executeQuery();
	        
	        if (rs != null)
	        {
	        	while (rs.next()) 
	            { 
	                nameSpaceId = rs.getInt(1);
	                Categories.dataDb().info("Found namespace [" + namespace + "] with id " + nameSpaceId);
	            }
	            rs.close();
	        }
	        ps.close();
	        
	        if (nameSpaceId == 0)
	        {
	        	throw new IllegalArgumentException("No namespace with name [" + namespace + "] found!");        	
	        }
		}
		catch(SQLException  e)
		{
			Categories.dataDb().error("Problem getting namespace id " + e.getMessage());
		}
		
		return nameSpaceId;
	}		
	
	/**
	 * Deletes the rows of a table whose gid column falls inside the namespace's gid range; with
	 * deleteNOT_RETIRED, only rows whose VERSION_OUT is the NOT_RETIRED gid. A range of 100 to 199
	 * on column GID gives "delete from T where (GID >= 100 ) and ( GID <= 199 )". With no range it
	 * returns 0, and getNotRetiredVersionGID may create the NOT_RETIRED row.
	 */
	public static int deleteNamespaceObjects (String tableName, String gidColumnNameForRanging, int nspID2, boolean localNamespaceFlag, boolean deleteNOT_RETIRED) throws SQLException
 	{
		int rowsDeleted = 0;	
		Statement st = targetConn.createStatement();
	    long namespaceMaxAndMinGID [] = GidGenerator.getNamespaceMaxAndMinGID(nspID2, localNamespaceFlag);
        if (namespaceMaxAndMinGID == null || namespaceMaxAndMinGID.length < 2) return 0;

        long minNamespaceGID = namespaceMaxAndMinGID[0];
        long maxNamespaceGID = namespaceMaxAndMinGID[1];
		
		String query = "delete from " + tableName + 
							" where " +
							"(" + gidColumnNameForRanging + " >= " + minNamespaceGID + " ) " +
							"and ( " + gidColumnNameForRanging + " <= " + maxNamespaceGID + " )";

		if (deleteNOT_RETIRED)
			query += " and VERSION_OUT = " + getNotRetiredVersionGID();  			

		Categories.dataDb().info("Executing : " + query);
		long start = System.currentTimeMillis();
		rowsDeleted = st.executeUpdate(query);
		
		st.close();
		
	    long time = (System.currentTimeMillis() - start)/1000;
	    Categories.dataDb().info("Number of rows deleted in " + tableName + " = " + rowsDeleted + " (in " + time + " sec)");
		return rowsDeleted;
	}	

	/**
	 * Sets the current namespace name and loads its row.
	 */
	public static void getNamespaceParams(String name)
	{
		namespace = name;
		
		getNamespaceParams();
	}
	
	/**
	 * getNamespaceParams assigns only on a found row, so unless reset() ran first, an earlier
	 * namespace's id survives an unknown name and passes this check.
	 */
	public void checkIfNamepsaceExists() throws SQLException
	{
		getNamespaceParams();
		if (nameSpaceId <= 0)
			throw new SQLException("Namespace: " + namespace + " does not exist.");  
	}

	/**
	 * Loads the current namespace row into the shared fields by column position. With no name set
	 * nothing happens, with no row the fields keep their values, and an SQLException is logged.
	 * The name stored in the database replaces the one given, with its spelling.
	 */
	protected static void getNamespaceParams() 
	{
		if (namespace == null || namespace.equals(""))
		{
			return;
		}
		
		try
		{
			PreparedStatement ps = targetConn.prepareStatement(GET_NAMESPACE_ALL);
			ps.setString(1, namespace);
	        ResultSet rs = ps.executeQuery();
	        
	        if (rs != null)
	        {
	        	while (rs.next()) 
	            { 
	                nameSpaceId = rs.getInt(1);
	                namespace = rs.getString(2);
	                rs.getString(3);
	                rs.getString(4);
	                authorityId = rs.getInt(5);
	                String isLocal = rs.getString(6);
	                
	                // Any value other than "T", in any case, counts as not local.
	                if (isLocal.equalsIgnoreCase("T"))
	                	localNamespaceFlag = true;
	                else
	                	localNamespaceFlag = false;
	                
	                accessMode = rs.getString(7);
	                hasSemanticTypes = rs.getString(8);	
	                namespaceType = rs.getString(9);
	                Categories.dataDb().debug("Found namespace [" + namespace + "] with id " + nameSpaceId);
	            }
	            rs.close();
	        }
	        ps.close();
		}
		catch(SQLException  e)
		{
			Categories.dataDb().error("Problem getting namespace [" + namespace + "]" + e.getMessage());
		}
	}
	
	/**
	 * Returns the cached NOT_RETIRED gid of the current namespace, looking it up, and creating the
	 * row if needed, when the cache is negative.
	 */
	public static long getNotRetiredVersionGID() throws SQLException 
	{
		if (notRetiredVersionGID < 0)
			checkRetiredEntry(nameSpaceId);
		
		return notRetiredVersionGID;
	}
	
	/**
	 * Looks up, or creates, the NOT_RETIRED row of nspId and then clears the cache, so the next
	 * no-argument call queries the current namespace again.
	 */
	public static long getNotRetiredVersionGID(int nspId) throws SQLException 
	{
		 long gid = checkRetiredEntry(nspId);
		 notRetiredVersionGID = -1;
		 return gid;
	}
	
	/**
	 * Returns the highest version id below Integer.MAX_VALUE, which leaves out the NOT_RETIRED
	 * rows that checkRetiredEntry creates with that id. Only Oracle connections are queried; other
	 * types return 0.
	 */
	public static int getLatestVersionId() throws SQLException 
	{
		int id = 0;
		Statement s = targetConn.createStatement();
		
		int magicId = Integer.MAX_VALUE;
		
		if (SQL.getConnType(targetConn).equals("oracle"))
		{
			ResultSet rs = s.executeQuery("select max(ID) from DTS_VERSION where ID < " + magicId);
			
			if (rs != null)
			{
				while (rs.next()) id = rs.getInt(1);
				rs.close();				
			}
		}
		
		s.close();
		return id;
	}

	/**
	 * Returns the gid of the named version in the namespace, or 0 when there is none; when several
	 * rows match, the last one read wins.
	 */
	public static long getVersionGid(String verName, int nspId) throws SQLException 
	{
		long id = 0;
		PreparedStatement s = targetConn.prepareStatement("select GID from DTS_VERSION where name = ? and namespace_id = ?");
		s.setString(1, verName);
		s.setInt(2, nspId);
		
		ResultSet rs = s.executeQuery();
		
         if (rs != null)
         {
         	while (rs.next()) id = rs.getLong(1);
         	rs.close();				
         }

		
		s.close();
		return id;
	}

	/**
	 * Inserts version versionNumber for the current namespace and commits at once. The row holds a
	 * gid from GidGenerator for the static nameSpaceId and the number, the number as id, "V" plus
	 * the number, versionIn as name, the namespace id as text and the current time. "7" gives id 7
	 * and V7; a null or non-numeric number throws NumberFormatException.
	 */
	public static long createVersionIn(int nspId, String versionNumber) throws SQLException 
	{
		PreparedStatement ps = targetConn.prepareStatement("insert into DTS_Version values (?, ?, ? ,?, ?, ?)");
			
		versionId = Integer.parseInt(versionNumber);			
		versionGId = GidGenerator.getGID(nameSpaceId, versionId);			
		ps.setLong(1, versionGId);
		ps.setInt(2, versionId);
		ps.setString(3, "V" + versionId);
		ps.setString(4, versionIn);
		ps.setString(5, String.valueOf(nameSpaceId));
		ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		ps.executeUpdate();
		targetConn.commit();
		ps.close();
		
		return versionGId;
	}	

	/**
	 * Strips the dots from a version string and parses the rest, so "3.2.1" gives 321; anything
	 * else non-numeric throws NumberFormatException.
	 */
	static int getVersionId(String version)
	{
		return Integer.parseInt(replace(version,".", ""));
	}	
	
	/**
	 * Replaces every occurrence, rescanning from the start after each swap. pattern must not be
	 * empty and replace must not contain pattern, or indexOf keeps finding a match and the loop
	 * never ends.
	 */
	static String replace(String original, String pattern, String replace)
	{
		while (original.indexOf(pattern) >= 0)
		{
			int loc = original.indexOf(pattern);
			original = original.substring(0, loc) + replace + original.substring(
											loc + pattern.length(), original.length());
		}
		
		return original;
	}	
		
	/**
	 * Returns the NOT_RETIRED gid of nspId2, inserting a NOT_RETIRED version row when none is
	 * found. The row gets id Integer.MAX_VALUE, "V" plus that id, the fixed release date parsed by
	 * sdf, and a gid built from the static nameSpaceId. Nothing is committed here; the insert
	 * becomes permanent with the caller's commit.
	 */
	private static long checkRetiredEntry(int nspId2) throws SQLException 
	{
		// use a Statement, as this query does not take any bind variables
		Statement s = targetConn.createStatement();
		ResultSet rs = s.executeQuery("select GID from DTS_VERSION where name = 'NOT_RETIRED' and namespace_id = "
										+ nspId2);

		if (rs != null)
		{
			while (rs.next()) { notRetiredVersionGID = rs.getLong(1); }
			rs.close();				
		}
		s.close();

		// The row is created only when the cache is still negative after the query, so when the
		// query finds nothing, a value left from an earlier call is returned unchanged.
		if (notRetiredVersionGID < 0)
		{
			// create a dummy version to map to RETIRED entries
			int versionId2 = Integer.MAX_VALUE;
			long versionGId2 = GidGenerator.getGID(nameSpaceId, versionId2);

			java.util.Date d = new java.util.Date();
			try {
				d = sdf.parse("2010-01-01 12:00:00.0");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			notRetiredVersionGID = versionGId2;
			PreparedStatement ps = targetConn.prepareStatement("insert into DTS_VERSION values (?,?,?,?,?,?)");
			ps.setLong(1, versionGId2);
			ps.setLong(2, versionId2);
			ps.setString(3, "V" + versionId2);
			ps.setString(4, NOT_RETIRED_STR);
			ps.setLong(5, nameSpaceId);
			ps.setDate(6, new java.sql.Date(d.getTime()));

			ps.executeUpdate();
			ps.close();
		}

		return notRetiredVersionGID;
	}
	
    /**
     * Verifies import content with ImportIntegrityVerifier, unless the import is graph-only or
     * ContentCheck reports the namespace is resuming at the version number announced in the
     * DTS_VERSION file. The verifier receives the namespace name and every configuration property,
     * plus, for mapping categories, the source, target and association names from the namespace
     * list.
     */
    public void checkContent(String currentNamespaceName, String category) throws IOException, SQLException, Exception
    {
    	if (isGraphOnlyImport()) {
			return;
		}
    	
		Properties props = new Properties();
		
		props.put("currentNamespaceName", currentNamespaceName);
		
		List sk = new ArrayList(otherProperties.keySet());
		for (int i = 0; i < sk.size(); i++)
		{
			String key = (String)sk.get(i);
			if (!props.containsKey(key))
			{
				props.put(key, otherProperties.get(key));
			}
		}		    	
    	
		boolean resumeNsp = false;
		String[] version = getVersionInfoFromCDF(category);		
		if (version != null && version.length == 2)
		{
			// When the DTS_VERSION file is missing, the number is "-- NA --" and Integer.parseInt
			// throws NumberFormatException.
			int cdfVersionNumber = Integer.parseInt(version[1]);
			resumeNsp = ContentCheck.resumeNamespace(targetConn, nameSpaceId, cdfVersionNumber); 
			props.put("cdfVersionName", version[0]);
			props.put("cdfVersionNumber", version[1]);
		}
		
		boolean isMapping = false;
		if (category.equalsIgnoreCase(CATEGORY_MAP_FULL) 
			|| category.equalsIgnoreCase(CATEGORY_MAP_NEW)
			|| category.equalsIgnoreCase(CATEGORY_MAP_DELETE)
		)
		{
			for (int i = 0; i < getNamespacesList().size(); i++)
			{
			    List entry = (List)getNamespacesList().get(i);
				String currentNamespaceName2 = (String)entry.get(0);
	    		String info2 = (String)entry.get(2);
	    		if (info2.equals(SOURCE_TAG))
	    		{
	    			props.put("source", currentNamespaceName2);
	    		}
	    		else if (info2.equals(TARGET_TAG))
	    		{
	    			props.put("target", currentNamespaceName2);
	    		}
	    		else if (info2.equals(ASSOCIATION_TAG))
	    		{
	    			props.put("association", currentNamespaceName2);
	    		}
			}
			isMapping = true;
		}
		
		// The integrity check is skipped entirely when the namespace is resuming.
		if (!resumeNsp)
		{
			ImportIntegrityVerifier verifier = null;
			try
			{
				verifier = new ImportIntegrityVerifier(targetConn, category, isMapping, props);			
				verifier.verify();			
			}
			finally
			{
				if(verifier != null)
					verifier.dispose();
			}
		}
    }
    
    /**
     * True when the graphOnly property is "yes" or "true", trimmed and in any case.
     */
    private boolean isGraphOnlyImport() {
    	boolean isGraphOnlyImport = false;
    	String graphOnly = getProperty("graphOnly");
    	if(graphOnly != null && 
    			(graphOnly.trim().equalsIgnoreCase("yes") ||
    					graphOnly.trim().equalsIgnoreCase("true"))) {
    		Categories.dataDb().info("#####");
    		Categories.dataDb().info("##### Graph Only Import found for [" + nameSpaceId + "]");
    		Categories.dataDb().info("#####");
    		isGraphOnlyImport = true;
    	}
    	
    	return isGraphOnlyImport;
    }
    
    /**
     * Compares each existing content file of the given tables with the checksum stored under
     * ChecksumUtil.getChecksumKey(fileName), throwing IllegalArgumentException on the first
     * mismatch. Files without a checksum property are skipped, and nothing is checked while
     * nameSpaceId is not positive. A stored "12345" passes only if the file's checksum prints as
     * 12345.
     */
    public void checksumCheck(List namespaces, String category) throws IOException
    {
		Categories.dataDb().info("<<<<<<< Performing Checksum checks on content files >>>>>>>");
		if (nameSpaceId > 0)
		{
			for (int i = 0; i < namespaces.size(); i++)
			{
				String table = (String)namespaces.get(i);
				
				HashMap tables = getTableFileList(table, category);
				String[] keys = (String[])tables.keySet().toArray(new String[]{});
				for (int j = 0; j < keys.length; j++)
				{
					String key = keys[j];
					String fileName = (String)tables.get(key);
					String checksum = getProperty(ChecksumUtil.getChecksumKey(fileName));
					if (checksum != null && checksum.trim().length() > 0)
					{
						long checksumValue = ChecksumUtil.getFileChecksum(fileName);
						if (!Long.toString(checksumValue).equals(checksum))
						{
							throw new IllegalArgumentException("!!!!! Checksum value [" + checksum 
									+ "] specified in configuration file " 
									+ "mismatches with fileName [" + fileName + "] checksum value [" 
									+ checksumValue + "]. " +
									"Please provide correct content file.");
						}
						Categories.dataDb().info("<< Checksum check " + "[" 
								+ checksum + "] OK for table fileName [" + fileName + "] >>");
					}
				}
			}
		}
		Categories.dataDb().info("<<<<<<< All Checksum checks OK. >>>>>>>");
    }
    
	/**
	 * Maps a label to each existing content file of the table: the ".full" file for "full", and
	 * the ".del" and ".new" files for "diff"; other categories give an empty map. The labels are
	 * used only for iteration.
	 */
	private HashMap getTableFileList(String tableName, String category) throws IOException
	{
		HashMap tables = new HashMap(20);
        
		if (category.equalsIgnoreCase(CATEGORY_FULL))
		{
			String fileName = getDataDirectory(tableName, category, null, true);
			File aFile = new File(fileName);
			if (aFile.exists())
			{
				tables.put(tableName, fileName);				
			}
		}
		else if (category.equalsIgnoreCase(DIFF_CONTENT))
		{
			String fileName = getDataDirectory(tableName, CATEGORY_DEL, null, true);
			File aFile = new File(fileName);
			if (aFile.exists())
			{
				tables.put(tableName + "(NEW)", fileName);				
			}				
			
			fileName = getDataDirectory(tableName, CATEGORY_NEW, null, true);
			aFile = new File(fileName);
			if (aFile.exists())
			{
				tables.put(tableName + "(DEL)", fileName);				
			}							
			
		}
		
		return tables;
	} 
	
	/**
	 * Builds a version gid from the current namespace id and a version number.
	 */
	private long makeVersionGID (int version)	
	{
		return GidGenerator.getGID(nameSpaceId, version);
	}	
	
	/**
	 * Returns the versionNumber property as an int, throwing IllegalArgumentException when it is
	 * unset and NumberFormatException when it is not numeric.
	 */
	public static int getVersionNumber()
	{			
		int vNum = -1;
		String temp = getProperty(VERSION_NUM_STR);
		if (temp != null)
		{
			vNum = Integer.parseInt(temp);
		}
		else
		{
			throw new IllegalArgumentException("No '" + VERSION_NUM_STR + "' found in properties. Add one and retry");
		}
		
		return vNum;	     
	}
	
	//synch all sequence values of NSP_IID and GLOBAL_SEQ in KB
	public void synchAllSequences() throws SQLException
	{
		// Does nothing until an instance id has been requested in this run.
		if (nspSeqGen != null)
		{
			nspSeqGen.synchronizeAllSequences();
		}
	}
	
	/**
	 * Raises main sequences to their staging counterparts. The global sequence is compared with
	 * the one under the newContent prefix, then every staging sequence that also exists in main
	 * and is higher is copied over. Staging 120 against main 100 sets main to 120; main values are
	 * never lowered.
	 */
	protected static void synchStagingGlobalSeq() throws SQLException
	{
		long mainVal = -1;
		long stagingVal = -1;
		
		mainVal = getKbSequenceGlobal(targetConn, "");
		
		String prefix = getProperty(NEW_CONTENT_TAG);
		// Without a newContent prefix, only the per-sequence pass below runs.
		if (prefix != null && !prefix.equals(""))
		{
			stagingVal = getKbSequenceGlobal(targetConn, prefix + ".");
			if (stagingVal > mainVal)
			{
				Categories.dataDb().info("Synchronizing master sequence value (" + mainVal + ") with staging global sequence value (" + stagingVal + ")..");
				updateKbSequenceGlobal(targetConn, "", stagingVal, 1L);
			}
		}

		HashMap stagSequences = BaseTable.getSequences(targetConn, prefix + ".");	
		HashMap mainSequences = BaseTable.getSequences(targetConn, "");
		
		if (stagSequences.size() > 0)
		{
			String[] keys = (String[]) stagSequences.keySet().toArray(new String[]{});
			for (int i = 0; i < keys.length; i++)
			{
				String key = keys[i];
				Long value = (Long) stagSequences.get(key);
				if (key != null && value != null)
				{
					long stagVal = value.longValue();
					Long mainValObj = (Long) mainSequences.get(key);
						
					// Sequences that exist only in staging are not created in main.
					if (mainValObj != null && stagVal > mainValObj.longValue()) 
					{
						Categories.dataDb().debug("Syncing master sequence [" + key + "] with value [" + stagVal + "]...");
						BaseTable.setSequence(key, stagVal);
					}
				}
			}
		}
	}
	
	/**
	 * For namespaces with access mode "T", raises the table sequence to the index part of the
	 * largest IID in the namespace range. Tables without GET_MAX_IID_IN_TABLE are skipped, and an
	 * empty table (largest IID 0 or less) changes nothing.
	 */
	public void syncTableSeqForLocalNamespace(String tableName) throws SQLException{
	    if(accessMode != null){
	        if (accessMode.equalsIgnoreCase("T"))
	        {     
	            long namespaceMaxAndMinIID[] = null;
	            namespaceMaxAndMinIID = IIDGenerator.getNamespaceMaxAndMinIID(nameSpaceId);
	            
	            String getIidSql = null;
	            
	            try{
	            	getIidSql = dao.getStatement(tableName, GET_MAX_IID_IN_TABLE);
	            	getIidSql = getIidSql.replace(NAMESPACE_MIN_IID_VALUE, String.valueOf(namespaceMaxAndMinIID[0]));
	            	getIidSql = getIidSql.replace(NAMESPACE_MAX_IID_VALUE, String.valueOf(namespaceMaxAndMinIID[1]));
	            } catch (Exception e) 
				{
					Categories.dataDb().debug("No DAO statement [" + GET_MAX_IID_IN_TABLE + "] found for table [" + tableName + "]");
				}
				
				if (getIidSql != null)
				{
					Statement s = null;
			        try
			        {
			            s = targetConn.createStatement();
			            
			            ResultSet rs = s.executeQuery(getIidSql);
			            long iidValue = -1;
			            
						while (rs.next()) 
					    { 
							iidValue = rs.getLong(1);
					    }  
						
						// getIdFromIID turns the largest IID into the plain sequence index that is
						// compared with the current sequence value.
						if (iidValue > 0)
						{
							long index = IIDGenerator.getIdFromIID(iidValue);
							String seqName = dao.getStatement(tableName, "GET_SEQUENCE");									
						
							// On Oracle, getKbSequence reads nextval, so this comparison itself
							// advances the sequence by one.
							long existingSeqValue = getKbSequence(targetConn, "", seqName);
							// sync current sequence with max existing iids
							if (existingSeqValue < index)
							{	
								Categories.dataDb().info("Synchronizing table sequence [" + tableName + "] to current maximum IID value in the table.");
								setSequence(seqName, index);
							}						
						}	
			        }
			        finally
			        {
			            if(s != null) s.close();
			        }						
				}		
	        }	        	
	    }
	}
	/**
	 * Sets the value of the specified sequence in the target KB.
	 * 
	 * @param seq_name sequence name
	 * @param seq_value new sequence value
	 * @exception java.sql.SQLException
	 */	
	public static void setSequence(String seq_name, long seq_value) throws SQLException {
        // Sets a sequence to seq_value. On Oracle the sequence is dropped and recreated to start
        // there; on SQL Server ("sql2k") its row in dts_sequences is updated; other connection
        // types are left alone. Errors are logged as warnings, not thrown.
        Statement st = null;
        
        DatabaseMetaData metaData = targetConn.getMetaData();
        String url = "";
        String user = "";
        
        if (metaData != null)
        {
            url = metaData.getURL();	
            user = metaData.getUserName();	
        }   
        
        try
        {
            st = targetConn.createStatement();
            
            if (SQL.getConnType(targetConn).equals("oracle"))
    	    {			    
			    SQL.dropSequence(targetConn, seq_name);
			    String query = "CREATE SEQUENCE " + seq_name + " START WITH " + seq_value + " INCREMENT BY 1";
				st.executeUpdate(query);
				
				Categories.dataDb().info(user + "@" + url + " sequence [" + seq_name + "] value set to [" + seq_value + "]");
			}
			else if (SQL.getConnType(targetConn).equals("sql2k"))
			{ 			    
			    String query = "UPDATE dts_sequences SET sequence_id = " + seq_value + 
								" WHERE seq = " + "'" + seq_name + "'";				    				    
			    st.executeUpdate(query);				
				
				Categories.dataDb().info(url + " table dts_sequences [" + seq_name + "] value set to [" + seq_value + "]");
			}
        } 
        catch (SQLException e)
        {
            Categories.dataDb().warn(" Error while reseting sequence [" + seq_name + "] : " + e.getMessage());
        }
        finally
        {
            if (st != null) st.close();
        }
    }	
	
	/**
	 * Returns the next value of a sequence. Oracle consumes nextval, SQL Server returns the stored
	 * value plus one from the prefixed dts_sequences table, and other types or a missing row give
	 * 1. The type is taken from targetConn while the query runs on connection.
	 */
	public long getKbSequence(Connection connection, String prefix, String seq_name) throws SQLException 
    {
   	    Statement st;
    	long seq = 1;
    	
		if(targetConn != null)
		{
		    if(SQL.getConnType(targetConn).equalsIgnoreCase("oracle"))
		    {
			    // The prefix is placed directly before the sequence name, so a schema prefix must
			    // end in ".", as synchStagingGlobalSeq supplies.
			    String query = "select " + prefix + seq_name + ".nextval from dual";
			    st = connection.createStatement();
			    ResultSet rs = st.executeQuery(query);
			    
			    if(rs != null)
			    {
			        while(rs.next())
			        {
			            seq = rs.getLong(1);
			        }
			        rs.close();
			    }
			    st.close();
		    }
		    else if(SQL.getConnType(targetConn).equalsIgnoreCase("sql2k"))
		    {
		    	String query = "select sequence_id from " + 
		    					prefix + "dts_sequences where " +
		    					"seq = " + "'" + seq_name + "'";
		    	
		    	st = connection.createStatement();
			    ResultSet rs = st.executeQuery(query);
			    
			    if(rs != null)
			    {
			        while(rs.next())
			        {
			            seq = rs.getLong(1) + 1;
			        }
			        rs.close();
			    }
			    st.close();		    	
		    }
		}
   	    
		return seq;
    }	
	
	/**
	 * True when the file is larger than 512000 bytes.
	 */
	protected static boolean isFileLarge(File f) throws SQLException
	{
	    long fileSize = f.length();
	    Categories.dataDb().info("[" + fileSize + "] bytes of data found in " + f.getAbsoluteFile());
	   	
	    if(fileSize > 512000) // 500 Kb
	        return true;
	    else
	        return false;
	}
	
	/**
	 * Decides whether indexes and constraints should be dropped before a load by comparing one
	 * less than the file's line count with the table's row count. 300 terminated lines give 299,
	 * which against 1000 rows is 29.9 percent and meets a dropIndexLimit of 25. An empty table
	 * needs more than 5000 lines, and read errors leave the count at 0.
	 */
	protected static boolean kbcontentDropConstraints (File f, String table) throws SQLException
	{
	    double sourceFileSize = 0;
	    double percentRecs = 0;
		
		try
        {
			long fileSize = f.length();
			LineNumberReader lnr = new LineNumberReader(new FileReader(f));
			// skip reads through the file so the reader's line count covers every line; the loop
			// repeats while more input remains.
			while(lnr.ready())
			{
				lnr.skip(fileSize);
				sourceFileSize = lnr.getLineNumber()-1;
			}
			lnr.close();
		} catch (IOException i) {
			Categories.dataDb().error("Error reading file " + f);
		}
		
        double targetTableSize = checkNumRecords(table, targetConn);
        Categories.dataDb().debug("numSourceFileLines = " + sourceFileSize);
        Categories.dataDb().debug("targetTableSize = " + targetTableSize);
        
        if (targetTableSize > 0)
        {	        
	        percentRecs = (sourceFileSize / targetTableSize) * 100;        

	        if (percentRecs >= dropIndexLimit)
	        {
            	return true;
    	    }
        }
        else if ((targetTableSize == 0) && (sourceFileSize > 5000))
		{
        	return true;
		}

        return false;
	}
	
	public static void setDropIndexLimit(int limit)
	{
		dropIndexLimit = limit;
	}	
	
	/**
	 * Returns the row count of the table, or 0 when the query fails.
	 */
	public static int checkNumRecords(String table, Connection conn)
	{
		int numRecs = 0;
		Statement s = null;

        try
        {   
			String sql = "select count(*) from " + table;
            s = conn.createStatement();
            ResultSet rec_set = s.executeQuery (sql);                                               			
                         
			while (rec_set.next()) {
				numRecs = rec_set.getInt(1);
			}		
			rec_set.close();
			if(numRecs < 0)
				numRecs = 0;			
        }
		catch(SQLException e)
		{
			Categories.dataDb().error("*-* Problem retrieving number of records from table. ");
        }
		finally
		{
			try {
				if(s != null)
					s.close();
			} catch (SQLException e) {
				Categories.dataDb().error("*-* Problem closing statemnt!");
			}
		}		
        
		return numRecs;
	}	
	
	/**
	 * Counts the remaining rows and rewinds with beforeFirst. A forward-only result set rejects
	 * beforeFirst with SQLException, which is logged, and the count is still returned.
	 */
	public static int checkNumRecords(ResultSet r)
	{
		int numRecs = 0;

        try
        {   
			while (r.next()) {
				numRecs++;
			}
            r.beforeFirst();
            if(numRecs < 0)
                numRecs = 0;
        }
		catch(SQLException e)
		{
			Categories.dataDb().error("*-* Problem retrieving number of records from the ResultSet. ");
        }
        
		return numRecs;
	}		
	
	/**
	 * True when the source table has more than numSourceRecords rows and the target fewer than
	 * numTargetRecords.
	 */
	protected boolean getDropConstraintsIndexes(String sourceTable, String targetTable, Connection sourceConn, Connection targetConn) throws SQLException
	{
		int targetTableSize = 0;
		int sourceTableSize = 0;
		boolean confRes = false;

		sourceTableSize = checkNumRecords(sourceTable, sourceConn);
		targetTableSize = checkNumRecords(targetTable, targetConn);
		
		if(sourceTableSize > numSourceRecords && targetTableSize < numTargetRecords)
			confRes = true;
		
		return confRes;
	}
	
	/**
	 * Sets the thresholds used by getDropConstraintsIndexes.
	 */
	public static void setNumSourceRecords(int num)
	{
		numSourceRecords = num;
	}	
	
	public static void setNumTargetRecords(int num)
	{
		numTargetRecords = num;
	}		
	
	/**
	 * Turns off auto-commit with read-committed isolation and returns the previous isolation level
	 * for endTransaction.
	 */
	public static int beginTransaction(Connection conn) throws SQLException
	{
		int beginLevel = conn.getTransactionIsolation();
		conn.setAutoCommit(false);
		conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		
		return beginLevel;
	}
	
	/**
	 * Restores the isolation level and turns auto-commit back on; under JDBC rules this also
	 * commits a transaction that is still open.
	 */
	public static void endTransaction(Connection conn, int beginLevel) throws SQLException
	{
	    conn.setTransactionIsolation(beginLevel);
	    conn.setAutoCommit(true);
	}	
	
	/**
	 * Decides index dropping from the namespace entries that have a third element. A missing data
	 * file returns false at once; otherwise kbcontentDropConstraints decides, and the loop stops
	 * at the first true.
	 */
	public boolean dropIndexConstraints(String tableName, String category) throws IOException, SQLException
	{
		String currentNamespaceName = "";

		boolean flag = false;
    	for (int i = 0; i < getNamespacesList().size(); i++)
		{
    		if (flag) break;

	    List entry = (List)getNamespacesList().get(i);
    	currentNamespaceName = (String)entry.get(0);

    	String info = (String)entry.get(2);	
    	
    	if (info != null)
		{
            nameSpaceId = getNamespaceId(currentNamespaceName);
    		
			fileName = getDataDirectory(tableName, category, null, false);
			File file1 = new File(fileName);
			
			if (!file1.exists())
			{
				Categories.dataDb().debug("File " + fileName + " does not exist for import.");
				return false;
			}					
			
			flag = kbcontentDropConstraints(file1, tableName);
		}
    	}
    	
    	
    	return flag;
		
	}
	
	/**
	 * Gives handlers such as the importers access to the statement DAO.
	 */
	public GeneralDAO getDao() {
		return this.dao;
	}
	
	/**
	 * Runs GET_IS_LOCAL with "?" appended, so that statement must end where the namespace name is
	 * compared. It sets localNamespaceFlag as a side effect and returns false when no row matches.
	 */
	public boolean isLocalNS(String namespaceName) throws SQLException
	{
		boolean local = false;
		PreparedStatement s = null;
		
		try
		{
			String tempSql = dao.getStatement(DTS_NAMESPACE_TABLE, GET_IS_LOCAL);

			String sql = tempSql + "?";
			
			s = targetConn.prepareStatement(sql);
			s.setString(1, namespaceName);
            ResultSet rec_set = s.executeQuery();                                               			
                         
			while (rec_set.next())
			{
				if (rec_set.getString(1).equalsIgnoreCase("T"))
				{
					local = true;
					localNamespaceFlag = true;
				}
				else
				{
					local = false;
					localNamespaceFlag = false;
				}
			}
		}
		catch(SQLException e)
		{
            Categories.dataDb().error("BaseTable: check namespace is local ", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			if(s != null)
			{
				s.close();
			}
		}
		
		return local;
	}	
	
	/**
	 * True when GET_LOCAL_NS_COUNT returns a count of at least 1.
	 */
	public boolean localNSExist() throws SQLException
	{
		boolean found = false;
		Statement s = null;
		
		try
		{
			String sql = dao.getStatement(DTS_NAMESPACE_TABLE, GET_LOCAL_NS_COUNT);
						
			s = targetConn.createStatement();
            ResultSet rec_set = s.executeQuery (sql);                                               			
                         
			while (rec_set.next())
			{
				if (rec_set.getInt(1) >= 1)
				{
					found = true;
				}
			}			
		}
		catch(SQLException e)
		{
            Categories.dataDb().error("BaseTable: check local namespace exists ", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			if(s != null)
			{
				s.close();
			}
		}		
		
		return found;	
	}
	
	/**
	 * Copies the local content that refers to a namespace into the five recovery tables before
	 * that namespace is replaced. Each recovery table is created when absent, or emptied and
	 * stripped of its indexes when present, with index-drop errors ignored. The INSERT_STATEMENTS
	 * then run in order, and errors are rethrown as SQLException carrying only the message.
	 */
	public void backupLocalContent(String namespaceToDelete) throws SQLException
	{
		nameSpaceId = getNamespaceId(namespaceToDelete);
		String createSql;
		String insertSql;
		
		Statement s = targetConn.createStatement();
		try
		{			
			// i runs from 1 to 5 so it matches the numbered DAO keys, while TABLE_NAMES is read at
			// i - 1.
			for(int i = 1; i < 6; i++)
			{
				if(!SQL.checkTableExists(targetConn, replaceVarHolders(TABLE_NAMES[i - 1])))
				{
					createSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, CREATE_TABLE + i);
					s.executeUpdate(replaceVarHolders(createSql));
				}
				else
				{
					String tempSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, TRUNCATE_TABLE);
					s.executeUpdate(replaceVarHolders(tempSql + " " + TABLE_NAMES[i - 1]));

//					drop indexes one by one and ignore if they don't exist
					try
					{
						createDropTempTableIndexes(s, false, i);
					}
					catch(SQLException sqe)
					{
//						ignore if indexes don't exist yet
						Categories.dataDb().warn("Index doesn't exist: " + sqe.getMessage());
					}
				}
			}
			
			for(int i = 0; i < INSERT_STATEMENTS.length; i++)
			{
                insertSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, INSERT_STATEMENTS[i]);
                s.executeUpdate(replaceVarHolders(insertSql));
			}
		}
		catch(SQLException e)
		{
            Categories.dataDb().error("BaseTable: backup local content for import diff ", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			if(s != null)
			{
				s.close();
			}
		}
	}	
	
	/**
	 * Puts the backed-up local content back. The recovery table indexes are created again, with
	 * errors ignored, then the CLEAN statements run, then each restore statement runs with its
	 * matching temp update.
	 */
	public void restoreLocalContent(String namespaceToDelete) throws SQLException
	{
		nameSpaceId = getNamespaceId(namespaceToDelete);
		
		Statement s = targetConn.createStatement();
		try
		{										
			for (int i = 1; i < 6; i++)
			{
				try
				{
					createDropTempTableIndexes(s, true, i);
				}
				catch(SQLException sqe)
				{
//					ignore if indexes already exist
					Categories.dataDb().warn("Index already exists: " + sqe.getMessage());
				}
			}
			
			cleanExistData(s);
			
			restoreLocalData(s);
		}
		catch(SQLException e)
		{
            Categories.dataDb().error("BaseTable: restore local content for import diff ", e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			if(s != null)
			{
				s.close();
			}
		}
	}
	
	/**
	 * Runs CREATE_INDEXi or DROP_INDEXi for recovery table i.
	 */
	private void createDropTempTableIndexes(Statement s, boolean create, int i) throws SQLException
	{
		String tempSql;				
		if(create)
		{
			tempSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, CREATE_INDEX + i);
		}
		else
		{
			tempSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, DROP_INDEX + i);
		}
		s.executeUpdate(replaceVarHolders(tempSql));		
	}
	
	/**
	 * Runs every CLEAN statement in array order.
	 */
	private void cleanExistData(Statement s) throws SQLException
	{
		String restoreSql;
		
		for(int i = 0; i < CLEAN_STATEMENTS.length; i++)
		{
			restoreSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, CLEAN_STATEMENTS[i]);
			restoreSql = replaceVarHolders(restoreSql);
			s.executeUpdate(restoreSql);
		}
	}	
	
	/**
	 * Runs RESTORE_STATEMENTS[i] and then UPDATE_TEMP_STATEMENTS[i] for each index, so each
	 * restore is directly followed by its temp update.
	 */
	private void restoreLocalData(Statement s) throws SQLException
	{
		String restoreSql;
		
		for(int i = 0; i < RESTORE_STATEMENTS.length; i++)
		{
			restoreSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, RESTORE_STATEMENTS[i]);
			restoreSql = replaceVarHolders(restoreSql);
			s.executeUpdate(restoreSql);

			restoreSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, UPDATE_TEMP_STATEMENTS[i]);
			restoreSql = replaceVarHolders(restoreSql);		
			s.executeUpdate(restoreSql);
		}
	}	
	
	/**
	 * Writes the repair report for a namespace to data/report/Repair-<namespace>-<version>.rep,
	 * where version is the KB version with the highest id. Each of the four sections runs its
	 * report statements against the recovery tables and passes the results to
	 * LocalContentRestoreReporter.
	 */
	public void getRestoredReport(String namespace) throws SQLException, IOException, Exception
	{
		nameSpaceId = getNamespaceId(namespace);
		Properties props = new Properties();
		String version[] = getVersionInfoFromKB(namespace);
		props.put("nonlocal", namespace);
		props.put("version", version[0]);
		// getDataDirectory needs the nameSpaceId resolved above, even though report paths do not
		// contain it.
		String reportName = getDataDirectory("Repair" , CATEGORY_REP, props, true);
		String selectSql;
		
		Statement fromSelect = targetConn.createStatement();
		
		LocalContentRestoreReporter reporter = new LocalContentRestoreReporter(); 	
		ExtractorFormat extractorFormat = null;
		FileWriter writer = null;
		
		if (extractorFormatClass == null || extractorFormatClass.equals(""))
		{
			Categories.dataDb().info("Invalid class name provided [" + extractorFormatClass + "] for property <extractorFormatClass>");
		}
		else
		{
			// initialize the extractor class
		  	extractorFormat = (ExtractorFormat)initExtractor(extractorFormatClass);
		  	if (extractorFormat == null)
		  	{
		  		Categories.dataDb().error("'Extractor Format Object' could not be formed. Check if '" + extractorFormatClass + "' is a valid class name.");
		  		throw new IllegalArgumentException("'Extractor format Object' could not be formed. Check if '" + extractorFormatClass + "' is a valid class name.");
		  	}
		  	reporter.setExtractorFormat(extractorFormat);
		  	reporter.setDelimiter(extractDelimiter);
			File file1 = new File(reportName);
	    	writer = new FileWriter(file1);
		    reporter.setWriter(getWriter(writer));				    		
		    
		    
		    reporter.writeHeader(namespace, version);
		    
			try
			{
				for(int i = 0; i < REPORT_HEADERS.length; i++)
				{
					reporter.writeTableHeader(REPORT_HEADERS[i]);
					
					if(i == 0)
					{
						for(int j = 0; j < REPORT_RESTORED_CONCEPTS_STATEMENTS.length; j++)
						{
							selectSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, REPORT_RESTORED_CONCEPTS_STATEMENTS[j]);
							selectSql = replaceVarHolders(selectSql);
							reporter.report(fromSelect.executeQuery(selectSql), namespace);
						}
					}
					else if(i == 1)
					{
						for(int j = 0; j < REPORT_DELETED_CONCEPTS_STATEMENTS.length; j++)
						{
							selectSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, REPORT_DELETED_CONCEPTS_STATEMENTS[j]);
							selectSql = replaceVarHolders(selectSql);
							reporter.report(fromSelect.executeQuery(selectSql), namespace);
						}
					}	
					else if(i == 2)
					{
						for(int j = 0; j < REPORT_RESTORED_TERMS_STATEMENTS.length; j++)
						{
							selectSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, REPORT_RESTORED_TERMS_STATEMENTS[j]);
							selectSql = replaceVarHolders(selectSql);
							reporter.report(fromSelect.executeQuery(selectSql), namespace);
						}
					}
					else if(i == 3)
					{
						for(int j = 0; j < REPORT_DELETED_TERMS_STATEMENTS.length; j++)
						{
							selectSql = dao.getStatement(DTS_LOCAL_BACKUP_TABLE, REPORT_DELETED_TERMS_STATEMENTS[j]);
							selectSql = replaceVarHolders(selectSql);
							reporter.report(fromSelect.executeQuery(selectSql), namespace);
						}
					}					
				}	
			}
			catch(SQLException e)
			{
	            Categories.dataDb().error("BaseTable: get restored report for import diff ", e);
				throw new SQLException(e.getMessage());
			}
			finally
			{
				if(fromSelect != null)
				{
					fromSelect.close();
				}
			}
			
		}
		
		if(reporter != null) 
		{
			reporter.cleanup();
		}
		if(writer != null)
		{
			writer.close();
		}
	}
	
	/**
	 * Drops the indexes and disables the constraints of the table and its companion when the data
	 * file is large compared with the table. It returns true so the caller knows to call
	 * addIndexEnableConstr afterwards. It returns false when skipConstraints() says so, when no
	 * namespace is set, or when the file does not exist.
	 */
	public boolean dropIndexDisableConstr(String tableName, String category, Properties props) throws Exception
	{
		boolean flag = false;
		if (skipConstraints())
		{
			return false;
		}
		// Uses the namespace the caller left current; with none set, indexes are kept.
		if (namespace == null || namespace.equals("")) return flag;
		
		nameSpaceId = getNamespaceId(namespace);
		
		fileName = getDataDirectory(tableName, category, props, false);
		File file1 = new File(fileName);
				
		if (!file1.exists()) return flag;
				
		flag = kbcontentDropConstraints(file1, tableName);

		if (flag)
		{	
			String archiveTableName = getBaseTableName(tableName);
			
			BaseTable.createIndexes(tableName, targetConn, false);
			if (archiveTableName != null && !archiveTableName.trim().equals("")) BaseTable.createIndexes(archiveTableName, targetConn, false);
			
			BaseTable.enableConstraints(tableName, targetConn, false);
			if (archiveTableName != null && !archiveTableName.trim().equals("")) BaseTable.enableConstraints(archiveTableName, targetConn, false);
		}

		return flag;
	}
	
	/**
	 * Rebuilds the indexes and enables the constraints of the table and, where there is one, its
	 * companion table.
	 */
	public void addIndexEnableConstr(String tableName) throws Exception
	{
		String archiveTableName = getBaseTableName(tableName);
		BaseTable.createIndexes(tableName, targetConn, true);
		
		if (archiveTableName != null && !archiveTableName.trim().equals("")) BaseTable.createIndexes(archiveTableName, targetConn, true);
		
		BaseTable.enableConstraints(tableName, targetConn, true);
		
		if (archiveTableName != null && !archiveTableName.trim().equals("")) BaseTable.enableConstraints(archiveTableName, targetConn, true);
	}
		
	/**
	 * Builds a resume controller for the file, passing the CDF version info of the category, which
	 * is null for mapping categories.
	 */
	private ResumeController getResumeController(String tableName, String dataCategory, String filename) throws Exception{
		String[] versionInfo = getVersionInfoFromCDF(dataCategory);
		ResumeController resumeController = new ResumeController(
				targetConn, dao, tableName, dataCategory, filename, nameSpaceId, versionInfo);
		return resumeController;
	}
	
	/**
	 * Holds a concept gid, property gid, value and table name together.
	 */
	protected class DTSProperty {
		public long conceptGID;
		public long propertyGID;
		public String value;
		public String table;
		public DTSProperty(long cGID, long pGID, String value, String table){
			this.conceptGID = cGID;
			this.propertyGID = pGID;
			this.value = value;
			this.table = table;
		}
	}
	
	/**
	 * Holds the arguments of a DbAdmin operation on namespaces, properties and associations; the
	 * constructor copies each argument into the field of the same name.
	 */
	protected class DBAdminArg {
		public String sourceNameSpace = "";
		public String targetNameSpace = "";
		public int sourceNameSpaceId;
		public int targetNameSpaceId;
		public int associationNameSpaceId;
		public long versionId;
		public long sourcePropertyId;
		public long targetPropertyId;
		public String sourceProperty;
		public String targetProperty;
		public String preferredFlag;
		public String termPropertyName = "";
		public String termPropertyValue = "";
		public List properties;
		
		//add codes
		public String deleteSourceProperty = "";
		public String deleteTargetProperty = "";
		
		//add association
		public String newAssociationName = "";
		public String reuseAssociation = "";
		public String newAssociationCode = "";
		public int newAssociationId = -1;
		public String newAssociationConnects = "";
		public String newAssociationPurpose = "";
		public String newAssociationInverseName = "";
		
		public DBAdminArg(String sourceNameSpace, int sourceNameSpaceId, String targetNameSpace, int targetNameSpaceId
				, long versionId, long sourcePropertyId, String sourceProperty, long targetPropertyId, String targetProperty
				, String preferredFlag, String termPropertyName, String termPropertyValue, String deleteSourceProperty
				, String deleteTargetProperty, int associationNameSpaceId, String newAssociationName
				, String reuseAssociation, String newAssociationCode, int newAssociationId, String newAssociationConnects
				, String newAssociationPurpose, String newAssociationInverseName, List properties){
			this.sourceNameSpace = sourceNameSpace;
			this.targetNameSpace = targetNameSpace;
			this.sourceNameSpaceId = sourceNameSpaceId;
			this.targetNameSpaceId = targetNameSpaceId;
			this.versionId = versionId;
			this.sourcePropertyId = sourcePropertyId;
			this.sourceProperty = sourceProperty;
			this.targetPropertyId = targetPropertyId;
			this.targetProperty = targetProperty;
			this.preferredFlag = preferredFlag;
			this.termPropertyName = termPropertyName;
			this.termPropertyValue = termPropertyValue;
			this.deleteSourceProperty = deleteSourceProperty;
			this.deleteTargetProperty = deleteTargetProperty;
			this.associationNameSpaceId = associationNameSpaceId;
			this.newAssociationName = newAssociationName;
			this.reuseAssociation = reuseAssociation;
			this.newAssociationCode = newAssociationCode;
			this.newAssociationId = newAssociationId;
			this.newAssociationConnects = newAssociationConnects;
			this.newAssociationPurpose = newAssociationPurpose;
			this.newAssociationInverseName = newAssociationInverseName;
			this.properties = properties;
		}
		
		/**
		 * Lists the namespace, version and property fields, one per ENDLINE; the term property,
		 * delete and association fields are left out.
		 */
		public String toString(){
			String output = "";
			output += "sourceNameSpace: " + this.sourceNameSpace + ENDLINE;
			output += "targetNameSpace: " + this.targetNameSpace + ENDLINE;
			output += "sourceNameSpaceId: " + this.sourceNameSpaceId + ENDLINE;
			output += "targetNameSpaceId: " + this.targetNameSpaceId + ENDLINE;
			output += "versionId: " + this.versionId + ENDLINE;
			output += "sourcePropertyId: " + this.sourcePropertyId + ENDLINE;
			output += "sourceProperty: " + this.sourceProperty + ENDLINE;
			output += "targetPropertyId: " + this.targetPropertyId + ENDLINE;
			output += "targetProperty: " + this.targetProperty + ENDLINE;
			output += "preferredFlag: " + this.preferredFlag + ENDLINE;
			return output;			
		}
	}
}
