package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.xml.XmlUtilities;
import com.eltelor.dts.db.admin.DBContext;
import com.eltelor.dts.db.admin.DbContentMgr;
import com.eltelor.dts.db.admin.ResumeController;
import com.eltelor.dts.db.admin.data.DataConversion;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.OracleResultSet;

/** deletes rows of a sql table read from flat delimited format	*/

public class TableDeleter
{
	protected static LogConfigLoader logConfig = null;

	private String CON_TYPE = null;

	/**
	 * The pattern is used for both "date" and "timestamp" columns. SimpleDateFormat is not
	 * thread-safe, so each instance keeps its own.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");  // ISO format

	/**
	 * Maps column name to its header type string.
	 */
	protected Hashtable headerMap = new Hashtable();  /** stores header information with their data types */

	protected Vector headerVec = new Vector();  /** vector of entire header information */

	protected Vector baseHeaderVec = new Vector();  /** vector of base table header information */

	protected String[] cols = null;  /** array of columns from header information */

	protected String[] coltypes = null;  /** array of col types from header information */

	protected String delimiter = "";   /**delimiter for parsing data row */

	protected Reader reader = null;

	private PreparedStatement retireStatment = null; /** prepared statement for retiring rows */

	private PreparedStatement baseDeleteStatement = null;  /** prepared statement for deleting base table rows */

	private boolean separateBaseTable = false;  /** true when base table rows are deleted from a table other than the archive */

	/** big con prop tables, handled separately */
	private String DTS_BIG_CON_PROP_ARCH = "DTS_BIG_CON_PROP_ARCH";
	private String DTS_BIG_CONCEPT_PROPERTY = "DTS_BIG_CONCEPT_PROPERTY";

	/** common archive table columns */
	private String ARCHIVE_IID_COLUMN = "archive_iid";
	private String VERSION_IN_COLUMN = "version_in";
	private String VERSION_OUT_COLUMN	= "version_out";

	private DBContext cxt;
	/**constructor*/
	public TableDeleter ()
	{
 		init();
	}

	/**
	 * * constructor
	 * @param reader		Reader Instance
	 */
	public TableDeleter (Reader reader)
	{
	    	this.reader = reader;
     	init();
	}

	/**
 	 * set BufferedReader to loader
 	 * @param reader		data source buffer which contained table data
 	 */
 	public void setReader(Reader reader)
 	{
 		this.reader = reader;
  	}

	/** returns the BufferredReader Object used for data retriveal */
 	public Reader getReader() {

		return reader;
	}

 	/**
  	* sets delimiter for parsing data
  	* @param delimiter	the delimiter used in parsing the data
  	*/
  	public void setDelimiter(String delimiter)
  	{
  		this.delimiter = delimiter;
  	}

  	/**
  	* gets delimiter for parsing data
  	*/
 	public String getDelimiter()
 	{
  		return delimiter;
  	}

  	/**
 	 * Base initializations */
 	public void init()
 	{
 	}


