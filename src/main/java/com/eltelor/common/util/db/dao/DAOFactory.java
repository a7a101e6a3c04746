/*
 * Hands out one GeneralDAO per combination of type and config class, building it on first request
 * and reusing it afterwards. Only oracle and sql2k are recognised; any other type throws
 * IllegalArgumentException.
 */
package com.eltelor.common.util.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class DAOFactory {
   private GeneralDAO oracleDAO;
   private GeneralDAO SQL2KGeneralDAO;
   private GeneralDAO DB2GeneralDAO;

   private static Map daoMap = new HashMap();

   synchronized public static GeneralDAO getDAOFactory(String type,DBSystemConfig config) throws IllegalArgumentException {
     GeneralDAO daoFactory = null;
     // The key uses the config's class name, not the instance, so a later config of the same class
     // gets the DAO built from the first one.
     String key = type+" "+config.getClass().getName();
     if (type.equals("oracle")) {
        daoFactory = (GeneralDAO) daoMap.get(key);
        if (daoFactory == null) {
            daoFactory = new ORACLEGeneralDAO(config);
            daoMap.put(key,daoFactory);
      }
      return daoFactory;
     }
     else if (type.equals("sql2k")) {
        daoFactory = (GeneralDAO) daoMap.get(key);
        if (daoFactory == null) {
            daoFactory = new SQL2KGeneralDAO(config);
            daoMap.put(key,daoFactory);
        }
        return daoFactory;
     }
     else {
        throw new IllegalArgumentException("unknown type: "+type);
     }
   }
}
