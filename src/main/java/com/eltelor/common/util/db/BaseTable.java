package com.eltelor.common.util.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.DAOFactory;
import com.eltelor.common.util.db.dao.GeneralDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Generic, DAO driven table engine. The state is static: table objects are
 * created by class name (prefix + table name) with the no-argument constructor
 * and share the connections, the DAO and the run properties that the
 * four-argument constructor set.
 *
 * Statement names a table block of the DAO file may hold:
 * CREATE, DROP, CREATE_INDEX1..n, DROP_INDEX1..n, CREATE_SEQUENCE (?1? = start
 * value), DROP_SEQUENCE, GET_SEQUENCE (the sequence name),
 * ENABLE_CONSTRAINT1..n, DISABLE_CONSTRAINT1..n; the block
 * POST_DATA_LOAD_PROCESSING holds PROCESS1..n; the block DTS_SEQUENCES holds
 * SEQUENCE_NAMES (the sequences of the schema, comma separated).
 */
public class BaseTable {
    /** Command line flag and property key: "yes" when the program drops and rebuilds indexes and constraints. */
    public static final String CONSTRAINTS_TAG = "-constraints";
    /** Command line flag and property key: "yes" runs the post load processes. */
    public static final String POST_LOAD_PROCESSES_TAG = "-postLoadProcesses";

    protected static Connection targetConn;
    protected static Connection sourceConn;
    protected static GeneralDAO dao;
    protected static GeneralDAO sourceDAO;
    protected static String targetType;
    protected static DBSystemConfig systemConfig;

    protected static int MAX_CONSTRAINTS = 50;
    protected static int TRANSACTION_COMMIT_SIZE = 1000;
    protected static String ENDLINE = System.getProperty("line.separator");

    public static long startSequenceNum = 1;
    public static boolean saveDTSSequences = false;

    private static Map runProperties = new HashMap();
    private static List namespacesList = new ArrayList();
    /** tables whose indexes were dropped / constraints disabled and not yet restored */
    private static Vector droppedIndexTables = new Vector();
    private static Vector disabledConstraintTables = new Vector();

    private static final String GLOBAL_SEQ = "GLOBAL_INSTANCE_IDENTIFIER_SEQ";
    private static final String SEQUENCES_TABLE = "DTS_SEQUENCES";

    public BaseTable(Connection connection, String type, DBSystemConfig config, Map props) throws SQLException {
        targetConn = connection;
        targetType = type;
        systemConfig = config;
        runProperties = props == null ? new HashMap() : props;
        dao = DAOFactory.getDAOFactory(type, config);
        Object src = runProperties.get("SOURCE_CONNECTION");
        if (src instanceof Connection) {
            sourceConn = (Connection) src;
            sourceDAO = DAOFactory.getDAOFactory(SQL.getConnType(sourceConn), config);
        }
        else {
            sourceConn = targetConn;
            sourceDAO = dao;
        }
        config.init(sourceConn, targetConn);
    }

    public BaseTable() throws SQLException {
    }

    //------------------------------------------------------------ table objects

    private static BaseTable getTable(String tableName, String prefix) throws SQLException {
        try {
            return (BaseTable) Class.forName(prefix + tableName).newInstance();
        }
        catch (ClassNotFoundException e) {
            throw new SQLException("no table class " + prefix + tableName);
        }
        catch (Exception e) {
            throw new SQLException("cannot create table class " + prefix + tableName + ": " + e.getMessage());
        }
    }

    /**
     * Builds (fills) one table of the table list through its class.
     */
    public static void build(String tableName, String prefix) throws SQLException {
        BaseTable table = getTable(tableName, prefix);
        if (table.isOKToBuild(tableName)) {
            Categories.dataDb().info("---- Building table " + tableName);
            table.processDbAdmin(tableName);
        }
        else {
            Categories.dataDb().info("---- Skipping table " + tableName);
        }
    }

    /**
     * Creates one table of the table list through its class.
     */
    public static void create(String tableName, String prefix) throws SQLException {
        Categories.dataDb().info("Creating table " + tableName);
        getTable(tableName, prefix).createTable(tableName);
    }

    /**
     * Drops the table; a missing table is skipped. (Its sequence is renewed when it is created.)
     */
    public static void dropTable(String tableName) throws SQLException {
        if (!SQL.checkTableExists(targetConn, tableName)) {
            Categories.dataDb().info("Table " + tableName + " does not exist, nothing to drop");
            return;
        }
        Categories.dataDb().info("Dropping table " + tableName);
        dao.dropTable(targetConn, statement(tableName, "DROP"));
    }