	/**
	reads rows in output format from BufferedReader and deletes them from the table
	@param conn	java.sql.Connection instance
	@param table  table name
	@param sqlRetStat sqlRetStat: retiresql
	@param  baseTable	baseTable name
	@param  baseTabsql baseTable retiresql
	@param	newVersion	new version in column value
	@param controller resume controller
	@return  long number of deleted rows
	@exception  SQLException, IOException Exception
	*/
	public long deleteTable(Connection conn, String table, String sqlRetStat, String baseTable, String baseTabsql,
													long newVersion, ResumeController controller) throws SQLException, IOException, Exception
	{
		String line = "";
		long count = 0;

		boolean headersRead = false;

		long st = System.currentTimeMillis();
		int lineNo = 0;
		boolean stmtInit = false;
		cxt = controller.getDBContext();
		separateBaseTable = baseTable != null && !baseTable.equals("");

		//if table is finished
		 if(!controller.resumeTable())
		 	return 0;

		//resume
		int lastDeleteLineNum = controller.getLastImportLineNumber();
		try
		{
			if(reader != null)
			{
				//replace data version
				if(sqlRetStat.indexOf("[[NEW_VERSION_IN]]") != -1)
					sqlRetStat = DataConversion.replace(sqlRetStat, "[[NEW_VERSION_IN]]", String.valueOf(newVersion));

				while(reader.ready())
				{
					line = ((BufferedReader)reader).readLine();

					// Empty lines are skipped before lineNo is incremented, so resume positions
					// count only non-empty lines.
					if(line == null || line.equals(""))
						continue;

					lineNo++;

					if(headersRead)
					{
						//resume?
						if(lineNo > lastDeleteLineNum + 1)
						{
							// Statements are prepared only once the first line past the resume
							// point is reached. A file that was already fully processed prepares
							// none.
							if(!stmtInit)
							{
										prepareStatements(conn, sqlRetStat, baseTable, baseTabsql, true); //flag for import statement
										stmtInit = true;
							}

							//if base table is null, retire will be in base table.
							if(baseTable != null && !baseTable.equals(""))
							{
								//retire table data
								preDeleteWork(conn, table, "");
								retireArchiveRow(conn, line, table, newVersion, sqlRetStat);
								postDeleteWork(conn, table, "");
								count++;

								//delete base table
 								preDeleteWork(conn, "", baseTable);
 								deleteBaseTableRow(conn, line, baseTable, baseTabsql);
 								postDeleteWork(conn, "", baseTable);
								// With a base table each line counts twice, once for the retire
								// and once for the delete. The commit below then fires every 500
								// lines instead of every 1000.
								count++;
							}
							else
							{
								preDeleteWork(conn, "", table);
								deleteBaseTableRow(conn, line, table, baseTabsql);
								postDeleteWork(conn, "", table);
								count++;
							}

							// Commit comes before updateStatus, so the stored position never
							// covers lines whose work was not committed.
							if(count % 1000 == 0)
							{
									Categories.dataDb().info("Deleted " + table + " + " + baseTable + " rows : # " + count + " in " + (System.currentTimeMillis() - st) / 1000 + " secs");

									// commit
									conn.commit();

									//update resume table for status of table import
									controller.updateStatus(lineNo - 1);
							}
						}
					}
					else
					{
						//read for the headers first
						headersRead = getHeaders(line);

						// A header line with no col[type] token stops reading. The commit and
						// updateStatus(0) below still run.
						if(!headersRead)
								break;
					}
				}  /* end while */

				//commit
				conn.commit();

				//log
				Categories.dataDb().info("Total rows deleted from table " + table + " + " + baseTable + " : " + count + " in " + (System.currentTimeMillis() - st) / 1000 + " secs");

				//update resume table for status of table import
				controller.updateStatus(lineNo - 1);
			}
		}
		catch(SQLException sqle)
		{
			Categories.dataDb().error("Error occured (SQLException) while deleting line #[" + lineNo + "] of table " + table, sqle);
			// Rollback discards everything since the last periodic commit. The resume position
			// still points at that commit, so a rerun repeats exactly those lines.
			rollbackTransaction(conn);
			throw sqle;
		}
		catch( IOException oe)
		{
			Categories.dataDb().error("Error occured (IOException) while  deleting line #[" + lineNo + "] of table " + table, oe);
			rollbackTransaction(conn);
			throw oe;
		}
		catch(Exception e)
		{
			Categories.dataDb().error("Error occured (Exception) while  deleting line #[" + lineNo + "] of table " + table, e);
			rollbackTransaction(conn);
			throw e;
		}
		return count;
	}

	/** roll back transaction, throws SQL exception */
	private void rollbackTransaction(Connection conn) throws SQLException
	{
		if(conn != null)
		{
			conn.rollback();
			Categories.dataDb().info("Rollback on last transaction as exception handled.");
		}
	}

