/*
 * Declares the per-database subset persistence calls: reading the last generated id, binding and
 * running a subset insert, and storing and reading a subset's expression, whole or by version.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetExpressionItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface SubsetGeneralDAO {
    public long getCurrentId(Connection connect, String tableName) throws SQLException;
    public int addSubset(PreparedStatement statement, int id, Subset subset) throws SQLException;
    /**
     * Both implementations return subsetId once the write runs; the Oracle one returns -1 when no
     * row matches.
     */
    public long insertSubsetExpression(Connection conn, int subsetId, String expression) throws SQLException;
    public SubsetExpressionItem getSubsetExpressionByVersion(Connection conn, int subsetId, String createdBy) throws SQLException;
    public String getSubsetExpression(Connection conn, int subsetId) throws SQLException ;
    public void close() throws SQLException;
}
