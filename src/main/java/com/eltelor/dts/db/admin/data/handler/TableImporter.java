package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.db.admin.DBContext;
import com.eltelor.dts.db.admin.DTSBaseTable;
import com.eltelor.dts.db.admin.DbContentMgr;
import com.eltelor.dts.db.admin.ResumeController;
import com.eltelor.dts.db.admin.data.DataConversion;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

/**
 * Class TableImporter handles the interface to the delimited file
 * specific to a table. This class is used to import a delimited
 * text file into a database table. The first row in the file holds the
 * header information; all rows following it are assumed to be a row for insertion.
 *
 * For example, a table with the name <code>tablename</code> and it's corresponding
 * definition in the tab delimited file would be -
 *
 *       <code>col1[string] col2[number] col3[date] col4[string]</code>
 *       <code>col1_value1  col2_value1  col3_value1  col4_value1</code>
 *       <code>col1_value2  col2_value2  col3_value2  col4_value2</code>
 *
 * Notice that the import methods do not connect to the database. Instead they work on a
 * <code>Connection</code> object provided by the caller i.e. the caller must make sure
 * that the connection to the database is alive before handling this object.
 */
public class TableImporter {

    private Statement openCursorStmt = null;
    private String openCursorQueryOracle = "select count(*) cursors, user_name, sql_text from v$open_cursor \n" +
            "group by user_name, sql_text order by user_name DESC, sql_text";

    protected static LogConfigLoader logConfig = null;

    /**
     * Filled by getVersionInfo and getSubsVersionInfo; these stay empty strings until a file
     * supplies both values.
     */
    public String highestVersionIn = "";
    public String highestVersionNum = "";
    public String subsNamespaceId = "";
    public String subsLatestVersion = "";

    private String CON_TYPE = null;

    private String DATA_CHECK_STATEMENT = "DATA_CHECK";
    private String IDENTITY_INSERT_ON = "IDENTITY_INSERT_ON";
    private String IDENTITY_INSERT_OFF = "IDENTITY_INSERT_OFF";
    private String ARCHIVE_IID_COLUMN_STR = "ARCHIVE_IID", VERSION_IN_COLUMN_STR = "VERSION_IN",
            VERSION_OUT_COLUMN_STR = "VERSION_OUT", PARENT_GID_COLUMN_STR = "PARENT_GID";
    private String DTS_AUTHORITY_TABLE_STR = "DTS_AUTHORITY", DTS_NAMESPACE_TABLE_STR = "DTS_NAMESPACE",
            DTS_NAMESPACE_LINKAGE_TABLE_STR = "DTS_NAMESPACE_LINKAGE", DTS_VERSION_TABLE_STR = "DTS_VERSION";
    private String DTS_CONCEPT_ASSN_ARCHIVE_TABLE_STR = "DTS_CONCEPT_ASSN_ARCHIVE";
    private String DTS_QUALIFIED_CON_ASSN_ARCHIVE_TABLE_STR = "DTS_QUALIFIED_CON_ASSN_ARCHIVE";
    private String DTS_ROLE_TYPE_ARCHIVE_TABLE_STR = "DTS_ROLE_TYPE_ARCHIVE";


    // Delimiter in text files
    protected String delimiter = "";

    // Format of date and timestamp values in the data files
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    // Cache of all the headers for table columns and variable names.
    protected Hashtable headerMap = new Hashtable();
    protected Vector headerVec = new Vector();

    // Header vecs excluding version_in version_out columns
    protected Vector baseHeaderVec = new Vector();

    // Reader to get data from
    protected Reader reader = null;

    private boolean preImportWorkDone = false;

    private GeneralDAO dao;

    // data check map
    private HashMap dataCheckMap = new HashMap();
    // skipColumns when executing data check statement
    private HashMap skipColumnsMap = new HashMap();

    private HashMap recordMap = new HashMap();
    /**
     * graphFile, fis and fileLength carry the current row's graph file from column binding to the
     * graph blob insert and update.
     */
    private byte[] graphFile = null;
    FileInputStream fis = null;
    int fileLength = 0;

    private ImportStatusMgr importStatusMgr = null;

    private DTSBaseTable baseTable;
	private DBContext    cxt;

	private GraphAdministrator gv = new GraphAdministrator();

    /**
     * Constructor.
     */
    public TableImporter() {
        init();
    }

    /**
     * Constructor.
     */
    public TableImporter(Reader reader) {
        this.reader = reader;
        init();
    }


    /**
     * Sets the reader that this table importer will read from.
     * Helps to avoid staying with cached reader if underlying
     * implementation changes between calls e.g. readers in
     * zip files etc.
     * @param reader Reader to be used.
     */
    public void setReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * Gets the reader from which data is being fed for import.
     * @return Reader
     */
    public Reader getReader() {
        return reader;
    }


    /**
     * Sets the field delimiter that is expected.
     * @param newdelim Delimeter of parsing fields in a data record.
     */
    public void setDelimiter(String newdelim) {
        delimiter = newdelim;
    }

    /**
     * Gets the delimiters of by which fields are separated in a data record.
     * @return Data field delimiter.
     */
    public String getDelimiter() {
        return delimiter;
    }


    /**
     * Setter to set reference to shared importerDAO
     */
    public void setDao(GeneralDAO dao){
        this.dao = dao;
    }

    /**
     * Initialization of table importer
     */
    public void init() {
        // Tables whose rows are checked against the database before insert; the skip columns are
        // upper-case keys because isDataPresent upper-cases names before lookup.
        dataCheckMap.put(DTS_AUTHORITY_TABLE_STR, DTS_AUTHORITY_TABLE_STR);
        dataCheckMap.put(DTS_NAMESPACE_TABLE_STR, DTS_NAMESPACE_TABLE_STR);
        dataCheckMap.put(DTS_VERSION_TABLE_STR, DTS_VERSION_TABLE_STR);
        dataCheckMap.put(DTS_NAMESPACE_LINKAGE_TABLE_STR, DTS_NAMESPACE_LINKAGE_TABLE_STR);
        skipColumnsMap.put(ARCHIVE_IID_COLUMN_STR, ARCHIVE_IID_COLUMN_STR);
        skipColumnsMap.put(VERSION_IN_COLUMN_STR, VERSION_IN_COLUMN_STR);
        skipColumnsMap.put(VERSION_OUT_COLUMN_STR, VERSION_OUT_COLUMN_STR);
    }

    /**
     * Gets the highest version in of the data file from which table
     * = tableName is being loaded.
     *
     * @param con Connection to the database.
     * @param tableName Table name whose data is being imported currently.
     * @throws IOException Caught io exception reading data.
     * @throws Exception Other serious data errors.
     */
    public void getVersionInfo(Connection con, String tableName, String tableNameBase,
            String command, String command2, boolean importStatement, DTSBaseTable baseTable, String category)
    throws IOException, Exception {
        String newversinColumnName = "NAME";
        String versionColumnName = "ID";
        String line = null;
        long lineNum = 0;
        boolean headerDone = false;
        String[] columns = null;
        String newversin = "";
        String version = "";
        String vers = "";
        int vres = -1;
        int maxvers = -1;
        try {
            if (reader != null) {
                // The reader must be a BufferedReader. ready() ends the loop as soon as no more
                // input is immediately available.
                while (reader.ready()) {
                    line = ((BufferedReader) reader).readLine();
                    // Skip lines that are empty (accomodate trailing newlines)
                    if (line == null || line.equals("")) {
                        continue;
                    }
                    lineNum++;
                    // Read the rows
                    if (headerDone) {
                        boolean dataPresentInDB = false;

                        if (category.equals(DTSBaseTable.FULL_CONTENT) == false) {
                            if (dataCheckMap.containsKey(tableName) == true){
                                // Checked only when category is not FULL_CONTENT and the table is
                                // in dataCheckMap; psp must already be prepared for the check to
                                // find anything.
                                dataPresentInDB = isDataPresent(con, tableName, line);
                            }
                        }

                        if (dataPresentInDB == false) {
                            columns = parseRow(line);
                            int numItems = columns.length;
                            for (int i = 0; i < numItems; i++) {
                                String colName = (String) headerVec.elementAt(i);
                                String colType = (String) headerMap.get(colName);
                                // Note the newly loaded versin to be set as system property
                                if (colName.equalsIgnoreCase(newversinColumnName) && !columns[i].equalsIgnoreCase("NOT_RETIRED")) {
                                    // A NAME other than NOT_RETIRED sets newversin, and vers takes
                                    // the last ID read, when that ID is higher than any
                                    // before. The ID column must come before NAME in the header
                                    // for both values to come from the same row. For example, rows
                                    // (ID 3, NAME v3) and (ID 5, NAME v5) give v5 and 5.
                                    if (vres > maxvers) {
                                        newversin = columns[i];
                                        vers = version;
                                        try{
                                            maxvers = Integer.parseInt(vers);
                                        }catch (NumberFormatException e){
                                            Categories.dataDb().error("Version number has to be an integer.");
                                        }
                                    }
                                }
                                if (colName.equalsIgnoreCase(versionColumnName)) {
                                    version = columns[i];
                                    try{
                                        // A non-integer ID is logged and leaves vres at the
                                        // previous row's value.
                                        vres = Integer.parseInt(version);
                                    }catch (NumberFormatException e){
                                        Categories.dataDb().error("Version number has to be an integer.");
                                    }
                                }
                            }
                        }
                        else {
                            notifyDuplicateData(tableName); // Handles duplication of namespaces
                        }
                    } else {
                        if (!getHeaders(line)) {
                            break;
                        }
                        headerDone = true;
                    }
                }
                // The public fields change only when both a name and a number were found;
                // otherwise they keep their earlier values.
                if(!newversin.equals("") && !vers.equals("")){
                    this.highestVersionIn = newversin;
                    this.highestVersionNum = vers;
                }else{
                    Categories.dataDb().error("Cannot read newVersionIn name from " + tableName + "." + category );
                }
            }
        } catch (IOException e) {
            Categories.dataDb().error("Error occured (IOException) while  reading line #[" + lineNum + "] of file " + tableName + "." + category, e);
            throw e;
        } catch (Exception e) {
            Categories.dataDb().error("Error occured (Exception) while  reading line #[" + lineNum + "] of file " + tableName + "." + category, e);
            throw e;
        }

    }

