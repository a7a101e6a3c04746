/*
 * Produces a tab-separated change report that lists local relationships (roles, associations,
 * synonyms, properties, subconcepts) which point at objects named in a delimited data file.
 * reportTable reads the file's typed header, then, for each data row and each foreign key of the
 * table, resolves the row's GID to a ModifiedObject. printFKRowInfo then queries the referencing
 * table for rows whose related GID falls in the local namespace's GID range. Objects gathered in
 * modMap are written by printInTabularFormat after every line, and their toString calls bump the
 * counters that printSummary reports. reportTableOld32 is a separate path that runs
 * caller-supplied local and nonlocal queries per row and writes the results through the
 * ExtractorFormat.
 */
package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.client.common.DTSObject;
import com.eltelor.dts.db.admin.data.DataConversion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reports differences based on local and nonlocal file updates.
 */
 public class TableContentChangeReporter
{
    /**
     * Upper-case column names that printFKRowInfo never turns into report objects, on top of every
     * column ending in IID.
     */
    static HashSet skipCols = new HashSet(5);
    static HashSet skipTables ;



    static {
        // VALUE_U is skipped in printFKRowInfo, while setRow fills it from the nearest NAME or
        // VALUE column.
        skipCols.add("ARCHIVE_IID");
        skipCols.add("VALUE_U");

        // Foreign-key table names for which reportTable writes no relationships; the check uses
        // the name exactly as the foreign-key metadata returns it, so case matters.
        skipTables = new HashSet(5);
        skipTables.add("NS1");
        skipTables.add("DIRECT_SUPS_PLUS");
    }

    /**
     * Table-type codes that are only compared inside isTableOfType; each instance code (0 to 5)
     * matches one group of relationship tables, and each entity code (6 to 10) matches a single
     * lookup table.
     */
    private int TABLE_PROPERTY_INSTANCE = 0;
    private int TABLE_ROLE_INSTANCE = 1;
    private int TABLE_CONCEPT_ASSOCIATION_INSTANCE = 2;
    private int TABLE_TERM_ASSOCIATION_INSTANCE = 3;
    private int TABLE_SYNONYM_INSTANCE = 4;
    private int TABLE_SUPS_INSTANCE = 5;
    private int TABLE_CONCEPT_INSTANCE = 6;
    private int TABLE_TERM_INSTANCE = 7;
    private int TABLE_PROPERTY_TYPE = 8;
    private int TABLE_ROLE_TYPE = 9;
    private int TABLE_ASSOCIATION_TYPE = 10;


    /**
     * Set on the first reportTable(ResultSet, String) call so the ExtractorFormat header is
     * written once per reporter, however many result sets follow.
     */
    private boolean headerPrinted = false;
    /**
     * Supplies the field delimiter and the row and header formatting; it must be set before any
     * header or row is parsed, because parseHeader, parseRow, setDelimiter and getDelimiter all
     * read it.
     */
    private ExtractorFormat ef;
    private Writer writer = null;
    /**
     * Parses "yyyy-MM-dd HH:mm:ss.S" values for timestamp columns, and for date columns whose text
     * contains a space.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");



    protected Hashtable headerMap = new Hashtable();
    protected Vector headerVec = new Vector();
    protected Vector baseHeaderVec = new Vector();
    /**
     * Used only as a separator in debug log lines; report rows use the tab in DELIMITER.
     */
    protected String delimiter = " ";
    /**
     * Evaluated once when the field is initialised, from the single-space delimiter above.
     */
    protected String double_delimiter = delimiter + delimiter;


    /**
     * Header names, matched without regard to case, that getHeaders leaves out of baseHeaderVec.
     */
    private String VERSION_IN_COLUMN = "version_in";
    private String VERSION_OUT_COLUMN = "version_out";

    private String LS = System.getProperty("line.separator");

    private Statement stmt = null;
    /**
     * Separates the ten report columns in HEADER, HLINE and every row from constructRow.
     */
    private String DELIMITER = "\t";

    /**
     * Assigned by reportTable(Connection, ...) and then used by every lookup query, so getObject,
     * printFKRowInfo and getNamespaceName need that call to have run first.
     */
    private Connection conn = null;

    /**
     * Maps a GID column name to "TABLE.COLUMN"; callers split the value at its first dot to get
     * the table to query and the key column to match.
     */
    private HashMap gidTableMap = null;
    private HashMap tableDescMap = null;
    private HashMap colDescMap = null;
    private HashMap tableColWidthMap = null;
    private HashMap assocDescMap = null;
    /**
     * Maps a reported table to the column holding its own GID; reportTable looks it up by the
     * exact table name it is given.
     */
    private HashMap primaryKeyMap = null;
    /**
     * Caches namespace id to name, so each namespace is queried at most once per reporter.
     */
    private HashMap namespaceNameMap = new HashMap();

    private int pageWidth = 100;
    /**
     * One lazily prepared lookup statement per entity table, reused across rows and closed in
     * cleanup.
     */
    private PreparedStatement conPs = null;
    private PreparedStatement termPs = null;
    private PreparedStatement propPs = null;
    private PreparedStatement assnPs = null;
    private PreparedStatement rolePs = null;


    // counters
    private int updateCounter = 0;
    /**
     * Relationship counts, raised as ModifiedObject.toString writes rows and read by printSummary;
     * resetCounters sets all of them, and updateCounter, back to zero.
     */
    private int roleCounter = 0;
    private int conAssnCounter = 0;
    private int synCounter = 0;
    private int termAssnCounter = 0;
    private int propCounter = 0;
    private int superConCounter = 0;


    /**
     * Column titles in the same order as the fields constructRow writes; changing one means
     * changing the other.
     */
    private String HEADER = "Updated Object"
        + DELIMITER + "Updated Id"
        + DELIMITER + "Updated Code"
        + DELIMITER + "Updated Namespace"
        + DELIMITER + "Relationship Type"
        + DELIMITER + "Relationship Name"
        + DELIMITER + "Local Object"
        + DELIMITER + "Local Id"
        + DELIMITER + "Local Code"
        + DELIMITER + "Local Namespace"
        + LS;


    /**
     * Underline row with one dash run per HEADER column, separated by the same tab.
     */
    private String HLINE = "--------------"
        + DELIMITER + "--------------"
        + DELIMITER + "--------------"
        + DELIMITER + "-----------------"
        + DELIMITER + "-----------------"
        + DELIMITER + "-----------------"
        + DELIMITER + "--------------"
        + DELIMITER + "--------------"
        + DELIMITER + "--------------"
        + DELIMITER + "---------------"
        + LS;




    // map to hold objects to be printed
    private HashMap modMap = new HashMap();




    /**
     * The writer stays null here, so setWriter must be called before anything is reported or
     * printed.
     */
    public TableContentChangeReporter()
    {
        init();
    }

    /**
     * Constructor that takes in a Writer.
     *
     * @param writer
     */
    public TableContentChangeReporter(Writer writer)
    {
        // init builds the lookup maps; both constructors call it, because getObject and
        // reportTable read those maps.
        this.writer = writer;
        init();
    }

    /**
     * The ExtractorFormat set here must be non-null before setDelimiter, getDelimiter or any parse
     * method runs.
     */
    public void setExtractorFormat(ExtractorFormat ef)
    {
        this.ef = ef;
    }

    public ExtractorFormat getExtractorFormat()
    {
        return this.ef;
    }

    /**
     * Changes the delimiter used to split the file's header and data lines.
     */
    public void setDelimiter(String del)
    {
        this.ef.setDelimiter(del);
    }

    public String getDelimiter()
    {
        return this.ef.getDelimiter();
    }

    /**
     * Set the writer.
     *
     * @param writer
     */
    public void setWriter(Writer writer)
    {
        this.writer = writer;
    }

    /**
     * Get the writer.
     *
     * @return
     */
    public Writer getWriter()
    {
        return this.writer;
    }


    /**
     * Flush and close the writer, close the statements and reset the counters.
     *
     * @throws SQLException
     * @throws IOException
     */
    public void cleanup() throws SQLException, IOException
    {
        // Closes the writer too, so a reporter cannot write again after cleanup unless setWriter
        // is given a new one.
        if (writer != null)
        {
            writer.flush();
            writer.close();
        }

        if (conPs != null)
        {
            conPs.close();
        }

        if (termPs != null)
        {
            termPs.close();
        }

        if (propPs != null)
        {
            propPs.close();
        }

        if (assnPs != null)
        {
            assnPs.close();
        }

        if (rolePs != null)
        {
            rolePs.close();
        }

        // Only stmt is set back to null, so printFKRowInfo creates a new Statement if it runs
        // after cleanup.
        if (stmt != null)
        {
            stmt.close();
            stmt = null;
        }

        // Counters are zeroed last, so printSummary must be called before cleanup to see the
        // totals.
        resetCounters();
    }


    /**
     * Zeroes every counter printSummary reads, so each report starts its totals from nothing.
     */
    private void resetCounters()
    {
        updateCounter = 0;
        conAssnCounter = 0;
        termAssnCounter = 0;
        synCounter = 0;
        propCounter = 0;
        roleCounter = 0;
        superConCounter= 0;
    }

