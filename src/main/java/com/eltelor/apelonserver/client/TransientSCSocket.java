/*
 * Opens a fresh socket for each query, writes one frame, reads one reply and closes the socket. No
 * connection stays open between queries, so close has nothing to release.
 */
package com.eltelor.apelonserver.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * A socket connection opened for each query and closed after its reply.
 */
public class TransientSCSocket extends ServerConnection
{
	private String host;
	private int port;

	public TransientSCSocket(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	/**
	 * This method takes no lock, because each call works on its own socket.
	 */
	public String executeQueryRemote(String query) throws Exception
	{
		Socket socket = new Socket(host, port);
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			ServerConnectionSocket.writeFrame(out, query);
			String reply = ServerConnectionSocket.readFrame(in);
			if (reply == null) {
				throw new EltelorException("The server at " + this + " closed the connection");
			}
			return reply;
		} finally {
			// Closes the socket on every path: a reply, the server hanging up, or a failed write.
			socket.close();
		}
	}

	public void close()
	{
	}

	public String toString()
	{
		return "Host: " + host + " Port: " + port;
	}
}
