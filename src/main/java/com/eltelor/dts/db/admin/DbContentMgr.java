/*
 * Drives one database content action against a target JDBC connection: export, import, mapping
 * export or import, content change report, namespace publish or namespace delete. Each constructor
 * stores its settings, runs a property loader that fills dbContentMap, tableList, namespaceList
 * and prefix from the dbconfig XML, then calls init(), which builds the DTSBaseTable helper and
 * reads the schema version. run() turns off autocommit, runs optional pre-process scripts,
 * dispatches on action, checks index and constraint tables, runs optional post-process scripts,
 * and finally closes the connection or restores its autocommit mode. Most settings are static, so
 * values set by main's argument parsing or by one instance carry over to every later instance.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.IO;
import com.eltelor.common.util.db.BaseTable;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.ParseConfig;
import com.eltelor.common.util.db.dtd.DTD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * DbContentMgr manages the database content and acts as a wrapper for the
 * database configuration.
 *
 * @see DTSBaseTable
 *
 */
public class DbContentMgr {
    /**
     * Key under which the action is stored in dbContentMap; the constants that follow are the
     * action values main accepts and run dispatches on.
     */
    public static final String ACTION = "ACTION";
    public static final String EXPORT_ACTION = "export";
    public static final String IMPORT_ACTION = "import";
    public static final String EXPORT_MAPPINGS_ACTION = "export_mappings";
    public static final String IMPORT_MAPPINGS_ACTION = "import_mappings";
    public static final String CONTENT_CHANGE_REPORT_ACTION =  "content_change_report";
    public static final String DELETE_NAMESPACE = "delete_namespace";
    public static final String PUBLISH_NAMESPACE = "publish_namespace";
    public static final String EXTRACT_DIRECTORY_KEY = "extractDirectory";

    /**
     * Static and shared by all instances; main treats the empty default as "no action given" and
     * prints usage.
     */
    public static String action = "";
    /**
     * Overwritten by init() for each new instance, so it holds the version of the most recently
     * initialized connection.
     */
    public static String SCHEMA_VERSION = "";

    /**
     * Filled by stopDelete with linked namespace names that are not listed in the config; the
     * delete statement in deleteNamespace runs once for each name held here.
     */
    private List extensionNSContainer = new ArrayList();  

    /**
     * Set by -skipPause; it suppresses only the first confirmation prompt in deleteNamespace, not
     * the extension-namespace prompt in stopDelete.
     */
    public static boolean defaultSkipPause = false;

    /**
     * Either supplied by the caller or opened by makeConnection; run() closes it at the end when
     * closeConn is true.
     */
    protected Connection targetConn;

    // the log4j initializer
    protected static LogConfigLoader logConfig = null;

    /**
     * Passed to DTSBaseTable; comes from the constructor argument, from SQL.getConnType, or from
     * the connection parameters in makeConnection.
     */
    private String targetType = null;

    /**
     * Captured at the start of run() so that a connection the caller keeps open gets its original
     * autocommit mode back.
     */
    private boolean defaultAutoCommit = true;

    /**
     * Config file used by main when no -p option is given.
     */
    private static final String PROPERTY_XML = "dbcontent.xml";

    /**
     * Properties handed to DTSBaseTable; the loaders add selected connection properties, the
     * extract directory, the action and the constraints flag on top of what ParseConfig returns.
     */
    private Map dbContentMap;
    /**
     * Keyed by Integer; makeConnection reads only the entry under key 0.
     */
    private Map connectionParamsMap;
    /**
     * Table names in config order; export and import walk it forwards, publish and delete walk it
     * backwards, and each name is trimmed before use.
     */
    private List tableList;
    /**
     * Each entry is itself a List whose element 0 is the namespace name; deleteNamespace and
     * stopDelete read element 2 as the "delete" flag.
     */
    private List namespaceList;
    /**
     * Created by reflection from systemClass, so that class needs a public no-argument constructor
     * and must implement DBSystemConfig or the cast fails.
     */
    private DBSystemConfig systemConfig;


    /**
     * These statics are set either by main's options or by the connection-taking constructors;
     * targetConnFileName is only ever set by -t.
     */
    private static String systemClass;
    private static String targetConnFileName;
    private static String dataExtractDirectory;
    private static String preProcessFileName;
    private static String postProcessFileName;

    /**
     * Passed unchanged to every DTSBaseTable export, import, publish and delete call.
     */
    private String prefix;

    // by default do not enforce contraints
    private static String constraints = "no";
    // by default do post-load analysis
    private static String postLoadProcesses = "yes";
    // by default close the connection
    private static boolean closeConn = true;

    /**
     * Created in init(); it holds the working namespace list and performs the per-namespace work
     * such as checksums, backups and config files.
     */
    private DTSBaseTable bt = null;

    // platform-specific file and line separators
    private String FS = System.getProperty("file.separator");
    /**
     * FS joins a process directory and program name in invokeProcesses; LS starts the process-file
     * log line there.
     */
    private String LS = System.getProperty("line.separator");

    /**
     * Given a namespace name for the parameter, it returns the names of the namespaces that
     * dts_namespace_linkage ties to it, matching the given name on subs_namespace_id and returning
     * the name on namespace_id.
     */
    static String GET_LINKED_NAMESPACE = "SELECT local.name " +                                                 
                                  "FROM dts_namespace sub, dts_namespace_linkage nl, dts_namespace local " +            
                                  "WHERE sub.id = nl.subs_namespace_id " +       
                                  "AND local.id = nl.namespace_id " +
                                  "AND sub.name = ?";

