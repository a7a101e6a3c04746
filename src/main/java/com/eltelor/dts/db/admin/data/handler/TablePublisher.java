/*
 * Publishes the rows a query selects from a table to the inherited writer as delimited text lines
 * under a header line. When the archived and current table names differ, it also copies each row
 * into the archived table. publishTable picks one of three modes. Full and new content go through
 * publishFullNew, which, when archiving, inserts each row with an archive IID and release numbers
 * and links the matching current-table row to that IID. Retired content goes through
 * publishRetire, which closes matching archived rows by setting version_out. Values travel as
 * strings, with "<<[NULL]>>" for SQL NULL, read by getColData and bound back by setData.
 */
package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.xml.XmlUtilities;
import com.eltelor.dts.db.admin.DTSBaseTable;
import com.eltelor.dts.db.admin.data.DataConversion;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

/**
 *  Prepares the concepts for incremental-publishing
 *
 */
public class TablePublisher extends TableExporter
{
    /** Set during full release */
    public static int FULL_CONTENT = 0;
    /** Set during release of new content */
    public static int NEW_CONTENT = 1;
    /** Set during release of retired content */
    public static int RETIRED_CONTENT = 2;

    /**
     * Insert into the archived table. prepareStatements rebuilds it on each data pass of
     * publishFullNew, and cleanup or the next prepareStatements closes it.
     */
    private PreparedStatement insertStmt = null;

    /**
     * Rows between commits, and between progress log lines, in both publishFullNew and
     * publishRetire; checked against the running count c.
     */
    private int TRANSACTION_COMMIT_SIZE = 2500;

    /**
     * Archive IID for the next published row. publishTable sets it from maxIID, and after each row
     * it is replaced with a new identifier from baseTableRef. Being static, it is shared by every
     * instance.
     */
    static long localMaxIID = -1;
    /**
     * Rows published for the current table, counted across all passes of the full-content loop.
     * Only publishTable resets it, and both publish methods return it. Static, so shared by every
     * instance.
     */
    static long c = 0;
    /**
     * Start time in milliseconds of the current publishTable call, used for the elapsed seconds in
     * the progress log lines.
     */
    private long beg = 0;

    /**
     * Names of tables whose full content publishTable reads with a single run of the query,
     * instead of re-running it until it returns nothing. Only the keys are read; init fills it.
     */
    private HashMap baseWithNoArchiveMap = new HashMap();

    private String DTS_AUTHORITY_TABLE_STR = "DTS_AUTHORITY";
    private String DTS_NAMESPACE_TABLE_STR = "DTS_NAMESPACE";
    private String DTS_VERSION_TABLE_STR = "DTS_VERSION";
    private String DTS_CONTENT_LICENSE_TABLE_STR = "CONTENT_LICENSE";
    private String DTS_DIRECT_SUPS_PLUS_TABLE_STR = "DIRECT_SUPS_PLUS";
    private String DTS_NS1_TABLE_STR = "NS1";
    private String DTS_SEARCH_INDEX_TABLE_STR = "SEARCH_INDEX";
    private String DTS_SEARCH_INDEX_SPEC_TABLE_STR = "SEARCH_INDEX_SPEC";
    private String DTS_NAMESPACE_LINKAGE_TABLE_STR = "DTS_NAMESPACE_LINKAGE";
    private String DTS_NAMESPACE_ITEM_SEQUENCE_STR = "DTS_NAMESPACE_ITEM_SEQUENCE";
    private String DTS_NAMESPACE_ITEM_SEQ_STR = "DTS_NAMESPACE_ITEM_SEQ";
    private String DTS_BIG_CON_PROP_ARCH = "DTS_BIG_CON_PROP_ARCH";

    /**
     * Print modes for publishFullNew. Header only returns before reading any row, data only skips
     * the header, and header and data does both.
     */
    private int PRINT_HEADER_ONLY = 0;
    private int PRINT_DATA_ONLY = 1;
    private int PRINT_HEADER_AND_DATA = 2;

    private int NUMBER_OF_COMMITS_PER_QUERY = 5;

    /**
     * Set by publishTable and used by replaceVar for variable expansion and by publishFullNew to
     * fetch the next archive IID. Null until the first publishTable call.
     */
    private DTSBaseTable baseTableRef = null;
    private int namespaceId = -1;

    public TablePublisher()
    {
        // Replaces the map made by the field initializer with one holding the single-pass table
        // names.
        init();
    }
    
   /**
    * Cleanup
    */
    public void cleanup() throws IOException
    {
        // Closes the insert statement but leaves the field set; a close failure is logged, not
        // thrown.
        try
        {
            if(insertStmt != null)
                insertStmt.close();
                
        }
        catch(SQLException e)
        {
            Categories.dataDb().error("Problem cleaning up TablePublisher (closing statements) - " + e.getMessage());
        }
    }
    
