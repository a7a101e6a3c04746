/*
 * Holds the settings of one database connection as plain strings, filled by a constructor or the
 * setters. SQL.getConnection reads them, fills a missing driver or URL template from the supported
 * driver of the type, and puts host, port and instance into the template.
 */
package com.eltelor.common.sql;

/**
 * The parameters of a database connection: type ("oracle" or "sql2k"), user, password, host, port,
 * instance (database name), JDBC driver class, URL template and block size.
 */
public class ConnectionParams {
    /**
     * Matched exactly against the type of a supported driver, such as oracle or sql2k.
     */
    private String type;
    private String userName;
    private String password;
    private String hostName;
    private String port;
    private String instance;
    private String jdbcDriver;
    private String urlTemplate;
    private String blockSize;

    public ConnectionParams() {
    }

    /**
     * @param args type, host, user, port, instance (no password)
     */
    public ConnectionParams(String[] args) {
        type = args[0];
        hostName = args[1];
        userName = args[2];
        port = args[3];
        instance = args[4];
    }

    /**
     * A null or empty jdbcDriver is replaced by the supported driver's class when the connection
     * is opened.
     */
    public ConnectionParams(String type, String userName, String password, String hostName,
                            String port, String instance, String jdbcDriver) {
        this.type = type;
        this.userName = userName;
        this.password = password;
        this.hostName = hostName;
        this.port = port;
        this.instance = instance;
        this.jdbcDriver = jdbcDriver;
    }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public String getInstance() { return instance; }
    public void setInstance(String instance) { this.instance = instance; }
    public String getJDBCDriver() { return jdbcDriver; }
    public void setJDBCDriver(String jdbcDriver) { this.jdbcDriver = jdbcDriver; }
    public String getUrlTemplate() { return urlTemplate; }
    public void setUrlTemplate(String urlTemplate) { this.urlTemplate = urlTemplate; }
    public String getBlockSize() { return blockSize; }
    public void setBlockSize(String blockSize) { this.blockSize = blockSize; }

    public String toString() {
        // Leaves out the password, and null fields print as null; for example
        // oracle:app@dbhost:1521/ORCL.
        return type + ":" + userName + "@" + hostName + ":" + port + "/" + instance;
    }
}
