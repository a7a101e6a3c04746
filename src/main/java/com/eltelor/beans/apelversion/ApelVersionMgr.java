package com.eltelor.beans.apelversion;

/**
 * Implementations found by ModuleFinder need a public no-argument constructor. ApelVersion passes
 * every key returned by getSupportedVersionKeys back to getVersion.
 */
public interface ApelVersionMgr{
  
    /**
     * Returns the specific subsystem version identified by 'key'.
     * If version info of the requested subsystem cannot be located or loaded, null is returned.
     * 
     * @param key Version identifier of the subsystem as identified by the subsystem (e.g. Oracle versions
     * db schema, xml schema version...)
     * @return version info, null if the requested info cannot be located or loaded.
     */
    public String getVersion(String key);

    /**
     * Returns an array of keys indicative of systems for which version queries are supported through
     * <code>getVersion(key)</code>.
     * 
     * @return an array of keys indicative of systems for which version queries are supported through
     * <code>getVersion(key)</code>. An empty array will be returned if no systems are supported.
     */
    public String[] getSupportedVersionKeys();

}