    /**
     * report on all non-integer field objects related to the specified table column.
     *
     * @param conn
     * @param tableName
     * @param reader
     * @param namespaceId
     * @throws SQLException
     * @throws IOException
     * @throws Exception
     */
    public void reportTable(Connection conn, String tableName, Reader reader, int namespaceId) throws SQLException, IOException, Exception
    {
        // reset counters
        resetCounters();

        // set conn
        this.conn = conn;

        // Each entry of fkMetaData after the first is one foreign key referencing tableName; the
        // first entry holds the metadata column names that say where the table and column sit in
        // each later entry.
        TableForiegnKeyFetcher tfetch = new TableForiegnKeyFetcher(conn);
        Vector fkMetaData = tfetch.fetchForiegnKeys(tableName);
        // For example, DTS_CONCEPT gives CONCEPT_GID; this name is later passed to getObject to
        // load the updated object itself.
        String primaryKeyName = (String)primaryKeyMap.get(tableName);

        // Minus one until the metadata header entry has been read; both are set again for every
        // data line.
        int fkTableIndex = -1;
        int fkColIndex = -1;
        String fkTableName = "";
        String fkColumnName = "";

        // Zero until the first line has been read as the typed header; every later line is a data
        // row.
        int headerRead = 0;

        // A null reader produces no output at all, not even the table header.
        if (reader != null)
        {
            // ready() only says a read will not block, so the loop stops as soon as no buffered
            // input is waiting.
            while(reader.ready() )
            {
                // The cast means the reader must be a BufferedReader, otherwise a
                // ClassCastException is thrown here.
                String l = ( (BufferedReader) reader).readLine();

                // The first line must be the typed header; if getHeaders finds no "NAME[type]"
                // token, the method returns before anything is written.
                if(headerRead == 0)
                {
                    if(!this.getHeaders(l))
                        return;
                    headerRead = 1;

                    // print table header
                    this.printInTabularFormat(true);
                }
                else
                {
                    // Each data line is checked against every foreign key, so one line can add
                    // relationships from several referencing tables to the same updated object.
                    for (int i = 0; i < fkMetaData.size(); i++)
                    {
                        // Entry 0 only locates the table-name and column-name positions; either
                        // JDBC spelling (TABLE_NAME/COLUMN_NAME or FKTABLE_NAME/FKCOLUMN_NAME) is
                        // accepted.
                        if (i == 0)
                        {
                            Vector vec = (Vector)fkMetaData.get(i);
                            for (int j = 0; j < vec.size(); j++)
                            {
                                String val = (String)vec.get(j);

                                Categories.dataDb().debug(val + this.delimiter);
                                // Matching is case-insensitive; if neither spelling is present,
                                // the index stays -1 and the names below stay empty.
                                if (val.equalsIgnoreCase("TABLE_NAME") || val.equalsIgnoreCase("FKTABLE_NAME"))
                                {
                                    fkTableIndex = j;
                                }
                                else if (val.equalsIgnoreCase("COLUMN_NAME") || val.equalsIgnoreCase("FKCOLUMN_NAME"))
                                {
                                    fkColIndex = j;
                                }
                            }

                            Categories.dataDb().debug("");

                        }
                        else
                        {
                            // Reset for every foreign-key entry, so a name from an earlier entry
                            // never leaks into this one.
                            fkTableName = "";
                            fkColumnName = "";
                            Vector vec = (Vector)fkMetaData.get(i);
                            for (int j = 0; j < vec.size(); j++)
                            {
                                String val = (String)vec.get(j);
                                Categories.dataDb().debug(val + this.delimiter);
                                if (j == fkTableIndex)
                                {
                                    fkTableName = val;
                                }
                                if (j == fkColIndex)
                                {
                                    fkColumnName = val;
                                }
                            }

                            // parse each row
                            String[] values = parseRow(l);
                            // Looks for the referencing column in the file's own header first.
                            int pos = headerVec.indexOf(fkColumnName);
                            // When the file has no column of that name, the column is mapped
                            // through gidTableMap to its key column, e.g. SUPERCONCEPT_GID maps to
                            // "DTS_CONCEPT.CONCEPT_GID", which gives CONCEPT_GID.
                            if (pos < 0)
                            {
                                if (gidTableMap.containsKey(fkColumnName.toUpperCase()))
                                {
                                    String str = (String)gidTableMap.get(fkColumnName.toUpperCase());
                                    // Takes the text after the first dot, which is the key column
                                    // name.
                                    String keyColumnName = str.substring(str.indexOf('.') + 1, str.length());
                                    pos = headerVec.indexOf(keyColumnName);
                                }
                            }


                            // If neither the column nor its mapped key column appears in the
                            // header, this foreign key adds nothing for the line.
                            if (pos >= 0)
                            {
                                String gidVal = values[pos];
                                if (!skipTables.contains(fkTableName))
                                {
                                    ModifiedObject ob = null;
                                    // modMap is keyed by the GID text, so all foreign keys on one
                                    // line share one ModifiedObject, and the database is read once
                                    // per GID per line.
                                    if (!modMap.containsKey(gidVal))
                                    {
                                        // The value must be a decimal long; Long.parseLong throws
                                        // NumberFormatException for anything else, including a
                                        // null from a short row.
                                        ob = getObject(primaryKeyName, Long.parseLong(gidVal));
                                        modMap.put(gidVal, ob);
                                    }
                                    else
                                    {
                                        ob = (ModifiedObject)modMap.get(gidVal);
                                    }

                                    // Adds to ob every local relationship found in fkTableName
                                    // that references this GID.
                                    this.printFKRowInfo(fkTableName, fkColumnName, gidVal, namespaceId, ob);
                                }
                            }
                        }
                    }
                } // if data row
                // Runs after every line, header included, so each line's objects are written and
                // modMap is emptied before the next line is read.
                this.printInTabularFormat(false);
            }
        }

    }



    /**
     * Print the report header from the specified data.
     *
     * @param data
     * @throws IOException
     */
    public void printHeader(HashMap data) throws IOException
    {
        // Writes nothing when no writer is set or data is null; any missing key is written as
        // "null".
        if (writer != null)
        {
            if (data != null)
            {
                String LOCAL = (String)data.get("local");
                String LOCAL_VERSION_NAME = (String)data.get("localVersionName");
                String LOCAL_VERSION_ID = (String)data.get("localVersionId");

                String NONLOCAL = (String)data.get("nonlocal");
                String NONLOCAL_NEW_VERSION_NAME = (String)data.get("nonlocalNewVersionName");
                String NONLOCAL_NEW_VERSION_ID = (String)data.get("nonlocalNewVersionId");
                String NONLOCAL_CURR_VERSION_NAME = (String)data.get("nonlocalCurrVersionName");
                String NONLOCAL_CURR_VERSION_ID = (String)data.get("nonlocalCurrVersionId");



                // The current time from new Date() goes into the banner, so two runs never produce
                // identical headers.
                writer.write("Content Change Report - Copyright (c) 2006 Example Corp."
                        + LS
                        + "------------------------------------------------------"
                        + LS
                        + ""
                        + new Date()
                        + LS
                        + LS
                        + "Local Namespace : "
                        + LS
                        + "  Name          : "
                        + LOCAL
                        + LS
                        + "  Version Name  : "
                        + LOCAL_VERSION_NAME
                        + LS
                        + "  Version Id    : "
                        + LOCAL_VERSION_ID
                        + LS
                        + LS

                        + "Updated Namespace      : "
                        + LS
                        + "  Name                 : "
                        + NONLOCAL
                        + LS
                        + "  New Version Name     : "
                        + NONLOCAL_NEW_VERSION_NAME
                        + LS
                        + "  New Version Id       : "
                        + NONLOCAL_NEW_VERSION_ID
                        + LS
                        + "  Current Version Name : "
                        + NONLOCAL_CURR_VERSION_NAME
                        + LS
                        + "  Current Version Id   : "
                        + NONLOCAL_CURR_VERSION_ID
                        + LS
                        + LS

                        + " Note : New version refers to subscription update to be installed and "
                        + LS
                        + "        Current version refers to subscription content present in knowledgebase."
                        + LS);


                // The row of @ characters ends the header block; printSummary opens its block with
                // the same row.
                writer.write(LS
                        + "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"
                        + LS
                        + LS);

                writer.flush();
            }
        }

    }