    /**
     * Ends with "name = " so that callers append "?" and bind the namespace name as a parameter.
     */
    static String DELETE_NAMESPACE_STMT = "DELETE FROM dts_namespace WHERE name = ";                                  
    /**
     * May return several rows; getSchemaVersion keeps the value from the last row it reads.
     */
    static String GET_SCHEMA_VERSION = " SELECT version " + 
                                      "FROM eltelor_version";

    /**
     * Constructor that gets the DB configuration.
     *
     * @param targetConn Connection Object.
     * @param targetType The target database type.
     * @param action     Action.
     * @param constraints Whether constraint checking handled by application.
     * @param systemClass System configuration class.
     * @param closeConn  To close connection or not.
     * @param postLoadProcesses Post-load analysis
     * @param configFileName Name of the property file.
     * @exception IOException Exception occured.
     * @exception SQLException Exception occured.
     */
    public DbContentMgr(Connection targetConn,
                        String targetType,
                        String action,
                        String constraints,
                        String systemClass,
                        boolean closeConn,
                        String postLoadProcesses,
                        String configFileName)
    throws IOException, SQLException {
        // These assignments go through "this" but most targets are static, so they replace values
        // shared with every other instance. systemClass and action must be set before
        // loadProperties2, which instantiates the class and compares the action; a null action
        // fails there and surfaces as an IOException.
        this.targetConn = targetConn;
        this.targetType = targetType;
        this.action = action;
        this.constraints = constraints;
        this.systemClass = systemClass;
        this.closeConn = closeConn;
        this.postLoadProcesses = postLoadProcesses;
        loadProperties2(configFileName);

        // finally call the init method
        init();
    }

    /**
     * The target type is read from the supplied connection itself. Unlike the first constructor,
     * this one also sets the pre/post process files and data folder; targetConnFileName keeps
     * whatever static value it already had.
     */
    public DbContentMgr(DbContentMgrOptions options) throws IOException, SQLException {
        this.targetConn = options.getConn();
        this.targetType = SQL.getConnType(options.getConn());
        this.action = options.getActionType();
        this.constraints = options.getConstraints();
        this.systemClass = options.getSysConfigClass();
        this.closeConn = options.isCloseConnAfter();
        this.postLoadProcesses = options.getPostAnalyzeProcess();
        this.preProcessFileName = options.getPreProcessFileName();
        this.postProcessFileName = options.getPostProcessFileName();
        this.dataExtractDirectory = options.getDataFolder();
        loadProperties2(options.getConfigFileName());
        init();
    }

    /**
     * Constructor that gets the DB configuration.
     *
     * @param configFileName Name of the property file.
     * @exception IOException Exception occured.
     * @exception SQLException Exception occured.
     */
    public DbContentMgr(String configFileName) throws IOException, SQLException {
        // load the properties
        loadProperties(configFileName);
        // make a connection
        makeConnection();
        // then go to init()
        init();
    }

    /**
     * Load the config file.
     *
     * @param configFileName Name of the property file.
     * @exception IOException Exception occured.
     */
    private void loadProperties(String configFileName) throws IOException{
        // The steps run in a fixed order: systemConfig must exist before the entity resolver and
        // table list are set up, and connectionParamsMap must exist before the target connection
        // file is merged into it. Any failure other than IllegalArgumentException is logged and
        // rethrown as an IOException carrying only the message.
        try {
            // parse the default database properties
            ParseConfig config = new ParseConfig(
                                "http://eltelor.com/dtd/util/db/dbconfig.dtd",
                                ParseConfig.class, "dbconfig.dtd");
            // The map returned here is the one the later put calls extend and that is eventually
            // handed to DTSBaseTable.
            dbContentMap = config.getProperties();

            // get the system configuration information
            systemConfig = (DBSystemConfig) Class.forName(this.systemClass).newInstance();

            // load default log configuration
            logCfgLoader().loadDefault();

            // add to the entity resolver
            config.addToEntityResolver(systemConfig.getDaoDTDURL(),
                                       systemConfig.getDaoDTDClass(),
                                       systemConfig.getDaoDTDFileName());

            // parse for table
            tableList = config.parseForTable(systemConfig.getTableLists());

            // get namespaces
            namespaceList = config.getNamespaces();

            // get prefix
            prefix = config.getPrefix();

            // get the target connection parameters
            connectionParamsMap = config.parseForConnection(configFileName);
            // get the database properties from the database connection
            // profile

            // parse the default database properties
            ParseConfig config1 = new ParseConfig(
                        "http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd",
                        DTD.class, "connectionconfig.dtd");

            // Only with a -t file: its connection entries are parsed into connectionParamsMap, and
            // then only the property names systemConfig lists are copied into dbContentMap,
            // replacing earlier values. For example, if the list holds just "a" and the file
            // defines "a" and "b", only "a" is copied.
            if (targetConnFileName != null) {
                config1.parseForConnection(targetConnFileName,
                                           connectionParamsMap);
                Map properties = config1.getProperties();

                String[] connectionProperties = systemConfig.getConnectionProperties();
                if (connectionProperties != null) {
                    for (int i = 0; i < connectionProperties.length; i++) {
                        if (properties.containsKey(connectionProperties[i])) {
                            dbContentMap.put(connectionProperties[i],
                                             properties.get(connectionProperties[i]));
                        }
                    }
                }
            }

            // set extract directory
            if (dataExtractDirectory != null) {
                dbContentMap.put(EXTRACT_DIRECTORY_KEY, dataExtractDirectory);
            }

            // put action into dbContentMap map
            dbContentMap.put(ACTION, action);

            // put whether constraints handled by application into properties
            dbContentMap.put(BaseTable.CONSTRAINTS_TAG, constraints);

            // The delete_namespace action bypasses systemConfig's input validation; every other
            // action is validated against the completed map.
            if (!action.equals(DELETE_NAMESPACE))
                // finally validate the input parameters
                systemConfig.validateInput(dbContentMap);

        } catch (IllegalArgumentException iae) {
            // Logged here and rethrown with a prefixed message, so callers still see an
            // IllegalArgumentException rather than an IOException.
            Categories.dataDb().error("DbContentMgr: loadProperties", iae);
            throw new IllegalArgumentException(
                "Invalid property configuration: " + iae.getMessage());
        } catch (Exception e) {
            Categories.dataDb().error("DbContentMgr: loadProperties", e);
            throw new IOException("cannot load properties: " + e.getMessage());
        }
    }


