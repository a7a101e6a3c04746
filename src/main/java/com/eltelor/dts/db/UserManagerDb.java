package com.eltelor.dts.db;

import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.DTSDataLimits;
import com.eltelor.dts.db.config.UserManagerConfig;
import com.eltelor.dts.db.dao.DTSDAOFactory;
import com.eltelor.dts.util.DTSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * This class contains methods to manipulate users and their namespace permissions in the database.
 * All user-related sql statements are looked up through the DAO.
 */
public class UserManagerDb {
	private static final String TABLE_KEY = "USERMANAGER_DB";
	private static UserManagerConfig dbConfig = new UserManagerConfig();
	
	protected Connection conn;
	protected String fSqlTarget;
	protected Statement keepAliveStmt = null;
	private PreparedStatement insertStmt = null;
	private PreparedStatement updateStmt = null;
 	
 	private GeneralDAO dao = null;

	public static void setDbConfig(UserManagerConfig config){
		dbConfig = config;
	}
	
	public UserManagerDb(Connection conn) {
		this.conn = conn;
		try {
			initSqlTarget();
			keepAliveStmt = conn.createStatement();
		} catch (SQLException e) {
			throw new RuntimeException("unable to get connection type");
		}
		getDAO(fSqlTarget);		
	}

	public void close() throws SQLException{
		conn.close();
	}
	
	protected void initSqlTarget() throws SQLException {
		fSqlTarget = SQL.getConnType(conn);
	}
	
	private void getDAO(String type) {	
		dao = DTSDAOFactory.getDAOFactory(type, dbConfig);
    }
		
	public GeneralDAO getDAO(){
		return dao;
	}

	// doubles single quotes so the value stays a single SQL string literal
	private static String quote(String value) {
		return "'" + (value == null ? null : value.replace("'", "''")) + "'";
	}

