package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Title: TableDTS_CONCEPT_ASSOCIATION.java </p>
 * <p>Description: class for building the concept association table and the
 * qualified concept association tables from the concept association archive.
 * If the mapping category qualifier type does not exist yet, this class
 * builds it first.
 */
public class TableDTS_CONCEPT_ASSOCIATION extends DTSBaseTable {
    private String mappingStr = "Mapping Category";
    /**
     * -1 means not looked up yet. It is looked up again for each namespace.
     */
    private long qualGID = -1;

    public TableDTS_CONCEPT_ASSOCIATION() throws SQLException {
        tableName = "TableDTS_CONCEPT_ASSOCIATION";
    }


    /**
     * Builds only for namespace type "O", compared without case; every other type skips this
     * table.
     */
    protected boolean isOKToBuild(String tName) throws SQLException {
        if (!namespaceType.equalsIgnoreCase("O")) return false;
        return true;
    }

    protected void createIndex(boolean forFuture) throws SQLException {
        if (skipConstraints())  return;

        SQL.createIndex(targetConn, "con_assn_asso_gid_idx",
                "DTS_CONCEPT_ASSOCIATION(ASSOCIATION_GID)", forFuture);
        SQL.createIndex(targetConn, "con_assn_from_con_idx",
                "DTS_CONCEPT_ASSOCIATION(FROM_CONCEPT_GID)", forFuture);
        SQL.createIndex(targetConn, "con_assn_to_con_idx",
                "DTS_CONCEPT_ASSOCIATION(TO_CONCEPT_GID)", forFuture);
    }

    protected void dropIndex(String tName) throws SQLException {
        if (skipConstraints())  return;

        String sql = dao.getStatement(tName, "DROP_ASSO_GID_INDEX");
        dao.dropIndex(targetConn, sql);

        sql = dao.getStatement(tName, "DROP_FROM_CON_INDEX");
        dao.dropIndex(targetConn, sql);

        sql = dao.getStatement(tName, "DROP_TO_CON_INDEX");
        dao.dropIndex(targetConn, sql);
    }


    /**
     * build the concept association table using classification
     * and build qualified concept association table.
     * This is to support build knowledge base from classified view without
     * destroying load DB. Concept association table is updated with associations
     * classifed by classifiers.
     */
    protected void buildTable(String tName) throws SQLException {
        tableName = tName;
        // Constraints and indexes are taken down unconditionally here and restored only after the
        // loop over all mapping records.
        enableConstraints(tableName, targetConn, false);
        dropIndex(tableName);

        // One pass per DBAdminArg in the list held by TableDTS_CONCEPT_ASSN_ARCHIVE. An empty list
        // copies nothing but still drops and rebuilds the indexes.
        List list = TableDTS_CONCEPT_ASSN_ARCHIVE.mappingList;
        int listsize = list.size();

        Statement stmt = targetConn.createStatement();
        PreparedStatement pstmt = null;
        try {
            long assnGId = -1;
            for (int i = 0; i < listsize; i++) {
                DBAdminArg rec = (DBAdminArg) list.get(i);
                long versionGID = rec.versionId;
                int inputNameSpaceId = rec.sourceNameSpaceId;
                int outputNameSpaceId = rec.associationNameSpaceId;

                // The asscGID property must hold a decimal long, otherwise parseLong throws
                // NumberFormatException.
                assnGId = Long.parseLong(this.getProperty("asscGID"));

                String adminPropName = rec.sourceProperty;
                String date = rec.targetProperty;

                // build qualifier type if we have not done it
                long qualGID = addQualifierType(outputNameSpaceId);


                long[] arr = GidGenerator.getNamespaceMaxAndMinGID(inputNameSpaceId, localNamespaceFlag);
                long startGID = arr[0];
                long endGID = arr[1];

                // select concept associations from archive
                String selectSql = "select ARCHIVE_IID, ASSOCIATION_IID, FROM_CONCEPT_GID, ASSOCIATION_GID, TO_CONCEPT_GID from " +
                        "DTS_CONCEPT_ASSN_ARCHIVE where " +
                        "version_in = " + versionGID + " and " +
                        " association_gid = " + assnGId +
                        " and archive_iid >= " + TableDTS_CONCEPT_ASSN_ARCHIVE.startingIID;
                // Column order here matches processResult, which moves ARCHIVE_IID from first in
                // the select to CUR_ARCHIVE_IID last.
                String insertSql = "insert into DTS_CONCEPT_ASSOCIATION  (ASSOCIATION_IID, FROM_CONCEPT_GID, ASSOCIATION_GID, TO_CONCEPT_GID, CUR_ARCHIVE_IID) values (?,?,?,?,?)";

                // copy concept associations
                copyTable(tableName, targetConn, selectSql, targetConn, insertSql);

                // get associations from the table directly
                selectSql = "select association_iid, from_concept_gid from dts_concept_association where association_gid = " +
                        assnGId + " and cur_archive_iid >= " + TableDTS_CONCEPT_ASSN_ARCHIVE.startingIID;
                if(Categories.dataDb().isDebugEnabled()) {
                    Categories.dataDb().debug("Executing [" + selectSql + "]");
                }
                // Handed to the qualified archive builder unexecuted. It reads only rows at or
                // above the same startingIID as the copy above.
                pstmt = targetConn.prepareStatement(selectSql);

                // build qualified concept association
                HashMap map = new HashMap();
                // The same map drives both qualified builders below.
                map.put("qualGid", new Long(qualGID));
                map.put("versionId", new Long(versionGID));
                map.put("sourcePropertyName", adminPropName);
                map.put("sourceNamespaceId", new Integer(inputNameSpaceId));
                map.put("assoNamespaceId", new Integer(outputNameSpaceId));

                new TableDTS_QUALIFIED_CON_ASSN_ARCHIVE().buildTable(pstmt, map);// copy all associations

                // Closing here lets the next record prepare a new statement. The second close in
                // finally has no effect on a statement already closed.
                pstmt.close();

                // Commits this record's copied and qualified archive rows before the qualified
                // association build runs.
                targetConn.commit();
                // qualify concept associations from associations
                new TableDTS_QUALIFIED_CON_ASSOCIATION().buildTable("DTS_QUALIFIED_CON_ASSOCIATION", map);

            }

        } finally {
            stmt.close();
            if (pstmt != null) pstmt.close();
        }
        enableConstraints(tableName, targetConn, true);
        createIndex(false);

    }

