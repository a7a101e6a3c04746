package com.eltelor.apelonserver.server;

import com.eltelor.common.NestingException;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.security.TokenNotFoundException;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;

import java.sql.Connection;
import java.util.Date;

/**
 * Secure socket client/server implementation.<br>
 *
 *
 */
public class RemoteServerSecureSocket extends RemoteServerSocket
{

	private volatile Users users = null;

	public RemoteServerSecureSocket() throws Exception {
		super();
	}

	/**
	 * <P>
	 * Creates an instance of the given <B>Users</B> class and initializes with
	 * the given ConnectionParam information.
	 * </P>
	 *
	 * @param params - connection information for the Users object
	 * @param userClass - name of the Users implementation class
	 * @throws Exception - if the class cannot be created or the connection fails
	 */
	public void init(ConnectionParams params, String userClass)
			throws Exception
	{
		// init must run before executeQuery or resetUsers, because both use users and it starts
		// out null.
		users = (Users) Class.forName(userClass).newInstance();
		Connection conn = SQL.getConnection(params);
		users.setConnection(conn);
		users.init();
	}

	/** Reset the users object held by this server. */
	public void resetUsers() throws Exception {
		// Locking on users makes concurrent resetUsers calls run one after another.
		Users u = users;
		if ( u == null ) throw new Exception("Server users are not available.");
		synchronized (u) {
			u.reset();
		}
	}

	public String executeQuery(String query_, Permissions perms_)
	{
        Categories.dataIo().debug("RemoteServerSecureSocket.executeQuery() - query=[" + query_ + "]");

		// Handle a ping
		if ( query_.equals("PING") ) return new Date().toString();

		// Handle user authentication
		String errMsg = "";
		String[] info;
		try {
			// A query without a token is answered with a marshalled error asking for a secure
			// socket connection.
			info = extractAuthorizationInfo(query_);
		} catch (Exception e) {
			return errorMarshaller().marshal(e);
		}

		// info[0] is the user name and info[1] the password. The user name is checked first, so
		// only one reason is reported.
		if ( info[0] == null ) errMsg = "user name not provided";
		else if ( info[1] == null ) errMsg = "user password not provided";
		else if ( info[0] != null && info[1] != null )
		{
			Users u = users;
			if ( u == null ) return errorMarshaller().marshal(new Exception("Server users are not available."));
			if ( u.isAuthorized(info[0], info[1]) )
			{
			    Categories.dataIo().debug("Users [" + info[0] + "] with pass [*****] is authorized to run query: [" + query_ + "]");
				// The token is stripped so the base class sees the header at the start of the
				// query. The permissions come from the authenticated user.
				return super.executeQuery(stripAuthorizationInfo(query_), u.getPermissions( info[0] ));
			}
			// Else not a valid usernames/password-pair
			errMsg = "Users" + "[" + info[0] + "] logon failure.\n" +
				"Check password and try again\n";
		}
		// Log info about failed attempts
		String msg = "Users [" + info[0] + "] with pass [*****] is NOT authorized to";
		msg += " run query:";
		Categories.dataIo().debug(msg);
		Categories.dataIo().debug("\t\t[" + query_ + "]");
		Categories.dataIo().debug("\t\tError - " + errMsg);

		// Indicate not authorized
		return errorMarshaller().marshal(new Exception(errMsg));
	}

	public void shutdown() throws Exception {
		Categories.dataIo().info("Shutting down secure socket server...");
		try {
			// After this the users object is gone, and only init can restore it; the pools are
			// then shut down by the base class.
			users = null;
		} catch (Exception e) {
			Categories.dataIo().error("Exception: Problem shutting down RemoteServerSecureSocket.", e);
			throw new Exception(e.getMessage());
		}
		super.shutdown();
	}

	/**
		Protocol specific query token stripping
	*/
	protected String stripAuthorizationInfo(String query) {
		return ApelEncrypt.stripToken(query);
	}

	/**
		Protocol specific query token extraction
	*/
	protected String[] extractAuthorizationInfo(String query)
		throws Exception
	{
		// A missing token becomes a plain exception telling the client to use a secure connection.
		// Any other failure is logged and wrapped with its cause.
		try {
			return ApelEncrypt.extractToken(query);
		} catch (TokenNotFoundException e) {
			// No token found. Indicate that a secure connection is required.
			throw new Exception("Server requires a secure socket connection for communication.");
		} catch (Exception e) {
			// Not a token not found exception. Problem with the query and authentication usernames/password-pair
			String errMsg = "Problem extracting authentication information from the query.";
			Categories.dataIo().error( errMsg );
			Categories.dataIo().debug("\t query[" + query + "]");
			throw new NestingException(errMsg, e);
		}
	}
} //end RemoteServerSecureSocket