	// accepts a single literal token made of letters and digits (optionally signed)
	private static String token(String value) throws SQLException {
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (!Character.isLetterOrDigit(c) && !(i == 0 && c == '-')) {
					throw new SQLException("Invalid value: " + value);
				}
			}
		}
		return value;
	}
	
	/**
	 * Retrieve users from local database.
	 * @return user names.
	 */	
	public Vector getUsers() throws SQLException {
		Vector result = new Vector();
		
		String findSql = getDAO().getStatement(TABLE_KEY,"GET_USERS");
 		ResultSet rs = keepAliveStmt.executeQuery(findSql);
 		while (rs.next()) {
 			result.add(rs.getString(1));
 		}
 		return result;		
	}

	
	public Hashtable getWriteableNamespaces() throws SQLException {
		Hashtable result = new Hashtable();
		
		String findSql = getDAO().getStatement(TABLE_KEY,"GET_WRITEABLE_NAMESPACES");
 		ResultSet rs = keepAliveStmt.executeQuery(findSql);
 		while (rs.next()) {
 			result.put(Integer.toString(rs.getInt(2)),rs.getString(1));
 		}
 		return result;		
	}

	
	public Hashtable getNamespacesByUser(String user) throws SQLException {
		Hashtable result = new Hashtable();
		
		String findSql = getDAO().getStatement(TABLE_KEY,"GET_USER_NAMESPACES");
		findSql = getDAO().getStatement(findSql,1,quote(user));
 		ResultSet rs = keepAliveStmt.executeQuery(findSql);
 		while (rs.next()) {
  			result.put(Integer.toString(rs.getInt(2)),rs.getString(1));
 		}
 		return result;		
	}
	
	/**
	 * Add new user into local database.
	 * @param username user name.
	 * @param password password, stored encoded.
	 * @return true if one record was inserted.
	 */	
	public boolean addUser(String username, String password)
			throws SQLException,Exception {
 		boolean result = false;
		
		username = DTSUtil.checkValue("User name",username,DTSDataLimits.LEN_CODE);
		password = ApelEncrypt.encode(DTSUtil.checkValue("Password",password,DTSDataLimits.LEN_CODE));
 		
 		String insertSql = getDAO().getStatement(TABLE_KEY,"INSERT_USER");
 		if (insertStmt != null) insertStmt.close();
 		insertStmt = conn.prepareStatement(insertSql);
 		int i = 1;
 		insertStmt.setString(i++,username);
 		insertStmt.setBytes(i++,password.getBytes());
		
		
		int n = insertStmt.executeUpdate();
		if (n == 1) {
			result = true;
		}
		
		return result;
	} 

	public boolean updateUser(String username, String password)
			throws SQLException,Exception {
 		boolean result = false;
		
		password = ApelEncrypt.encode(DTSUtil.checkValue("Password",password,DTSDataLimits.LEN_CODE));

 		String updateSql = getDAO().getStatement(TABLE_KEY,"UPDATE_USER");
 		if (updateStmt != null) updateStmt.close();
 		updateStmt = conn.prepareStatement(updateSql);
 		updateStmt.setBytes(1,password.getBytes());
 		updateStmt.setString(2,username);
		
		int n = updateStmt.executeUpdate();
		if (n == 1) {
			result = true;
		}
		
		return result;
	} 
	
	/**
	 * Delete user and its permissions from local database.
	 * 
	 * @param username user name.
	 * @return true if one user record was deleted.
	 */	
	public boolean deleteUser(String username)
			throws SQLException {
 		boolean result = false;
 		
 		deletePermissionByUser(username);

 		String deleteSql = getDAO().getStatement(TABLE_KEY,"DELETE_USER");
 		deleteSql = getDAO().getStatement(deleteSql,1,quote(username));
 		
		// delete user from db
		int n = keepAliveStmt.executeUpdate(deleteSql);
		if (n == 1) {
			result = true;
		}
		
		return result;
	} 
	
	private void deletePermissionByUser(String user) throws SQLException {
		// delete
 		String deleteSql = getDAO().getStatement(TABLE_KEY,"DELETE_PERMISSION_BY_USER");
 		deleteSql = getDAO().getStatement(deleteSql,1,quote(user));
 		
 		keepAliveStmt.executeUpdate(deleteSql);
	}
	
	/**
	 * Add new permission into local database.
	 * @param username user name.
	 * @param namespaceId namespace id.
	 * @return true if one record was inserted.
	 */	
	public boolean addPermission(String username, String namespaceId)
			throws SQLException,Exception {
 		boolean result = false;
 		
 		String insertSql = getDAO().getStatement(TABLE_KEY,"INSERT_PERMISSION");
 		if (insertStmt != null) insertStmt.close();
 		insertStmt = conn.prepareStatement(insertSql);
 		int i = 1;
 		insertStmt.setString(i++,username);
 		insertStmt.setInt(i++,Integer.parseInt(namespaceId));		
		
		int n = insertStmt.executeUpdate();
		if (n == 1) {
			result = true;
		}
		
		return result;
	} 

	public boolean updatePermission(String username, String namespaceId, String value)
			throws SQLException,Exception {
 		boolean result = false;
		
 		String updateSql = getDAO().getStatement(TABLE_KEY,"UPDATE_PERMISSION");
 		updateSql = getDAO().getStatement(updateSql,1,Integer.toString(Integer.parseInt(namespaceId)));
 		updateSql = getDAO().getStatement(updateSql,2,quote(username));
 		updateSql = getDAO().getStatement(updateSql,3,token(value));
		
		int n = keepAliveStmt.executeUpdate(updateSql);
		if (n == 1) {
			result = true;
		}
		
		return result;
	} 
		
	/**
	 * Delete permission from local database.
	 * 
	 * @param username user name.
	 * @param namespaceId namespace id.
	 * @return true if one record was deleted.
	 */	
	public boolean deletePermission(String username, String namespaceId)
			throws SQLException {
 		boolean result = false;
 		
 		String deleteSql = getDAO().getStatement(TABLE_KEY,"DELETE_PERMISSION");
 		deleteSql = getDAO().getStatement(deleteSql,1,quote(username));
 		deleteSql = getDAO().getStatement(deleteSql,2,Integer.toString(Integer.parseInt(namespaceId)));
 		
		// delete permission from db
		int n = keepAliveStmt.executeUpdate(deleteSql);
		if (n == 1) {
			result = true;
		}
		
		return result;
	} 

}
