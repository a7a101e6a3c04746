/*
 * Supplies the ontyextcon statement files and keeps DTSDBConfig's DTD, table list and logging.
 */
package com.eltelor.dts.db.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DTSOntyExtConConfig extends DTSDBConfig
{
	public DTSOntyExtConConfig()
	{
	}

	public InputStream getDaoConfig(String driverType) throws IOException
	{
		URL ioURL = null;

		if(driverType.equals("oracle"))
		{
			ioURL = DTSOntyExtConConfig.class.getResource("ontyextcon-oracle.xml");
		}
		else if(driverType.equals("sql2k"))
		{
			ioURL = DTSOntyExtConConfig.class.getResource("ontyextcon-sql2k.xml");
		}

		// If the driver type is not "oracle" or "sql2k", ioURL stays null and openStream throws
		// NullPointerException.
		return ioURL.openStream();
	}
}