     /**
      * Same steps as loadProperties, except that the default log configuration is not loaded.
      */
     private void loadProperties2(String configFileName) throws IOException{
        // Used by the two constructors that receive a ready connection; since it never calls
        // logCfgLoader, logging setup is left to the caller.
        try {
            // parse the default database properties
            ParseConfig config = new ParseConfig(
                                "http://eltelor.com/dtd/util/db/dbconfig.dtd",
                                ParseConfig.class, "dbconfig.dtd");
            dbContentMap = config.getProperties();

            // get the system configuration information
            systemConfig = (DBSystemConfig) Class.forName(this.systemClass).newInstance();

            // add to the entity resolver
            config.addToEntityResolver(systemConfig.getDaoDTDURL(),
                                       systemConfig.getDaoDTDClass(),
                                       systemConfig.getDaoDTDFileName());

            // parse for table
            tableList = config.parseForTable(systemConfig.getTableLists());

            // get namespaces
            namespaceList = config.getNamespaces();

            // get prefix
            prefix = config.getPrefix();

            // get the target connection parameters
            connectionParamsMap = config.parseForConnection(configFileName);
            // get the database properties from the database connection
            // profile

            // parse the default database properties
            ParseConfig config1 = new ParseConfig(
                        "http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd",
                        DTD.class, "connectionconfig.dtd");

            if (targetConnFileName != null) {
                config1.parseForConnection(targetConnFileName,
                                           connectionParamsMap);
                Map properties = config1.getProperties();

                String[] connectionProperties = systemConfig.getConnectionProperties();
                if (connectionProperties != null) {
                    for (int i = 0; i < connectionProperties.length; i++) {
                        if (properties.containsKey(connectionProperties[i])) {
                            dbContentMap.put(connectionProperties[i],
                                             properties.get(connectionProperties[i]));
                        }
                    }
                }
            }

            // set extract directory
            if (dataExtractDirectory != null) {
                dbContentMap.put(EXTRACT_DIRECTORY_KEY, dataExtractDirectory);
            }

            // put action into dbContentMap map
            dbContentMap.put(ACTION, action);

            // put whether constraints handled by application into properties
            dbContentMap.put(BaseTable.CONSTRAINTS_TAG, constraints);

            // action must be non-null at this point; a null value raises a NullPointerException,
            // which the general catch below turns into an IOException.
            if (!action.equals(DELETE_NAMESPACE))
                // finally validate the input parameters
                systemConfig.validateInput(dbContentMap);


        } catch (IllegalArgumentException iae) {
            Categories.dataDb().error("DbContentMgr: loadProperties", iae);
            throw new IllegalArgumentException(
                "Invalid property configuration: " + iae.getMessage());
        } catch (Exception e) {
            Categories.dataDb().error("DbContentMgr: loadProperties", e);
            throw new IOException("cannot load properties: " + e.getMessage());
        }
    }

    /**
     * Get the connection from config file based on the connection
     * parameter.
     *
     * @exception SQLException Exception occured.
     */
    private void makeConnection() throws IOException, SQLException {
        // get the first ConnectionParam
        ConnectionParams p =
            (ConnectionParams) connectionParamsMap.get(new Integer(0));
        // Only the parameters stored under key 0 are used, even if the config defines several
        // connections.
        targetConn = null;
        try {
            // A connection failure is replaced by a new SQLException with a fixed message; the
            // original exception is not chained, so the log lines below are the only hint given.
            targetConn = SQL.getConnection(p);
        } catch (SQLException sqle) {
            Categories.dataDb().error("*****Cannot connect to the target database.");
            Categories.dataDb().error("*****Check to see if the user is created.");
            throw new SQLException("Cannot connect to the target database.");

        }
        // The connection is rejected unless both DTS_AUTHORITY and DTS_NAMESPACE exist; it is
        // closed before throwing so that no open connection is left behind.
        if (targetConn != null) {
            if (! SQL.checkTableExists(targetConn,"DTS_AUTHORITY") ||
                ! SQL.checkTableExists(targetConn,"DTS_NAMESPACE") ) {
                Categories.dataDb().error("***** Tables do not exist in the target database!!!");
                Categories.dataDb().error("***** Please run KBCreate.bat first!!!");
                targetConn.close();
                throw new SQLException("Tables do not exist in the target database!");

            }
        }
        // The type is taken from the parameters only after connecting and checking the tables have
        // succeeded.
        targetType = p.getType();
        // Logs user, host and port only; the password is not included.
        Categories.dataDb().info("**** Successfully connected to : [database-user=<"
                                 + p.getUserName()
                                 + ">, hostname="
                                 + "<"
                                 + p.getHostName()
                                 + ">, port="
                                 + "<"
                                 + p.getPort()
                                 + ">]");
    }