    /**
     * Print summary.
     *
     * @throws SQLException
     * @throws IOException
     */
    public void printSummary(HashMap data) throws SQLException, IOException
    {
        // The counters read here are raised only while objects are written, so this must run after
        // reportTable and before cleanup or another reportTable call resets them.
        if (writer != null)
        {
            if (data != null)
            {
                String LOCAL = (String)data.get("local");
                String NONLOCAL = (String)data.get("nonlocal");

                writer.write(LS
                        + LS
                        + LS
                        + "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"
                        + LS
                        + LS);

                writer.write("Report Summary"
                        + LS);

                writer.write("--------------"
                        + LS
                        + LS);

                // The six relationship counters added together; for example, 2 roles and 3
                // synonyms give a total of 5.
                int relationships = superConCounter + roleCounter + conAssnCounter + synCounter + termAssnCounter + propCounter;
                writer.write("* Total number of ["
                        + " "
                        + LOCAL
                        + " ] relationships affected : "
                        + relationships
                        + LS);

                // Each per-kind line is written only when its count is above zero, so a report
                // with no roles has no roles line.
                if (superConCounter > 0)
                {
                    writer.write(" * Number of ["
                        + " "
                        + LOCAL
                        + " ] subconcepts affected : "
                        + superConCounter
                        + LS);
                }

                if (roleCounter > 0)
                {
                    writer.write(" * Number of ["
                            + " "
                            + LOCAL
                            + " ] roles affected : "
                            + roleCounter
                            + LS);
                }


                if (conAssnCounter > 0)
                {
                    writer.write(" * Number of ["
                            + " "
                            + LOCAL
                            + " ] concept associations affected : "
                            + conAssnCounter
                            + LS);
                }


                if (synCounter > 0)
                {
                    writer.write(" * Number of ["
                            + " "
                            + LOCAL
                            + " ] synonyms affected : "
                            + synCounter
                            + LS);
                }


                if (termAssnCounter > 0)
                {
                    writer.write(" * Number of ["
                            + " "
                            + LOCAL
                            + " ] term associations affected : "
                            + termAssnCounter
                            + LS);
                }


                if (propCounter > 0)
                {
                    writer.write(" * Number of ["
                            + " "
                            + LOCAL
                            + " ] properties affected : "
                            + propCounter
                            + LS
                            + LS);
                }




                // updateCounter counts written updated objects, not relationships, so it can be
                // lower than the total above.
                writer.write("* Total number of ["
                    + " "
                    + NONLOCAL
                    + " ] object updates : "
                    + updateCounter
                    + LS);


                writer.flush();
            }
        }
    }

    /**
     * Print the table header only, or the contents of the modMap in a Tab delimited format.
     *
     * @throws IOException
     */
    private void printInTabularFormat(boolean hdrOnly) throws IOException
    {
        // The header path writes to writer without a null check, so reportTable needs a writer
        // already set.
        if (hdrOnly == true)
        {
            // print header
            writer.write(HEADER);
            writer.write(HLINE);
        }
        else
        {
            // Iteration order follows the HashMap, so rows of different updated objects are not in
            // file order.
            Set set = modMap.keySet();
            Iterator iter = set.iterator();
            while (iter.hasNext())
            {
                String gid = (String)iter.next();
                ModifiedObject obj = (ModifiedObject)modMap.get(gid);
                // Calling toString also raises the relationship counters, so any extra toString
                // call on these objects would inflate the summary.
                String str = obj.toString();
                if (str != null)
                {
                    str = str.trim();
                    // An object that produced no rows gives an empty string after trimming, so it
                    // is neither written nor counted.
                    if (str.length() > 1)
                    {
                        writer.write(str + LS);
                        // Counts updated objects that produced at least one relationship row.
                        updateCounter++;
                    }
                }
            }

            // flush
            writer.flush();

            // clear modMap
            modMap.clear();
        }
    }


    /**
     * Print the FK related information for the specified table, column and local gid value.
     * The data is represented in the format specified.
     *
     * @param tableName
     * @param colName
     * @param gid
     * @param namespaceId
     * @throws SQLException
     * @throws Exception
     */
    private void printFKRowInfo(String tableName, String colName, String gid, int namespaceId, ModifiedObject cons) throws SQLException, Exception
    {
        // One plain Statement is created lazily and reused for every foreign-key query until
        // cleanup closes it.
        if (stmt == null)
        {
            stmt = this.conn.createStatement();
        }

        // Upper-casing the names makes them match the upper-case column names used when the SQL is
        // built.
        tableName = tableName.toUpperCase();
        colName = colName.toUpperCase();
        // Builds a query restricted to relationships whose GID lies in namespaceId's range, so
        // only local relationships are reported.
        String stm = this.makeStatementWithLocalFilter(tableName, colName, gid, namespaceId);
        ResultSet rs = null;

        try
        {
            Categories.dataDb().debug("Executing statement : " + LS + this.delimiter + stm);
            rs = stmt.executeQuery(stm);
            ResultSetMetaData meta = rs.getMetaData();
            int columnCount = meta.getColumnCount();

            // Each result row becomes at most two ModifiedObjects, in select order, which
            // addAttributes then attaches to cons.
            while (rs.next())
            {
                Vector vec = new Vector();
                for (int i = 0; i < columnCount; i++)
                {
                    String col = meta.getColumnName(i + 1).toUpperCase();
                    ModifiedObject ob = null;
                    // Column names are compared upper-cased against skipCols and the IID suffix.
                    if (!skipCols.contains(col))
                    {
                        // Any column ending in IID is dropped, whether or not it is listed in
                        // skipCols.
                        if (!col.toUpperCase().endsWith("IID"))
                        {
                            Object obj = rs.getObject(i + 1);
                            // GID values arrive as Long or BigDecimal depending on the driver's
                            // numeric mapping; any other type leaves ob null and the column is
                            // dropped.
                            if (col.endsWith("GID"))
                            {
                                if (obj instanceof Long)
                                {
                                    Long lobj = (Long)obj;
                                    ob = getObject(col, lobj.longValue());
                                }
                                else if (obj instanceof BigDecimal)
                                {
                                    // longValue drops any fractional part of the BigDecimal.
                                    BigDecimal bobj = (BigDecimal)obj;
                                    ob = getObject(col, bobj.longValue());
                                }
                            }
                            else if (col.equalsIgnoreCase("VALUE"))
                            {
                                // Id -1 makes constructRow leave the Local Id field blank, and the
                                // value text becomes the object's name.
                                ob = new ModifiedObject((String)obj, -1, "", namespaceId);
                            }
                        }


                    }

                    // Only columns that produced an object are added, so vec positions follow the
                    // non-skipped select columns.
                    if (ob != null)
                        vec.addElement(ob);

                }

                // add attributes
                if (vec.size() >= 1)
                {
                    // A result row with no usable columns is ignored.
                    cons = this.addAttributes(tableName, cons, vec);
                }

            }// while
        }
        catch (SQLException ex)
        {
            // The message is printed to standard output and the same exception is rethrown; the
            // finally block still closes the result set.
            System.out.println(ex.getMessage());
            throw (ex);
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
        }
    }



    /**
     * Add name attributes to constraint as determined by the table type.
     * @param tableName
     * @param cons
     * @param vec
     */
    private ModifiedObject addAttributes(String tableName, ModifiedObject cons, Vector vec)
    {
        ModifiedObject gidObj = null;
        ModifiedObject valObj = null;

        // For two objects the first is the key (type or association) and the second the value; for
        // one, only the key is set and the value stays null.
        if (vec.size() == 2)
        {
            gidObj = (ModifiedObject)vec.elementAt(0);
            valObj = (ModifiedObject)vec.elementAt(1);
        }
        else if (vec.size() == 1)
        {
            gidObj = (ModifiedObject)vec.elementAt(0);
        }

        // isTableOfType matches a table name to at most one instance type, so at most one branch
        // across both chains runs.
        if (isTableOfType(tableName, TABLE_PROPERTY_INSTANCE))
        {
            cons.addProperty(gidObj, valObj);
        }
        else if (isTableOfType(tableName, TABLE_CONCEPT_ASSOCIATION_INSTANCE))
        {
            cons.addConceptAssociation(gidObj, valObj);
        }
        else if (isTableOfType(tableName, TABLE_TERM_ASSOCIATION_INSTANCE))
        {
            cons.addTermAssociation(gidObj, valObj);
        }

        // A separate chain for synonyms, roles and subconcepts; because a table matches only one
        // type, it never adds twice.
        if (isTableOfType(tableName, TABLE_SYNONYM_INSTANCE))
        {
            cons.addSynonym(gidObj, valObj);
        }
        else if (isTableOfType(tableName, TABLE_ROLE_INSTANCE))
        {
            // A role pair already recorded on cons is not added again, so a repeated result row
            // does not repeat a role row.
            if (!cons.hasRole(gidObj, valObj))
            {
                cons.addRole(gidObj, valObj);
            }
        }
        else if (isTableOfType(tableName, TABLE_SUPS_INSTANCE))
        {
            // The subconcept query selects a single column, so gidObj is the concept and there is
            // no value object.
            cons.addSubconcept(gidObj);
        }


        // The same object passed in is returned, now holding the new relationship.
        return cons;
    }

    /**
     * Get the Name of the object represented by the specified gid under a column of type
     * gid.
     * @param tableColumn
     * @param gid
     * @return
     * @throws SQLException
     */
    private ModifiedObject getObject(String tableColumn, long gid) throws SQLException
    {
        // tableColumn must be a key of gidTableMap; for example, "VALUE_CONCEPT_GID" maps to
        // "DTS_CONCEPT.CONCEPT_GID", which queries DTS_CONCEPT on CONCEPT_GID.
        String str = (String)gidTableMap.get(tableColumn.toUpperCase());
        return executeGetObjectNameStatement(str.substring(0, str.indexOf('.')), str.substring(str.indexOf('.') + 1, str.length()), gid);
    }