    /**
     * Reads in subs_namespace_id and subs_latest_version from a subscription
     * namespace linkage table. If empty, this namespace is not a subscription
     * namespace.
     *
     * @param con Connection to the database.
     * @param tableName Table name whose data is being checked currently.
     * @throws IOException Caught io exception reading data.
     * @throws Exception Other serious data errors.
     */
    public void getSubsVersionInfo(Connection con, String tableName, String tableNameBase,
            String command, String command2, boolean importStatement, DTSBaseTable baseTable, String category)
    throws IOException, Exception {
        String subsNamespaceIdColumnName = "SUBS_NAMESPACE_ID";
        String subsLatestVersionColumnName = "SUBS_VERSION";
        String line = null;
        long lineNum = 0;
        boolean headerDone = false;
        String[] columns = null;
        String subsNamespaceId = "";
        String subsLatestVersion = "";
        try {
            if (reader != null) {
                while (reader.ready()) {
                    line = ((BufferedReader) reader).readLine();
                    // Skip lines that are empty (accomodate trailing newlines)
                    if (line == null || line.equals("")) {
                        continue;
                    }
                    lineNum++;
                    // Read the rows
                    if (headerDone) {
                        columns = parseRow(line);
                        int numItems = columns.length;
                        for (int i = 0; i < numItems; i++) {
                            String colName = (String) headerVec.elementAt(i);
                            String colType = (String) headerMap.get(colName);
                            // The last data row wins for both values. The locals shadow the public
                            // fields, which are set only at the end, when both values are
                            // non-empty.
                            if (colName.equalsIgnoreCase(subsNamespaceIdColumnName)) {
                                subsNamespaceId = columns[i];
                            }
                            if (colName.equalsIgnoreCase(subsLatestVersionColumnName)) {
                                subsLatestVersion = columns[i];
                            }
                        }
                    } else {
                        if (!getHeaders(line)) {
                            break;
                        }
                        headerDone = true;
                    }
                }
                if(!subsNamespaceId.equals("") && !subsLatestVersion.equals("")){
                    this.subsNamespaceId = subsNamespaceId;
                    this.subsLatestVersion = subsLatestVersion;
                }else{
                    Categories.dataDb().info("This namespace doesn't link to any subscription namespace. ");
                }
            }
        } catch (IOException e) {
            Categories.dataDb().error("Error occured (IOException) while  reading line #[" + lineNum + "] of file " + tableName + "." + category, e);
            throw e;
        } catch (Exception e) {
            Categories.dataDb().error("Error occured (Exception) while  reading line #[" + lineNum + "] of file " + tableName + "." + category, e);
            throw e;
        }

    }



    // ###############   IMPORTING CODE LOGIC ##############

    /**
     * Imports the table into the database.
     *
     * @param con Connection to the database.
     * @param tableName Table name whose data is being imported currently.
     * @param command Insert statement for <code>tableName</code>.
     * @param tableNameBase base Table name in case we need to load table data into
     * more than one table e.g. Archive table and <code>tableName</code>.
     * @param command2 Insert statement for the base table.
     * @param importStatement Flag to indicate if batching import statements should be used.
     * @param baseTable current logic for reading load partial flag etc.
     * @param category Load category, e.g. full or partial.
     * @param fileName Name of the data file, used in log messages.
     * @param totalRecords Total number of records.
     * @param resumeControl Controller that tracks how far the table was already imported.
     * @return Count of rows imported.
     * @throws IOException Caught io exception reading data.
     * @throws Exception Other serious data errors.
     */
    public long importTable(Connection con, String tableName, String command,
                            String tableNameBase, String command2, boolean importStatement,
                            DTSBaseTable baseTable, String category, String fileName, int totalRecords,
							ResumeController resumeControl)
    throws SQLException, IOException, Exception {
        int records = 0;
        boolean headerDone = false;
        long start = System.currentTimeMillis();
        int lineNum = 0;
		int lastLineImported = 0;
        this.baseTable = baseTable;
		cxt = resumeControl.getDBContext();
		setupOpenCursorStmt(con);

		// Exit early if we can tell that table X has been already fully loaded
		if (!resumeControl.resumeTable()) {
			// resumeTable() returning false means the controller treats the table as fully loaded;
			// nothing is read and 0 is returned.
			printOpenCursors(con);
			return records;
		}

		lastLineImported = resumeControl.getLastImportLineNumber();

        try {
            if (reader != null) {
                // Statements are prepared before the header is read, so the SQL must already match
                // the file's column order; the header only drives how values are bound.
                prepareStatements(con, tableName, command, tableNameBase, command2,
                                  importStatement);

                while (reader.ready()) {
                    String line = ((BufferedReader) reader).readLine();

                    // Skip lines that are empty (accomodate trailing newlines)
                    if (line == null || line.equals("")) {
                        continue;
                    }

                    // lineNum counts non-blank lines including the header, so the header is line 1
                    // and data line n has lineNum n + 1. On resume, lines up to lastLineImported +
                    // 1 are passed over: with lastLineImported 3000, lines 2 to 3001 are skipped
                    // and importing restarts at 3002. Blank lines are never counted, so resume
                    // positions hold only if blank lines are skipped the same way each run.
                    lineNum++;
                    // Import the rows
                    if (headerDone) {
						// See if this line was already imported
						if (lineNum > lastLineImported + 1) {
                            // Authority rows are checked for every category, even full loads.
                            // Other tables are checked only on non-full loads, and only when
                            // listed in dataCheckMap. The check relies on psp, so it finds nothing
                            // for tables without a prepared DATA_CHECK statement.
                            boolean dataPresentInDB = false;
                            // check data in database for "Partial" data loading
                            if (tableName.equalsIgnoreCase(DTS_AUTHORITY_TABLE_STR)) {
                                // always check for Authority table entry
                                dataPresentInDB = isDataPresent(con, tableName, line);
                            } else if (category.equals(DTSBaseTable.CATEGORY_FULL) == false) {
                                if (dataCheckMap.containsKey(tableName) == true)  // Skip duplicate namespaces
                                    dataPresentInDB = isDataPresent(con, tableName, line);

                            }

                            if (dataPresentInDB == false) {
                                //load TableData into database as it is not present there

                                if (ps != null) {
                                    importRow(ps, line, tableName, con);
                                    records++;
                                }

                                if (psb != null) {
                                    // on full loads only rows that are not retired go into the base table
                                    if (category.equalsIgnoreCase(DTSBaseTable.CATEGORY_FULL) ||  category.equalsIgnoreCase(DTSBaseTable.CATEGORY_MAP_FULL)) {
                                        String vout = getColumnData(line, VERSION_OUT_COLUMN_STR);
                                        // On full loads only rows whose VERSION_OUT equals the gid
                                        // of the NOT_RETIRED version go into the base table;
                                        // retired rows go only into the main table. A missing or
                                        // empty VERSION_OUT also keeps the row out of the base
                                        // table.
                                        if (vout != null && vout.equals("")==false && vout.equals(String.valueOf(DTSBaseTable.getVersionInGid(DTSBaseTable.NOT_RETIRED_STR)))) {
                                            importBaseTableRow(psb, line, tableName, con);
                                        }
                                    } else {
                                        importBaseTableRow(psb, line, tableName, con);
                                    }
                                    // records gains one for each statement that received the line.
                                    // With both ps and psb present, every line adds 2. A retired
                                    // row on a full load still counts here even though it was not
                                    // inserted into the base table.
                                    records++;
                                }
                                // Commit every 3000 records
                                if ((records % 3000) == 0) {
                                    // Commits when records reaches a multiple of 3000; with both
                                    // statements present that is every 1500 lines. On Oracle with
                                    // batching enabled, the commit also sends any inserts still
                                    // queued in the batch.
                                    con.commit();
                                    Categories.dataDb().info("Imported "+tableName+" + "+tableNameBase+" rows : # " + records + " in " + (System.currentTimeMillis() - start) / 1000.0 + " secs");
                                    // Stores the count of data lines read so far (lineNum minus
                                    // the header line), which getLastImportLineNumber later
                                    // returns for the skip test above. It is saved only right
                                    // after a commit, so every line it covers is already in the
                                    // database.
                                    resumeControl.updateStatus(lineNum-1);
                                }
                            } else {
                                // notifyDuplicateData throws for DTS_NAMESPACE and DTS_VERSION,
                                // which aborts the import and rolls back through the catch blocks
                                // below. For any other table the existing row is skipped silently.
                                notifyDuplicateData(tableName); // Handles duplication of namespaces
                            }

                        }
                    } else {
                        // The first non-blank line is the header. A header with no bracketed
                        // column types stops the loop with no rows imported; the commit and status
                        // update below still run.
                        if (getHeaders(line) == false) {
                            break;
                        }
                        headerDone = true;
                    }
                }
                con.commit();
                Categories.dataDb().info("Total rows imported into table " + tableName + " + " + tableNameBase+" : "+records+" in "+(System.currentTimeMillis()-start)/1000.0+" secs");
				// Saved after the final commit, so a completed table resumes past its last line.
				resumeControl.updateStatus(lineNum-1);
            }
			printOpenCursors(con);
		} catch (SQLException e) {
            printOpenCursors(con);
            Categories.dataDb().error("Error occured (SQLException) while importing line #[" + lineNum + "] of file " + fileName, e);
            // Undoes only the work since the last commit. Batches already committed stay in the
            // database, and the resume status saved with them lets a rerun skip those lines.
            rollbackTransaction(con);
            throw e;

		} catch (IOException e) {
			printOpenCursors(con);
			Categories.dataDb().error("Error occured (IOException) while  importing line #[" + lineNum + "] of file " + fileName, e);
			rollbackTransaction(con);
			throw e;
		} catch (Exception e) {
			printOpenCursors(con);
			Categories.dataDb().error("Error occured (Exception) while  importing line #[" + lineNum + "] of file " + fileName, e);
			rollbackTransaction(con);
			throw e;
        }

        return records;
    }

