package com.eltelor.stubs.h2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the Oracle server's foreign key errors: a JDBC driver for the URLs "jdbc:eltelor-h2:..." (the rest
 * of an H2 URL), named by jdbc-drivers-h2.xml. Its connections and statements are H2's, except that a foreign key
 * violation is reported as the Oracle server reports it: error 2291 "ORA-02291: integrity constraint
 * (SCHEMA.NAME) violated - parent key not found" for a row whose parent is missing, 2292 "... - child record
 * found" for a parent row that still has children.
 */
public class OracleErrors implements Driver {
    static final String PREFIX = "jdbc:eltelor-h2:";

    static {
        try {
            DriverManager.registerDriver(new OracleErrors());
        }
        catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return (Connection) wrap(new org.h2.Driver().connect("jdbc:h2:" + url.substring(PREFIX.length()), info), Connection.class);
    }

    /** the object as the interface, with the statements it makes wrapped too */
    static Object wrap(Object target, Class type) {
        return Proxy.newProxyInstance(OracleErrors.class.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            try {
                Object result = method.invoke(target, args);
                return result instanceof Statement && method.getReturnType().isInterface() ? wrap(result, method.getReturnType()) : result;
            }
            catch (InvocationTargetException e) {
                throw oracleError(e.getCause());
            }
        });
    }

    /** H2's 23506 (parent missing) and 23503 (child exists), whose message starts: ... "NAME: SCHEMA.TABLE ... */
    static Throwable oracleError(Throwable t) {
        if (!(t instanceof SQLException) || ((SQLException) t).getErrorCode() != 23506 && ((SQLException) t).getErrorCode() != 23503) {
            return t;
        }
        String m = t.getMessage();
        int quote = m.indexOf('"');
        int colon = m.indexOf(": ", quote);
        String constraint = m.substring(colon + 2, m.indexOf('.', colon)) + "." + m.substring(quote + 1, colon);
        boolean parent = ((SQLException) t).getErrorCode() == 23506;
        return new SQLIntegrityConstraintViolationException("ORA-0229" + (parent ? "1" : "2") + ": integrity constraint (" + constraint
                + ") violated - " + (parent ? "parent key not found" : "child record found"), "23000", parent ? 2291 : 2292, t);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