    /**
     * Execute the get object name statement.
     * @param tableName
     * @param colName
     * @param gid
     * @return
     * @throws SQLException
     */
    private ModifiedObject executeGetObjectNameStatement(String tableName, String colName, long gid) throws SQLException
    {
        ModifiedObject retObj = null;
        // The SQL is built on each call but used only the first time a table's statement is
        // prepared; later calls reuse that statement with a new gid.
        String sql = "SELECT name, id, code, namespace_id FROM " + tableName + " WHERE " + colName + " = ?";

        // parse for table type
        if (isTableOfType(tableName, TABLE_CONCEPT_INSTANCE))
        {
            // set object data
            if (this.conPs == null)
                this.conPs = this.conn.prepareStatement(sql);

            retObj = executeObjectName(conPs, gid);
        }
        else if (isTableOfType(tableName, TABLE_TERM_INSTANCE))
        {
            // set object data
            if (this.termPs == null)
                this.termPs= this.conn.prepareStatement(sql);

            retObj = executeObjectName(termPs, gid);
        }
        else if (isTableOfType(tableName, TABLE_PROPERTY_TYPE))
        {
            // set object data
            if (this.propPs == null)
                this.propPs= this.conn.prepareStatement(sql);

            retObj = executeObjectName(propPs, gid);
        }
        else if (isTableOfType(tableName, TABLE_ASSOCIATION_TYPE))
        {
            // set object data
            if (this.assnPs == null)
                this.assnPs= this.conn.prepareStatement(sql);

            retObj = executeObjectName(assnPs, gid);
        }
        else if (isTableOfType(tableName, TABLE_ROLE_TYPE))
        {
            // set object data
            if (this.rolePs == null)
                this.rolePs= this.conn.prepareStatement(sql);

            retObj = executeObjectName(rolePs, gid);
        }

        // Null when tableName is none of the five lookup tables.
        return retObj;
    }


    /**
     * Execute the statement and get the name of the object.
     *
     * @param ps
     * @param gid
     * @return
     * @throws SQLException
     */
    private ModifiedObject executeObjectName(PreparedStatement ps, long gid) throws SQLException
    {
        ResultSet rset = null;

        // These defaults are returned as they are when no row matches, giving an object with empty
        // name and code and id 0.
        String name = "";
        int id = 0;
        int namespaceId = 0;
        String code = "";

        try
        {
            // Binds the GID to the single parameter in the WHERE clause.
            ps.setLong(1, gid);
            rset = ps.executeQuery();
            // When several rows match, the last one read supplies the values.
            while(rset.next())
            {
                name = rset.getString(1);
                id = rset.getInt(2);
                code = rset.getString(3);
                namespaceId = rset.getInt(4);
            }
        }
        finally
        {
            if (rset != null)
            {
                rset.close();
            }
        }

        // The fields are name, id, code and namespace id, in that order.
        return new ModifiedObject(name, id, code, namespaceId);
    }


    /**
     * Create the statement to obtain the related sql for the specified GID and local namespaceId.
     *
     * @param tableName
     * @param colName
     * @param gid
     * @param namespaceId
     * @return
     */
    private String makeStatementWithLocalFilter(String tableName, String colName, String gid, int namespaceId)
    {
        String localFilter = "";
        String sql = "";

        // Index 0 is used as the lower bound and index 1 as the upper bound of the local
        // namespace's GID range in every filter below.
        long[] minMax = GidGenerator.getNamespaceMaxAndMinGID(namespaceId, true);

        // For example, for DTS_TERM_PROPERTY, column TERM_GID and gid 42, the SQL is "SELECT
        // PROPERTY_GID, VALUE FROM DTS_TERM_PROPERTY WHERE TERM_GID = 42", followed by the
        // PROPERTY_GID range filter.
        if (isTableOfType(tableName, TABLE_PROPERTY_INSTANCE))
        {
            sql = "SELECT PROPERTY_GID, VALUE FROM " + tableName
                + " WHERE "
                + colName
                + " = "
                + gid;

            // filter for local only
            localFilter = " AND ( PROPERTY_GID >= "
                + minMax[0]
                + " AND PROPERTY_GID <= " + minMax[1] + ")";
        }
        else if (isTableOfType(tableName, TABLE_CONCEPT_ASSOCIATION_INSTANCE))
        {
            String otherSelect = "";
            // Selects the other end of the association: FROM_CONCEPT_GID gives TO_CONCEPT_GID and
            // the reverse; any other column leaves otherSelect empty.
            if (colName.toUpperCase().equals("FROM_CONCEPT_GID"))
                otherSelect = "TO_CONCEPT_GID";
            else if (colName.toUpperCase().equals("TO_CONCEPT_GID"))
                otherSelect = "FROM_CONCEPT_GID";


            // The gid is inserted straight into the text, so it must be the numeric GID string
            // read from the file.
            sql = "SELECT ASSOCIATION_GID, "
                        + otherSelect
                        + " FROM "
                        + tableName
                        + " WHERE "
                        + colName
                        + " = "
                        + gid;

            // filter for local only
            localFilter = " AND ( ASSOCIATION_GID >= "
                + minMax[0]
                + " AND ASSOCIATION_GID <= " + minMax[1] + ")";
        }
        else if (isTableOfType(tableName, TABLE_TERM_ASSOCIATION_INSTANCE))
        {
            String otherSelect = "";
            if (colName.toUpperCase().equals("FROM_TERM_GID"))
                otherSelect = "TO_TERM_GID";
            else if (colName.toUpperCase().equals("TO_TERM_GID"))
                otherSelect = "FROM_TERM_GID";


            sql = "SELECT ASSOCIATION_GID, "
                        + otherSelect
                        + " FROM "
                        + tableName
                        + " WHERE "
                        + colName
                        + " = "
                        + gid;

            // filter for local only
            localFilter = " AND ( ASSOCIATION_GID >= "
                + minMax[0]
                + " AND ASSOCIATION_GID <= " + minMax[1] + ")";
        }
        else if (isTableOfType(tableName, TABLE_SYNONYM_INSTANCE))
        {
            sql = "SELECT ASSOCIATION_GID, TERM_GID FROM " + tableName
                + " WHERE "
                + colName
                + " = "
                + gid;

            // filter for local only
            localFilter = " AND ( ASSOCIATION_GID >= "
                + minMax[0]
                + " AND ASSOCIATION_GID <= " + minMax[1] + ")";

        }
        else if (isTableOfType(tableName, TABLE_SUPS_INSTANCE))
        {
             // The colName argument is not used here; the query always matches SUPERCONCEPT_GID
             // and returns the CONCEPT_GID of the concepts below it.
             String otherSelect = "CONCEPT_GID";
             String otherCol = "SUPERCONCEPT_GID";

             // Only concepts whose own GID is in the local range are returned.
             sql = "SELECT " + otherSelect + " FROM " + tableName
                + " WHERE "
                + otherCol
                + " = "
                + gid;

             // filter for local only
             localFilter = " AND ( " + otherSelect
                + " >= "
                + minMax[0]
                + " AND " + otherSelect + " <= " + minMax[1] + ")";

        }
        else if (isTableOfType(tableName, TABLE_ROLE_INSTANCE))
        {
             // Always matches VALUE_CONCEPT_GID whatever colName is, and returns the role type and
             // the concept that holds the role.
             String otherSelect = "ROLE_GID, CONCEPT_GID";
             String otherCol = "VALUE_CONCEPT_GID";

             // The range filter applies to CONCEPT_GID, so only roles held by local concepts are
             // reported.
             sql = "SELECT " + otherSelect + " FROM " + tableName
                + " WHERE "
                + otherCol
                + " = "
                + gid;


             // filter for local only
             localFilter = " AND ( CONCEPT_GID >= "
                + minMax[0]
                + " AND CONCEPT_GID <= " + minMax[1] + ")";
        }

        // Empty when tableName is none of the six relationship table groups.
        return sql + localFilter;
    }



