/*
 * Gives each log4j category the programs write to a name constant and a static accessor. Each
 * accessor calls Category.getInstance with its constant, which hands back the one category of that
 * name, so callers may fetch it on every log call.
 */
package com.eltelor.common.log4j;

import org.apache.log4j.Category;

/**
 * The log4j categories the programs write to. A log config names them by these names.
 */
public class Categories {
    public static final String APP = "app";
    public static final String DATA = "data";
    /**
     * Dotted names form log4j's hierarchy: data.client and the other data.* categories inherit the
     * level and appenders set for data unless the config sets their own.
     */
    public static final String DATA_CLIENT = "data.client";
    public static final String DATA_DB = "data.db";
    public static final String DATA_IO = "data.io";
    public static final String DATA_SERVER = "data.server";
    public static final String DATA_XML = "data.xml";
    public static final String SYSTEM = "system";
    public static final String SYSTEM_CLASSLOADING = "system.classloading";
    /**
     * The class finder traces each class it finds here, and the log config loader notes here which
     * config it used.
     */
    public static final String SYSTEM_LOGGING = "system.logging";
    public static final String UI = "ui";

    public static Category app() { return Category.getInstance(APP); }
    public static Category data() { return Category.getInstance(DATA); }
    public static Category dataClient() { return Category.getInstance(DATA_CLIENT); }
    public static Category dataDb() { return Category.getInstance(DATA_DB); }
    public static Category dataIo() { return Category.getInstance(DATA_IO); }
    public static Category dataServer() { return Category.getInstance(DATA_SERVER); }
    public static Category dataXml() { return Category.getInstance(DATA_XML); }
    public static Category system() { return Category.getInstance(SYSTEM); }
    public static Category systemClassloading() { return Category.getInstance(SYSTEM_CLASSLOADING); }
    public static Category systemLogging() { return Category.getInstance(SYSTEM_LOGGING); }
    public static Category ui() { return Category.getInstance(UI); }
}
