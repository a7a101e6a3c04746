package com.eltelor.dts.db.admin.config;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.dts.db.admin.DTSBaseTable;
import com.eltelor.dts.db.config.DTSDBConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Configuration of DbAdmin: the statements of the schema's DAO files (dts-oracle.xml /
 * dts-sql2k.xml, those of DTSDBConfig), the table list kbadmin-tablelist.xml and the DTD
 * dtsconfig.dtd next to this class.
 */
public class DBAdminConfig extends DTSDBConfig {
    private static final String LOG_CONFIG = "kbadminlog.xml";

    public Class getDaoDTDClass() {
        return DBAdminConfig.class;
    }

    public InputStream getTableLists() throws IOException {
        return DBAdminConfig.class.getResource("kbadmin-tablelist.xml").openStream();
    }

    public LogConfigLoader logConfigLoader() {
        return new LogConfigLoader(".", LOG_CONFIG, DBAdminConfig.class);
    }

    /**
     * Every text entry of the map becomes a table property (DTSBaseTable.getProperty).
     */
    public void validateInput(Map paramMap) throws Exception {
        for (Iterator iter = paramMap.keySet().iterator(); iter.hasNext(); ) {
            Object key = iter.next();
            Object value = paramMap.get(key);
            if (key instanceof String && value instanceof String) {
                DTSBaseTable.setProperty((String) key, (String) value);
            }
        }
    }
}
