package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.GidGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * This class contains utility methods for checking the content of database tables before an import.
 */
public class ContentCheck {
	/** error message to indicate duplicate value */
	static String errMsg = "";

	/** SQL to get the namespaceId. */
	static String GET_NAMESPACE = "select id from DTS_NAMESPACE where name = ? ";

	/** SQL to get the version. */
	static String GET_VERSION = "select gid from DTS_VERSION where name = ? and namespace_id = ?";

	/** SQL to get the versions newer than the given one. */
	static String GET_VERSION_AFTER = "select gid, name from DTS_VERSION where gid > ? and namespace_id = ? and name != 'NOT_RETIRED' ";

	/** SQL to get the latest version, for subscription namespace, already loaded in target database. */
	static String GET_SUBS_LATEST_VERSION = "select name from dts_version where namespace_id = ? AND id in (select max(id) from dts_version where namespace_id=? AND id < 2147483647)";

	/** SQL to delete namespace */
	static String DELETE_NAMESPACE = "delete from dts_namespace where id = ? and namespace_type = 'E'";

	private PreparedStatement getLatestVersionNameByNspId = null;

	private PreparedStatement getLatestVersionNameByNspName = null;

    private PreparedStatement fullMapCheckStmt = null;

    private PreparedStatement nspCheckStmt = null;

    private PreparedStatement newDiffMapCheckStmt = null;

    private PreparedStatement delDiffMapCheckStmt = null;

    private Connection conn = null;

    public ContentCheck() {

    }

    public ContentCheck(Connection con) {
        this.conn = con;
    }

	/* SQL to get the latest version from dts_version for a particular namespace id. */
	private String GET_LATEST_VERSION_NAME_BY_NSP_ID = " SELECT DISTINCT name\n FROM dts_version\n WHERE id IN (\n" +
		"\t SELECT max(id)\n\t FROM dts_version \n\t WHERE namespace_id = ?\n\t AND id < " + Integer.MAX_VALUE + " \n ) AND namespace_id = ?";

	/* SQL to get the latest version from dts_version for a particular namespace name. */
	private String GET_LATEST_VERSION_NAME_BY_NSP_NAME = " SELECT DISTINCT name\n FROM dts_version\n WHERE id IN (\n" +
		"\t SELECT max(id)\n\t FROM dts_version \n\t WHERE namespace_id IN ( SELECT id FROM dts_namespace WHERE name = ? ) \n\t AND id < " + Integer.MAX_VALUE + " \n ) AND namespace_id IN ( SELECT id FROM dts_namespace WHERE name = ? )";

    /**
     * Each half of the UNION returns one count. The second half is bound with the from and to
     * ranges swapped, so a mapping stored in either direction is found. UNION drops identical
     * rows, so one row comes back when both counts match and two otherwise, and callers must test
     * every row for a count above zero.
     */
    private String GET_FULL_MAPPING_IN_ARCHIVE =
            "  SELECT count(*)\n" +
            "      from DTS_Concept_Assn_Archive\n" +
            "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
            "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
            "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
            "      and version_in = ?\n" +
            "      and version_out in ( select gid from dts_version where name = 'NOT_RETIRED' )\n" +
            "      UNION\n" +
            "      SELECT count(*)\n" +
            "      from DTS_Concept_Assn_Archive\n" +
            "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
            "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
            "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
            "      and version_in = ?\n" +
            "      and version_out in ( select gid from dts_version where name = 'NOT_RETIRED' )";

    private String GET_NEW_DIFF_MAPPING_IN_ARCHIVE =
            "  SELECT count(*)\n" +
            "      from DTS_Concept_Assn_Archive\n" +
            "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
            "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
            "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
            "      and version_in = ?\n" +
            "      and version_out in ( select gid from dts_version where name = 'NOT_RETIRED' )\n" +
            "      UNION\n" +
            "      SELECT count(*)\n" +
            "      from DTS_Concept_Assn_Archive\n" +
            "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
            "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
            "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
            "      and version_in = ?\n" +
            "      and version_out in ( select gid from dts_version where name = 'NOT_RETIRED' )";

