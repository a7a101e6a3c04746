/*
 * Command-line tool that drops and recreates a configured list of database tables. main reads
 * flags into static fields and requires a system configuration class. The constructor then loads
 * the XML configuration, instantiates that class, opens the target connection and hands everything
 * to a new BaseTable. run decides, possibly by asking on the console, which tables to rebuild. It
 * then calls dropTables, preDatabaseCreation, buildTables and postDatabaseCreation in that order
 * and closes the connection before returning. Sequence settings reach BaseTable through its static
 * fields startSequenceNum and saveDTSSequences.
 */
package com.eltelor.common.util.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.IO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 The DbCreate class takes a .xml configuration file as input.
 */

public class DbCreate {
    /**
     * Set by -skipPause. When true, run never reads the console, and if only some tables exist it
     * drops and rebuilds the whole list instead of offering add.
     */
    public static boolean defaultSkipPause = false;

    protected static LogConfigLoader logConfig = null;
    /**
     * First sequence number handed to BaseTable. It is set by -startSeq, reset to 1 when negative,
     * and replaced by the masterKb value plus one when masterKb is configured.
     */
    protected static long startSequenceNum = 1;
    /**
     * Copied into BaseTable before creation. It is set by -saveDTSSequences or by answering add in
     * run.
     */
    protected static boolean saveDTSSequences = false;

    private String targetType = null;
    private boolean defaultAutoCommit = true;

    private static final String PROPERTY_XML = "kbcreate.xml";
    private Map dbCreateMap;
    
    /**
     * Keyed by Integer; the entry under key 0 is the target that makeConnection opens.
     */
    private Map connectionParamsMap;  // ConnectionParams
    private Map propertyMap;
    private String MASTERKB_TAG = "masterKb";

    /**
     * Table names in build order. run's add choice replaces this with only the missing tables.
     */
    private List tableList;   // the list of tables we want to build
    private DBSystemConfig systemConfig;
    /**
     * Set only by main, so it must be assigned before the constructor runs; loadProperties
     * instantiates this class by name.
     */
    private static String systemClass;
    private static String targetConnFileName;

    private String prefix;

    private Connection targetConn;

    /**
     * Loads the given xml property file.
     *
     * @exception java.io.IOException problem occurred loading property file.
     **/
    private void loadProperties(String propertyFileName)
            throws IOException {
        String PROPERTY_XML = propertyFileName;

        try {
            // The parser class is looked up once and cached in parseConfigClass; dtdClass below is
            // cached the same way.
            ParseConfig parser = new ParseConfig("http://eltelor.com/dtd/util/db/dbconfig.dtd",
                    parseConfigClass == null ? (parseConfigClass = classForName("com.eltelor.common.util.db.ParseConfig")) : parseConfigClass,
                    "dbconfig.dtd");
            dbCreateMap = parser.getProperties();

            // Must come before logCfgLoader and the resolver, table-list and validation calls
            // below, which all read systemConfig. A null or unknown systemClass fails here and is
            // rewrapped as an IOException.
            systemConfig = (DBSystemConfig) Class.forName(systemClass).newInstance();
            logCfgLoader().loadDefault();

            // parse the user parameter config file
            connectionParamsMap = parser.parseForConnection(propertyFileName); // from the user-defined property file

            connectionParamsMap = parser.parseForConnection(propertyFileName); // from the user-defined property file

            ParseConfig parserConn = new ParseConfig("http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd",
                    dtdClass == null ? (dtdClass = classForName("com.eltelor.common.util.db.dtd.DTD")) : dtdClass,
                    "connectionconfig.dtd");
            // The optional -t file adds its connection entries into the same map that
            // makeConnection reads.
            if (targetConnFileName != null)
                parserConn.parseForConnection(targetConnFileName, connectionParamsMap);
            parser.addToEntityResolver(systemConfig.getDaoDTDURL(), systemConfig.getDaoDTDClass(), systemConfig.getDaoDTDFileName());

            ///////////////////////// get the table list
            tableList = parser.parseForTable(systemConfig.getTableLists());
            prefix = parser.getPrefix();

            propertyMap = parser.getProperties();

            systemConfig.validateInput(this.dbCreateMap);

        }
        catch (IllegalArgumentException e) {
            Categories.dataDb().error("DbCreate: loadProperties", e);
            // Argument errors keep their type but get a new message. Every other exception is
            // logged and rewrapped as an IOException carrying only the message, not the original
            // cause.
            throw new IllegalArgumentException("Invalid property configuration: " + e.getMessage());
        }
        catch (Exception e) {
            Categories.dataDb().error("DbCreate: loadProperties", e);
            throw new IOException("cannot load properties: " + e.getMessage());
        }

    }

