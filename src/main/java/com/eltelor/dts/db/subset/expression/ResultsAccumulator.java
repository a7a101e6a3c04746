/*
 * Evaluates a list of tree-path walkers against the database and returns the matching concept gids
 * as Long objects, taking one of two paths chosen by the connection type. On Oracle each walker
 * becomes one path select; include and exclude paths are unioned separately, the exclusions are
 * subtracted, and a single query is run. On sql2k, per-run temporary tables are created, each
 * walker's include statements are intersected through a stored procedure into one table and its
 * excludes into another, a minus procedure combines them, and the per-walker results are merged
 * without duplicates. Positive namespace ids reported while processing are collected, and cleanup
 * drops the sql2k temporary tables once results have been read.
 */
package com.eltelor.dts.db.subset.expression;

import com.eltelor.beans.apelmsg.ApelMsgHandler;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.DTSValidationException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Accumulates the results of evaluating expression walkers.
 */
public class ResultsAccumulator {
	/**
	 * Distinct namespace ids greater than zero, filled only as a side effect of
	 * getExpressionResults; empty before that call.
	 */
	private ArrayList namespaces = new ArrayList();
	private GeneralDAO dao = null;
	private Connection conn = null;
	private int subsetId = -1;
	/**
	 * The three temp table names stay "" until prepareSql2k assigns them, and cleanup treats "" as
	 * "no table was created".
	 */
	private String tempIncTableName = "";
	private String tempExcTableName = "";
	private String tempResTableName = "";
	/**
	 * Select statements over the include and exclude temp tables, built from the SELECT_FROM_TABLE
	 * template and passed to the minus procedure.
	 */
	private String selectAllFromTempInc = "";
	private String selectAllFromTempExc = "";

	/**
	 * Constructor
	 * @param dao interface to the subset db.sql resource file.
	 * @param conn database connection object.
	 * @param subsetId id of the subset whose results are computed.
	 */
	public ResultsAccumulator(GeneralDAO dao, Connection conn, int subsetId) {
		this.dao = dao;
		this.conn = conn;
		this.subsetId = subsetId;
	}

	public ArrayList getExpressionResults(ArrayList walkers) throws SQLException, DTSValidationException {
		long begin = System.currentTimeMillis();

		// ""-------------------""
		// "" Query Computation ""
		// ""-------------------""
		Categories.dataDb().debug("################ RESULTS START #####################");
		Categories.dataDb().debug("-- Computing results for Subset_Id [" + subsetId + "] ");
		ArrayList matchedGids = new ArrayList();
		// A connection type other than "oracle" or "sql2k" leaves matchedGids empty, so the caller
		// gets an empty list rather than an exception.
		if (SQL.getConnType(conn).equals("oracle"))
			matchedGids = getExprResultsForOracle(walkers);
		else if (SQL.getConnType(conn).equals("sql2k"))
			matchedGids = getExprResultsForSql2K(walkers);

		// Milliseconds converted to seconds, e.g. 2500 ms elapsed logs 2.5 secs.
		double totalTime = ((double) (System.currentTimeMillis() - begin)) / 1000;
		Categories.dataDb().debug("-- Total concepts matches for above subset ["
			+ matchedGids.size()
			+ "]");
		Categories.dataDb().debug("-- Total Execution time " + totalTime + " secs ");
		Categories.dataDb().debug("################ RESULTS END #####################");
		return matchedGids;
	}

	public ArrayList getNamespaces() {
		return namespaces;
	}

	/**
	 * Cleans of temp table or section created for sql2k processing.
	 */
	public void cleanup() throws SQLException {
		// Any exception is logged and not rethrown, so a failure here cannot replace an exception
		// already propagating from a caller's try block.
		try {
			if (SQL.getConnType(conn).equals("sql2k")) {
				if (!tempIncTableName.equals(""))
					SQL.dropTable(conn, tempIncTableName);
				if (!tempExcTableName.equals(""))
					SQL.dropTable(conn, tempExcTableName);
				if (!tempResTableName.equals(""))
					SQL.dropTable(conn, tempResTableName);
				// These drops run without an existence check; an exception from one ends the
				// block, so the remaining drops are skipped.
				SQL.dropTable(conn, "##t1");
				SQL.dropTable(conn, "##t2");
				SQL.dropTable(conn, "##t3");
				SQL.dropTable(conn, "##t4");
			}
		} catch (Exception ignored) {
			Categories.dataDb().error("Error while cleaning up temp tables.");
		}
	}

