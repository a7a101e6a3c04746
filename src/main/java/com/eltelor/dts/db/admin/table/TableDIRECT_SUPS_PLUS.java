/*
 * Builds, for one namespace, DIRECT_SUPS_PLUS as (con, sup) pairs linking each concept to its
 * direct and indirect superconcepts. buildTable picks a branch by target type. The oracle branch
 * fills a working table DIRECT_SUPS_1 with one CONNECT BY insert per superconcept. The other
 * branch walks the hierarchy level by level through SELECT INTO tables. Both then call
 * createDirectSupsPlus, which unions direct pairs with pairs derived from DIRECT_SUPS_1, drops and
 * restores indexes and constraints for very large loads, and drops the working table. Only
 * namespaces of type O are built.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TableDIRECT_SUPS_PLUS extends DTSBaseTable {
    /**
     * Row count above which createDirectSupsPlus drops and restores constraints and indexes, e.g.
     * 6,000,000 inserted rows triggers it but exactly 5,000,000 does not.
     */
    private int DROP_INDEX_CONSTRAINTS_THRESHOLD = 5000000;

    public TableDIRECT_SUPS_PLUS() throws SQLException {
        super();
    }

    /**
       * Only builds for namespaces of type "O".
       */
    protected boolean isOKToBuild(String tableName) throws SQLException {
        // Comparison ignores case, so "o" also builds; every other type makes the builder skip
        // this table.
        if (!namespaceType.equalsIgnoreCase("O")) {
            return false;
        }
        return true;
    }

    public void buildTable(String tableName) throws SQLException {
        // Stored in the field because createDirectSupsPlus passes this.tableName to
        // enableConstraints and dropIndex.
        this.tableName = tableName;
        // Only an exact "oracle" takes the CONNECT BY path; every other target type uses the
        // level-table path.
        if (targetType.equals("oracle")) {
            buildSupsOracle();
        } else {
            buildSupsSQL2000();

        }

        synchAllSequences();

    }

    public void createIndex(boolean buildLog) throws SQLException {
        // When skipConstraints is true neither index is created, and dropIndex skips its work too.
        if (!skipConstraints()) {
            Categories.dataDb().info("Adding DIRECT_SUPS_PLUS indexes...");
            SQL.createIndex(targetConn, "direct_sups_plus_con_idx", "direct_sups_plus(con)", true);
            SQL.createIndex(targetConn, "direct_sups_plus_sup_idx", "direct_sups_plus(sup)", true);
            Categories.dataDb().info("Finished adding DIRECT_SUPS_PLUS indexes.");
        }

    }

    /**
        * Drops the CON and SUP indexes.
        */
    public void dropIndex(String tableName) throws SQLException {
        if (!skipConstraints()) {
            Categories.dataDb().info("Dropping DIRECT_SUPS_PLUS indexes...");
            // The two drop scripts come from dao by table name and are the counterparts of the con
            // and sup indexes that createIndex adds.
            String script = dao.getStatement(tableName, "DROP_CON_INDEX");
            dao.dropIndex(targetConn, script);

            script = dao.getStatement(tableName, "DROP_SUP_INDEX");
            dao.dropIndex(targetConn, script);
        }

    }

    protected void processDbAdmin(String tableName) throws SQLException {
        buildTable(tableName);
    }

    /**
     * Requires DIRECT_SUPS_1 to hold (descendant, ancestor) pairs for the namespace; both build
     * branches fill it and index it before calling here. Afterwards the working table is dropped,
     * so each build recreates it.
     */
    private void createDirectSupsPlus() throws SQLException {
        //
        //  create DIRECT_SUPS_PLUS
        //
        boolean indexDropped = false;
        String all_cons_clause = "";
        Statement st = targetConn.createStatement();

        // The range is taken with the local flag false, whatever localNamespaceFlag is; a derived
        // pair is kept only when both DIRECT_SUPS_1 columns fall inside it.
        long[] range = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, false);
        long start = System.currentTimeMillis();

        //
        // Populate direct_sups_plus with all pairs of sub and sup concepts
        //
        Categories.dataDb().info("Copying data from DIRECT_SUPS_1 into DIRECT_SUPS_PLUS.. ");

        StringBuffer sb = new StringBuffer();

        sb.append("insert into DIRECT_SUPS_PLUS (con, sup) " + ENDLINE).append("  SELECT ds.concept_gid, ds.superconcept_gid ").append("    FROM dts_direct_sups ds ");

        // Direct pairs are limited to this namespace only at or above NAMESPACE_ID_MIN_THRESHOLD;
        // below it, direct pairs of all namespaces are included.
        if ( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD ) {
            sb.append(" WHERE ds.namespace_id = " + nameSpaceId);
        }

         // The second select joins a direct pair (c, p) to a working pair (p, a) to give (c, a),
         // which adds ancestors for leaf concepts too; UNION also removes duplicates between the
         // two selects.
         sb.append("  UNION ") // do UNION
                .append("  SELECT ds.concept_gid, ds1.superconcept_gid ").append("    FROM dts_direct_sups ds, direct_sups_1 ds1 ").append("   WHERE ds.superconcept_gid = ds1.concept_gid ")
            .append("   AND ( ds1.concept_gid >= ").append(range[0]).append(" AND ds1.concept_gid <= ")
            .append(range[1]).append(" ) ").append("   AND ( ds1.superconcept_gid >= ").append(range[0])
            .append(" AND ds1.superconcept_gid <= ").append(range[1]).append(" ) ");

        int num_entries = 0;
        try {
            // executeUpdate returns the inserted row count, which decides below whether
            // constraints and indexes are dropped and rebuilt.
            num_entries = st.executeUpdate(sb.toString());
        } finally {
            st.close();
        }

        Categories.dataDb().info("# of entries to be added to DIRECT_SUPS_PLUS = " + num_entries);

        if (num_entries > DROP_INDEX_CONSTRAINTS_THRESHOLD) {
            // if only you could disable an index
            //
            Categories.dataDb().info("Disabling DIRECT_SUPS_PLUS constraints...");
            enableConstraints(tableName, targetConn, false);
            dropIndex(tableName);

            indexDropped = true;
        }

        Categories.dataDb().info("Done copying data [rows="+num_entries + "] from DIRECT_SUPS_1 into DIRECT_SUPS_PLUS in "+(System.currentTimeMillis() - start)/1000 + " secs ");

        if (indexDropped) {
            Categories.dataDb().info("Enabling DIRECT_SUPS_PLUS constraints...");
            enableConstraints(tableName, targetConn, true);
            Categories.dataDb().info("Finished enabling DIRECT_SUPS_PLUS constraints.");
            // Indexes are recreated only after constraints are re-enabled, and only if dropIndex
            // actually dropped them above.
            createIndex(true);
        }

        // drop unneeded table
        //
        Categories.dataDb().info("Dropping table DIRECT_SUPS_1 .. ");
        SQL.dropTable(targetConn, "direct_sups_1");
    }

    /**
     * Clears the namespace's rows and recreates DIRECT_SUPS_1. For each superconcept it inserts
     * pairs of (descendant, that superconcept) using Oracle's CONNECT BY, commits in batches,
     * indexes the working table and derives DIRECT_SUPS_PLUS from it.
     */
    private void buildSupsOracle() throws SQLException {

        // drop table if it already exists
        
        if ( SQL.checkTableExists( targetConn, "DIRECT_SUPS_1") ) SQL.dropTable(targetConn, "DIRECT_SUPS_1");

        // Delete contents of table by namespace for the CON and SUP
        // columns.
        //
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "CON", nameSpaceId, localNamespaceFlag, false);
        // Deleting by both CON and SUP removes every pair with either side in the namespace before
        // the rebuild.
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "SUP", nameSpaceId, localNamespaceFlag, false);

        //create working direct_sups_1 table
        //
        StringBuffer buf = new StringBuffer();
        // The column list is handed to SQL.createTable as a definition fragment, so the trailing
        // comma after the first column is required.
        buf.append(""); 
        buf.append(" CONCEPT_GID       INTEGER NOT NULL, ");
        buf.append(" SUPERCONCEPT_GID       INTEGER NOT NULL  ");

        //
        SQL.createTable(targetConn, "DIRECT_SUPS_1", buf.toString(), true);

        //////////////
        //BUILD SUPS//
        ///////////// 


        /**
        * Get statement handle for fetching parents
        */
        Categories.dataDb().info("Getting all superconcepts for namespace... ");
        Statement parentsStatement = null;
        PreparedStatement childStatement = null;
        try {
            parentsStatement = targetConn.createStatement();

            StringBuffer sb = new StringBuffer();
            sb.append("").append ("SELECT DISTINCT superconcept_gid ");
            sb.append("  FROM dts_direct_sups");

            // public namespace, concept id in range
            //
            if (nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD) {
                // Both forms end in a condition-ready WHERE or "and", so the appended
                // "superconcept_gid > 0" completes either; it excludes 0, the root marker that the
                // other branch relies on.
                sb.append(" WHERE dts_direct_sups.namespace_id = " + nameSpaceId).append(" and");
            } else {
                sb.append(" WHERE");
            }

            //add condition for null concept
            ResultSet rs = parentsStatement.executeQuery(sb.toString()+" superconcept_gid > 0 ");
            Categories.dataDb().info("Done getting all superconcepts for namespace. ");

            /**
             * Insert into ds1:
             *    All pairs of parentGId and descendant
             *         created from each parent gId.
             */
            Categories.dataDb().info("Getting subconcepts for each superconcept...");
            sb = new StringBuffer();
            // Both placeholders get the same superconcept GID: the first fills the selected
            // ancestor column, the second is the START WITH root. EXISTS keeps only descendants
            // that are themselves superconcepts, so leaves are covered later by the join in
            // createDirectSupsPlus.
            sb.append("INSERT INTO direct_sups_1\n")
            .append("      (         SELECT DISTINCT d.concept_gid, ?\n")
            .append("         FROM dts_direct_sups d\n")
            .append("         WHERE EXISTS (                        SELECT ds.superconcept_gid           \n")
            .append("                        FROM dts_direct_sups ds\n")
            .append("                        WHERE DS.SUPERCONCEPT_GID = d.CONCEPT_GID\n")
            .append("                      )\n")
            .append(nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD ? "         AND d.namespace_id = " + nameSpaceId : "")
            .append("         START WITH d.superconcept_gid = ?\n")
            .append("         CONNECT BY PRIOR d.concept_gid = d.superconcept_gid\n")
            .append(")");

            // both parameters are the superconcept gid
            childStatement = getInsertStatement(targetConn, sb.toString());

            int rows = 0;
            long start = System.currentTimeMillis();

            int COMMIT_SIZE = 1000;

            // Overwrites the inherited batch size; with 2,500 superconcepts, commits happen at
            // 1,000 and 2,000 and the remaining 500 are committed after the loop.
            TRANSACTION_COMMIT_SIZE = COMMIT_SIZE;
            long gid;

            while(rs.next()) {

                gid = rs.getLong(1);
                childStatement.setLong(1, gid);
                childStatement.setLong(2, gid);
                childStatement.executeUpdate();
                
                rows++;
                if(rows % TRANSACTION_COMMIT_SIZE == 0) {
                    Categories.dataDb().info( "Working on DTS_DIRECT_SUPS row : # "+rows+" "+(System.currentTimeMillis() - start)/1000+" secs");
                    targetConn.commit();
                }
            }
            Categories.dataDb().info( "Finished working with DTS_DIRECT_SUPS parent : # "+rows+" "+(System.currentTimeMillis() - start)/1000+" secs");  
            // insert the last few that were not committed in previous step
            //
            targetConn.commit();
            rs.close();
        } finally {
            if(childStatement != null)
                childStatement.close();

            if(parentsStatement != null)
                parentsStatement.close();

        }

        // The two indexes support the join on DIRECT_SUPS_1 that createDirectSupsPlus performs
        // next.
        SQL.createIndex(targetConn, "i_direct_sups_1__con", "direct_sups_1(CONCEPT_GID)", true);
        SQL.createIndex(targetConn, "i_direct_sups_1__sup", "direct_sups_1(SUPERCONCEPT_GID)", true);
        
        createDirectSupsPlus();
        targetConn.commit();

    } // end buildSupsOracle()


    /**
     * Clears the namespace's rows, then builds DIRECT_SUPS_1 level by level. level1 holds root
     * concepts, and each levelN table holds the concepts one step deeper together with all their
     * ancestors as columns parent1..parentN. Every (concept, parentI) pair is collected in ds1,
     * then copied as distinct rows into DIRECT_SUPS_1.
     */
    private void buildSupsSQL2000() throws SQLException {

        // delete contents of table by namespace
        //
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "CON", nameSpaceId, localNamespaceFlag, false);
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "SUP", nameSpaceId, localNamespaceFlag, false);

        //create working direct_sups_1 table
        //
        StringBuffer buf = new StringBuffer();
        buf.append(""); 
        buf.append(" CONCEPT_GID       NUMERIC(38,0) NOT NULL, ");
        buf.append(" SUPERCONCEPT_GID  NUMERIC(38,0) NOT NULL  ");
        
        //
        SQL.createTable(targetConn, "DIRECT_SUPS_1", buf.toString(), true);
        
        Statement s = targetConn.createStatement();
        
        // start getting the direct_sups
        int level;
        boolean flg;
        
        try {
            
            // process root concepts
            ////////////////////////
            
            level=2;
            flg=false;
            Categories.app().info("Processing root concepts");
            
            // Temporary tables are dropped before each SELECT INTO because SQL Server's SELECT
            // INTO creates its target and fails if the table already exists.
            SQL.dropTable(targetConn, "ds1");
            
            s.executeUpdate("create table ds1 (CONCEPT_GID  NUMERIC(38,0) , SUPERCONCEPT_GID  NUMERIC(38,0) )");
            
            // drop table dds if it exists
            SQL.dropTable(targetConn, "dds");
            
            // get distinct superconcept gids
            s.executeUpdate("select distinct SUPERCONCEPT_GID into dds from dts_direct_sups");
            
            // drop table level1 if it exists
            SQL.dropTable(targetConn, "level1");

            
            // get root concept concept_gids
            StringBuffer sb = new StringBuffer();
            // Roots are concepts whose superconcept is 0 and that have children themselves (they
            // appear in dds); parent1 is therefore 0 for every level1 row.
            sb.append ("select \tconcept_gid, superconcept_gid as parent1")
            .append (" into \tlevel1")
            .append (" from \tdts_direct_sups")
            .append (" where \tsuperconcept_gid = 0");

            
            if ( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD )
              sb.append (" AND namespace_id = " + nameSpaceId );
 
            sb.append (" and\tconcept_gid in (select superconcept_gid from dds)");
            
            s.executeUpdate(sb.toString());

            // With no roots the loop is skipped entirely and ds1 stays empty, so DIRECT_SUPS_1
            // receives no rows.
            if (getTableCount("level1") > 0) {
                //save all root concepts
                s.executeUpdate ("insert into ds1 select CONCEPT_GID, parent1 from level1");
                flg = true;
            }
            
            while (flg) {
                
                Categories.app().info("Processing level "+level+" concepts");
                
                // drop table levelN if it exists
                SQL.dropTable(targetConn, "level"+level);

                sb = new StringBuffer();           
                // levelN copies parent1..parent(N-1) of level N-1 one column to the right. At
                // level 3 the columns are concept_gid, parent1 = level2.concept_gid, parent2 =
                // level2.parent1 and parent3 = level2.parent2, which is 0 from the root.
                sb.append ("select \tdts_direct_sups.concept_gid,")
                .append ("        level"+(level-1)+".concept_gid as parent1");
                
                for (int i=1; i<level; i++)
                {
                    sb.append (", level"+(level-1)+".parent"+i+" as parent"+(i+1));
                }
                
                sb.append (" into     level"+level)
                .append (" from    dts_direct_sups, level"+(level-1))
                .append (" where   dts_direct_sups.superconcept_gid = level"+(level-1)+".concept_gid");

                if ( nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD )
                {
                    sb.append (" and dts_direct_sups.namespace_id = " + nameSpaceId );

                }
            
                // Only concepts that are themselves superconcepts move down a level, so leaves
                // never enter the level tables; this matches the EXISTS filter on the Oracle path.
                sb.append (" and     dts_direct_sups.concept_gid in (select superconcept_gid from dds)");
                
                s.executeUpdate(sb.toString());
                
                if (getTableCount("level"+level) > 0) {
                    // One insert per ancestor column: at level 3, three inserts add (c, parent1),
                    // (c, parent2) and (c, parent3), the last being (c, 0).
                    for (int i=1; i<=level; i++)
                    {
                        s.executeUpdate ("insert into ds1 select concept_gid, parent"+ i +" from level"+level);
                    }
                    level ++;
                }
                else {
                    // The walk ends at the first empty level, and level still names that empty
                    // table, which the cleanup loop below drops too.
                    flg = false;
                }
            }
            
            // we now have all required concept_gid, superconcept pairs in ds1
            // copy distinct rows from ds1 to DIRECT_SUPS_1
            s.executeUpdate("insert into direct_sups_1 select distinct * from ds1");
            
            // drop the temp tables used
            SQL.dropTable(targetConn, "ds1");
            SQL.dropTable(targetConn, "dds");
            
            for (int i=1; i<=level; i++)
            {
                SQL.dropTable(targetConn, "level"+i);
            }
            
        }
        finally {
            s.close();
        }

        SQL.createIndex(targetConn, "i_direct_sups_1__con", "direct_sups_1(concept_gid)", true);
        SQL.createIndex(targetConn, "i_direct_sups_1__sup", "direct_sups_1(superconcept_gid)", true);

        createDirectSupsPlus();    
        targetConn.commit();

    }  // end buildSupsSQL2000()
    

    
    /**
     * Counts rows with count(*) and returns 0 if the query yields no row. The table name is
     * concatenated straight into the SQL.
     */
    private int getTableCount(String tableName) throws SQLException {
        int i = 0;
        String sql = "select count(*) from "+tableName;
        Statement s = targetConn.createStatement();
        try {
            ResultSet rs = s.executeQuery (sql);
            if (rs.next()) {
                i = rs.getInt(1);
            }
            rs.close();
        }
        finally {
            s.close();
        }
        return i;
    }
    
} // TableDIRECT_SUPS_PLUS