    public static void preDatabaseCreation() throws SQLException {
        if (startSequenceNum < 1) {
            startSequenceNum = 1;
        }
        Categories.dataDb().info("Sequences start with " + startSequenceNum
                + (saveDTSSequences ? " (existing sequences are kept)" : ""));
    }

    public static void postDatabaseCreation() throws SQLException {
        if (!targetConn.getAutoCommit()) {
            targetConn.commit();
        }
    }

    //------------------------------------------------------------ hooks

    public void createTable(String tableName) throws SQLException {
        createTableAndIndexes(tableName);
    }

    /** the table (CREATE) and its indexes (CREATE_INDEXn) */
    private void createTableAndIndexes(String tableName) throws SQLException {
        dao.executeUpdate(targetConn, statement(tableName, "CREATE"));
        runNumbered(tableName, "CREATE_INDEX", targetConn, false);
    }

    /**
     * The table, its indexes and its sequence (CREATE_SEQUENCE, starting at startSequenceNum). An
     * existing sequence is dropped first (DROP_SEQUENCE), or kept when saveDTSSequences.
     */
    public void createTableWithSequence(String tableName) throws SQLException {
        createTableAndIndexes(tableName);
        if (!saveDTSSequences) {
            try {
                dao.dropSequence(targetConn, statement(tableName, "DROP_SEQUENCE"));
            }
            catch (SQLException e) {
                Categories.dataDb().debug("no sequence of " + tableName + " to drop: " + e.getMessage());
            }
        }
        String seq = dao.getStatement(statement(tableName, "CREATE_SEQUENCE"), 1, String.valueOf(startSequenceNum));
        try {
            dao.executeUpdate(targetConn, seq);
        }
        catch (SQLException e) {
            if (!saveDTSSequences) {
                throw e;
            }
            Categories.dataDb().info("Sequence of " + tableName + " kept");
        }
    }

    protected boolean isOKToBuild(String tableName) throws SQLException {
        return true;
    }

    protected void buildTable(String tableName) throws SQLException {
    }

    protected void processDbAdmin(String tableName) throws SQLException {
        buildTable(tableName);
    }

    protected void createIndex(boolean logging) throws SQLException {
        createIndexes(getClassTableName(), targetConn, true);
    }

    protected void dropIndex(String tableName) throws SQLException {
        createIndexes(tableName, targetConn, false);
    }

    private String getClassTableName() {
        String name = getClass().getName();
        int i = name.lastIndexOf(".Table");
        return i < 0 ? name : name.substring(i + 6);
    }

    /**
     * Copies rows: each row of the select on src is handed to processResult with the insert
     * statement prepared on tgt. Commits every TRANSACTION_COMMIT_SIZE rows and at the end.
     */
    public void copyTable(String name, Connection src, String select, Connection tgt, String insert) throws SQLException {
        Statement st = src.createStatement();
        PreparedStatement ps;
        try {
            ps = getInsertStatement(tgt, insert);
        }
        catch (SQLException e) {
            st.close();
            throw e;
        }
        int count = 0;
        try {
            ResultSet rs = st.executeQuery(select);
            while (rs.next()) {
                processResult(rs, ps);
                if (++count % TRANSACTION_COMMIT_SIZE == 0 && !tgt.getAutoCommit()) {
                    tgt.commit();
                }
            }
            rs.close();
            if (!tgt.getAutoCommit()) {
                tgt.commit();
            }
        }
        finally {
            ps.close();
            st.close();
        }
        Categories.dataDb().info(count + " rows copied into " + name);
    }

    protected void processResult(ResultSet rs, PreparedStatement ps) throws SQLException {
        int n = rs.getMetaData().getColumnCount();
        for (int i = 1; i <= n; i++) {
            ps.setObject(i, rs.getObject(i));
        }
        ps.executeUpdate();
    }

