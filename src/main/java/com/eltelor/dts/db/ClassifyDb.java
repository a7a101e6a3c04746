/*
 * Classifies one namespace in a single transaction. classifyByNamespaceId checks permission, takes
 * the namespace lock and builds a fresh inner Classifier. The Classifier loads definitions into
 * its maps, runs Tarjan's search for cycles, then derives subsumption, ancestors, direct supers
 * and complete role groups; the write methods turn these into table rows. findCycles must run
 * before any subsumption test: prims and groups recurse through defining concepts and memoize only
 * after returning, so on a cycle they would recurse without end. Error rows are committed before
 * the error code is thrown, so they persist for the caller to read.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.db.config.DTSClassifyConfig;
import com.eltelor.dts.db.dao.DTSClassifyGeneralDAO;
import com.eltelor.dts.db.dao.DTSDAOFactory;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * The classifier. It reads the definitions of a namespace's concepts (and of the namespaces it
 * is linked to): primitive or defined, defining concepts, defining roles and role groups. It
 * computes the inferred hierarchy by structural subsumption: a concept C is subsumed by D when
 * C's definition, expanded through its defining concepts, holds every primitive concept of D's
 * expanded definition and, for every role group of D, a role group whose roles are each at
 * least as specific (same modifier, same or sub role type, subsumed value concept).
 * <p>
 * It then writes the derived tables of the namespace's concepts (DTS_DIRECT_SUPS,
 * DIRECT_SUPS_PLUS, DTS_COMPLETE_ROLE_CON), the graph in DTS_CLASSIFIER_GRAPH, and marks the
 * namespace classified in DTS_CLASSIFY_MONITOR. Definition cycles and equivalent concepts are
 * errors: they are recorded in DTS_CLASSIFY_CYCLE_ERROR / DTS_CLASSIFY_EQ_ERROR, nothing else
 * changes, and the classification fails with the message CYCLE_ERROR_CODE / EQ_ERROR_CODE.
 */
public class ClassifyDb extends BasicDb
{
    /** Message of the SQLException that reports definition cycles (read by ClassifyQuery). */
    public static final String CYCLE_ERROR_CODE = "1000000";
    /** Message of the SQLException that reports equivalent concepts (read by ClassifyQuery). */
    public static final String EQ_ERROR_CODE = "1000001";

    /**
     * Section of the classify statement file under which prepare looks up every statement name
     * used here.
     */
    private static final String TABLE_KEY = "CLASSIFY_DB";
    /**
     * Sequence drawn once per inserted DTS_COMPLETE_ROLE_CON row to give that row its instance id.
     */
    private static final String SEQ_NAME = "DTS_COMPLETE_ROLE_CON_IID_SEQ";
    /**
     * One config shared by all instances and passed, with the connection's database type, to the
     * DAO factory on every classifyDAO call.
     */
    private static DTSClassifyConfig classifyConfig = new DTSClassifyConfig();

    /**
     * Stored with the graph in DTS_CLASSIFIER_GRAPH; it is "structural" when the properties file
     * has no classifier.version key.
     */
    private String version;

    /**
     * @param rtcConnectionProperties path of the classifier properties file (the server's first
     * application argument); key classifier.version names the classifier in DTS_CLASSIFIER_GRAPH
     */
    public ClassifyDb(Connection conn, String rtcConnectionProperties) throws IOException
    {
        // Must run first: it sets fSqlTarget, which classifyDAO needs to pick the statement file
        // for this database type.
        super(conn);
        Properties props = new Properties();
        // A missing or unreadable file ends construction with an IOException; the stream is closed
        // even when load fails.
        InputStream in = new FileInputStream(rtcConnectionProperties);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        version = props.getProperty("classifier.version", "structural");
        // read the statement file now, so that a faulty one shows at server start
        classifyDAO();
    }

    /**
     * Looked up anew on each call, from the connection type and the shared config; every prepare
     * goes through here.
     */
    private GeneralDAO classifyDAO()
    {
        return DTSDAOFactory.getDAOFactory(fSqlTarget, classifyConfig);
    }

    /**
     * The caller owns the returned statement; callers here close it in a finally block or through
     * close(ResultSet).
     */
    private PreparedStatement prepare(String name) throws SQLException
    {
        return conn.prepareStatement(classifyDAO().getStatement(TABLE_KEY, name));
    }