    /**
     * Undoes only the uncommitted part of the import; a null connection is ignored.
     */
    private void rollbackTransaction(Connection con) throws SQLException {
        if (con != null) {
            con.rollback();
            Categories.dataDb().info("Rollback on last transaction as exception handled.");
        }
    }

    /**
     * Imports a row into the table of the passed in statement.
     *
     * @param myPS Statement through which to import. Usually this is a prepared statement.
     * @param line Actual data line read from text file.
     * @param tableName Name of the table into which this rows data is being imported
     * @param conn Connection object.
     */
    private void importRow(PreparedStatement myPS, String line,
		                   String tableName, Connection conn)
    throws SQLException, Exception {
        String colName, splitValue;
        String colType;
        String conType = "";
        int convertBlob = 0;
        int blobConverted = 0;
        int hasParentGid = 0;
        String[] columns = null;

        // Field i binds to parameter i + 1 and takes its name and type from headerVec position i,
        // so the insert's placeholders must follow the file's column order.
        columns = parseRow(line);
        String fileName = (String)cxt.getProperty("fileName");

        // DTS_VERSION rows read fields 0 and 4 as longs. When gv reports the file as graph-only,
        // the row is not inserted.
        if  (tableName.equalsIgnoreCase("DTS_VERSION") &&
			gv.isGraphOnly(tableName, Long.parseLong(columns[0]),
				Long.parseLong(columns[4]), conn, fileName))
        {
        	return;
    	}

		if(tableName.equalsIgnoreCase("DTS_CLASSIFIER_GRAPH"))
		{
			// A classifier graph whose version does not match the database aborts the whole table
			// import through the thrown exception.
			if(!gv.isGraphCorrectVersion(columns[0], conn, columns[2]))
			{
				Categories.dataDb().error("DTS and graph versions do not match. Classifier graph NOT loaded.");
				throw new Exception("DTS and graph versions do not match. Classifier graph NOT loaded.");
			}
		}


        // Prepare prepared statement
        for (int i = 0; i < columns.length; i++) {
            colName = (String) headerVec.elementAt(i);
            colType = (String) headerMap.get(colName);
                // the 3.2 schema has no PARENT_GID column for role types
                if(tableName.equalsIgnoreCase("DTS_ROLE_TYPE") || tableName.equalsIgnoreCase(DTS_ROLE_TYPE_ARCHIVE_TABLE_STR)){
                    // On the 3.2 schema the PARENT_GID field is not bound for the role type
                    // tables.
                    if(DbContentMgr.SCHEMA_VERSION.equals("3.2") && colName.equalsIgnoreCase(PARENT_GID_COLUMN_STR)){
                        continue;
                    }else{
                        // check if parent_gid exists
                        if(colName.equalsIgnoreCase(PARENT_GID_COLUMN_STR)){
                            hasParentGid = 1;
                        }
                    }
                }
            // A column typed file holds no data itself. Its value is replaced by the contents of a
            // graph file next to the data file, named after the previous field's value. For
            // example, with fileName /data/DTS_CLASSIFIER_GRAPH.txt and a previous value of 42,
            // the file read is /data/42.graph. So fileName must contain DTS_CLASSIFIER_GRAPH and
            // the file column cannot be first. The contents are then treated as a blob.
            if (colType.equals("file")) {
					// the graph is read from a file named after the preceding column value
					String fileLocation = fileName.substring(0, fileName.indexOf("DTS_CLASSIFIER_GRAPH"));
                	String graphFileName = fileLocation + columns[i - 1] + ".graph";
                	File file = new File(graphFileName);
					if (fis != null) {
						fis.close();
					}
					fis = new FileInputStream(file);
					graphFile = getBytesFromFile(file);
					fileLength = graphFile.length;

					String graph = "";
					columns[i] = "";

					try {
						columns[i] = new String(graphFile);

						Categories.dataDb().info("Loading graph into KB...");
					}
					catch(Exception e) {}

				colType = "blob";
            }
            splitValue = columns[i];
            if (splitValue != null && !splitValue.equals("<<[NULL]>>")) {
                // Set data values according to types
                if (colType.equals("blob") && splitValue.length() > 4000) {
                    // A blob value over 4000 characters is not bound here on Oracle; it is written
                    // later through the empty-blob insert and update. On sql2k it is bound
                    // directly.
                    try {
                        conType = SQL.getConnType(conn);
                    } catch (SQLException e) {
                        Categories.dataDb().error("Cannot get connection type");
                    }
                    if (conType.equals("oracle")) {
                        blobConverted = 1;
                    }
                    else if (conType.equals("sql2k")) {
                        convertBlob = 1;
						setData(myPS, colType, i + 1, splitValue);
                    }
                } else {
                    setData(myPS, colType, i + 1, splitValue);
                }

            } else {
                // null value in some data was not present as <<[NULL]>> to be
                // considered as null not as empty strings
                setData(myPS, colType, i + 1, null);
            }
        }

        // dummy parent_gid insertion when the data file has no PARENT_GID column
        if(tableName.equalsIgnoreCase(DTS_ROLE_TYPE_ARCHIVE_TABLE_STR)){
            // When the file has no PARENT_GID for the role type archive table on a non-3.2 schema,
            // a NULL number is bound one past the last field so the parameter count matches the
            // insert.
            if(DbContentMgr.SCHEMA_VERSION.equals("3.2") == false && hasParentGid == 0){
                setData(myPS, "number", columns.length + 1, null);
            }
        }


		// Runs the prepared insert unless a large Oracle blob was seen or a large sql2k blob sits
		// in a three-field row. conType is set only when a large blob is found, so for ordinary
		// rows the first test always holds.
		if ((blobConverted == 0 && !conType.equals("sql2k")) || (convertBlob != 0 && columns.length != 3)) {
			myPS.executeUpdate();
		} else {
			// Three-field rows are handled as classifier graph rows. Any earlier graph for the
			// namespace is deleted, the new row is inserted and committed, and on Oracle a second
			// statement fills the blob.
			if (columns.length == 3) { // classifier graph blob
				importGraphRowBlob(columns, conn);
				conn.commit();
				if(SQL.getConnType(conn).equals("oracle")) {
					updateGraphRowBlob(columns, conn);
				}
			} else {
				// Large blob on Oracle: insert the row with an empty blob column, then write the blob into it
				importRowBlob(line, conn);
				conn.commit();
				updateRowBlob(line, conn);
			}
			// The prepared insert was not run for this row, so its bound parameters are cleared
			// before the next line.
			myPS.clearParameters();
        }

    }