    protected void processResult(ResultSet rs, PreparedStatement pstmt) throws SQLException {
        try {
            long archive_iid = rs.getLong(1);
            long assn_archive_iid = rs.getLong(2);
            long fromCon = rs.getLong(3);
            long assnGId = rs.getLong(4);
            long toCon = rs.getLong(5);

            int i = 1;

            pstmt.setLong(i++, assn_archive_iid);
            pstmt.setLong(i++, fromCon);
            pstmt.setLong(i++, assnGId);
            pstmt.setLong(i++, toCon);
            pstmt.setLong(i++, archive_iid);

            pstmt.executeUpdate();

        } catch (Exception ex) {
            Categories.data().error("Unable to copy data", ex);
            throw new SQLException("unable to copy data " + ex.getMessage());
        }
    }

    /**
     * Returns the existing mapping category qualifier type if one is found. Otherwise it inserts a
     * new one into DTS_QUALIFIER_TYPE_ARCHIVE and DTS_QUALIFIER_TYPE and commits. The result is
     * stored in qualGID and looked up again on each call for the namespaceId passed.
     */
    private long addQualifierType(int namespaceId) throws SQLException {
        qualGID = getMappingCategory(namespaceId);
        if (qualGID > 0) return qualGID;

        PreparedStatement pstmt = null;
        try {
            long iid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

            Long id = new Long(getMaxColValue("DTS_QUALIFIER_TYPE_ARCHIVE", "id"));
            // The new id is one past the current maximum. A maximum of 7 gives id 8 and the name
            // "Mapping Category8".
            id = new Long(id.intValue() + 1); // increase the ID

            String qualName = mappingStr + id.intValue();
            String desc = mappingStr;
            String abbr = "CA";

            qualGID = GidGenerator.getGID(namespaceId, id.intValue(), localNamespaceFlag);
            long currentID = getLastestVersionIn(targetConn, namespaceId);

            // Inserts without a column list, so the nine values must follow the table's column
            // order; the same holds for the seven values below.
            pstmt = targetConn.prepareStatement("insert into DTS_QUALIFIER_TYPE_ARCHIVE values (?,?,?,?,?,?,?,?,?)");

            pstmt.setLong(1, iid);
            pstmt.setLong(2, currentID);
            pstmt.setLong(3, getNotRetiredVersionGID(namespaceId));
            pstmt.setLong(4, qualGID);
            pstmt.setInt(5, id.intValue());
            pstmt.setString(6, qualName);
            pstmt.setString(7, desc);
            pstmt.setInt(8, namespaceId);
            pstmt.setString(9, abbr);

            pstmt.executeUpdate();
            pstmt.close();

            pstmt = targetConn.prepareStatement("insert into DTS_QUALIFIER_TYPE values (?,?,?,?,?,?,?)");

            pstmt.setLong(1, qualGID);
            pstmt.setLong(2, id.intValue());
            pstmt.setString(3, qualName);
            pstmt.setString(4, desc);
            pstmt.setInt(5, namespaceId);
            pstmt.setString(6, abbr);
            pstmt.setLong(7, iid);

            pstmt.executeUpdate();

        } finally {
            if (pstmt != null) pstmt.close();
        }
        // Committed on its own so the new qualifier type is stored before any associations are
        // copied.
        targetConn.commit();

        return qualGID;
    }

    /**
     * The last matching row wins, and with no match the result stays -1.
     */
    private long getMappingCategory(int namespaceId) throws SQLException {
        qualGID = -1;

        Statement stmt = targetConn.createStatement();
        ResultSet rs = stmt.executeQuery("select type_gid from DTS_QUALIFIER_TYPE  where name like '" +
                mappingStr + "%' and namespace_id = " + namespaceId);
        if (rs != null) {
            while (rs.next()) {
                qualGID = rs.getLong(1);
            }
            rs.close();
        }
        stmt.close();
        return qualGID;
    }

}
