/*
 * Restores one namespace's concept associations by copying rows from DTS_CONCEPT_ASSN_ARCHIVE into
 * DTS_CONCEPT_ASSOCIATION, with both tables on the target connection. buildTable first checks that
 * the archive exists. It then deletes the namespace's current association rows by FROM_CONCEPT_GID
 * and selects archived rows whose FROM_CONCEPT_GID lies in the namespace's GID range. copyTable
 * runs the select and passes each row to processResult, which inserts it under a newly generated
 * GID.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableASSOCIATIONS_FROM_ARCHIVE extends DTSBaseTable {

    private String DTS_CON_ASSOCIATION_ARCHIVE_TABLE = "DTS_CONCEPT_ASSN_ARCHIVE";
    private String DTS_CONCEPT_ASSOCIATION_TABLE     = "DTS_CONCEPT_ASSOCIATION";

    public TableASSOCIATIONS_FROM_ARCHIVE() throws SQLException {
        super();
    }

    protected void buildTable(String tableName) throws SQLException {
        // dont copy if target db does not have these tables
        //
        if (!SQL.checkTableExists(targetConn, DTS_CON_ASSOCIATION_ARCHIVE_TABLE)) {
            Categories.dataDb().error("*** ERROR *** Target database does not have table " + DTS_CON_ASSOCIATION_ARCHIVE_TABLE + " to copy from!");
            // Returning here, before the delete below, leaves the target associations untouched;
            // the missing archive is only logged, not thrown.
            return;
        }

        // delete any existing association rows for concepts
        // of namespace
        //
        deleteNamespaceObjects(DTS_CONCEPT_ASSOCIATION_TABLE, "FROM_CONCEPT_GID", nameSpaceId,
                               localNamespaceFlag, false);
        // build up select statement
        //
        StringBuffer selectStatement = new StringBuffer();
        // The insert has five placeholders against four selected columns because processResult
        // puts a newly generated GID in the first one.
        StringBuffer insertStatement = new StringBuffer();

        // range[0] is the lowest and range[1] the highest GID of the namespace; the select treats
        // both bounds as inclusive.
        long[] range = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
        long conminGid = range[0];
        long conmaxGid = range[1];

        //select statement to copy from the archive table
        selectStatement.append("SELECT FROM_CONCEPT_GID, ASSOCIATION_GID, TO_CONCEPT_GID, ARCHIVE_IID").append(" FROM ")
            .append(DTS_CON_ASSOCIATION_ARCHIVE_TABLE).append(" WHERE FROM_CONCEPT_GID >= ").append(conminGid).append(" AND FROM_CONCEPT_GID <= ").append(conmaxGid);

        //insert statement to insert into target database
        insertStatement.append("INSERT INTO ").append(DTS_CONCEPT_ASSOCIATION_TABLE).append(" VALUES (?,?,?,?,?)");

        Categories.dataDb().info("Copying associations into table [" + DTS_CONCEPT_ASSOCIATION_TABLE + "] from table [" + DTS_CON_ASSOCIATION_ARCHIVE_TABLE + "]");
        // copy the data over to new location
        //
        copyTable(tableName, targetConn, selectStatement.toString(), targetConn, insertStatement.toString());

    }

    protected void processResult(ResultSet rs, PreparedStatement ps) throws SQLException {
        try {
            // Each copied row gets a new identifier rather than reusing an archived one; the four
            // archived values follow in select order.
            long gid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
            long from_conceptGid  = rs.getLong(1);
            long arcGid  = rs.getLong(2);
            long to_conceptGid = rs.getLong(3);
            long archiveIid = rs.getLong(4);

            ps.setLong(1, gid);
            ps.setLong(2, from_conceptGid);
            ps.setLong(3, arcGid);
            ps.setLong(4, to_conceptGid);
            ps.setLong(5, archiveIid);
            ps.executeUpdate();
            Categories.dataDb().debug("Inserted into target_db.[" + DTS_CONCEPT_ASSOCIATION_TABLE + "] values " + from_conceptGid + "," + arcGid + "," + to_conceptGid);
        } catch (Exception e) {
            // Any failure, including one from the GID generator, is logged and rethrown as an
            // SQLException that carries only the original message.
            Categories.data().error("Unable to copy data for " + DTS_CONCEPT_ASSOCIATION_TABLE, e);
            throw new SQLException("unable to copy data for " + DTS_CONCEPT_ASSOCIATION_TABLE + ", " + e.getMessage());
        }
    }
} // TableASSOCIATIONS_FROM_ARCHIVE
