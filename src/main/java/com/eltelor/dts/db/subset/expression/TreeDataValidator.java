/*
 * Checks that each concept filter's concept, each property filter's type and each association or
 * synonym filter's type in a TreePathWalker's level maps exists in the knowledge base, and that
 * the tree holds at most one EXCLUDE marker. validate walks the include levels, then the exclude
 * levels, and processLevelNodes checks each node of a level in turn. Each lookup fills a DAO
 * statement template with the item's id and namespace id and runs it on the shared connection
 * through executeQuery. A missing item raises DTSValidationException with a message from
 * ApelMsgHandler. The EXCLUDE bookkeeping lives in instance fields, so a second validate call on
 * the same instance still sees the marker found by the first.
 */
package com.eltelor.dts.db.subset.expression;

import com.eltelor.beans.apelmsg.ApelMsgHandler;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.common.subset.expression.AssociationFilter;
import com.eltelor.dts.common.subset.expression.DefinedItem;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;
import com.eltelor.dts.common.subset.expression.PropertyFilter;
import com.eltelor.dts.common.subset.expression.SynonymFilter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 *
 *
 *  Tree data validator.... checks to see if the defined items exist
 *  in the knowledge base.
 *
 *
 *
 */
public class TreeDataValidator {

    /**
     * Source of the include and exclude level maps; each map goes from an Integer level to an
     * ArrayList of filter nodes or marker strings.
     */
    private TreePathWalker treePath;

    /**
     * Supplies SQL templates by group and key and fills their numbered parameters.
     */
    private GeneralDAO dao = null;
    /**
     * Connection every existence query runs on; executeQuery opens and closes its own Statement on
     * it but never closes the connection.
     */
    private Connection conn = null;

    private ArrayList missingConcepts = null;
    private ArrayList missingPropTypes = null;
    /**
     * Levels at which an EXCLUDE marker was seen, in the order found; excludeNodeAbove compares
     * the current level against them.
     */
    private ArrayList excludeNodes = new ArrayList();
    /**
     * Set by the first EXCLUDE marker; any later one is rejected with DTS-0023 unless DTS-0021
     * fires first.
     */
    private boolean excludeFound = false;

    public TreeDataValidator(TreePathWalker tp, GeneralDAO dao, Connection conn) {
        this.treePath = tp;
        this.dao = dao;
        this.conn = conn;
    }

    /**
     *  main method.
     */
    public void validate() throws SQLException, DTSValidationException {
        int levels = 0;

        ArrayList levelNodes = null;

        // Include levels are read as keys 0 up to size-1, so a map with keys 0, 1, 2 is walked in
        // that order; a level with a null or empty list is skipped.
        HashMap hm = this.treePath.getLevelNodesMap();
        levels = hm.size();

        for (int i = 0; i < levels; i++) {
            levelNodes = (ArrayList)hm.get(new Integer(i));

            if (levelNodes != null && levelNodes.size() > 0) {
                processLevelNodes(i, levelNodes);
            }
        }

        // Exclude levels come after the include ones and are visited in HashMap key order, which
        // HashMap does not guarantee to be ascending.
        HashMap excLevelNodesMap = this.treePath.getExcLevelNodesMap();

        Set keys = excLevelNodesMap.keySet();
        Iterator it = keys.iterator();
        Integer ai = null;

        while (it.hasNext()) {
            ai = (Integer)it.next();

            ArrayList levelNodesList = (ArrayList)excLevelNodesMap.get(ai);

            if (levelNodesList != null && levelNodesList.size() > 0) {
                processLevelNodes(ai.intValue(), levelNodesList);
            }
        }
    }

    /**
     * Checks each node of one level in list order; the first failing node throws and stops the
     * walk, so later nodes go unchecked.
     */
    private void processLevelNodes(int levelId, ArrayList levelNodes) throws SQLException, DTSValidationException {
        for (int j = 0; j < levelNodes.size(); j++) {
            validateLevelNodeStatement(levelId, levelNodes.get(j), levelNodes);
        }
    }

