/*
 * Supplies the usermanager statement files and keeps DTSDBConfig's DTD, table list and logging.
 */
package com.eltelor.dts.db.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UserManagerConfig extends DTSDBConfig
{
	public UserManagerConfig()
	{
	}

	public InputStream getDaoConfig(String driverType) throws IOException
	{
		URL ioURL = null;

		if(driverType.equals("oracle"))
		{
			ioURL = UserManagerConfig.class.getResource("usermanager-oracle.xml");
		}
		else if(driverType.equals("sql2k"))
		{
			ioURL = UserManagerConfig.class.getResource("usermanager-sql2k.xml");
		}

		// If the driver type matches neither "oracle" nor "sql2k", ioURL stays null and this call
		// throws NullPointerException.
		return ioURL.openStream();
	}
}