    /**
     * The order matters: DTSBaseTable needs targetType, systemConfig and dbContentMap from the
     * property loader, and the namespace list must be set before postConnectionValidation runs.
     * The schema version is read last and stored in the static field.
     */
    private void init() throws SQLException {
        bt = new DTSBaseTable(targetConn,
                              targetType,
                              systemConfig,
                              dbContentMap);
        bt.setNamespacesList(namespaceList);
        bt.postConnectionValidation();
        SCHEMA_VERSION = getSchemaVersion(targetConn);
        
    }

    /**
     * When ELTELOR_VERSION exists, every row is read and the last value wins; an empty table
     * yields null. Closing the statement in finally also releases the result set if reading fails.
     */
    private static String getSchemaVersion(Connection c) throws SQLException {
      String result = null;
      if (SQL.checkTableExists(c,"ELTELOR_VERSION")) {
        Statement stmt = null;
        try {
           stmt = c.createStatement();
           ResultSet rs = stmt.executeQuery(GET_SCHEMA_VERSION);
           while (rs.next()) {
              result = rs.getString(1);
           }      
           rs.close();
        }
        finally {
          if (stmt != null)
             stmt.close();  
        }           
        
      }
      else {
        // A database without ELTELOR_VERSION is treated as schema 3.2.
        result = "3.2";
      }
      return result;              
    }    

    /**
     * The LogConfigLoader to use for initializing the log4j system.
     * Be default the systemConfig-specified LogConfigLoader will be returned,
     * but we can override this to use a particular logging configuration file.
     */
    protected LogConfigLoader logCfgLoader() {
        // Cached in a static field, so the loader of the first systemConfig asked is reused by
        // every later instance; subclasses can override this method to supply another one.
        if(logConfig == null) {
            logConfig = systemConfig.logConfigLoader();
        }
        return(logConfig);
    }

    public void run() throws Exception {

        // Autocommit is turned off so that the import helpers control their own commits, one per
        // namespace; the original setting is saved so it can be restored in finally.
        defaultAutoCommit = targetConn.getAutoCommit();
        targetConn.setAutoCommit(false);
        try {
            long startTime = System.currentTimeMillis();

            // Pre-processes run before any action; a missing script file throws, which skips the
            // action and goes straight to the finally block.
            invokeProcesses("Pre", preProcessFileName);

            // An action matching none of these branches does no work, yet the synchronization,
            // table checks and post-processes below still run.
            if (action.equals(DbContentMgr.EXPORT_ACTION)) {
                Categories.app().info("Action: Exporting Tables..");
                exportTables();
            }
            else if (action.equals(DbContentMgr.IMPORT_ACTION)) {
                // The content type comes from DTSBaseTable's properties and decides whether local
                // content is backed up and restored around the import.
                Categories.app().info("Action: Importing Tables..");
                // import the file, with the algorithm passed from the dao
                // determine whether we're dealing with diff content
                // do we have overwrite access to local stuff?
                // if not, then we have to save off specified content
                // and then add it back after the import
                importTables(DTSBaseTable.getProperty("contentType"));
            }
            else if (action.equals(DbContentMgr.EXPORT_MAPPINGS_ACTION)) {
                Categories.app().info("Action: Exporting mappings..");
                exportMappings();
            }
            else if (action.equals(DbContentMgr.IMPORT_MAPPINGS_ACTION)) {
                Categories.app().info("Action: Importing mappings..");
                importMappings(DTSBaseTable.getProperty("contentType"));

            }
            else if (action.equals(DbContentMgr.CONTENT_CHANGE_REPORT_ACTION)) {
                Categories.app().info("Action: Exporting mappings..");
                contentChangeReport();
            }
            else if (action.equals(DbContentMgr.DELETE_NAMESPACE)) {
                Categories.app().info("Action: Deleting Namespace..");
                deleteNamespace();
            }
            else if (action.equals(DbContentMgr.PUBLISH_NAMESPACE)) {
                Categories.app().info("Action: Publishing Namespace..");
                publishNamespace();
            }
            long endTime = System.currentTimeMillis();
            // Integer division truncates to whole seconds, so 1999 ms is logged as 1 sec.
            Categories.app().info("Elapsed time:  " +
                                  (endTime - startTime) / 1000 + " secs");

            // upon exit, synch the global identifier to
            // the diff content
            BaseTable.synchWithGlobalIdentifier();

            // Runs after every action, including reports and exports.
            BaseTable.checkIndexesTables(targetConn);
            // do constraint tables exist ?
            BaseTable.checkConstraintsTables(targetConn);

            // Post-processes run only when the action and checks finished without an exception.
            invokeProcesses("Post", postProcessFileName);

        } catch (Exception e) {
            Categories.app().error("Exception running DbContentMgr", e);
            throw e;
        } finally {
            // Errors while closing or restoring the connection are only logged, so an exception
            // rethrown from the catch above is not replaced by them.
            try{
                if (closeConn) {
                    Categories.app().info("Closing database connection...");
                    targetConn.close();
                } else {
                    targetConn.setAutoCommit(defaultAutoCommit);
                }
            } catch (Exception ex) {
                Categories.app().error("Exception closing database connection", ex);
            }
        }
    }

    /**
     * Export the table to a file.
     *
     *
     */