    /**
     * Checks one node by its runtime type and throws DTSValidationException on the first problem;
     * null nodes and types other than those tested here pass without a check. The returned string
     * is always empty.
     */
    private String validateLevelNodeStatement(int levelId, Object o, ArrayList levelNodes) throws SQLException, DTSValidationException {
        String stmt = "";

        if (o != null) {
            if (o instanceof OntylogConceptFilter) {
                OntylogConceptFilter co = (OntylogConceptFilter)o;

                int namespaceId = co.getNamespaceId();
                String cName = co.getConcept().getName();
                int cId = co.getConcept().getId();

                // Template parameter 1 takes the concept id and parameter 2 its namespace id; for
                // concept id 42 in namespace 7 the two calls substitute "42" and "7".
                String conStmt = dao.getStatement("SUBSET_DB", "GET_CONCEPT_STMT");
                conStmt = dao.getStatement(conStmt, 1, String.valueOf(cId));
                conStmt = dao.getStatement(conStmt, 2, String.valueOf(namespaceId));

                // executeQuery yields -1 when the query returns no row, so a negative result means
                // the concept is absent; the message then gets its name and id plus the namespace.
                long rows = executeQuery(conStmt);
                if (rows < 0) {
                    String errMsg = ApelMsgHandler.getInstance().getMsg("DTS-0018", new String[] {"name=" + cName + ", id=" + cId, String.valueOf(namespaceId)});
                    throw new DTSValidationException(errMsg);
                }
                Categories.dataDb().debug("Concept [" + cName + "] found in KB.");
            } else if (o instanceof PropertyFilter) {
                PropertyFilter pf = (PropertyFilter)o;

                String propName = ((DefinedItem)pf.getAttribute()).getName();
                int propId = ((DefinedItem)pf.getAttribute()).getId();

                // The namespace is read from the property type itself, not from the filter.
                int namespaceId = ((DefinedItem)pf.getAttribute()).getNamespaceId();

                String propStmt = dao.getStatement("SUBSET_DB", "GET_PROPERTY_TYPE_STMT");
                propStmt = dao.getStatement(propStmt, 1, String.valueOf(propId));
                propStmt = dao.getStatement(propStmt, 2, String.valueOf(namespaceId));

                long rows = executeQuery(propStmt);
                if (rows < 0) {
                    String errMsg = ApelMsgHandler.getInstance().getMsg("DTS-0019", new String[] {"name=" + propName + ", id=" + propId, String.valueOf(namespaceId)});
                    throw new DTSValidationException(errMsg);
                }
                Categories.dataDb().debug("Property Type [" + propName + "] found in KB.");
            } else if (o instanceof AssociationFilter ||
                       o instanceof SynonymFilter) {
                // Association and synonym types are checked with the same template and report the
                // same DTS-0025 message; only the cast that reaches the DefinedItem differs.
                AssociationFilter af = null;
                SynonymFilter sf = null;

                if (o instanceof AssociationFilter) {
                    af = (AssociationFilter)o;
                } else {
                    sf = (SynonymFilter)o;
                }

                DefinedItem di = null;

                if (o instanceof AssociationFilter) {
                    di = ((DefinedItem)af.getAttribute());
                } else {
                    di = ((DefinedItem)sf.getAttribute());
                }

                String aName = di.getName();
                int aId = di.getId();

                int namespaceId = di.getNamespaceId();

                String asStmt = dao.getStatement("SUBSET_DB", "GET_ASSOCIATION_TYPE_STMT");
                asStmt = dao.getStatement(asStmt, 1, String.valueOf(aId));
                asStmt = dao.getStatement(asStmt, 2, String.valueOf(namespaceId));

                long rows = executeQuery(asStmt);
                if (rows < 0) {
                    String errMsg = ApelMsgHandler.getInstance().getMsg("DTS-0025", new String[] {"name=" + aName + ", id=" + aId, String.valueOf(namespaceId)});
                    throw new DTSValidationException(errMsg);
                }
                Categories.dataDb().debug("Association Type [" + aName + "] found in KB.");
            } else if (o instanceof String) {
                String s = (String)o;
                // Only the exact string EXCLUDE is handled; any other string passes.
                if (s.equals("EXCLUDE")) {
                    // Rejects an EXCLUDE when one was already recorded at a lower level number:
                    // with an exclude at level 1, a second one at level 3 fails here with
                    // DTS-0021.
                    if (this.excludeNodeAbove(levelId)) {
                        String errMsg = ApelMsgHandler.getInstance().getMsg("DTS-0021");
                        throw new DTSValidationException(errMsg);
                    }
                    // The level is recorded before the duplicate test, so a second EXCLUDE at the
                    // same level, say two at level 2, passes the check above and then fails below
                    // with DTS-0023.
                    excludeNodes.add(new Integer(levelId));

                    if (excludeFound == true) {
                        String errMsg = ApelMsgHandler.getInstance().getMsg("DTS-0023");
                        throw new DTSValidationException(errMsg);
                    }

                    ArrayList al = (ArrayList)this.treePath.getLevelNodesMap().get(new Integer(levelId + 1));

                    excludeFound = true;
                }
            }
        }
        return stmt;
    }

    /**
     * Builds one message from the missing-concept and missing-property-type lists, a header for
     * each non-empty list followed by one indented name per line, and throws it when either part
     * has text; with both lists empty it returns normally.
     */
    private void reportMissing() throws DTSValidationException {
        StringBuffer sb1 = new StringBuffer(250);

        if (missingConcepts.size() > 0) {
            sb1.append(" Following concepts were not found : \n");
            OntylogConceptFilter item = null;
            for (int i = 0; i < missingConcepts.size(); i++) {
                item = (OntylogConceptFilter)missingConcepts.get(i);
                sb1.append("  " + item.getConcept().getName() + "\n");
            }
        }

        StringBuffer sb2 = new StringBuffer(250);
        if (missingPropTypes.size() > 0) {
            sb2.append(" Following property types were not found : \n");
            PropertyFilter pt = null;
            for (int i = 0; i < missingPropTypes.size(); i++) {
                pt = (PropertyFilter)missingPropTypes.get(i);
                sb2.append("  " + ((DefinedItem)pt.getAttribute()).getName() + "\n");
            }
        }

        if (sb1.length() > 0 || sb2.length() > 0) {
            throw new DTSValidationException(sb1.toString() + sb2.toString());
        }
    }

    /**
     * Returns true as soon as a recorded exclude level is strictly smaller than currentLevelId:
     * with recorded levels [2], level 3 gives true, while level 2 or 1 gives false.
     */
    private boolean excludeNodeAbove(int currentLevelId) {
        boolean excludeOccurence = false;

        if (excludeNodes.size() == 0) {
            return excludeOccurence;
        }

        for (int i = 1; i <= excludeNodes.size(); i++) {
            int aboveLevelId = ((Integer)excludeNodes.get(i - 1)).intValue();

            if (aboveLevelId < currentLevelId) {
                return true;
            }
        }
        return excludeOccurence;
    }

    /**
     * Runs query and returns the first column of the last row as a long, or -1 when there is no
     * row; for rows 7 and 9 it returns 9. The Statement is closed in the finally block even when
     * the query throws, which under JDBC also closes its ResultSet.
     */
    private long executeQuery(String query) throws SQLException {
        Statement stmt = null;
        long queryId = -1;
        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                queryId = rs.getLong(1);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return queryId;
    }

}
