package com.eltelor.apelonserver.client;

import com.eltelor.common.security.ApelEncrypt;

/**
 * A socket connection to the authenticated server: every query but "PING" carries the user's
 * token before its header.
 */
public class ServerConnectionSecureSocket extends ServerConnectionSocket
{
	private String token;
	private String user;

	public ServerConnectionSecureSocket(String host, int port, String user, String pass) throws EltelorException
	{
		super(host, port);
		this.user = user;
		token = ApelEncrypt.createToken(user, pass);
	}

	public String executeQueryRemote(String query) throws Exception
	{
		if (query.equals("PING")) {
			return super.executeQueryRemote(query);
		}
		return super.executeQueryRemote(token + query);
	}

	public String toString()
	{
		return super.toString() + " User: " + user;
	}
}
