package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.db.config.DTSClassifyConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class DTSDAOFactory
{
	private static Map daoMap = new HashMap();

	/**
	 * Keeps one cached DAO per driver type and config class. The key looks like "oracle
	 * com.eltelor.dts.db.config.DTSClassifyConfig". A later config of the same class gets the first
	 * instance. Synchronized so each key is built once.
	 */
	public static synchronized GeneralDAO getDAOFactory(String driverType, DBSystemConfig systemConfig)
		throws IllegalArgumentException
    {
		String tableName = driverType+" "+systemConfig.getClass().getName();
		Object dao = null;

		if(driverType.equals("oracle"))
		{
			dao = (GeneralDAO)daoMap.get(tableName);
			if(dao == null) 
			{
				// The class must match exactly, so subclasses of DTSClassifyConfig get the DTS
				// DAO.
				if(systemConfig.getClass().equals(DTSClassifyConfig.class))
				{
					dao = new DTSClassifyORACLEGeneralDAO(systemConfig);
				}
				else // default is DTS(CT) factory
				{
					dao = new DTSORACLEGeneralDAO(systemConfig);
				}
				daoMap.put(tableName, dao);
			}
		}
		else if(driverType.equals("sql2k"))
		{
			dao = (GeneralDAO)daoMap.get(tableName);
			if(dao == null) 
			{
				if(systemConfig.getClass().equals(DTSClassifyConfig.class))
				{
					dao = new DTSClassifySQL2KGeneralDAO(systemConfig);
				}
				else // default is DTS(CT) factory
				{
					dao = new DTSSQL2KGeneralDAO(systemConfig);
				}
				daoMap.put(tableName, dao);
			}
		}
		else
		{
			// Unknown types are rejected before the cache is used, so nothing is stored for them.
			throw new IllegalArgumentException("unknown type: " + driverType);
		}

		return (GeneralDAO)dao;
    }
}
