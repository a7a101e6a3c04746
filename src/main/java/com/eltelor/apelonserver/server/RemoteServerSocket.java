package com.eltelor.apelonserver.server;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.log4j.Categories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The socket server: listens on a loopback address and serves each client connection in its own
 * thread, one reply message per query message (framing: ServerConnectionSocket).
 */
public class RemoteServerSocket extends RemoteServer
{
	private ServerSocket serverSocket = null;
	private Thread listener = null;
	private Vector clients = new Vector();
	private int activeThreads = 0;
	private boolean shutdownRequested = false;
	private boolean down = false;

	public RemoteServerSocket() throws Exception
	{
		super();
	}

	/**
	 * Opens the port on the given loopback host (port 0 takes a free one) and starts accepting
	 * clients in a listener thread.
	 */
	public void listen(String host, int port) throws IOException
	{
		InetAddress addr = InetAddress.getByName(host);
		if (!addr.isLoopbackAddress()) {
			throw new IOException("The server listens on this machine only; " + host + " is not a loopback address.");
		}
		serverSocket = new ServerSocket(port, 50, addr);
		fStringRep = "EltelorServer Host: " + addr.getHostAddress() + " Port: " + getPort();
		listener = new Thread("EltelorServer listener " + getPort()) {
			public void run() {
				acceptClients();
			}
		};
		listener.start();
		Categories.dataServer().info(fStringRep + " listening");
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	/** Waits until the server has shut down. */
	public void waitForShutdown() throws InterruptedException
	{
		listener.join();
	}

	private void acceptClients()
	{
		for (;;) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					Categories.dataServer().error("accept failed", e);
				}
				return;
			}
			clients.add(socket);
			Thread t = new Thread("EltelorServer client " + socket.getRemoteSocketAddress()) {
				public void run() {
					serve(socket);
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket socket)
	{
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			String query;
			while ((query = ServerConnectionSocket.readFrame(in)) != null) {
				String reply;
				synchronized (this) {
					activeThreads++;
				}
				try {
					reply = executeQuery(query, null);
				} catch (RuntimeException e) {
					Categories.dataIo().error("Exception: query failed", e);
					reply = errorMarshaller().marshal(e);
				} finally {
					synchronized (this) {
						activeThreads--;
					}
				}
				ServerConnectionSocket.writeFrame(out, reply == null ? "" : reply);
				if (shutdownRequested) {
					shutdown();
					return;
				}
			}
		} catch (Exception e) {
			Categories.dataIo().debug("client connection ended: " + e);
		} finally {
			clients.remove(socket);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Shuts the server down after the reply to the current query is sent. */
	public void requestShutdown()
	{
		shutdownRequested = true;
	}

	/** Stops listening, closes the client connections and shuts the query server pools down. */
	public void shutdown() throws Exception
	{
		synchronized (this) {
			if (down) {
				return;
			}
			down = true;
		}
		Categories.dataServer().info("Shutting down " + fStringRep);
		if (serverSocket != null) {
			serverSocket.close();
		}
		Object[] sockets = clients.toArray();
		for (int i = 0; i < sockets.length; i++) {
			try {
				((Socket) sockets[i]).close();
			} catch (IOException e) {
			}
		}
		super.shutdown();
	}

	/** Client threads answering a query now. */
	public synchronized int getActiveThreadCount()
	{
		return activeThreads;
	}

	/** Open client connections. */
	public int getClientsSize()
	{
		return clients.size();
	}

	/** Threads running in the server program. */
	public int getCurrThreadCount()
	{
		return Thread.activeCount();
	}

	/** Database connections held by the query server pools. */
	public int getActiveDbConnCount()
	{
		int count = 0;
		Enumeration e = serverPoolTable.elements();
		while (e.hasMoreElements()) {
			count += ((QueryServerPool) e.nextElement()).getDbConnCount();
		}
		return count;
	}

	/** Lets the query server pools use the database, or refuses their queries and closes idle connections. */
	public void setDbEnabled(boolean enabled)
	{
		Enumeration e = serverPoolTable.elements();
		while (e.hasMoreElements()) {
			((QueryServerPool) e.nextElement()).setEnabled(enabled);
		}
	}
}