    private void makeConnection() throws IOException, SQLException {
        // Make connection to the DB so we can drop and rebuild the tables
        ConnectionParams targetParams =
                (ConnectionParams) connectionParamsMap.get(new Integer(0));

        targetConn = SQL.getConnection(targetParams);

        targetType = targetParams.getType();

        Categories.dataDb().info("**** Successfully connected to : [" +
                "database-user=<" + targetParams.getUserName() + ">, " +
                "hostname=<" + targetParams.getHostName() + ">, " +
                "port=" + "<" + targetParams.getPort() + ">]");
    }

    private void init() throws SQLException {
        new BaseTable(targetConn, targetType, systemConfig, this.dbCreateMap);
    }

    /**
     * Created lazily from systemConfig and cached in a static field, so all instances share the
     * first loader built.
     */
    protected LogConfigLoader logCfgLoader() {
        if (logConfig == null)
            logConfig = systemConfig.logConfigLoader();
        return logConfig;
    }

    /**
     * Loads the property file and connects to the target database.
     *
     * @param propertyFileName
     *
     * @exception java.io.IOException problem occurred loading property file
     * @exception java.sql.SQLException problem occurred connecting to db
     **/
    public DbCreate(String propertyFileName)
     throws IOException, SQLException {
        // Order matters: loadProperties fills connectionParamsMap and systemConfig, which
        // makeConnection and init both need.
        loadProperties(propertyFileName);
        makeConnection();

        init();
    }

    /**
     * Drops and rebuilds the configured tables, prompting the user unless
     * the pause is skipped.
     **/
    public void run() {
        try {
            List missingTableList = getMissingTableList();
            if (defaultSkipPause) System.out.println("-- Skip pause option is turned on.");

            // if all the tables exist, ask about dropping them.
            if (missingTableList.size() == 0) {
                // With every table present, only "n" or end of input aborts. Any other answer goes
                // on to drop and rebuild all tables.
                if (!defaultSkipPause) {
                    System.out.println("All the tables exists. Do you want to drop all tables (y/n) ?");
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    String data = in.readLine();
                    if (data == null || data.equalsIgnoreCase("n")) {
                        targetConn.close();
                        return;
                    }
                }
            }
            // if some tables exist and there are new tables to install
            else if (missingTableList.size() != tableList.size() && !defaultSkipPause) {
                // Reached only when some, but not all, tables are missing and prompting is
                // allowed. If every table is missing, or the pause is skipped, control falls
                // through and the whole list is dropped and rebuilt.
                String exist_msg = new String("Some tables exist and there are new tables to install.\n" +
                        "Would you like to add new tables or \n" +
                        "or drop and recreate all the tables?\n\n" +
                        "Enter 'add' to add only new tables.\n" +
                        "Enter 'drop' to drop and recreate all tables.\n" +
                        "Enter 'view' to view new tables.\n" +
                        "Enter 'q' to quit the application.\n");
                System.out.println(exist_msg);
                boolean not_done = true;
                while (not_done) {
                    System.out.print("Please enter 'add', 'drop', 'view' or 'q': ");
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    String data = in.readLine();
                    // End of input counts as q, so the loop cannot spin forever. Any unrecognized
                    // answer just prompts again.
                    if (data == null) data = "q";
                    if (data.equalsIgnoreCase("add")) {
                        // Narrowing tableList means the drop and build below touch only the
                        // missing tables. Existing ones are left intact.
                        tableList = missingTableList;
                        not_done = false;
                        saveDTSSequences = true;
                    }
                    else if (data.equalsIgnoreCase("view")) {
                        for (int i = 0; i < missingTableList.size(); i++) {
                            System.out.println("\t" + (String)missingTableList.get(i));
                        }
                    }
                    else if (data.equalsIgnoreCase("drop")) {
                        not_done = false;
                    }
                    else if (data.equalsIgnoreCase("q")) {
                        targetConn.close();
                        return;
                    }
                }
            }

            long start_time = System.currentTimeMillis();
            Categories.app().info("buildTables");

            // Each step depends on the previous one: tables are dropped before BaseTable's
            // pre-creation step, built, then finished by post-creation.
            dropTables();
            preDatabaseCreation();
            buildTables();
            postDatabaseCreation();

            long end_time = System.currentTimeMillis();
            // Integer division truncates to whole seconds; for example, 2999 ms is reported as 2
            // secs.
            long totaltime = ((end_time-start_time)/1000);

            Categories.app().info("Elapsed time:  "+totaltime+" secs");
            targetConn.close();
        }
        catch (Exception e) {
            // Any failure in the prompts or the rebuild is logged here, and the connection is
            // still closed; an error from closing is logged as well.
            Categories.app().error("Exception running DbAdmin", e);
            try {
                targetConn.close();
            }
            catch (SQLException se) {
                Categories.app().error("Exception closing connection", se);
            }
        }
    }              