	private ArrayList getExprResultsForOracle(ArrayList walkers)
		throws SQLException, DTSValidationException {
		ArrayList includeTreePaths = new ArrayList();
		ArrayList excludeTreePaths = new ArrayList();
		for (int i = 0; i < walkers.size(); i++) {
			TreePathWalker treePathWalker = (TreePathWalker) walkers.get(i);
			TreePathStmtProcessor tspp = new TreePathStmtProcessor(treePathWalker, dao, conn);
			tspp.process();
			int nsId = tspp.getTreeNamespaceId();
			// Ids of zero or less are not recorded, and the contains check keeps the list free of
			// duplicates.
			if (!namespaces.contains(new Integer(nsId)) && nsId > 0) {
				namespaces.add(new Integer(nsId));
			}

			String treePathSelect = tspp.getPathStatement();
			// A walker with a null or empty path statement contributes nothing, as does one whose
			// type is neither include nor exclude.
			if (treePathSelect != null && treePathSelect.length() > 0) {
				if (treePathWalker.getType() == TreePathWalker.INCLUDE_BRANCH_TYPE) {
					includeTreePaths.add(treePathSelect);
				} else if (treePathWalker.getType() == TreePathWalker.EXCLUDE_BRANCH_TYPE) {
					excludeTreePaths.add(treePathSelect);
				}
			}
		}
		final boolean minimalOp = true;
		String incClusterSelect =
			TreePathStmtProcessor.unionStatements(
				1,
				includeTreePaths,
				minimalOp);
		String excClusterSelect =
			TreePathStmtProcessor.unionStatements(
				1,
				excludeTreePaths,
				minimalOp);
		// The final query is the union of all include paths minus the union of all exclude paths
		// across every walker.
		String sql = TreePathStmtProcessor.minusStatements(incClusterSelect, excClusterSelect);
		Categories.dataDb().debug("---- Executing Query [ \n" + sql + "\n]");
		return executeQuery(sql);
	}

	private ArrayList getExprResultsForSql2K(ArrayList walkers)
		throws SQLException, DTSValidationException {
		// Must run first: getTreePathResults relies on the temp table names and select statements
		// this call sets.
		prepareSql2k();
		String sp_minus_name = dao.getStatement("SUBSET_DB", "MINUS_SP_NAME");
		String sp_intersect_name = dao.getStatement("SUBSET_DB", "INTERSECT_SP_NAME");
		ArrayList matchedGids = new ArrayList(0);
		for (int i = 0; i < walkers.size(); i++) {
			TreePathWalker walker = (TreePathWalker) walkers.get(i);
			TreePathStmtProcessor tspp = new TreePathStmtProcessor(walker, dao, conn);
			tspp.process();
			// Simultaneously store the namespace contained in the walkers.
			int nsId = tspp.getTreeNamespaceId();
			if (!namespaces.contains(new Integer(nsId)) && nsId > 0) {
				namespaces.add(new Integer(nsId));
			}
			// Each walker is evaluated on its own against freshly truncated temp tables, and
			// matchedGids accumulates the union of all walkers' results.
			ArrayList gids = getTreePathResults(tspp, sp_minus_name, sp_intersect_name);
			Categories.dataDb().debug(" # of matches [" + gids.size() + "]");
			for (int j = 0; j < gids.size(); j++) {
				Long gid = (Long) gids.get(j);
				// Long.equals compares values, so a gid matched by several walkers is kept once;
				// the linear contains makes this merge quadratic in the result size.
				if (!matchedGids.contains(gid)) {
					matchedGids.add(gid);
				}
			}
		}
		return matchedGids;
	}

