package com.eltelor.dts.db.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database-specific operations of the classifier's DAOs, with Oracle and SQL Server implementations.
 */
public interface DTSClassifyGeneralDAO
{
	public int getDuplicationErrorCode();

	public void setRoleParameters( long roleId, String name, int namespaceId, long instanceId,
									int flags, int type, PreparedStatement preparedStatement,
									String seqOrCaller, Connection connection ) throws SQLException;

	public void getNamespaceLock(int namespaceId, Statement stmt) throws SQLException;
}