    /**
     * Report a table.  For each data row read, the local and nonlocal statements are executed with the
     * row's value id column and their results are reported.
     *
     * @param conn
     * @param tableName
     * @param localSql
     * @param nonlocalSql
     * @param valueIdColumn
     * @param reader
     * @throws SQLException
     * @throws IOException
     * @throws Exception
     */
    public void reportTableOld32(Connection conn, String tableName, String localSql, String nonlocalSql, String valueIdColumn, Reader reader) throws SQLException, IOException, Exception
    {
         // Tracks only whether the header line has been consumed, as in reportTable(Connection,
         // String, Reader, int).
         int headerRead = 0;
         long statementCount = 0;
         long noRow = -1;
         long lineCount = 0;

         PreparedStatement localStmt = null;

         // A null or empty query skips that side, so either the local or the nonlocal query may be
         // left out.
         if (localSql != null && !localSql.equals(""))
         {
            localStmt = conn.prepareStatement(localSql);
         }

         PreparedStatement nonlocalStmt = null;
         if (nonlocalSql != null && !nonlocalSql.equals(""))
         {
            nonlocalStmt = conn.prepareStatement(nonlocalSql);
         }


        try
        {
            if (reader != null)
            {
                // Reads lines only while the reader reports ready; the reader must be a
                // BufferedReader.
                while(reader.ready() )
                {
                    String l = ( (BufferedReader) reader).readLine();
                    lineCount++;
                    // Returns early, without writing anything, when the first line has no typed
                    // header; the finally block still closes both statements.
                    if(headerRead == 0)
                    {
                        if(!this.getHeaders(l))
                            return;
                        headerRead = 1;

                    }
                    else
                    {
                        ResultSet rs = null;

                        // execute the local statement
                        if (localStmt != null)
                        {
                            // Binds parameter 1 to this line's value of valueIdColumn; a null
                            // marker leaves it unbound.
                            setRow(localStmt, l, valueIdColumn);
                            statementCount++;

                            // The same prepared statement is rebound and run again for every line.
                            rs = localStmt.executeQuery();

                            if (rs != null)
                            {
                                // The format header is written only for the first result set,
                                // whatever its source, and the rows are appended after it.
                                reportTable(rs, tableName);
                                rs.close();
                            }
                        }

                        // execute the nonlocal statement
                        if (nonlocalStmt != null)
                        {
                            // Rebinds from the same line, so both queries see the same key value.
                            setRow(nonlocalStmt, l, valueIdColumn);
                            statementCount++;


                            rs = nonlocalStmt.executeQuery();

                            if (rs != null)
                            {
                                reportTable(rs, tableName);
                                rs.close();
                            }
                        }

                    }
                }
            }
        }
        finally
        {
            // Both statements are closed even when a query or write throws.
            if (nonlocalStmt != null)
            {
                nonlocalStmt.close();
            }

            if (localStmt != null)
            {
                localStmt.close();
            }
        }

    }




    /**
     * Set a parsed row from the reader for the current row data to be processed.
     *
     * @param l
     * @throws SQLException
     * @throws Exception
     */
    private void setRow(PreparedStatement stmt, String l, String colName) throws SQLException, Exception
    {
        // set the row
        String[] values = parseRow(l);

        boolean found = false;

        // Starts as a placeholder, so a VALUE_U column with no NAME or VALUE column to its left
        // receives this text.
        String valName = "[[VALUE_U]]";

        // values always has one slot per header column, so k indexes both arrays in step.
        for( int k = 0; k < values.length; k++ )
        {
            String head = (String) headerVec.elementAt(k);
            String type = (String) headerMap.get(head);

            // Remembers the latest NAME or VALUE cell; for header NAME, VALUE_U, ID and row "foo",
            // "x", "7", the VALUE_U slot becomes "foo".
            if (head.equalsIgnoreCase("NAME") ||
                    head.equalsIgnoreCase("VALUE"))
            {
                valName = values[k];
            }

            // Replaces the file's VALUE_U cell in place with the remembered name or value.
            if (head.equalsIgnoreCase("VALUE_U"))
            {
                values[k] = valName;
            }

            // The match is case-sensitive, unlike the NAME and VALUE checks above.
            if (head.equals(colName))
            {
                if (values[k] != null)
                {
                    // The "<<[NULL]>>" marker written by getColData leaves the parameter unbound
                    // instead of binding a value.
                    if (!values[k].equals("<<[NULL]>>"))
                        setData(stmt, type, 1, values[k]);
                }
                found = true;
            }
        }

        // A missing column is only logged; the statement keeps whatever was bound for the previous
        // line.
        if (!found)
        {
            Categories.dataDb().error("No column header [" + colName + "] found in file!");
        }

    }



    /**
     * Get headers from file.  returns false if header data is not present.
     *
     * @param l
     * @return
     * @throws Exception
     */
    private boolean getHeaders(String l) throws Exception
    {
        // parse header
        parseHeader(l);
        // An empty headerVec means the line had no "NAME[type]" token at all.
        if(headerVec.size() == 0)
        {
            
            Categories.dataDb().error("No header information present in the data file!. Cannot import without headers.");
            return false;
        }
        else
        {
            // baseHeaderVec is rebuilt for every header as the header columns without version_in
            // and version_out.
            baseHeaderVec = new Vector();
            for (int i = 0; i < headerVec.size(); i++)
            {
                String header = (String)headerVec.elementAt(i);
                if (!header.equalsIgnoreCase(this.VERSION_IN_COLUMN) &&
                    !header.equalsIgnoreCase(this.VERSION_OUT_COLUMN))
                {
                    baseHeaderVec.addElement(header);
                }
            }
        }
        return true;
    }


    /**
     * Parse the header.  Each column is given as "NAME[COLUMN_TYPE]".
     *
     * @param hdr
     */
    protected void parseHeader(String hdr) throws Exception
    {
        headerMap.clear();
        headerVec.clear();
        // StringTokenizer treats each character of the delimiter as a separator and skips empty
        // tokens between consecutive delimiters.
        StringTokenizer st = new StringTokenizer(hdr, ef.getDelimiter());
        Categories.dataDb().debug( "Retreiving Table Header Information :");

        while( st.hasMoreTokens() )
        {
            String nameWithType = st.nextToken();
            // Tokens without "[" are dropped, so they get no position in headerVec and no type.
            int fi = nameWithType.indexOf("[");
            if (fi != -1)
            {
                String name = nameWithType.substring(0, fi);
                // The type is everything after "[" up to the last character; for example,
                // "CONCEPT_GID[number]" gives name CONCEPT_GID and type number.
                String type = nameWithType.substring(fi + 1, nameWithType.length() - 1);
                headerMap.put(name, type);
                headerVec.addElement(name);
                Categories.dataDb().debug( "Found header - " + name + " with type " + type);
            }
        }
    }




    /**
     * Parse the row into an array of values based on the delimiter specified in the
     * ExtractorFormat.
     *
     * @param row
     */
    protected String[] parseRow(String row) throws Exception
    {
        // Sized to the header, so trailing fields missing from the row stay null.
        String[] arr = new String[headerVec.size()];
        String[] values = DelimitedFormat.splitRow(row, ef.getDelimiter());
        // A row with more fields than the header makes System.arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(values, 0, arr, 0, values.length);
        return arr;
    }





    /**
     * Using the java.sql.Types type mapping, set the corresponding PreparedStatement parameters
     * based on the column type and the position index.
     *
     * @param ps
     * @param type
     * @param pos
     * @param str
     * @throws SQLException
     * @throws ParseException
     */
    protected void setData(PreparedStatement ps, String type, int pos, String str) throws SQLException, ParseException
    {
        // Types are matched case-sensitively against the lowercase names from the header; any name
        // not listed falls through to the binary branch at the end.
        if (type.equals("number"))
        {
            if (str == null)
            {
                ps.setNull(pos, Types.NUMERIC);
            }
            else
            {
                // The text must be a whole number; "3.5" throws NumberFormatException.
                long l = (new Long(str)).longValue();
                ps.setLong(pos, l);
            }
        }
        else if (type.equals("double"))
        {
            if (str == null)
            {
                ps.setNull(pos, Types.DOUBLE);
            }
            else
            {
                double d = (new Double(str)).doubleValue();
                ps.setDouble(pos, d);
            }
        }
        else if (type.equals("string"))
        {
            if (str == null)
            {
               ps.setNull(pos, Types.VARCHAR);
            }
            else
            {
               ps.setString(pos, str);
            }
        }
        else if (type.equals("date"))
        {
            if (str == null)
            {
               ps.setNull(pos, Types.DATE);;
            }
            else
            {
                // Text with no space is parsed as a plain date; otherwise it must follow the full
                // sdf pattern, or ParseException is thrown.
                java.util.Date d = (str.indexOf(' ') < 0) ? new SimpleDateFormat("yyyy-MM-dd").parse(str) : sdf.parse(str);
                ps.setDate(pos, new java.sql.Date(d.getTime()));
            }
        }
        else if (type.equals("clob"))
        {
            if (str == null)
            {
                ps.setNull(pos, Types.CLOB);
            }
            else
            {
                // CLOB text is bound as a string, not as a Clob object.
                ps.setString(pos, str);
            }
        }
        else if (type.equals("timestamp"))
        {
            if (str == null)
            {
               ps.setNull(pos, Types.TIMESTAMP);;
            }
            else
            {
                // Timestamps always need the full sdf pattern, including the fraction after the
                // seconds.
                java.util.Date d = sdf.parse(str);
                ps.setTimestamp(pos, new Timestamp(d.getTime()));
            }
        }

        else
        {
            if (str == null)
            {
               ps.setNull(pos, Types.BINARY);
            }
            else
            {
                // The text is unescaped first, reversing the DataConversion.escape applied when
                // BLOB and unknown columns are extracted, then turned into bytes with the platform
                // default charset.
                byte[] b = DataConversion.unescape(str).getBytes();

               ps.setBytes(pos, b);
            }
        }
    }