	/** retires a aechive row */
	private void retireArchiveRow(Connection conn, String line, String table, long newVersion, String retiSql) throws SQLException, Exception
	{
		// Rows of this table are not retired through retireStatment. They are copied into
		// TEMP_DELETED_BIG_CON_PROP instead. Only "oracle" and "sql2k" connections do anything; if
		// the type lookup fails, conType stays "" and the row is ignored.
		if(table.equalsIgnoreCase(DTS_BIG_CON_PROP_ARCH))
		{
			//get connection type
			String conType = "";
			try
			{
				conType = SQL.getConnType(conn);
			}
			catch(SQLException se)
			{
				Categories.dataDb().error("Cannot get connection type");
			}

			if(conType.equals("oracle"))
			{
				//set and get blob
				String[] row = parseRow(line);

				// row.length always equals the header column count. A header without exactly three
				// columns makes every line a no-op.
				if(row.length == 3)  //iid, version, blob
				{
					long iid = Long.parseLong(row[0]);
					long archive_version = Long.parseLong(row[1]);
					// Unlike the sql2k branch, the value is written without unescaping.
					byte[] buf = row[2].getBytes();

					// On Oracle the blob is written in two steps: insert an EMPTY_BLOB, then
					// reselect it FOR UPDATE and stream the bytes into it.
					PreparedStatement ps = conn.prepareStatement("insert into TEMP_DELETED_BIG_CON_PROP values (?,?,EMPTY_BLOB())");

					try{
						//set ids
						ps.setLong(1, iid);
						ps.setLong(2, archive_version);

						//insert empty blob
						ps.executeUpdate();
					}
					finally{
						ps.close();
					}

					// The inserted row stays in the current transaction and is committed with
					// the periodic commit.
					conn.setAutoCommit(false);

					// The row is found by zero blob length, so only the row just inserted should
					// have an empty value. The first match gets the bytes.
					String selectSql = "select value from TEMP_DELETED_BIG_CON_PROP where DBMS_LOB.GETLENGTH(value) = 0 FOR UPDATE";
					// select the row with EMPTY_BLOB()
					ps = conn.prepareStatement(selectSql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

					try{
						ResultSet rs = ps.executeQuery();

						 if (rs.next())
						 {
							//get blob object
							OracleResultSet oracleRS = (OracleResultSet)rs;
							oracle.sql.BLOB blob = oracleRS.getBLOB(1);

							// Open the BLOB in read-write mode and get the output stream
							OutputStream outstr = blob.getBinaryOutputStream(0L);

							//write
							try{
								outstr.write(buf, 0, buf.length);
								outstr.close();
							}catch(IOException ioe)
							{
									Categories.dataDb().error("Unable to write big property.", ioe);
									throw ioe;
							}

							rs.close();
						}
					}
					finally{
						ps.close();
					}
				}
			}


			if(conType.equals("sql2k"))
			{
				//set and get blob	(values are backslaced)
				String[] row = parseRow(line);

				if(row.length == 3)  //iid, version, blob
				{
					long iid = Long.parseLong(row[0]);
					long archive_version = Long.parseLong(row[1]);

					PreparedStatement ps = conn.prepareStatement( "insert into TEMP_DELETED_BIG_CON_PROP values (?,?,?)");

					try{
						//set ids
						ps.setLong(1, iid);
						ps.setLong(2, archive_version);

						//insert blob
						row[2] = DataConversion.unescape(row[2]);
						byte[] buf = row[2].getBytes();

						ByteArrayInputStream bis = new ByteArrayInputStream(buf);
						ps.setBinaryStream(3, bis, buf.length);
						ps.executeUpdate();
						bis.close();
					}
					finally{
						ps.close();
					}
				}
			}
			return;
		}

		// For schema 3.2 the role type archive row is retired by an update whose where clause
		// matches every non-null column value. version_out is set directly from newVersion, and
		// sqlRetStat is not used.
		if(table.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") && DbContentMgr.SCHEMA_VERSION.equals("3.2"))
		{
			String[] row = parseRow(line);
			String suffix = "";
			String updateSql = "update " + table + " set version_out = " + String.valueOf(newVersion);
			String[] updRow = null;
			// Only a nine-column header is handled; the ninth column is left out of the match. Any
			// other header size leaves the row untouched.
			if(row.length == 9)  //drop the last column
			{
					updRow = new String[row.length - 1];
					for(int i = 0; i < updRow.length; i++)
						updRow[i] = row[i];
			}

			//create query and exe
			if(updRow != null)
				makeAndExecuteQuery(conn, updateSql, suffix, cols, coltypes, updRow);
		}
		else
			updateRow(retireStatment, line, table, conn);
	}

	/** delete a base table row */
	private void deleteBaseTableRow(Connection conn, String line, String baseTable, String sql) throws SQLException, Exception
	{

		// Rows are never deleted from DTS_BIG_CONCEPT_PROPERTY, yet the caller still counts them.
		if(baseTable.equalsIgnoreCase(DTS_BIG_CONCEPT_PROPERTY))
		{
			//big prop is not deleted from DTS_BIG_CONCEPT_PROPERTY
			return;
		}

		if(baseTable.equalsIgnoreCase("DTS_ROLE_TYPE") && DbContentMgr.SCHEMA_VERSION.equals("3.2"))
		{
			// parseBaseTableRow omits version_in and version_out, so this array has baseHeaderVec
			// size.
			String[] row = parseBaseTableRow(line);
			String[] baseCols = new String[baseHeaderVec.size()];
			String[] baseTypes = new String[baseCols.length];
			for(int i = 0; i < baseCols.length; i++)
			{
				baseCols[i] = (String) baseHeaderVec.elementAt(i);
				baseTypes[i] = (String) headerMap.get(baseCols[i]);
			}
			String baseUpdateSql = "delete from " + baseTable + " ";
			String suffix = "";
			String[] updRow = null;
			if(row.length == 9)  //drop the last column
			{
					updRow = new String[row.length - 1];
					for(int i = 0; i < updRow.length; i++)
						updRow[i] = row[i];
			}

			//create query and exe
			if(updRow != null)
				makeAndExecuteQuery(conn, baseUpdateSql, suffix, baseCols, baseTypes, updRow);
		}
		else if(separateBaseTable)
			updateBaseRow(baseDeleteStatement, line);
		else
			updateRow(baseDeleteStatement, line, baseTable, conn);
	}

	/** binds a base table row (version columns dropped) and executes the statement */
	private void updateBaseRow(PreparedStatement ps, String line) throws SQLException, Exception
	{
		String[] row = parseBaseTableRow(line);
		for(int i = 0; i < row.length; i++)
		{
			String type = (String) headerMap.get(baseHeaderVec.elementAt(i));
			if(row[i] != null && !row[i].equals("<<[NULL]>>"))
				setData(ps, type, i+1, row[i]);
			else
				setData(ps, type, i+1, null);
		}
		ps.executeUpdate();
	}




	/* update handler */

	/** updated a given row */
	private void updateRow(PreparedStatement ps, String line, String table, Connection conn) throws SQLException, Exception
	{
		String[] row;
		row = parseRow(line);

	 	// The i-th field binds to parameter i+1 with the type of the i-th header column. The
	 	// placeholders in the supplied SQL must follow the file's column order.
	 	for ( int i = 0; i < row.length; i++)
	 	{

	 		// make sure we have data type here

	  		String colstr = (String)headerVec.elementAt(i);
	 		String type = (String) headerMap.get(colstr);

	 		// The literal "<<[NULL]>>" and missing trailing fields are both bound as SQL null.
	 		if(row[i] != null && !row[i].equals("<<[NULL]>>"))
	  			setData(ps, type, i+1, row[i]);
	 		else
	 			setData(ps, type, i+1, null);
	 	}

	 	ps.executeUpdate();

	}


 	/** create update query */
 	private void makeAndExecuteQuery(Connection conn, String sql, String suffix, String[] cols, String[] coltypes, String[] baseTabRow) throws SQLException
 	{
 		String clause = "";

  		String sqlStmt = sql + " where ";

 		for(int i = 0;i < baseTabRow.length; i++)
 		{
 			// Header names are concatenated into the SQL text, so each must pass checkColumnName
 			// first.
 			checkColumnName(cols[i]);

        	//non-null value
 			if(baseTabRow[i] != null && !baseTabRow[i].equals("<<[NULL]>>"))
  				sqlStmt += cols[i] + " = ? ";
        	else
            	sqlStmt += cols[i] + " IS NULL ";

           	if(i < baseTabRow.length - 1)
      			sqlStmt += " and ";
 		}

  		//add suffix
    	sqlStmt += suffix;

     	Categories.dataDb().debug("Executing: [" + sqlStmt + "]");

     	// create statement and execute
    	PreparedStatement stmt = conn.prepareStatement(sqlStmt);

    	try{
    		// num advances only for non-null values, keeping parameter numbers aligned with the
    		// "?" markers built above.
    		int num = 1;
    		for(int i = 0; i < baseTabRow.length; i++)
    		{
    			if(baseTabRow[i] != null && !baseTabRow[i].equals("<<[NULL]>>"))
    			{
    				try{
    					setData(stmt, coltypes[i], num++, baseTabRow[i]);
    				}catch(ParseException pe){
    					throw new SQLException(pe.getMessage());
    				}
    			}
    		}
    		stmt.executeUpdate();
     	}finally{
      		stmt.close();
     	}
    }

    /** verifies that a header column name is a plain sql identifier */
    private void checkColumnName(String col) throws SQLException
    {
    	// Only letters, digits, '_', '$' and '#' are accepted. null or empty names are rejected.
    	if(col == null || col.length() == 0)
    		throw new SQLException("Invalid column name: " + col);
    	for(int k = 0; k < col.length(); k++)
    	{
    		char c = col.charAt(k);
    		if(!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#')
    			throw new SQLException("Invalid column name: " + col);
    	}
    }

    /** retrieve the headers for the table */
    private boolean  getHeaders(String line) throws Exception
      	{
 	  /* retrieve headers */
         parseHeader(line);

   		if(headerVec.size() == 0)
 		{
					Categories.dataDb().error("No header information present in the data file!. Cannot delete without headers.");
			return false;
  		}

   		//get base table headers
 		//since base table does not need version in
 		baseHeaderVec = new Vector();
       	for(int i = 0; i < headerVec.size(); i++)
		{
 				String col = (String) headerVec.elementAt(i);

 				// The match on version_in and version_out is case-insensitive.
 				if(!col.equalsIgnoreCase(VERSION_IN_COLUMN) && !col.equalsIgnoreCase(VERSION_OUT_COLUMN))
 					baseHeaderVec.addElement(col);
    	}

  		return true;
 	}


	/** write helper */

	/** replaces single quotes to match oracle syntax. Note:: this is an oracle syntax
	@param data source string
	@return String string with single quotes replaced
	*/
	private String replaceChars(final String data)
	{
  		return XmlUtilities.replace(data, '\'', "''");
	}


	/** sets a typed value (or null) on the prepared statement */
	protected void setData(PreparedStatement ps, String type, int num, String data) throws SQLException, ParseException
	{
		// type is the bracketed text from the header, for example "number". Any unrecognised type
		// is bound as unescaped raw bytes.
		if(type.equals("number"))
		{
				if(data == null)
					ps.setNull(num, java.sql.Types.NUMERIC);
				else
					ps.setLong(num, (new Long(data)).longValue());
		}
		else if(type.equals("double"))
		{
			if( data == null)
				ps.setNull(num, java.sql.Types.DOUBLE);
			else
			{
 				ps.setDouble(num, (new Double(data)).doubleValue());
			}
		}
		else if(type.equals("string"))
		{
				if(data == null)
					ps.setNull(num, java.sql.Types.VARCHAR);
				else
			ps.setString(num, DataConversion.unescape(data));
		}
		else if(type.equals("date"))
		{
				if(data == null)
					ps.setNull(num, java.sql.Types.DATE);
				else
				{
					//conver to date
					java.util.Date dt = sdf.parse(data);
					ps.setDate(num, new java.sql.Date(dt.getTime()));
				}
		}
		else if(type.equals("clob"))
		{
			if(data == null)
					ps.setNull(num, java.sql.Types.CLOB);
				else
			{
				ps.setBytes(num, data.getBytes());
			}
		}
		else if(type.equals("blob"))
		{
			if(data == null)
					ps.setNull(num, java.sql.Types.BLOB);
			else
			{
				ps.setBytes(num, data.getBytes());
			  }
   		}
  		else if(type.equals("timestamp"))
 		{
 			if(data == null)
 					ps.setNull(num, java.sql.Types.TIMESTAMP);
 				else
 				{
 					//convert to timestamp
 					java.util.Date dt = sdf.parse(data);
 					Timestamp ts = new Timestamp(dt.getTime());
 					ps.setTimestamp(num, ts);
 				}
  		}
  		else
  		{
 			if(data == null)
 					ps.setNull(num, java.sql.Types.BINARY);
 				else
 				ps.setBytes(num, DataConversion.unescape(data).getBytes());
 		}


	}


	/* prehook  */
	protected void preDeleteWork(Connection conn, String archiveTable, String baseTable) throws Exception
	{}

	/* posthook  */
	protected void postDeleteWork(Connection conn, String archiveTable, String baseTable) throws Exception
	{}




	/* parsing */

	/**returns a connection Type (CON_TYPE)*/
   	private String getConnType(Connection conn) throws Exception
   	{
	   	if(CON_TYPE == null)
  		  	CON_TYPE = SQL.getConnType(conn);
   		return CON_TYPE;
  	}

	/**
  	* parse header information from input String based on delimiter used
  	* @param line  String to be parsed
  	*/
  	protected void parseHeader(String line) throws Exception
  	{
   		// StringTokenizer treats each delimiter character as a separator and collapses runs of
   		// them. Empty fields disappear, so a null value must be written as "<<[NULL]>>".
   		StringTokenizer st = new StringTokenizer(line, delimiter);

  		int i=0;

   		Categories.dataDb().debug("Retreiving Table Header Information :");
   		String token;

   		while(st.hasMoreTokens())
   		{
    		token = st.nextToken();

           	//get header, format should be col[type]
    		int pos = token.indexOf("[");

  			if(pos  != -1)
   			{
				String name = token.substring(0,pos);
				String type =token.substring(pos+1, token.length()-1);

				// Entries are added to whatever earlier calls left in headerMap and headerVec.
				headerMap.put(name, type);
				headerVec.addElement(name);

				Categories.dataDb().debug("Found header - " + name + " with type " + type);
			}
		}

		//cols and col type

		 int sz = headerVec.size();
		cols = new String[sz];
		coltypes = new String[sz];

  		for(i = 0; i < sz; i++)
   		{
 			String colname = (String) headerVec.elementAt(i);
			cols[i] = colname;

			colname = (String) headerMap.get(colname);
			coltypes[i] = colname;
		}

     }

	/** parse each row for importing data into the table */
  	protected String[] parseRow(String line) throws Exception
   	{
    	// The array has one slot per header column. A line with more fields than headers throws
    	// ArrayIndexOutOfBoundsException, and fewer leaves trailing nulls.
    	String[] row = new String[headerVec.size()];
    	String[] values = DelimitedFormat.splitRow(line, delimiter);
    	System.arraycopy(values, 0, row, 0, values.length);
    	return row;
     }

	/** parses data for base table */
	protected String[] parseBaseTableRow(String line)  throws Exception
	{
	  String[] row = new String[baseHeaderVec.size()];

		String[] values = DelimitedFormat.splitRow(line, delimiter);

		int i=0, j=0;
		String token , colstr;

		for(int v = 0; v < values.length; v++)
		{
			token = values[v];

			// j walks the full header, so version columns are recognised by position and dropped.
			colstr = (String)headerVec.elementAt(j++);
			//skip version in & version out in base table
			if(colstr.equalsIgnoreCase(VERSION_IN_COLUMN) || colstr.equalsIgnoreCase(VERSION_OUT_COLUMN) )
				continue;

			row[i++] = token;
		}
		return row;
	}


   	/** prepared statement creation and out  */

   	/* creates a prepared statement */
   	private void prepareStatements(Connection conn, String sqlRetStat, String baseTable, String baseTabsql, boolean flag) throws SQLException
   	{
   		//retire statement
   		if(sqlRetStat != null && !sqlRetStat.equals(""))
		{
 				if(flag)
    					retireStatment = getImportStatement(conn, sqlRetStat);
				else
					retireStatment = conn.prepareStatement(sqlRetStat);
				}

 		//base table statement
   		if(baseTabsql != null && !baseTabsql.equals(""))
   		{
 				if(flag)
    					baseDeleteStatement = getImportStatement(conn, baseTabsql);
 				else
     					baseDeleteStatement =  conn.prepareStatement(baseTabsql);
			}
		}

    /** parses columns from an sql query  and adds to a list*/
   	private List getFieldsFromStatement( String sqlStmt)
   	{
    	List querycols = new ArrayList();

    	String sqlStatementUP = sqlStmt.toUpperCase();
       	int wherePos = sqlStatementUP.indexOf("WHERE");

   		String sqlSufix = sqlStatementUP.substring(wherePos + 5,sqlStatementUP.length());
    	StringTokenizer st = new StringTokenizer(sqlSufix);
   		String token;

     	while(st.hasMoreTokens())
   		{
    		token = st.nextToken();

  			if(token.equalsIgnoreCase("AND") || token.equalsIgnoreCase("?") || token.equalsIgnoreCase("="))
   				continue;

  			querycols.add(token.trim());
 		}

    	return querycols;
   	}


   	/** create a preparestatement using the given sql query */
   	private PreparedStatement getImportStatement(Connection conn, String sql) throws SQLException
   	{
		PreparedStatement ps = conn.prepareStatement(sql);

		// With Oracle update batching, the driver sends executions in groups of this size. A
		// commit sends any that are pending.
		int batchSize = 1000;

		//set exec batch
		if(SQL.getConnType(conn).equals("oracle") && ps.isWrapperFor(oracle.jdbc.OraclePreparedStatement.class))
   			ps.unwrap(oracle.jdbc.OraclePreparedStatement.class).setExecuteBatch(batchSize);

  		return ps;
   	}


    /** clean up after import process */
	public void cleanup() throws SQLException, IOException
	{
			 // The caller must call this after deleteTable, because the statements stay open
			 // across lines.
			 if (retireStatment != null)
				retireStatment.close();

			 if(baseDeleteStatement != null)
				baseDeleteStatement.close();

		}


	/*test main for code in progress*/
	public static void main(String[] args)
	{
		  try {
		    String username = "dts30";
		    String password = "<password>";
		    String host = "localhost";  // your host here
		    int port = 1521;
		    String sid = "ORCL";

		    //table
		      String tabName =	"DTS_INDEXABLE_CON_PROP_ARCHIVE";
		      String importsql =	 "insert into " + tabName + " values (?,?,?,?,?,?,?)";

		     //import
                  Connection conn = SQL.getConnection(username, password, host, port, sid);

                  if(conn != null)
		     {
                 		 conn.setAutoCommit(false);

                        //read file
                        BufferedReader bufreader = new BufferedReader(new FileReader(tabName + ".txt"));

						//get loader
                        TableDeleter loader = new TableDeleter();

                        //set logs
						loader.initLogger();

						//set data source
  						loader.setReader(bufreader);

						//set delimiter
						loader.setDelimiter("\t");

						bufreader.close();

						conn.close();
                  }
		  }
		  	catch(Exception e)
		  	{
		    		e.printStackTrace();
		  	}
		  System.out.println("Finished importing table.");
	}


	// log4j init

	public void initLogger()
	{
		logCfgLoader().loadDefault();
	}

	//=================================================== LOG ==================================================//
	protected LogConfigLoader logCfgLoader()
	{
		// A single loader is created lazily and shared by all instances.
		if (logConfig == null) logConfig = new LogConfigLoader("dbloadlog.xml",TableDeleter.class);
		return logConfig;
	}
}