    /**
     * Classifies the namespace. True when the derived tables were written; a cycle or an
     * equivalence ends in an SQLException with the error code as its message.
     */
    public boolean classifyByNamespaceId(int namespaceId, DTSPermission permission) throws SQLException
    {
        // The method declares only SQLException, so a refused permission is rethrown as one
        // carrying the same message.
        try {
            checkPermission(permission, String.valueOf(namespaceId));
        } catch (PermissionException pe) {
            throw new SQLException(pe.getMessage());
        }
        long start = System.currentTimeMillis();
        // Saved so the finally block can restore it; autocommit is then set back to true, whatever
        // it was before.
        int isolation = conn.getTransactionIsolation();
        // With autocommit off, the deletes, inserts and error rows below commit together or are
        // all rolled back.
        conn.setAutoCommit(false);
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        String error = null;
        try {
            // The lock is requested through the DAO on its own statement, inside this transaction
            // and before any definition is read.
            Statement lock = conn.createStatement();
            try {
                ((DTSClassifyGeneralDAO) classifyDAO()).getNamespaceLock(namespaceId, lock);
            } finally {
                lock.close();
            }
            // A new Classifier per call, so its memo maps never carry results over from an earlier
            // classification.
            Classifier c = new Classifier();
            Vector own = c.load(namespaceId);
            // Must precede findEquivalences and writeHierarchy, whose recursive expansion needs an
            // acyclic definition graph.
            Vector cycles = c.findCycles();
            if (cycles.size() > 0) {
                // Only the cycle rows are rewritten on this path; equivalence rows and derived
                // tables keep their earlier contents.
                writeCycleErrors(namespaceId, cycles);
                error = CYCLE_ERROR_CODE;
            } else {
                Vector eqs = c.findEquivalences(own);
                // Here cycles is empty, so this only clears the namespace's stale cycle rows from
                // an earlier run.
                writeCycleErrors(namespaceId, cycles);
                // Always rewritten: an empty list clears old equivalence rows, a non-empty one
                // records each pair.
                writeEqErrors(namespaceId, eqs);
                if (eqs.size() > 0) {
                    error = EQ_ERROR_CODE;
                } else {
                    writeHierarchy(namespaceId, own, c);
                    markClassified(namespaceId);
                }
            }
            // Reached on the error paths too, so the recorded cycle or equivalence rows are
            // committed before the error is thrown below.
            conn.commit();
        } catch (SQLException e) {
            // Undoes every write of this run, error rows included, before rethrowing the original
            // exception.
            conn.rollback();
            throw e;
        } catch (RuntimeException e) {
            conn.rollback();
            throw e;
        } finally {
            conn.setTransactionIsolation(isolation);
            conn.setAutoCommit(true);
        }
        // Logs the elapsed time and any error code, after the transaction has ended either way.
        Categories.dataDb().info("classified namespace " + namespaceId + " in "
                + (System.currentTimeMillis() - start) + " ms" + (error == null ? "" : ", error " + error));
        if (error != null) {
            // The message is exactly the error code, so a caller can tell a cycle from an
            // equivalence by comparing it.
            throw new SQLException(error);
        }
        return true;
    }

    // ------------------------------------------------------------------ writing

    private void writeCycleErrors(int namespaceId, Vector cycles) throws SQLException
    {
        // Clears the namespace's earlier rows, so the table holds only this run's cycles.
        execute("DELETE_CYCLE_ERRORS", namespaceId);
        PreparedStatement ps = prepare("ADD_CYCLE_ERROR");
        try {
            // One row per member, numbered from 1 per cycle; cycles [[5,7],[9]] give rows
            // (ns,1,5), (ns,1,7) and (ns,2,9).
            for (int i = 0; i < cycles.size(); i++) {
                Vector cycle = (Vector) cycles.get(i);
                for (int j = 0; j < cycle.size(); j++) {
                    ps.setInt(1, namespaceId);
                    ps.setInt(2, i + 1);
                    ps.setLong(3, ((Long) cycle.get(j)).longValue());
                    ps.executeUpdate();
                }
            }
        } finally {
            closeStatement(ps);
        }
    }