    /**
     * Report the table given a ResultSet.
     *
     * @param rs
     * @throws SQLException
     * @throws IOException
     */
    protected void reportTable(ResultSet rs, String tableName) throws SQLException, IOException
    {
        ResultSetMetaData meta = rs.getMetaData();
        int columnCount = meta.getColumnCount();


        String[] headerNames = new String[columnCount];
        int[] headerTypes = new int[columnCount];
        for (int i = 1; i <= columnCount; i++)
        {
            String colName = meta.getColumnName(i);
            int colType = meta.getColumnType(i);

            headerNames[i - 1] = colName;
            headerTypes[i - 1] = colType;
        }

        // print header if it has not been printed
        if (!headerPrinted)
        {
            // Header names and JDBC types come from the first result set reported; later result
            // sets are written with the same header.
            printHeader(headerNames, headerTypes);
            headerPrinted = true;
        }

        // print rows
        int rowCount = 0;
        long time = System.currentTimeMillis();


        // Rows are buffered, and the buffer is written once it exceeds 25000 characters, so the
        // writer receives large chunks instead of one write per row.
        int writeLimit = 25000;
        StringBuffer sbuff = new StringBuffer(writeLimit);


        while (rs.next())
        {
            String[] data = getColData(rs, columnCount, headerTypes);

            sbuff.append(ef.getFormattedOutput(data, null));
            sbuff.append(DataConversion.LINE_SEPERATOR);

            // The buffer is written and replaced once it passes the limit, so each chunk is at
            // least 25001 characters except the last.
            if (sbuff.length() > writeLimit)
            {
                writer.write(sbuff.toString());
                sbuff = new StringBuffer(writeLimit);
            }

            rowCount++;

            // Logs progress every 2000 rows; the seconds come from integer division, so 1999 ms
            // shows as 1.
            if (rowCount % 2000 == 0)
            {
                Categories.dataDb().info("Reported [" + tableName + "] rows : # " + rowCount + " in " + (System.currentTimeMillis() - time) / 1000 + " secs");
            }
        }

        // Writes whatever is left in the buffer; an empty result set writes an empty string.
        writer.write(sbuff.toString());

        // flush
        writer.flush();
    }



    public String[] getColData(ResultSet rs, int columnCount, int[] headerTypes) throws SQLException, IOException
    {
        String[] colValues = new String[columnCount];

        for (int i = 0; i < columnCount; i++)
        {
            int colType = headerTypes[i];
            String colValue = "";
            // Each JDBC type has its own reader, and a SQL NULL always becomes the "<<[NULL]>>"
            // marker that setRow recognises.
            if (colType == Types.DECIMAL ||
                colType == Types.FLOAT ||
                colType == Types.DOUBLE)
            {
                double d = rs.getDouble(i + 1);

                // wasNull is needed because getDouble returns 0 for SQL NULL, which could not
                // otherwise be told apart from a real zero.
                if (!rs.wasNull())
                {
                   colValue = String.valueOf(d);
                }
                else
                {
                   colValue = "<<[NULL]>>";
                }
            }
            else if (colType == Types.INTEGER ||
                     colType == Types.NUMERIC)
            {
                // The value is read a second time for the output; wasNull refers to the first
                // read.
                long l = rs.getLong(i + 1);
                if (!rs.wasNull())
                {
                   colValue = String.valueOf(rs.getLong(i + 1));
                }
                else
                {
                   colValue = "<<[NULL]>>";
                }
            }
            else if (colType == Types.CHAR ||
                     colType == Types.VARCHAR ||
                     colType == Types.LONGVARCHAR)
            {
                String temp = rs.getString(i + 1);
                if (temp == null)
                {
                    colValue = "<<[NULL]>>";
                }
                else
                {
                    colValue = temp;
                }
            }
            else if (colType == Types.CLOB)
            {
                Clob cl = rs.getClob(i + 1);
                if (cl != null)
                {
                   // Only the first 10000 characters of a CLOB are reported.
                   colValue = cl.getSubString(1, 10000);
                }
                else
                {
                   colValue = "<<[NULL]>>";
                }
            }
            else if (colType == Types.BLOB)
            {
                byte[] temp = rs.getBytes(i + 1);
                if (temp != null)
                {
                   // The bytes become text with the platform default charset and are then escaped,
                   // which setData undoes with DataConversion.unescape.
                   colValue = DataConversion.escape(new String(temp));
                }
                else
                {
                   colValue = "<<[NULL]>>";
                }
            }
            else if (colType == Types.DATE)
            {
                java.sql.Date date = rs.getDate(i + 1);
                if (date != null)
                {
                   // java.sql.Date prints as yyyy-mm-dd, which setData parses back with its
                   // date-only pattern.
                   colValue = date.toString();
                }
                else
                {
                   colValue = "<<[NULL]>>";
                }
            }
            else if (colType == Types.TIMESTAMP)
            {
                Object ob = rs.getObject(i + 1);
                if (ob != null)
                {
                   colValue = ob.toString();
                }
                else
                {
                   colValue = "<<[NULL]>>";
                }
            }
            else if (colType == Types.LONGVARCHAR)
            {
                String temp = rs.getString(i + 1);
                if (temp != null)
                {
                   colValue = temp;
                }
                else
                {
                   colValue = "<<[NULL]>>";
                }
            }
            else
            {
               // any other type is read as escaped bytes
               byte[] temp = rs.getBytes(i + 1);
               if (temp != null)
               {
                  colValue = DataConversion.escape(new String(temp));
               }
               else
               {
                  colValue = "<<[NULL]>>";
               }

                // The logged index is zero-based, one less than the JDBC column number.
                Categories.dataDb().warn("Undefined data-type for column [" + i + "] has a value [" + colValue + "]");
            }


            colValues[i] = colValue;
        }

        return colValues;
    }




    /**
     * Print header information.
     *
     * @param headerNames
     * @param headerTypes
     * @throws IOException
     */
     protected void printHeader(String[] headerNames, int[] headerTypes) throws IOException
     {
        // ExtractorFormat builds the header text from the column names and types.
        String header = ef.getHeader(headerNames, headerTypes);
        String st = header + DataConversion.LINE_SEPERATOR;
        writer.write(st);
     }

    /**
     * Print data of the row to the writer.
     *
     * @param rowData
     * @throws IOException
     */
    protected void printRowData(String[] rowData) throws IOException
    {
       // Formats one row the same way reportTable does, with no second argument, and ends it with
       // the same line separator.
       String row = ef.getFormattedOutput(rowData, null);
       String st = row + DataConversion.LINE_SEPERATOR;
       writer.write(st);
    }

    /**
     * Initialize the lookup maps.
     */
    public void init()
    {

        // gid table name map
        gidTableMap = new HashMap();

        // Every key ending in GID that printFKRowInfo or reportTable may pass to getObject has to
        // be listed here, or the lookup has no table to query.
        gidTableMap.put("CONCEPT_GID", "DTS_CONCEPT.CONCEPT_GID");
        gidTableMap.put("SUPERCONCEPT_GID", "DTS_CONCEPT.CONCEPT_GID");
        gidTableMap.put("FROM_CONCEPT_GID", "DTS_CONCEPT.CONCEPT_GID");
        gidTableMap.put("TO_CONCEPT_GID", "DTS_CONCEPT.CONCEPT_GID");
        gidTableMap.put("VALUE_CONCEPT_GID", "DTS_CONCEPT.CONCEPT_GID");
        gidTableMap.put("TERM_GID", "DTS_TERM.TERM_GID");
        gidTableMap.put("FROM_TERM_GID", "DTS_TERM.TERM_GID");
        gidTableMap.put("TO_TERM_GID", "DTS_TERM.TERM_GID");
        gidTableMap.put("PROPERTY_GID", "DTS_PROPERTY_TYPE.TYPE_GID");
        gidTableMap.put("ASSOCIATION_GID", "DTS_ASSOCIATION_TYPE.TYPE_GID");
        gidTableMap.put("QUALIFIER_GID", "DTS_QUALIFIER_TYPE.TYPE_GID");
        gidTableMap.put("ROLE_GID", "DTS_ROLE_TYPE.TYPE_GID");
        gidTableMap.put("KIND_GID", "DTS_KIND.TYPE_GID");

        // table description map
        tableDescMap = new HashMap();

        tableDescMap.put("DTS_BIG_CONCEPT_PROPERTY", "* Has local big concept properties:");
        tableDescMap.put("DTS_COMPLETE_ROLE_CON", "* Is a inferred role of:");
        tableDescMap.put("DTS_CONCEPT_ASSOCIATION", "* Has local associations:");
        tableDescMap.put("DTS_DEFINING_CONCEPT", "* Is a defining concept of:");
        tableDescMap.put("DTS_DEFINING_ROLE", "* Is a defining role of:");
        tableDescMap.put("DTS_DIRECT_SUPS", "* Has subconcepts:");
        tableDescMap.put("DTS_INDEXABLE_CONCEPT_PROPERTY", "* Has local indexable concept properties:");
        tableDescMap.put("DTS_SEARCHABLE_CON_PROP", "* Has local search concept properties:");
        tableDescMap.put("DTS_SYNONYM_CLASS", "* Has local synonyms:");

        // name map
        colDescMap = new HashMap();

        colDescMap.put("DTS_CONCEPT", "Concept Name");
        colDescMap.put("DTS_TERM", "Term Name");
        colDescMap.put("DTS_PROPERTY_TYPE", "Local Property Type");
        colDescMap.put("DTS_ASSOCIATION_TYPE", "Local Association Type");
        colDescMap.put("DTS_ROLE_TYPE", "Role Type");
        colDescMap.put("VALUE", "Value");

        // width map
        tableColWidthMap = new HashMap();

        tableColWidthMap.put("DTS_BIG_CONCEPT_PROPERTY", new Integer(pageWidth / 2));
        tableColWidthMap.put("DTS_COMPLETE_ROLE_CON", new Integer(pageWidth / 2));
        tableColWidthMap.put("DTS_CONCEPT_ASSOCIATION", new Integer((pageWidth / 3)));
        tableColWidthMap.put("DTS_DEFINING_CONCEPT", new Integer(pageWidth));
        tableColWidthMap.put("DTS_DEFINING_ROLE", new Integer(pageWidth / 2));
        tableColWidthMap.put("DTS_DIRECT_SUPS", new Integer(pageWidth));
        tableColWidthMap.put("DTS_INDEXABLE_CONCEPT_PROPERTY", new Integer(pageWidth / 2));
        tableColWidthMap.put("DTS_SEARCHABLE_CON_PROP", new Integer(pageWidth / 2));
        tableColWidthMap.put("DTS_SYNONYM_CLASS", new Integer(pageWidth / 3));
        tableColWidthMap.put("DTS_TERM_ASSOCIATION", new Integer(pageWidth / 3));
        tableColWidthMap.put("DTS_TERM_PROPERTY", new Integer(pageWidth / 2));


        // associaction description map
        assocDescMap = new HashMap();

        assocDescMap.put("FROM_CONCEPT_GID", "* Has associations ( as from concept ) :");
        assocDescMap.put("TO_CONCEPT_GID", "* Has associations ( as to concept ) :");

        primaryKeyMap = new HashMap();

        // Only these two tables can be reported by reportTable(Connection, ...), since it reads
        // the updated object's own GID column from here.
        primaryKeyMap.put("DTS_CONCEPT", "CONCEPT_GID");
        primaryKeyMap.put("DTS_TERM", "TERM_GID");


    }