    /**
     * Get a list of table names that are missing from the target database.
     * @return  List of table names that do not exist
     */
    private List getMissingTableList() {
        List missingTableList = new ArrayList();
        int length = tableList.size();
        for (int i = 0; i < length; i++) {
            String tableName = (String)tableList.get(i);
            if (!SQL.checkTableExists(targetConn, tableName)) {
                missingTableList.add(tableName);
            }
        }
        return missingTableList;
    }

    /**
     * Build tables from the table list.
     *
     * @exception Exception
     */

    private void buildTables() throws Exception {
        int length = tableList.size();
        for (int i = 0; i < length; i++) {
            // Names are trimmed before use, so stray whitespace in the configured list does not
            // reach BaseTable.
            String tableName = ((String)tableList.get(i)).trim();
            BaseTable.create(tableName, prefix);
        }
    }

    /**
     * Drop tables from the table list.
     *
     * @exception Exception
     */

    private void dropTables() throws Exception {
        // drop in reverse order of the table list
        for (int i = tableList.size() - 1; i >= 0; i--) {
            // Tables are dropped in reverse of build order; a list of A, B, C is dropped as C, B,
            // A.
            String tableName = ((String)tableList.get(i)).trim();
            BaseTable.dropTable(tableName);
        }
    }

    private void preDatabaseCreation() throws Exception {
        // Only negative values are reset; zero is kept as given.
        if (startSequenceNum < 0)
            startSequenceNum = 1; // default
        // retrieve the masterKb, if any, supplied in the property file.
        if (propertyMap.containsKey( MASTERKB_TAG )) {
            String masterKbName = (String)propertyMap.get( MASTERKB_TAG );
            if (masterKbName != null && !masterKbName.equals("")) {
                // The stored value is incremented, so if getKbSequenceGlobal returns 500, new
                // numbering starts at 501. A null or empty masterKb value leaves startSequenceNum
                // unchanged.
                startSequenceNum = BaseTable.getKbSequenceGlobal( targetConn, masterKbName + "." );
                ++startSequenceNum;
            }
        }
        // BaseTable reads these static fields during preDatabaseCreation, so they must be assigned
        // before that call.
        BaseTable.startSequenceNum = startSequenceNum;
        BaseTable.saveDTSSequences = saveDTSSequences;
        BaseTable.preDatabaseCreation();
    }

    private void postDatabaseCreation() throws Exception {
        BaseTable.postDatabaseCreation();
        // copy the masterKb sequences, if any, into the new tables
        if (propertyMap.containsKey(MASTERKB_TAG)) {
            String masterKbName = (String)propertyMap.get(MASTERKB_TAG);
            if (masterKbName != null && !masterKbName.equals("")) {

                // The map pairs table names with Long sequence values taken for the masterKb name
                // with a trailing dot appended. Entries with a null name or value are skipped.
                HashMap map = BaseTable.getSequences(targetConn, masterKbName + ".");
                if (map.size() > 0) {
                    Iterator it = map.keySet().iterator();
                    while (it.hasNext()) {
                        String tableName = (String)it.next();
                        Long val = (Long)map.get(tableName);
                        if (tableName != null && val != null)
                            BaseTable.setSequence(tableName, val);
                    }
                }
            }
        }
    }



    public static void main (String [] args) {
        String propertyFileName = PROPERTY_XML;

        try {
            // parse arguments
            for(int i = 0; i < args.length; i++) {
                if(args[i].equals("-p")) {
                    // A flag given last with no value makes args[++i] throw
                    // ArrayIndexOutOfBoundsException, and a bad -startSeq number throws
                    // NumberFormatException. Both are printed by the catch below. Unrecognized
                    // arguments are ignored.
                    propertyFileName = args[++i];
                }
                else if(args[i].equals("-c")) {
                    systemClass = args[++i];
                }
                else if(args[i].equals("-t")) {
                    targetConnFileName = args[++i];
                }
                else if(args[i].equals("-startSeq")) {
                    startSequenceNum = Long.valueOf(args[++i]).longValue();
                }
                else if(args[i].equals("-skipPause")) {
                    defaultSkipPause = true;
                }
                else if (args[i].equals("-saveDTSSequences")) {
                    saveDTSSequences = true;
                }
            }
            // Only -c is mandatory. Without it the usage text is printed and nothing connects.
            if (systemClass == null) {
                System.out.println("Options: -c <system configuration class name> which is mandatory");
                System.out.println("-p <user property name>");
                System.out.println("-t <target connection config file>");
                return;
            }

            DbCreate admin = new DbCreate(propertyFileName);
            admin.run();
        }
        catch (Exception e) {
            IO.printException(e);
        }
    }

    static Class parseConfigClass;
    static Class dtdClass;

    /**
     * Turns the checked ClassNotFoundException into an Error. Because an Error is not caught by
     * loadProperties' catch of Exception, a missing class propagates out of the constructor
     * unwrapped.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