	/**
	 * Drops all the sql2k stored procedure temp tables involved in the 
	 * stored procedure for computing expression results.
	 */
	private void prepareSql2k() throws SQLException {
		// Clean up sql2k sp temp tables.
		String placeHolderName = "##t";
		// Drops ##t1 through ##t4 if they exist; a failed drop is logged and the loop continues.
		for (int count = 1; count <= 4; count++) {
			String tableName = placeHolderName + count;
			if (SQL.checkTableExists(conn, tableName)) {
				try {
					SQL.dropTable(conn, tableName);
				} catch (SQLException e) {
					Categories.dataDb().debug(
						" Error while dropping sp temp table ["
							+ tableName
							+ "] :\n"
							+ e.getMessage());
				}
			}
		}
		// Create unique temp table for storing sp results.
		String randString = Double.toString(Math.random()).substring(2, 6);
		// The leading '#' makes these session-local temporary tables in SQL Server; the exclusion
		// and result names use the millisecond value plus one and differ from this name by prefix
		// anyway.
		tempIncTableName = new String("#INC_" + System.currentTimeMillis() + randString);
		setUpTables(tempIncTableName);
		selectAllFromTempInc = dao.getStatement("SUBSET_DB", "SELECT_FROM_TABLE");
		selectAllFromTempInc = dao.getStatement(selectAllFromTempInc, 1, tempIncTableName);
		// Next exclusion table
		tempExcTableName = new String("#EXC_" + (System.currentTimeMillis() + 1) + randString);
		setUpTables(tempExcTableName);
		selectAllFromTempExc = dao.getStatement("SUBSET_DB", "SELECT_FROM_TABLE");
		selectAllFromTempExc = dao.getStatement(selectAllFromTempExc, 1, tempExcTableName);
		tempResTableName = new String("#RES_" + (System.currentTimeMillis() + 1) + randString);
		setUpTables(tempResTableName);
	}

	/**
	 * Gets gids that match a particular tree path or cluster (which normally 
	 * corresponds to a single walker.
	 * @param tspp
	 * @return an ArrayList of Long objects representing gids.
	 * @throws SQLException
	 * @throws DTSValidationException
	 */
	private ArrayList getTreePathResults(
		TreePathStmtProcessor tspp,
		String sp_minus_name,
		String sp_intersect_name)
		throws SQLException, DTSValidationException {
		ArrayList gids = new ArrayList(0);

		// ""------------------""
		// "" Get Inclusions  ""
		// ""------------------""
		ArrayList incTreePathStmts = tspp.getIncludeStmts();
		long incStartTime = System.currentTimeMillis();
		ArrayList incGids = new ArrayList(0);
		if (incTreePathStmts.size() > 0) {
			incGids = getAllStmtResults(sp_intersect_name, incTreePathStmts, tempIncTableName);
			long incEndTime = System.currentTimeMillis();
			Categories.dataDb().debug(
				"Number of include concepts computed = ["
					+ incGids.size()
					+ "] "
					+ " (time taken = "
					+ (((double) (incEndTime - incStartTime)) / 1000)
					+ " secs)");
		} else {
			// With no include statements the include table is emptied, so the minus procedure
			// never sees inclusions left over from an earlier walker.
			executeUpdate("TRUNCATE TABLE " + tempIncTableName);
		}

		// ""------------------""
		// "" Get Exclusions  ""
		// ""------------------""
		ArrayList excTreePathStmts = tspp.getExludeStmts();
		long excStartTime = System.currentTimeMillis();
		// Exclusions are computed and subtracted only when present; otherwise the include gids are
		// returned as they are.
		if (excTreePathStmts.size() > 0) {
			ArrayList excGids =
				getAllStmtResults(sp_intersect_name, excTreePathStmts, tempExcTableName);
			long excEndTime = System.currentTimeMillis();
			Categories.dataDb().debug(
				"Number of exclude concepts computed = ["
					+ excGids.size()
					+ "] "
					+ " (time taken = "
					+ (((double) (excEndTime - excStartTime)) / 1000)
					+ " secs)");
			// Final results
			Categories.dataDb().debug("Computing final results using spMINUS...");
			// The minus procedure reads both temp tables through their select statements, so both
			// must have been filled by getAllStmtResults just before.
			gids = runStoreProc(sp_minus_name, selectAllFromTempInc, selectAllFromTempExc);
		} else {
			// No exclusions -- just send the inclusions
			gids = incGids;
		}
		return gids;
	}

