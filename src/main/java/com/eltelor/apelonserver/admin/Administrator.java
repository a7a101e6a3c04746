package com.eltelor.apelonserver.admin;

/**
 * The operations an administrator runs against a server.
 */
public interface Administrator
{
	int getActiveDbConnCount();

	int getActiveThreadCount();

	int getClientConnectionsSize();

	int getCurrThreadCount();

	void shutdown();

	void setEnableLogging(boolean enable);

	void disableDB();

	void enableDB();

	void resetUsers();

	void close();
}
