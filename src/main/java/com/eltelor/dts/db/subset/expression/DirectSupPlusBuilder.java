/*
 * Rebuilds the DIRECT_SUPS_PLUS rows (con, sup pairs) of one namespace from dts_direct_sups.
 * buildSups reads the connection type and runs an Oracle or an SQL Server path. Each path deletes
 * the namespace's old rows by GID range, creates a work table named with a clock suffix, and fills
 * it with (concept, ancestor) pairs for concepts that are themselves superconcepts. It then
 * indexes that table and calls createDirectSupsPlus, which merges direct pairs with pairs derived
 * through the work table and drops it. The work-table name is a field that buildSups sets, so the
 * compute methods only work after buildSups has run.
 */
package com.eltelor.dts.db.subset.expression;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OraclePreparedStatement;

/**
 * The constructor fixes the connection and both namespace ids; tempTable and targetType are
 * overwritten on every buildSups call.
 */
public class DirectSupPlusBuilder 
{
    private Connection targetConn 		= null;
    /**
     * Namespace being rebuilt; values below NAMESPACE_ID_MIN_THRESHOLD drop the namespace_id
     * filter from most queries, so those queries read all of dts_direct_sups.
     */
    private int nameSpaceId 		= -1;
    /**
     * Second namespace: the SQL Server level queries accept its rows, and its GID range bounds the
     * existing DIRECT_SUPS_PLUS sup values used in the third union branch of createDirectSupsPlus.
     */
    private int baseNamespaceId 		= -1;
    /**
     * Only a prefix until buildSups appends the millisecond clock, giving a per-run work table
     * name such as DSP_ followed by digits.
     */
    private String tempTable		= "DSP_";

	/**
	 * Namespace ids of 1 or more add a namespace_id condition to the queries; 0 or negative ids
	 * run them unfiltered.
	 */
	public static final int NAMESPACE_ID_MIN_THRESHOLD = 1;

    
    /**
     * Separator between the lines of the generated INSERT in createDirectSupsPlus.
     */
    private static final String ENDLINE = System.getProperty ("line.separator");
   
    
	/**
	 * Connection type string from SQL.getConnType; only "oracle" and "sql2k" lead to any work.
	 */
	private String targetType = "";
	
    public DirectSupPlusBuilder(Connection targetConn, int nameSpaceId, int baseNamespaceId
    							) {
        this.targetConn = targetConn;
        this.nameSpaceId = nameSpaceId;
        this.baseNamespaceId = baseNamespaceId;
    }
    

    /**
     * Entry point: names the work table, then dispatches on the connection type. For a type other
     * than the two handled, nothing is deleted or inserted.
     */
    public void buildSups() throws SQLException {
        Categories.dataDb().debug("*** Rebuilding DIRECT_SUPS_PLUS entries for namespace [" + this.nameSpaceId + "]..." );
		// Determine the database type
        targetType = SQL.getConnType(targetConn);  
		// The table name must be set before either build path runs, because every later method
		// reads tempTable.
		tempTable = tempTable + System.currentTimeMillis();
		
		if (targetType.equals("oracle")) {
			buildSupsOracle();
		} else if (targetType.equals("sql2k")) {
			buildSupsSQL2000();
		}         
    }
    
    /**
     * Writes the final rows with one INSERT over a UNION of three selects, so duplicate pairs from
     * the branches collapse before insertion. It runs after the work table is filled and indexed,
     * and it drops that table afterwards.
     */
    private void createDirectSupsPlus() throws SQLException
    {
		String SQLstat = "";
		int rows = 0;
		Statement statement = targetConn.createStatement();
		
		// In each array, element 0 is used as the lower bound and element 1 as the upper bound of
		// a GID range.
		long[] maxMinGids = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, false);
		long[] maxMinGids2 = GidGenerator.getNamespaceMaxAndMinGID(baseNamespaceId, false);
		
		long t1 = System.currentTimeMillis();
		Categories.dataDb().debug("Copying data from " + tempTable + " into DIRECT_SUPS_PLUS.. ");
		
