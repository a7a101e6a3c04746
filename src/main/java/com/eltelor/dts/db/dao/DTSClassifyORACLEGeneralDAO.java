/*
 * Oracle implementation of the classify DAO operations. It reports Oracle's duplicate-key error
 * code, binds role insert parameters in Oracle column order, and row-locks a namespace with select
 * for update.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.ORACLEGeneralDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DTSClassifyORACLEGeneralDAO extends ORACLEGeneralDAO implements DTSClassifyGeneralDAO
{
	public DTSClassifyORACLEGeneralDAO(DBSystemConfig systemConfig)
	{
		super(systemConfig);
	}

	public int getDuplicationErrorCode()
	{
		// Matches ORA-00001, the unique constraint violation, for comparison with
		// SQLException.getErrorCode().
		return 1;
	}

	public void setRoleParameters( long roleId, String name, int namespaceId, long instanceId,
									int flags, int type, PreparedStatement preparedStatement,
									String callerClass, Connection connection ) throws SQLException
	{
		// Binds six parameters as roleId, name, namespaceId, instanceId, flags, type; callerClass
		// and connection go unused here.
		preparedStatement.setLong(1, roleId);
		preparedStatement.setString(2, name);
		preparedStatement.setInt(3, namespaceId);
		preparedStatement.setLong(4, instanceId);
		preparedStatement.setInt(5, flags);
		preparedStatement.setInt(6, type);
	}

	public void getNamespaceLock(int namespaceId, Statement stmt) throws SQLException
	{
		ResultSet rs = null;
		try
		{
			// FOR UPDATE holds the row lock until the transaction ends; the rows are never read,
			// only the lock matters.
			rs = stmt.executeQuery("select id from dts_namespace where id= " + namespaceId + " for update ");
		}
		finally
		{
			if(rs != null)
				rs.close();
		}
	}
}