    private void exportTables() throws Exception {
        // Tables are exported in config order, each name trimmed; the cast to ArrayList for the
        // config file below requires tableList to actually be an ArrayList.
        int size = tableList.size();
        for (int i = 0; i < size; i++) {
            DTSBaseTable.export(((String) tableList.get(i)).trim(), prefix);
        }
        // write out the config file, using the dao-returned
        // algorithm used for the diff
        String contentType = DTSBaseTable.getProperty("contentType");

        // write out a content config file for each namespace
        List nsList = bt.getNamespacesList();
        // One content config file is written per namespace held by bt, using element 0 of each
        // entry as the name.
        for (int nsCount = 0; nsCount < nsList.size(); nsCount++) {
            String namespace = (String) ((List) nsList.get(nsCount)).get(0);
            bt.writeContentConfigFile(contentType, namespace,
                                      (ArrayList)tableList, EXPORT_ACTION);
        }
    }

    /**
     * Export concept mappings to a file.
     *
     *
     */

    private void exportMappings() throws Exception {
        // This local list shadows the tableList field, so only the two fixed archive tables are
        // exported and recorded in the mapping config file, in this order.
        ArrayList tableList = new ArrayList(2);
        String tabName = "DTS_CONCEPT_ASSN_ARCHIVE";
        tableList.add(tabName);
        DTSBaseTable.exportMappings(tabName, prefix);

        tabName = "DTS_QUALIFIED_CON_ASSN_ARCHIVE";
        tableList.add(tabName);
        DTSBaseTable.exportMappings(tabName, prefix);

        // write out the config file, using the dao-returned
        // algorithm used for the diff
        String contentType = DTSBaseTable.getProperty("contentType");

        // find the source, target and association namespaces
        List nsList = bt.getNamespacesList();

        // Element 2 of each namespace entry is compared with the role tags; a later match
        // overwrites an earlier one, and a role with no match stays the empty string.
        String source = "";
        String target = "";
        String association = "";
        for (int nsCount = 0; nsCount < nsList.size(); nsCount++) {
            List nsInfo = (List) nsList.get(nsCount);
            String namespaceName = (String) nsInfo.get(0);
            String type = (String) nsInfo.get(2);
            if (type.equals(DTSBaseTable.SOURCE_TAG))
                source = namespaceName;
            else if (type.equals(DTSBaseTable.TARGET_TAG))
                target = namespaceName;
            else if (type.equals(DTSBaseTable.ASSOCIATION_TAG))
                association = namespaceName;
        }

        bt.writeMappingConfigFile(contentType, source, target, association, tableList);
    }

    /**
     * Import concept mappings from a file.
     *
     *
     */
    private void importMappings(String contentType) throws Exception {
        // The checksum check uses the config's table list, not the two archive tables loaded
        // below. The last namespace tagged as association becomes the current namespace before
        // loading.
        bt.checksumCheck(tableList, contentType);
        String association = "";
        List nsList = bt.getNamespacesList();
        for (int nsCount = 0; nsCount < nsList.size(); nsCount++) {
            List nsInfo = (List) nsList.get(nsCount);
            String namespaceName = (String) nsInfo.get(0);
            String type = (String) nsInfo.get(2);
            if (type.equals(DTSBaseTable.ASSOCIATION_TAG))
                association = namespaceName;
        }
        bt.resetNspRelated(association);

        DTSBaseTable.importData("DTS_CONCEPT_ASSN_ARCHIVE", prefix);
        DTSBaseTable.importData("DTS_QUALIFIED_CON_ASSN_ARCHIVE", prefix);

        // Post-load processing runs only when the setting equals "yes" ignoring case; null or any
        // other value skips it.
        if (postLoadProcesses != null && postLoadProcesses.equalsIgnoreCase("yes"))
            BaseTable.postDataLoadProcessing(targetConn);
    }

    /**
     * Loads every configured table in config order with no per-namespace handling or local-content
     * backup, followed by the same optional post-load processing.
     */
    private void importTables() throws Exception {
        int size = tableList.size();
        for (int i = 0; i < size; i++) {
            DTSBaseTable.importData(((String) tableList.get(i)).trim(), prefix);
        }

        if (postLoadProcesses != null && postLoadProcesses.equalsIgnoreCase("yes"))
              BaseTable.postDataLoadProcessing(targetConn);
    }

    /**
     * Import the tables from files.
     *
     *
     */
    private void importTables(String contentType) throws Exception {
        // set up the dbcontext
        List namespaces = bt.getNamespacesList();
        // The context collects namespaces, tables and content type for this import.
        DBContext ctx = new DBContext(targetConn);
        ctx.setNamespaces(namespaces);
        ctx.setTableNames(tableList);
        ctx.setContentType(contentType);
        // see if the local namespace exists in the database
        boolean userHasOverwriteAccess = bt.localNSExist();

        backupLocalContent(contentType, namespaces, userHasOverwriteAccess);
        importTables(contentType, namespaces, userHasOverwriteAccess);
        
        // restore reports for each namespace (if diff content)
        genRestoredReport(contentType,namespaces,userHasOverwriteAccess);
    }


    /**
     * Does something only for diff content (compared ignoring case), and only for namespaces that
     * are not local while the user has overwrite access; each report is committed on its own.
     */
    private void genRestoredReport(String contentType,List namespaces, boolean userHasOverwriteAccess) throws Exception {
        if (contentType.equalsIgnoreCase(DTSBaseTable.DIFF_CONTENT)) {
          for (int nsCount = 0; nsCount < namespaces.size(); nsCount++) {
              String namespace = (String) ((List) namespaces.
                                           get(nsCount)).get(0);
              if ( (!bt.isLocalNS(namespace)) && (userHasOverwriteAccess)) {
                  Categories.app().info("#####");
                  Categories.app().info("##### Generating report of local content restore for namespace (" +
                                        namespace + ")");
                  Categories.app().info("#####");
                  bt.getRestoredReport(namespace);
                  targetConn.commit();
              }
          }
        }                            
    }

