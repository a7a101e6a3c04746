package com.eltelor.common.sql;

import com.eltelor.common.log4j.Categories;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Database helpers shared by the programs: connections through the supported drivers, the type of
 * a connection, and DDL helpers.
 *
 * The supported drivers are the Oracle thin driver ("oracle") and the SQL Server driver ("sql2k").
 * The system property eltelor.jdbc.drivers names a driver list that replaces them: a file path, or
 * else a class path resource. The list is XML:
 * <pre>
 * &lt;drivers&gt;
 *   &lt;driver type="oracle" class="..." url="jdbc:...//[HOST]:[PORT]/[DATABASE]..."/&gt;
 * &lt;/drivers&gt;
 * </pre>
 * URL templates hold the placeholders [HOST], [PORT] and [DATABASE].
 */
public class SQL {
    public static final String DRIVERS_PROPERTY = "eltelor.jdbc.drivers";
    public static final String ORACLE = "oracle";
    public static final String SQL2K = "sql2k";

    private static final SupportedJDBCDriver[] DEFAULT_DRIVERS = {
        new SupportedJDBCDriver(ORACLE, "oracle.jdbc.OracleDriver", "jdbc:oracle:thin:@[HOST]:[PORT]:[DATABASE]"),
        new SupportedJDBCDriver(SQL2K, "com.microsoft.sqlserver.jdbc.SQLServerDriver",
                                "jdbc:sqlserver://[HOST]:[PORT];databaseName=[DATABASE]")
    };

    /** The type of every connection made here. */
    private static Map connTypes = Collections.synchronizedMap(new WeakHashMap());

    /** The list named by the property, read once per property value. */
    private static String driversSource;
    private static SupportedJDBCDriver[] drivers;

    /**
     * The supported drivers: the list named by the eltelor.jdbc.drivers property, else the real
     * drivers.
     */
    public static synchronized SupportedJDBCDriver[] getSupportedDrivers() {
        String source = System.getProperty(DRIVERS_PROPERTY);
        if (source == null || source.trim().length() == 0) {
            return DEFAULT_DRIVERS;
        }
        if (!source.equals(driversSource)) {
            drivers = readDrivers(source);
            driversSource = source;
        }
        return drivers;
    }