    /**
     * Unlike the two queries above, this one matches on version_out and has no NOT_RETIRED filter,
     * so it counts entries retired in the bound version.
     */
    private String GET_DEL_DIFF_MAPPING_IN_ARCHIVE =
            "  SELECT count(*)\n" +
            "      from DTS_Concept_Assn_Archive\n" +
            "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
            "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
            "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
            "      and version_out = ?\n" +
            "      UNION\n" +
            "      SELECT count(*)\n" +
            "      from DTS_Concept_Assn_Archive\n" +
            "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
            "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
            "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
            "      and version_out = ?\n";


	/** Check to see if no import for the given table/category and properties  has been done before.
	  * An exception is thrown if such a case is found.
	  */
	public static void checkBeforeImport(Connection con, String tableName, String category, Properties props)  throws SQLException {
		// Only three table and category pairs are checked. Any other pair returns without touching
		// the database.
		boolean dupData = false;
		boolean dupVersion = false;

		if (category.equals(DTSBaseTable.CATEGORY_FULL) && tableName.equalsIgnoreCase("DTS_NAMESPACE")) {
			dupData = checkForNamespace(con, props);
		} else if ( (category.equals(DTSBaseTable.CATEGORY_NEW) || category.equals(DTSBaseTable.CATEGORY_DEL))  && tableName.equalsIgnoreCase("DTS_VERSION") ) {
			dupData = checkForVersions(con, props);
		} else if ( category.equals(DTSBaseTable.CATEGORY_FULL) && tableName.equalsIgnoreCase("DTS_NAMESPACE_LINKAGE") ) {
			dupVersion = checkForNamespaceLinkage(con, props);
		}

		// errMsg is a static field shared by every caller. The text thrown here is whatever the
		// check method that just returned true wrote into it.
		if (dupData) {
				notifyDuplicateData(tableName, props);
		}

		// The namespace row is deleted before notifyVersionNotMatch because that call always
		// throws, and nothing after it would run. The delete only removes a namespace of type 'E'.
		if (dupVersion) {
			/** also delete the namespace entry we have successfully inserted.
			 */
			ContentCheck.deleteExtensionNS(con, DTSBaseTable.nameSpaceId);
			notifyVersionNotMatch(tableName, props);
		}
	}