    /**
     * Uses the same condition as genRestoredReport; committing after each namespace makes each
     * backup persist before the import starts changing data.
     */
    private void backupLocalContent(String contentType,List namespaces, boolean userHasOverwriteAccess) throws SQLException  {
        if (contentType.equalsIgnoreCase(DTSBaseTable.DIFF_CONTENT)) {
          for (int nsCount = 0; nsCount < namespaces.size(); nsCount++) {
              String namespace = (String) ( (List) namespaces.
                                           get(nsCount)).get(0);
              // if not a local namespace, then get its local content
              if ( (!bt.isLocalNS(namespace)) && (userHasOverwriteAccess)) {
                  Categories.app().info("#####");
                  Categories.app().info("##### Saving local content of namespace (" +
                                        namespace + ")");
                  Categories.app().info("#####");
                  // saves content off
                  bt.backupLocalContent(namespace);
                  targetConn.commit();
              }
          }
        }        
    }
    

    /**
     * The same tableList and prefix are used for every namespace; the namespace being loaded is
     * selected only through bt's namespace list.
     */
    private void importTables(String contentType, List namespaces,
                              boolean userHasOverwriteAccess) throws Exception {
        // for each namespace, import...
        for (int nsCount = 0; nsCount < namespaces.size(); nsCount++) {
            // bt's list is narrowed to a one-entry list for this namespace; it is put back to the
            // full list only after the loop, so an exception mid-loop leaves it narrowed.
            List namespace = (List) namespaces.get(nsCount);
            List thisNSList = new ArrayList(1);
            thisNSList.add(0, namespace);
            // set the target namespace...
            bt.setNamespacesList(thisNSList);
            // and reset related information
            String nspName = (String) namespace.get(0);
            // Per-namespace state in bt is reset before the id check below reads
            // DTSBaseTable.nameSpaceId.
            bt.resetNspRelated(nspName);
            // a namespace the target does not hold yet: its id (and data directory) from sources.id
            if (DTSBaseTable.nameSpaceId < DTSBaseTable.NAMESPACE_ID_MIN_THRESHOLD)
                DTSBaseTable.nameSpaceId = BaseTable.getNamespaceId(nspName);
            Categories.app().info("#####");
            Categories.app().info("##### Loading namespace (" +
                                  nspName + ")");
            Categories.app().info("#####");

            int size = tableList.size();

            // The checksum check repeats for each namespace, before any of its tables are loaded.
            bt.checksumCheck(tableList, contentType);

            // Tables are loaded in config order, so a table that others depend on must be listed
            // before them.
            for (int i = 0; i < size; i++) {
                DTSBaseTable.importData( ( (String) tableList.get(i)).trim(),
                                        prefix);
            }

            Categories.app().info("#####");
            Categories.app().info("##### Successfully loaded namespace (" +
                                  nspName + ")");
            Categories.app().info("#####");

            // the foreign keys keep retired concepts and terms in place while the tables load
            if (contentType.equalsIgnoreCase(DTSBaseTable.DIFF_CONTENT))
                bt.deleteRetiredContent();

            // restore local content (if diff content)
            if ( (contentType.equalsIgnoreCase(DTSBaseTable.DIFF_CONTENT)) &&
                (!bt.isLocalNS(nspName)) && (userHasOverwriteAccess)) {
                Categories.app().info("#####");
                Categories.app().info("##### Restoring local content of namespace (" +
                                      nspName + ")");
                Categories.app().info("#####");
                // Restored content is committed per namespace, matching the per-namespace commits
                // of the backup.
                bt.restoreLocalContent(nspName);
                targetConn.commit();
            }
        }
        // change back to the original namespaces
        bt.setNamespacesList(namespaces);

        // Post-load processing runs once after all namespaces have been loaded, not once per
        // namespace.
        if (postLoadProcesses != null && postLoadProcesses.equalsIgnoreCase("yes"))
            BaseTable.postDataLoadProcessing(targetConn);
    }    

    /**
     * A null or blank file name means no processes for this phase. Each entry is a String array
     * with the program name at index 0 and its directory at index 1; for example, "/opt/scripts"
     * and "load.sh" give "/opt/scripts" + FS + "load.sh". A missing program aborts with
     * FileNotFoundException, while a nonzero exit status is only logged.
     */
    private void invokeProcesses(String whichPhase, String fileName) throws Exception {
        if (fileName != null && !fileName.trim().equals("")) {
            // parse file
            List processes = ProcessManager.getProcesses(fileName);
            for (int i = 0; i < processes.size(); i++) {
                // Output details of the individual commands
                if (i==0) {
                    // The header is logged once, before the first process; an empty process list
                    // skips it but still logs the blank line at the end.
                    Categories.dataDb().info(LS+ " Reading "+ whichPhase+"-process file : "+ fileName);
                }

                String[] program = (String[]) processes.get(i);
                String programName = program[0];
                String programDirectory = program[1];
                Categories.dataDb().info(" -------------------------- Process #" + (i+1) + " -------------------------- ");
                Categories.dataDb().info(" Process Name        : " + programName);
                Categories.dataDb().info(" Process Directory   : "+ programDirectory);
                Categories.dataDb().info(" Executing process...");

                String programFullPath = programDirectory + FS + programName;
                if (!(new File(programFullPath)).exists())
                    throw new FileNotFoundException("Could not find file : "+ programFullPath);

                int interpreter = ProcessManager.invoke(programFullPath,
                                                        null, programDirectory);
                Categories.dataDb().info(" Process exit status : "+
                               (interpreter == 0 ? "success." : "error (see log)."));
            }
            Categories.dataDb().info("");
        }
    }