	/**
	 * Computes all statement results.
	 * @param spName
	 * @param statements
	 * @param tempTableName
	 * @return An Array List
	 * @throws SQLException
	 * @throws DTSValidationException
	 */
	private ArrayList getAllStmtResults(
		String spName,
		ArrayList statements,
		String tempTableName)
		throws SQLException, DTSValidationException {
		// Index of the next statement to intersect with the table's current contents.
		int begin = 1; // default
		ArrayList matches = new ArrayList();
		String selectAllFromTemp = " SELECT con" + " FROM " + tempTableName;
		int transactionStatus = Utilities.beginTransaction(conn);
		try {
			if (statements.size() == 1) {
				saveToTempTable(executeQuery((String) statements.get(0)), tempTableName, true);
			} else {
				// First query
				String firstQuery = (String) statements.get(0);
				// An empty first statement is skipped and the next one used instead, e.g. ["", A,
				// B] saves A's rows and then intersects them with B.
				if (firstQuery != null && firstQuery.equals("")) {
					firstQuery = (String) statements.get(begin++);
				}
				saveToTempTable(executeQuery(firstQuery), tempTableName, true);
				// Repeat till last query is reached.
				while (begin < statements.size()) {
					// Each step passes the table's current contents and the next statement to the
					// intersect procedure and replaces the table with the result, so after n
					// statements it holds their intersection.
					saveToTempTable(
						runStoreProc(spName, selectAllFromTemp, (String) statements.get(begin++)),
						tempTableName,
						true);
				}
			}
			// May need to be conditional on above statements succeeding.
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			Utilities.endTransaction(conn, transactionStatus);
		}
		// The final contents are read back after the transaction has ended, and these are the gids
		// returned.
		matches = executeQuery(" SELECT con" + " FROM " + tempTableName);
		return matches;
	}

	/**
	 * Sets up temp tables used for sql2k processing.
	 */
	private void setUpTables(String tableName) throws SQLException {
		if (!SQL.checkTableExists(conn, tableName)) {
			// Creates a single-column table named con; an existing table is truncated instead, so
			// each run starts empty.
			String createTab = "CREATE TABLE " + tableName + " (con numeric NOT NULL)";
			Statement stat = null;
			try {
				stat = conn.createStatement();
				int rowCount = stat.executeUpdate(createTab);
				if (rowCount > 0) {
					Categories.dataDb().debug("Successfully created temp table [" + tableName + "]");
				}
			} finally {
				if (stat != null)
					stat.close();
			}
		} else {
			String truncTab = "TRUNCATE TABLE " + tableName;
			Statement stat = null;
			try {
				stat = conn.createStatement();
				int rowCount = stat.executeUpdate(truncTab);
				if (rowCount > 0) {
					Categories.dataDb().debug("Successfully truncated temp table [" + tableName + "]");
				}
			} finally {
				if (stat != null)
					stat.close();
			}
		}
	}

