package com.eltelor.modules.version;

import com.eltelor.beans.apelversion.AbstractApelVersionMgr;

/**
 * The versions of the terminology server core and of its database schema, found by ApelVersion in
 * this package. A jar manifest section "Name: dtscore" with the attributes "version" and
 * "schema-version" overrides the defaults.
 */
public class DtsVersionMgr extends AbstractApelVersionMgr {
    public static final String VERSION_KEY = "dtscore.version";
    public static final String SCHEMA_VERSION_KEY = "dtscore.schema.version";

    protected void loadVersions() {
        loadVersion(VERSION_KEY, "dtscore", "version", "1.0");
        loadVersion(SCHEMA_VERSION_KEY, "dtscore", "schema-version", "3.4");
    }
}
