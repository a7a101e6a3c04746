/*
 * SubsetDb reads, previews, edits, builds and exports subsets, each kept as a row with an id, a
 * name and an expression text. Every statement is named in the subset DAO and prepared through
 * prepare(). readSubsets maps the rows and, when the descriptor asks, fetches each expression in a
 * second pass. Expression texts go through toTree into ExpressionBuilder: validate only checks,
 * and evaluate returns the selected concept gids, storing them as the subset's built concepts when
 * persist is set. Edit methods that take a permission check it before doing any work, and most of
 * them stamp the modifier and time through touch.
 */
package com.eltelor.dts.db.subset;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.TreeDagTranslator;
import com.eltelor.dts.common.subset.PreviewOptions;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;
import com.eltelor.dts.common.subset.SubsetUpdate;
import com.eltelor.dts.db.DTSConceptDb;
import com.eltelor.dts.db.QuerySession;
import com.eltelor.dts.db.config.SubsetDBConfig;
import com.eltelor.dts.db.dao.SubsetDAOFactory;
import com.eltelor.dts.db.dao.SubsetGeneralDAO;
import com.eltelor.dts.db.subset.expression.ExpressionBuilder;
import com.eltelor.dts.db.subset.expression.SETreeNodeConstructor;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;

/**
 * Subsets (SubsetServer): a subset is stored in DTS_SUBSET with its expression, the XMLEncoder
 * text of an expression tree (see ExpressionBuilder); building it stores the concepts the
 * expression selects in DTS_SUBSET_CONCEPT. Statements: table SUBSET_DB of the subset DAO
 * (SubsetDBConfig, subset-oracle.xml / subset-sql2k.xml).
 */
public class SubsetDb extends DTSConceptDb
{
    /**
     * Table key under which every subset statement is looked up in the DAO; prepare and
     * toTransferObjects both depend on it.
     */
    private static final String TABLE_KEY = "SUBSET_DB";
    /**
     * One shared configuration for all instances; getSubsetDAO passes it with the connection's
     * database type so the matching statement set is chosen.
     */
    private static final SubsetDBConfig subsetConfig = new SubsetDBConfig();
    /**
     * Upper bound of gids per IN list in toTransferObjects; a larger gid list is split into
     * several queries of at most this many.
     */
    private static final int IN_LIST_SIZE = 500;

    public SubsetDb(Connection conn) throws SQLException
    {
        super(conn);
    }

    /**
     * The subset DAO of this connection's database type.
     */
    public GeneralDAO getSubsetDAO()
    {
        // Resolved on each call from fSqlTarget, so every helper below uses the DAO of this
        // connection's database.
        return SubsetDAOFactory.getDAOFactory(fSqlTarget, subsetConfig);
    }

    /**
     * Cast view of the same DAO for the subset-specific calls (expressions, addSubset); it relies
     * on the factory returning a SubsetGeneralDAO.
     */
    private SubsetGeneralDAO subsetDAO()
    {
        return (SubsetGeneralDAO) getSubsetDAO();
    }

    /**
     * The caller owns the returned statement and must close it; the methods below do so in finally
     * blocks or through readSubsets.
     */
    private PreparedStatement prepare(String name) throws SQLException
    {
        return conn.prepareStatement(getSubsetDAO().getStatement(TABLE_KEY, name));
    }

    // ---------------------------------------------------------------- read

    /**
     * The subsets whose name matches the pattern ('*' any characters, case-insensitive) with
     * filter "Name Matching"; otherwise those holding concepts of the filter's namespace (all
     * subsets for namespace 0). Ordered by name.
     */
    public Subset[] getSubsets(DataTypeFilter filter, SubsetDescriptor descriptor) throws SQLException
    {
        // Exactly one of two statements is prepared and parameterised here, then readSubsets
        // closes whichever it was.
        PreparedStatement ps;
        if (DataTypeFilter.FILTER_BY_NAME_MATCHING.equals(filter.getFilterBy())) {
            ps = prepare("FIND_SUBSETS_BY_NAME");
            // A null pattern falls back to "*", so the name search then matches every subset.
            String pattern = filter.getNamePattern() == null ? "*" : filter.getNamePattern();
            // Turns the user pattern into an upper-cased LIKE pattern, e.g. "card*" becomes
            // "CARD%".
            ps.setString(1, pattern.replace('*', '%').toUpperCase());
        } else {
            ps = prepare("FIND_SUBSETS_BY_NAMESPACE");
            ps.setInt(1, filter.getNamespaceId());
            // The namespace id is bound twice because the statement uses it in two places; 0 there
            // yields all subsets.
            ps.setInt(2, filter.getNamespaceId());
        }
        List subsets = readSubsets(ps, descriptor);
        return (Subset[]) subsets.toArray(new Subset[subsets.size()]);
    }

