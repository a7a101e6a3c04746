package com.eltelor.dts.db.admin;

import com.eltelor.common.util.db.dao.GeneralDAO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state one content run hands to its helpers (importers, deleters, status and
 * constraint handlers): the connection, the DAO, the namespaces, the tables, the content type
 * and named properties (versionId, versionName, namespaceId, tableName, importType, fileName,
 * totalLines, ...).
 */
public class DBContext {
    private Connection conn;
    private GeneralDAO dao;
    private List namespaces;
    private List tableNames;
    private String contentType;
    private Map properties = new HashMap();

    public DBContext(Connection conn) {
        this.conn = conn;
    }

    public Connection getConn() {
        return conn;
    }

    public GeneralDAO getDao() {
        return dao;
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    public List getNamespaces() {
        return namespaces;
    }

    public void setNamespaces(List namespaces) {
        this.namespaces = namespaces;
    }

    public List getTableNames() {
        return tableNames;
    }

    public void setTableNames(List tableNames) {
        this.tableNames = tableNames;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }
}
