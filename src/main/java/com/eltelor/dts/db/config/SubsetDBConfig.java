/*
 * Opens the bundled XML holding the subset DAO configuration for a given database driver type.
 */
package com.eltelor.dts.db.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SubsetDBConfig extends DTSDBConfig
{
	public SubsetDBConfig()
	{
	}

	public InputStream getDaoConfig(String driverType) throws IOException
	{
		URL ioURL = null;

		// The name is resolved relative to this class's package; an unrecognized driver type
		// leaves ioURL null and fails at openStream.
		if(driverType.equals("oracle"))
		{
			ioURL = SubsetDBConfig.class.getResource("subset-oracle.xml");
		}
		else if(driverType.equals("sql2k"))
		{
			ioURL = SubsetDBConfig.class.getResource("subset-sql2k.xml");
		}

		return ioURL.openStream();
	}
}