    // This method checks for row size 7 or 5 and is hard coded
    private void importRowBlob(String line, Connection rowBlobConversion)
    throws SQLException, Exception {

        // Two field layouts are accepted: 7 fields (archive_iid, version_in, version_out, gid,
        // concept_gid, property id, value) and 5 fields (gid, concept_gid, property id, a fourth
        // id, value). Any other field count inserts nothing. The value is never bound here;
        // EMPTY_BLOB() reserves the column, and updateRowBlob writes the bytes afterwards.
        String[] tokenizedString = parseRow(line);

         if( tokenizedString.length == 7) {
             PreparedStatement importRowBlob = rowBlobConversion.prepareStatement(
                     "insert into DTS_BIG_CON_PROP_ARCH values (?,?,?,?,?,?,EMPTY_BLOB())");
             try
             {
               long archive_iid = Long.parseLong(tokenizedString[0]);
               long version_in = Long.parseLong(tokenizedString[1]);
               long version_out = Long.parseLong(tokenizedString[2]);
               long gid = Long.parseLong(tokenizedString[3]);
               long concept_gid = Long.parseLong(tokenizedString[4]);
               long dtspropid = Long.parseLong(tokenizedString[5]);
               String value = tokenizedString[6];

               // A null value leaves no row inserted, and updateRowBlob also returns early for it.
               if (value == null) {
                   return;
               }
               importRowBlob.setLong(1, archive_iid);
               importRowBlob.setLong(2, version_in);
               importRowBlob.setLong(3, version_out);
               importRowBlob.setLong(4, gid);
               importRowBlob.setLong(5, concept_gid);
               importRowBlob.setLong(6, dtspropid);

               importRowBlob.executeUpdate();
             }finally{
               importRowBlob.close();
             }
           }

         if( tokenizedString.length == 5) {
               PreparedStatement importRowBlob = rowBlobConversion.prepareStatement(
                   "insert into DTS_BIG_CON_PROP_ARCH values (?,?,?,?,?,?,EMPTY_BLOB())");

           try
           {
                 long gid = Long.parseLong(tokenizedString[0]);
                 // For 5-field rows, the version columns come from the newVersionIn property and
                 // the version-out gid rather than from the file. gid takes the first slot, which
                 // updateRowBlob then looks up as archive_iid.
                 long version_in = DTSBaseTable.getVersionInGid(DTSBaseTable.getProperty("newVersionIn"));
                 long version_out = DTSBaseTable.getVersionOutGid();
                 long concept_gid = Long.parseLong(tokenizedString[1]);
                 long dtspropid = Long.parseLong(tokenizedString[2]);
                 long barcode = Long.parseLong(tokenizedString[3]);
                 String value = tokenizedString[4];

                 if (value == null) {
                   return;
               }
                 importRowBlob.setLong(1, gid);
                 importRowBlob.setLong(2, version_in);
                 importRowBlob.setLong(3, version_out);
                 importRowBlob.setLong(4, concept_gid);
                 importRowBlob.setLong(5, dtspropid);
                 importRowBlob.setLong(6, barcode);

                   importRowBlob.executeUpdate();
           }finally{
               importRowBlob.close();
           }
         }
     }


