/*
 * Bounds the number of live QueryServer instances of one class by the pool size and reuses them
 * across queries. executeQuery borrows an instance under the pool's monitor, runs the query
 * outside it, and gives the instance back on every path. giveBack either parks the instance on the
 * idle stack or retires it, and then wakes any waiters. The created and busy counters are changed
 * only under the monitor, in step with creation, failed creation, retirement, disabling and
 * shutdown. The setters are unsynchronized and are read when each instance is created.
 */
package com.eltelor.apelonserver.server;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Instances of one QueryServer class, each with its own database connection. A query borrows an
 * idle instance, or a new one while fewer than the pool size exist, or waits for one to come back.
 */
public class QueryServerPool
{
	private Class queryServerClass;
	private ConnectionParams connParams;
	private String[] appArgs = new String[0];
	/**
	 * setMaxPoolSize keeps this at least 1, so a configured 0 becomes 1.
	 */
	private int maxPoolSize = 1;
	private int maxCacheSize = 0;

	private Vector idle = new Vector();
	/**
	 * Counts instances that exist, whether idle, busy or still being created, and is never above
	 * maxPoolSize.
	 */
	private int created = 0;
	private int busy = 0;
	private boolean enabled = true;
	private boolean closed = false;

	public QueryServerPool()
	{
	}

	public void setQueryServer(Class cls)
	{
		queryServerClass = cls;
	}

	public void setConnectionArgs(ConnectionParams params)
	{
		connParams = params;
	}

	public void setApplicationArgs(String[] args)
	{
		appArgs = args;
	}

	public void setMaxPoolSize(int size)
	{
		maxPoolSize = Math.max(1, size);
	}

	public void setMaxCacheSize(int size)
	{
		maxCacheSize = size;
	}

	public String executeQuery(String query, Permissions perms) throws Exception
	{
		QueryServer qs = borrow();
		try {
			return qs.executeQuery(query, perms);
		} finally {
			giveBack(qs);
		}
	}

	private QueryServer borrow() throws Exception
	{
		synchronized (this) {
			for (;;) {
				if (closed) {
					throw new Exception("query server pool " + queryServerClass.getName() + " is shut down");
				}
				if (!enabled) {
					throw new Exception("database access is disabled by the administrator");
				}
				if (!idle.isEmpty()) {
					busy++;
					// Takes the most recently returned instance.
					return (QueryServer) idle.remove(idle.size() - 1);
				}
				// The slot is reserved under the lock, and the instance is built outside it, so
				// slow setup does not block other borrowers or returns.
				if (created < maxPoolSize) {
					created++;
					busy++;
					break;
				}
				// Waits for a notifyAll from giveBack, setEnabled or a failed creation. The loop
				// then checks closed and enabled again before taking or creating an instance.
				wait();
			}
		}
		try {
			return createQueryServer();
		} catch (Exception e) {
			synchronized (this) {
				// Releases the reserved slot so a failed creation does not use it up for good, and
				// wakes a waiter to try again.
				created--;
				busy--;
				notifyAll();
			}
			throw e;
		}
	}

	private QueryServer createQueryServer() throws Exception
	{
		Categories.dataServer().info("creating query server " + queryServerClass.getName());
		QueryServer qs = (QueryServer) queryServerClass.newInstance();
		try {
			qs.setApplicationArgs(appArgs);
			qs.loadResource();
			if (connParams != null) {
				qs.setConnection(SQL.getConnection(connParams));
			}
			if (maxCacheSize > 0) {
				final int size = maxCacheSize;
				// An access-ordered map evicts the least recently used entry. With a cache size of
				// 100, the 101st distinct key pushes the map to 101 entries, and the oldest one is
				// dropped. Inside this class, size() is the map's own count and size is the copied
				// limit.
				qs.setCache(new LinkedHashMap(16, 0.75f, true) {
					protected boolean removeEldestEntry(Map.Entry eldest) {
						return size() > size;
					}
				}, maxCacheSize);
			}
			qs.init();
			qs.printQueryServerVersion();
		} catch (Exception e) {
			// A partly set-up instance is shut down before rethrowing, so a connection it may
			// already hold is released.
			qs.shutdown();
			throw e;
		}
		return qs;
	}

	private void giveBack(QueryServer qs)
	{
		boolean keep;
		synchronized (this) {
			busy--;
			// An instance is retired when the pool is closed or disabled, or when it reports
			// itself invalid. Retiring decrements created and so frees its slot.
			keep = !closed && enabled && qs.isValid() && qs.queryServerIsValid();
			if (keep) {
				idle.add(qs);
			} else {
				created--;
			}
			notifyAll();
		}
		if (!keep) {
			Categories.dataServer().info("retiring query server " + queryServerClass.getName());
			// Shutdown runs outside the lock, so a slow close does not hold up other threads.
			qs.shutdown();
		}
	}

	/** Open database connections: the instances that exist. */
	public synchronized int getDbConnCount()
	{
		return created;
	}

	/** Instances answering a query now. */
	public synchronized int getBusyCount()
	{
		return busy;
	}

	/**
	 * Refuses queries while disabled; disabling closes the idle instances and their connections.
	 */
	public void setEnabled(boolean enabled_)
	{
		Vector toClose;
		synchronized (this) {
			enabled = enabled_;
			if (enabled) {
				return;
			}
			toClose = idle;
			idle = new Vector();
			// Only idle instances are closed here. Busy ones are retired by giveBack when their
			// query ends, because enabled is now false.
			created -= toClose.size();
			notifyAll();
		}
		for (int i = 0; i < toClose.size(); i++) {
			((QueryServer) toClose.get(i)).shutdown();
		}
	}

	/** Closes the idle instances now and the busy ones when their query ends. */
	public void shutDown() throws Exception
	{
		synchronized (this) {
			closed = true;
		}
		// closed is set first, so the waiters woken by setEnabled throw the shut-down error
		// instead of the disabled one.
		setEnabled(false);
	}
}
