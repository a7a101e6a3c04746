package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.GeneralDAO;

import java.util.HashMap;
import java.util.Map;

public abstract class  SubsetDAOFactory {
    
    
    private static Map daoMap = new HashMap();
    
    /** Factory method for building GeneralDAOs<br>
     * Returns the appropriate implementation for a given type of database.
     * @param type  A string determining which type of database to create an DAO for.
     * @param cs  Data source connection.
     *
    */
    public static synchronized GeneralDAO getDAOFactory(String type, DBSystemConfig cs) throws IllegalArgumentException {
       // Synchronized so two callers cannot both miss the cache and build separate DAOs for one
       // key. A null cs throws before the type is checked.
       GeneralDAO ptr = null; 
       // DAOs are cached per type and config class name, e.g. "oracle Foo" for a config of class
       // Foo. A later config of the same class gets the DAO built with the first one.
       String instanceKey = type + " " + cs.getClass().getName();
        if (type.equals("oracle"))
        { 
            ptr = (GeneralDAO) daoMap.get(instanceKey);
            if(ptr == null){
                ptr = new SubsetOracleGeneralDAO(cs); 
                daoMap.put(instanceKey, ptr);
            }
        }
        else if (type.equals("sql2k")) { 
            ptr = (GeneralDAO) daoMap.get(instanceKey);
            if(ptr == null){
            ptr = new SubsetSql2kGeneralDAO(cs);
                daoMap.put(instanceKey, ptr);
            }
        }
        else {
	    throw new IllegalArgumentException("unknown type: " + type);
	}
        return ptr;
    }
}
