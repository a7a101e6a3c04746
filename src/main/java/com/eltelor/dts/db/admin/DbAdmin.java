/*
 * Command-line tool that reads connection, table and namespace settings from XML, connects to a
 * target database with autocommit turned off, checks the namespace and its latest published
 * version, builds each listed table through DTSBaseTable, and can then run one SQL script named
 * after -run. main stores the options in static fields. The constructor calls loadProperties, then
 * makeConnection(0), then init. run then calls buildTables, runOtherProcesses, the BaseTable
 * post-load steps and cleanup, in that order. Much state is held in static fields of DTSBaseTable
 * (namespace, nameSpaceId, version, versionGId), so these steps must keep their order.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.IO;
import com.eltelor.common.util.db.BaseTable;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.DAOFactory;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.common.util.db.dtd.DTD;
import com.eltelor.dts.db.admin.config.DBAdminConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DbAdmin {


    /**
     * Assigned in init and used by every later database step; cleanup closes it and sets it to
     * null.
     */
    Connection targetConn;
    private String targetType = null; // how do you determine that target is SQL Server
    protected static LogConfigLoader logConfig = null;
    /**
     * Holds the connection's autocommit value from before init turned it off; run puts it back
     * only when building and scripts finish without an exception.
     */
    private boolean defaultAutoCommit = true;     //default is commit
    private GeneralDAO dao;
    private static final String PROPERTY_XML = "kbadmin.xml";

    private DTSBaseTable baseTable;
    private Map connectionParamsMap;
    private List tableList;
    private List synonymList ;
    private List mappingList ;
    private Map propertyMap ;
    private DBSystemConfig systemConfig;
    private static final String DTD_URL = "http://eltelor.com/dtd/dts/dtsconfig.dtd";
    private static final String DTD_FILE = "dtsconfig.dtd";

    private static String systemClass;
    private static String targetConnFileName;
    private String prefix;
    private List namespaceList;
    /**
     * Statements from each parsed script are appended here, and executeSQLCommands runs every
     * entry in the list.
     */
    private ArrayList commands = new ArrayList();
    /**
     * Static, so main can fill it before any instance exists; main adds at most one entry, the
     * text given after -run.
     */
    static Vector processes = new Vector();

    /**
     * Overwritten by main when the constraints option is given; init copies it into propertyMap
     * under BaseTable.CONSTRAINTS_TAG.
     */
    private static String constraints = "no";
    /**
     * Only a value equal to "yes", ignoring case, makes run call BaseTable.postDataLoadProcessing.
     */
    private static String postLoadProcesses = "yes";

    
    /**
     * Do all the mapping/synonyms, also store the sources and destinations
     * tables array so that it can be refered later on e.g. for MetaInfo tables
     * @param xmlFile
     * @throws IOException
     */
    private void loadProperties(String xmlFile, String tableList)
            throws IOException {
        // create configuration class
        try {
            // systemConfig must exist before logCfgLoader is called, because the first call to
            // logCfgLoader reads systemConfig.logConfigLoader().
            systemConfig = (DBSystemConfig) DBAdminConfig.class.newInstance();
            LogConfigLoader lcl = logCfgLoader();
            lcl.loadDefault();
            // parse the master/base xml for the connection parameters
            DTSParseConfig parser = new DTSParseConfig(DTD_URL, DBAdminConfig.class,DTD_FILE);
            // The map is keyed by Integer ids; the constructor later connects with key 0.
            connectionParamsMap = parser.parseForConnection(xmlFile);
            DTSParseConfig parser2 = new DTSParseConfig("http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd",
                                                        DTD.class, "connectionconfig.dtd");
            // The -t file is parsed into the same map object, so its connection entries are added
            // to the ones from the main XML.
            if (targetConnFileName != null) {
                parser2.parseForConnection(targetConnFileName, connectionParamsMap);
            }
            // main passes "" when -l is absent, so tables then come from
            // systemConfig.getTableLists() instead of a file.
            if (tableList != null && !tableList.equals("")) {
                File tableFile = new File(tableList);
                FileInputStream fis = new FileInputStream(tableFile);
                try {
                    this.tableList = parser.parseForTable(fis);
                } finally {
                    fis.close();
                }
            } else {
                this.tableList = parser.parseForTable(systemConfig.getTableLists());
            }
            prefix = parser.getPrefix();
            synonymList = parser.getSynonyms();
            mappingList = parser.getMappings();
            propertyMap = parser.getProperties();
            namespaceList = parser.getNamespaces();
        } catch (Exception ie) {
            // Any failure while parsing, such as a missing file or a bad class, reaches the caller
            // as an IOException that keeps only the message text.
            throw new IOException("cannot parse " +xmlFile +" " +ie.getMessage());
        }
        // Runs outside the try, so a missing namespace surfaces as IllegalArgumentException rather
        // than IOException.
        validateInputFile();

    }

    private void validateInputFile() {
        // A null or empty "namespace" property stops the run; otherwise the value goes into the
        // static DTSBaseTable.namespace, which the table code reads later.
        String namespace = (String)propertyMap.get("namespace"); //required
        if (namespace == null || namespace.equals("")){
            throw new IllegalArgumentException(" " +
                    "Invalid namespace provided!");
        } else {
            DTSBaseTable.namespace = namespace;
        }
    }
    
    /**
     * Returns the gid of the newest release_date row for the namespace, leaving out names matching
     * 'NOT_RETIRED', or -1 when no row matches. Example: gid 5 at time T1, then gid 7 and gid 9
     * both at a later time T2, gives 7. It also sets DTSBaseTable.version as a side effect.
     */
    private long getLastestVersion(Connection conn, int namespaceId) throws SQLException {
        long latestVersionId = -1;
        Timestamp dt = null;
        Statement stmt = conn.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(
                "select gid, release_date, name from DTS_VERSION " +
                " where namespace_id = " +
                namespaceId +
                " AND name NOT LIKE 'NOT_RETIRED'");
            while (rs.next()) {
                long curId = rs.getLong(1);
                Timestamp curDt = rs.getTimestamp(2);
                if (dt == null) {
                    latestVersionId = curId;
                    dt = curDt;
                    DTSBaseTable.version = rs.getString(3);
                } else {
                    // The row with the newest release_date wins, and on a tie the first row read
                    // is kept. version is set together with the id, so it holds the name from
                    // the chosen row.
                    if (dt.compareTo(curDt) < 0) {
                        latestVersionId = curId;
                        dt = curDt;
                        DTSBaseTable.version = rs.getString(3);
                    }
                }
            }
        } finally {
            stmt.close();
        }
        Categories.dataDb().info("Found latest version for namespaceId[" +
                                  namespaceId + "] = " + latestVersionId);
        return latestVersionId;
    }

    /**
     * Create connection to DB
     * @param id key of the connection parameters to use
     * @return Connection
     * @throws IOException
     * @throws SQLException
     */
    private Connection makeConnection(int id) throws IOException, SQLException  {
        // If the map has no entry for id, cp is null and the next line throws
        // NullPointerException.
        ConnectionParams cp = ((ConnectionParams) connectionParamsMap.get(new Integer(id)));
        // targetType keeps the type of the most recent connection; init passes it to DTSBaseTable
        // and DAOFactory.
        targetType = cp.getType();
        Connection conn = SQL.getConnection(cp);
        Categories.dataDb().info("**** Successfully connected to : [database-user=<"+cp.getUserName()+">, hostname=<"+cp.getHostName()+">, port=<"+cp.getPort()+">]");
        return conn;
    }

    /**
     * Create logging config
     * @return object
     */
    protected LogConfigLoader logCfgLoader() {
        // The loader is cached in a static field, so the systemConfig of the first caller decides
        // it for every later instance.
        if (logConfig == null)
            logConfig = systemConfig.logConfigLoader();
        return logConfig;
    }


    private void init(Connection c1) throws SQLException {
    	this.targetConn = c1;
    	baseTable = new DTSBaseTable(targetConn, targetType, systemConfig, propertyMap);
        // The prior autocommit value is saved before it is turned off, so that run can restore it;
        // statements made after this point are not committed one by one.
        defaultAutoCommit = targetConn.getAutoCommit();
        targetConn.setAutoCommit(false);
        dao = DAOFactory.getDAOFactory(targetType, systemConfig);
    	baseTable.checkIfNamepsaceExists();
    	// Only namespace ids at or above the threshold need a published version; below it,
    	// versionGId is left as it was.
    	if (DTSBaseTable.nameSpaceId >= DTSBaseTable.NAMESPACE_ID_MIN_THRESHOLD) {
    		long gid = getLastestVersion(c1, DTSBaseTable.nameSpaceId);
    		// Covers both -1, meaning no version row, and a stored gid of 0 or less.
    		if (gid <= 0) {
    			throw new IllegalArgumentException("---- ERROR ----\n  This namespace does not have any version for this process to continue. \n  Please run Publish on this namespace [" + DTSBaseTable.nameSpaceId + "] and retry \n" + "---- ERROR ----\n");
    		} else {
    			DTSBaseTable.versionGId = gid;
    		}
    	}
        // The map is the same object DTSBaseTable received, so the command-line constraints value
        // is placed in the map that DTSBaseTable holds.
        propertyMap.put(BaseTable.CONSTRAINTS_TAG,constraints);

    }

    /**
     *
     * @param xmlFile
     * @throws IOException
     * @throws SQLException
     */
    public DbAdmin(String xmlFile, String tableList) throws IOException, SQLException {
        loadProperties(xmlFile,tableList);
        Connection conn = makeConnection(0);
        // The flag lets the finally block close the connection only when init fails, without
        // catching the exception; on success the connection stays open for run and cleanup.
        boolean initDone = false;
        try {
            init(conn);
            initDone = true;
        } finally {
            if (!initDone) {
                conn.close();
            }
        }
    }

    /**
     *
     * @param args
     */
    public static void main(String[] args) {
        try {
            String xmlFile = PROPERTY_XML;
            String tableListFile = "";
            boolean run = false;
            String finalRunProcess = "";
            // Each option takes the next argument through ++i; an option given as the last
            // argument throws ArrayIndexOutOfBoundsException, which the outer catch prints.
            for (int i=0; i<args.length; i++) {
               if (args[i].equals("-p")) {
                   xmlFile = args[++i];
               } else if (args[i].equals("-c")) {
                   systemClass = args[++i];
               } else if (args[i].equals("-t")) {
                   targetConnFileName = args[++i];
               } else if (args[i].equals(BaseTable.CONSTRAINTS_TAG)) {
                   constraints = args[++i];
               } else if (args[i].equals(BaseTable.POST_LOAD_PROCESSES_TAG)) {
                   postLoadProcesses = args[++i];
               } else if (args[i].equals("-l")) {
                   tableListFile = args[++i];
               }  else if (args[i].equals("-run") || run){
                   //Special Case
                   if (!run && (args.length > i + 1)) {
                       finalRunProcess += args[++i] + " ";
                   } else {
                       finalRunProcess += args[i] + " ";
                   }
                   run = true;
               }
            }
            if (!finalRunProcess.equals("")) {
                String finalRunProcessStr = removeQuotes(finalRunProcess);
                processes.addElement(finalRunProcessStr);
            }
            // Only the presence of -c is checked here; without it the usage text is printed and
            // nothing connects.
            if (systemClass != null) {
                long l_TimeStart = System.currentTimeMillis();
               DbAdmin dbAdmin = new DbAdmin(xmlFile,tableListFile);
               dbAdmin.run();
               long l_TimeStop = System.currentTimeMillis();
               // Integer division truncates, so 2500 ms is logged as 2 secs.
               long secTaken = (l_TimeStop - l_TimeStart)/1000;
               Categories.dataDb().info("Total time spent = " + secTaken + " secs");
            } else {
               System.out.println("Options: -c <system configuration class name> which is mandatory");
               System.out.println("-p <user property name>");
               System.out.println("-t <target connection config file>");
               System.out.println(BaseTable.CONSTRAINTS_TAG+ " (yes/no)");
               System.out.println(BaseTable.POST_LOAD_PROCESSES_TAG + " <post load processing (yes/no) {optional}, default=yes>");
               System.out.println("   [e.g. analyze tables in case of Oracle]");
            }
        } catch (Exception ex) {
            IO.printException(ex);
        }
    }

    /**
     *
     */
    public void run() {
        try {
             // run the main method
             buildTables();
             if (processes.size() > 0 ) {
                 runOtherProcesses();
             }
            // reset to default
             targetConn.setAutoCommit(defaultAutoCommit);
        } catch (Exception ex) {
            Categories.app().error("Exception running KbAdmin - ", ex);
        } finally {
           // These steps run even when building the tables fails. If any of them throws
           // SQLException, the error is printed and cleanup still runs.
           try {
              BaseTable.synchWithGlobalIdentifier();
              BaseTable.checkIndexesTables(targetConn);
              BaseTable.checkConstraintsTables(targetConn);

              // The null check matters because -post-load options set this field straight from the
              // argument.
              if(postLoadProcesses != null && postLoadProcesses.equalsIgnoreCase("yes")){
                BaseTable.postDataLoadProcessing(targetConn);
              }
           } catch (SQLException sqle) {
               sqle.printStackTrace();
           } finally {
               try {
                   cleanup();
               } catch (SQLException sqle) {
                   sqle.printStackTrace();
               }
           }

        }
    }

    /**
     * Destroy resources
     * @throws SQLException
     */
    public void cleanup() throws SQLException {
        // Setting the field to null makes a second call do nothing.
        if ( targetConn != null) {
            Categories.dataDb().info("Closing target connection..");
            targetConn.close();
            targetConn = null;
        }
    }

    private void runOtherProcesses() throws Exception {
        for (int i=0;i<processes.size();i++) {
           String curProcess = (String) processes.elementAt(i);
           System.out.println("Running process '"+ curProcess+"'");
           //check its type and call appropriate method
           if (curProcess.endsWith(".sql")) {
               parseForSQLCommands(curProcess);
               executeSQLCommands();
           } else {
               System.out.println("Unknown process type <"+ curProcess+">");
           }
        }
    }

    /**
     * Lines are read while the reader reports ready. Lines starting with "--" are skipped, and so
     * are lines equal to SPOOL, SPOOL OFF or QUIT, ignoring case. Example: "CREATE TABLE t ("
     * followed by "id INT);" becomes "CREATE TABLE t ( id INT)".
     */
    private void parseForSQLCommands(String scriptFile) throws Exception {
        BufferedReader sqlScriptReader = new BufferedReader(new FileReader(scriptFile));
        StringBuffer sqlCommand = new StringBuffer();
        while (sqlScriptReader.ready() ) {
            String curLine = sqlScriptReader.readLine();
            System.out.println("Parsing line <"+ curLine+">");
            if ((curLine.trim().equals("") && curLine.equals(System.getProperty("line.separator")))
                  || (curLine.startsWith("--")) || (curLine.equalsIgnoreCase("SPOOL OFF")) ||
                  (curLine.equalsIgnoreCase("SPOOL")) || (curLine.equalsIgnoreCase("QUIT"))) {
                continue;
            }
            // A line ending in ";" or "GO" closes the statement, and the terminator is cut off.
            // Earlier lines are joined with a single space, and text after the last
            // terminator is never added to commands.
            if (curLine.endsWith(";") || curLine.endsWith("GO")) {
                sqlCommand.append(curLine.substring(0,curLine.length()-(curLine.endsWith("GO") ? 2 : 1)));
                commands.add(sqlCommand.toString());
                sqlCommand = new StringBuffer();
            } else {
            		sqlCommand.append(curLine+ " ");
            }
        }
        sqlScriptReader.close();
    }

    /**
     * All commands share one Statement. Blank ones are skipped, and a failing command is printed
     * while the loop goes on, so one bad line does not stop the rest of the script.
     */
    private void executeSQLCommands() throws Exception {
        Statement stmt = targetConn.createStatement();
        try {
            for (int i=0;i<commands.size();i++) {
            		String curCmd = (String) commands.get(i);
            		System.out.println("Executing SQL Command - "+curCmd);
            		try {
            				if (!curCmd.trim().equals("")) {
            						stmt.executeUpdate(curCmd);
            				}
            		} catch (Exception ex) {
            				//Allowing further processing to continue!
            				System.out.println("ERROR - Problem executing above SQL command ["+ curCmd +"] "+ ex.getMessage());
            		}
            }
        } finally {
            stmt.close();
        }
    }
    
    
    // if str is quoted, removes quotes, else does nothing
    static String removeQuotes(String str) {
        String val = str.trim();
        if (val.startsWith("'") || val.startsWith("\"")) {
            val = val.substring(1,val.length());
        }
        if (val.endsWith("'") || val.endsWith("\"")) {
            val = val.substring(0,val.length()-1);
        }
        return val;
    }

    /**
     * Synonyms, mappings and namespaces are set on the instance first; then DTSBaseTable.build
     * runs for each trimmed table name, in list order, with the shared prefix.
     */
    private void buildTables() throws SQLException {
        baseTable.validateSynoymProperties(synonymList); // TODO check this
        baseTable.validateMapProperties(mappingList); // TODO check this
        baseTable.setNamespacesList(namespaceList);
        int size = tableList.size();
        for (int i =0;i<size;i++) {
            String tableName = ((String)tableList.get(i)).trim();
            DTSBaseTable.build(tableName,prefix);
        }

    }

    
    
    /**
     * Each entry of namespaceList is a List whose first three elements are the name, the id as a
     * String and an active flag; only entries whose flag equals "true", ignoring case, are
     * handled, after DTSBaseTable is reset and loaded with that namespace's parameters.
     */
    private void runDbAdmin() throws SQLException{
        // TODO Paramenter for purge
    	//get namespace list and loop thru each one of it
    	int tableListSize = tableList.size();
    	for (int i=0;i < namespaceList.size() ;i++) {
    		List namespace = (List)namespaceList.get(i);
    		String name = (String)namespace.get(0);
    		String namespaceId = (String)namespace.get(1);
    		String active = (String)namespace.get(2);
    		if (active != null && active.equalsIgnoreCase("true")) {
    			Categories.dataDb().info("############### Working on namespace [" + name + "]");
    			DTSBaseTable.reset();
    			DTSBaseTable.getNamespaceParams(name);
    			for (int j = 0;j < tableListSize;j++) {
   					 String tableName = (String)tableList.get(j);
    			}
    		}
    	} //end for loop namesspaceList
    }
}