    private void writeEqErrors(int namespaceId, Vector eqs) throws SQLException
    {
        execute("DELETE_EQ_ERRORS", namespaceId);
        PreparedStatement ps = prepare("ADD_EQ_ERROR");
        try {
            for (int i = 0; i < eqs.size(); i++) {
                // Each pair is {smaller gid, larger gid}, as findEquivalences builds it.
                long[] pair = (long[]) eqs.get(i);
                ps.setInt(1, namespaceId);
                ps.setLong(2, pair[0]);
                ps.setLong(3, pair[1]);
                ps.executeUpdate();
            }
        } finally {
            closeStatement(ps);
        }
    }

    private void writeHierarchy(int namespaceId, Vector own, Classifier c) throws SQLException
    {
        // All three derived tables are cleared for the namespace before any row is inserted, so
        // concepts that lost supers leave no old rows.
        execute("DELETE_DIRECT_SUPS", namespaceId);
        execute("DELETE_DIRECT_SUPS_PLUS", namespaceId);
        execute("DELETE_COMPLETE_ROLES", namespaceId);
        PreparedStatement sups = prepare("ADD_DIRECT_SUP");
        PreparedStatement plus = prepare("ADD_DIRECT_SUPS_PLUS");
        PreparedStatement roles = prepare("ADD_COMPLETE_ROLE");
        // One text line per own concept: its gid, a tab, then its direct supers joined by commas;
        // concept 10 with supers 3 and 4 gives "10\t3,4\n", and one with none gives just "10\n".
        StringBuffer graph = new StringBuffer();
        try {
            for (int i = 0; i < own.size(); i++) {
                Long gid = (Long) own.get(i);
                long con = gid.longValue();
                // Already sorted by gid, so both the rows and the graph text come out in a fixed
                // order.
                Vector direct = c.directSups(gid);
                graph.append(con);
                for (int j = 0; j < direct.size(); j++) {
                    sups.setLong(1, con);
                    sups.setLong(2, ((Long) direct.get(j)).longValue());
                    sups.setInt(3, namespaceId);
                    sups.executeUpdate();
                    graph.append(j == 0 ? '\t' : ',').append(direct.get(j));
                }
                graph.append('\n');
                // All subsumers, not only direct ones, including concepts from linked namespaces;
                // the set's iteration order is unspecified.
                Iterator it = c.ancestors(gid).iterator();
                while (it.hasNext()) {
                    plus.setLong(1, con);
                    plus.setLong(2, ((Long) it.next()).longValue());
                    plus.executeUpdate();
                }
                Vector groups = c.completeGroups(gid);
                int groupNum = 0;
                for (int j = 0; j < groups.size(); j++) {
                    Group g = (Group) groups.get(j);
                    // Grouped groups are numbered 1, 2, … in list order, ungrouped singles get 0;
                    // groups [single, grouped, grouped] get 0, 1, 2.
                    int number = g.grouped ? ++groupNum : 0;
                    for (int k = 0; k < g.roles.size(); k++) {
                        long[] r = (long[]) g.roles.get(k);
                        // Each role row costs one sequence round trip for its instance id.
                        roles.setLong(1, getInstanceId(SEQ_NAME, namespaceId));
                        roles.setLong(2, con);
                        roles.setLong(3, r[0]);
                        roles.setLong(4, r[1]);
                        // The modifier is held as a long in the role array and narrowed to int for
                        // the column.
                        roles.setInt(5, (int) r[2]);
                        roles.setInt(6, number);
                        roles.executeUpdate();
                    }
                }
            }
        } finally {
            // Closes all three statements even when an insert fails partway.
            closeStatements(new Statement[] {sups, plus, roles});
        }
        // The graph row is replaced only after every per-concept row was written without error.
        execute("DELETE_GRAPH", namespaceId);
        PreparedStatement ps = prepare("ADD_GRAPH");
        try {
            // An encoding failure here is an IOException and is rethrown as SQLException below.
            byte[] bytes = graph.toString().getBytes("UTF-8");
            ps.setInt(1, namespaceId);
            // The exact byte length is passed, as setBinaryStream requires for the stream it
            // reads.
            ps.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
            ps.setString(3, version);
            ps.executeUpdate();
        } catch (IOException e) {
            throw new SQLException(e.getMessage());
        } finally {
            closeStatement(ps);
        }
    }

