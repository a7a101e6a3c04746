/*
 * Parses XML query text into a DOM document and uses reflection to pass it to the subclass method
 * whose name matches the query type. Results can be kept in a map keyed by the raw query string.
 * Subclasses supply init, ping and the validity check, and callers provide the connection, file,
 * arguments and cache through the setters. Parse time adds up in one static counter for all
 * instances, updated while holding the lock on the QueryServer class. The parser is built on first
 * use with RemoteServer's validation setting, and the entity resolver's catalog holds the query
 * DTD.
 */
package com.eltelor.apelonserver.server;

import com.eltelor.apelonserver.util.xml.EltelorServerDOMParser;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.Timer;
import com.eltelor.common.xml.RedirEntityRes;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public abstract class QueryServer {
    /**
     * Zero turns caching off in executeQuery; any other value makes it read and write app_cache,
     * so setCache must have supplied a map.
     */
    public int APP_CACHE_SIZE = 0;

    protected Connection conn = null;
    protected File file = null;
    private Map app_cache = null;
    /**
     * Parameter types for the reflective lookup: a dispatch target must take exactly (Document,
     * Permissions).
     */
    private Class[] method_args = { Document.class, Permissions.class };

    public static int time_in_parser = 0;

    protected String[] app_args = null;

    private Timer stopwatch = new Timer();

    /**
     * Cleared when executeQuery starts and set again only on a cache hit or a normal return, so it
     * stays false while a query runs or after one throws.
     */
    private boolean isValidQueryServer = true;

    //Impl: DOM
    private RedirEntityRes entityResolver = new RedirEntityRes();

    //Impl: DOM
    private EltelorServerDOMParser parser;

    /**
     * Adds the admin query DTD system identifier to the resolver catalog, paired with the DTD
     * class and the name query.dtd; the class is looked up once and kept in a static field.
     */
    public QueryServer() {
        //Impl: DOM
        Class cls = dtdClass != null ? dtdClass : (dtdClass = classForName("com.eltelor.apelonserver.admin.dtd.DTD"));
        entityResolver.addToCatalog("http://eltelor.com/dtd/apelonserver/admin/query.dtd", cls,
            "query.dtd");
    }

    public void setApplicationArgs(String[] app_args) {
        this.app_args = app_args;
    }

    public void log(String msg_, Exception _e) {
        Categories.dataServer().error(msg_, _e);
    }

    public void info(String msg_) {
        Categories.dataServer().info(msg_);
    }

    public void debug(String msg_) {
        Categories.dataServer().debug(msg_);
    }

    // QS cache methods

    protected void setCache(Map cache_, int size_) {
        app_cache = cache_;
        APP_CACHE_SIZE = size_;
    }

    /**
     * Example: if XML.getQueryType returns "ping", the lookup below looks for a public
     * ping(Document, Permissions) on the runtime class and invokes it on this instance.
     */
    protected String executeQuery(String query_, Permissions perms_) throws Exception {
        isValidQueryServer = false;
        Object res = null;
        if (APP_CACHE_SIZE != 0) {
            res = getItem(query_);
            if (res != null) {
                isValidQueryServer = true;
                return (String) res;
            }
        }
        //Impl: DOM
        Document document = null;
        String query_type = null;
        try {
            stopwatch.start();
            //Impl: DOM
            document = getParser().parse(query_, entityResolver);
            stopwatch.stop();

            // Resolved once into a static field; locking this class object makes concurrent
            // instances add to the shared counter one at a time.
            Class cls = queryServerClass != null ? queryServerClass : (queryServerClass = classForName("com.eltelor.apelonserver.server.QueryServer"));
            synchronized (cls) {

                time_in_parser += stopwatch.read();
            }
            //Impl: DOM
            query_type = XML.getQueryType(document);

            //Impl: DOM
            Method m = getClass().getMethod(query_type, method_args);
            Object argsToExeq[] = { document, perms_ };

            // An exception thrown by the target arrives wrapped in InvocationTargetException and
            // propagates; a non-String result fails the cast.
            res = (String) m.invoke(this, argsToExeq);
        }  catch (NoSuchMethodException e) {
            throw new XMLException("Unrecognized query type: " + query_type, e);
        }

        // Only results that came back normally are stored, so a query that threw is run in full
        // again next time.
        if (APP_CACHE_SIZE != 0)
            putItem(query_, res);

        isValidQueryServer = true;
        return (String) res;
    } //executeQuery

    protected final boolean isValid() {
        return isValidQueryServer;
    }

    protected abstract void init();

    /**
     * Closes only the JDBC connection; an SQLException is logged, not rethrown.
     */
    protected void shutdown() {
        try {
            if ( conn != null ) {
                conn.close();
            }
        } catch ( SQLException ex ) {
            Categories.dataServer().error( "shutdown failed", ex );
        }
    }

    protected void flushCache() {
        app_cache.clear();
    }

    public int getSize() {
        return app_cache.size();
    }

    protected Object getItem(Object obj_) {
        return app_cache.get(obj_);
    }

    protected void putItem(Object obj1_, Object obj2_) {
        app_cache.put(obj1_, obj2_);
    }

    protected void setConnection(Connection conn_) {
        conn = conn_;
    }

    protected void setFile(File file_) throws Exception {
        file = file_;
    }


    protected void setResourceArgs(String[] args_) {}

    protected void printQueryServerVersion() {}

/** ping */

    protected abstract String ping(Document document_, Permissions perms_) throws Exception;

    protected void loadResource() throws Exception {}

    protected abstract boolean queryServerIsValid();

    //Impl: DOM
    private EltelorServerDOMParser getParser() throws ParserConfigurationException {
        // The validation flag is read once, when the parser is first built; later calls to
        // setXMLParserValidation don't change this instance's parser.
        if(parser==null){
            parser=EltelorServerDOMParser.getInstance(RemoteServer.getXMLParserValidation());
        }
        return parser;
    }

    //Impl: DOM
    public void setDtd( Class cls_, String key_,String val_ )throws Exception{
        entityResolver.addToCatalog(key_,cls_,val_);
    }

    //Impl: DOM
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex){
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    //Impl: DOM
    static private Class dtdClass,queryServerClass;

}