    /**
     * Copies the columns srcCols of srcTable (on sourceConn) into the columns tgtCols of tgtTable
     * (on targetConn). fnMap may map a target column to an SQL function applied to its value.
     */
    public void copyTable(String srcTable, String tgtTable, String[] srcCols, String[] tgtCols,
                          String[] srcTypes, String[] tgtTypes, HashMap fnMap) throws SQLException {
        StringBuffer sel = new StringBuffer("select ");
        for (int i = 0; i < srcCols.length; i++) {
            sel.append(i > 0 ? ", " : "").append(srcCols[i]);
        }
        sel.append(" from ").append(srcTable);
        StringBuffer ins = new StringBuffer("insert into ").append(tgtTable).append(" (");
        StringBuffer vals = new StringBuffer();
        for (int i = 0; i < tgtCols.length; i++) {
            ins.append(i > 0 ? ", " : "").append(tgtCols[i]);
            String fn = fnMap == null ? null : (String) fnMap.get(tgtCols[i]);
            vals.append(i > 0 ? ", " : "").append(fn == null ? "?" : fn + "(?)");
        }
        ins.append(") values (").append(vals).append(")");
        Statement st = sourceConn.createStatement();
        PreparedStatement ps;
        try {
            ps = getInsertStatement(targetConn, ins.toString());
        }
        catch (SQLException e) {
            st.close();
            throw e;
        }
        try {
            ResultSet rs = st.executeQuery(sel.toString());
            while (rs.next()) {
                processResult(srcCols, tgtCols, rs, ps, tgtTable);
            }
            rs.close();
            if (!targetConn.getAutoCommit()) {
                targetConn.commit();
            }
        }
        finally {
            ps.close();
            st.close();
        }
    }

    protected void processResult(String[] srcCols, String[] tgtCols, ResultSet rs, PreparedStatement ps,
                                 String tableName) throws SQLException {
        for (int i = 1; i <= tgtCols.length; i++) {
            ps.setObject(i, i <= srcCols.length ? rs.getObject(i) : null);
        }
        ps.executeUpdate();
    }

    public PreparedStatement getInsertStatement(Connection conn, String sql) throws SQLException {
        return conn.prepareStatement(sql);
    }

    public long getMaxColValue(String table, String col) throws SQLException {
        Statement st = targetConn.createStatement();
        try {
            ResultSet rs = st.executeQuery("select max(" + col + ") from " + table);
            long max = rs.next() ? rs.getLong(1) : 0;
            rs.close();
            return max;
        }
        finally {
            st.close();
        }
    }

