/*
 * Declares the database-specific operations that DTSORACLEGeneralDAO and DTSSQL2KGeneralDAO
 * implement: query escaping, binding new link and local property definitions, recognizing and
 * translating SQL errors, and writing large property values.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.dts.common.DTSValidationException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public interface DTSGeneralDAO
{
	public String sqlLeftBracketEscape(String query);

	public void setAddLinDefStatement(PreparedStatement preStat, PreparedStatement preStat2, String colName, String namespaceId ) throws SQLException;

	public void setAddLocPropDefStatement(PreparedStatement preStat, PreparedStatement preStat2, String colName, String namespaceId ) throws SQLException;

	public boolean isSerializationError(SQLException se);

	public void handleSQLException(SQLException sqe) throws DTSValidationException;

	public int addBigProperty(PreparedStatement statement, int numUpdates, byte[] value, long propertyId, Statement stmt) throws SQLException;
}
