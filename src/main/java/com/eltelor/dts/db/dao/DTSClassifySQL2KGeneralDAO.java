/*
 * SQL Server implementation of the classify DAO operations. It reports error 2627 as the
 * duplicate-key code, binds role insert parameters in SQL Server column order, and row-locks a
 * namespace with UPDLOCK hints. setRoleParameters first calls getInstanceId, which runs the
 * dts_nextval procedure on the caller's connection.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.SQL2KGeneralDAO;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class DTSClassifySQL2KGeneralDAO extends SQL2KGeneralDAO implements DTSClassifyGeneralDAO
{
	public DTSClassifySQL2KGeneralDAO(DBSystemConfig systemConfig)
	{
		super(systemConfig);
	}

	public int getDuplicationErrorCode()
	{
		return 2627;  // Violation of UNIQUE/PRIMARY KEY constraint
	}

	public void setRoleParameters( long roleId, String name, int namespaceId, long instanceId,
									int flags, int type, PreparedStatement preparedStatement,
									String instanceIdStr, Connection connection ) throws SQLException
	{
		// Index 1 gets the dts_nextval result, and the instanceId argument goes last at index 7,
		// an order unlike the Oracle class.
		preparedStatement.setLong(1, getInstanceId( instanceIdStr, connection ) );
		preparedStatement.setLong(2, roleId);
		preparedStatement.setString(3, name);
		preparedStatement.setInt(4, namespaceId);
		preparedStatement.setInt(5, flags);
		preparedStatement.setInt(6, type);
		preparedStatement.setLong(7, instanceId);
	}

	private long getInstanceId(String instanceIdStr, Connection connection) throws SQLException
	{
		long instanceId = 0;

		// An empty instanceIdStr yields 0 with no database call; null throws NullPointerException
		// here.
		if(instanceIdStr.length() == 0)
		{
			return 0;
		}

		CallableStatement myCallableStatement = null;
		try
		{
			myCallableStatement = connection.prepareCall("{call dts_nextval(?,?)}");
			myCallableStatement.setString(1, instanceIdStr);
			myCallableStatement.registerOutParameter(2, Types.NUMERIC);
			// The procedure writes its NUMERIC result into out parameter 2, read back as a long.
			myCallableStatement.executeUpdate();
			instanceId = myCallableStatement.getLong(2);
		}
		catch(Exception e)
		{
			// Every failure, SQLException included, becomes a new SQLException naming
			// instanceIdStr, without the original error code.
			throw new SQLException("cannot get the instance Id in " + instanceIdStr + " " + e.getMessage());
		}
		finally
		{
			if(myCallableStatement != null)
				myCallableStatement.close();
		}
		
		return instanceId;
	}

	/**
	 * Reads the namespace row with UPDLOCK and ROWLOCK hints. This is the SQL Server counterpart of Oracle's
	 * select for update.
	 */
	public void getNamespaceLock(int namespaceId, Statement stmt) throws SQLException
	{
		ResultSet rs = null;
		try
		{
			rs = stmt.executeQuery("select id from dts_namespace WITH(UPDLOCK, ROWLOCK) where id= " + namespaceId);
		}
		finally
		{
			if(rs != null)
				rs.close();
		}
	}
}
