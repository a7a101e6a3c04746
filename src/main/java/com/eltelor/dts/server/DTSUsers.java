package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.apelonserver.server.Users;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.server.modules.DTSUsersPlugin;
import com.eltelor.dts.server.modules.DTSUsersPluginLoader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  This class implements a simple user authorization
 *  policy based on user-name and password. It
 *  is used in DTS servers.
 *
 *  <p>The user names and hashed passwords are read from the
 *  database table "USER_INFO".
 *  The authorization is done by comparing the stored password
 *  with the password supplied by the client, using
 *  <code>com.eltelor.common.security.ApelEncrypt</code>.
 *
 *  <p>
 *  Write permissions are read from the table "permission", which holds
 *  a user name and a namespace id per row.
 *
 *@see     com.eltelor.common.security.ApelEncrypt
 */
public class DTSUsers extends Users
{
    protected Hashtable users_info = new Hashtable();
    private transient String USER_INFO_TABLE = "USER_INFO";
    private boolean userTablePresent = false;
    String LS = System.getProperty("line.separator");
    protected Hashtable permission_info = new Hashtable();
    private transient String PERMISSION_TABLE = "permission";
    private boolean permissionTablePresent = false;

    public static String WRITE_ACCESS_TYPE = "W";
    public static String READ_ACCESS_TYPE = "R";
    public static String INVALID_ACCESS_TYPE = "I";

protected void init() throws Exception
{
    users_info = new Hashtable();
    permission_info = new Hashtable();
    retrieveUsersInfo();
    retrievePermissionsInfo();
    // Let any users modules registered as plug-ins load their user info.
    DTSUsersPlugin[] plugins = DTSUsersPluginLoader.getInstance().getPlugins();
    for (int i = 0; i < plugins.length; i++)
    {
      plugins[i].initUserInfo(conn);
    }
}

/**
 * @exception Exception Contains several conditions.
 */
private void retrieveUsersInfo() throws Exception
{
    Categories.dataIo().info("%%%%% Retrieving user-authentication info from table '" + USER_INFO_TABLE + "'" + LS);
	System.out.print("%%%%% Retrieving user-authentication info from table '" + USER_INFO_TABLE + "'" + LS);
    if ( conn != null )
        getUsers(conn);
}

/**
 * @exception Exception Contains several conditions.
 */

private void getUsers(Connection   connection) throws Exception
{
    userTablePresent = SQL.checkTableExists(connection, USER_INFO_TABLE);
    if ( (userTablePresent == false) )
    {
    	throw new Exception(LS+"****** ERROR ****** " + LS + "USER_INFO table not present in the database!." + LS + "Authentication mode requires this table to exist. Please create one and restart server.");

    }

    Statement s  = connection.createStatement ();
    ResultSet r  = null;
    try
    {
    r  = s.executeQuery ("SELECT * FROM " + USER_INFO_TABLE);

    boolean     first = true;

    // create hashtable of user-name-hashpassword-pairs
    while (r.next ())
    {
    first = false; System.out.print("..");
        String  user_name = r.getString (1);
        // password is stored as bytes in the DB
        String  hash_password = new String (r.getBytes (2));
        users_info.put (user_name, hash_password);
    }

    if ( first == true )
    {
    Categories.dataIo().error("There are no users in the '" + USER_INFO_TABLE + "' table!. No clients will be able to logon.");
    }


    /*
       * Print all user names in hashtable.
    */
  	Enumeration enumu = users_info.keys();
  	while (enumu.hasMoreElements())
  	{
  	  String user_name = (String)enumu.nextElement();
      Categories.dataIo().debug("user<" + user_name + ">");
    }

    Categories.dataIo().info(" user retrieval done.");
    System.out.println(" user retrieval done.");
    }
    finally
    {
        try { if (r != null) r.close (); } finally { s.close (); }
    }
}

/**
 * @exception Exception Contains several conditions.
 */
private void retrievePermissionsInfo() throws Exception
{
    Categories.dataIo().info("%%%%% Retrieving edit-permission info from table '" + PERMISSION_TABLE + "'" + LS);
	System.out.print("%%%%% Retrieving edit-permission info from table '" + PERMISSION_TABLE + "'" + LS);
    if ( conn != null )
        getAllPermissions(conn);
}

/**
 * @exception Exception Contains several conditions.
 */

private void getAllPermissions(Connection   connection) throws Exception
{
    permissionTablePresent = SQL.checkTableExists(connection, PERMISSION_TABLE);
    if ( (permissionTablePresent == false) )
    {
    	throw new Exception(LS+"****** ERROR ****** " + LS + "PERMISSION table not present in the database!." + LS + "Permission mode requires this table to exist. Please create one and restart server.");
    }


    Statement s  = connection.createStatement ();
    ResultSet r  = null;
    try
    {
    r  = s.executeQuery ("SELECT * FROM " + PERMISSION_TABLE+ " ORDER BY user_name ");

    boolean     first = true;
    String oldUserName = null;
    String nUserName = null;
    int oldNamespace = -1;
    Vector namespaces = new Vector();
    int count = 0;

    // create hashtable of user-name to namespace-ids, rows are ordered by user name
    while (r.next ())
    {
		first = false;
		System.out.print("..");
        count++;
        nUserName = r.getString (1);
        if (oldUserName == null)
            oldUserName = nUserName;
        int nNamespace = r.getInt (2);

        if(nUserName.equals(oldUserName))
        {
            namespaces.addElement(Integer.toString(nNamespace));
        } else
        {
            permission_info.put(oldUserName, namespaces);
            namespaces = new Vector();
            namespaces.addElement(Integer.toString(nNamespace));
            oldUserName = nUserName;
        }

    }

    if ( !namespaces.isEmpty() )
        permission_info.put(nUserName, namespaces);

    if ( first == true )
    {
        Categories.dataIo().error("There are no users having permission to editing the database.");
    }


    /*
       * Print all users permissions in hashtable.
    */
  	Enumeration enumu = permission_info.keys();
  	while (enumu.hasMoreElements())
  	{
  	   String user_name = (String)enumu.nextElement();
       Enumeration namespaceEnum = ((Vector)permission_info.get(user_name)).elements();
       while(namespaceEnum.hasMoreElements())
       {
          String namespace = (String)namespaceEnum.nextElement();
          Categories.dataIo().debug("user<" + user_name + "> \thas-permission<" + namespace + ">");
          System.out.println("user<" + user_name + "> \thas-permission<" + namespace + ">");
       }
    }

    Categories.dataIo().info(" permission retrieval done.");
    System.out.println(" permission retrieval done.");
    }
    finally
    {
        try { if (r != null) r.close (); } finally { s.close (); }
    }
}