    /**
     * Format the field given the field data, width and padstring.
     *
     * @param field
     * @param width
     * @param padStr
     * @return
     */
    private String formatField(String field, int width, String padStr)
    {
        String f = "";

        if (field == null)
        {
            return "";
        }
        else if (field.length() > width)
        {
            f = field.substring(0, width - 3) + "...";
        }
        else
        {
            int pad = width - field.length();
            StringBuffer sb = new StringBuffer(field);
            for (int i = 0; i < pad; i++)
            {
                sb.append(padStr);
            }

            f = sb.toString();
        }

        return f;
    }


    /**
     * Determine if the table is of the specified table type, base on the tableType lookup.
     *
     * @param tableName
     * @param tableType
     * @return
     */
    private boolean isTableOfType(String tableName, int tableType)
    {

        // The first chain covers relationship tables; every name is compared without regard to
        // case.
        if (tableName.equalsIgnoreCase("DTS_INDEXABLE_CONCEPT_PROPERTY") ||
            tableName.equalsIgnoreCase("DTS_SEARCHABLE_CON_PROP") ||
            tableName.equalsIgnoreCase("DTS_BIG_CONCEPT_PROPERTY") ||
            tableName.equalsIgnoreCase("DTS_TERM_PROPERTY")
        )
        {
            if (tableType == this.TABLE_PROPERTY_INSTANCE)
            {
                return true;
            }
        }
        else if (tableName.equalsIgnoreCase("DTS_CONCEPT_ASSOCIATION"))
        {
            if (tableType == this.TABLE_CONCEPT_ASSOCIATION_INSTANCE)
            {
                return true;
            }
        }
        else if (tableName.equalsIgnoreCase("DTS_TERM_ASSOCIATION"))
        {
            if (tableType == this.TABLE_TERM_ASSOCIATION_INSTANCE)
            {
                return true;
            }
        }
        else if (tableName.equalsIgnoreCase("DTS_SYNONYM_CLASS"))
        {
            if (tableType == this.TABLE_SYNONYM_INSTANCE)
            {
                return true;
            }
        }
        else if (
            tableName.equalsIgnoreCase("DTS_COMPLETE_ROLE_CON") ||
            tableName.equalsIgnoreCase("DTS_DEFINING_ROLE")
        )
        {
            if (tableType == this.TABLE_ROLE_INSTANCE)
            {
               return true;
            }
        }
        else if (
                tableName.equalsIgnoreCase("DTS_DEFINING_CONCEPT") ||
                tableName.equalsIgnoreCase("DTS_DIRECT_SUPS")
        )
        {
            if (tableType == this.TABLE_SUPS_INSTANCE  )
            {
                return true;
            }
        }


        // A second, independent chain for the entity and type lookup tables; a name belongs to at
        // most one table in either chain.
        if (tableName.equalsIgnoreCase("DTS_CONCEPT"))
        {
            if(tableType == this.TABLE_CONCEPT_INSTANCE)
            {
                return true;
            }
        }
        else if (tableName.equalsIgnoreCase("DTS_TERM"))
        {
            if(tableType == this.TABLE_TERM_INSTANCE)
            {
                return true;
            }
        }
        else if (tableName.equalsIgnoreCase("DTS_PROPERTY_TYPE"))
        {
            if(tableType == this.TABLE_PROPERTY_TYPE)
            {
                return true;
            }
        }
        else if (tableName.equalsIgnoreCase("DTS_ROLE_TYPE"))
        {
            if(tableType == this.TABLE_ROLE_TYPE)
            {
                return true;

            }
        }
        else if (tableName.equalsIgnoreCase("DTS_ASSOCIATION_TYPE"))
        {
            if(tableType == this.TABLE_ASSOCIATION_TYPE)
            {
                return true;
            }
        }


        // Also reached when the name matches a group but tableType is a different code.
        return false;
    }


    /**
     * Get the namespace name for the namespaceId.  The logic provides for storing the
     * namespace name in memory once obtained and adds processing to get name based
     * on a query in case the namespace name has not been retrieved yet.
     *
     * @param namespaceId
     * @return
     */
    private String getNamespaceName(int namespaceId)
    {
        String nsName = "";
        // The Integer key means equal ids share one cache entry.
        if (!namespaceNameMap.containsKey(new Integer(namespaceId)))
        {
            // query for namespace name
            nsName = this.queryNamespaceName(namespaceId);
            // The empty name returned after a failed query is cached too, so that namespace is not
            // queried again.
            namespaceNameMap.put(new Integer(namespaceId), nsName);
        }
        else
        {
            nsName = (String)namespaceNameMap.get(new Integer(namespaceId));
        }

        return nsName;
    }


    /**
     * Get the namespaceName from the dts_namespace table by searching the namespace_id.
     *
     * @param namespaceId
     * @return
     */
    private String queryNamespaceName(int namespaceId)
    {
        String nsName = "";

        Statement st = null;
        try
        {
            st = this.conn.createStatement();
            // When no row matches, the name stays empty; when several match, the last one wins.
            ResultSet rs = st.executeQuery("SELECT name FROM dts_namespace where id = " + namespaceId);
            while (rs.next())
            {
                nsName = rs.getString(1);
            }

            // close rset
            rs.close();

        }
        catch (Exception ex)
        {
            // Failures are logged, not thrown, and the method returns the empty name.
            Categories.dataDb().error("Exception retrieving name from namespace [" + namespaceId + "]");
        }
        finally
        {
            try
            {
                if (st != null)
                {
                    st.close();
                }
            }
            catch (Exception ex)
            {
                Categories.dataDb().error("Exception retrieving name from namespace [" + namespaceId + "]");
            }
        }

        return nsName;
    }

    /**
     * inner class for modified object tracking.  This allows for the tracking of changes that must be applied to the
     * object.
     */
    class ModifiedObject extends DTSObject
    {
        /**
         * Subconcepts are held in a list; each other relationship kind is held in a map from its
         * key object (type or association) to a Vector of related objects.
         */
        private Vector subMap;
        private HashMap roleMap;
        private HashMap conAssocMap;
        private HashMap synonymMap;
        private HashMap termAssocMap;
        private HashMap propMap;




        /**
         * Every relationship collection starts empty, so toString of a fresh object returns an
         * empty string.
         */
        protected ModifiedObject(String name, int id, String code, int namespaceId)
        {
            super(name, id, code, namespaceId);
            subMap = new Vector();
            roleMap = new HashMap();
            conAssocMap = new HashMap();
            synonymMap = new HashMap();
            termAssocMap = new HashMap();
            propMap = new HashMap();

        }

        /**
         * Add a property for this Object
         *
         * @param propGid The GID based name
         * @param propVal The value
         */
        public void addProperty(ModifiedObject propGid, ModifiedObject propVal)
        {
            // Values sharing a key collect in one Vector in insertion order; a null value from a
            // single-column row is stored as it is.
            if (propMap.containsKey(propGid))
            {
                Vector temp = (Vector)propMap.get(propGid);
                temp.addElement(propVal);
                propMap.put(propGid, temp);
            }
            else
            {
                Vector temp = new Vector();
                temp.addElement(propVal);
                propMap.put(propGid, temp);
            }
        }