 /**
  * Fills the blob inserted by importRowBlob. In both layouts the row is found by archive_iid taken
  * from the first field, which must equal the first parameter importRowBlob bound.
  */
 private void updateRowBlob(String line, Connection rowBlobUpdateConnection)
    throws SQLException, Exception {

         String[] tokenizedString = parseRow(line);

        if( tokenizedString.length == 7) {

           long value_iid = Long.parseLong(tokenizedString[0]);
           String value = tokenizedString[6];

           if (value == null) {
               return;
           }

           // The bytes are produced the same way setData produces blob bytes: unescaped, then
           // encoded with the platform encoding from file.encoding. So a value loads identically
           // through either path.
           byte[] bytes = DataConversion.unescape(value)
                                .getBytes(System.getProperty("file.encoding"));

           // SELECT ... FOR UPDATE needs an open transaction to hold the row lock while the blob
           // is written; the commit comes later from the caller.
           rowBlobUpdateConnection.setAutoCommit(false);

           PreparedStatement updateRowBlob = rowBlobUpdateConnection
                  .prepareStatement(
                      "select value from DTS_BIG_CON_PROP_ARCH where archive_iid = ?  FOR UPDATE",
                      ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
          try
          {
               updateRowBlob.setLong(1, value_iid);
               ResultSet rs = updateRowBlob.executeQuery();

               if (rs.next()) {
                     oracle.sql.BLOB blob = ((OracleResultSet)rs).getBLOB(1);

                       // Writing from offset 0 fills the empty blob with the whole value. A write
                       // failure is logged and rethrown, and the stream is closed either way.
                       OutputStream os = blob.getBinaryOutputStream(0);
                       try {
                           os.write(bytes, 0, bytes.length);
                       } catch (IOException e) {
                           Categories.dataDb().error("Unable to write big property.", e);
                           throw e;
                       } finally {
                           os.close();
                       }
                       rs.close();
                           }

          }finally{
              updateRowBlob.close();
          }
        }

       if( tokenizedString.length == 5) {

          long value_iid = Long.parseLong(tokenizedString[0]);
          String value = tokenizedString[4];

          if (value == null) {
              return;
          }

          byte[] bytes = DataConversion.unescape(value)
                               .getBytes(System.getProperty("file.encoding"));

          rowBlobUpdateConnection.setAutoCommit(false);

          PreparedStatement updateRowBlob = rowBlobUpdateConnection
             .prepareStatement(
                 "select value from DTS_BIG_CON_PROP_ARCH where archive_iid = ?  FOR UPDATE",
                 ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

          try
          {
              updateRowBlob.setLong(1, value_iid);
              ResultSet rs = updateRowBlob.executeQuery();

             if (rs.next()) {
                    oracle.sql.BLOB blob = ((OracleResultSet)rs).getBLOB(1);

                      OutputStream os = blob.getBinaryOutputStream(0);
                      try {
                          os.write(bytes, 0, bytes.length);
                          os.close();
                      } catch (IOException e) {
                          Categories.dataDb().error("Unable to write big property.", e);
                      }
                      rs.close();
             }

          }finally{
              updateRowBlob.close();
          }
       }
    }



    /**
     * Replaces the classifier graph for the namespace in field 0, with field 2 as the classifier.
     * A failed delete is only reported, and the insert goes ahead.
     */
    private void importGraphRowBlob(String[] tokenizedString, Connection graphBlobConversion)
     throws SQLException, Exception {

        long namespace_id = Long.parseLong(tokenizedString[0]);
        String classifier = tokenizedString[2];

        try {
            gv.deleteClassificationGraph(namespace_id, graphBlobConversion);
        }
        catch (Exception e) {
            String err = "There may have been a problem deleting the database table DTS_CLASSIFIER_GRAPH.";
            System.out.println(err);
            Categories.app().info(err);
        }

        if (SQL.getConnType(graphBlobConversion).equals("oracle")) {

            // On Oracle the row starts with an empty blob, which updateGraphRowBlob fills from
            // graphFile.
            PreparedStatement importGraphRowBlob = graphBlobConversion.prepareStatement(
                "insert into DTS_CLASSIFIER_GRAPH values (?, EMPTY_BLOB(), ?)" );

            try {
                importGraphRowBlob.setLong(1, namespace_id);
                importGraphRowBlob.setString(2, classifier);
                importGraphRowBlob.executeUpdate();
            }finally{
                importGraphRowBlob.close();

            }
        }

        if (SQL.getConnType(graphBlobConversion).equals("sql2k")) {

            // On sql2k the graph is streamed from fis, which was opened when this row's file
            // column was bound; fileLength is that file's byte count.
            PreparedStatement importGraphRowBlob = graphBlobConversion.prepareStatement(
             "insert into DTS_CLASSIFIER_GRAPH VALUES(?,?,?)");

            try {
                importGraphRowBlob.setLong(1, namespace_id);
                importGraphRowBlob.setBinaryStream(2, fis, fileLength);
                importGraphRowBlob.setString(3, classifier);
                importGraphRowBlob.executeUpdate();


            }finally{
                importGraphRowBlob.close();

            }
        }
	}


    /**
     * Writes graphFile, the graph file read for the current row, into the Oracle blob of the row
     * whose namespace_id is field 0. Returns without writing when field 1 is null. On other
     * connection types the row is selected and locked, but nothing is written.
     */
    private void updateGraphRowBlob(String[] tokenizedString, Connection graphBlobUpdateConnection)
     throws SQLException, Exception {

         long value_iid = Long.parseLong(tokenizedString[0]);

          if (tokenizedString[1] == null) {
              return;
          }

          graphBlobUpdateConnection.setAutoCommit(false);

          PreparedStatement updateGraphRowBlob = graphBlobUpdateConnection
             .prepareStatement(
                 "select serialized_classifier from DTS_CLASSIFIER_GRAPH where namespace_id = ?  FOR UPDATE",
                 ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

          try
          {
              updateGraphRowBlob.setLong(1, value_iid);
              ResultSet rs = updateGraphRowBlob.executeQuery();

             if (rs.next()) {
                    if (SQL.getConnType(graphBlobUpdateConnection).equals("oracle")) {
                        oracle.sql.BLOB blob = ((OracleResultSet)rs).getBLOB(1);

                          OutputStream os = blob.getBinaryOutputStream(0);
                          try {
                              os.write(graphFile, 0, graphFile.length);
                          } catch (IOException e) {
                              Categories.dataDb().error("Unable to write serialized_classifier.", e);
                              throw e;
                          } finally {
                              os.close();
                          }
                     }
                      rs.close();
             }

          }finally{
              updateGraphRowBlob.close();
          }
    }



	/**
	 * Same as importRow but for the base table. Fields are taken with VERSION_IN and VERSION_OUT
	 * removed, so index i follows baseHeaderVec and binds parameter i + 1.
	 */
	private void importBaseTableRow(PreparedStatement myPS, String line,
                                    String tableName, Connection conn)
    throws SQLException, Exception {
        String colName, splitValue;
        String colType;
        String conType = "";
        String[] columns = null;
        int blobConverted = 0;
        int convertBlob = 0;
        int hasParentGid = 0;

        columns = parseBaseTableRow(line);
        String fileName = (String)cxt.getProperty("fileName");

        if  (tableName.equalsIgnoreCase("DTS_VERSION") &&
                gv.isGraphOnly(tableName, Long.parseLong(columns[0]),
                        Long.parseLong(columns[4]), conn, fileName))
        {
                return;
        }
        // Prepare prepared statement
        for (int i = 0; i < columns.length; i++) {
            colName = (String) baseHeaderVec.elementAt(i);
            colType = (String) headerMap.get(colName);
            // the 3.2 schema has no PARENT_GID column for role types
            if(tableName.equalsIgnoreCase("DTS_ROLE_TYPE") || tableName.equalsIgnoreCase(DTS_ROLE_TYPE_ARCHIVE_TABLE_STR)){
                if(DbContentMgr.SCHEMA_VERSION.equals("3.2") && colName.equalsIgnoreCase(PARENT_GID_COLUMN_STR)){
                    continue;
                }else{
                    // check if parent_gid exists
                    if(colName.equalsIgnoreCase(PARENT_GID_COLUMN_STR)){
                        hasParentGid = 1;
                    }
                }
            }
            if (colType.equals("file")) {
                // the graph is read from a file named after the preceding column value
                String fileLocation = fileName.substring(0, fileName.indexOf("DTS_CLASSIFIER_GRAPH"));
                String graphFileName = fileLocation + columns[i - 1] + ".graph";
                File file = new File(graphFileName);
                if (fis != null) {
                    fis.close();
                }
                fis = new FileInputStream(file);
                graphFile = getBytesFromFile(file);
                fileLength = graphFile.length;

                String graph = "";
                columns[i] = "";

                try {
                    columns[i] = new String(graphFile);

                    Categories.dataDb().info("Loading graph into KB...");
                }
                catch(Exception e) {}

                colType = "blob";
            }

            splitValue = columns[i];
            if (splitValue != null && !splitValue.equals("<<[NULL]>>")) {

                // Set data values according to types
                if (colType.equals("blob") && splitValue.length() > 4000) {
                    try {
                        conType = SQL.getConnType(conn);
                    } catch (SQLException e) {
                        Categories.dataDb().error("Cannot get connection type");
                    }
                    if (conType.equals("oracle")) {
                        blobConverted = 1;
                    }
					else if (conType.equals("sql2k")) {
						convertBlob = 1;
						setData(myPS, colType, i + 1, splitValue);
                    }
                    else {
                        setData(myPS, colType, i + 1, splitValue);

                    }
                } else {
                    setData(myPS, colType, i + 1, splitValue);
                }
            } else {
                // null value in some data was not present as <<[NULL]>> to be
                // considered as null not as empty strings
                setData(myPS, colType, i + 1, null);
            }
        }
        // dummy parent_gid insertion when the data file has no PARENT_GID column
        if(tableName.equalsIgnoreCase(DTS_ROLE_TYPE_ARCHIVE_TABLE_STR)){
            if(DbContentMgr.SCHEMA_VERSION.equals("3.2") == false && hasParentGid == 0){
                setData(myPS, "number", columns.length + 1, null);
            }
        }

		// blobConverted is set only on Oracle, so only an Oracle large blob takes the two-step
		// path here. On sql2k and other connections the blob was bound above, and the prepared
		// insert runs.
		if (blobConverted != 0 && (convertBlob == 0 || columns.length == 3)) {
			if (columns.length == 3) { // classifier graph blob
				importGraphRowBlob(columns, conn);
				conn.commit();
				if(SQL.getConnType(conn).equals("oracle")) {
					updateGraphRowBlob(columns, conn);
				}
			} else {
				// Large blob on Oracle: insert the row with an empty blob column, then write the blob into it
				importBaseTableRowBlob(line, conn);
				conn.commit();
				updateBaseTableRowBlob(line, conn);
			}
			myPS.clearParameters();
		} else {
			myPS.executeUpdate();
        }

    }


    /**
     * Inserts a big property row with an empty blob, to be filled by updateBaseTableRowBlob.
     */
    private void importBaseTableRowBlob(String line, Connection rowBlobConversion)
    throws SQLException, Exception {

       // 7-field rows bind fields 3, 4 and 5 and put field 0 last; 5-field rows bind fields 1 to 3
       // and put field 0 last. That last value is what updateBaseTableRowBlob matches as
       // cur_archive_iid. Fields come from parseRow, so they follow the full header, not
       // baseHeaderVec.
       String[] tokenizedString = parseRow(line);
         if( tokenizedString.length == 7) {
             PreparedStatement importRowBlob = rowBlobConversion
             .prepareStatement(
                "insert into DTS_BIG_CONCEPT_PROPERTY values (?,?,?,EMPTY_BLOB(),?)");

          try
          {
              long archive_iid = Long.parseLong(tokenizedString[0]);
              long version_in = Long.parseLong(tokenizedString[3]);
              long version_out = Long.parseLong(tokenizedString[4]);
              long gid = Long.parseLong(tokenizedString[5]);
              String value = tokenizedString[6];

              if (value == null) {
                  return;
              }
              importRowBlob.setLong(1, version_in);
              importRowBlob.setLong(2, version_out);
              importRowBlob.setLong(3, gid);
              importRowBlob.setLong(4, archive_iid);
              importRowBlob.executeUpdate();

           }finally{
              importRowBlob.close();
           }
        }

        if( tokenizedString.length == 5) {
             PreparedStatement importRowBlob = rowBlobConversion
             .prepareStatement(
                "insert into DTS_BIG_CONCEPT_PROPERTY values (?,?,?,EMPTY_BLOB(),?)");

          try
          {
              long gid = Long.parseLong(tokenizedString[0]);
              long version_in = Long.parseLong(tokenizedString[1]);
              long version_out = Long.parseLong(tokenizedString[2]);
              long concept_gid = Long.parseLong(tokenizedString[3]);
              String value = tokenizedString[4];

              if (value == null) {
                  return;
              }
              importRowBlob.setLong(1, version_in);
              importRowBlob.setLong(2, version_out);
              importRowBlob.setLong(3, concept_gid);
              importRowBlob.setLong(4, gid);
              importRowBlob.executeUpdate();
        }finally{
          importRowBlob.close();
        }
    }

    }


   /**
    * Fills the blob of the DTS_BIG_CONCEPT_PROPERTY row whose cur_archive_iid equals the first
    * field, which is the value importBaseTableRowBlob bound last.
    */
   private void updateBaseTableRowBlob(String line, Connection rowBlobUpdateConnection)
   throws SQLException, Exception {

        String[] tokenizedString = parseRow(line);

       if( tokenizedString.length == 7) {

          long value_iid = Long.parseLong(tokenizedString[0]);
          String value = tokenizedString[6];

          if (value == null) {
              return;
          }

          byte[] bytes = DataConversion.unescape(value)
                               .getBytes(System.getProperty("file.encoding"));

          rowBlobUpdateConnection.setAutoCommit(false);

          PreparedStatement updateRowBlob = rowBlobUpdateConnection
             .prepareStatement(
                 "select value from DTS_BIG_CONCEPT_PROPERTY where cur_archive_iid = ?  FOR UPDATE",
                 ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

          try
          {

              updateRowBlob.setLong(1, value_iid);
              ResultSet rs = updateRowBlob.executeQuery();

              if (rs.next()) {
                    oracle.sql.BLOB blob = ((OracleResultSet)rs).getBLOB(1);

                      OutputStream os = blob.getBinaryOutputStream(0);
                      try {
                          os.write(bytes, 0, bytes.length);
                          os.close();
                      } catch (IOException e) {
                          Categories.dataDb().error("Unable to write big property.", e);
                      }
                      rs.close();
                  }

               }finally{
                  updateRowBlob.close();
              }
            }

            if( tokenizedString.length == 5) {

               long value_iid = Long.parseLong(tokenizedString[0]);
               String value = tokenizedString[4];

               if (value == null) {
                   return;
               }

               byte[] bytes = DataConversion.unescape(value)
                                    .getBytes(System.getProperty("file.encoding"));

               rowBlobUpdateConnection.setAutoCommit(false);

               PreparedStatement updateRowBlob = rowBlobUpdateConnection
                  .prepareStatement(
                      "select value from DTS_BIG_CONCEPT_PROPERTY where cur_archive_iid = ? FOR UPDATE",
                      ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
              try {
                   updateRowBlob.setLong(1, value_iid);
                   ResultSet rs = updateRowBlob.executeQuery();

                  if (rs.next()) {
                         oracle.sql.BLOB blob = ((OracleResultSet)rs).getBLOB(1);

                           OutputStream os = blob.getBinaryOutputStream(0);
                           try {
                               os.write(bytes, 0, bytes.length);
                               os.close();
                           } catch (IOException e) {
                               Categories.dataDb().error("Unable to write big property.", e);
                           }
                           rs.close();
                  }
               } finally {
                  updateRowBlob.close();
               }
            }
        }


    /**
     * Determines if the given row is already present in the database or not.
     * @param con Database connection.
     * @param tableName Table whose data is checked.
     * @param line Data line following the header line.
     * @return boolean variable that is true if data is present.
     * @throws Exception Any exception during execution.
     */
    private boolean isDataPresent(Connection con, String tableName, String line) throws SQLException, Exception {
        boolean isDataPresent = false;
        // psp is prepared only by prepareStatements, called from importTable. Before that, or for
        // tables without a DATA_CHECK statement, every row is reported absent.
        if (psp == null) {
            return isDataPresent;
        }
        String[] tokens = parseRow(line);
        String colName = null;
        String colType = null;
        int statementIndex = 1;
        // Placeholders are numbered by statementIndex, not by field position, because ARCHIVE_IID,
        // VERSION_IN and VERSION_OUT are left out. The DATA_CHECK statement must list the
        // remaining header columns in file order. For example, with header ARCHIVE_IID, ID, NAME,
        // VERSION_IN, ID binds 1 and NAME binds 2.
        for (int i = 0; i < tokens.length; i++) {
            colName = (String) headerVec.elementAt(i);
            colType = (String) headerMap.get(colName);
            // Matching ignores case because the name is upper-cased and the map keys are upper
            // case.
            if(skipColumnsMap.containsKey(colName.toUpperCase()) == true){
                continue;
            }
            if (tokens[i] != null && !tokens[i].equals("<<[NULL]>>")) {
                setData(psp, colType, statementIndex++, tokens[i]);
            } else {
                // null value in some data was not present as <<[NULL]>> to be
                // considered as null. also make sure the statement index is incremented
                setData(psp, colType, statementIndex++, null);
            }
        }
        // execute query to find out if the row exists in database or not
        ResultSet rs = psp.executeQuery();
        // Any returned row counts as present; the number of matches does not matter.
        if (rs != null) {
            while (rs.next()) {
                isDataPresent = true;
            }
            rs.close();
        }
        return isDataPresent;
    }

    // raise exception when dupes are found to stop merging ops
    private void notifyDuplicateData(String tableName) {

        if (tableName.equals(this.DTS_NAMESPACE_TABLE_STR)) {
            Categories.dataDb().error("\n*************** ERROR *************************  ");
            Categories.dataDb().error("Namespace already exists in the target database");
            Categories.dataDb().error("*********************************************** \n");
            throw new IllegalArgumentException("Namespace already exists in the target database");
        }
        if (tableName.equals(this.DTS_VERSION_TABLE_STR)) {
            Categories.dataDb().error("\n*************** ERROR *************************  ");
            Categories.dataDb().error("Version already exists in the target database");
            Categories.dataDb().error("*********************************************** \n");
            throw new IllegalArgumentException("Version already exists in the target database");
        }
    }


    //  ************* PREPARED STATEMENT METHODS  ****************

    private PreparedStatement ps = null;
    private PreparedStatement psb = null;
    private PreparedStatement psOn = null;
    private PreparedStatement psOff = null;
    private PreparedStatement psBaseOn = null;
    private PreparedStatement psBaseOff = null;
    private PreparedStatement psp = null;

    private void prepareStatements(Connection con, String tableName,
                                   String command, String tableNameBase, String command2,
                                   boolean importStatement)
    throws SQLException {
        // Each statement is prepared only when its SQL is given. ps needs a command; psb needs
        // both a base table name and command2; psp needs a table in dataCheckMap and a DATA_CHECK
        // statement from dao. So setDao must be called before importing those tables.
        if (command != null && !command.equals("")) {
            if (importStatement) {
                ps = getImportStatement(con, command);
            } else {
                ps = con.prepareStatement(command);
            }
        }
        if ((tableNameBase != null && !tableNameBase.equals("")) &&
            (command2 != null && !command2.equals(""))) {
            if (importStatement) {
                psb = getImportStatement(con, command2);
            } else {
                psb = con.prepareStatement(command2);
            }
        }
        if (dataCheckMap.containsKey(tableName) == true) {
            String statement = this.dao.getStatement(tableName, DATA_CHECK_STATEMENT);
            if (statement != null) {
                psp = getImportStatement(con, statement);
            }
        }

    }

    /**
     * Parses the header and derives baseHeaderVec, the header without VERSION_IN and VERSION_OUT
     * in any letter case. Returns false when no typed column was found. parseHeader appends to
     * headerVec and headerMap without clearing them.
     */
    private boolean getHeaders(String line) throws Exception{
        parseHeader(line);
        if (headerVec.size() == 0) {
            Categories.dataDb().error("No header information present in the data file!. Cannot import without headers.");
            return false;
        }
        baseHeaderVec = new Vector();
        for (int i = 0; i < headerVec.size(); i++) {
            String currColName = (String) headerVec.elementAt(i);
            if (currColName.equalsIgnoreCase(VERSION_IN_COLUMN_STR) == true || currColName.equalsIgnoreCase(VERSION_OUT_COLUMN_STR) == true) {
                continue;
            }
            baseHeaderVec.addElement(currColName);
		}
        return true;
    }


    /**
     * Updates the table using the sql statements read line by line from the reader.
     * Simply executes each statement and commits as appropriate. Only useful for
     * updating tables after all archive and non archive tables are filled using
     * a control file.
     *
     * @param con Connection to be used.
     * @param tableName Name of table for which we are updating.
     * @return Count of rows updated.
     */
    public long updateTable(Connection con, String tableName)
    throws SQLException, IOException, Exception {
        long records = 0;
        if (reader == null) {
            return records;
        }
        Statement updateStmt = con.createStatement();
		try {
            String code;
			long start = System.currentTimeMillis();
            // Each non-blank line is one complete SQL statement, executed as written. Commits follow every
            // 1000 statements and the end of input. An exception propagates without a rollback
            // here; the statement is still closed.
            while (reader.ready()) {
                code = ((BufferedReader) reader).readLine();
                if (code == null || code.trim().equals("")) {
                    continue;
                }
                updateStmt.executeUpdate(code);
                records++;
                if (records % 1000 == 0) {
                    Categories.dataDb().info("Imported ["+tableName+"] rows : # " + records + " in " + (System.currentTimeMillis() - start) / 1000 + " secs");
                    con.commit();
                }
            }
			Categories.dataDb().info("Total rows imported into table ["+tableName+"] : " + records + " in " + (System.currentTimeMillis() - start) / 1000 + " secs");
            con.commit();
        } finally {
            updateStmt.close();
        }
        return records;
    }



    // ###############   PRIVATE HELPER CODE LOGIC ##############

    /**
     * Set a specific type of data into statement myPS
     *
     * @param myPS Statement into which the given data value must be set
     * @param type Type of the data value to set
     * @param ind Index of data value in the statement to set
     * @param value Data value to set in myPS at index ind of the given type
     */
    protected void setData(PreparedStatement myPS, String type, int ind, String value)
    throws SQLException, ParseException, IOException {
        // Type names are matched exactly, in lower case. Any other spelling, such as STRING, falls
        // to the last branch and is bound as binary.
        if (type.equals("number")) {
            if (value == null) {
                myPS.setNull(ind, Types.NUMERIC);
            } else {
                // A number value must be whole; 12.5 throws NumberFormatException.
                myPS.setLong(ind, (new Long(value)).longValue());
            }
        } else if (type.equals("double")) {
            if (value == null) {
                myPS.setNull(ind, Types.DOUBLE);
            } else {
                myPS.setDouble(ind, (new Double(value)).doubleValue());
            }
        } else if (type.equals("string")) {
            if (value == null) {
                myPS.setNull(ind, Types.VARCHAR);
            } else {
                myPS.setString(ind, DataConversion.unescape(value));
            }
        } else if (type.equals("date")) {
            if (value == null) {
                myPS.setNull(ind, Types.DATE);
            } else {
                // date and timestamp both parse with sdf and bind a Timestamp, so date values need
                // the time part as well. A value that does not fit the pattern throws
                // ParseException.
                Date d = sdf.parse(value);
                myPS.setTimestamp(ind, new Timestamp(d.getTime()));
            }
        } else if (type.equals("clob")) {
            if (value == null) {
                myPS.setNull(ind, Types.CLOB);
            } else {
                // clob values are bound as bytes in the platform encoding, not as character data.
                myPS.setBytes(ind, DataConversion.unescape(value)
                                                      .getBytes(System.getProperty("file.encoding")));
            }
        } else if (type.equals("blob")) {
            if (value == null) {
                myPS.setNull(ind, Types.BLOB);
            } else {
                byte[] bytes = DataConversion.unescape(value)
                                                 .getBytes(System.getProperty("file.encoding"));
                ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                myPS.setBinaryStream(ind, is, bytes.length);
                is.close();
            }
        } else if (type.equals("timestamp")) {
            if (value == null) {
                myPS.setNull(ind, Types.TIMESTAMP);
            } else {
                Date d = sdf.parse(value);
                myPS.setTimestamp(ind, new Timestamp(d.getTime()));
            }
        } else {
            // Special condition for java serialized types
            if (value == null) {
                myPS.setNull(ind, Types.BINARY);
            } else {
                byte[] bytes = DataConversion.unescape(value)
                                                 .getBytes(System.getProperty("file.encoding"));
                ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                myPS.setBinaryStream(ind, is, bytes.length);
                is.close();
            }
        }
    }

    /**
     * Turns identity insert on for the main and base tables on SQL Server.
     *
     * @throws Exception Exception during execution.
     */
    protected void preImportWork(Connection con, String tableName,
                                 String tableNameBase) throws Exception {
        // Identity insert is toggled only on sql2k connections. A failure is logged at debug level
        // and does not stop the import.
        if (getConnType(con).equals("sql2k")) {

            if (tableName != null && !tableName.equals("")) {
                try {
                    psOn.executeUpdate();
                } catch (SQLException ex) { // sql2k
                    Categories.dataDb().debug("Problem executing set identity_insert on " + tableName);
                }
            }
            if (tableNameBase != null && !tableNameBase.equals("")) {
                try {
                    psBaseOn.executeUpdate();
                } catch (SQLException ex) { // sql2k
                    Categories.dataDb().debug("Problem executing set identity_insert on " + tableNameBase);
                }
            }
        }
    }

    /**
     * Turns identity insert off for the main and base tables on SQL Server.
     *
     * @throws Exception Exception during execution.
     */
    protected void postImportWork(Connection con, String tableName,
                                  String tableNameBase) throws Exception {
        if (getConnType(con).equals("sql2k")) {
            if (tableName != null && !tableName.equals("")) {
                try {
                    psOff.executeUpdate();
                } catch (SQLException ex1) { // sql2k
                    Categories.dataDb().debug("Problem executing set identity_insert on " + tableName);
                }
            }
            if (tableNameBase != null && !tableNameBase.equals("")) {
                try {
                    psBaseOff.executeUpdate();
                } catch (SQLException ex1) { // sql2k
                    Categories.dataDb().debug("Problem executing set identity_insert on " + tableNameBase);
                }
            }
        }
    }

    /**
     * For current connection connection type. I.e. Oracle or SQLServer
     * @param con Current connection
     * @return Connection type
     * @throws Exception Exception during execution.
     */
    private String getConnType(Connection con) throws Exception {
        // The type is read once and cached for the life of the importer; a later connection of
        // another kind still gets the first value.
        if (CON_TYPE == null) {
            CON_TYPE = SQL.getConnType(con);
        }
        return CON_TYPE;
    }


    /**
     * Parses the first line as header information. Fills the class
     * caches of header map and vector of the columns names in the order
     * of their appearance in the delimited text file.
     * One can overload this to do his own parsing logic if the header would be in
     * some different format than the standard one supported here.
     *
     * @param line Input string from which to parse header information. In
     * the default implementation, this is a delimited string
     * e.g. col1[string] col2[number]... where each item is separated by the delimiter.
     * @throws Exception Exception during execution.
     */
    protected void parseHeader(String line) throws Exception {

        // StringTokenizer treats each character of delimiter as a separator and merges runs of
        // them, so an empty field cannot be represented; absent values are therefore written as
        // <<[NULL]>>. Each token has the form NAME[type]: "ID[number]" gives name ID and type
        // number, with the last character dropped whatever it is. Tokens without '[' are ignored,
        // which shifts later header positions against the data fields.
        StringTokenizer st = new StringTokenizer(line, delimiter);
        Categories.dataDb().debug("Retreiving Table Header Information :");
        while (st.hasMoreTokens()) {
            String colStr = st.nextToken();
            int ind = colStr.indexOf("[");
            // e.g. value of colStr could be MODELGROUP_DESC[STRING]
            if (ind != -1) {
                String colName = colStr.substring(0, ind);

                String colType = colStr.substring(ind + 1, colStr.length() - 1);

                headerMap.put(colName, colType);
                headerVec.addElement(colName);
                Categories.dataDb().debug("Found header - " + colName + " with type " + colType);
            }
        }
    }

    /**
     * Takes in a delimited string and parses it a default way into
     * an array of items in the order of the table columns.
     * Overload this if you want a different implementation.
     *
     * @param line Input string from which to parse data row information. In
     * the default implementation, this is a delimited string
     * e.g. data1 data2 ... where each field is separated by the delimiter.
     * @return Array of data items to be set for prepared statement as in the
     * same order as the server table colums ordering.
     * @throws Exception Exception during execution.
     */
    protected String[] parseRow(String line) throws Exception {
        // The array is sized to the header. A row with more fields than headers throws
        // ArrayIndexOutOfBoundsException; a shorter row leaves trailing nulls, which setData binds
        // as SQL NULL.
        String[] cols = new String[headerVec.size()];
        String[] values = DelimitedFormat.splitRow(line, delimiter);
        System.arraycopy(values, 0, cols, 0, values.length);
        return cols;

    }


    /**
     * Takes in a delimited string and parses it and returns
     * an array of items in the order of the table columns excluding version_in and
     * version_out columns which are not present in base tables that we
     * work with while loading data in partial mode
     *
     * @param line Input string from which to parse data row information. In
     * the default implementation, this is a delimited string
     * e.g. data1 data2 ... where each field is separated by the delimiter.
     * @return Array of data items to be set for prepared statement as in the
     * same order as the server table colums ordering except version_in and
     * version_out columns.
     * @throws Exception Exception during execution.
     */
    protected String[] parseBaseTableRow(String line) throws Exception {
        String[] cols = new String[baseHeaderVec.size()];
        String[] values = DelimitedFormat.splitRow(line, delimiter);
        String colVal;
        // For example, header A, VERSION_IN, VERSION_OUT, B with row 1 5 -1 x gives [1, x].
        int count2 = 0, count = 0; // get correct token number although version_in column suffixes are ignored
        for (int v = 0; v < values.length; v++) {
            colVal = values[v];
            String tmpHeader = (String) headerVec.elementAt(count++);
            if (tmpHeader.equalsIgnoreCase(VERSION_IN_COLUMN_STR) == true || tmpHeader.equalsIgnoreCase(VERSION_OUT_COLUMN_STR) == true) {
                continue;
            }
            cols[count2++] = colVal;
        }
        return cols;
    }

    /**
     * Finds a column by header name, trying the exact, upper-case and lower-case spellings in
     * turn.
     */
    private String getColumnData(String line, String colName) throws Exception {
        String colData = null;
        String[] columns = parseRow(line);
        if (columns != null) {
            int colPosition = getColumnPosition(colName);
            if (colPosition >= 0 && colPosition < columns.length) {
                colData = columns[colPosition];
            }
        }
        return colData;
    }

    private int getColumnPosition(String colName) {
        int colPosition = this.headerVec.indexOf(colName);
        if (colPosition == -1) {
            colPosition = this.headerVec.indexOf(colName.toUpperCase());
        }
        if (colPosition == -1) {
            colPosition = this.headerVec.indexOf(colName.toLowerCase());
        }
        return colPosition;
    }

    /**
     * Cleans up currently used statements etc. Make sure to call this always
     * to release db/other server resources.
     *
     * @throws SQLException Exception during execution.
     * @throws IOException Exception during execution.
     */
    public void cleanup()
    throws SQLException, IOException {
        if (ps != null) {
            ps.close();
        }
        if (psb != null) {
            psb.close();
        }
        if (psOn != null) {
            psOn.close();
        }
        if (psOff != null) {
            psOff.close();
        }
        if (psBaseOn != null) {
            psBaseOn.close();
        }
        if (psBaseOff != null) {
            psBaseOff.close();
        }
        if (psp != null) {
            psp.close();
        }
        if (openCursorStmt != null) {
            openCursorStmt.close();
        }
        if (fis != null) {
            fis.close();
        }

    }

    /**
     * Prepares the import SQL as a plain statement, and on Oracle turns on
     * Oracle's statement batching if the database supports batch updates.
     * With Oracle batching the statement itself sends the batch after a
     * user-specified number of executeUpdate() calls, so no explicit
     * executeBatch() call is needed between import batches.
     *
     * @param conn Connection to the database.
     * @param sql SQL import statement.
     * @return Prepared statement, batching on Oracle if available.
     * @throws SQLException Exception during execution.
     */
    private PreparedStatement getImportStatement(Connection conn, String sql)
            throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        // On Oracle with batch support, inserts are queued and sent after every 1000 executeUpdate
        // calls or on commit. Elsewhere, or if enabling batching fails, each insert runs
        // immediately.
        int batchSize = 1000;
        if (SQL.getConnType(conn).equals("oracle")) {
            try {
                boolean batchSupport = conn.getMetaData().supportsBatchUpdates();
                // cast stmt to OPS and use setExecuteBatch() to turn on
                // batching behavior and also set the batch size.
                if (batchSupport && stmt.isWrapperFor(OraclePreparedStatement.class)) {
                    stmt.unwrap(OraclePreparedStatement.class).setExecuteBatch(batchSize);
                    Categories.dataDb().debug("Using Oracle batch statement size = " +
                                              batchSize + ", " +
                                              "database support for batch available = " +
                                              batchSupport);
                }
            } catch (SQLException e) {
                Categories.dataDb().warn("Problem setting batch statements for Oracle!. Will use plain statements instead." +
                                         e.getMessage());
            }
        }
        return stmt;
    }

    /**
     * Creates the open cursor statement and prints the open cursors when debugging.
     * This statement will only work with Oracle and so will just return for other DBMSes.
     * @param conn Connection to the database.
     * @throws SQLException Exception closing the result set.
     */
    private void setupOpenCursorStmt(Connection conn) throws SQLException {
        // Find out open cursors if debugging - oracle only statement
        if (conn != null) {
            // The cursor query reads v$open_cursor, so it runs only on Oracle with debug logging
            // on. Otherwise openCursorStmt stays null, and printOpenCursors does nothing.
            if (Categories.systemLogging().isDebugEnabled()) {
                if (SQL.getConnType(conn).equalsIgnoreCase("oracle") == true) {
                    ResultSet openCursorsRS = null;
                    try {
                        openCursorStmt = conn.createStatement();
                        openCursorsRS = openCursorStmt.executeQuery(openCursorQueryOracle);
                        while (openCursorsRS.next()) {
                            int numOpenCursors = openCursorsRS.getInt(1);
                            String userName = openCursorsRS.getString(2);
                            String sql = openCursorsRS.getString(3);
                            System.out.println("#_of_cursors(" + numOpenCursors + "), user_name(" + userName + "), sql(" + sql + ")");
                            Categories.dataDb().debug("#_of_cursors(" + numOpenCursors + "), user_name(" + userName + "), sql(" + sql + ")");
                        }
                    } catch (Exception e) {
                        Categories.dataDb().error("Error running the cursor count statement for Oracle: " + e.getMessage());
                    } finally {
                        if (openCursorsRS != null) {
                            openCursorsRS.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Prints the open cursors when debugging.
     * This statement will only work with Oracle and so will just return for other DBMSes.
     * @param conn Connection to the database.
     * @throws SQLException Exception closing the result set.
     */
    private void printOpenCursors(Connection conn) throws SQLException {
        // Find out open cursors if debugging - oracle only statement
        if (openCursorStmt != null) {
            if (Categories.systemLogging().isDebugEnabled()) {
                if (SQL.getConnType(conn).equalsIgnoreCase("oracle") == true) {
                    ResultSet openCursorsRS = null;
                    try {
                        openCursorsRS = openCursorStmt.executeQuery(openCursorQueryOracle);
                        while (openCursorsRS.next()) {
                            int numOpenCursors = openCursorsRS.getInt(1);
                            String userName = openCursorsRS.getString(2);
                            String sql = openCursorsRS.getString(3);
                            System.out.println("#_of_cursors(" + numOpenCursors + "), user_name(" + userName + "), sql(" + sql + ")");
                            Categories.dataDb().debug("#_of_cursors(" + numOpenCursors + "), user_name(" + userName + "), sql(" + sql + ")");
                        }
                    } catch (Exception e) {
                        Categories.dataDb().error("Error running the cursor count statement for Oracle: " + e.getMessage());
                    } finally {
                        if (openCursorsRS != null) {
                            openCursorsRS.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Simple test method.
     *
     * @param args unused.
     */
    public static void main(String[] args) {
		try {
            String user = "dts30", passwd = "<password>", server = "localhost";
            int port = 1521;
            String sid = "ORCL";
            String tableName = "DTS_INDEXABLE_CON_PROP_ARCHIVE";
            String statement = "insert into " + tableName + " values (?,?,?,?,?,?,?)";
            Connection conn = SQL.getConnection(user, passwd, server, port, sid);
            if (conn != null) {
                conn.setAutoCommit(false);
                BufferedReader br = new BufferedReader(new FileReader(tableName + ".txt"));

                TableImporter tmp = new TableImporter();

				tmp.initLogger();
                tmp.setReader(br);
                tmp.setDelimiter("\t");
                br.close();
				conn.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Finished importing table.");

	}

    /**
     * Init the logging for this class.
     */
    public void initLogger() {
        logCfgLoader().loadDefault();
    }

    /**
     * Set up logging for this class.
     * @return logConfigLoader being used for logging in this class.
     */
    protected LogConfigLoader logCfgLoader() {
        // logConfig is static, so all importers share one loader, created on first use.
        if (logConfig == null) {
                logConfig = new LogConfigLoader("dbloadlog.xml", TableImporter.class);
        }
        return logConfig;
    }


	/**
	 * Reads a file, places it into a byte array,
	 * and returns it to the caller.
	 *
	 * @param file The file being read into a byte array.
	 * @return The file as a byte array.
	 * @exception IOException An input/output exception.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
		// Get the size of the file
		long length = file.length();
		// The length is cast to int, so the file must be under 2 GB. Reads repeat until the array
		// is full; a file that ends early throws IOException.
		Categories.dataDb().info("Read ["+length+"] bytes from the graph file");
		// Create the byte array to hold the data
		byte[] bytes = new byte[(int)length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length
			   && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "+file.getName());
		}

		return bytes;
		} finally {
			// Close the input stream
			is.close();
		}
	}

}