    /**
    * Publish data from a table. 
    * 
    * @param con Database connection to use
    * @param archivedTableName name of the table
    * @param currentTableName name of the current table
    * @param selectQuery Query
    * @param maxIID max IID
    * @param releaseIn Release In
    * @param releaseOut Release Out
    * @param contentType full, new or retired content
    * @param baseTableRef base table used for variable expansion and IIDs
    * @param namespaceId namespace id
    * @return number of published rows
    * 
    * @throws SQLException
    * @throws IOException
    * @throws Exception
    */
    public long publishTable(Connection con,
                              String archivedTableName,
                              String currentTableName,
                              String selectQuery,
                              long maxIID,
                              long releaseIn,
                              long releaseOut,
                              int contentType,
                              DTSBaseTable baseTableRef,
                              int namespaceId)
        throws SQLException, IOException, Exception
    {
        // Stored for replaceVar and the IID lookup in publishFullNew, which read these fields
        // rather than taking them as parameters.
        this.baseTableRef = baseTableRef;
        this.namespaceId = namespaceId;
        // Connection type string. publishFullNew compares it with "oracle" to decide whether a
        // large BLOB is written through an empty LOB.
        String dbType = SQL.getConnType(con);
        
        long totalRows = 0;
        
        // Reset only here, so within one call c grows across every pass of the loop below, and
        // each publishFullNew return is a running total for the table. That is why totalRows is
        // assigned rather than added to.
        c = 0;
        localMaxIID = maxIID;
        beg = System.currentTimeMillis();
        
        // Archiving applies only when the names differ ignoring case and a current table is named.
        // "X_ARCH" with "X" gives true; "X" with "x", or a current name of "", gives false.
        // currentTableName must not be null.
        boolean archive = (!(archivedTableName.equalsIgnoreCase(currentTableName))) && (!(currentTableName.equals("")));
       
        if(contentType == FULL_CONTENT)
        {
            // Matches the key exactly, case included, against the names set up by init.
            if((baseWithNoArchiveMap.containsKey(archivedTableName)))
            {
                Statement st = con.createStatement();
                try
                {
                ResultSet rs = st.executeQuery(selectQuery);
                Categories.dataDb().debug("\tpublish statement (full) - " + selectQuery);

                if(rs != null)
                {
                    totalRows = publishFullNew(rs, archivedTableName, currentTableName,localMaxIID, con, releaseIn, releaseOut, archive, contentType, PRINT_HEADER_AND_DATA, dbType);
                    rs.close();
                }

                }
                finally
                {
                st.close();
                }
            }
            else
            {
                // re-run the same query until it returns no more rows
                int i=1;
                // Only the first pass writes the header, so later passes append data lines under
                // it in the same output.
                boolean headerPrinted = false;

                // The loop ends only when a run of the query returns no rows, so each pass must
                // leave rows the query no longer selects.
                while(i != 0)
                {
                    // Scroll-sensitive so that isResultSetEmpty can step back with previous()
                    // after peeking at the first row. On a forward-only set that step fails and
                    // publishing of the table stops with an error.
                    Statement st = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                    try
                    {
                    ResultSet rs = st.executeQuery(selectQuery);
                    Categories.dataDb().debug("\tPublish statement for this table - \n\t" + selectQuery);
                    
                    if(rs != null)
                    {
                        // When data is found, isResultSetEmpty leaves the cursor before the first
                        // row, so publishFullNew reads from the start.
                        if(!isResultSetEmpty(rs, archivedTableName, selectQuery))
                        {
                            Categories.dataDb().debug("ResultSet for table[" + archivedTableName + "] has more data to process..");
                            
                            if(!headerPrinted)
                            {
                                totalRows = publishFullNew(rs, archivedTableName, currentTableName,localMaxIID, con, releaseIn, releaseOut, archive, contentType, PRINT_HEADER_AND_DATA, dbType);
                                headerPrinted = true;
                            }
                            else
                            {
                                totalRows = publishFullNew(rs, archivedTableName, currentTableName,localMaxIID, con, releaseIn, releaseOut, archive, contentType, PRINT_DATA_ONLY, dbType);
                            }

                        }
                        else
                        {
                            Categories.dataDb().debug("ResultSet for table[" + archivedTableName + "] has no more data to process!");
                            
                            //  just print the header here
                            if(!headerPrinted)
                            {
                                // When the very first run returns nothing, the output still gets
                                // its header line. The return value is ignored because no rows are
                                // read in this mode.
                                publishFullNew(rs, archivedTableName, currentTableName,localMaxIID, con, releaseIn, releaseOut, archive, contentType, PRINT_HEADER_ONLY, dbType);
                                headerPrinted = true;
                            }
                            i = 0;
                        }

                        rs.close();
                    }
                    }
                    finally
                    {
                        st.close();
                    }
                }
            }
        }
        else if(contentType == NEW_CONTENT)
        {
            // New content is published in one pass with its header, whether or not the table is in
            // the single-pass map.
            Statement st = con.createStatement();
            try
            {
            ResultSet rs = st.executeQuery(selectQuery);
            Categories.dataDb().debug("\tpublish statement (new) - " + selectQuery);

            if(rs != null)
            {
                totalRows = publishFullNew(rs, archivedTableName, currentTableName,localMaxIID, con, releaseIn, releaseOut, archive, contentType, PRINT_HEADER_AND_DATA, dbType);
                rs.close();
            }

            }
            finally
            {
            st.close();
            }
        }
        else if(contentType == RETIRED_CONTENT)
        {
            // Retired content has its own method, which writes only the result columns, with no
            // archive columns.
            Statement st = con.createStatement();
            try
            {
            ResultSet rs = st.executeQuery(selectQuery);
            Categories.dataDb().debug("\tpublish statement (del) - " + selectQuery);

            if(rs != null)
            {
                totalRows = publishRetire(rs, archivedTableName, currentTableName, localMaxIID, con, releaseIn, releaseOut, archive);
                rs.close();
            }

            }
            finally
            {
            st.close();
            }
        }
        
        
        // Stays 0 when contentType matches none of the three modes or no result set comes back.
        return totalRows;
    }