    /**
     * Checks login info send by Client against info in table.
     */
    public boolean isAuthorized (String userName, String password)
    {
        /*ensure that the password supplied by the client, and
          the one in the database match.
        */
        boolean clientAuthorized = false;
        if ((userName != null) && (password != null))
        {
            String entryHashPassword = (String) users_info.get (userName);
            if (entryHashPassword != null)
            {
                clientAuthorized = ApelEncrypt.isEqual(entryHashPassword, password);
            }
        }
        return clientAuthorized;
    }


    /**
     * Builds the permissions of the given user.
     */
    protected Permissions getPermissions (String userName)
    {
        DTSPermission permissions = null;

        // The username is passed along to the permissions
        if (userName != null)
        {
            if (permission_info.containsKey(userName))
            {
                // user has explicit write permissions
                Vector namespaceIds = (Vector)permission_info.get(userName);
                permissions = new DTSPermission(WRITE_ACCESS_TYPE, namespaceIds, userName);
            }
            else if (users_info.containsKey(userName))
            {
                // user is found in the user table
                permissions = new DTSPermission(READ_ACCESS_TYPE, null, userName);
            }
            else
            {
                permissions = new DTSPermission(INVALID_ACCESS_TYPE, null, userName);
            }
        }
        return permissions;
    }
}
