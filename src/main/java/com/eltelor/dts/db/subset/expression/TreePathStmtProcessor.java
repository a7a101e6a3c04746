/*
 * Turns the filter nodes of a TreePathWalker's level maps into one SQL statement text. process
 * walks the include map, then the exclude map, and for each level evaluateLevelNodeStatement hands
 * each filter node to its query builder. The level's statements are joined with the union tag, and
 * addChildStatement intersects the result onto the include or exclude buffer. State carries
 * between nodes: the last concept filter's name and namespace feed later property, association and
 * synonym filters, and an EXCLUDE marker sends every later level to the exclude buffer.
 * getPathStatement then subtracts the exclude buffer from the include buffer.
 */
package com.eltelor.dts.db.subset.expression;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.common.subset.expression.AssociationFilter;
import com.eltelor.dts.common.subset.expression.ConceptNameFilter;
import com.eltelor.dts.common.subset.expression.DefinedItem;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;
import com.eltelor.dts.common.subset.expression.PropertyFilter;
import com.eltelor.dts.common.subset.expression.SynonymFilter;
import com.eltelor.dts.db.subset.expression.query.AssociationQueryBuilder;
import com.eltelor.dts.db.subset.expression.query.ConceptNameQueryBuilder;
import com.eltelor.dts.db.subset.expression.query.OntylogConceptQueryBuilder;
import com.eltelor.dts.db.subset.expression.query.PropertyQueryBuilder;
import com.eltelor.dts.db.subset.expression.query.QueryBuilder;
import com.eltelor.dts.db.subset.expression.query.SynonymQueryBuilder;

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
 *  This class analyzes the tree structure
 *  given by Tree Path Walker and builds up
 *  the statements for each level in the tree
 *  and defines a total branch statement
 *  for walking up from the highest level
 *  up to the desired level.
 *
 *
 *  Assumptions:
 *
 *  An OR expression is composed of a series
 *  of AND expressions (oracle - set union).
 *
 *  An AND expression is a nested OR expression
 *  (oracle - intersect set)
 *
 *
 *  This class needs to understand the tree structure
 *  set by TreePathWalker and hand-off the underlying
 *  filter items to the appropriate Query Builder.
 *
 *
 *
 */
public class TreePathStmtProcessor {


    /**
     * Escaped name of the most recent concept filter; later property, association and synonym
     * filters pass it as CONCEPT_NAME_TAG, so it stays empty until a concept filter has been
     * evaluated.
     */
    private String lastFilterConceptName = "";

    /**
     * Running path text: the first level statement goes in bare, and each later one is joined with
     * the intersect tag.
     */
    private StringBuffer includePathStmt = new StringBuffer(500);
    private StringBuffer excludePathStmt = new StringBuffer(500);

    /**
     * Each level statement as appended to its buffer, in the same order; returned by
     * getIncludeStmts and getExludeStmts.
     */
    private ArrayList includeStmtList = new ArrayList(10);
    private ArrayList excludeStmtList = new ArrayList(10);

    private TreePathWalker treePath;
    private GeneralDAO dao = null;

    /**
     * Line separator placed between statement parts by the static unionStatements and by the
     * instance builders.
     */
    private static String LS = System.getProperty("line.separator");

    /**
     * One-way switch set when an EXCLUDE string node is evaluated; once set, every later level
     * goes to the exclude buffer, whichever map it came from. Nothing resets it.
     */
    private boolean inExcludeBranch = false;

    private Connection conn = null;

    /**
     * Namespace of the last concept or concept-name filter, -1 before any; used as
     * CONCEPT_NAMESPACE_TAG for the filters that follow and returned by getTreeNamespaceId.
     */
    private int namespaceId = -1;

    /**
     * Set per instance from its connection. It decides whether unioned and intersected
     * statements are wrapped in parentheses.
     */
    private boolean parenthesisForOra = true;

    /**
     * init runs here, so the parenthesis setting is fixed before any statement is built.
     */
    public TreePathStmtProcessor(TreePathWalker tp, GeneralDAO dao, Connection conn) {
        this.treePath = tp;
        this.dao = dao;
        this.conn = conn;

        init();
    }