    /**
     * The subset of the name, with expression and details, or null.
     */
    public Subset getSubset(String name) throws SQLException
    {
        PreparedStatement ps = prepare("GET_SUBSET_BY_NAME");
        ps.setString(1, name);
        return firstSubset(ps);
    }

    /**
     * The subset of the id, with expression and details, or null.
     */
    public Subset getSubset(int id) throws SQLException
    {
        PreparedStatement ps = prepare("GET_SUBSET_BY_ID");
        ps.setInt(1, id);
        return firstSubset(ps);
    }

    /**
     * Shared tail of both getSubset overloads: reads with a full descriptor and returns the first
     * row, or null on no match.
     */
    private Subset firstSubset(PreparedStatement ps) throws SQLException
    {
        List subsets = readSubsets(ps, new SubsetDescriptor(true, true));
        return subsets.isEmpty() ? null : (Subset) subsets.get(0);
    }

    /**
     * Reads rows id, name, description, created by, modified by, modified date; closes ps.
     */
    private List readSubsets(PreparedStatement ps, SubsetDescriptor descriptor) throws SQLException
    {
        List subsets = new ArrayList();
        try {
            // Columns are read by position, so the statement's select list must keep the order id,
            // name, description, created by, modified by, modified date.
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Subset s = new Subset();
                s.setId(rs.getInt(1));
                s.setName(rs.getString(2));
                if (descriptor != null && descriptor.isDetails()) {
                    s.setDescription(rs.getString(3));
                    s.setCreatedBy(rs.getString(4));
                    s.setModifiedBy(rs.getString(5));
                    Timestamp t = rs.getTimestamp(6);
                    // A null modified date becomes 0 rather than a NullPointerException.
                    s.setModifiedDate(t == null ? 0 : t.getTime());
                }
                subsets.add(s);
            }
            rs.close();
        } finally {
            // The statement is closed before the expression pass, which opens its own queries
            // through the DAO.
            closeStatement(ps);
        }
        // Expressions are fetched one subset at a time after the result set is gone, costing one
        // extra DAO call per subset.
        if (descriptor != null && descriptor.isExpression()) {
            for (int i = 0; i < subsets.size(); i++) {
                Subset s = (Subset) subsets.get(i);
                s.setExpression(subsetDAO().getSubsetExpression(conn, s.getId()));
            }
        }
        return subsets;
    }

    /**
     * The built concepts of the subset, as a dtsConcepts document with the attributes the
     * descriptor asks for, ordered by name.
     */
    public String getSubsetConcepts(int subsetId, Element attributeSetDescriptor) throws SQLException, XMLException
    {
        PreparedStatement ps = prepare("GET_SUBSET_CONCEPTS");
        List rows;
        try {
            // The statement is closed in finally even if reading fails; buildConcepts then formats
            // the rows without a live cursor.
            ps.setInt(1, subsetId);
            rows = readConceptRows(ps.executeQuery());
        } finally {
            closeStatement(ps);
        }
        ConceptEntry[] entries = (ConceptEntry[]) rows.toArray(new ConceptEntry[rows.size()]);
        return buildConcepts(entries, attributeSetDescriptor, false, true, true);
    }

    public int getSubsetConceptsCount(int subsetId) throws SQLException
    {
        PreparedStatement ps = prepare("GET_SUBSET_CONCEPT_COUNT");
        try {
            ps.setInt(1, subsetId);
            ResultSet rs = ps.executeQuery();
            // A result set without a row yields a count of 0.
            int count = rs.next() ? rs.getInt(1) : 0;
            rs.close();
            return count;
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * The namespaces the expression of the subset names (with their linked namespaces).
     */
    public int[] getSubsetNamespaces(String user, int subsetId) throws SQLException, DTSValidationException
    {
        // A subset with no stored expression has no namespaces, so an empty array is returned
        // instead of failing in toTree.
        String expr = subsetDAO().getSubsetExpression(conn, subsetId);
        if (expr == null) {
            return new int[0];
        }
        ExpressionBuilder eb = new ExpressionBuilder(conn, getSubsetDAO());
        // The tree is turned into a DAG before parsing, the same form validate uses.
        eb.parseExpression(TreeDagTranslator.translateTreeToDag(toTree(expr)));
        ArrayList namespaces = eb.getNamespaces();
        ArrayList distinct = new ArrayList();
        // Removes repeats while keeping first-seen order, e.g. namespaces [5, 7, 5] give [5, 7].
        for (int i = 0; i < namespaces.size(); i++) {
            if (!distinct.contains(namespaces.get(i))) {
                distinct.add(namespaces.get(i));
            }
        }
        int[] ids = new int[distinct.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Integer) distinct.get(i)).intValue();
        }
        return ids;
    }

    /**
     * The subsets whose built concepts hold the concept, ordered by name.
     */
    public Subset[] getConceptSubsets(int conceptId, int namespaceId) throws SQLException
    {
        PreparedStatement ps = prepare("GET_CONCEPT_SUBSETS");
        // Concepts are stored by gid, so namespace and concept id are combined here before the
        // lookup.
        ps.setLong(1, getGID(namespaceId, conceptId));
        List subsets = readSubsets(ps, new SubsetDescriptor(false, true));
        return (Subset[]) subsets.toArray(new Subset[subsets.size()]);
    }

    // ---------------------------------------------------------------- preview

    /**
     * The concepts the expression selects, ordered by name.
     */
    public DTSTransferObject[] previewSubset(String user, String expr, PreviewOptions options)
        throws SQLException, DTSValidationException
    {
        // No persist: the expression is evaluated against the given subset id but nothing is
        // written.
        return toTransferObjects(evaluate(expr, options.getSubsetId(), false));
    }

    /**
     * Against the built concepts of the subset: the concepts the expression adds (preview type
     * PREVIEW_ADDED) or removes (PREVIEW_REMOVED), ordered by name.
     */
    public DTSTransferObject[] previewDifferences(String user, String expr, int subsetId, PreviewOptions options)
        throws SQLException, DTSValidationException
    {
        // Both sides are sets of Long gids, so the difference is by value. For example, current
        // {1,2,3} and computed {2,3,4} give {4} for PREVIEW_ADDED and {1} for any other preview
        // type.
        HashSet current = new HashSet(getSubsetConceptGids(subsetId));
        HashSet computed = new HashSet(evaluate(expr, subsetId, false));
        ArrayList result = new ArrayList();
        if (options.getPreviewType() == PreviewOptions.PREVIEW_ADDED) {
            computed.removeAll(current);
            result.addAll(computed);
        } else {
            current.removeAll(computed);
            result.addAll(current);
        }
        return toTransferObjects(result);
    }

    /**
     * Returns the gids as Long, the same type evaluate yields, so the set differences in
     * previewDifferences can compare them.
     */
    private ArrayList getSubsetConceptGids(int subsetId) throws SQLException
    {
        PreparedStatement ps = prepare("GET_SUBSET_CONCEPT_GIDS");
        ArrayList gids = new ArrayList();
        try {
            ps.setInt(1, subsetId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                gids.add(new Long(rs.getLong(1)));
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
        return gids;
    }

    /**
     * The concepts of the gids (Long), as transfer objects ordered by name.
     */
    private DTSTransferObject[] toTransferObjects(List gids) throws SQLException
    {
        List rows = new ArrayList();
        String sql = getSubsetDAO().getStatement(TABLE_KEY, "GET_CONCEPTS_BY_GID");
        // Splits the gids into batches; 1200 gids run three queries of 500, 500 and 200.
        for (int from = 0; from < gids.size(); from += IN_LIST_SIZE) {
            StringBuffer list = new StringBuffer();
            for (int i = from; i < gids.size() && i < from + IN_LIST_SIZE; i++) {
                // Builds a comma-separated list with no leading comma, since the first index of
                // each batch equals from.
                list.append(i > from ? "," : "").append(((Long) gids.get(i)).longValue());
            }
            // The list is placed into the statement text through the DAO's getStatement with index
            // 1, not bound as a parameter, so only numeric gids go in.
            PreparedStatement ps = conn.prepareStatement(getSubsetDAO().getStatement(sql, 1, list.toString()));
            try {
                rows.addAll(readConceptRows(ps.executeQuery()));
            } finally {
                closeStatement(ps);
            }
        }
        DTSTransferObject[] objects = new DTSTransferObject[rows.size()];
        for (int i = 0; i < objects.length; i++) {
            ConceptEntry ce = (ConceptEntry) rows.get(i);
            objects[i] = new DTSTransferObject(ce.id, ce.code, ce.name, ce.namespaceId);
        }
        // Batches come back ordered only within themselves, so the whole array is sorted by name
        // once all rows are in.
        java.util.Arrays.sort(objects, new java.util.Comparator() {
            public int compare(Object a, Object b)
            {
                String na = ((DTSTransferObject) a).getName();
                String nb = ((DTSTransferObject) b).getName();
                // String.valueOf makes a null name compare as the text "null" instead of throwing.
                return String.valueOf(na).compareTo(String.valueOf(nb));
            }
        });
        return objects;
    }

    // ---------------------------------------------------------------- expression

    /**
     * The expression tree of the text; a text that is not one is refused.
     */
    private DefaultMutableTreeNode toTree(String expr) throws DTSValidationException
    {
        // Any failure while parsing, as well as a parser that returns null, ends up as a
        // DTSValidationException; the first case keeps the cause.
        try {
            DefaultMutableTreeNode tree = SETreeNodeConstructor.getSETreeNode(expr);
            if (tree != null) {
                return tree;
            }
        } catch (Exception e) {
            throw new DTSValidationException("Invalid subset expression: " + e.getMessage(), e);
        }
        throw new DTSValidationException("Invalid subset expression: no expression tree");
    }

    /**
     * Checks the expression against the data; the validator's message tells what is wrong.
     */
    private void validate(String expr) throws SQLException, DTSValidationException
    {
        // Throws on the first problem and returns nothing; callers use it as a gate before they
        // write.
        new ExpressionBuilder(conn, getSubsetDAO()).validateExpression(
            TreeDagTranslator.translateTreeToDag(toTree(expr)));
    }

    /**
     * The gids (Long) of the concepts the expression selects; stored as the concepts of the
     * subset when persist.
     */
    private ArrayList evaluate(String expr, int subsetId, boolean persist) throws SQLException, DTSValidationException
    {
        // A bare Subset carrying only the id is enough for the builder, which uses it as the
        // target when persisting.
        Subset subset = new Subset();
        subset.setId(subsetId);
        return new ExpressionBuilder(conn, getSubsetDAO()).buildExpression(subset, toTree(expr), persist);
    }

    // ---------------------------------------------------------------- edit

    /**
     * Refuses edits to a user who may not write (a null permission: unauthenticated server).
     */
    private void checkWrite(DTSPermission permission) throws PermissionException
    {
        // Only access type "W" passes; a null permission is not checked at all, and any other
        // type, e.g. "R", is refused.
        if (permission != null && !"W".equals(permission.getAccessType())) {
            throw new PermissionException("User " + permission.getUsername() + " has no permission to modify subsets");
        }
    }

    /**
     * Stores a new subset (a new id) after checking its expression.
     * @return the subset as stored
     */
    public Subset addSubset(String user, Subset subset) throws SQLException, DTSValidationException
    {
        // The null expression is refused first because validate would otherwise fail inside toTree
        // with a less direct message.
        if (subset.getExpression() == null) {
            throw new DTSValidationException("Invalid subset expression: no expression");
        }
        // Validation runs before an id is drawn or a row stored, so a refused expression leaves no
        // subset row behind.
        validate(subset.getExpression());
        PreparedStatement ps = prepare("NEXT_SUBSET_ID");
        int id;
        try {
            // The new id is taken from the first row of NEXT_SUBSET_ID.
            ResultSet rs = ps.executeQuery();
            rs.next();
            id = rs.getInt(1);
            rs.close();
        } finally {
            closeStatement(ps);
        }
        subset.setCreatedBy(user);
        subset.setModifiedBy(user);
        ps = prepare("ADD_SUBSET");
        try {
            // Binding of the subset fields into ADD_SUBSET is left to the DAO; the statement is
            // closed here afterwards.
            subsetDAO().addSubset(ps, id, subset);
        } finally {
            closeStatement(ps);
        }
        // The expression is stored separately from the row, through the DAO, after the row exists.
        subsetDAO().insertSubsetExpression(conn, id, subset.getExpression());
        touch(id, user);
        // Re-reads the row so the caller sees the stored values, including the modified date from
        // touch.
        return getSubset(id);
    }

    /** Records who changed the subset, and when. */
    private void touch(int subsetId, String user) throws SQLException
    {
        // UPDATE_SUBSET_MODIFIED goes through the same three-parameter update as the other field
        // changes.
        update("UPDATE_SUBSET_MODIFIED", user, subsetId);
    }

    /**
     * Every statement used here must take its parameters in the order value, timestamp, subset id;
     * the timestamp is always the current time. Returns the updated row count.
     */
    private int update(String statement, String value, int subsetId) throws SQLException
    {
        PreparedStatement ps = prepare(statement);
        try {
            ps.setString(1, value);
            ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            ps.setInt(3, subsetId);
            return ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
    }

    public boolean updateSubsetExpression(int subsetId, String user, String expr, DTSPermission permission)
        throws SQLException, DTSValidationException, PermissionException
    {
        checkWrite(permission);
        validate(expr);
        // A negative result from the DAO counts as failure, and then the subset is not touched.
        if (subsetDAO().insertSubsetExpression(conn, subsetId, expr) < 0) {
            return false;
        }
        touch(subsetId, user);
        return true;
    }

    public boolean updateSubsetName(int subsetId, String name, DTSPermission permission)
        throws SQLException, PermissionException
    {
        checkWrite(permission);
        // True only when a row was changed, so an unknown id gives false.
        return update("UPDATE_SUBSET_NAME", name, subsetId) > 0;
    }

    /**
     * Changes the fields of the update that are not null.
     */
    public boolean updateSubset(String user, SubsetUpdate subsetUpdate, DTSPermission permission)
        throws SQLException, DTSValidationException, PermissionException
    {
        checkWrite(permission);
        int id = subsetUpdate.getSubsetId();
        // An unknown id gives false before anything is written.
        if (getSubset(id) == null) {
            return false;
        }
        if (subsetUpdate.getExpression() != null) {
            // A failed expression update stops here, before the name and description are changed.
            if (!updateSubsetExpression(id, user, subsetUpdate.getExpression(), permission)) {
                return false;
            }
        }
        if (subsetUpdate.getName() != null) {
            update("UPDATE_SUBSET_NAME", subsetUpdate.getName(), id);
        }
        if (subsetUpdate.getDescription() != null) {
            update("UPDATE_SUBSET_DESCRIPTION", subsetUpdate.getDescription(), id);
        }
        // Stamps the modifier even when only the expression changed, in which case
        // updateSubsetExpression has stamped it already.
        touch(id, user);
        return true;
    }

    /**
     * Deletes the subset and its built concepts.
     */
    public boolean deleteSubset(int subsetId, DTSPermission permission) throws SQLException, PermissionException
    {
        checkWrite(permission);
        // The built concepts are deleted first, so none remain under an id whose subset row is
        // gone; the return value reflects only the DTS_SUBSET delete.
        PreparedStatement ps = prepare("DELETE_SUBSET_CONCEPTS");
        try {
            ps.setInt(1, subsetId);
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
        ps = prepare("DELETE_SUBSET");
        try {
            ps.setInt(1, subsetId);
            return ps.executeUpdate() > 0;
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Computes the concepts of the subset from its expression and stores them.
     * @return false when there is no such subset
     */
    public boolean build(int subsetId, DTSPermission permission)
        throws SQLException, DTSValidationException, PermissionException
    {
        checkWrite(permission);
        String expr = subsetDAO().getSubsetExpression(conn, subsetId);
        // No stored expression means no subset, reported as false rather than an error.
        if (expr == null) {
            return false;
        }
        // persist is true: the builder stores the concepts it selects as the subset's built
        // concepts, and the returned gids are dropped.
        evaluate(expr, subsetId, true);
        return true;
    }

    /**
     * Copies the built concepts of the subset (id, code, name) into the namespace, skipping those
     * it already has, in one transaction. The session shows the progress; a cancel stops the
     * export and undoes it.
     * @return true when done, false when cancelled
     */
    public boolean exportSubset(String user, int subsetId, int namespaceId, QuerySession session,
                                DTSPermission permission) throws SQLException, PermissionException
    {
        // Permission is checked against the target namespace, not with checkWrite, so a null
        // permission is handled by the inherited check.
        checkPermission(permission, String.valueOf(namespaceId));
        PreparedStatement ps = prepare("GET_SUBSET_CONCEPTS");
        List rows;
        try {
            ps.setInt(1, subsetId);
            // The rows are read and the statement closed before auto-commit is turned off, so the
            // read is outside the export transaction.
            rows = readConceptRows(ps.executeQuery());
        } finally {
            closeStatement(ps);
        }
        // The caller's auto-commit state is saved so the finally block can restore it whatever
        // happens.
        boolean autoCommit = conn.getAutoCommit();
        PreparedStatement exists = null;
        PreparedStatement insert = null;
        boolean done = false;
        try {
            conn.setAutoCommit(false);
            exists = prepare("EXPORT_CONCEPT_EXISTS");
            insert = prepare("EXPORT_CONCEPT");
            // One exists check per concept, then an insert only if the gid is absent; re-running
            // an export adds nothing twice.
            for (int i = 0; i < rows.size(); i++) {
                // Cancel is checked before each concept; cancelling at i = 3 of 10 reports
                // "Cancelled after 3 of 10 concepts" and returns false, and the finally block
                // rolls back the three inserts already made.
                if (session.isCancelled()) {
                    session.setStatus("Cancelled after " + i + " of " + rows.size() + " concepts");
                    return false;
                }
                session.setStatus("Exporting concept " + (i + 1) + " of " + rows.size());
                ConceptEntry ce = (ConceptEntry) rows.get(i);
                // The gid is built from the target namespace and the source concept id, so the
                // copy gets a gid of that namespace.
                long gid = getGID(namespaceId, ce.id);
                exists.setLong(1, gid);
                ResultSet rs = exists.executeQuery();
                boolean found = rs.next() && rs.getInt(1) > 0;
                rs.close();
                if (!found) {
                    insert.setLong(1, gid);
                    insert.setInt(2, ce.id);
                    insert.setString(3, ce.code);
                    insert.setString(4, ce.name);
                    insert.setInt(5, namespaceId);
                    // The sixth column gets the upper-cased name, with null kept as null.
                    insert.setString(6, ce.name == null ? null : ce.name.toUpperCase());
                    insert.executeUpdate();
                }
            }
            conn.commit();
            // Set only after commit, so an exception or a cancel leaves it false and triggers the
            // rollback.
            done = true;
            session.setStatus("Exported " + rows.size() + " concepts");
            return true;
        } finally {
            if (!done) {
                // The rollback runs before auto-commit is restored, because switching auto-commit
                // back on could commit the pending inserts.
                conn.rollback();
            }
            closeStatement(exists);
            closeStatement(insert);
            conn.setAutoCommit(autoCommit);
        }
    }
}