    /**
     * Id of the namespace of that name in DTS_NAMESPACE, else from the file sources.id
     * (name=id lines) in the working directory, else -1.
     */
    public static int getNamespaceId(String name) throws SQLException {
        PreparedStatement ps = targetConn.prepareStatement("SELECT ID FROM DTS_NAMESPACE WHERE NAME = ?");
        try {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                int id = rs.getInt(1);
                rs.close();
                return id;
            }
            rs.close();
        }
        finally {
            ps.close();
        }
        File ids = new File("sources.id");
        if (ids.exists()) {
            Properties p = new Properties();
            try {
                InputStream in = new FileInputStream(ids);
                p.load(in);
                in.close();
                String id = p.getProperty(name);
                if (id != null) {
                    return Integer.parseInt(id.trim());
                }
            }
            catch (IOException e) {
                Categories.dataDb().warn("cannot read sources.id: " + e.getMessage());
            }
        }
        return -1;
    }

    protected boolean skipConstraints() {
        Object flag = runProperties.get(CONSTRAINTS_TAG);
        return !(flag instanceof String && ((String) flag).equalsIgnoreCase("yes"));
    }

    public List getNamespacesList() {
        return namespacesList;
    }

    public void setNamespacesList(List list) {
        namespacesList = list;
    }

    //------------------------------------------------------------ single values

    private static Object getSingle(Connection conn, String table, String col, String whereCol,
                                    String whereLiteral, int type) throws SQLException {
        // the callers hand an SQL literal (a quoted name, a number), some with more conditions after it
        Statement ps = conn.createStatement();
        try {
            ResultSet rs = ps.executeQuery("select " + col + " from " + table + " where " + whereCol + " = " + whereLiteral);
            Object value = null;
            if (rs.next()) {
                value = type == Types.VARCHAR ? (Object) rs.getString(1) : (Object) new Long(rs.getLong(1));
            }
            rs.close();
            return value;
        }
        finally {
            ps.close();
        }
    }

    public static int getSingleInt(Connection conn, String table, String col, String whereCol,
                                   String whereLiteral) throws SQLException {
        Long v = (Long) getSingle(conn, table, col, whereCol, whereLiteral, Types.BIGINT);
        return v == null ? -1 : v.intValue();
    }

    public static long getSingleLong(Connection conn, String table, String col, String whereCol,
                                     String whereLiteral) throws SQLException {
        Long v = (Long) getSingle(conn, table, col, whereCol, whereLiteral, Types.BIGINT);
        return v == null ? -1 : v.longValue();
    }

    public static String getSingleString(Connection conn, String table, String col, String whereCol,
                                         String whereLiteral) throws SQLException {
        return (String) getSingle(conn, table, col, whereCol, whereLiteral, Types.VARCHAR);
    }

    public static boolean checkColumnExists(Connection conn, String table, String col) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        String[] tables = {table, table.toUpperCase(), table.toLowerCase()};
        for (int i = 0; i < tables.length; i++) {
            ResultSet rs = md.getColumns(null, null, tables[i], null);
            try {
                while (rs.next()) {
                    if (rs.getString("COLUMN_NAME").equalsIgnoreCase(col)) {
                        return true;
                    }
                }
            }
            finally {
                rs.close();
            }
        }
        return false;
    }

    //------------------------------------------------------------ indexes, constraints, processes

    /**
     * Creates (CREATE_INDEXn) or drops (DROP_INDEXn) the indexes of the table.
     */
    public static void createIndexes(String tableName, Connection conn, boolean create) throws SQLException {
        if (tableName == null) {
            return;
        }
        if (create) {
            runNumbered(tableName, "CREATE_INDEX", conn, true);
            droppedIndexTables.remove(tableName);
        }
        else {
            runNumbered(tableName, "DROP_INDEX", conn, true);
            if (!droppedIndexTables.contains(tableName)) {
                droppedIndexTables.add(tableName);
            }
        }
    }

    /**
     * Enables (ENABLE_CONSTRAINTn) or disables (DISABLE_CONSTRAINTn) the constraints of the table.
     */
    public static void enableConstraints(String tableName, Connection conn, boolean enable) throws SQLException {
        if (tableName == null) {
            return;
        }
        if (enable) {
            runNumbered(tableName, "ENABLE_CONSTRAINT", conn, true);
            disabledConstraintTables.remove(tableName);
        }
        else {
            runNumbered(tableName, "DISABLE_CONSTRAINT", conn, true);
            if (!disabledConstraintTables.contains(tableName)) {
                disabledConstraintTables.add(tableName);
            }
        }
    }

    /** recreates the indexes a run dropped and did not restore */
    public static void checkIndexesTables(Connection conn) throws SQLException {
        Object[] tables = droppedIndexTables.toArray();
        for (int i = 0; i < tables.length; i++) {
            Categories.dataDb().info("Restoring indexes of " + tables[i]);
            createIndexes((String) tables[i], conn, true);
        }
    }

    /** enables the constraints a run disabled and did not enable */
    public static void checkConstraintsTables(Connection conn) throws SQLException {
        Object[] tables = disabledConstraintTables.toArray();
        for (int i = 0; i < tables.length; i++) {
            Categories.dataDb().info("Enabling constraints of " + tables[i]);
            enableConstraints((String) tables[i], conn, true);
        }
    }

    /** runs the statements PROCESS1..n of the block POST_DATA_LOAD_PROCESSING */
    public static void postDataLoadProcessing(Connection conn) throws SQLException {
        for (int i = 1; i <= MAX_CONSTRAINTS; i++) {
            String sql = optionalStatement("POST_DATA_LOAD_PROCESSING", "PROCESS" + i);
            if (sql == null) {
                break;
            }
            Categories.dataDb().info("Post load process #" + i + " [" + sql + "]");
            dao.executeUpdate(conn, sql);
        }
    }

    /**
     * Runs name1..nameN of the table's block; with tolerant, a failing statement is logged and
     * skipped (an index or constraint that is already there or already gone).
     */
    private static void runNumbered(String tableName, String name, Connection conn, boolean tolerant) throws SQLException {
        for (int i = 1; i <= MAX_CONSTRAINTS; i++) {
            String sql = optionalStatement(tableName, name + i);
            if (sql == null) {
                return;
            }
            try {
                dao.executeUpdate(conn, sql);
            }
            catch (SQLException e) {
                if (!tolerant) {
                    throw e;
                }
                Categories.dataDb().warn(tableName + " " + name + i + ": " + e.getMessage());
            }
        }
    }

    private static String statement(String tableName, String name) {
        return dao.getStatement(tableName, name);
    }

    /** the statement, or null when the DAO has no such table block or statement */
    protected static String optionalStatement(String tableName, String name) {
        try {
            return dao.getStatement(tableName, name);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    //------------------------------------------------------------ sequences

    /**
     * Next value of the global instance identifier sequence of the schema named by prefix
     * ("" or "schema.").
     */
    public static long getKbSequenceGlobal(Connection conn, String prefix) throws SQLException {
        String sql;
        if (SQL.getConnType(conn).equals("sql2k")) {
            sql = "select id + 1 from " + prefix + GLOBAL_SEQ;
        }
        else {
            sql = "select " + prefix + GLOBAL_SEQ + ".nextval from dual";
        }
        Statement st = conn.createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            long value = rs.next() ? rs.getLong(1) : 1;
            rs.close();
            return value;
        }
        finally {
            st.close();
        }
    }

    /**
     * Sets the global instance identifier sequence of the schema named by prefix to value.
     */
    public static void updateKbSequenceGlobal(Connection conn, String prefix, long value, long incr) throws SQLException {
        Statement st = conn.createStatement();
        try {
            if (SQL.getConnType(conn).equals("sql2k")) {
                st.executeUpdate("update " + prefix + GLOBAL_SEQ + " set id = " + value);
            }
            else {
                st.executeUpdate("drop sequence " + prefix + GLOBAL_SEQ);
                st.executeUpdate("create sequence " + prefix + GLOBAL_SEQ + " start with " + value
                        + " increment by " + incr);
            }
        }
        finally {
            st.close();
        }
    }

    /**
     * Sequence name -> next value (Long) of the sequences of the schema named by prefix
     * ("" or "schema."). On sql2k the rows of the table dts_sequences and the global table; else
     * the sequences named in DTS_SEQUENCES/SEQUENCE_NAMES (comma separated), each read by its
     * nextval (as getKbSequence reads a sequence).
     */
    public static HashMap getSequences(Connection conn, String prefix) throws SQLException {
        HashMap map = new HashMap();
        Statement st = conn.createStatement();
        try {
            if (SQL.getConnType(conn).equals("sql2k")) {
                ResultSet rs = st.executeQuery("select seq, sequence_id + 1 from " + prefix + "dts_sequences");
                while (rs.next()) {
                    map.put(rs.getString(1), new Long(rs.getLong(2)));
                }
                rs.close();
                map.put(GLOBAL_SEQ, new Long(getKbSequenceGlobal(conn, prefix)));
                return map;
            }
            String names = optionalStatement(SEQUENCES_TABLE, "SEQUENCE_NAMES");
            if (names == null) {
                return map;
            }
            String[] seqs = names.split(",");
            for (int i = 0; i < seqs.length; i++) {
                String seq = seqs[i].trim();
                try {
                    ResultSet rs = st.executeQuery("select " + prefix + seq + ".nextval from dual");
                    if (rs.next()) {
                        map.put(seq, new Long(rs.getLong(1)));
                    }
                    rs.close();
                }
                catch (SQLException e) {
                    Categories.dataDb().warn("sequence " + prefix + seq + " not read: " + e.getMessage());
                }
            }
        }
        finally {
            st.close();
        }
        return map;
    }

    /**
     * Restarts the sequence at seqValue.
     */
    public static void setSequence(String seqName, long seqValue) throws SQLException {
        Statement st = targetConn.createStatement();
        try {
            if (SQL.getConnType(targetConn).equals("sql2k")) {
                st.executeUpdate("UPDATE dts_sequences SET sequence_id = " + seqValue + " WHERE seq = '" + seqName + "'");
            }
            else {
                SQL.dropSequence(targetConn, seqName);
                st.executeUpdate("CREATE SEQUENCE " + seqName + " START WITH " + seqValue + " INCREMENT BY 1");
            }
            Categories.dataDb().info("sequence [" + seqName + "] value set to [" + seqValue + "]");
        }
        finally {
            st.close();
        }
    }

    /**
     * Raises the global instance identifier sequence to the highest value of the other
     * sequences, so that ids drawn from it never meet ids drawn from a table sequence.
     */
    public static void synchWithGlobalIdentifier() throws SQLException {
        if (targetConn == null || targetConn.isClosed()) {
            return;
        }
        HashMap seqs = getSequences(targetConn, "");
        Long global = (Long) seqs.remove(GLOBAL_SEQ);
        if (global == null) {
            return;
        }
        long max = global.longValue();
        Object[] values = seqs.values().toArray();
        for (int i = 0; i < values.length; i++) {
            max = Math.max(max, ((Long) values[i]).longValue());
        }
        if (max > global.longValue()) {
            Categories.dataDb().info("Synchronizing " + GLOBAL_SEQ + " to " + max);
            updateKbSequenceGlobal(targetConn, "", max, 1L);
        }
    }
}