        /**
         * Add a concept association for this Object
         *
         * @param assocGid The GID based name
         * @param assocVal The FK object
         */
        public void addConceptAssociation(ModifiedObject assocGid, ModifiedObject assocVal )
        {
            if (conAssocMap.containsKey(assocGid))
            {
                Vector temp = (Vector)conAssocMap.get(assocGid);
                temp.addElement(assocVal);
                conAssocMap.put(assocGid, temp);
            }
            else
            {
                Vector temp = new Vector();
                temp.addElement(assocVal);
                conAssocMap.put(assocGid, temp);
            }
        }


        /**
         * Add a term association for this Object
         *
         * @param assocGid The GID based name
         * @param assocVal The FK Object
         */
        public void addTermAssociation(ModifiedObject assocGid, ModifiedObject assocVal)
        {
            if (termAssocMap.containsKey(assocGid))
            {
                Vector temp = (Vector)termAssocMap.get(assocGid);
                temp.addElement(assocVal);
                termAssocMap.put(assocGid, temp);
            }
            else
            {
                Vector temp = new Vector();
                temp.addElement(assocVal);
                termAssocMap.put(assocGid, temp);
            }
        }


        /**
         * Add a synonym for this Object
         *
         * @param synGid The GID based name
         * @param synonVal The FK Object
         */
        public void addSynonym(ModifiedObject synGid, ModifiedObject synonVal)
        {
            if (synonymMap.containsKey(synGid))
            {
                Vector temp = (Vector)synonymMap.get(synGid);
                temp.addElement(synonVal);
                synonymMap.put(synGid, temp);
            }
            else
            {
                Vector temp = new Vector();
                temp.addElement(synonVal);
                synonymMap.put(synGid, temp);
            }
        }


        /**
         * Add a role for this constraint
         *
         * @param roleGid The GID based name
         * @param rval The join concept object.
         */
        public void addRole(ModifiedObject roleGid, ModifiedObject rval)
        {
            if (roleMap.containsKey(roleGid))
            {
                Vector temp = (Vector)roleMap.get(roleGid);
                temp.addElement(rval);
                roleMap.put(roleGid, temp);
            }
            else
            {
                Vector temp = new Vector();
                temp.addElement(rval);
                roleMap.put(roleGid, temp);
            }
        }

        /**
         * Returns true if the map already contains the role, false
         * otherwise.
         *
         * @param roleGid
         * @param rval
         * @return
         */
        public boolean hasRole(ModifiedObject roleGid, ModifiedObject rval)
        {
            // True only when the same key already holds a value that Vector.contains finds equal
            // to rval.
            if (roleMap.containsKey(roleGid))
            {
                Vector temp = (Vector)roleMap.get(roleGid);
                if (temp.contains(rval))
                {
                    return true;
                }

            }
            return false;
        }



        /**
         * Add a subconcept to this object.
         *
         * @param subName the subconcept object
         */
        public void addSubconcept(ModifiedObject subName)
        {
            // Duplicates are kept, so a repeated result row writes a repeated superconcept row.
            subMap.addElement(subName);
        }

        /**
         * Get a String representation of the ModifiedObject.
         *
         * @return
         */
        public String toString()
        {
            // Rows are written by kind: subconcepts, roles, concept associations, synonyms, term
            // associations, then properties; every row written raises the matching counter of the
            // enclosing reporter.
            StringBuffer sb = new StringBuffer(500);

            // get current namespace
             String NONLOCAL_NS = TableContentChangeReporter.this.getNamespaceName(this.getNamespaceId());

            // construct row object for subs
            for (int i = 0; i < subMap.size(); i++)
            {
                // Each related object's namespace name is looked up through the reporter's cache.
                ModifiedObject name = (ModifiedObject)subMap.elementAt(i);
                // get name of local namespace
                String namespaceName = TableContentChangeReporter.this.getNamespaceName(name.getNamespaceId());
                sb.append(constructRow(NONLOCAL_NS, "superconcept", "", name, namespaceName));
                // Counts subconcept rows, shown in the summary as subconcepts affected.
                superConCounter++;

            }

            //-------------------------- construct row object for role table
            Set set = roleMap.keySet();
            // Iteration follows HashMap order, so role rows are not sorted.
            Iterator itr = set.iterator();
            while (itr.hasNext())
            {
                ModifiedObject propId = (ModifiedObject)itr.next();
                // A null key, possible when a result row produced no objects before the value,
                // writes no rows.
                if (propId != null)
                {
                    Vector vec = (Vector)roleMap.get(propId);
                    for (int i = 0; i < vec.size(); i++)
                    {

                        ModifiedObject val = (ModifiedObject)vec.get(i);

                        // get name of local namespace
                        String namespaceName = TableContentChangeReporter.this.getNamespaceName(val.getNamespaceId());

                        // The key's name fills the Relationship Name column, and each value in its
                        // Vector gives one row.
                        sb.append(constructRow(NONLOCAL_NS, "role", propId.getName(), val, namespaceName));
                        roleCounter++;
                    }
                }
            }

            //-------------------------- construct row object for association table
            set = this.conAssocMap.keySet();
            itr = set.iterator();
            while (itr.hasNext())
            {
                ModifiedObject propId = (ModifiedObject)itr.next();
                if (propId != null)
                {
                    Vector vec = (Vector)this.conAssocMap.get(propId);
                    for (int i = 0; i < vec.size(); i++)
                    {

                        ModifiedObject val = (ModifiedObject)vec.get(i);

                        // get name of local namespace
                        String namespaceName = TableContentChangeReporter.this.getNamespaceName(val.getNamespaceId());
                        sb.append(constructRow(NONLOCAL_NS, "association", propId.getName(), val, namespaceName));
                        conAssnCounter++;
                    }
                }
            }

            //-------------------------- construct row object for synonyms table
            set = this.synonymMap.keySet();
            itr = set.iterator();
            while (itr.hasNext())
            {
                ModifiedObject propId = (ModifiedObject)itr.next();
                if (propId != null)
                {
                    Vector vec = (Vector)this.synonymMap.get(propId);
                    for (int i = 0; i < vec.size(); i++)
                    {

                        ModifiedObject val = (ModifiedObject)vec.get(i);

                        // get name of local namespace
                        String namespaceName = TableContentChangeReporter.this.getNamespaceName(val.getNamespaceId());
                        sb.append(constructRow(NONLOCAL_NS, "synonym", propId.getName(), val, namespaceName));
                        synCounter++;
                    }
                }
            }

            //-------------------------- construct row object for term association table
            set = this.termAssocMap.keySet();
            itr = set.iterator();
            while (itr.hasNext())
            {
                ModifiedObject propId = (ModifiedObject)itr.next();
                if (propId != null)
                {
                    Vector vec = (Vector)this.termAssocMap.get(propId);
                    for (int i = 0; i < vec.size(); i++)
                    {

                        ModifiedObject val = (ModifiedObject)vec.get(i);

                        // get name of local namespace
                        String namespaceName = TableContentChangeReporter.this.getNamespaceName(val.getNamespaceId());
                        sb.append(constructRow(NONLOCAL_NS, "term association", propId.getName(), val, namespaceName));
                        termAssnCounter++;
                    }
                }
            }

            //-------------------------- construct row object for property table
            set = this.propMap.keySet();
            itr = set.iterator();
            while (itr.hasNext())
            {
                ModifiedObject propId = (ModifiedObject)itr.next();
                if (propId != null)
                {
                    Vector vec = (Vector)this.propMap.get(propId);
                    for (int i = 0; i < vec.size(); i++)
                    {

                        ModifiedObject val = (ModifiedObject)vec.get(i);

                        // get name of local namespace
                        String namespaceName = TableContentChangeReporter.this.getNamespaceName(val.getNamespaceId());
                        sb.append(constructRow(NONLOCAL_NS, "local property", propId.getName(), val, namespaceName));
                        propCounter++;
                    }
                }
            }




            // Empty when no relationship was added; printInTabularFormat then neither writes nor
            // counts the object.
            return sb.toString();
        }

        /**
         * Construct single updated object row.
         *
         * @param localNs
         * @param contentType
         * @param paramVal2
         * @param assocVal
         * @param namespaceName
         * @return
         */
        private String constructRow(String localNs, String contentType, String paramVal2, ModifiedObject assocVal, String namespaceName)
        {
            StringBuffer sb = new StringBuffer(200);

            String localObjectId = "";
            // A negative id, such as the -1 used for VALUE objects, leaves the Local Id field
            // blank.
            if (assocVal.getId() >= 0)
                localObjectId = String.valueOf(assocVal.getId());

            // The ten fields line up with HEADER: this object's name, id, code and namespace, then
            // the relationship type and name, then the related object's name, id, code and
            // namespace name.
            sb.append(
                this.getName()
                + DELIMITER
                + this.getId()
                + DELIMITER
                + this.getCode()
                + DELIMITER
                + localNs

                + DELIMITER
                + contentType
                + DELIMITER
                + paramVal2
                + DELIMITER
                + assocVal.getName()
                + DELIMITER
                + localObjectId
                + DELIMITER
                + assocVal.getCode()
                + DELIMITER
                + namespaceName
                + LS

            );

            return sb.toString();
        }

    }

}
