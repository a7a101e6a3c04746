/*
 * Opens the bundled XML holding the classify-details DAO configuration for a given database driver
 * type.
 */
package com.eltelor.dts.db.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DTSClassifyDetailsConfig extends DTSDBConfig
{
	public DTSClassifyDetailsConfig()
	{
	}

	public InputStream getDaoConfig(String driverType) throws IOException
	{
		URL ioURL = null;

		// Only "oracle" and "sql2k" choose a resource; any other value leaves ioURL null, so
		// openStream throws NullPointerException.
		if(driverType.equals("oracle"))
		{
			ioURL = DTSClassifyDetailsConfig.class.getResource("classifydetails-oracle.xml");
		}
		else if(driverType.equals("sql2k"))
		{
			ioURL = DTSClassifyDetailsConfig.class.getResource("classifydetails-sql2k.xml");
		}

		return ioURL.openStream();
	}
}
