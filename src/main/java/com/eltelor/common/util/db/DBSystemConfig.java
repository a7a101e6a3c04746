package com.eltelor.common.util.db;

import com.eltelor.common.log4j.LogConfigLoader;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Map;

/**
 * The configuration of a database tool or of a DAO: where its DAO statements, their DTD, its
 * table lists and its log config are, and how it checks its input.
 */
public interface DBSystemConfig {
    public void init(Connection sourceConn, Connection targetConn);

    public String getDaoDTDFileName();

    public String getDaoDTDURL();

    public Class getDaoDTDClass();

    /**
     * @param vendor "oracle" or "sql2k"
     */
    public InputStream getDaoConfig(String vendor) throws IOException;

    public InputStream getTableLists() throws IOException;

    public LogConfigLoader logConfigLoader();

    public void validateInput(Map properties) throws Exception;

    public String[] getConnectionProperties();
}
