package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

/**
 * DTS_QUALIFIED_CON_ASSN_ARCHIVE: qualifiers of concept associations. Mapping generation
 * qualifies each new map association with the mapping category qualifier, one row per value
 * that TableDTS_CONCEPT_ASSN_ARCHIVE.assoIIDValueMap holds for the association.
 */
public class TableDTS_QUALIFIED_CON_ASSN_ARCHIVE extends DTSBaseTable {

public TableDTS_QUALIFIED_CON_ASSN_ARCHIVE() throws SQLException {
    super();
    tableName = "DTS_QUALIFIED_CON_ASSN_ARCHIVE";
}

/**
 * select gives (association_iid, from_concept_gid) of the new associations; the map carries
 * qualGid and versionId (Long), sourcePropertyName, sourceNamespaceId and assoNamespaceId
 * (Integer).
 */
protected void buildTable(PreparedStatement select, Map map) throws SQLException {
    long qualGid = ((Long) map.get("qualGid")).longValue();
    long versionGid = ((Long) map.get("versionId")).longValue();
    int assoNamespaceId = ((Integer) map.get("assoNamespaceId")).intValue();
    long versionOut = getNotRetiredVersionGID(((Integer) map.get("sourceNamespaceId")).intValue());
    PreparedStatement insert = getInsertStatement(targetConn, dao.getStatement(tableName, "INSERT"));
    try {
        ResultSet rs = select.executeQuery();
        while (rs.next()) {
            Long assoIid = new Long(rs.getLong(1));
            Vector values = TableDTS_CONCEPT_ASSN_ARCHIVE.assoIIDValueMap == null ? null
                    : (Vector) TableDTS_CONCEPT_ASSN_ARCHIVE.assoIIDValueMap.get(assoIid);
            if (values == null) {
                continue;
            }
            for (int i = 0; i < values.size(); i++) {
                insert.setLong(1, getGlobalUniqueInstanceIdentifier(assoNamespaceId, tableName));
                insert.setLong(2, versionGid);
                insert.setLong(3, versionOut);
                insert.setLong(4, getGlobalUniqueInstanceIdentifier(assoNamespaceId, tableName));
                insert.setLong(5, assoIid.longValue());
                insert.setLong(6, qualGid);
                insert.setString(7, String.valueOf(values.elementAt(i)));
                insert.executeUpdate();
            }
        }
        rs.close();
    }
    finally {
        insert.close();
    }
}

}