    /**
     * Generate concept change report.
     *
     *
     */

    private void contentChangeReport() throws Exception {
        // The report covers the DTS_CONCEPT_ARCHIVE table only.
        DTSBaseTable.contentChangeReport("DTS_CONCEPT_ARCHIVE", prefix);
    }

    /**
     * Publish the table to a file.
     *
     *
     */

    private void publishNamespace() throws Exception {
        // write out the config file, using the dao-returned
        // algorithm used for the diff
        String contentType = DTSBaseTable.getProperty("contentType");

        // write out a content config file for each namespace
        List nsList = bt.getNamespacesList();
        // Config files are written for every namespace, tagged "publish", before any table data is
        // published.
        for (int nsCount = 0; nsCount < nsList.size(); nsCount++) {
            String namespace = (String) ( (List) nsList.get(nsCount)).get(0);
            bt.
                writeContentConfigFile(contentType, namespace, (ArrayList) tableList,
                                       "publish");
        }

        // publish tables in reverse order
        for (int i = tableList.size() - 1; i >= 0; i--) {
            // Reverse order, so with tables A, B, C in the config, C is published first and A
            // last.
            DTSBaseTable.publishData( ( (String) tableList.get(i)).trim(),
                                      prefix);
        }
    }

    /**
     * Delete the namespace from the database.
     *
     *
     */

    private void deleteNamespace() throws Exception {

        // check if namespace tags are valid
        DTSBaseTable.validateNamespaces(namespaceList, targetConn);

        // Names of entries whose element 2 equals "true" ignoring case are joined with a trailing
        // comma, e.g. "NS1,NS2,", for the prompt below.
        String nameList = "";
        for (int nsCount = 0; nsCount < namespaceList.size(); nsCount++) {
            String namespace = (String) ( (List) namespaceList.get(nsCount)).get(0);
            String type = (String) ( (List) namespaceList.get(nsCount)).get(1);
            String delete = (String) ( (List) namespaceList.get(nsCount)).get(2);
            if (delete != null && delete.equalsIgnoreCase("true")) {
                nameList += namespace + ",";
            }
        }

        // With no namespace flagged, both prompts and all deletion are skipped.
        if (nameList.length() == 0) {
            Categories.dataDb().info("No namespaces chosen (check if property 'delete' is set to true).");
            return;
        }
        // Any answer other than "n" (case ignored) goes on with the delete; end of input stops it. skipPause bypasses
        // only this prompt, not the one in stopDelete.
        if (!defaultSkipPause) {
             System.out.println("All the tables exists. Do you want to delete namespaces [" +
                                   nameList + "] (y/n) ?");
                BufferedReader in =
                    new BufferedReader(new InputStreamReader(System.in));
                String input = in.readLine();
                if (input == null || input.equalsIgnoreCase("n")) {
                    // The connection stays open; run() closes or restores it as usual.
                    return;
                }
        }                        

        // stopDelete must run before the delete loop, because it is what fills
        // extensionNSContainer; a "n" answer there returns without deleting anything.
        if (stopDelete(namespaceList,targetConn)) {
            return;
        }      

        // delete
        PreparedStatement stmt = null;        
        try {
           // One prepared statement is reused for every extension namespace; success is logged
           // only when exactly one row was removed.
           stmt = targetConn.prepareStatement(DELETE_NAMESPACE_STMT + "?");
           for (int i=0;i<extensionNSContainer.size();i++) {
               String namespace = (String) extensionNSContainer.get(i);
               Categories.app().info("Deleting namespace (" +
                       namespace + ")...");
                stmt.setString(1, namespace);
                if (stmt.executeUpdate() == 1) {
                    Categories.app().info("Successfully deleted namespace (" +
                            namespace + ").");
                }
            }
        }
        finally {
          if (stmt != null)
             stmt.close();
        }

        int size = tableList.size();

        // The context carries the DAO that IndexConstraintHandler uses for post-delete analysis.
        DBContext ctx = new DBContext(targetConn);
        ctx.setDao(bt.getDao());
        IndexConstraintHandler constraintHandler = new IndexConstraintHandler(ctx,bt);
        Vector torLoad = new Vector();
        // Tables are visited in reverse config order; only those for which DTSBaseTable.delete
        // reports removed rows are collected for analysis.
        for (int i = size - 1; i >= 0; i--) {
            String tableName = ((String) tableList.get(i)).trim();
            boolean delFlag = DTSBaseTable.delete(tableName, prefix);
            if (delFlag) {
                 // contains deleted rows
                 torLoad.add(tableName);
            }

        }
        // Analysis runs only for the collected tables; the time is divided by 1000.0, so 1500 ms
        // is logged as 1.5 secs.
        if (postLoadProcesses != null && postLoadProcesses.equalsIgnoreCase("yes")) {
            long startTime = System.currentTimeMillis();
            Categories.app().info("Running post processes..");
            constraintHandler.postDataAnalyzing(torLoad);
            long endTime = System.currentTimeMillis();
            Categories.app().info("Finished post processes (time taken = " +
                                   (endTime - startTime)/1000.0  + " secs)");
        }
    }

    /**
     * Main method.
     *
     */

