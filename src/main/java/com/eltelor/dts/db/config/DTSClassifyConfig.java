/*
 * Gives DbCreate the classify statement files, keeping DTSDBConfig's DTD, table list and logging.
 */
package com.eltelor.dts.db.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DTSClassifyConfig extends DTSDBConfig
{
	public DTSClassifyConfig()
	{
	}

	public InputStream getDaoConfig(String driverType) throws IOException
	{
		URL ioURL = null;

		if(driverType.equals("oracle"))
		{
			ioURL = DTSClassifyConfig.class.getResource("classify-oracle.xml");
		}
		else if(driverType.equals("sql2k"))
		{
			ioURL = DTSClassifyConfig.class.getResource("classify-sql2k.xml");
		}

		// Any driver type other than "oracle" or "sql2k" leaves ioURL null, so this call throws
		// NullPointerException.
		return ioURL.openStream();
	}
}