    private static SupportedJDBCDriver[] readDrivers(String source) {
        InputStream in = null;
        try {
            File f = new File(source);
            if (f.isFile()) {
                in = new FileInputStream(f);
            }
            else {
                String res = source.startsWith("/") ? source.substring(1) : source;
                in = Thread.currentThread().getContextClassLoader().getResourceAsStream(res);
                if (in == null) {
                    in = SQL.class.getClassLoader().getResourceAsStream(res);
                }
            }
            if (in == null) {
                throw new IllegalArgumentException(DRIVERS_PROPERTY + ": driver list " + source + " not found");
            }
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList list = doc.getElementsByTagName("driver");
            List result = new ArrayList();
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                result.add(new SupportedJDBCDriver(e.getAttribute("type"), e.getAttribute("class"), e.getAttribute("url")));
            }
            return (SupportedJDBCDriver[]) result.toArray(new SupportedJDBCDriver[result.size()]);
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IllegalArgumentException(DRIVERS_PROPERTY + ": cannot read driver list " + source + ": " + e.getMessage());
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException e) {
            }
        }
    }

    private static SupportedJDBCDriver findDriver(String type) {
        SupportedJDBCDriver[] list = getSupportedDrivers();
        for (int i = 0; i < list.length; i++) {
            if (list[i].getDbType().equals(type)) {
                return list[i];
            }
        }
        return null;
    }

    /**
     * Opens a connection. A missing JDBC driver or URL template is taken from the supported driver
     * of the type.
     */
    public static Connection getConnection(ConnectionParams params) throws SQLException {
        String driver = params.getJDBCDriver();
        String template = params.getUrlTemplate();
        SupportedJDBCDriver supported = findDriver(params.getType());
        if (supported != null) {
            if (driver == null || driver.length() == 0) {
                driver = supported.getJDBCDriver();
            }
            if (template == null || template.length() == 0) {
                template = supported.getURLTemplate();
            }
        }
        if (template == null) {
            throw new SQLException("no URL template for database type " + params.getType());
        }
        try {
            if (driver != null && driver.length() > 0) {
                Class.forName(driver);
            }
        }
        catch (ClassNotFoundException e) {
            throw new SQLException("JDBC driver not found: " + driver);
        }
        String url = fillTemplate(template, params.getHostName(), params.getPort(), params.getInstance());
        Categories.dataDb().debug("connecting to " + url + " as " + params.getUserName());
        Connection conn = DriverManager.getConnection(url, params.getUserName(), params.getPassword());
        if (params.getType() != null) {
            connTypes.put(conn, params.getType());
        }
        return conn;
    }

    /**
     * Opens an Oracle connection.
     */
    public static Connection getConnection(String user, String password, String host, int port,
                                           String instance) throws SQLException {
        ConnectionParams params = new ConnectionParams(ORACLE, user, password, host,
                                                       String.valueOf(port), instance, null);
        return getConnection(params);
    }

    static String fillTemplate(String template, String host, String port, String instance) {
        String url = template;
        url = url.replace("[HOST]", host == null ? "" : host);
        url = url.replace("[PORT]", port == null ? "" : port);
        url = url.replace("[DATABASE]", instance == null ? "" : instance);
        return url;
    }

    /**
     * "oracle" or "sql2k": the type the connection was made for, else the supported driver whose
     * URL template the connection URL matches, else the database product.
     */
    public static String getConnType(Connection conn) throws SQLException {
        String type = (String) connTypes.get(conn);
        if (type != null) {
            return type;
        }
        DatabaseMetaData meta = conn.getMetaData();
        String url = meta.getURL();
        SupportedJDBCDriver[] list = getSupportedDrivers();
        for (int i = 0; url != null && i < list.length; i++) {
            String t = list[i].getURLTemplate();
            int brace = t.indexOf('[');
            String prefix = brace < 0 ? t : t.substring(0, brace);
            if (prefix.length() > 0 && url.startsWith(prefix)) {
                return list[i].getDbType();
            }
        }
        String product = meta.getDatabaseProductName().toLowerCase();
        if (product.indexOf("oracle") >= 0) {
            return ORACLE;
        }
        if (product.indexOf("sql server") >= 0) {
            return SQL2K;
        }
        throw new SQLException("unknown database type: " + meta.getDatabaseProductName());
    }

    private static void execute(Connection conn, String sql) throws SQLException {
        Statement st = conn.createStatement();
        try {
            st.executeUpdate(sql);
        }
        finally {
            st.close();
        }
    }

    /**
     * CREATE INDEX indexName ON columns, where columns is "TABLE(col, ...)".
     * @param errMsg whether a failure is logged before it is thrown
     */
    public static void createIndex(Connection conn, String indexName, String columns, boolean errMsg) throws SQLException {
        try {
            execute(conn, "CREATE INDEX " + indexName + " ON " + columns);
        }
        catch (SQLException e) {
            if (errMsg) {
                Categories.dataDb().error("SQL.createIndex " + indexName + ": " + e.getMessage());
            }
            throw e;
        }
    }

    /**
     * CREATE TABLE name (columns).
     * @param dropFirst whether an existing table of that name is dropped first
     */
    public static void createTable(Connection conn, String name, String columns, boolean dropFirst) throws SQLException {
        if (dropFirst) {
            dropTable(conn, name);
        }
        execute(conn, "CREATE TABLE " + name + " (" + columns + ")");
    }

    /**
     * Drops the table; a table that does not exist is left alone.
     */
    public static void dropTable(Connection conn, String name) throws SQLException {
        if (checkTableExists(conn, name)) {
            execute(conn, "DROP TABLE " + name);
        }
    }

    public static void dropSequence(Connection conn, String name) throws SQLException {
        execute(conn, "DROP SEQUENCE " + name);
    }

    /**
     * Whether a table of that name (in any case) exists; false when the database cannot be asked.
     */
    public static boolean checkTableExists(Connection conn, String name) {
        try {
            DatabaseMetaData meta = conn.getMetaData();
            String[] names = {name, name.toUpperCase(), name.toLowerCase()};
            for (int i = 0; i < names.length; i++) {
                ResultSet rs = meta.getTables(null, null, names[i], new String[] {"TABLE"});
                try {
                    while (rs.next()) {
                        if (!name.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                            continue;
                        }
                        String schema = rs.getString("TABLE_SCHEM");
                        String user = meta.getUserName();
                        // On a server with several schemas only the user's own (or the default) counts.
                        if (schema == null || user == null || schema.equalsIgnoreCase(user)
                            || schema.equalsIgnoreCase("PUBLIC") || schema.equalsIgnoreCase("dbo")) {
                            return true;
                        }
                    }
                }
                finally {
                    rs.close();
                }
            }
        }
        catch (SQLException e) {
            Categories.dataDb().error("SQL.checkTableExists " + name + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * Doubles each single quote, for a value written inside quotes in SQL text.
     */
    public static String escapeSingleQoute(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * The form of a text in which "contains" searches are made: upper case, every character other
     * than a letter or digit turned into a space (the wildcard * kept when keepWildcards), runs
     * of spaces made one, trimmed.
     */
    public static String toContainsNormalForm(String value, boolean keepWildcards) {
        if (value == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer(value.length());
        boolean space = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || (keepWildcards && c == '*')) {
                buf.append(Character.toUpperCase(c));
                space = false;
            }
            else if (!space) {
                buf.append(' ');
                space = true;
            }
        }
        return buf.toString().trim();
    }

    /**
     * Asks on the console for a connection: user, password, host, port, instance and type; the JDBC
     * driver and URL template of the type come from the supported drivers unless given.
     * @return user, pass, host, port, instance, type, jdbcDriver, urlTemplate
     */
    public static String[] promptFullConnectionArgsMultiPlatform() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String[] args = new String[8];
        args[5] = prompt(in, "Database type (oracle/sql2k)", ORACLE);
        args[0] = prompt(in, "User", null);
        args[1] = prompt(in, "Password", null);
        args[2] = prompt(in, "Host", "localhost");
        args[3] = prompt(in, "Port", SQL2K.equals(args[5]) ? "1433" : "1521");
        args[4] = prompt(in, "Instance (database name)", null);
        SupportedJDBCDriver driver = findDriver(args[5]);
        args[6] = prompt(in, "JDBC driver", driver == null ? null : driver.getJDBCDriver());
        args[7] = prompt(in, "URL template", driver == null ? null : driver.getURLTemplate());
        return args;
    }

    private static String prompt(BufferedReader in, String text, String def) throws IOException {
        System.out.print(text + (def == null ? "" : " [" + def + "]") + ": ");
        System.out.flush();
        String line = in.readLine();
        if (line == null) {
            throw new IOException("end of input");
        }
        line = line.trim();
        return line.length() == 0 ? def : line;
    }
}
