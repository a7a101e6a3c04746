/*
 * Keeps one socket open to the server and exchanges length-prefixed UTF-8 messages over it,
 * reading one reply for each query written. The static writeFrame and readFrame define that
 * framing, and TransientSCSocket and RemoteServerSocket reuse them. executeQueryRemote and close
 * share this object's lock, so one caller's write and read finish before another caller's exchange
 * starts or the socket is closed.
 */
package com.eltelor.apelonserver.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * A connection to a socket server, kept open for every query until closed.
 * Each message is a 4-byte big-endian length followed by that many UTF-8 bytes.
 */
public class ServerConnectionSocket extends ServerConnection
{
	protected String host;
	protected int port;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public ServerConnectionSocket(String host, int port) throws EltelorException
	{
		this.host = host;
		this.port = port;
		try {
			socket = new Socket(host, port);
			// Disables Nagle's algorithm, so a short frame is sent at once instead of waiting to
			// be combined with later data.
			socket.setTcpNoDelay(true);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		} catch (IOException e) {
			throw new EltelorException("Cannot connect to the server at host " + host + " port " + port + ": " + e.getMessage(), e);
		}
	}

	public synchronized String executeQueryRemote(String query) throws Exception
	{
		// close sets socket to null, so any query after close fails here instead of writing to a
		// closed stream.
		if (socket == null) {
			throw new EltelorException("Connection to " + this + " is closed");
		}
		writeFrame(out, query);
		String reply = readFrame(in);
		if (reply == null) {
			throw new EltelorException("The server at " + this + " closed the connection");
		}
		return reply;
	}

	public synchronized void close() throws Exception
	{
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	public String toString()
	{
		return "Host: " + host + " Port: " + port;
	}

	/** Writes one message. */
	public static void writeFrame(DataOutputStream out, String text) throws IOException
	{
		byte[] bytes = text.getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
		// The stream is buffered, so without this flush the frame could stay in the buffer while
		// both ends wait for each other.
		out.flush();
	}

	/** Reads one message; null when the other end closed the connection before it. */
	public static String readFrame(DataInputStream in) throws IOException
	{
		int length;
		try {
			// An end of stream before the length counts as a clean close and returns null. An end
			// of stream inside the body throws from readFully. For example, "hello" travels as the
			// int 5 followed by 5 bytes.
			length = in.readInt();
		} catch (EOFException e) {
			return null;
		}
		if (length < 0) {
			throw new IOException("bad message length " + length);
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, "UTF-8");
	}
}