	/** check for existing namespace */
	public static boolean checkForNamespace(Connection con, Properties props) throws SQLException {
		boolean isDup = false;
		// The value stored under NAMESPACE_ID_HOLDER is matched against the name column of
		// DTS_NAMESPACE. One or more matching rows make it a duplicate.
		String namespaceId = (String) props.get(DTSBaseTable.NAMESPACE_ID_HOLDER);

		PreparedStatement stmt = con.prepareStatement(GET_NAMESPACE);
		stmt.setString(1, namespaceId);
		// Close the Statement even when an exception is thrown.
		try {
			ResultSet rs = stmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					isDup = true;
					errMsg = "Namespace [" + props.get(DTSBaseTable.NAMESPACE_ID_HOLDER) + "] already exists in the target database";
				}
				rs.close();
			}
		} finally {
			stmt.close();
		}
		return isDup;
	}

	/** check for existing version.
	 *
	 * 1. If the version we are importing has already been imported we need to throw an exception.
	 * 2. If the current version in data file does not exist in the target database,
	 *    we need to throw an exception.
	 * 3. If a version existing in the target database is more recent than the
	 *    the version we are trying to import we need to throw an exception.
	 */
	public static boolean checkForVersions(Connection con, Properties props) throws SQLException {
		// isDup means "reject the import", not only "duplicate": it is also set when the current
		// version is missing or a newer one exists. Each criterion returns as soon as it fails, so
		// errMsg always describes the first failing criterion.
		boolean isDup = false;

		/* Criteria #1
		 */
		String versionIn = (String) props.get(DTSBaseTable.VERSION_IN_STR_HOLDER);
		PreparedStatement stmt = con.prepareStatement(GET_VERSION);
		stmt.setString(1, versionIn);
		stmt.setInt(2, DTSBaseTable.nameSpaceId);
		// Close the Statement even when an exception is thrown.
		try {
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				isDup = true;
				errMsg = "Version [" + props.get(DTSBaseTable.VERSION_IN_STR_HOLDER) + "] already exists in the target database";
			}
			if (isDup)
				return isDup;
		} finally {
			stmt.close();
		}

		/* Criteria #2
		 */
		String currentVersionName = (String) props.get("currentVersionName");
		stmt = con.prepareStatement(GET_VERSION);
		stmt.setString(1, currentVersionName);
		stmt.setInt(2, DTSBaseTable.nameSpaceId);
		// Close the Statement even when an exception is thrown.
		try {
			// Found currentVersionName in target database
			boolean currVerFound = false;
			ResultSet rs = stmt.executeQuery();
			while(rs.next()){
				currVerFound = true;
			}
			// Here the absence of a row is the failure, the reverse of criterion 1.
			if( currVerFound == false ) {
				isDup = true;
				errMsg = "Cannot proceed with import as the required version [" + currentVersionName + "] " +
					"does not exists in the target database for namespace [" + DTSBaseTable.namespace + "]. " +
					"Please retry after the version [" + currentVersionName + "] is successfully imported " +
					"for namespace [" + DTSBaseTable.namespace + "].";
			}
			if (isDup)
				return isDup;
		} finally {
			stmt.close();
		}

		/* Criteria #3
		 */
		// cannot use version_in string, this can be arbitrary
		long versionInGID = ((Long) props.get(DTSBaseTable.VERSION_IN_HOLDER)).longValue();
		// The VERSION_IN_HOLDER property must hold a Long: another type throws ClassCastException,
		// and a missing one a NullPointerException. The query compares gids, not names, and skips
		// the NOT_RETIRED row. Any newer gid in the namespace rejects the import, and errMsg names
		// the last such version read.
		stmt = con.prepareStatement(GET_VERSION_AFTER);
		stmt.setLong(1, versionInGID);
		stmt.setInt(2, DTSBaseTable.nameSpaceId);
		// Close the Statement even when an exception is thrown.
		try {
			ResultSet rs = stmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					isDup = true;
					String lastVersion = rs.getString(2);
					errMsg = "Version  [" + props.get(DTSBaseTable.VERSION_IN_STR_HOLDER) + "] being loaded is OLDER that the \n" +
						"LATEST version [" + lastVersion + "] present in the target database";
				}
			}
		} finally {
			stmt.close();
		}
		return isDup;
	}


    /** check for extension linkage to the related (subscription) namespace version.
     */
	public static boolean checkForNamespaceLinkage(Connection con, Properties props) throws SQLException {
		boolean isDup = false;

        String subNameSpaceIdStr = DTSBaseTable.SUBS_NAMESPACE_ID_STR;
		// Throws NumberFormatException when SUBS_NAMESPACE_ID_STR is not a decimal integer.
		int subNameSpaceId = Integer.parseInt(subNameSpaceIdStr);
        String subVersionName = DTSBaseTable.SUBS_VERSION_STR;
	String subsVersionName = null;

		// Both placeholders take the subscription namespace id, one for the max(id) subquery and
		// one for the outer filter. The id bound skips any row whose id is 2147483647
		// (Integer.MAX_VALUE), so the latest version below it is chosen.
		PreparedStatement stmt = con.prepareStatement(GET_SUBS_LATEST_VERSION);
		stmt.setInt(1, subNameSpaceId);
		stmt.setInt(2, subNameSpaceId);
		// Close the Statement even when an exception is thrown.
		try {

			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
                subsVersionName = rs.getString(1);
                // Version names are compared ignoring case, so "V1" and "v1" match.
                if(!subsVersionName.equalsIgnoreCase(subVersionName)){
                    isDup = true;
                    errMsg = "Subscription Namespace version [" + subVersionName + "] doesn't match the version in the target database" +
                             "[" + subsVersionName + "]";
                }
			}
			else{
				// No row means the subscription namespace has no version below the id bound, and
				// this is reported as a missing namespace.
				isDup= true;
				errMsg = "Subscription Namespace [" + subNameSpaceIdStr + "] doesn't exist in the target database";
			}
		} finally {
			stmt.close();
		}
		return isDup;
	}


	/** check for existing namespace.
	 * @return true means namespace does NOT exist in db.
	 */
	public static boolean isNamespaceNotExist(Connection con, String namespaceId) throws SQLException {

		// The sense is inverted: true means no row matched, and any match makes it false.
		boolean notExist = true;

		PreparedStatement stmt = con.prepareStatement(GET_NAMESPACE);
		// Close the Statement even when an exception is thrown.
		try {
			stmt.setString(1, namespaceId);
			ResultSet rs = stmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					notExist = false;
				}
				rs.close();
			}
		} finally {
			stmt.close();
		}
		return notExist;

	}

	/** deletes the namespace from the database.
	*/
	public static void deleteExtensionNS(Connection conn, int nameSpaceId) throws SQLException {

		PreparedStatement stmt = conn.prepareStatement(DELETE_NAMESPACE);
		// Close the Statement even when an exception is thrown.
		try {
			stmt.setInt(1, nameSpaceId);
			int deletedRecs = stmt.executeUpdate();
			// Zero deleted rows, for an unknown id or a namespace not of type 'E', pass silently.
			if (deletedRecs == 1) {
				Categories.dataDb().info("Deleted the extension namespace we just added (" + nameSpaceId + ")");
			}
		} finally {
			stmt.close();
		}
	}


	/** check whether the import status table holds rows with imported lines
	* for the given namespace and version, i.e. whether the import can be resumed.
	*/
	public static boolean resumeNamespace(Connection conn, int nameSpaceId, int lastVersionIn) throws SQLException {

		boolean resumable = false;
		Statement sql;

		// The ids are concatenated into the SQL text. As ints they need no quoting.
		String GET_SQL="SELECT lines_imported, namespace_id, version_id, table_name, load_status," +
		"        import_type, file_location, total_file_lines FROM DTS_IMPORT_STATUS WHERE " +
		"NAMESPACE_ID = " + nameSpaceId + " AND VERSION_ID = " + lastVersionIn;

		ResultSet rs = null;

		sql = null;
		try {
			sql = conn.createStatement();
			rs = sql.executeQuery(GET_SQL);
			int linesImported = -1;

			while (rs.next()) {
				// JDBC getInt returns 0 for SQL NULL, so a row with a NULL lines_imported also
				// counts as resumable. With no rows the result is false.
				if( rs.getInt(1) >= 0) {
					resumable = true;
				}
			}
            rs.close();
		} finally {
			if (sql != null)
				sql.close();
		}

		return resumable;
	}
	/**
     * Get the latest Version Name for a Namespace with id = nspId
     * @param nspId Namespace ID
     * @throws SQLException
     */
	public String getLatestVerByNspId(Connection con, int nspId) throws SQLException
	{
		// Stays "" when the namespace has no version below the bound. With several rows, the last
		// one read wins.
		String latestVersionNm = "";

		// The statement is prepared once with the connection of the first call and then reused.
		// The con argument of later calls is not used until close() resets the field. Both
		// placeholders take nspId, one for the max(id) subquery and one for the outer filter that
		// keeps the name in that namespace. The id bound is Integer.MAX_VALUE, so a row at
		// 2147483647 is never chosen.
		if( getLatestVersionNameByNspId == null )      			// init statement
			getLatestVersionNameByNspId = con.prepareStatement(GET_LATEST_VERSION_NAME_BY_NSP_ID);

		getLatestVersionNameByNspId.setInt(1, nspId);
		getLatestVersionNameByNspId.setInt(2, nspId);

		ResultSet rs = null;
		try {
			rs = getLatestVersionNameByNspId.executeQuery();
			if( rs != null ) {
				while( rs.next() ) {
					latestVersionNm = rs.getString(1);
				}
			}
		} finally {
			if( rs != null )
				rs.close();
		}
		return latestVersionNm;
	}

	/**
     * Get the latest Version Name for a Namespace with name = nspName
     * @param nspName Namespace name
     * @throws SQLException
     */
	public String getLatestVerByNspName(Connection con, String nspName) throws SQLException
	{
		String latestVersionNm = "";

		// Same rules as getLatestVerByNspId, but the namespace is looked up by name in both
		// places, so both placeholders take nspName.
		if( getLatestVersionNameByNspName == null )      			// init statement
			getLatestVersionNameByNspName = con.prepareStatement(GET_LATEST_VERSION_NAME_BY_NSP_NAME);

		getLatestVersionNameByNspName.setString(1, nspName);
		getLatestVersionNameByNspName.setString(2, nspName);
		ResultSet rs = null;
		try {
			rs = getLatestVersionNameByNspName.executeQuery();
			if( rs != null ) {
				while( rs.next() ) {
					latestVersionNm = rs.getString(1);
				}
			}
		} finally {
			if( rs != null )
				rs.close();
		}
		return latestVersionNm;
	}


    /**
    * Check to see if a fullMap is present for the given concept
    */
    public boolean isFullMapPresent(Connection c, int conceptId, int fromNamespaceId, int toNamespaceId, int associationNamespaceId) throws SQLException {

        boolean present = false;

        // Prepared once with the connection of the first call, and later calls reuse it whatever c
        // is. Statements prepared here stay open until close().
        if( fullMapCheckStmt == null )      			// init statement
            fullMapCheckStmt = c.prepareStatement (GET_FULL_MAPPING_IN_ARCHIVE);

        // The concept gid is built from fromNamespaceId and conceptId and fills version_in
        // (parameters 7 and 14).
        long conceptGID = GidGenerator.getGID( fromNamespaceId, conceptId);
		long[] from_gid_range = GidGenerator.getNamespaceMaxAndMinGID(fromNamespaceId, false);
        long[] to_gid_range = GidGenerator.getNamespaceMaxAndMinGID(toNamespaceId, false);
        long[] assoc_gid_range = GidGenerator.getNamespaceMaxAndMinGID(associationNamespaceId, false);

        //forward direction
        fullMapCheckStmt.setLong(1, from_gid_range[0]);
        // Index 0 of each range is bound to the >= test and index 1 to the <= test, so the array
        // must hold the lower bound first.
        fullMapCheckStmt.setLong(2, from_gid_range[1]);
        fullMapCheckStmt.setLong(3, to_gid_range[0]);
        fullMapCheckStmt.setLong(4, to_gid_range[1]);
        fullMapCheckStmt.setLong(5, assoc_gid_range[0]);
        fullMapCheckStmt.setLong(6, assoc_gid_range[1]);
        fullMapCheckStmt.setLong(7, conceptGID);

        // backward direction
        fullMapCheckStmt.setLong(8, to_gid_range[0]);
        // Parameters 8 to 14 repeat the ranges with from and to swapped, for the second half of
        // the UNION.
        fullMapCheckStmt.setLong(9, to_gid_range[1]);
        fullMapCheckStmt.setLong(10, from_gid_range[0]);
        fullMapCheckStmt.setLong(11, from_gid_range[1]);
        fullMapCheckStmt.setLong(12, assoc_gid_range[0]);
        fullMapCheckStmt.setLong(13, assoc_gid_range[1]);
        fullMapCheckStmt.setLong(14, conceptGID);

		ResultSet rs = null;
		try {
			rs = fullMapCheckStmt.executeQuery();
			if( rs != null ) {
				while( rs.next() ) {
					int found = rs.getInt(1);
					if( found > 0 )
						present = true;
				}
			}
        } finally {
            if( rs != null )
                rs.close();
        }

      return present;
    }

    /**
    * Check to see if a diffMap is present for the given concept
    */
    public boolean isDiffMapPresent(Connection c, int conceptId, int fromNamespaceId, int toNamespaceId, int associationNamespaceId) throws SQLException {

        boolean present = false;

        // The new and retired checks both run. Either one finding a count above zero makes the
        // result true and logs which kind was found.
        if( newDiffMapCheckStmt == null )      			// init statement
            newDiffMapCheckStmt = c.prepareStatement (GET_NEW_DIFF_MAPPING_IN_ARCHIVE);

        long conceptGID = GidGenerator.getGID( fromNamespaceId, conceptId);
		long[] from_gid_range = GidGenerator.getNamespaceMaxAndMinGID(fromNamespaceId, false);
        long[] to_gid_range = GidGenerator.getNamespaceMaxAndMinGID(toNamespaceId, false);
        long[] assoc_gid_range = GidGenerator.getNamespaceMaxAndMinGID(associationNamespaceId, false);

        //forward direction
        newDiffMapCheckStmt.setLong(1, from_gid_range[0]);
        newDiffMapCheckStmt.setLong(2, from_gid_range[1]);
        newDiffMapCheckStmt.setLong(3, to_gid_range[0]);
        newDiffMapCheckStmt.setLong(4, to_gid_range[1]);
        newDiffMapCheckStmt.setLong(5, assoc_gid_range[0]);
        newDiffMapCheckStmt.setLong(6, assoc_gid_range[1]);
        newDiffMapCheckStmt.setLong(7, conceptGID);

        // backward direction
        newDiffMapCheckStmt.setLong(8, to_gid_range[0]);
        newDiffMapCheckStmt.setLong(9, to_gid_range[1]);
        newDiffMapCheckStmt.setLong(10, from_gid_range[0]);
        newDiffMapCheckStmt.setLong(11, from_gid_range[1]);
        newDiffMapCheckStmt.setLong(12, assoc_gid_range[0]);
        newDiffMapCheckStmt.setLong(13, assoc_gid_range[1]);
        newDiffMapCheckStmt.setLong(14, conceptGID);

		// Check for retired entries in the same namespace ranges for the same version
        if( delDiffMapCheckStmt == null )      			// init statement
           delDiffMapCheckStmt = c.prepareStatement (GET_DEL_DIFF_MAPPING_IN_ARCHIVE);

        //forward direction
        delDiffMapCheckStmt.setLong(1, from_gid_range[0]);
        delDiffMapCheckStmt.setLong(2, from_gid_range[1]);
        delDiffMapCheckStmt.setLong(3, to_gid_range[0]);
        delDiffMapCheckStmt.setLong(4, to_gid_range[1]);
        delDiffMapCheckStmt.setLong(5, assoc_gid_range[0]);
        delDiffMapCheckStmt.setLong(6, assoc_gid_range[1]);
        delDiffMapCheckStmt.setLong(7, conceptGID);

        // backward direction
        delDiffMapCheckStmt.setLong(8, to_gid_range[0]);
        delDiffMapCheckStmt.setLong(9, to_gid_range[1]);
        delDiffMapCheckStmt.setLong(10, from_gid_range[0]);
        delDiffMapCheckStmt.setLong(11, from_gid_range[1]);
        delDiffMapCheckStmt.setLong(12, assoc_gid_range[0]);
        delDiffMapCheckStmt.setLong(13, assoc_gid_range[1]);
        delDiffMapCheckStmt.setLong(14, conceptGID);

		ResultSet rsNew = null;
		ResultSet rsDel = null;
		try
		{
			rsNew = newDiffMapCheckStmt.executeQuery();
			if( rsNew != null ) {
				while( rsNew.next() ) {
					int found = rsNew.getInt(1);
					if( found > 0 )
					{
						present = true;
						Categories.dataDb().info("<< Import check (for diffMap) : For configuration current version [" + conceptId + "] new mapping entries found in target db. >>");
					}
				}
			}

			// check for retired entries...
			rsDel = delDiffMapCheckStmt.executeQuery();
			if( rsDel != null ) {
				while( rsDel.next() ) {
					int found = rsDel.getInt(1);
					if( found > 0 )
					{
						present = true;
						Categories.dataDb().info("<< Import check (for diffMap) : For configuration current version [" + conceptId + "] retired mapping entries found in target db. >>");
					}
				}
			}
        } finally {
            if( rsNew != null )
                rsNew.close();
			if( rsDel != null )
				rsDel.close();
        }

      return present;
    }


    /**
    * Get the id of the namespace with the given name, or -1 if it has not been loaded
    */
    public int getNamespaceId(Connection c, String name)throws SQLException
	{
      int namespaceId = -1;

      // Returns -1 when no namespace matches. If several match, the id of the last row read is
      // returned.
      if( nspCheckStmt == null )      			// init statement
        nspCheckStmt = c.prepareStatement(GET_NAMESPACE);

      nspCheckStmt.setString(1, name);
	ResultSet rs=null;
	try{

      rs = nspCheckStmt.executeQuery();
      if( rs != null )
        while( rs.next() )
          namespaceId = rs.getInt(1);
	}
	finally
	{
		if( rs != null )
			rs.close();
	}
      return namespaceId;
	}


	/**
	 * Clean up code used to close the prepared statements of this class
	 */
	public void close()
	{
		// Errors while closing are logged, not rethrown. All statements are reset to null, so they
		// are prepared again on their next use.
		try {
			if( getLatestVersionNameByNspId != null ) {
				getLatestVersionNameByNspId.close();
				getLatestVersionNameByNspId = null;
			}
			if( getLatestVersionNameByNspName != null ) {
				getLatestVersionNameByNspName.close();
				getLatestVersionNameByNspName = null;
			}
			if( fullMapCheckStmt != null ) {
				fullMapCheckStmt.close();
				fullMapCheckStmt = null;
			}
			if( nspCheckStmt != null ) {
				nspCheckStmt.close();
				nspCheckStmt = null;
			}
			if( newDiffMapCheckStmt != null ) {
				newDiffMapCheckStmt.close();
				newDiffMapCheckStmt = null;
			}
			if( delDiffMapCheckStmt != null ) {
				delDiffMapCheckStmt.close();
				delDiffMapCheckStmt = null;
			}
		} catch (SQLException e) {
			Categories.dataDb().error(e.getMessage());
		}
	}




	/** Throws an exception indicating that data has already been imported.
	  */
	static void notifyDuplicateData(String tableName, Properties props) {
		Categories.dataDb().error("\n*************** ERROR *************************  ");
		Categories.dataDb().error(errMsg);
		Categories.dataDb().error("*********************************************** \n");

		// IllegalArgumentException is unchecked, unlike the SQLException of notifyVersionNotMatch,
		// so callers catching only SQLException do not catch it.
		throw new IllegalArgumentException(errMsg);
	}

	/** Throws an exception indicating that the subscription namespace version
	 * does not match the target database.
	 */
	static void notifyVersionNotMatch(String tableName, Properties props) throws SQLException {

		Categories.dataDb().error("\n*************** ERROR *************************  ");
		Categories.dataDb().error(errMsg);
		Categories.dataDb().error("*********************************************** \n");

		throw new SQLException(errMsg);
	}




	//-----------------------------------------------------------------------------------
	//    Inner classes
	//-----------------------------------------------------------------------------------

	/** Class to hold status information about import process. One value of this class represents one row
	  * in the DTS_IMPORT_STATUS table.
	  */
	class ImportStatus {
		/**
		 * This is a non-static inner class, so creating one needs an enclosing ContentCheck
		 * instance. -1 and "" mark fields that are not set.
		 */
		public int namespaceId = -1;
		public int versionId = -1;
		public String tableName = "";
		public String loadStatus = "";
		public String importType = "";
		public String fileLocation = "";
		public int totalFileLines = -1;
		public int linesImported = -1;

		/** This constructor allows all values to be directly initialized.
		 */
		public ImportStatus(int namespaceId, int versionId, String tableName,
			                String loadStatus, String importType, String fileLocation, int totalFileLines, int linesImported)
		{
			this.namespaceId = namespaceId;
			this.versionId = versionId;
			this.tableName = tableName;
			this.loadStatus = loadStatus;
			this.importType = importType;
			this.fileLocation = fileLocation;
			this.totalFileLines = totalFileLines;
			this.linesImported = linesImported;
		}

		/** Gets the namespaceId associated with the load.*/
		public int getNamespaceId(){ return namespaceId; }
		/** Gets the versionId associated with the load.*/
    	public int getVersionId(){ return versionId; }
		/** Gets the name of the table which was affected as part of the load.*/
	    public String getTableName(){ return tableName; }
		/** Gets the load status of the row.*/
    	public String getLoadStatus(){ return loadStatus; }
		/** Gets the value of the import category.*/
	    public String getImportType(){ return importType; }
		/** Gets the name and path of the file which was loaded.*/
    	public String getFileLocation(){ return fileLocation; }
		/** Gets the total number of lines in the file which was being loaded.*/
	    public int getTotalFileLines(){ return totalFileLines; }
		/** Gets the number of lines from the file which were loaded into the target database.*/
    	public int getLinesImported() { return linesImported; }

		/** Gets all information about this ImportStatus in the form of a String.*/
		@Override
		public String toString()
		{
			// 200 is only the starting capacity; the buffer grows for longer file paths.
			StringBuffer sb = new StringBuffer(200);
			sb.append("Import_status=" + loadStatus);
			sb.append(", namespace_id=" + namespaceId);
			sb.append(", version_id=" + versionId);
			sb.append(", import_type=" + importType);
			sb.append(", table_name=" + tableName);
			sb.append(", file_location=" + fileLocation);
			sb.append(", total_file_lines=" + totalFileLines);
			sb.append(", lines_imported=" + linesImported);

			return sb.toString();
		}

	}

}
