/*
 * Restores association types from dts_association_type_archive into the named table on the target
 * connection. buildTable reads namespace, version and name from a property map and copies only
 * that named type. buildTableFromLink copies every type for the builder's nameSpaceId and
 * versionGId. Both hand their statements to copyTable, which passes each row to processResult.
 * processResult skips types whose name TableDTS_ASSOCIATION_TYPE_ARCHIVE.propertyExist reports as
 * present and inserts the others with their columns reordered.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class TableDTS_ASSOCIATION_TYPE extends DTSBaseTable {

    private int asscGID      = 0;
    private int asscLinkGID  = 0;
    
    /**
     * Keys of the property map passed to buildTable; of these, it reads only the namespace,
     * version and name entries.
     */
    protected static final String ASSOC_NAME = "name";
    protected static final String REUSE_ASSOC = "reuse";
    protected static final String ASSOC_CODE = "code";
    protected static final String ASSOC_ID = "id";
    protected static final String ASSOC_SOURCE_PROPERTY = "property";
    protected static final String ASSOC_NAMESPACEID = "namespaceId";
    protected static final String ASSOC_VERSIONID = "versionId";
    protected static final String ASSOCIATION_GID = "asscGID";
    protected static final String ASSOC_CONNECT = "connect";
    protected static final String ASSOC_CATEGORY = "category";
    protected static final String ASSOC_INVERSE_NAME = "inverse_name";

    public TableDTS_ASSOCIATION_TYPE() throws SQLException {
        super();
    }

    protected void buildTable(String tableName, Map props) throws SQLException {
        this.tableName = tableName;
        
        // Unboxing casts: a missing namespace or version entry throws NullPointerException, and a
        // value of another type throws ClassCastException. This local shadows the nameSpaceId
        // field.
        int nameSpaceId = (Integer)props.get(ASSOC_NAMESPACEID);
        long versionId = (Long)props.get(ASSOC_VERSIONID);
        String asscName = (String)props.get(ASSOC_NAME);

        // The select is built by concatenation; single quotes in the name are doubled for the SQL
        // literal, and a null name becomes the literal 'null'.
        StringBuffer selectStatement = new StringBuffer();

        StringBuffer insertStatement = new StringBuffer();
        
        //selectStatement to copy all from association type
        selectStatement.append("select archive_iid, type_gid, id, code, name, namespace_id, connects, purpose, inverse_name " +
                " from dts_association_type_archive where namespace_id = ").append(nameSpaceId);
        //add version condition
        selectStatement.append(" and version_in = ").append(versionId);
        //add name condition, quotes escaped for the SQL literal
        selectStatement.append(" and name = '").append(asscName == null ? null : asscName.replace("'", "''")).append("'");

        //insert Statement
        insertStatement.append("insert into ").append(tableName).append(" values (?,?,?,?,?,?,?,?,?)");

        // copy over to target database
        //
        copyTable(tableName, targetConn, selectStatement.toString(), targetConn, insertStatement.toString());
    }

    /**
     * Reorders the archived columns for the target: type_gid goes first and archive_iid last, e.g.
     * archive_iid 7 with type_gid 42 is inserted as (42, ..., 7). The namespace comes from the
     * row, not the builder.
     */
    protected void processResult(ResultSet rs, PreparedStatement ps) throws SQLException {
        try {
            long arcIid = rs.getLong(1);
            long gid  = rs.getLong(2);
            int id = rs.getInt(3);
            String code = rs.getString(4);
            String name = rs.getString(5);
            int nameSpaceId = rs.getInt(6);
            String connects = rs.getString(7);
            String purpose = rs.getString(8);
            String inverseName = rs.getString(9);

            // check if archive record exists, if it does skip this one
            //
            if ((TableDTS_ASSOCIATION_TYPE_ARCHIVE.propertyExist(tableName, name, nameSpaceId) != -1)) {
                return;
            }

            ps.setLong(1, gid);
            ps.setLong(2, id);
            ps.setString(3, code);
            ps.setString(4, name);
            ps.setInt(5, nameSpaceId);
            ps.setString(6, connects);
            ps.setString(7, purpose);
            ps.setString(8, inverseName);
            ps.setLong(9, arcIid);
            ps.executeUpdate();

        } catch (Exception e) {
            Categories.data().error("Unable to copy data", e);
            throw new SQLException("unable to copy data " + e.getMessage());
        }
    }

    /**
     * Copies all association types of the current namespace and version
     * from the archive table.
     * 
     * @param tableName
     * @throws java.sql.SQLException
     */
    protected void buildTableFromLink(String tableName) throws SQLException{

        // Unlike buildTable, it filters only on the builder's nameSpaceId and versionGId fields,
        // so every archived type of that version is copied.
        this.tableName = tableName;
        StringBuffer selectStatement = new StringBuffer();

        StringBuffer insertStatement = new StringBuffer();

        //selectStatement to copy all from association type
        selectStatement.append("select archive_iid, type_gid, id, code, name, namespace_id, connects, purpose, inverse_name " +
                " from dts_association_type_archive where namespace_id = ").append(nameSpaceId);
        //add version condition
        selectStatement.append(" and version_in = ").append(versionGId);

        //insert Statement
        insertStatement.append("insert into ").append(tableName).append(" values (?, ?, ?, ? ,? ,?,?,?,?)");

        // copy over to target database
        //
        copyTable(tableName, targetConn, selectStatement.toString(), targetConn, insertStatement.toString());
    }
} // TableDTS_ASSOCIATION_TYPE