    /**
    * Publish rows from data
    */
    protected long publishFullNew(ResultSet rs,
                                String archivedTableName,
                                String currentTableName,
                                long maxIID,
                                Connection con,
                                long releaseIn,
                                long releaseOut,
                                boolean archive,
                                int contentType,
                                int printMode,
                                String dbType)
          throws SQLException, IOException, Exception
    {
        // Extra leading output columns when archiving: ARCHIVE_IID, VERSION_IN and VERSION_OUT for
        // full content, ARCHIVE_IID alone for new content, none otherwise.
        int archiveRows = 0;
        
        if(archive)
        {
            // table which has archive_iid
            if(contentType == FULL_CONTENT)
                archiveRows = 3;
            else if(contentType == NEW_CONTENT)
                archiveRows = 1;
        }
        
        ResultSetMetaData rsmd = rs.getMetaData();
        int cols = rsmd.getColumnCount();
        // colNames and colTypes hold the result columns in query order, for binding and row
        // matching. The Copy arrays describe the header, with any archive columns in front.
        String colNames[] = new String[cols];
        int colTypes[] = new int[cols];
        String colNamesCopy[] = new String[cols+archiveRows];
        int colTypesCopy[] = new int[cols+archiveRows];
        
        int x = 0;
        
        if(archive)
        {
            
            colNamesCopy[x] = "ARCHIVE_IID";
            colTypesCopy[x] = Types.NUMERIC;

            if(contentType == FULL_CONTENT)
            {
                colNamesCopy[x+1] = "VERSION_IN";
                colTypesCopy[x+1] = Types.NUMERIC;

                colNamesCopy[x+2] = "VERSION_OUT";
                colTypesCopy[x+2] = Types.NUMERIC;                    
            }

            if(contentType == FULL_CONTENT)
            {
                // Result column i-2 goes to header slot i and to index i-3 of the result arrays.
                // Example: with 4 result columns, i runs from 3 to 6, placing columns 1 to 4 after
                // the three archive columns.
                for(int i = 3; i < cols+archiveRows; i++)
                {
                    String name = rsmd.getColumnName(i-2);
                    int type = rsmd.getColumnType(i-2);

                    // actual
                    colNames[i-3] = name;
                    colTypes[i-3] = type;

                    if(i < cols+archiveRows)
                    {
                        colNamesCopy[i] = name;
                        colTypesCopy[i] = type;
                    }
                }
            }
            else if(contentType == NEW_CONTENT)
            {
                // New content shifts each result column one header slot to leave room for
                // ARCHIVE_IID alone: column 1 goes to slot 1, column 4 to slot 4.
                for(int i = 1; i <= cols; i++)
                {
                    String name = rsmd.getColumnName(i);
                    int type = rsmd.getColumnType(i);

                    // actual
                    colNames[i-1] = name;
                    colTypes[i-1] = type;

                    colNamesCopy[i] = name;
                    colTypesCopy[i] = type;                
                }
            }
        }
        else
        {
            for(int i = 1; i <= cols; i++)
            {
                String name = rsmd.getColumnName(i);
                int type = rsmd.getColumnType(i);

                // actual
                colNames[i-1] = name;
                colTypes[i-1] = type;

                // copy
                colNamesCopy[i-1] = name;
                colTypesCopy[i-1] = type;                
            }
        }


        // Both header modes write the same header; data-only passes of the full-content loop skip
        // it.
        if(printMode == this.PRINT_HEADER_ONLY)
        {
            printHeader(colNamesCopy, colTypesCopy);
            writer.write(DataConversion.LINE_SEPERATOR);
            writer.flush();
        }
        else if(printMode == this.PRINT_HEADER_AND_DATA)
        {
            printHeader(colNamesCopy, colTypesCopy);
            writer.write(DataConversion.LINE_SEPERATOR);
            writer.flush();
        }
        
        
        // Header-only mode is used once the query has returned nothing, so no row is read and 0 is
        // returned.
        if(printMode == this.PRINT_HEADER_ONLY)
            return 0;
        
        // creation of insert statement (only archived rows are inserted)
        if(archive)
            prepareStatements(con, archivedTableName, currentTableName, colNames);

            // Only the prepareStatements call above depends on archive; everything from here on
            // runs on every data pass. Output collects in a buffer of about 25000 characters and
            // is written whenever it grows past that.
            int buffsize = 25000;
            int commitCount = 0;

            StringBuffer buff = new StringBuffer(buffsize);

            while (rs.next())
            {
               int i=1;
               // Values come back as strings with "<<[NULL]>>" for SQL NULL, and CLOB, BLOB and
               // unknown-type values are already escaped.
               String data[] = getColData(rs, cols, colTypes);


               // expand variables via the base table
               replaceVar(data,archivedTableName);

               if(archive)
               {
                   // An Oracle BLOB value over 4000 characters is not bound directly. Its
                   // parameter gets an empty LOB, and updateRowBlob writes the value after the
                   // insert.
                   boolean uselob = false;
                   
                   // bind the column values
                   for(int k=0; k < data.length; k++)
                   {
                       if( (data[k] != null) && !(data[k].equals("<<[NULL]>>")) && (colTypes[k] == Types.BLOB) && (data[k].length() > 4000) && (dbType.equals("oracle")) )
                       {
                           uselob = true;
                           insertStmt.setBlob(i, BLOB.empty_lob());
                       }

                       //  large blobs are written after the insert
                       if(!uselob)
                           setData(insertStmt, colTypes[k], i, data[k]);

                       // Parameter i follows the column order getInsertStatement used, so columns
                       // must be neither skipped nor reordered here.
                       i++;
                   }

                   // global iid
                   setData(insertStmt, Types.NUMERIC, i++, String.valueOf(localMaxIID));
                   // The last three parameters fill archive_iid, version_in and version_out,
                   // matching the end of the insert column list. Example: with 4 result columns
                   // they are parameters 5, 6 and 7.
                   setData(insertStmt, Types.NUMERIC, i++, String.valueOf(releaseIn));
                   setData(insertStmt, Types.NUMERIC, i++, String.valueOf(releaseOut));

                   insertStmt.executeUpdate();
                   // Each archived row is committed on its own, before the BLOB write and before
                   // the current table is updated.
                   con.commit();

                   if(uselob)
                       updateRowBlob(archivedTableName,data,con);


                   // Links the current-table row that matches this row column for column to the
                   // archive IID just inserted.
                   String updateQuery = "update " + currentTableName + " set cur_archive_iid = " + String.valueOf(localMaxIID);
                   // Runs on values after variable expansion but before escaping. BLOB columns do
                   // not narrow the match.
                   makeAndExecuteQuery(con, updateQuery,"", colNames, colTypes, data);

               }
               
               // escape any special characters
               for(int k=0; k < data.length; k++)
               {
                   // Escaping waits until the database work above is done, because that work needs
                   // the unescaped values.
                   data[k] = DataConversion.escape(data[k]);
               }
               
               if(archive)
               {
                   // need to update if archived table 
                   buff.append(String.valueOf(localMaxIID)+ef.getDelimiter());
                   // The archive prefix mirrors the header: the IID and both release numbers for
                   // full content, the IID alone for new content.
                   if(contentType == FULL_CONTENT)
                   {
                     buff.append(String.valueOf(releaseIn)+ef.getDelimiter());
                     buff.append(String.valueOf(releaseOut)+ef.getDelimiter());
                   }
               }
               
               buff.append(ef.getFormattedOutput(data,null));
               buff.append(DataConversion.LINE_SEPERATOR);

               // Fetched after every row, archived or not, so each row gets its own IID. The first
               // row of a publishTable call uses the maxIID passed in.
               localMaxIID = baseTableRef.getGlobalUniqueInstanceIdentifier(namespaceId, archivedTableName);
               
               //flush to file
               if(buff.length() > buffsize)
               {
                    // Written once the buffer passes buffsize, but flushed only at the end of the
                    // method.
                    writer.write(buff.toString());
                    buff = new StringBuffer(buffsize);
               }
               
               c++;
               // Because c counts across passes, commits come every 2500 rows of the table (2500,
               // 5000 and so on), not of this pass alone.
               if(c % TRANSACTION_COMMIT_SIZE == 0)
               {
                   con.commit();
                   Categories.dataDb().info("Published [" + archivedTableName + "] rows : # " + c + " in " + ((System.currentTimeMillis() - beg)/1000) + " secs");
                   commitCount++;
               }
           }
        
        //  commit all the remaining
        con.commit();

        Categories.dataDb().info("Published [" + archivedTableName + "] rows : # " + c + " in " + ((System.currentTimeMillis() - beg)/1000) + " secs");

       // writing the remaining data
       writer.write(buff.toString());
       // Remaining lines are written after the last commit, then the writer is flushed.
       writer.flush();

        
        // Returns the running count for the whole publishTable call, not just the rows of this
        // pass.
        return c;
    }

