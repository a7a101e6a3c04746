package com.eltelor.dts.db.admin.migrate.config;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.config.DTSDBConfig;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Map;

/**
 * Configuration of a schema migration run through DbCreate: the table list NAME-tablelist.xml
 * (its prefix names the migration's table classes) and the statements NAME-oracle.xml /
 * NAME-sql2k.xml next to this class. The files use the dtsconfig.dtd of DTSDBConfig.
 */
public abstract class MigrationConfig implements DBSystemConfig
{
	private static final String LOG_CONFIG = "dbcreatelog.xml";

	private String name;

	protected MigrationConfig(String name)
	{
		this.name = name;
	}

	public void init(Connection sourceCon, Connection targetCon)
	{
	}

	public String getDaoDTDFileName()
	{
		return DTSDBConfig.DTD;
	}

	public String getDaoDTDURL()
	{
		return DTSDBConfig.DTD_URL;
	}

	public Class getDaoDTDClass()
	{
		return DTSDBConfig.class;
	}

	public InputStream getDaoConfig(String driverType) throws IOException
	{
		return MigrationConfig.class.getResource(name + "-" + driverType + ".xml").openStream();
	}

	public InputStream getTableLists() throws IOException
	{
		return MigrationConfig.class.getResource(name + "-tablelist.xml").openStream();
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
