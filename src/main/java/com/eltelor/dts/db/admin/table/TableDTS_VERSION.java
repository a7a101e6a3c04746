package com.eltelor.dts.db.admin.table;

import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class TableDTS_VERSION extends DTSBaseTable {

public TableDTS_VERSION() throws SQLException {
	super();
}



protected void buildTable(String tableName) throws SQLException{
	// determine which version_gid does refer as not retired version
	notRetiredVersionGID = getNotRetiredVersionGID();
	// The insert statement is prepared before the version number is computed, but nothing is bound
	// until the GID exists.
	PreparedStatement insertStmt = null;
	String insertStatement =
		dao.getStatement(tableName, "INSERT");
	insertStmt = getInsertStatement(targetConn, insertStatement);
	try {
	// calculate new version number {version}
	this.versionId = getVersionNumber();
	// version_gid is generated from the namespace and version number
	this.versionGId = GidGenerator.getGID(nameSpaceId,this.versionId);
	
	// The GID is derived from the namespace and versionId, so versionId must be set first.
	insertStmt.setLong(1, this.versionGId);
	insertStmt.setInt(2, this.versionId);
	// The version name is "V" plus the number, e.g. 7 gives "V7".
	insertStmt.setString(3, "V" + this.versionId);
	insertStmt.setString(4, this.version);
	// namespace_id is written as a string
	insertStmt.setString(5, String.valueOf(this.nameSpaceId));
	insertStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
	insertStmt.executeUpdate();
	// The version row is committed at once, on its own.
	targetConn.commit();
	} finally {
	insertStmt.close();
	}
}


}