	/**
	 * Executes the given stored procedure (sql2k version).
	 * @return an ArrayList of Long objects.
	 * @throws SQLException
	 */
	private ArrayList runStoreProc(String spName, String sql1, String sql2)
		throws SQLException, DTSValidationException {
		CallableStatement cstat = null;
		Categories.dataDb().debug(
			"Running "
				+ spName
				+ " with following 2 statements \n "
				+ " [ "
				+ sql1
				+ "]\n"
				+ " [ "
				+ sql2
				+ "] ");
		// Both statements are compacted, but only the second one's length is checked and split.
		String text1 = Utilities.compactQuery(sql1);
		Categories.dataDb().debug("Original query length=" + sql2.length());
		String text2 = Utilities.compactQuery(sql2);
		Categories.dataDb().debug("Compact query length=" + text2.length());
		// Check length
		String text3 = "";
		// Example: a compacted second statement of 12000 characters is split at 7900 into 7900 and
		// 4100 characters; only when it exceeds 15900 does the remainder exceed 8000 and raise
		// DTSValidationException with message DTS-0024.
		final int maxLength = 8000;
		if (text2.length() > maxLength) {
			Categories.dataDb().debug("Chopping compacted query...");
			// SQL2K is primitive: only < 8000 characters.
			final int divide = maxLength - 100;
			text3 = text2.substring(divide, text2.length());
			text2 = text2.substring(0, divide);
			Categories.dataDb().debug("  First seqment length=" + text2.length());
			Categories.dataDb().debug("  Second segment length=" + text3.length());
			// The second segment must fit as well.
			if (text3.length() > maxLength) {
				Object args[] =
					{
						String.valueOf(text3.length()),
						spName,
						String.valueOf(maxLength)};
				String msg = ApelMsgHandler.getInstance().getMsgText("DTS-0024", args);
				throw new DTSValidationException(msg);
			}
		}
		try {
			// The procedure takes three string inputs, with the third empty unless a split
			// happened; its return value is registered in slot 1, but the gids come from the first
			// column of the returned result set.
			cstat = conn.prepareCall("{? = call " + spName + " (?,?,?)}");
			cstat.setString(2, text1);
			cstat.setString(3, text2);
			cstat.setString(4, text3);
			cstat.registerOutParameter(1, Types.NUMERIC);
			ArrayList gids = new ArrayList(10);
			ResultSet rs = cstat.executeQuery();
			while (rs.next()) {
				long gid = rs.getLong(1);
				gids.add(new Long(gid));
			}
			return gids;
		} catch (SQLException ioe) {
			String msg =
				"Problem executing stored procedure["
					+ spName
					+ "] (error: + "
					+ ioe.getMessage()
					+ ")";
			Categories.dataDb().error(msg);
			throw new SQLException(msg + ":\n" + ioe);
		} finally {
			if (cstat != null)
				cstat.close();
		}
	}

	/**
	 * Executes a simple "select" query.
	 * @param sql query to execute.
	 * @return an ArrayList of Long objects.
	 * @throws SQLException
	 */
	private ArrayList executeQuery(String sql) throws SQLException {
		// Reads the first column of each row as a long; per JDBC, a SQL NULL becomes 0.
		Statement st = null;
		ArrayList gids = new ArrayList(10);
		try {
			st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				long gid = rs.getLong(1);
				gids.add(new Long(gid));
			}
		} finally {
			if (st != null)
				st.close();
		}
		return gids;
	}

	/**
	 * Executes a simple "update" query.
	 * @param sql query to execute.
	 * @return number of rows affected.
	 * @throws SQLException
	 */
	private int executeUpdate(String sql) throws SQLException {
		Statement st = null;
		int rowsUpdated = 0;
		try {
			st = conn.createStatement();
			// Returns the driver's update count, which for TRUNCATE is not a row count.
			return st.executeUpdate(sql);
		} finally {
			if (st != null)
				st.close();
		}
	}

	/**
	 * Saves the gids to a temp table.
	 */
	private int saveToTempTable(ArrayList gids, String tableName, boolean clear) throws SQLException {
		// With clear set, the table is truncated first, so the inserted gids replace its contents
		// instead of adding to them.
		if (clear) {
			executeUpdate("TRUNCATE TABLE " + tableName);
			Categories.dataDb().debug("TABLE " + tableName + " TRUNCATED.");
		}
		PreparedStatement pStat = null;
		int rowsUpdated = 0;
		try {
			String insertStatement = "INSERT INTO " + tableName + " VALUES (?)";
			pStat = conn.prepareStatement(insertStatement);
			for (int i = 0; i < gids.size(); i++) {
				pStat.setLong(1, ((Long) gids.get(i)).longValue());
				rowsUpdated = pStat.executeUpdate();
				// Commits at i = 0, 500, 1000 and so on, and the final commit covers the rest; a
				// failure rolls back only the rows since the last commit.
				if ((i % 500) == 0) {
					conn.commit();
				}
			}
			// May need to be conditional on above statements succeeding.
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			if (pStat != null)
				pStat.close();
		}
		// This is the update count of the last insert only, or 0 for an empty list, not the total
		// number of rows saved.
		return rowsUpdated;
	}
}