    /**
     * Turns parentheses off only for the sql2k connection type; if reading the type throws, the
     * error is logged and the default with parentheses stays.
     */
    public void init() {

        try {
            String connType = SQL.getConnType(conn);
            if (connType.equals("sql2k")) {
                parenthesisForOra = false;
            }
        } catch (Exception e) {
            Categories.dataDb().error("Problem reading connection object..");
        }

    }

    /**
     *  main method.
     */
    public void process() throws SQLException, DTSValidationException {
       // Order matters because inExcludeBranch only changes forward: levels processed before the
       // first EXCLUDE marker go to the include buffer, and all levels after it go to the exclude
       // buffer.
       processInc();
       processExc();
    }

    /**
     *
     *  process include tree.
     */
    private void processInc() throws SQLException, DTSValidationException {
        int levels = 0;

        ArrayList levelNodes = null;

        HashMap hm = this.treePath.getLevelNodesMap();
        // Levels are read as keys 0 to size-1; a null or empty level adds nothing, not even an
        // intersect tag.
        levels = hm.size();

        for (int i = 0; i < levels; i++) {
            levelNodes = (ArrayList)hm.get(new Integer(i));

            if (levelNodes != null && levelNodes.size() > 0) {
                processLevelNodes(i, levelNodes);
            }
        }
    }

