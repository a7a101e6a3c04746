package com.eltelor.dts.db.config;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.util.db.DBSystemConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.util.Map;

/**
 * Configuration of the main DAO of the query servers' Db classes
 * (dts-oracle.xml / dts-sql2k.xml next to this class). The same files hold the
 * DDL of the schema, so DbCreate runs with this class and the table list
 * dts-tablelist.xml.
 */
public class DTSDBConfig implements DBSystemConfig
{
	public static final String DTD = "dtsconfig.dtd";
	public static final String DTD_URL = "http://eltelor.com/dtd/dts/" + DTD;
	private static final String LOG_CONFIG = "dbcreatelog.xml";

	public DTSDBConfig()
	{
	}

	public void init(Connection sourceCon, Connection targetCon)
	{
	}

	public String getDaoDTDFileName()
	{
		return DTD;
	}

	public String getDaoDTDURL()
	{
		return DTD_URL;
	}

	public Class getDaoDTDClass()
	{
		return DTSDBConfig.class;
	}

	public InputStream getDaoConfig(String driverType) throws IOException
	{
		URL ioURL = null;

		if(driverType.equals("oracle"))
		{
			ioURL = DTSDBConfig.class.getResource("dts-oracle.xml");
		}
		else if(driverType.equals("sql2k"))
		{
			ioURL = DTSDBConfig.class.getResource("dts-sql2k.xml");
		}

		return ioURL.openStream();
	}

	public InputStream getTableLists() throws IOException
	{
		return DTSDBConfig.class.getResource("dts-tablelist.xml").openStream();
	}

	public LogConfigLoader logConfigLoader()
	{
		return new LogConfigLoader(".", LOG_CONFIG, DTSDBConfig.class);
	}

	public void validateInput(Map paramMap) throws Exception
	{
	}

	public String[] getConnectionProperties()
	{
		return new String[0];
	}
}