    /**
     * Writes a large BLOB value into the row that was just inserted with an empty LOB; only
     * DTS_BIG_CON_PROP_ARCH is handled, and other tables are left unchanged. The value comes from
     * data[3], and the key concept_property_iid comes from data[0].
     */
    private void updateRowBlob(String archivedTableName, String data[], Connection con)
        throws SQLException, Exception
    {
        if(archivedTableName.equalsIgnoreCase(DTS_BIG_CON_PROP_ARCH))
        {
            // update the blob value column
            String bigDataString = data[3];

            if(bigDataString == null)
                return;

            // getColData escaped the BLOB text, so it is unescaped here before being encoded with
            // the file.encoding system property, the same encoding setData uses for BLOB.
            byte[] bytes = DataConversion.unescape(bigDataString).getBytes(System.getProperty("file.encoding"));

            PreparedStatement ps = null;
            con.setAutoCommit(false);
            // FOR UPDATE locks the row, and the Oracle BLOB locator it returns is written through
            // its output stream. Auto-commit is switched off before the locked select.
            ps = con.prepareStatement("select value from DTS_BIG_CON_PROP_ARCH where concept_property_iid = ? " + " FOR UPDATE", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            try
            {
                // data[0] must parse as a long, or a NumberFormatException ends the publish.
                ps.setLong(1, (new Long(data[0])).longValue());
                ResultSet rs = ps.executeQuery();
                // When no row matches, nothing is written.
                if (rs.next())
                {
                    BLOB blob = ((OracleResultSet)rs).getBLOB(1);
                    java.io.OutputStream out = blob.getBinaryOutputStream(0);
                    try
                    {
                        out.write(bytes, 0, bytes.length);
                    }
                    catch (IOException err)
                    {
                        // A write failure is logged and rethrown; the stream is closed either way.
                        Categories.dataDb().error("Unable to write big property.", err);
                        throw err;
                    }
                    finally
                    {
                        out.close();
                    }

                    rs.close();
                }
            }
            finally
            {
                ps.close();
            }
        }
    }
    
    /**
    * Publish retired rows from data
    */
    protected long publishRetire(ResultSet rs,
                                String archivedTableName,
                                String currentTableName,
                                long maxIID,
                                Connection con,
                                long releaseIn,
                                long releaseOut,
                                boolean archive)
          throws SQLException, IOException, Exception
    {
        // Unlike publishFullNew, the header lists only the result columns, with no archive columns
        // in front.
        ResultSetMetaData rsmd = rs.getMetaData();
        int cols = rsmd.getColumnCount();
        String colNames[] = new String[cols];
        int colTypes[] = new int[cols];

        for(int i = 1; i <= cols; i++)
        {
            String name = rsmd.getColumnName(i);
            int type = rsmd.getColumnType(i);


            colNames[i-1] = name;
            colTypes[i-1] = type;
        }

        printHeader(colNames, colTypes);
        writer.write(DataConversion.LINE_SEPERATOR);

        // Lines collect in a buffer of about 25000 characters that is written whenever it grows
        // past that.
        int buffsize = 25000;
        
        StringBuffer buff = new StringBuffer(buffsize);

        while (rs.next())
        {
            int i=1;

            String data[] = getColData(rs, cols, colTypes);

            // expand variables via the base table
            replaceVar(data,archivedTableName);

            if(archive)
            {
               // Closes archived rows at this release. version_out becomes releaseIn on rows that
               // match every column, whose version_in differs from releaseIn and whose version_out
               // is still releaseOut. Example: releaseIn 5 and releaseOut 9 append " and
               // version_in != 5 and version_out = 9".
               String updateQuery = "update " + archivedTableName + " set version_out = " + String.valueOf(releaseIn);
               String filterQuery = " and version_in != " + String.valueOf(releaseIn) + " and " + " version_out = " + String.valueOf(releaseOut);
               // The filter begins with "and", so the where clause relies on the result having at
               // least one column.
               makeAndExecuteQuery(con, updateQuery, filterQuery, colNames, colTypes, data);
            }

            // Counted before the commit check, so the 2500th row of the call triggers a commit, as
            // in publishFullNew.
            c++;
            
            // escape any special characters
            for(int k=0; k < data.length; k++)
            {
               data[k] = DataConversion.escape(data[k]);
            }

            buff.append(ef.getFormattedOutput(data,null));
            buff.append(DataConversion.LINE_SEPERATOR);

            //flush to file
            if(buff.length() > buffsize)
            {
                writer.write(buff.toString());
                buff = new StringBuffer(buffsize);
            }
                    
           
           // These periodic commits also cover the archived-table updates made for the rows so
           // far.
           if(c % TRANSACTION_COMMIT_SIZE == 0)
           {
               con.commit();
               Categories.dataDb().info("Published [" + archivedTableName + "] rows : # " + c + " in " + ((System.currentTimeMillis() - beg)/1000) + " secs");
           }
           
        }

        //  commit all the remaining
        con.commit();

       // writing the remaining data
       writer.write(buff.toString());
       // The writer is flushed only here, once per call.
       writer.flush();

        Categories.dataDb().info("Published [" + archivedTableName + "] rows : # " + c + " in " + ((System.currentTimeMillis() - beg)/1000) + " secs");
        
        return c;
    }

    /**
     * Internally call replaceVarPostQuery method of DTSBaseTable
     */
    private void replaceVar(String data[], String tableName)
    {
        // Replaces each array entry in place with its expanded form. baseTableRef must already
        // have been set by publishTable.
        for(int k=0; k < data.length; k++)
        {
            data[k] = baseTableRef.replaceVarPostQuery(data[k], tableName);
        }
    }

    /**
    * Is given resultset empty for given query
    */
    private boolean isResultSetEmpty(ResultSet rs, String tname, String query)
    {
        // Starts true and turns false only when next finds a row. previous then moves the cursor
        // back before that row, so the caller's next does not skip it.
        boolean data = true;

        try
        {
            if(rs.next())
            {
                data = false;
                rs.previous();
            }
                
        }
        catch(SQLException e)
        {
            // A failed check stops publishing of this table with an error.
            Categories.dataDb().error("Unable to read result set in table[" + tname + "] for publish statement \n" + query, e);
            throw new IllegalStateException("Unable to read result set in table[" + tname + "]", e);
        }

        return data;
    }

    

    
    
    /**
     * Prepare Statement for the incremental publishing
     */
    private void prepareStatements(Connection con, String archivedTableName, String currentTableName, String colNames[])
        throws SQLException
    {
        // Closes the statement from the previous pass or table before replacing it, so only one
        // insert statement is open at a time.
        if(insertStmt != null)
            insertStmt.close();
        insertStmt = getInsertStatement(con,archivedTableName,colNames);
    }

    private PreparedStatement getInsertStatement(Connection con, String tablename, String columns[])
        throws SQLException
    {
        // Builds the column list with a comma after every column so the archive columns can
        // follow. Example: columns A and B give "insert into T ( A, B,  archive_iid, version_in,
        // version_out ) values ( ?, ?, ?, ?, ? )".
        String temp1="";

        for (int i = 0; i < columns.length; i++)
            temp1=temp1+columns[i]+", ";

        String temp2="";

        int columnsize=columns.length;

        // add because of archive_iid, version_in and version_out columns
        columnsize += 3;

        // Every placeholder but the last is followed by a comma; a columnsize of 5 gives "?, ?, ?,
        // ?, ?".
        for (int i = 0; i <columnsize; i++)
        {
            if(i == columnsize-1)
                temp2 = temp2 + "?";
            else
                temp2 = temp2+"?, ";
        }
        
        String clm = temp1 + " archive_iid, version_in, version_out ";

        String query="insert into " + tablename + " ( " + clm + ") values ( " + temp2 + " )";
        Categories.dataDb().debug("**** Using insert statement - "+query);
        
        // getStatement turns on Oracle batching where it applies.
        return getStatement(con,query);
    }

    private void makeAndExecuteQuery(Connection con, String updateQuery, String filterQuery, String[] colDesc, int[] colDataType, String[] colData)
        throws SQLException
    {
        // Builds a where clause with one condition per column, so only rows equal to the given row
        // in every compared column change. It then appends filterQuery and runs the update on a
        // fresh Statement.
        String query = updateQuery + " where ";
        
        for(int m=0; m < colData.length; m++)
        {
            // null condition 
            if( (colData[m] == null) || (colData[m].equals("<<[NULL]>>")) )
            {
                // A null value is matched with IS NULL, since a comparison with NULL in SQL never
                // matches.
                query += colDesc[m] + " IS NULL ";
            }
            else
            {
                if( (colDataType[m] == Types.CHAR) || (colDataType[m] == Types.VARCHAR) || (colDataType[m] == Types.LONGVARCHAR) )
                {
                    // Quotes are doubled in the statement only; colData keeps the value as read.
                    query += colDesc[m] + " = " + "'" + replaceChars(colData[m]) + "' ";
                }
                else
                {
                    if( (colDataType[m] == Types.BLOB) || (colDataType[m] == Types.LONGVARBINARY))
                    {
                        // BLOB and LONGVARBINARY columns add an always-true condition, so rows are
                        // matched on the other columns only.
                        query += " 0 != 1 ";
                    }
                    else
                    {
                        // All other types go into the statement unquoted, as getColData produced
                        // them. Example: NUMERIC 7 on column ID gives "ID = 7".
                        query += colDesc[m] + " = " + colData[m] + " ";   
                    }
                }
            }
            
            // The separator count comes from colDesc, which must be as long as colData.
            if(m < (colDesc.length - 1))
                query += " and ";
        }

        query += filterQuery;

        Statement stmt = con.createStatement();
        stmt.executeUpdate(query);
        stmt.close();
    }
    
    

    

    /**
    * Replace problem characters from a string
    * 
    * @param  input input string
    * @return String with problem characters replaces
    */
    private String replaceChars(String input) 
    {
      // Example: "a'b" becomes "a''b", which SQL reads back as the original text inside quotes.
      return XmlUtilities.replace(input, '\'', "''");
    }
    
    
    /**
    * Returns a PreparedStatement for the given query. On Oracle
    * the statement is set up to execute updates in batches.
    */
    private PreparedStatement getStatement(Connection con, String query) 
    throws SQLException 
    {
      PreparedStatement statement = con.prepareStatement(query);
      // Batch value given to Oracle's setExecuteBatch; for other drivers the statement is returned
      // unchanged.
      int batch = 1000;

      String connType = SQL.getConnType(con);
      
      // Applied only when the connection reports Oracle and the statement unwraps to the Oracle
      // interface.
      if(connType.equals("oracle") && statement.isWrapperFor(OraclePreparedStatement.class))
             statement.unwrap(OraclePreparedStatement.class).setExecuteBatch(batch);
            
      return statement;
    }
    
    

    /**
     * Get Column data from the result-set
     */
    public String[] getColData(ResultSet rs, int cols, int colTypes[])
        throws SQLException, IOException
    {
        // Returns one string per column, indexed from 0 while JDBC columns start at 1; NULL
        // becomes "<<[NULL]>>".
        String data[] = new String[cols];
        
        for(int k=0; k < cols; k++)
        {
           if( (colTypes[k] == Types.DECIMAL) || (colTypes[k] == Types.FLOAT)  || (colTypes[k] == Types.DOUBLE) )
           {
               // wasNull must follow the get call to tell NULL from a zero. A non-null value
               // prints as a double, so 2 becomes "2.0".
               double l = rs.getDouble(k+1);

               if(!rs.wasNull())
                   data[k] = String.valueOf(l);
               else
                   data[k] = "<<[NULL]>>";
           }
           else if( (colTypes[k] == Types.INTEGER) || (colTypes[k] == Types.NUMERIC) )
           {
               // Read as a long, so INTEGER and NUMERIC values print without a decimal point, for
               // example "42".
               long l = rs.getLong(k+1);

               if(!rs.wasNull())
                   data[k] = String.valueOf(rs.getLong(k+1));
               else
                   data[k] = "<<[NULL]>>";
           }
           else if ((colTypes[k] == Types.CHAR) || (colTypes[k] == Types.VARCHAR) || (colTypes[k] == Types.LONGVARCHAR))
           {
               String temp = rs.getString(k+1);

               if(temp == null)
                   data[k] = "<<[NULL]>>";
               else
                   data[k] = temp;
           }
           else if (colTypes[k] == Types.CLOB)
           {
               java.sql.Clob clob = rs.getClob(k + 1);
               if (clob != null)
               {
                   // The whole CLOB is read as one string; its length is cast to int.
                   int length = (int) clob.length();
                   data[k] = clob.getSubString(1, length);
                   data[k] = DataConversion.escape(data[k]);
               }
               else
               {
                   data[k] = "<<[NULL]>>";
               }
           }
           else if (colTypes[k] == Types.BLOB)
           {
               java.sql.Blob blob = rs.getBlob(k + 1);
               if (blob != null)
               {
                   java.io.InputStream io = blob.getBinaryStream();
                   int length = (int) blob.length();
                   int r = -1;
                   // read may return fewer bytes than requested, so the loop goes on until length
                   // bytes are in or the stream ends. The bytes are then decoded with the platform
                   // default charset.
                   byte[] bufft = new byte[length];
                   int off = 0;
                   while((off < length) && ((r = io.read(bufft, off, length - off)) != -1))
                       off += r;
                   io.close();

                   data[k] = new String(bufft);
                   data[k] = DataConversion.escape(data[k]);
               }
               else
               {
                   data[k] = "<<[NULL]>>";
               }
           }
           else if( (colTypes[k] == Types.DATE) || (colTypes[k] == Types.TIMESTAMP) )
           {
               // Formatted with the inherited sdf, the same formatter setData parses with.
               java.sql.Timestamp date = rs.getTimestamp(k+1);

               if(date != null)
                   data[k] = sdf.format(new java.sql.Date(date.getTime()));
               else
                   data[k] = "<<[NULL]>>";
           }
           else if(colTypes[k] == Types.LONGVARCHAR)
           {
               String temp = rs.getString(k+1);

               if(temp == null)
                   data[k] = "<<[NULL]>>";
               else
                   data[k] = temp;
           }
           else
           {
               byte [] buff = rs.getBytes(k+1);
               if (buff != null)
                   data[k] = DataConversion.escape(new String(buff));
               else
                   data[k] = "<<[NULL]>>";
               // Logs a warning for each value of a type not handled above.
               Categories.dataDb().warn("Undefined data-type for column [" + k + "] has a value [" + data[k] + "]");
           }
        }

        return data;
    }
    
    /**
     * Binds a data item, given as a string, to the statement parameter according to its column type.
     */
    protected void setData(PreparedStatement stmt, int colType, int i, String data) throws SQLException, java.text.ParseException, java.io.IOException
    {
        // data must not be null; the "<<[NULL]>>" marker binds SQL NULL. Types not listed here
        // take the last branch and are bound as a byte stream.
        if( (colType == Types.INTEGER) )
        {
            // The marker check comes first; any other value must parse as the column's number
            // type.
            if(data.equals("<<[NULL]>>"))
                stmt.setNull(i,Types.INTEGER);
            else
                stmt.setInt(i,(new Integer(data)).intValue());
        }
        else if( (colType == Types.NUMERIC) )
        {
            // NUMERIC is bound as a long, so "42" becomes setLong(i, 42). The archive IID and both
            // release numbers are bound this way too.
            if(data.equals("<<[NULL]>>"))
                stmt.setNull(i,Types.NUMERIC);
            else
                stmt.setLong(i,(new Long(data)).longValue());
        }
        else if( (colType == Types.DOUBLE) || (colType == Types.DECIMAL) || (colType == Types.FLOAT) )
        {
            if(data.equals("<<[NULL]>>"))
                stmt.setNull(i,Types.DOUBLE);
            else
                stmt.setDouble(i,(new Double(data)).doubleValue());
        }
        else if (colType == Types.VARCHAR)
        {
            if(data.equals("<<[NULL]>>"))
                stmt.setNull(i,Types.VARCHAR);
            else
                stmt.setString(i,data);
        }
        else if (colType == Types.CHAR)
        {
            if(data.equals("<<[NULL]>>"))
                stmt.setNull(i,Types.CHAR);
            else
                stmt.setString(i,data);
        }
        else if (colType == Types.DATE)
        {
            if(data.equals("<<[NULL]>>"))
                stmt.setNull(i,Types.DATE);
            else
            {
                // Parsed with the same inherited sdf that getColData formatted with, so the string
                // converts back to a date.
                java.util.Date data2 = sdf.parse(data);
                stmt.setDate(i,new java.sql.Date(data2.getTime()));
            }
        }
        else if (colType == Types.CLOB)
        {     
            // CLOB text is unescaped and bound as bytes in the platform default charset.
            if(data.equals("<<[NULL]>>"))
                stmt.setNull(i,Types.CLOB);
            else
                stmt.setBytes(i,DataConversion.unescape(data).getBytes());
        }
        else if (colType == Types.BLOB)
        {
            if(data.equals("<<[NULL]>>"))
                stmt.setNull(i,Types.BLOB);
            else
            {
                // BLOB text is unescaped and encoded with the file.encoding system property, as
                // updateRowBlob also does.
                byte [] bytes = DataConversion.unescape(data).getBytes(System.getProperty("file.encoding"));
                java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(bytes);
                stmt.setBinaryStream(i, byteStream, bytes.length);
                // Closing a ByteArrayInputStream has no effect, so the bound stream stays readable
                // when the statement executes.
                byteStream.close();
            }
        }
        else if( (colType == java.sql.Types.TIMESTAMP) )
        {
            if(data.equals("<<[NULL]>>"))
                stmt.setNull(i,Types.TIMESTAMP);
            else
            {
                java.util.Date data2 = sdf.parse(data);
                stmt.setTimestamp(i,new java.sql.Timestamp(data2.getTime()));
            }
        }
        else  
        {
            if(data.equals("<<[NULL]>>"))
                stmt.setNull(i,Types.BINARY);
            else
            {
                byte [] bytes = DataConversion.unescape(data).getBytes();
                java.io.ByteArrayInputStream byteStream = new java.io.ByteArrayInputStream(bytes);
                stmt.setBinaryStream(i, byteStream, bytes.length);
                byteStream.close();
            }
        }
       
        
    }
    
    /**
      * Initialize this class
      */
    public void init()
    {
        // Builds a new map on each call. Keys and values are the same names, and publishTable
        // matches the keys with exact case.
        baseWithNoArchiveMap = new HashMap();
        baseWithNoArchiveMap.put(DTS_AUTHORITY_TABLE_STR,DTS_AUTHORITY_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_NAMESPACE_TABLE_STR,DTS_NAMESPACE_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_VERSION_TABLE_STR,DTS_VERSION_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_CONTENT_LICENSE_TABLE_STR,DTS_CONTENT_LICENSE_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_DIRECT_SUPS_PLUS_TABLE_STR,DTS_DIRECT_SUPS_PLUS_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_NS1_TABLE_STR,DTS_NS1_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_SEARCH_INDEX_TABLE_STR,DTS_SEARCH_INDEX_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_SEARCH_INDEX_SPEC_TABLE_STR,DTS_SEARCH_INDEX_SPEC_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_NAMESPACE_LINKAGE_TABLE_STR,DTS_NAMESPACE_LINKAGE_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_NAMESPACE_ITEM_SEQUENCE_STR,DTS_NAMESPACE_ITEM_SEQUENCE_STR);
        baseWithNoArchiveMap.put(DTS_NAMESPACE_ITEM_SEQ_STR,DTS_NAMESPACE_ITEM_SEQ_STR);
    }
}
