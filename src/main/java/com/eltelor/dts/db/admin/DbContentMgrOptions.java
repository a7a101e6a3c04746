/*
 * Carries the settings of one embedded run. The constructor fixes the connection, action type and
 * config file name, which have getters only; every other setting has a default or stays null until
 * its setter is called.
 */
package com.eltelor.dts.db.admin;

import java.sql.Connection;

/**
 * The settings of an embedded DbContentMgr run (DbContentMgr(DbContentMgrOptions)): an open
 * connection and what the command line gives otherwise.
 */
public class DbContentMgrOptions {
    private Connection conn;
    private String actionType;
    /**
     * This defaults to the text "no"; postAnalyzeProcess defaults to "yes". Both are yes/no
     * strings, not booleans.
     */
    private String constraints = "no";
    private String sysConfigClass = "com.eltelor.dts.db.admin.config.DBContentMgrConfig";
    /**
     * By default the caller's connection is not marked to be closed after the run.
     */
    private boolean closeConnAfter = false;
    private String postAnalyzeProcess = "yes";
    /**
     * This and the next two fields stay null unless set.
     */
    private String preProcessFileName;
    private String postProcessFileName;
    private String dataFolder;
    private String configFileName;

    public DbContentMgrOptions(Connection conn, String actionType, String configFileName) {
        this.conn = conn;
        this.actionType = actionType;
        this.configFileName = configFileName;
    }

    public Connection getConn() { return conn; }
    public String getActionType() { return actionType; }
    public String getConstraints() { return constraints; }
    public void setConstraints(String constraints) { this.constraints = constraints; }
    public String getSysConfigClass() { return sysConfigClass; }
    public void setSysConfigClass(String sysConfigClass) { this.sysConfigClass = sysConfigClass; }
    public boolean isCloseConnAfter() { return closeConnAfter; }
    public void setCloseConnAfter(boolean closeConnAfter) { this.closeConnAfter = closeConnAfter; }
    public String getPostAnalyzeProcess() { return postAnalyzeProcess; }
    public void setPostAnalyzeProcess(String postAnalyzeProcess) { this.postAnalyzeProcess = postAnalyzeProcess; }
    public String getPreProcessFileName() { return preProcessFileName; }
    public void setPreProcessFileName(String preProcessFileName) { this.preProcessFileName = preProcessFileName; }
    public String getPostProcessFileName() { return postProcessFileName; }
    public void setPostProcessFileName(String postProcessFileName) { this.postProcessFileName = postProcessFileName; }
    public String getDataFolder() { return dataFolder; }
    public void setDataFolder(String dataFolder) { this.dataFolder = dataFolder; }
    /** the dbconfig file (e.g. a generated kbcontent-import-full.xml) */
    public String getConfigFileName() { return configFileName; }
}