    public static void main(String[] args) {
        // Options that take a value read the next argument by pre-incrementing i; such an option
        // given last throws ArrayIndexOutOfBoundsException, which the catch below prints.
        // Unrecognized arguments are ignored.
        String configFileName = PROPERTY_XML; // by default

        try {

            String s;
            for (int i = 0; i < args.length; i++) {
                s = args[i];
                if (s.equals("-p")) {
                    configFileName = args[++i];
                } else if (s.equals("-c")) {
                    systemClass = args[++i];
                } else if (s.equals("-t")) {
                    targetConnFileName = args[++i];
                } else if (s.equals("-d")) {
                    dataExtractDirectory = args[++i];
                } else if (s.equals("-action")) {
                    action = args[++i];
                } else if (s.equals("-skipPause")) {
                    defaultSkipPause = true;
                }
                else if (s.equals(BaseTable.CONSTRAINTS_TAG)) {
                    constraints = args[++i];
                }
                else if (s.equals(BaseTable.POST_LOAD_PROCESSES_TAG)) {
                    postLoadProcesses = args[++i];
                }
                else {
                    // -pre and -post are only checked when no earlier option matched; after -pre
                    // consumes its value, i points at that value when the -post test runs.
                    if (s.equals("-pre")) {
                        preProcessFileName = args[++i];
                    }
                    if (args[i].equals("-post")) {
                        postProcessFileName = args[++i];
                    }
                }


            }

            // make sure we have a system config class and action
            if (systemClass == null  || action.equals("")) {
                // systemClass has no default, so -c is required; action must also be given.
                printUsage();
                return;
            }

            // Only these seven values are accepted; anything else prints usage and exits without
            // connecting.
            if (! (action.equals(EXPORT_ACTION)
                   || action.equals(IMPORT_ACTION)
                   || action.equals(EXPORT_MAPPINGS_ACTION)
                   || action.equals(IMPORT_MAPPINGS_ACTION)
                   || action.equals(CONTENT_CHANGE_REPORT_ACTION)
                   || action.equals(PUBLISH_NAMESPACE)
                   || action.equals(DELETE_NAMESPACE)
                   )) {
                printUsage();
                return;
            }
            long startTime = System.currentTimeMillis();
            // This constructor opens its own connection from the config file, and closeConn
            // defaults to true, so run() closes it.
            DbContentMgr dbCfgMgr = new DbContentMgr(configFileName);
            dbCfgMgr.run();
            long endTime = System.currentTimeMillis();
            Categories.dataDb().info("Total time spent = " +
                                     (endTime - startTime)/1000 + " secs");
        }
        catch (Exception e) {
            // Every failure, including bad arguments, is printed here instead of being thrown out
            // of main.
            IO.printException(e);
        }

    }

    private static void printUsage() {
        System.out.println("Options: -c <system configuration class name> which is mandatory "+
                           " -action [export, import, export_mappings, import_mappings, content_change_report, publish_namespace]" +
                           BaseTable.CONSTRAINTS_TAG + " (yes/no) ");
        System.out.println("-p <user property name>");
        System.out.println("-t <target connection config file>");
        System.out.println("-d <data extract directory>");
        System.out.println(BaseTable.POST_LOAD_PROCESSES_TAG + " <post load processing (yes/no) {optional}, default=yes>");
        System.out.println("   [e.g. analyze tables in case of Oracle]");
        System.out.println("-pre  <pre processes file name>");
        System.out.println("-post <post processes file name>");

    }

    private boolean stopDelete(List namespaces, Connection c) throws Exception {
        boolean result = false;
        // Without the linkage table no extension namespaces are collected, so deleteNamespace goes
        // ahead without a second prompt.
        if (! SQL.checkTableExists(c,"DTS_NAMESPACE_LINKAGE")) {
            return result;
        }
        // The prepared statement is closed in the finally block whether the queries succeed or
        // fail.
        PreparedStatement stmt = targetConn.prepareStatement(GET_LINKED_NAMESPACE);
        try {
        StringBuffer sb = new StringBuffer();
        for (int nsCount = 0; nsCount < namespaces.size(); nsCount++) {
            // Only entries flagged for deletion are looked up; each one is bound as the subscribed
            // namespace name in the query.
            String delete = (String) ((List) namespaces.get(nsCount)).get(2);
            if (delete == null || !delete.equalsIgnoreCase("true")) {
                continue;
            }
            stmt.setString(1, (String) ((List) namespaces.get(nsCount)).get(0));
            ResultSet resultSet = stmt.executeQuery();
            String subNsName = null;
            // A linked name is left out when it equals a namespace name listed in the config.
            // Names that pass are collected in extensionNSContainer, which deleteNamespace later
            // deletes.
            while (resultSet.next()) {
               String namespaceName = resultSet.getString(1);
               if (!isListedNamespace(namespaceName)) {
                  sb.append("[" + namespaceName + "],");
                  extensionNSContainer.add(namespaceName);
               }
            }
        }
        // The prompt appears only when some extension namespace was found; substring drops the
        // trailing comma, so "[A],[B]," is shown as "[A],[B]".
        if (sb.length() > 0) {
            System.out.println("All extension namespaces (" + sb.substring(0, sb.length() - 1) + ") will be deleted also. Do you want to continue? (y/n) ?");
             BufferedReader in =
                new BufferedReader(new InputStreamReader(System.in));
            String input = in.readLine();
            // Only "n" (ignoring case) or end of input stops the delete; any other answer returns
            // false and lets it go on.
            if (input == null || input.equalsIgnoreCase("n")) {
                result = true;
                Categories.app().info("Action: Stop Deleting..");
            }
            
        }
        } finally {
            stmt.close();
        }
        return result;
    }

    /**
     * Compares against element 0 of every config entry with case-sensitive equals, whether or not
     * that entry is flagged for deletion.
     */
    private boolean isListedNamespace(String name) {
        for (int i = 0; i < namespaceList.size(); i++) {
            if (name.equals(((List) namespaceList.get(i)).get(0))) {
                return true;
            }
        }
        return false;
    }
}
