package com.eltelor.common.sql;

/**
 * A database type with its JDBC driver class and URL template. The template holds the
 * placeholders [HOST], [PORT] and [DATABASE].
 */
public class SupportedJDBCDriver {
    private String dbType;
    private String jdbcDriver;
    private String urlTemplate;

    public SupportedJDBCDriver(String dbType, String jdbcDriver, String urlTemplate) {
        this.dbType = dbType;
        this.jdbcDriver = jdbcDriver;
        this.urlTemplate = urlTemplate;
    }

    public String getDbType() { return dbType; }
    public String getJDBCDriver() { return jdbcDriver; }
    public String getURLTemplate() { return urlTemplate; }
}
