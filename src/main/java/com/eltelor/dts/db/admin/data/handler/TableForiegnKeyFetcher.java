/*
 * Lists the foreign keys that reference a given table's primary or unique keys, and returns them
 * as a Vector of rows whose first element holds the column names. fetchForiegnKeys has initPS
 * prepare one statement for the connection type reported by SQL.getConnType. It then binds the
 * table name and reads every column of every row as a string. The prepared statement is reused
 * across calls until cleanup closes it. colHeaders is a field, so column names gathered in one
 * call carry over into later calls.
 */
package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public class TableForiegnKeyFetcher {

    /**
     * Column names collected across every fetch. It is never cleared, and this same object is
     * inserted at index 0 of each returned result.
     */
    private Vector colHeaders = new Vector();
    private String tablename = "";
    private Connection conn = null;
    private String defaultQuery = "";
    /**
     * Created lazily by initPS and reused for every table. It stays null until the first fetch on
     * an "oracle" or "sql2k" connection.
     */
    private PreparedStatement ps = null;



    /**
     * Finds referencing (type R) constraints in the same owner whose R_CONSTRAINT_NAME points at a
     * P or U constraint of the named table, giving one row per referencing column. upper(?) lets a
     * lower-case table name match the dictionary's upper-case names.
     */
    private String oracleQuery = "SELECT " +
    "CON1.TABLE_NAME, CON1.CONSTRAINT_NAME, CON1.STATUS, COL.COLUMN_NAME " +
    "FROM " +
    "USER_CONSTRAINTS CON, USER_CONS_COLUMNS COL, " +
    "USER_CONSTRAINTS CON1 " +
    "WHERE  " +
    "CON.TABLE_NAME = upper(?) AND    " +
    "((CON.CONSTRAINT_TYPE = 'P') OR (CON.CONSTRAINT_TYPE = 'U')) AND    " +
    "COL.TABLE_NAME = CON1.TABLE_NAME AND    " +
    "COL.CONSTRAINT_NAME = CON1.CONSTRAINT_NAME AND    " +
    "CON1.OWNER = CON.OWNER AND    " +
    "CON1.R_CONSTRAINT_NAME = CON.CONSTRAINT_NAME AND    " +
    "CON1.CONSTRAINT_TYPE = 'R' " +
    "GROUP BY  " +
    "CON1.TABLE_NAME, CON1.CONSTRAINT_NAME, CON1.DELETE_RULE, CON1.STATUS, " +
     "CON.TABLE_NAME, CON.CONSTRAINT_NAME, " +
    "COL.POSITION, COL.COLUMN_NAME " +
    "ORDER BY CON.TABLE_NAME ";


	/**
	 * sp_fkeys is given the table as the primary-key side, so it lists the foreign keys that point
	 * at it.
	 */
	private String sql2kQuery = "EXEC sp_fkeys @pktable_name = ?";


    public TableForiegnKeyFetcher(Connection conn)
    {
        this.conn = conn;
    }



    /**
     * Both supported types use the same generic reader, so the result columns come from the
     * driver's metadata. For any other type, initPS leaves ps null and this returns null without
     * querying.
     */
    public Vector fetchForiegnKeys(String tablename)
        throws SQLException
    {
        this.tablename = tablename;

        // This must run first, because the reader binds parameter 1 on ps.
        initPS();

        Vector records = null;

        if (SQL.getConnType(conn).equalsIgnoreCase("oracle"))
        {
            records = fetchTableForeignFeys(tablename);
        }
        else if (SQL.getConnType(conn).equalsIgnoreCase("sql2k"))
        {
            records = fetchTableForeignFeys(tablename);
        }

        return records;
    }



    /**
     * Does nothing if no statement was ever prepared.
     */
    public void cleanup()
            throws SQLException
    {
        if (ps != null)
            ps.close();
    }


    private Vector fetchTableForeignFeys(String tableName)
        throws SQLException
    {

        ResultSet rs = null;
        Vector records = new Vector(512);

        try
        {
            Categories.dataDb().debug("Getting foriegn keys for : \n" + tableName);
            ps.setString(1,tableName);
            rs = ps.executeQuery();
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int colCount = rsMetaData.getColumnCount();
            while (rs.next())
            {
                   Vector row = new Vector(10);

                   for (int i=0;i<colCount;i++)
                   {
                        String colName = rsMetaData.getColumnName(i+1);
                        // getString returns null for SQL NULL, so a row can hold null entries in
                        // its column positions.
                        String colValue = rs.getString(i+1);

                       // On the first matching row each column name is added once, so header i
                       // lines up with row value i while colHeaders holds only this query's
                       // columns.
                       if (!colHeaders.contains(colName))
                           colHeaders.add(colName);

                       Categories.dataDb().debug("\tfk: " + colName + ":" + colValue);

                       row.add(colValue);
                   }

                Categories.dataDb().debug("------");

                records.add(row);
            }

        }
        catch (SQLException ex)
        {
            // The message is printed and the exception rethrown, and the finally block still
            // closes rs.
            System.out.println(ex.getMessage());
            throw ex;
        }
        finally
        {
            // always close the resultset
            if (rs != null)
                rs.close();
        }

        // Callers read index 0 for names and data from index 1 on. With no matching rows the
        // result has size 1: only colHeaders, which is empty if no earlier call found rows.
        records.add(0,colHeaders);
        return records;
    }


    private Vector fetchSQL2KForeignFeys(String tableName)
        throws SQLException
    {
        ResultSet rs = null;
        Vector records = new Vector(512);

        try
        {
            ps.setString(1,tableName);
            rs = ps.executeQuery();
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int colCount = rsMetaData.getColumnCount();
            while (rs.next())
            {
                   Vector row = new Vector(10);

                   for (int i=0;i<colCount;i++)
                   {
                        String colName = rsMetaData.getColumnName(i+1);
                        String colValue = rs.getString(i+1);

                       // only the foreign key columns become headers; every value is kept
                       if ((colName.toUpperCase().equalsIgnoreCase("FKTABLE_NAME")||
                           colName.toUpperCase().equalsIgnoreCase("FKCOLUMN_NAME")||
                           colName.toUpperCase().equalsIgnoreCase("FK_NAME")||
                           colName.toUpperCase().equalsIgnoreCase("DELETE_RULE"))
                           && !colHeaders.contains(colName))
                           colHeaders.add(colName);

                       row.add(colValue);
                   }

                records.add(row);
            }

        }
        catch (SQLException ex)
        {
            System.out.println(ex.getMessage());
            throw ex;
        }
        finally
        {
            // always close the resultset; returning here discards any pending exception
            if (rs != null)
                rs.close();

            records.add(0,colHeaders);
            return records;
        }
    }

    private void initPS()
            throws SQLException
    {
        // The query is chosen and prepared only on the first call, and later calls keep that
        // statement.
        if (ps == null)
        {
            if  (SQL.getConnType(conn).equalsIgnoreCase("oracle")) {
                defaultQuery = oracleQuery;
            }
            else if (SQL.getConnType(conn).equalsIgnoreCase("sql2k")) {
                defaultQuery = sql2kQuery;
            }
            else {
                return;
            }

            Categories.dataDb().debug("Executing SQL : \n" + defaultQuery);
            ps = conn.prepareStatement(defaultQuery);
        }
    }

}