    /**
     *
     *  process exclude tree.
     */
    private void processExc() throws SQLException, DTSValidationException {
        // Exclude levels are taken in HashMap key order, which HashMap does not guarantee to be
        // ascending.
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
     *
     *  get namespace id of tree.
     */
    public int getTreeNamespaceId() {
        return namespaceId;
    }

    /**
     *  helper methods.
     *
    */
    private void processLevelNodes(int levelId, ArrayList levelNodes) throws SQLException, DTSValidationException {
        // Every node of the level is evaluated before the level is added, so an EXCLUDE marker
        // anywhere in a level sends that whole level's union to the exclude buffer. Empty
        // statements, such as those from marker strings, are dropped before the union.
        ArrayList levelNodesStmts = new ArrayList(10);

        for (int j = 0; j < levelNodes.size(); j++) {
            String lvlNodeStatement = evaluateLevelNodeStatement(levelNodes.get(j));
            if (lvlNodeStatement != null && lvlNodeStatement.length() > 0) {
                levelNodesStmts.add(lvlNodeStatement);
            }
        }

        //
        // now union all statements from all nodes for THIS level.
        // then intersect w/ lower levels.
        //
        String unionStmt = unionStatements(levelId, levelNodesStmts, parenthesisForOra);

        addChildStatement(levelId, unionStmt);
    }

    /**
     *  helper methods.
    */
    private String evaluateLevelNodeStatement(Object node)
    throws SQLException, DTSValidationException {
        // A null node gives an empty statement, which processLevelNodes drops.
        String stmt = "";

        if (node == null) {
            return stmt;
        }

        // turn filter items
        //  so that the correct query adaptor
        //  can be used to get the correct format of
        // the statement
        if (node instanceof OntylogConceptFilter)  {
            OntylogConceptFilter o = (OntylogConceptFilter)node;

            // Stored in the field, so this concept's namespace and name become the context for any
            // property, association and synonym filters evaluated after it.
            namespaceId = o.getNamespaceId();

            String cName = o.getConcept().getName();
            // Escaped before it is stored, so later filters receive the already escaped name.
            cName = Utilities.escapeSQL(cName);

            int cId = o.getConcept().getId();
            lastFilterConceptName = cName;

            HashMap hm = new HashMap(3);
            hm.put(QueryBuilder.CONCEPT_NAME_TAG, lastFilterConceptName);
            hm.put(QueryBuilder.CONCEPT_ID_TAG, new Integer(cId));
            hm.put(QueryBuilder.CONCEPT_NAMESPACE_TAG, new Integer(namespaceId));

            stmt = OntylogConceptQueryBuilder.buildSelectConStmt(dao, (OntylogConceptFilter)node, hm);
        } else if (node instanceof PropertyFilter) {
            PropertyFilter pf = (PropertyFilter)node;

            String propName = ((DefinedItem)pf.getAttribute()).getName();
            int propId = ((DefinedItem)pf.getAttribute()).getId();
            // This local namespace is the property type's own; the concept namespace put in the
            // map is read from the field through this.
            int namespaceId = ((DefinedItem)pf.getAttribute()).getNamespaceId();
            String value = pf.getValue();
            if (value != null) {
               value = Utilities.escapeSQL(value);
            }

            // The size is looked up by property name and namespace; the value B, in either case,
            // is rejected before any query is built.
            String size = getPropSize(propName, namespaceId);
            if (size != null && size.equalsIgnoreCase("B")) {
                throw new DTSValidationException("Big Concept Property Type [" + propName + "] is not supported in Subsets.");
            }

            HashMap hm = new HashMap(7);
            hm.put(QueryBuilder.CONCEPT_NAME_TAG, lastFilterConceptName);
            hm.put(QueryBuilder.CONCEPT_NAMESPACE_TAG, new Integer(this.namespaceId));
            hm.put(QueryBuilder.PROPERTY_NAME_TAG, propName);
            hm.put(QueryBuilder.PROPERTY_ID_TAG, new Integer(propId));
            hm.put(QueryBuilder.PROPERTY_VALUE_TAG, value);
            hm.put(QueryBuilder.PROPERTY_NAMESPACE_TAG, new Integer(namespaceId));
            hm.put(QueryBuilder.PROPERTY_SIZE, size);

            stmt = PropertyQueryBuilder.buildSelectConStmt(dao, (PropertyFilter)node, hm);
        } else if (node instanceof ConceptNameFilter) {
            ConceptNameFilter nf = (ConceptNameFilter)node;

            // A concept-name filter sets the tree namespace but not lastFilterConceptName; its
            // escaped value goes to the builder as CONCEPT_NAME_TAG instead.
            int namespaceId = nf.getNamespaceId();
            this.namespaceId = namespaceId;

            String operation = nf.getAttribute().toString();

            String value = nf.getValue();
            value = Utilities.escapeSQL(value);

            HashMap hm = new HashMap(2);
            hm.put(QueryBuilder.CONCEPT_NAME_TAG, value);
            hm.put(QueryBuilder.CONCEPT_NAMESPACE_TAG, new Integer(namespaceId));

            stmt = ConceptNameQueryBuilder.buildSelectConStmt(dao, (ConceptNameFilter)node, hm);
        } else if (node instanceof AssociationFilter) {
            AssociationFilter af = (AssociationFilter)node;

            String assocName = ((DefinedItem)af.getAttribute()).getName();
            int assocId = ((DefinedItem)af.getAttribute()).getId();
            int namespaceId = ((DefinedItem)af.getAttribute()).getNamespaceId();
            // An association carries both its type's namespace and a target namespace, and the two
            // are passed as separate tags.
            int toNamespaceId = af.getToNamespaceId();
            String value = af.getValue();
            if (value != null) {
               value = Utilities.escapeSQL(value);
            }

            HashMap hm = new HashMap(7);
            hm.put(QueryBuilder.CONCEPT_NAME_TAG, lastFilterConceptName);
            hm.put(QueryBuilder.CONCEPT_NAMESPACE_TAG, new Integer(this.namespaceId));
            hm.put(QueryBuilder.ASSOCIATION_NAME_TAG, assocName);
            hm.put(QueryBuilder.ASSOCIATION_ID_TAG, new Integer(assocId));
            hm.put(QueryBuilder.ASSOCIATION_VALUE_TAG, value);
            hm.put(QueryBuilder.ASSOCIATION_NAMESPACE_TAG, new Integer(namespaceId));
            hm.put(QueryBuilder.ASSOCIATON_TO_NAMESPACE_TAG, new Integer(toNamespaceId));

            stmt = AssociationQueryBuilder.buildSelectConStmt(dao, (AssociationFilter)node, hm);
        } else if (node instanceof SynonymFilter) {
            SynonymFilter sf = (SynonymFilter)node;

            String synName = ((DefinedItem)sf.getAttribute()).getName();
            int synId = ((DefinedItem)sf.getAttribute()).getId();
            int namespaceId = ((DefinedItem)sf.getAttribute()).getNamespaceId();
            int toNamespaceId = sf.getToNamespaceId();
            String value = sf.getValue();
            if (value != null) {
                value = Utilities.escapeSQL(value);
            }

            // Built like the association map, with the synonym tags in place of the association
            // ones.
            HashMap hm = new HashMap(7);
            hm.put(QueryBuilder.CONCEPT_NAME_TAG, lastFilterConceptName);
            hm.put(QueryBuilder.CONCEPT_NAMESPACE_TAG, new Integer(this.namespaceId));
            hm.put(QueryBuilder.SYNONYM_NAME_TAG, synName);
            hm.put(QueryBuilder.SYNONYM_ID_TAG, new Integer(synId));
            hm.put(QueryBuilder.SYNONYM_VALUE_TAG, value);
            hm.put(QueryBuilder.SYNONYM_NAMESPACE_TAG, new Integer(namespaceId));
            hm.put(QueryBuilder.SYNONYM_TO_NAMESPACE_TAG, new Integer(toNamespaceId));

            stmt = SynonymQueryBuilder.buildSelectConStmt(dao, (SynonymFilter)node, hm);
        } else if (node instanceof String) {
           String t = (String)node;
           // Any string other than EXCLUDE, like the marker itself, yields an empty statement.
           if (t.toString().equals("EXCLUDE")) {
              this.inExcludeBranch = true;
           }
        } else {
            // Any other node type stops processing with a validation error that names the node.
            throw new DTSValidationException(node + " is not a valid filter item for the subset expression");
        }

        return stmt;
    }

    /**
     *
     *  a union can contain one or more valid sql
     *  statements.
     *
     *  group several sql statements using union tag.
     *
     *  Note: if available, put each statement
     *        in a parenthesis before joining.
     *
     */
    public static String unionStatements(int levelId, ArrayList levelNodesStmts, boolean usePar) {
        // With usePar each part is wrapped as ( stmt ); otherwise prefix and postfix stay empty
        // and only line separators surround each part.
        String prefix = "";
        String postfix = "";
        if (usePar) {
            prefix = " ( ";
            postfix = " ) ";
        }

        StringBuffer sb = new StringBuffer(250);

        for (int i = 0; i < levelNodesStmts.size(); i++) {
            String stmt = (String)levelNodesStmts.get(i);
            if (stmt == null || stmt.equals("")) { continue; }

            // The union tag follows every part except the one at the last index: for A and B with
            // parentheses the result is ( A ) UNION_TAG ( B ), each piece on its own line; an
            // empty list gives an empty string.
            if (i < levelNodesStmts.size() - 1) {
                sb.append(prefix + LS + stmt + LS + postfix + LS + QueryBuilder.UNION_TAG + LS);
            } else {
                sb.append(prefix + LS + stmt + LS + postfix);
            }
        }

        return sb.toString();
    }

    private void intersectStatements(String thisLvlStmt, String otherLvlStmt) {

    }

    /**
     *  subtract restStmts from firstStmt using the minus tag;
     *  firstStmt is returned unchanged when restStmts is blank.
     *
     */
    public static String minusStatements(String firstStmt, String restStmts) {
        // Worked example: firstStmt X and restStmts Y give X MINUS_TAG ( Y ) with single spaces
        // between the parts.
        String minusStmt = "";

        if (!restStmts.trim().equals("")) {
            minusStmt = firstStmt + " " + QueryBuilder.MINUS_TAG + " ( " + restStmts + " ) ";
        } else {
            minusStmt = firstStmt;
        }

        return minusStmt;
    }

    /**
     * Returns the same text as getPathStatement, so printing the processor shows the current SQL.
     */
    public String toString() {
        return getPathStatement();
    }

    /**
     * Appends a level's union to the include or exclude buffer chosen by inExcludeBranch. The
     * first text in a buffer goes in bare; each later one is preceded by the intersect tag. When
     * parentheses are on, it is also opened with ( and closed with a ) appended to the level
     * statement itself. For levels A then B with parentheses, the include buffer reads A
     * INTERSECT_TAG ( B ).
     */
    private void addChildStatement(int levelId, String lvlNodesStmt) {

        boolean addedPar = false;

        // include branch of tree.
        if (!this.inExcludeBranch) {

            // for the first child statement
            // don't intersect.
            if (!includePathStmt.toString().trim().equals("")) {
                if (parenthesisForOra) {
                    includePathStmt.append(LS + QueryBuilder.INTERSECT_TAG + LS + "(" + LS);
                    addedPar = true;
                } else {
                    // No line separator follows the tag here; a non-empty level union begins with
                    // one, because its prefix is empty when parentheses are off.
                    includePathStmt.append(LS + QueryBuilder.INTERSECT_TAG);
                }
            }

            if (addedPar) {
                lvlNodesStmt += LS + ")" + LS;
            }

            includePathStmt.append(lvlNodesStmt);
            // The list entry is the level statement after the closing parenthesis has been
            // appended, but without the intersect tag and opening parenthesis, which went only
            // into the buffer.
            includeStmtList.add(lvlNodesStmt);
        } else {

            if (!excludePathStmt.toString().trim().equals("")) {
                if (parenthesisForOra) {
                    excludePathStmt.append(LS + QueryBuilder.INTERSECT_TAG + LS + "(" + LS);
                    addedPar = true;
                } else {
                    excludePathStmt.append(LS + QueryBuilder.INTERSECT_TAG);
                }
            }

            if (addedPar) {
                lvlNodesStmt += LS + ")" + LS;
            }

            excludePathStmt.append(lvlNodesStmt);
            excludeStmtList.add(lvlNodesStmt);
        }
    }

    /**
     * Picks one of three shapes: include alone, include MINUS_TAG ( exclude ), or exclude alone
     * wrapped in parentheses; with both buffers empty the result is an empty string. The marker
     * text is an SQL line comment, so the line separator after it keeps the following ( and
     * statement from being commented out.
     */
    public String getPathStatement() {
        String s = "";

        if (includePathStmt.length() > 0 && excludePathStmt.length() == 0) {
            s = includePathStmt.toString();
        } else if (includePathStmt.length() > 0 && excludePathStmt.length() > 0) {
            s = "" + includePathStmt.toString()
                    + LS
                    + QueryBuilder.MINUS_TAG
                    + "-- ##### EXCLUDE BRANCH BELOW ##### -- " + LS
                    +  " ( "
                    + LS
                    + excludePathStmt.toString()
                    + LS
                    +  " ) ";
        } else if (includePathStmt.length() == 0 && excludePathStmt.length() > 0) {
            s = ""
            + LS
            + "-- ##### EXCLUDE BRANCH BELOW ##### -- " + LS
            +  " ( "
            + LS
            + excludePathStmt.toString()
            + LS
            +  " ) ";
        }

        return s;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up here.
     */
    public ArrayList getIncludeStmts() {
        return this.includeStmtList;
    }

    public ArrayList getExludeStmts() {
        return this.excludeStmtList;
    }


    /**
     * Fills the size template with the escaped property name as parameter 1 and the namespace id
     * as parameter 2, and returns the first column of the last row: an empty string when no row
     * comes back, null when that column is SQL NULL. The Statement is closed in finally even on
     * error.
     */
    private String getPropSize(String propName, int namespaceId) throws SQLException {
        Statement stmt = null;
        String size = "";

        try {
            String propStmt = dao.getStatement("SUBSET_DB", "GET_PROPERTY_TYPE_SIZE");
            String name = (propName != null) ? Utilities.escapeSQL(propName) : propName;
            propStmt = dao.getStatement(propStmt, 1, name);
            propStmt = dao.getStatement(propStmt, 2, String.valueOf(namespaceId));

            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(propStmt);
            while (rs.next()) {
                size = rs.getString(1);
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return size;
    }



}