    private void markClassified(int namespaceId) throws SQLException
    {
        // One timestamp serves whichever of the update or insert runs.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        PreparedStatement ps = prepare("UPDATE_MONITOR");
        try {
            ps.setString(1, "N");
            ps.setTimestamp(2, now);
            ps.setInt(3, namespaceId);
            // The insert below runs only when the update matched no monitor row for the namespace.
            if (ps.executeUpdate() > 0) {
                return;
            }
        } finally {
            closeStatement(ps);
        }
        // Gets the same flag and time the update would have set.
        ps = prepare("ADD_MONITOR");
        try {
            ps.setInt(1, namespaceId);
            ps.setString(2, "N");
            ps.setTimestamp(3, now);
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
    }

    /** Runs the statement with the namespace id as each of its parameters. */
    private void execute(String name, int namespaceId) throws SQLException
    {
        PreparedStatement ps = prepare(name);
        try {
            // DELETE_DIRECT_SUPS binds the namespace id twice; every other statement passed here
            // binds it once.
            int n = "DELETE_DIRECT_SUPS".equals(name) ? 2 : 1;
            for (int i = 1; i <= n; i++) {
                ps.setInt(i, namespaceId);
            }
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
    }

    // ------------------------------------------------------------------ the classifier

    /** A concept's definition as stated. */
    private static class Def
    {
        /**
         * Defaults to primitive, so a concept that is referenced but never read counts only itself
         * as its primitive.
         */
        boolean primitive = true;
        /**
         * Gids (Long) of the concept's defining concepts.
         */
        Vector parents = new Vector();
        /** long[] {role gid, value gid, modifier, role group} */
        Vector roles = new Vector();
    }

    /** A role group: long[] {role gid, value gid, modifier}; ungrouped roles are single. */
    private static class Group
    {
        /**
         * False for a lone ungrouped role, which groupSubsumes treats differently when matching.
         */
        boolean grouped;
        Vector roles = new Vector();

        Group(boolean grouped)
        {
            this.grouped = grouped;
        }
    }

    /**
     * Its maps are shared by all its methods; load must fill defs and roleParents before any other
     * call.
     */
    private class Classifier
    {
        /**
         * Holds every concept read and every gid def() was asked for, so concepts that are only
         * referenced get entries too.
         */
        private HashMap defs = new HashMap();
        /**
         * Child role type to one parent; a later row for the same child replaces the earlier one.
         */
        private HashMap roleParents = new HashMap();
        /**
         * Memo of prims per concept.
         */
        private HashMap prims = new HashMap();
        /**
         * Memo of expanded role groups per concept; the Group objects are shared between a concept
         * and its children.
         */
        private HashMap groups = new HashMap();
        /**
         * Memo of subsumption results, keyed by the text "general specific".
         */
        private HashMap subsumes = new HashMap();
        /**
         * Memo of ancestor sets per concept.
         */
        private HashMap ancestors = new HashMap();

        /** Reads the definitions; answers the namespace's own concepts. */
        Vector load(int namespaceId) throws SQLException
        {
            // The namespace itself stays at index 0, which is how the loop below tells its own
            // concepts from linked ones.
            Vector namespaces = new Vector();
            namespaces.add(new Integer(namespaceId));
            PreparedStatement ps = prepare("GET_LINKED_NAMESPACES");
            try {
                ps.setInt(1, namespaceId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    Integer ns = new Integer(rs.getInt(1));
                    // Skips duplicates, so no namespace is read twice.
                    if (!namespaces.contains(ns)) {
                        namespaces.add(ns);
                    }
                }
                rs.close();
            } finally {
                closeStatement(ps);
            }
            Vector own = new Vector();
            for (int i = 0; i < namespaces.size(); i++) {
                int ns = ((Integer) namespaces.get(i)).intValue();
                ResultSet rs = query("GET_CONCEPTS", ns);
                try {
                    while (rs.next()) {
                        Long gid = new Long(rs.getLong(1));
                        // Primitive unless the column holds "F"; a null value counts as primitive.
                        def(gid).primitive = !"F".equals(rs.getString(2));
                        if (i == 0) {
                            own.add(gid);
                        }
                    }
                } finally {
                    close(rs);
                }
                // Rows of (concept, defining concept), appended to the concept's parents.
                rs = query("GET_DEFINING_CONCEPTS", ns);
                try {
                    while (rs.next()) {
                        def(new Long(rs.getLong(1))).parents.add(new Long(rs.getLong(2)));
                    }
                } finally {
                    close(rs);
                }
                // Columns are concept, role, value, modifier and group number; group 0 marks an
                // ungrouped role, as groups() reads it.
                rs = query("GET_DEFINING_ROLES", ns);
                try {
                    while (rs.next()) {
                        def(new Long(rs.getLong(1))).roles.add(new long[] {rs.getLong(2), rs.getLong(3), rs.getLong(4), rs.getLong(5)});
                    }
                } finally {
                    close(rs);
                }
            }
            // Role type parents are read for every namespace, with no parameter to bind.
            ps = prepare("GET_ROLE_TYPE_PARENTS");
            try {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    roleParents.put(new Long(rs.getLong(1)), new Long(rs.getLong(2)));
                }
                rs.close();
            } finally {
                closeStatement(ps);
            }
            return own;
        }

        /**
         * On success the statement stays open with its result set; the caller closes both through
         * close(rs).
         */
        private ResultSet query(String name, int namespaceId) throws SQLException
        {
            PreparedStatement ps = prepare(name);
            try {
                ps.setInt(1, namespaceId);
                return ps.executeQuery();
            } catch (SQLException e) {
                closeStatement(ps);
                throw e;
            }
        }

        private void close(ResultSet rs) throws SQLException
        {
            // Taken before the result set is closed, so the statement can still be closed after
            // it.
            Statement st = rs.getStatement();
            rs.close();
            closeStatement(st);
        }

        /** The definition of the concept; one not read (another namespace) is primitive and empty. */
        private Def def(Long gid)
        {
            // Creates and registers a primitive, empty Def on first use, so lookups never yield
            // null.
            Def d = (Def) defs.get(gid);
            if (d == null) {
                d = new Def();
                defs.put(gid, d);
            }
            return d;
        }

        // ---------------------------------------------------------- cycles (Tarjan)

        private int index;
        /**
         * Search state, reset by each findCycles call.
         */
        private HashMap indexes;
        private HashMap lowlinks;
        private Vector stack;
        private Vector cycles;

        /** The strongly connected sets of the graph of defining concepts and role values. */
        Vector findCycles()
        {
            index = 0;
            indexes = new HashMap();
            lowlinks = new HashMap();
            stack = new Vector();
            cycles = new Vector();
            // Sorted, so start nodes, and hence the order of the cycles found, do not depend on
            // hash order.
            Vector all = new Vector(defs.keySet());
            Collections.sort(all);
            for (int i = 0; i < all.size(); i++) {
                if (!indexes.containsKey(all.get(i))) {
                    connect((Long) all.get(i));
                }
            }
            return cycles;
        }

        /**
         * Both defining concepts and role value concepts are edges, so a role whose value is its
         * own concept counts as a cycle.
         */
        private Vector edges(Long gid)
        {
            Def d = def(gid);
            Vector to = new Vector(d.parents);
            for (int i = 0; i < d.roles.size(); i++) {
                to.add(new Long(((long[]) d.roles.get(i))[1]));
            }
            return to;
        }

        /**
         * Recursive depth-first search; a long definition chain recurses as deeply as it is long.
         */
        private void connect(Long v)
        {
            indexes.put(v, new Integer(index));
            lowlinks.put(v, new Integer(index));
            index++;
            stack.add(v);
            Vector to = edges(v);
            // A set of one node is a cycle only when the node points to itself, which this flag
            // records.
            boolean selfLoop = false;
            for (int i = 0; i < to.size(); i++) {
                Long w = (Long) to.get(i);
                selfLoop |= w.equals(v);
                // Unvisited target: search it, then take its lowlink if it is lower.
                if (!indexes.containsKey(w)) {
                    connect(w);
                    lowlinks.put(v, new Integer(Math.min(low(v), low(w))));
                } else if (stack.contains(w)) {
                    lowlinks.put(v, new Integer(Math.min(low(v), ((Integer) indexes.get(w)).intValue())));
                }
            }
            // v roots a component: pop the stack down to v to collect it.
            if (low(v) == ((Integer) indexes.get(v)).intValue()) {
                Vector scc = new Vector();
                Long w;
                do {
                    w = (Long) stack.remove(stack.size() - 1);
                    scc.add(w);
                } while (!w.equals(v));
                // A→B→A yields [A,B] and is kept; a lone C with no edge to itself yields [C] and
                // is dropped.
                if (scc.size() > 1 || selfLoop) {
                    Collections.sort(scc);
                    cycles.add(scc);
                }
            }
        }

        private int low(Long v)
        {
            return ((Integer) lowlinks.get(v)).intValue();
        }

        // ---------------------------------------------------------- normal forms

        /** The primitive concepts of the expanded definition. */
        private HashSet prims(Long gid)
        {
            // Memoized after recursion: defined D with primitive parents P and Q gives {P,Q};
            // primitive C with parent P gives {C,P}.
            HashSet p = (HashSet) prims.get(gid);
            if (p == null) {
                Def d = def(gid);
                p = new HashSet();
                if (d.primitive) {
                    p.add(gid);
                }
                for (int i = 0; i < d.parents.size(); i++) {
                    p.addAll(prims((Long) d.parents.get(i)));
                }
                prims.put(gid, p);
            }
            return p;
        }

        /** The role groups of the expanded definition: own ones, then the defining concepts'. */
        private Vector groups(Long gid)
        {
            Vector g = (Vector) groups.get(gid);
            if (g == null) {
                Def d = def(gid);
                g = new Vector();
                HashMap numbered = new HashMap();
                for (int i = 0; i < d.roles.size(); i++) {
                    long[] r = (long[]) d.roles.get(i);
                    long[] role = new long[] {r[0], r[1], r[2]};
                    // Each ungrouped role becomes a group of its own.
                    if (r[3] == 0) {
                        Group single = new Group(false);
                        single.roles.add(role);
                        g.add(single);
                    } else {
                        // Roles with the same non-zero number share one group, but only within
                        // this concept, since numbered is built per call.
                        Long number = new Long(r[3]);
                        Group group = (Group) numbered.get(number);
                        if (group == null) {
                            group = new Group(true);
                            numbered.put(number, group);
                            g.add(group);
                        }
                        group.roles.add(role);
                    }
                }
                // Parents' groups are appended whole, so a concept's list ends with its ancestors'
                // groups in parent order.
                for (int i = 0; i < d.parents.size(); i++) {
                    g.addAll(groups((Long) d.parents.get(i)));
                }
                groups.put(gid, g);
            }
            return g;
        }

        /**
         * Walks the parent chain up from the specific role; with r3→r2→r1, (r1,r3) is true and
         * (r3,r1) is false.
         */
        private boolean roleSubsumes(long general, long specific)
        {
            Long r = new Long(specific);
            HashSet seen = new HashSet();
            // seen stops the walk if the parent map loops back on itself.
            while (r != null && seen.add(r)) {
                if (r.longValue() == general) {
                    return true;
                }
                r = (Long) roleParents.get(r);
            }
            return false;
        }

        /** True when every role of the general group has a more specific one in the specific group. */
        private boolean groupSubsumes(Group general, Group specific)
        {
            // A grouped general with several roles cannot be met by one ungrouped role; with a
            // single role it can.
            if (general.grouped && !specific.grouped && general.roles.size() > 1) {
                return false;
            }
            for (int i = 0; i < general.roles.size(); i++) {
                long[] g = (long[]) general.roles.get(i);
                boolean met = false;
                for (int j = 0; j < specific.roles.size() && !met; j++) {
                    long[] s = (long[]) specific.roles.get(j);
                    // A match needs an equal modifier, a role type at or under the general one,
                    // and a subsumed value concept, which recurses into subsumes.
                    met = g[2] == s[2] && roleSubsumes(g[0], s[0]) && subsumes(new Long(g[1]), new Long(s[1]));
                }
                if (!met) {
                    return false;
                }
            }
            return true;
        }

        /** True when the general concept subsumes the specific one. */
        boolean subsumes(Long general, Long specific)
        {
            // Every concept subsumes itself, with no memo lookup.
            if (general.equals(specific)) {
                return true;
            }
            String key = general + " " + specific;
            Boolean known = (Boolean) subsumes.get(key);
            if (known != null) {
                return known.booleanValue();
            }
            // First test: specific's primitives must include general's; general {P} against
            // specific {P,Q} passes.
            boolean result = prims(specific).containsAll(prims(general));
            if (result) {
                Vector need = groups(general);
                Vector have = groups(specific);
                // Each needed group must be matched by some group the specific concept has; one
                // unmatched group makes the result false.
                for (int i = 0; i < need.size() && result; i++) {
                    boolean met = false;
                    for (int j = 0; j < have.size() && !met; j++) {
                        met = groupSubsumes((Group) need.get(i), (Group) have.get(j));
                    }
                    result = met;
                }
            }
            subsumes.put(key, Boolean.valueOf(result));
            return result;
        }

        /** Every concept that subsumes the given one, itself excepted. */
        HashSet ancestors(Long gid)
        {
            // Tests every gid in defs, own or linked, so each concept costs one subsumption test
            // per known concept.
            HashSet a = (HashSet) ancestors.get(gid);
            if (a == null) {
                a = new HashSet();
                Iterator it = defs.keySet().iterator();
                while (it.hasNext()) {
                    Long other = (Long) it.next();
                    if (!other.equals(gid) && subsumes(other, gid)) {
                        a.add(other);
                    }
                }
                ancestors.put(gid, a);
            }
            return a;
        }

        /** Pairs {gid, gid} of equivalent concepts, one of them the namespace's. */
        Vector findEquivalences(Vector own)
        {
            // d is an ancestor of c, so c also subsuming d makes them equivalent.
            Vector eqs = new Vector();
            HashSet seen = new HashSet();
            for (int i = 0; i < own.size(); i++) {
                Long c = (Long) own.get(i);
                Vector sorted = new Vector(ancestors(c));
                Collections.sort(sorted);
                for (int j = 0; j < sorted.size(); j++) {
                    Long d = (Long) sorted.get(j);
                    if (subsumes(c, d)) {
                        // The pair is ordered, so finding 4 and 9 from either side gives (4,9),
                        // and seen records it only once.
                        long a = Math.min(c.longValue(), d.longValue());
                        long b = Math.max(c.longValue(), d.longValue());
                        if (seen.add(a + " " + b)) {
                            eqs.add(new long[] {a, b});
                        }
                    }
                }
            }
            return eqs;
        }

        /** The most specific of the concept's ancestors. */
        Vector directSups(Long gid)
        {
            // An ancestor is direct unless it subsumes another ancestor; with ancestors {A,B} and
            // A subsuming B, only B is direct.
            HashSet a = ancestors(gid);
            Vector direct = new Vector();
            Iterator it = a.iterator();
            while (it.hasNext()) {
                Long sup = (Long) it.next();
                boolean isDirect = true;
                Iterator others = a.iterator();
                while (others.hasNext() && isDirect) {
                    Long other = (Long) others.next();
                    isDirect = other.equals(sup) || !subsumes(sup, other);
                }
                if (isDirect) {
                    direct.add(sup);
                }
            }
            // Sorted so the rows and the graph text come out in gid order.
            Collections.sort(direct);
            return direct;
        }

        /** The concept's role groups less those another of its groups makes redundant. */
        Vector completeGroups(Long gid)
        {
            // Works on the expanded list, so groups inherited from parents compete with the
            // concept's own.
            Vector all = groups(gid);
            Vector kept = new Vector();
            for (int i = 0; i < all.size(); i++) {
                Group g = (Group) all.get(i);
                boolean redundant = false;
                // g is dropped when another group is at least as specific; for two identical
                // groups at 0 and 1, the group at 1 finds j=0<1 and is dropped, while the group at
                // 0 stays.
                for (int j = 0; j < all.size() && !redundant; j++) {
                    Group h = (Group) all.get(j);
                    if (i != j && groupSubsumes(g, h)) {
                        // of two groups that imply each other the first stays
                        redundant = j < i || !groupSubsumes(h, g);
                    }
                }
                if (!redundant) {
                    kept.add(g);
                }
            }
            return kept;
        }
    }
}