        // Branch 1 copies every direct (concept, superconcept) pair, limited to the namespace when
        // its id is at least the threshold.
        SQLstat = "insert into DIRECT_SUPS_PLUS (con, sup) "+ENDLINE;
        SQLstat += "  SELECT ds.concept_gid, ds.superconcept_gid "+ENDLINE;
        SQLstat += "    FROM dts_direct_sups ds "+ENDLINE;
		if( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD  ) {
        	SQLstat += " WHERE ds.namespace_id = " + nameSpaceId + ENDLINE;
        }
        SQLstat += "  UNION "+ENDLINE;
        // Branch 2 extends each direct pair by the work-table ancestors of its parent: a direct
        // pair (C, B) and a work row (B, A) yield (C, A). Leaf concepts, which never enter the
        // work table, gain their ancestors this way.
        SQLstat += "  SELECT ds.concept_gid, ds1.superconcept_gid "+ENDLINE;
        SQLstat += "    FROM dts_direct_sups ds, " + tempTable + " ds1 "+ENDLINE;
        SQLstat += "   WHERE ds.superconcept_gid = ds1.concept_gid "+ENDLINE;
        SQLstat += "   AND ( ds1.concept_gid >= " + maxMinGids[0] +" AND ds1.concept_gid <= " + maxMinGids[1] + " ) "+ENDLINE;
        SQLstat += "   AND ( ds1.superconcept_gid >= " + maxMinGids[0] +" AND ds1.superconcept_gid <= " + maxMinGids[1] + " ) "+ENDLINE;
        SQLstat += "  UNION "+ENDLINE;
        // Branch 3 extends existing DIRECT_SUPS_PLUS rows: a row (X, B), where B lies in the base
        // namespace's range, joined with a work row (B, A), where A lies in this namespace's
        // range, yields (X, A).
        SQLstat += "  SELECT ds.con, ds1.superconcept_gid "+ENDLINE;
        SQLstat += "    FROM direct_sups_plus ds, " + tempTable + " ds1 "+ENDLINE;
        SQLstat += "   WHERE ds.sup = ds1.concept_gid "+ENDLINE;
        SQLstat += "   AND ( ds1.concept_gid >= " + maxMinGids2[0] +" AND ds1.concept_gid <= " + maxMinGids2[1] + " ) "+ENDLINE;
        SQLstat += "   AND ( ds1.superconcept_gid >= " + maxMinGids[0] +" AND ds1.superconcept_gid <= " + maxMinGids[1] + " ) "+ENDLINE;
        // The statement is closed even if the INSERT fails; in that case the work table is not
        // dropped, because the drop comes after this block.
        try{   
     		rows = statement.executeUpdate(SQLstat);
		} finally {
			statement.close();			
		}		
		Categories.dataDb().debug("Done copying data [rows=" + rows + "] from " + tempTable + " into DIRECT_SUPS_PLUS in " + ((System.currentTimeMillis() - t1)/1000) + " secs ");   
        Categories.dataDb().debug("Dropping table " + tempTable + " .. ");   
        // Drops the work table, so a later call to createDirectSupsPlus without a new compute step
        // has no table to read.
        SQL.dropTable(targetConn, tempTable);
    }
    
    /**
     * Oracle path: clear old rows, recreate the work table with INTEGER columns, then compute
     * ancestors with hierarchical queries.
     */
    private void buildSupsOracle() throws SQLException
    {        
		// A leftover table with the same name is removed first, so createTable does not meet an
		// existing object.
		if (SQL.checkTableExists(targetConn, tempTable)){
			SQL.dropTable(targetConn, tempTable);
		}
		// Delete old data of this namespace from DIRECT_SUPS_PLUS
		deleteNamespaceObjects("DIRECT_SUPS_PLUS", "CON", this.nameSpaceId);
		deleteNamespaceObjects("DIRECT_SUPS_PLUS", "SUP", this.nameSpaceId);

		String CreateSQLStatement = "";
		CreateSQLStatement += " CONCEPT_GID            INTEGER NOT NULL, ";
		CreateSQLStatement += " SUPERCONCEPT_GID       INTEGER NOT NULL  ";
        SQL.createTable(this.targetConn, tempTable, CreateSQLStatement, true);
			
        Categories.dataDb().debug("Getting all superconcepts for namespace... " );
		computeParentsOracle();
    }   
    
    /**
     * SQL Server path: same clearing and work-table setup with NUMERIC(38,0) columns, followed by
     * the level-by-level ancestor computation.
     */
    private void buildSupsSQL2000() throws SQLException
    {        
    	deleteNamespaceObjects("DIRECT_SUPS_PLUS", "CON", this.nameSpaceId);
		deleteNamespaceObjects("DIRECT_SUPS_PLUS", "SUP", this.nameSpaceId);

		String CreateSQLStatement = "";
		CreateSQLStatement += " CONCEPT_GID       NUMERIC(38,0) NOT NULL, ";
		CreateSQLStatement += " SUPERCONCEPT_GID  NUMERIC(38,0) NOT NULL  ";
        SQL.createTable(this.targetConn, tempTable, CreateSQLStatement, true);
		
		computeParentsSQL2000();
    }  
    
    
    /**
     * Computes ancestors one depth level at a time. Level N holds each superconcept-concept
     * together with its N ancestors along one path; every level's pairs go into the DS1 table,
     * which is then copied distinct into the work table.
     */
    private void computeParentsSQL2000() throws SQLException
    {        
		String SQLstatement = "";
		Statement statement = targetConn.createStatement();
	        
	    int prev = 0;
	    
	    // Each name takes its own clock reading, so the three suffixes can differ. Each run gets
	    // its own table set.
	    String DS1NAME = "ds1_" + System.currentTimeMillis();
	    String DDSNAME = "dds_" + System.currentTimeMillis();
	    String LEVELNAME = "level_" + System.currentTimeMillis();

		try {
		    int level = 2;
		    boolean more_in_this_level = false;
		    int rows_added = 0;

		    Categories.app().info("Processing root concepts");

			// Initialize ds1	
		    SQL.dropTable(targetConn, DS1NAME);
		    SQLstatement = "create table " + DS1NAME + " (CONCEPT_GID  NUMERIC(38,0) , SUPERCONCEPT_GID  NUMERIC(38,0) )";
		    statement.executeUpdate(SQLstatement);

		    // Initialize table that will hold only concepts that are superconcepts...
		    SQL.dropTable(targetConn, DDSNAME);
			// SELECT INTO creates DDS holding every distinct positive superconcept GID in either
			// namespace; later steps keep only concepts listed here, so leaf concepts are
			// excluded.
			SQLstatement = "select distinct SUPERCONCEPT_GID into " + DDSNAME + " from dts_direct_sups ";
			SQLstatement += " where ( namespace_id = "+ nameSpaceId + " OR namespace_id = " + baseNamespaceId + ")";
			SQLstatement += " and superconcept_gid > 0 ";
		    statement.executeUpdate(SQLstatement);
		   
		    // Initialize Level 1 with the direct parents of concepts that are superconcepts
		    SQL.dropTable(targetConn, LEVELNAME + "1");
		    // Level 1 pairs each concept that is itself a superconcept with its direct parent as
		    // parent1.
		    SQLstatement = "select \tconcept_gid, superconcept_gid as parent1";
			SQLstatement += " into \t" + LEVELNAME + "1";
			SQLstatement += " from \tdts_direct_sups";
		    SQLstatement += " where \t";
			if( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD  ) {
				SQLstatement += " ( namespace_id = "+ nameSpaceId + " OR namespace_id = " + baseNamespaceId + " ) and";
			}
			SQLstatement += " \tconcept_gid in (select superconcept_gid from " + DDSNAME + ")";
			statement.executeUpdate(SQLstatement);

			// Dump level 1 into ds1. If any values, go on to the next level.
			if( getTableCount(LEVELNAME + 1) > 0 )
			{
			    // Level 1 pairs go straight into DS1, and a non-empty level 1 starts the loop at
			    // level 2.
			    SQLstatement = "insert into " + DS1NAME + " select CONCEPT_GID, parent1 from " + LEVELNAME + "1";
			    statement.executeUpdate(SQLstatement);
			    more_in_this_level = true;
			}
		 		    
		    // loop until there is no new data...
		    while( more_in_this_level )
		    {
					more_in_this_level = false;
					Categories.app().info("Processing " + LEVELNAME  + level + " concepts");
	
					// Initialize level N
					SQL.dropTable(targetConn, LEVELNAME + level);
					// Builds level N by joining children onto level N-1. The child's parent
					// becomes parent1, and the parent's parent1..parentN-1 shift to
					// parent2..parentN. For example, level 2 row (D, C, B) comes from level 1 row
					// (C, B) and a direct pair (D, C).
					SQLstatement = "select \tdts_direct_sups.concept_gid,"
						+ "        " + LEVELNAME + (level - 1) + ".concept_gid as parent1" ;
		
					// Runs level-1 times, so level N has N parent columns plus concept_gid.
					for( int j = 1; j < level; ++j ) {
					    SQLstatement += ", " + LEVELNAME + (level - 1) + ".parent" + j + " as parent" + (j + 1);
					}
			
					SQLstatement += " into    " + LEVELNAME + level;
					SQLstatement += " from    dts_direct_sups, " + LEVELNAME + (level - 1);
					SQLstatement += " where   dts_direct_sups.superconcept_gid = " + LEVELNAME + (level - 1) + ".concept_gid";
					if( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD  ){
						SQLstatement += " and ( dts_direct_sups.namespace_id = " + nameSpaceId + " OR dts_direct_sups.namespace_id = " + baseNamespaceId + " ) " ;	
					}	
					SQLstatement += " and     dts_direct_sups.concept_gid in (select superconcept_gid from " + DDSNAME + ")";
	
					// For SELECT INTO the count is only logged; continuation is decided by
					// getTableCount below.
					rows_added = statement.executeUpdate(SQLstatement);
		
					Categories.app().debug("Inserted " + rows_added + " concepts for level " + level);
			
					// Copy every parent column of this level into ds1
					if( getTableCount(LEVELNAME + level) > 0 )
					{
						// Every parent column becomes its own (concept, ancestor) row, so row (D,
						// C, B) adds (D, C) and (D, B).
						for( int i = 1; i <= level; ++i ) {
							SQLstatement = "insert into " + DS1NAME + " select concept_gid, parent" + i + " from " + LEVELNAME + level;
							statement.executeUpdate(SQLstatement);
						}
					    more_in_this_level = true;
					    level++;
					    continue;
					}
					
					// An empty level ends the loop without incrementing level, so level then names
					// the last table created, which is empty.
					more_in_this_level = false;
		    }

		    // roll everything from ds1 into the temp table
		    statement.executeUpdate("insert into " + tempTable + " select distinct * from " + DS1NAME + "");

			// Drop all of the temp tables
			SQL.dropTable(targetConn, DS1NAME);
		    SQL.dropTable(targetConn, DDSNAME);
	
		    // Drops level_1 through level_N; with levels 1 and 2 filled and level 3 empty, level
		    // is 3 and all three tables are dropped.
		    for( int j = 1; j <= level; ++j ) SQL.dropTable(targetConn, LEVELNAME + j);
		    
		} finally {
			statement.close();
		}	
		// Create indexes on temp table
		Categories.dataDb().debug("Building indexes on temp table ["+ tempTable +"]..." );

		// Indexes on both columns support the joins on concept_gid and superconcept_gid in
		// createDirectSupsPlus.
		SQL.createIndex(targetConn, "i_"+ tempTable + "__con", tempTable +"(concept_gid)", true );
		SQL.createIndex(targetConn, "i_"+ tempTable + "__sup", tempTable + "(superconcept_gid)", true );
		
        // The statement used above is already closed; createDirectSupsPlus opens its own and drops
        // the work table.
        createDirectSupsPlus();
    }
    
    
    /**
     * Fills the work table with one hierarchical INSERT per superconcept, running with autocommit
     * off and committing in blocks, then indexes the table and merges it into DIRECT_SUPS_PLUS.
     */
    private void computeParentsOracle() throws SQLException
    {
		String SQLstatement = "";
		Statement statement = null;
		PreparedStatement deleteStmt = null;
		// The caller's autocommit setting is saved so the finally block can restore it whatever
		// happens.
		boolean commitFlag = targetConn.getAutoCommit();
		targetConn.setAutoCommit(false);
		int rows = 0;

		try {
			statement = targetConn.createStatement();
			SQLstatement = "";
			// Driver query: each distinct positive superconcept GID, within the namespace when
			// filtering applies; one INSERT is run per row.
			SQLstatement = "SELECT DISTINCT superconcept_gid ";
			SQLstatement += "  FROM dts_direct_sups";			
			SQLstatement += " WHERE superconcept_gid > 0 ";		
			if( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD  ) {
				SQLstatement += " AND dts_direct_sups.namespace_id = " + nameSpaceId;	
			}				
			ResultSet rset = statement.executeQuery(SQLstatement );
			
			Categories.dataDb().debug("Done getting all superconcepts for namespace. " );
			Categories.dataDb().debug("Getting subconcepts for each superconcept..." );

			SQLstatement = "";
			// Both placeholders take the same superconcept GID: the first is stored as the
			// ancestor column, the second seeds START WITH.
			SQLstatement += "INSERT INTO " + tempTable + " " +  "\n";
			SQLstatement += "SELECT DISTINCT concept_gid, ? \n";
			SQLstatement += "  FROM dts_direct_sups d \n";
			SQLstatement += " WHERE concept_gid \n";
			// Keeps only descendants that are themselves superconcepts. In Oracle, WHERE
			// conditions of a hierarchical query are applied after CONNECT BY, so filtered rows
			// still lead on to their descendants.
			SQLstatement += " IN (SELECT ds.superconcept_gid FROM dts_direct_sups ds) \n";
			if( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD  ) {
				SQLstatement += " AND ( d.namespace_id = "+ nameSpaceId + " ) " + "\n";
			}
			// Walks downward from the rows whose parent is the given GID through all their
			// descendants, so each kept descendant D of S becomes a row (D, S).
			SQLstatement += " START WITH superconcept_gid = ? \n";
			SQLstatement += " CONNECT BY PRIOR concept_gid = superconcept_gid \n";
			
			// The insert statement comes from getInsertStatement, which on Oracle sets an execute
			// batch size of 1000 on it.
			deleteStmt = getInsertStatement(targetConn, SQLstatement );

			long t1 = System.currentTimeMillis();
			
			// Insert the subconcepts of one superconcept at a time, committing at intervals
			long superId = 0;

			// Commit interval: after every 1000 superconcepts processed, the pending inserts are
			// committed.
			int dinkCount = 1000;
			while (rset.next()) {
				superId = rset.getLong(1);

				deleteStmt.setLong(1, superId);
				deleteStmt.setLong(2, superId);
				deleteStmt.executeUpdate();
				// rows counts superconcepts processed, not rows inserted.
				rows++;
						
				if( rows % dinkCount == 0 ) {
					Categories.dataDb().debug("Working on DTS_DIRECT_SUPS row : # "+rows+" " +  ((System.currentTimeMillis() - t1)/1000) + " secs");
					targetConn.commit();
				}
			}
			 
			Categories.dataDb().debug("Finished working with DTS_DIRECT_SUPS parent : # "+rows+" " + ((System.currentTimeMillis() - t1)/1000) + " secs");
			// Final commit for the last partial block, e.g. the 500 superconcepts after 2500 when
			// there are 2500 in total.
			targetConn.commit();		
			rset.close();
					
		} finally {
			if (deleteStmt != null) deleteStmt.close();
			if (statement != null) statement.close();
			// Restores the saved autocommit mode, including after a failure.
			targetConn.setAutoCommit(commitFlag);
		}
		// Create indexes on temp table
		Categories.dataDb().debug("Building indexes on temp table ["+ tempTable +"]..." );

		SQL.createIndex(targetConn, "i_"+ tempTable + "__con", tempTable +"(CONCEPT_GID)", true );
		SQL.createIndex(targetConn, "i_"+ tempTable + "__sup", tempTable + "(SUPERCONCEPT_GID)", true );
		
		// Copy the computed parents into DIRECT_SUPS_PLUS
		createDirectSupsPlus();
	}
    
    
    
    

    /**
     * Earlier variant of the SQL Server level computation that uses fixed table names (ds1, dds,
     * levelN) and filters on nameSpaceId alone. It also does its own clearing, creates
     * DIRECT_SUPS_1 and commits at the end.
     */
    private void computeParentsSQL2000Old() throws SQLException
    {        
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "CON", this.nameSpaceId);
		deleteNamespaceObjects("DIRECT_SUPS_PLUS", "SUP", this.nameSpaceId);

		String CreateSQLStatement = "";
		CreateSQLStatement += " CONCEPT_GID       NUMERIC(38,0) NOT NULL, ";
		CreateSQLStatement += " SUPERCONCEPT_GID  NUMERIC(38,0) NOT NULL  ";
        SQL.createTable(this.targetConn, "DIRECT_SUPS_1", CreateSQLStatement, true);
		String SQLstatement = "";
		Statement statement = targetConn.createStatement();
		
	    int prev = 0;

		try {
		    int level = 2;
		    boolean more_in_this_level = false;

		    Categories.app().info("Processing root concepts");


			// Initialize ds1
		    SQL.dropTable(targetConn, "ds1");
		    SQLstatement = "create table ds1 (CONCEPT_GID  NUMERIC(38,0) , SUPERCONCEPT_GID  NUMERIC(38,0) )";
		    statement.executeUpdate(SQLstatement);

		    // Initialize table that will hold only concepts that are superconcepts...
		    SQL.dropTable(targetConn, "dds");
		    // Without namespace filtering, dds is built from this namespace's rows only;
		    // superconcepts from the base namespace are not included.
		    SQLstatement = "select distinct SUPERCONCEPT_GID into dds from dts_direct_sups where namespace_id = "+ nameSpaceId;               
		    statement.executeUpdate(SQLstatement);

		    // Initialize Level 1
		    SQL.dropTable(targetConn, "level1");
		    SQLstatement = "select \tconcept_gid, superconcept_gid as parent1\n"
			+ " into \tlevel1\n"
			+ " from \tdts_direct_sups\n"
			+ " where \t\n";
			if( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD  ) {
				SQLstatement += " namespace_id = "+ nameSpaceId + "\n";
			}
			SQLstatement += " and\tconcept_gid in (select superconcept_gid from dds)\n";
			statement.executeUpdate(SQLstatement);

			// Dump level 1 into ds1. If any values, go on to the next level.
			if( getTableCount("level1") > 0 )
			{
			    statement.executeUpdate("insert into ds1 select CONCEPT_GID, parent1 from level1");
			    more_in_this_level = true;
			}

		 	    
		    // loop until there is no new data...
		    while( more_in_this_level )
		    {
				// The flag is set back to true only when the new level has rows, so the first
				// empty level ends the loop.
				more_in_this_level = false;

				Categories.app().info("Processing level " + level + " concepts");

				// Initialize level N
				SQL.dropTable(targetConn, "level" + level);
					SQLstatement = "select \tdts_direct_sups.concept_gid,"
					+ "        level"+(level-1)+".concept_gid as parent1" ;

					for( int j = 1; j < level; ++j ) {
						SQLstatement += ", level" + (level - 1) + ".parent" + j + " as parent" + (j + 1);
					}

					SQLstatement += " into     level" + level
					+ " from    dts_direct_sups, level" + (level - 1)
					+ " where   dts_direct_sups.superconcept_gid = level" + (level - 1) + ".concept_gid";
					if( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD  ) {
						SQLstatement += " and dts_direct_sups.namespace_id = "+ nameSpaceId;
					}	
					SQLstatement += " and     dts_direct_sups.concept_gid in (select superconcept_gid from dds)";

				statement.executeUpdate(SQLstatement);

				// Copy every parent column of this level into ds1
				if( getTableCount("level" + level) > 0 )
				{
				    for( int i = 1; i <= level; ++i ) {
						statement.executeUpdate("insert into ds1 select concept_gid, parent" + i + " from level" + level);
				    }

				    more_in_this_level = true;
				    level++;
				}
		    }


		    // roll everything from ds1 into the temp table
		    statement.executeUpdate("insert into " + this.tempTable + " select distinct * from ds1");

			// Drop all of the temp tables
			SQL.dropTable(targetConn, "ds1");
		    SQL.dropTable(targetConn, "dds");

		    for( int j = 1; j <= level; ++j ) SQL.dropTable(targetConn, "level" + j);
		} finally {
			statement.close();
		}
			// The indexes go on direct_sups_1, while the computed pairs were inserted into
			// tempTable just above.
			SQL.createIndex(targetConn, "i_direct_sups_1__con", "direct_sups_1(concept_gid)", true );
			SQL.createIndex(targetConn, "i_direct_sups_1__sup", "direct_sups_1(superconcept_gid)", true );
			createDirectSupsPlus();
			targetConn.commit();
    }
    
	
	/**
	 * Oracle variant of the level-by-level approach, using CREATE TABLE plus INSERT ... SELECT in
	 * place of SELECT INTO, which Oracle does not provide for creating tables.
	 */
	private void computeParentsOracleTest() throws SQLException
    {        
		String SQLstatement = "";
		Statement statement = targetConn.createStatement();
        
	    int prev = 0;
	    
	    String DS1NAME = "ds1_" + System.currentTimeMillis();
	    String DDSNAME = "dds_" + System.currentTimeMillis();
	    String LEVELNAME = "level_" + System.currentTimeMillis();

		try {
		    int level = 2;
		    boolean more_in_this_level = false;

		    Categories.app().info("Processing root concepts");


			// Initialize ds1
		    SQL.dropTable(targetConn, DS1NAME);
			SQL.dropTable(targetConn, DDSNAME);
		    // Column types are INTEGER here, matching the work table created in buildSupsOracle.
		    SQLstatement = "create table " + DS1NAME + " (CONCEPT_GID  INTEGER, SUPERCONCEPT_GID INTEGER)";
		    statement.executeUpdate(SQLstatement);

		    // Initialize table that will hold only concepts that are superconcepts...
		    SQLstatement = "create table " + DDSNAME + " (SUPERCONCEPT_GID INTEGER)";
		    statement.executeUpdate(SQLstatement);
			SQLstatement = "insert into " + DDSNAME + "(SUPERCONCEPT_GID) ";
			SQLstatement += " select distinct SUPERCONCEPT_GID from dts_direct_sups where namespace_id = "+ nameSpaceId;               
		    statement.executeUpdate(SQLstatement);

		    // Initialize Level 1
		    SQL.dropTable(targetConn, LEVELNAME + "1");
			SQLstatement = "create table " + LEVELNAME + "1 " + " (CONCEPT_GID  INTEGER, parent1 INTEGER)";
		    statement.executeUpdate(SQLstatement);
		    SQLstatement = "insert into " + LEVELNAME + "1( concept_gid, parent1 )";
		    SQLstatement += " select \tconcept_gid, superconcept_gid as parent1";
		    SQLstatement += " from \tdts_direct_sups";
		    // Level 1 is seeded only from rows whose superconcept_gid equals 0, unlike the SQL
		    // Server path, which takes every superconcept-concept.
		    SQLstatement += " where \tsuperconcept_gid = 0";     
			if( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD  ) {
				SQLstatement += " AND ( namespace_id = "+ nameSpaceId + " OR namespace_id = " + baseNamespaceId + " ) ";
			}
		    SQLstatement += " and\tconcept_gid in (select superconcept_gid from " + DDSNAME + ")";
			statement.executeUpdate(SQLstatement);

			// Dump level 1 into ds1. If any values, go on to the next level.
			if( getTableCount(LEVELNAME +1) > 0 )
			{
			    statement.executeUpdate("insert into " + DS1NAME + "( concept_gid, superconcept_gid ) select CONCEPT_GID, parent1 from " + LEVELNAME + "1");
			    more_in_this_level = true;
			}
		 	    
		    // loop until there is no new data...
		    while( more_in_this_level )
		    {
				more_in_this_level = false;

				Categories.app().info("Processing " + LEVELNAME + level + " concepts");

				// Initialize level N
				SQL.dropTable(targetConn, LEVELNAME + level);
				// Each level table is created with concept_gid and a single parentN column.
				SQLstatement = "create table " + LEVELNAME + level + " (CONCEPT_GID  INTEGER, parent" +level + " INTEGER)";
		    	statement.executeUpdate(SQLstatement);
				
				SQLstatement = "insert into " + LEVELNAME + level + "";
				SQLstatement += "select \tdts_direct_sups.concept_gid";
		    	SQLstatement += ",";
				SQLstatement += "        " + LEVELNAME + (level - 1) + ".concept_gid as parent1" ;

				for( int j = 1; j < level; ++j ) {
				    SQLstatement += ", " + LEVELNAME + (level - 1) + ".parent" + j + " as parent" + (j + 1);
				}

				SQLstatement += " from    dts_direct_sups, " + LEVELNAME + (level - 1);
				SQLstatement += " where   dts_direct_sups.superconcept_gid = " + LEVELNAME + (level - 1) + ".concept_gid";
				if( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD  ) {
					SQLstatement += " and dts_direct_sups.namespace_id = "+ nameSpaceId;
				}	
				SQLstatement += " and     dts_direct_sups.concept_gid in (select superconcept_gid from " + DDSNAME  + ")";

				statement.executeUpdate(SQLstatement);

				// Copy every parent column of this level into ds1
				if( getTableCount(LEVELNAME + level) > 0 )
				{

				    for( int i = 1; i <= level; ++i ) {
						statement.executeUpdate("insert into " + DS1NAME + "( concept_gid, superconcept_gid ) select concept_gid, parent" + i + " from " + LEVELNAME + level);
				    }
				    more_in_this_level = true;
				    level++;
				}
		    }

		    // roll everything from ds1 into the temp table
		    statement.executeUpdate("insert into " + this.tempTable + " select distinct * from " + DS1NAME + "");

			// Drop all of the temp tables
			SQL.dropTable(targetConn, DS1NAME);
			SQL.dropTable(targetConn, DDSNAME);

		    for( int j = 1; j <= level; ++j ) SQL.dropTable(targetConn, LEVELNAME + j);
		} finally {
			statement.close();
		}
			Categories.dataDb().debug("Building indexes on temp table ["+ tempTable +"]..." );
			SQL.createIndex(targetConn, "i_"+ tempTable + "__con", tempTable +"(concept_gid)", true );
			SQL.createIndex(targetConn, "i_"+ tempTable + "__sup", tempTable + "(superconcept_gid)", true );
			createDirectSupsPlus();
    }

	
	/**
	 * Returns the row count of the table, or 0 when the query yields no row; it runs on its own
	 * Statement, closed afterwards.
	 */
	private int getTableCount(String tableName) throws SQLException {
		int count = 0;
		String query = "select count(*) from " + tableName;
		Statement statement = targetConn.createStatement();
		try {
			ResultSet rs = statement.executeQuery(query);
			if( rs.next() ) count = rs.getInt(1);
			rs.close();
		} finally {
			statement.close();
		}
		return count;
	}
	
	/**
	 * Deletes rows of objTable whose gidType column lies in the namespace's GID range and returns
	 * the number deleted. Both table and column names are concatenated into the SQL.
	 */
	private int deleteNamespaceObjects(String objTable, String gidType, int nameSpaceId) throws SQLException {
		int blocksRemoved = 0;
		Statement statement = targetConn.createStatement();

		long[] maxMinGids = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, true);
		// Check to see if we found any gid values for the passed in namespace. If not, no deleting required.
		if( maxMinGids == null || maxMinGids.length < 2 ) { 
			statement.close();
			return 0;
		}
		long maxGid = maxMinGids[0];
		long minGid = maxMinGids[1];

		// Element 0 is the lower bound and element 1 the upper, both inclusive: a range {500, 999}
		// with gidType CON deletes rows with CON from 500 to 999; if element 0 is larger, no row
		// matches.
		String sqlStatement = "delete from "+ objTable + " where " + "(" + gidType + " >= " + maxGid + " ) and ( " + gidType + " <= " + minGid + " )";
		Categories.dataDb().debug("Executing : " + sqlStatement);
		long startTime = System.currentTimeMillis();
		int rows;
		try {
			rows = statement.executeUpdate(sqlStatement);
		} finally {
			statement.close();
		}
		long timeToInit = (System.currentTimeMillis() - startTime)/1000;
		Categories.dataDb().debug("Number of rows deleted in " + objTable + " = " + rows + " (in " + timeToInit + " sec)" );
		return rows;
	}
	
	/**
	 * Prepares the statement on conn; on Oracle it sets an update batch of 1000, so calls to
	 * executeUpdate can be sent to the server in groups.
	 */
	private PreparedStatement getInsertStatement(Connection conn, String sqlStatement) throws SQLException {
		PreparedStatement updateStmt = null;
		int batchSize = 1000;
		
		updateStmt = conn.prepareStatement(sqlStatement);
		// The type test reads this.targetConn, not the conn argument; the two are the same object
		// in this class's only call.
		if ( SQL.getConnType(this.targetConn).equals("oracle") )  
			((OraclePreparedStatement)updateStmt).setExecuteBatch(batchSize);

		return updateStmt;
	}

}
