package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.MD5IdGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Converts concept property instances named in synonymList into terms of namespace type "O". It
 * writes DTS_TERM, its archive, synonym and term property archives, and association types, and
 * then deletes the source property instances and definitions.
 */
public class TableDTS_TERM_ARCHIVE extends DTSBaseTable {

    public static int startTermId = 0;
    public static int endTermId = 0;


    String columns[] = {"TERM_GID", "VERSION_IN", "VERSION_OUT", "ID", "CODE",
        "NAME", "NAMESPACE_ID"};


    private TableDTS_ASSOCIATION_TYPE_ARCHIVE asscArchTable;
    private TableDTS_ASSOCIATION_TYPE asscTable;

    private TableDTS_SYNONYM_CLASS_ARCHIVE synArchTable;


    private long termGID = 0;
    private long beg;


    // Maximum length of a term value; the remainder is stored as overflow term properties.

    private int INDEXABLE_PROPERTY_SIZE = 749;

    /**
     * Filled by validateSynonym and read by buildTable, so validateSynonym must run first. Being
     * static, it is shared by all instances.
     */
    public static List synonymList;

    // properties for overflow of indexable property values

    private String OVERFLOW_ORDER_STR = "Overflow Order";
    private String OVERFLOW_STR = "Overflow";

    /**
     * Keyed by term gid for the whole build. Across all synonyms, a term gid seen once is never
     * inserted again.
     */
    private HashMap termMap = new HashMap(); // avoid duplicate terms

    // base table names mapped to their archive table names
    private HashMap archMap = new HashMap();

    // for tracking overflow codes in synonyms

    private HashMap overflowTerms = new HashMap();
    /**
     * Overflow chunk counter, incremented by addTruncatedTermProperty. Callers reset it to 1
     * before each term's overflow.
     */
    private int order = 1;
    /**
     * Once set for a namespace, getQualifierGid returns this value for that namespace without
     * querying again. addQualifiedTermProperty writes it into every qualifier row.
     */
    private long qualifierGid = -1;
    private int qualifierNamespaceId = -1;
    private long termPropertyGid = -1;
    private long overflow_gid = -1;

    private PreparedStatement deletePropSt = null;
    private PreparedStatement deletePropArchSt = null;
    private PreparedStatement deletePropDefSt = null;
    private PreparedStatement deletePropDefArchSt = null;
    /**
     * Prepared lazily by addTermProperty, reused for every term property, and closed in cleanup.
     */
    private PreparedStatement termPropPs = null;

    public TableDTS_TERM_ARCHIVE() throws SQLException {
        // set up table names in source db
        archMap.put("DTS_INDEXABLE_CONCEPT_PROPERTY",
            "DTS_INDEXABLE_CON_PROP_ARCHIVE");
        archMap.put("DTS_SEARCHABLE_CON_PROP", "DTS_SEARCHABLE_CON_PROP_ARCH");
        archMap.put("DTS_BIG_CONCEPT_PROPERTY", "DTS_BIG_CON_PROP_ARCH");
    }

    protected void createIndex(boolean parallel) throws SQLException {
        SQL.createIndex(targetConn,
            "dts_term_arch_name_idx", "DTS_TERM_ARCHIVE(NAME)", parallel);
        SQL.createIndex(targetConn,
            "dts_term_arch_id_idx", "DTS_TERM_ARCHIVE(ID)", parallel);
        SQL.createIndex(targetConn,
            "dts_term_arch_code_idx", "DTS_TERM_ARCHIVE(CODE)", parallel);
        SQL.createIndex(targetConn,
            "dts_term_arch_value_u_idx", "DTS_TERM_ARCHIVE(VALUE_U)", parallel);
    }

    protected void dropIndex(String tableName) throws SQLException {

        String dropIndex = dao.getStatement(tableName, "DROP_NAME_INDEX");
        dao.dropIndex(targetConn, dropIndex);

        dropIndex = dao.getStatement(tableName, "DROP_ID_INDEX");
        dao.dropIndex(targetConn, dropIndex);

        dropIndex = dao.getStatement(tableName, "DROP_CODE_INDEX");
        dao.dropIndex(targetConn, dropIndex);

        dropIndex = dao.getStatement(tableName, "DROP_VALUE_U_INDEX");
        dao.dropIndex(targetConn, dropIndex);

    }

    private void createIndex_DTS_Term(boolean parallel) throws SQLException {
        SQL.createIndex(targetConn,
            "dts_term_name_idx", "DTS_TERM(NAME)", parallel);
        SQL.createIndex(targetConn,
            "dts_term_id_idx", "DTS_TERM(ID)", parallel);
        SQL.createIndex(targetConn,
            "dts_term_code_idx", "DTS_TERM(CODE)", parallel);
        SQL.createIndex(targetConn,
            "dts_term_value_u_idx", "DTS_TERM(VALUE_U)", parallel);
        // The composite index on TERM_GID and VALUE_U exists only on DTS_TERM and is dropped
        // through DROP_TV_INDEX.
        SQL.createIndex(targetConn,
            "dts_term_gv_idx", "DTS_TERM(TERM_GID, VALUE_U)", parallel);
    }

    private void dropIndex_DTS_Term(String tableName) throws SQLException {

        String dropIndex = dao.getStatement(tableName, "DROP_NAME_INDEX");
        dao.dropIndex(targetConn, dropIndex);

        dropIndex = dao.getStatement(tableName, "DROP_ID_INDEX");
        dao.dropIndex(targetConn, dropIndex);

        dropIndex = dao.getStatement(tableName, "DROP_CODE_INDEX");
        dao.dropIndex(targetConn, dropIndex);

        dropIndex = dao.getStatement(tableName, "DROP_VALUE_U_INDEX");
        dao.dropIndex(targetConn, dropIndex);

        // Five indexes are dropped here to match the five created in createIndex_DTS_Term.
        dropIndex = dao.getStatement(tableName, "DROP_TV_INDEX");
        dao.dropIndex(targetConn, dropIndex);

    }


    protected boolean isOKToBuild(String tableName)
        throws SQLException {

        if (!namespaceType.equalsIgnoreCase("O")) { // build is only performed here for namespace type "O"

            return false;
        }

        return true;
    }

    /**
     * Order: disable constraints and drop indexes, convert every synonym, delete the source
     * properties in one transaction, then re-enable constraints and rebuild indexes. cleanup runs
     * even when there are no synonyms.
     */
    protected void buildTable(String tableName) throws SQLException {

        this.tableName = tableName;

        int tempCount = synonymList.size();

        if (tempCount > 0) { // build process required only if there are synonyms to migrate


            // Disable constraints and, unless constraints are skipped, drop indexes beforehand.

            enableConstraints(tableName, targetConn, false);
            enableConstraints("DTS_TERM", targetConn, false);
            enableConstraints("DTS_SYNONYM_CLASS_ARCHIVE", targetConn, false);
            enableConstraints("DTS_TERM_PROPERTY_ARCHIVE", targetConn, false);


            // The same skipConstraints() test guards the rebuild below, so indexes are recreated
            // exactly when they were dropped.
            if (!skipConstraints()) {
                dropIndex(tableName);
                dropIndex_DTS_Term("DTS_TERM");
                TableDTS_SYNONYM_CLASS_ARCHIVE.dropIndexAll(
                    "DTS_SYNONYM_CLASS_ARCHIVE");
                TableDTS_TERM_PROPERTY_ARCHIVE.dropIndexAll(
                    "DTS_TERM_PROPERTY_ARCHIVE");
            }

            // Start time for the elapsed seconds in the progress log of updateTerm.
            beg = System.currentTimeMillis();

            // get Tables

            asscArchTable = new TableDTS_ASSOCIATION_TYPE_ARCHIVE();
            asscTable = new TableDTS_ASSOCIATION_TYPE();
            synArchTable = new TableDTS_SYNONYM_CLASS_ARCHIVE();
            // Property gids are collected so that deletion runs once, after all synonyms have been
            // read from the property tables.
            Vector deletedPropOriginalGids = new Vector();

            for (int index = 0; index < tempCount; index++) {

                DBAdminArg syn_set = (DBAdminArg) synonymList.get(index);

                int namespaceId = syn_set.targetNameSpaceId;
                long versionGid = syn_set.versionId;
                long gid = syn_set.sourcePropertyId;
                String propertyName = syn_set.sourceProperty;
                String preferredFlag = syn_set.preferredFlag;
                String extraClassifier = syn_set.termPropertyName;
                String extraClassId = syn_set.termPropertyValue;
                List propertyList = syn_set.properties;

                // determine if property to be migrated is one of DTS_INDEXABLE, DTS_SEARCHABLE
                // property tables or BIG_CONCEPT_PROP.

                String valueSize = getSingleString(targetConn,
                    "DTS_PROPERTY_TYPE",
                    "value_size", "type_gid",
                    String.valueOf(gid));

                // Big properties are rejected here. Terms from synonyms processed earlier have
                // already been committed by updateTerm, and no property instances have been
                // deleted yet, because deletion happens only after the loop.
                if (valueSize.equalsIgnoreCase(
                    "B")) {
                    String msg = "Migration of Big Concept Property [" +
                        propertyName +
                        "] to Terms are not supported in this version!";
                    throw new
                        IllegalArgumentException(msg);
                }

                // Retrieve the relevant property instances based on property GID.

                Categories.dataDb().
                    info("createDTS_TERM_ACHIVE: updating " + propertyName);
                Map properties = getProperty(targetConn, gid, valueSize);

                // add rows to TERM, TERM_ARCHIVE, TERM_PROPERTY_ARCHIVE,
                // QUALIFIED_TERM_PROPERTY_ARCHIVE, SYNONYM_CLASS_ARCHIVE and ASSOCIATION_TYPE_ARCHIVE.

                updateTerm(targetConn, properties,
                    propertyName, gid, namespaceId,
                    versionGid, preferredFlag, extraClassifier,
                    extraClassId, propertyList);

                // save list of property gids for deletion from
                // DTS_PROPERTY_TYPE, DTS_PROPERTY_TYPE_ARCHIVE, ...
                // after all synonyms processed.

                deletedPropOriginalGids.add(new Long(gid));
            }

            // delete from property tables

            int transId = beginTransaction(targetConn);

            Categories.dataDb().error("Opening transaction for " +
                "deleting property instances... ");

            // All property instance and definition deletes form one transaction. A SQLException
            // rolls all of them back and is rethrown, and endTransaction runs either way.
            try {
                deletePropertyInstances(deletedPropOriginalGids);
                Categories.dataDb().error("Commiting transaction for " +
                    "deleting property instances... ");

                targetConn.commit();
            }
            catch (SQLException se) {
                Categories.dataDb().
                    error("Problem encountered while deleteing property instances: " +
                    se.getMessage());
                Categories.dataDb().
                    error("Rollbacking transaction on deleting property instances...");

                targetConn.rollback();

                throw se;
            }
            finally {
                Categories.dataDb().error("Closing transaction for " +
                    "deleting property instances... ");
                endTransaction(targetConn, transId);
            }

            // Reached only when deletion succeeded. If it throws, constraints stay disabled and
            // the indexes stay dropped.
            enableConstraints(tableName, targetConn, true);
            enableConstraints("DTS_TERM", targetConn, true);
            enableConstraints("DTS_SYNONYM_CLASS_ARCHIVE", targetConn, true);
            enableConstraints("DTS_TERM_PROPERTY_ARCHIVE", targetConn, true);
            if (!skipConstraints()) {
                createIndex(true);
                createIndex_DTS_Term(true);
                TableDTS_SYNONYM_CLASS_ARCHIVE.createIndex();
                TableDTS_TERM_PROPERTY_ARCHIVE.createIndex();
            }

        } // if (tempCount > 0)


        // close prepared statements and synchronize sequences used in build.

        cleanup();

    }

    /**
     * Statements are closed here rather than per call because they are kept in fields across
     * calls. Sequences are synchronised after all inserts.
     */
    private void cleanup() throws SQLException {

        // close prepared statements if initialized
        if (deletePropSt != null)
            deletePropSt.close();

        if (deletePropArchSt != null)
            deletePropArchSt.close();

        if (deletePropDefSt != null)
            deletePropDefSt.close();

        if (deletePropDefArchSt != null)
            deletePropDefArchSt.close();

        if (termPropPs != null)
            termPropPs.close();

        // synch build related sequences
        synchAllSequences();

        //Clean the Id Generator caches to free memory
        MD5IdGenerator.getInstance(targetConn).cleanup(targetConn);

    }


    /**
 * Get the properties from the property table for the concepts concerned.
 * The table is looked up from the value size of the property type.
 * @param con the connection to read from
 * @param gid the gid of the instances to retrieve
 * @param valueSize the table type
 * @return map of concept gid to list of property instances
 * @throws SQLException
 */
    private Map getProperty(Connection con, long gid, String valueSize) throws
        SQLException {

        // The value table is chosen by value_size through rangeMap, so the property must have a
        // mapped size.
        Statement ps = con.createStatement();

        String table = (String) rangeMap.get(valueSize);

        ResultSet rs = ps.executeQuery(
            "select concept_gid, value from " + table +
            " where property_gid = "
            + gid);

        // Property instances are grouped per concept gid. For example, rows (10,"a"), (10,"b") and
        // (11,null) give {10: [a, b]}. A concept whose only values are null gets no entry at all.
        Map properties = new HashMap(); // <gid, list>


        while (rs.next()) {
            long concept_id = rs.getLong(1);

            String value = rs.getString(2);

            ArrayList list = new ArrayList();
            if (value != null) { // null properties cannot be turned into terms!

                DTSProperty property = new DTSProperty(concept_id, gid, value,
                    table);


                if (!properties.containsKey(new Long(concept_id))) {
                    properties.put(new Long(concept_id), list);
          }

                ArrayList temp = (ArrayList) properties.get(new Long(
                    concept_id));
                temp.add(property);
                properties.put(new Long(concept_id), temp);

            }
            else {
                Categories.dataDb().debug("Concept[" + concept_id +
                    "] has a 'null' property[" + gid + "]");
            }
        }
        rs.close();
        ps.close();

        return properties;

    }


    /**
 * Given property instances per concept gid store them in DTS_TERM_ARCHIVE
 * thereby converting each property instance into a term
 * @param instancesToTermsMap map of concept gid to list of property instances
 * @throws SQLException
 */
    private void updateTerm(Connection con, Map instancesToTermsMap,
        String propertyType,
        long gid, int namespaceId, long versionGid,
        String preferredFlag, String extraClassifier, String extraClassId) throws
        SQLException {

        Set sourceConceptsKeys = instancesToTermsMap.keySet();
        Iterator conIter = new TreeSet(sourceConceptsKeys).iterator();
        String insertStatement = dao.getStatement(tableName, "INSERT");
        PreparedStatement ps = getInsertStatement(targetConn, insertStatement);

        // establish arguments map for association table

        Map map = new HashMap();

        PreparedStatement ps1 = asscArchTable.getInsertStatement();
        PreparedStatement ps2 = synArchTable.getInsertStatement();


        map.put("property", propertyType);
        map.put("name", propertyType);
        map.put("namespaceId", new Integer(namespaceId));
        map.put("versionId", new Long(versionGid));
        map.put("connect", "S");
        map.put("category", "A");


        asscArchTable.buildTable(ps1, map);

        // set up term property for inserting into DTS_TERM_PROPERTY_ARCHIVE
        // first, check if term property gid exists

        termPropertyGid = -1;
        if (extraClassifier != null && !extraClassifier.equals("")) {
            termPropertyGid =
            getTermPropertyGid(namespaceId, versionGid, extraClassifier);
        }

// set up term table insert
        PreparedStatement ps3 = getInsertStatement(targetConn,
            "insert into DTS_TERM values (?, ?, ?, ? ,? , upper(?), ?)");

        int count = 0; // for commiting every 1000

        while (conIter.hasNext()) {

            long srcConceptGid = ((Long) conIter.next()).longValue();
            ArrayList list = (ArrayList) instancesToTermsMap.get(new Long(srcConceptGid));

            for (int i = 0; i < list.size(); i++) {
                DTSProperty dp = (DTSProperty) list.get(i);

                // generate new instance gid for base table
                long termInstGid = getGlobalUniqueInstanceIdentifier(nameSpaceId,
                    tableName);

                // make code handle truncated values

                String newValue = "";
                String tmp = dp.value; // check size of value for indexing

                if (tmp != null &&
                    tmp.length() > INDEXABLE_PROPERTY_SIZE) {
                    // truncate
                    String truncated = tmp.substring(0, INDEXABLE_PROPERTY_SIZE);

                    //set overflow
                    newValue =
                        tmp.substring(INDEXABLE_PROPERTY_SIZE,
                        tmp.length());
                    tmp = truncated;
                } else if (tmp == null) {
                    tmp = "NO-VALUE";
                }

                // Term id is derived from concept gid, property gid and value;
                // a term already created is not added again.

                String id = srcConceptGid + "-" + dp.propertyGID + "-" + tmp;

                int termId =
                    MD5IdGenerator.getInstance(targetConn).getID(targetConn,
                    nameSpaceId, id, false);
                termGID = GidGenerator.getGID(nameSpaceId, termId,
                    localNamespaceFlag);
                if (!termMap.containsKey(new Long(termGID))) {
                    termMap.put(new Long(termGID), null);

// store code for this term

                    String termCode = "T" + termId;

                    //Set parameter for DTS_TERM_XXX '<something>_ARCHIVE' base table:

                    ps.setLong(1, termInstGid);
                    ps.setLong(2, versionGid);
                    ps.setLong(3, getNotRetiredVersionGID());

                    // add to base table

                    //Set parameters of DTS_TERM_XXX object table

                    ps.setLong(4, termGID);
                    ps.setLong(5, termId);
                    ps.setString(6, "" + termCode);
                    ps.setString(7, tmp);
                    ps.setInt(8, namespaceId);
                    ps.setString(9, tmp);


                    ps.executeUpdate();

                    // add to term property if there is one

                    if (termPropertyGid > 0) { // add a property

                        addTermProperty(termGID, termPropertyGid,
                            extraClassId, versionGid);
                    }

                    //insert term into DTS_TERM
                    ps3.setLong(1, termGID);
                    ps3.setLong(2, termId);
                    ps3.setString(3, termCode);
                    ps3.setString(4, tmp);
                    ps3.setLong(5, namespaceId);
                    ps3.setString(6, tmp);
                    ps3.setLong(7, termInstGid);
                    ps3.executeUpdate();

                    if (!newValue.equals("")) { // need to store for later overflow processing

                        overflowTerms.put(new Long(termGID), newValue);

                    }

// update synonym archive table

                    map.put("CONCEPT_GID", new Long(srcConceptGid));
                    map.put("TERM_GID", new Long(termGID));
                    map.put("PREFERRED_TERM_FLAG", preferredFlag);

                    synArchTable.buildTable(ps2, map);
                }

                if (count++ % 1000 == 0) {
                    Categories.dataDb().info("createDTS_TERM_ACHIVE: result " +
                        count + " " +
                        ( (System.currentTimeMillis() - beg) / 1000) +
                        " secs");
                    targetConn.commit();
        }
            } //property


        }

        // add overflow terms

        Iterator over = overflowTerms.keySet().iterator();

        while (over.hasNext()) {

            long termId = ((Long) over.next()).longValue();
            String str = (String) overflowTerms.get(new Long(termId));
            order = 1; // reset
            addTruncatedTermProperty(str, termId,
                namespaceId, versionGid);
        }

        ps.close();
        ps3.close();
        ps1.close();
        ps2.close();
        targetConn.commit();

        // update ASSOCIATION_TYPE table
        asscTable.buildTable("DTS_ASSOCIATION_TYPE", map);

    }

    /**
     * Given property instances per concept gid store them in DTS_TERM_ARCHIVE
     * thereby converting each property instance into a term
     * This version accounts for extra properties to be used as term properties.
     * @param instancesToTermsMap map of concept gid to list of property instances
     * @param propertyList name/value list of synonym association type and qualifier settings
     * @throws SQLException
     */
        private void updateTerm(Connection con, Map instancesToTermsMap,
            String propertyType,
            long gid, int namespaceId, long versionGid,
            String preferredFlag, String extraClassifier, String extraClassId, List propertyList) throws
            SQLException {

            // TreeSet sorts the concept gids, so concepts are processed in ascending gid order.
            Set sourceConceptsKeys = instancesToTermsMap.keySet();
            Iterator conIter = new TreeSet(sourceConceptsKeys).iterator();
            String insertStatement = dao.getStatement(tableName, "INSERT");
            PreparedStatement ps = getInsertStatement(targetConn, insertStatement);

            // set up map for association table and or synonym classification values

            Map map = new HashMap();
            PreparedStatement ps1 = asscArchTable.getInsertStatement();
            PreparedStatement ps2 = synArchTable.getInsertStatement();

            // propertyList is a flat list of markers and values. "synonymAssocTypeName" must be
            // followed by its name, then "synonymAssocTypeCode" and its code, then
            // "synonymAssocTypeId" and an integer id. Fewer than five following elements raise
            // IndexOutOfBoundsException, and a non-numeric id raises NumberFormatException.
            // Scanning stops only once the id is found.
            for(int j=0; propertyList.size() > j; j++){

              if(((String)propertyList.get(j)).equals("synonymAssocTypeName")){

                 map.put("name", (String)propertyList.get(j+1));
                     if(((String)propertyList.get(j+2)).equals("synonymAssocTypeCode")){
                      map.put("code", (String)propertyList.get(j+3));
                      }
                      if(((String)propertyList.get(j+4)).equals("synonymAssocTypeId")){
                          String temp = (String)propertyList.get(j+5);
                          Integer tem = new Integer(temp);
                          map.put("id", tem);
                          break;
              }

          }
            }

            map.put("property", propertyType);

            // Without a name from propertyList, the association type takes the property name.
            if(map.get("name") == null){
        map.put("name", propertyType);}

            map.put("namespaceId", new Integer(namespaceId));
            map.put("versionId", new Long(versionGid));
            map.put("connect", "S");
            map.put("category", "A");

            // The association type archive row is written before any term.
            asscArchTable.buildTable(ps1, map);

            // set up term property for inserting into DTS_TERM_PROPERTY_ARCHIVE
            // first, check if term property gid exists

            termPropertyGid = -1;
            // The classifier term property type is resolved once per synonym and created by
            // getTermPropertyGid if absent.
            if (extraClassifier != null && !extraClassifier.equals("")) {
                termPropertyGid =
                    getTermPropertyGid(namespaceId, versionGid, extraClassifier);
            }
            // The sixth value is stored upper-cased by the database, and the seventh links the
            // term to its archive instance gid.
            PreparedStatement ps3 = getInsertStatement(targetConn,
                "insert into DTS_TERM values (?, ?, ?, ? ,? , upper(?), ?)");

            int count = 0; // for commiting every 1000

            while (conIter.hasNext()) {

                long srcConceptGid = ((Long) conIter.next()).longValue();
                ArrayList list = (ArrayList) instancesToTermsMap.get(new Long(
                    srcConceptGid));

                for (int i = 0; i < list.size(); i++) {
                    DTSProperty dp = (DTSProperty) list.get(i);

                    // generate new instance gid for base table
                    long termInstGid = getGlobalUniqueInstanceIdentifier(nameSpaceId,
                        tableName);

                    // make code handle truncated values

                    String newValue = "";
                    String tmp = dp.value; // check size of value for indexing

                    // Only the first INDEXABLE_PROPERTY_SIZE (749) characters become the term
                    // name. The rest is kept for overflow properties. For example, a
                    // 1000-character value gives a 749-character name and a 251-character
                    // overflow. A value of exactly 749 characters has no overflow.
                    if (tmp != null &&
                        tmp.length() > INDEXABLE_PROPERTY_SIZE) {
                        // truncate
                        String truncated = tmp.substring(0, INDEXABLE_PROPERTY_SIZE);

                        //set overflow
                        newValue =
                            tmp.substring(INDEXABLE_PROPERTY_SIZE,
                            tmp.length());
                        tmp = truncated;
                    } else if (tmp == null) {
                        tmp = "NO-VALUE";
                    }

                    // Term id is derived from concept gid, property gid and value;
                    // a term already created is not added again.

                    String id = srcConceptGid + "-" + dp.propertyGID + "-" + tmp;

                    // The id is built from concept gid, property gid and the truncated value. For
                    // example, concept 10, property 5 and value "abc" give "10-5-abc". Two values
                    // of one concept that agree on their first 749 characters produce the same id,
                    // so they map to the same term.
                    int termId =
                        MD5IdGenerator.getInstance(targetConn).getID(targetConn,
                        nameSpaceId, id, false);
                    termGID = GidGenerator.getGID(nameSpaceId, termId,
                        localNamespaceFlag);
                    // The instance gid drawn above is used only when the term is new. For
                    // duplicates it is discarded.
                    if (!termMap.containsKey(new Long(termGID))) {
                        termMap.put(new Long(termGID), null);

// store code for this term

                        String termCode = "T" + termId;

                        //Set parameter for DTS_TERM_XXX '<something>_ARCHIVE' base table:

                        ps.setLong(1, termInstGid);
                        ps.setLong(2, versionGid);
                        // VERSION_OUT takes the not-retired version gid, so the row counts as
                        // current.
                        ps.setLong(3, getNotRetiredVersionGID());

                        // add to base table

                        //Set parameters of DTS_TERM_XXX object table

                        ps.setLong(4, termGID);
                        ps.setLong(5, termId);
                        // The code is "T" plus the term id, e.g. term id 42 gives T42.
                        ps.setString(6, "" + termCode);
                        ps.setString(7, tmp);
                        ps.setInt(8, namespaceId);
                        ps.setString(9, tmp);

                        ps.executeUpdate();

                        // add to term property if there is one

                        if (termPropertyGid > 0) { // add a property -- ie, class id

                            addTermProperty(termGID, termPropertyGid,
                                extraClassId, versionGid);
                        }


                    // check for qualifiers

                    String statement = "";
                    PreparedStatement queryPrep;
                    // Qualifiers are read with the searchable statement only when the instance
                    // came from DTS_SEARCHABLE_CON_PROP, which relies on rangeMap returning that
                    // exact name. Every other table uses the indexable statement.
                    if(dp.table.equals("DTS_SEARCHABLE_CON_PROP")){
                       statement = dao.getStatement("DTS_SEARCHABLE_CON_PROP",
                       "SELECT_QUALIFIERS");
                    }
                    else {
                          statement = dao.getStatement("DTS_INDEXABLE_CONCEPT_PROPERTY",
                          "SELECT_QUALIFIERS");
                    }

                    // Prepared once per new term and closed in the finally block below.
                    queryPrep = getInsertStatement(targetConn, statement);
                    long classifierGid = termPropertyGid;
                    String classifierValue = extraClassId;
                    String qualifierName = null;
                    String property_name = null;
                    String property_code = null;
                    String property_id = null;

                    try {
                    // Each qualifier entry in propertyList is eight elements long: "qualifier",
                    // the qualifier name, "termPropTypeName", name, "termPropTypeCode", code,
                    // "termPropTypeId", id. The loop does not break, so every qualifier entry is
                    // handled. Name, code and id found for one entry stay set for later entries
                    // whose markers are absent.
                    for(int j=0; propertyList.size() > j; j++){

              if(((String)propertyList.get(j)).equals("qualifier")){

                 if(((String)propertyList.get(j+2)).equals("termPropTypeName")){
                      property_name=(String)propertyList.get(j+3);
                  }
                  if(((String)propertyList.get(j+4)).equals("termPropTypeCode")){
                      property_code=(String)propertyList.get(j+5);
                  }
                  if(((String)propertyList.get(j+6)).equals("termPropTypeId")){
                      property_id=(String)propertyList.get(j+7);
                  }
                  qualifierName = (String)propertyList.get(j+1);

                  ResultSet rs = null;

                  // The query parameters are the source concept gid, the qualifier name and the
                  // source property name.
                  queryPrep.setLong(1, srcConceptGid);
                  queryPrep.setString(2, qualifierName);
                  queryPrep.setString(3, propertyType);
                  rs = queryPrep.executeQuery();

                  // Each qualifier value returned becomes one term property of the new term, using
                  // that value as the property value.
                  while (rs.next()){
                      extraClassId = rs.getString(1);
                      termPropertyGid = -1;
                         // set up term property type for inserting into
                         // DTS_TERM_PROPERTY_ARCHIVE

                      if(property_name == null || property_name.equals("") ||
                          property_code == null || property_code.equals("") ||
                          property_id == null || property_id.equals("")){
                         // With a blank qualifier name no type can be resolved, so termPropertyGid
                         // stays -1 and nothing is added.
                         if(qualifierName == null || qualifierName.equals("")){
                          }
                            else {
                            termPropertyGid =
                                    getTermPropertyGid(namespaceId, versionGid, qualifierName);
                       }
                      }
                     else {
                         // An existing type of that name must match the given code and id,
                         // otherwise this throws and the qualifier fails.
                         termPropertyGid =
                      getTermPropertyGid(namespaceId, versionGid, property_name, property_code, property_id);
                      }

                      if (termPropertyGid > 0) {
                       // add a property

                        addTermProperty(termGID, termPropertyGid,
                               extraClassId, versionGid);
                        }
                        }

                }
                termPropertyGid = 0;

            }

          }

        catch(SQLException sqle){
          Categories.dataDb().error("Could not add Qualifier: " + qualifierName + " due to SQL error",  sqle);
          throw new SQLException("Could not add Qualifier: " + qualifierName + " due to SQL error");
            }
        finally{
               queryPrep.close();
               termPropertyGid = classifierGid;
               extraClassId = classifierValue;
        }
                        //insert term into DTS_TERM
                        ps3.setLong(1, termGID);
                        ps3.setLong(2, termId);
                        ps3.setString(3, termCode);
                        ps3.setString(4, tmp);
                        ps3.setLong(5, namespaceId);
                        ps3.setString(6, tmp);
                        ps3.setLong(7, termInstGid);
                        ps3.executeUpdate();

                        if (!newValue.equals("")) { // need to store for later overflow processing

                            // Overflow is recorded only for terms created here. A duplicate term
                            // never gains overflow from a later instance.
                            overflowTerms.put(new Long(termGID), newValue);
                        }

// update synonym archive table

                        map.put("CONCEPT_GID", new Long(srcConceptGid));
                        map.put("TERM_GID", new Long(termGID));
                        map.put("PREFERRED_TERM_FLAG", preferredFlag);

                        synArchTable.buildTable(ps2, map);
                        }

                    // count is tested before it is incremented, so commits happen after the 1st,
                    // 1001st, 2001st ... instance, and the logged figure is the incremented count.
                    // Duplicates that were skipped still count.
                    if (count++ % 1000 == 0) {
                        Categories.dataDb().info("createDTS_TERM_ACHIVE: result " +
                            count + " " +
                            ( (System.currentTimeMillis() - beg) / 1000) +
                            " secs");
                        targetConn.commit();
                    }

                } //property

            }

        // add overflow terms

        Iterator over = overflowTerms.keySet().iterator();

          while (over.hasNext()) {

              long termId = ((Long) over.next()).longValue();
              String str = (String) overflowTerms.get(new Long(termId));
              // Order qualifiers restart at 1 for every term.
              order = 1; // reset
              addTruncatedTermProperty(str, termId,
                                       namespaceId, versionGid);
              }
          overflowTerms.clear();

             ps.close();
             ps3.close();
             ps1.close();
             ps2.close();
             // Closes the batch with a final commit before the association type base table is
             // built.
             targetConn.commit();

    // update ASSOCIATION_TYPE table
    asscTable.buildTable("DTS_ASSOCIATION_TYPE", map);
    }

/**
 * Delete property instances from
 * DTS_INDEXABLE_CONCEPT_PROPERTY or
 * DTS_SEARCHABLE_CON_PROP classes and related tables. Also delete property definitions from
 * DTS_PROPERTY_TYPE(_ARCHIVE)
 * @param deletedPropOriginalGids a Vector of Long property_gids used for deletion
 * @throws SQLException
 */

    private void deletePropertyInstances(Vector deletedPropOriginalGids) throws
        SQLException {

        // delete from instance tables on property_gid

        boolean isIndexableDeleted = false;
        boolean isSearchableDeleted = false;

        // drop indexes on the property tables before the first delete from them
        // and recreate them after all deletions.
        for (int i = 0; i < deletedPropOriginalGids.size(); i++) {

            long propGid = ((Long) deletedPropOriginalGids.elementAt(i)).
                longValue();

            // determine if property to be deleted is one of DTS_INDEXABLE, DTS_SEARCHABLE
            // property tables or BIG_CONCEPT_PROP.

            String valueSize = getSingleString(targetConn, "DTS_PROPERTY_TYPE",
                "value_size", "type_gid",
                String.valueOf(propGid));

            if (valueSize.equalsIgnoreCase("I")) {
                // Indexes of each property table pair are dropped once, before the first delete
                // from them.
                if (!isIndexableDeleted) { // drop indexes on property tables before deletion
                    createIndexes("DTS_INDEXABLE_CONCEPT_PROPERTY", targetConn, false);
                    createIndexes("DTS_INDEXABLE_CON_PROP_ARCHIVE", targetConn, false);
                    isIndexableDeleted = true;
                }
                Categories.dataDb().info("Deleting indexable property instances converted to terms .. ");
                // Qualifier rows must be deleted before the instance rows: the subquery reaches
                // them through the instance table, so once the instances are gone nothing matches.
                // The archive qualifier table is matched through DTS_INDEXABLE_CON_PROP_ARCHIVE, so
                // its delete likewise precedes the archive instance delete.
                execDeletePropQualInstances("DTS_INDEXABLE_CONCEPT_PROPERTY",
                    "DTS_QUALIFIED_INDEX_CON_PROP", propGid); // delete qualifier instances from base table
                execDeletePropQualInstances("DTS_INDEXABLE_CON_PROP_ARCHIVE",
                    "DTS_QUAL_INDEX_CON_PROP_ARCH", propGid); // delete qualifier instances from archive table
                execDeletePropInstances("DTS_INDEXABLE_CONCEPT_PROPERTY",
                    propGid); // from base table
                execDeletePropInstances("DTS_INDEXABLE_CON_PROP_ARCHIVE",
                    propGid); // from archive table
            }
            else if (valueSize.equalsIgnoreCase("S")) {
                if (!isSearchableDeleted) {
                  createIndexes("DTS_SEARCHABLE_CON_PROP", targetConn, false);
                  createIndexes("DTS_SEARCHABLE_CON_PROP_ARCH", targetConn, false);
                 isSearchableDeleted = true;
                }
                Categories.dataDb().info("Deleting indexable property instances converted to terms .. ");
                execDeletePropQualInstances("DTS_SEARCHABLE_CON_PROP",
                    "DTS_QUALIFIED_SEARCH_CON_PROP", propGid); // delete qualifier instances
                execDeletePropQualInstances("DTS_SEARCHABLE_CON_PROP_ARCH",
                    "DTS_QUAL_SEARCH_CON_PROP_ARCH", propGid);
                execDeletePropInstances("DTS_SEARCHABLE_CON_PROP", propGid); //base
                execDeletePropInstances("DTS_SEARCHABLE_CON_PROP_ARCH", propGid); //archive
            }

            // delete property definitions on type_gid

            deletePropDefStmt(propGid); // base
            deletePropDefArchStmt(propGid); //archive
        }

// recreate the indexes dropped before deletion
        if (isIndexableDeleted) {
            // Indexes are rebuilt once, after every gid has been deleted.
            createIndexes("DTS_INDEXABLE_CONCEPT_PROPERTY",
                targetConn, true);
            createIndexes("DTS_INDEXABLE_CON_PROP_ARCHIVE",
                targetConn, true);
        }
        if (isSearchableDeleted) {
            createIndexes("DTS_SEARCHABLE_CON_PROP", targetConn, true);
            createIndexes("DTS_SEARCHABLE_CON_PROP_ARCH", targetConn, true);

        }
    }

    /**
     * Delete property instances from DTS_(INDEXABLE/SEARCHABLE)_PROPERTY at table = table
     * and propertyGid = propertyGid.
     * @param table the name of the table to delete property instances from
     * @param propertyGid the property_gid of the instances to delete from table
     * @throws SQLException
     */
    private void execDeletePropInstances(String table, long propertyGid) throws SQLException {

        String deletePropStatement =
            "delete from " + table + " where property_gid = " + propertyGid;

        Statement sqlSt = targetConn.createStatement();

        int deletedCt = sqlSt.executeUpdate(deletePropStatement);

        // The name is looked up only for logging. The definition still exists here because
        // definitions are deleted after the instances.
        if (deletedCt > 0) {
            String propName =  getSingleString(targetConn, "DTS_PROPERTY_TYPE", "name", "type_gid",
                String.valueOf(propertyGid));

            Categories.dataDb().info("Deleted " + deletedCt +
                " property instances from " + table + " having property name = '" + propName +
                "' [property_gid = " + propertyGid + "]");
        }
        sqlSt.close();
    }

    /**
     * Delete qualifier property instances from qualTable whose concept_property_iid
     * belongs to instances in table with property_gid = propertyGid.
     * @param table the property instance table
     * @param qualTable the name of the table to delete qualifier property instances from
     * @param propertyGid the property_gid of the instances in table
     * @throws SQLException
     */
    private void execDeletePropQualInstances(String table, String qualTable, long propertyGid) throws SQLException {

               // For property gid 5 this deletes qualifier rows whose concept_property_iid belongs
               // to an instance in table with property_gid = 5.
               String qualDeletePropStatement =
               "delete\n" +
               "from " + qualTable + "\n" +
               "where concept_property_iid\n" +
               "in (\n" +
               "\tselect i.concept_property_iid\n" +
               "\tfrom "+qualTable+" q, "+table+" i\n" +
               "\twhere \n" +
               "\tq.concept_property_iid = i.concept_property_iid\n" +
               "\tand i.property_gid = " + propertyGid +"\n" +
               ")";

        Statement sqlSt = targetConn.createStatement();

        int deletedCt = sqlSt.executeUpdate(qualDeletePropStatement);

        if (deletedCt > 0) {
             String propName =  getSingleString(targetConn, "DTS_PROPERTY_TYPE", "name", "type_gid",
                String.valueOf(propertyGid));
            Categories.dataDb().info("Deleted " + deletedCt +
                " qualifier property instances from " + qualTable + " having property name = '" + propName +
                "' [property_gid = " + propertyGid + "]");
        }
        sqlSt.close();
    }

    /**Delete property definitions from DTS_PROPERTY_TYPE with
     * type_gid = propertyGid.
     * @param propertyGid type_gid of rows to delete from DTS_PROPERTY_TYPE
     * @throws SQLException
     */
    private void deletePropDefStmt(long propertyGid) throws SQLException {
        Categories.dataDb().info("Cleaning property definitions in base .. ");
        if (deletePropDefSt == null)
        deletePropDefSt =
            targetConn.
            prepareStatement("delete from  DTS_PROPERTY_TYPE where type_gid = ? ");

        deletePropDefSt.setLong(1, propertyGid);

        deletePropDefSt.executeUpdate();
    }

    /**Delete property definitions from DTS_PROPERTY_TYPE_ARCHIVE with
     * type_gid = propertyGid.
     * @param propertyGid type_gid of rows to delete from
     * DTS_PROPERTY_TYPE_ARCHIVE
     * @throws SQLException
     */
    private void deletePropDefArchStmt(long propertyGid) throws SQLException {
        Categories.dataDb().info("Cleaning property definitions in archive .. ");
        if (deletePropDefArchSt == null)
        deletePropDefArchSt =
            targetConn.
            prepareStatement(
            "delete from  DTS_PROPERTY_TYPE_ARCHIVE where type_gid = ? ");

        deletePropDefArchSt.setLong(1, propertyGid);

        deletePropDefArchSt.executeUpdate();
    }

    /**
     * Given a List of List validate synonym params with respect to database and
     * each list is identified in the following sequence:
     * <p>
     * source namespace,<br>
     * property name,<br>
     * preferred term,<br>
     * [classifier,<br>
     * classifier ident] .
     * <p>
     * Each member of list is added to synonym list to pass on for processing as a synonym if validation checks succeed.
     *
     * @param synonyms List of source namespace, property name, preferred_term
     *
     * @throws SQLException if validation fails.
     */

    public void validateSynonym(List synonyms) throws SQLException {

        // Each call replaces the list, so only the last validated set is built.
        synonymList = new ArrayList();
        for (int i = 0; i < synonyms.size(); i++) {

            List synList = (List) synonyms.get(i);

            String srcNameSpace = (String) synList.get(0);
            String srcProperty = (String) synList.get(1);
            String preferredTerm = (String) synList.get(2);
            String extraClassifier = "";
            String extraClassifierId = "";
            // Each inner list is: namespace name, property name, preferred flag, and optionally a
            // classifier with its id. The classifier pair is read only when there are at least
            // five entries, so a four-entry list ignores its fourth element.
            if (synList.size() >= 5) {
                extraClassifier = (String) synList.get(3);
                extraClassifierId = (String) synList.get(4);
            }

            // set up namespace if required
            int namespaceId = -1;
            // The namespace name is quoted with quoteLiteral before being placed into the lookup
            // condition.
            namespaceId = getSingleInt(targetConn, "DTS_NAMESPACE", "id", "name",
                quoteLiteral(srcNameSpace));
            long versionGid = getVersionGid(version, namespaceId);

            long gid;
            // Boolean.valueOf is true only for "true" in any case. Any other text, including null,
            // means non-preferred.
            boolean preferred = Boolean.valueOf(preferredTerm);

            // validate synonym params. Present processing for single and multi-valued props
            gid = getSingleLong(targetConn, "DTS_PROPERTY_TYPE", "type_gid", "name",
                quoteLiteral(srcProperty) + " and namespace_id = " + namespaceId);

            // A preferred synonym must be single-valued, otherwise checkMultiProperty throws. The
            // whole inner list is passed on as the property list scanned by updateTerm.
            if (preferred) {

           //check multi-valued preferred term by getting count for concepts in property instance
           // table where property gid and count them

                if (checkMultiProperty(srcProperty, gid)) {
                  // ok to include as synonym to process. Otherwise skip
                 synonymList.add( new DBAdminArg("", -1,
                 srcNameSpace, namespaceId, versionGid, gid,
                 srcProperty, -1l, "", preferredTerm, extraClassifier,
                 extraClassifierId, "", "", -1,
                 null, null, null, -1, null, null, null, synList));
            }
            }

            else {//non-preferred
           // ok for nonpreferred and, conversely, to be single-valued property
           synonymList.add(new DBAdminArg("", -1,
                                           srcNameSpace, namespaceId, versionGid,
                                           gid, srcProperty, -1l, "", preferredTerm, extraClassifier,
                                           extraClassifierId, "", "", -1,
                                           null, null, null, -1, null, null, null, synList));
            }
        }
    }

    /**
     * Wraps a value in single quotes as an SQL string literal, doubling any
     * single quotes it contains.
     */
    private static String quoteLiteral(String value) {
        if (value == null) {
            return "'" + value + "'";
        }
        // Doubling quotes keeps the name a single literal: O'Brien becomes 'O''Brien'. A null
        // value becomes the text 'null' through string concatenation.
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Return the validated list of synonyms to build for TERM_ARCHIVE.
     */
    protected static List getSynonymList() {
        return synonymList;
    }

     /**
      * Utility method called by validateSynonym to check whether target property is single or multi-valued property
      * @param srcProperty the property to check
      * @param gid the gid of the property from DTS_PROPERTY_TYPE.
      * @throws SQLException if number of occurrences of property != count of distict concepts from property table range.
      * @return true if singled-valued, false if no count could be read.
      *
      */
   private static boolean checkMultiProperty(String srcProperty, long gid) throws SQLException {

            String valueSize = getSingleString(targetConn, "DTS_PROPERTY_TYPE",
                "value_size", "type_gid",
                String.valueOf(gid));

            // get concepts count, verify anything in database - if not, error
            // if all distinct, then can convert to TERM, otherwise no...

            Statement ps = targetConn.createStatement();
            String table = (String) rangeMap.get(valueSize);
            ResultSet rs = ps.executeQuery(
                "select count(*) from " + table + " where property_gid = " + gid);

            int count = -1;
            while (rs.next()) {

                count = rs.getInt(1);
            }
            // -1 remains only when the count query returns no row at all.
            if (count == -1) {
                return false; // nothing on table
            }
            rs.close();

            // get distict concept_gid count and compare...

            rs = ps.executeQuery(
                "select count(distinct concept_gid) from " + table + " where property_gid = " + gid);

            // Equal counts mean no concept has two instances. For example, rows for concepts 10,
            // 10 and 11 give 3 against 2 and are rejected. An empty property gives 0 against 0 and
            // is accepted.
            int distinct_count = -1;
            while (rs.next()) {

                distinct_count = rs.getInt(1);
            }

            // now compare

            if (count != distinct_count) { // multievaluated

                rs.close();
                ps.close();
                throw new SQLException(srcProperty + " cannot be perferred term " +
                     "due to multi-valued concept");
            }

            else {
                rs.close();
                ps.close(); // get rid of statement before exiting
                return true;
            }
        }

        /**
         * Extract text not already indexed (we'll shorten property value that was already indexed).
         *
         * We handle this by adding a property to the term with the Overflow Order qualifier.
         * There is a property, Overflow, that is defined to hold the text that has
         * been truncated. An order qualifier is used to tell the text from the first
         * property, second property, etc..Within each property, the order of the characters
         * are kept according to the order of the text value in the source property.
         * The idea is to assign an order number for each substring of the overflow as a qualifier. For example:
         *
         * <p>
         * PROPERTY (Overflow)<br>
         *  VALUE = abc;    QUALIFIER VALUE = 1<br>
         *  VALUE = de;     QUALIFIER VALUE = 2<br>
         *  VALUE = up;     QUALIFIER VALUE = 3<br>
         *
         * @param newValue
         * @param termGid
         * @param namespaceId
         * @param versionGid
         * @throws SQLException
         */
    private void addTruncatedTermProperty(String newValue, long termGid,
                                          int namespaceId, long versionGid) throws
        SQLException {

        // get property gid


        overflow_gid = getTermPropertyGid(namespaceId, versionGid,
                                          OVERFLOW_STR);


        // get qualifier gid - create one if not present for target namespace

        qualifierGid = getQualifierGid(namespaceId, versionGid,
                                       OVERFLOW_ORDER_STR);

        // Overflow is stored in chunks of at most 749 characters, one term property each, with one
        // order qualifier per chunk. For example, 1600 characters become 749 (order 1), 749 (order
        // 2) and 102 (order 3). Recursion depth equals the number of chunks.
        int size = newValue.length();
        String val = newValue;
        String temp = "";
        if (size > INDEXABLE_PROPERTY_SIZE) {

            String overflow = newValue.substring(
                INDEXABLE_PROPERTY_SIZE,
                size);
            val = newValue.substring(0,
                                     INDEXABLE_PROPERTY_SIZE);

            temp = overflow;
        }
        long properGid = addTermProperty(termGid, overflow_gid, val, versionGid);

        // now add a qualifer

        addQualifiedTermProperty(properGid, "" + (order++), versionGid);
        if (!temp.equals("")) {
            addTruncatedTermProperty(temp, termGid, namespaceId, versionGid);

        }
    }

    /**
     * gets a qualifier gid. If the qualifier type is not present then it is created.
     * used for storing an overflow's order as a term property qualifier.
     * @param namespaceId
     * @param versionGid
     * @throws SQLException
     */
    private long getQualifierGid(int namespaceId,
                                 long versionGid, String qualifierName) throws
        SQLException {

        // The lookup and creation run only while no gid is cached for this namespace.
        if (qualifierGid < 0 || qualifierNamespaceId != namespaceId) {
            qualifierGid = -1;
            qualifierNamespaceId = namespaceId;
            Statement st = targetConn.createStatement();
            PreparedStatement nameSt = targetConn.prepareStatement(
                "select TYPE_GID from DTS_QUALIFIER_TYPE where name = ? and namespace_id = ?");
            nameSt.setString(1, qualifierName);
            nameSt.setInt(2, namespaceId);
            ResultSet rs = nameSt.executeQuery();

            while (rs.next()) {
                qualifierGid = rs.getLong(1);
     }

            rs.close();
            nameSt.close();
            if (qualifierGid < 0) { // nothing on table

                int maxId = -1;

                // get max id for qualifiers for this namespace

                st.close();
                st = targetConn.createStatement();
                rs = st.executeQuery(
                    "select max(id) from dts_qualifier_type where namespace_id = " +
                    namespaceId);
                while (rs.next()) {
                    // max(id) over no rows still returns one row holding NULL, which getInt reads
                    // as 0, so the first qualifier type gets id 1. The maxId < 0 branch is taken
                    // only when no row comes back at all.
                    maxId = rs.getInt(1);
        }
                rs.close();
                if (maxId < 0) {
                    maxId = 1;} // first qualifier type option
                else { // one more type for qualifier
                    maxId += 1;
        }
                // create qualified term property type row

                long instGid = getGlobalUniqueInstanceIdentifier(nameSpaceId,
                    tableName);
                // The type gid is derived from the namespace and the new id.
                qualifierGid = GidGenerator.getGID(namespaceId,
                    maxId);

                PreparedStatement ps =
                    targetConn.prepareStatement(
                    "insert into dts_qualifier_type_archive values " +
                    "(?,?,?,?,?,?,?,?,?)");

                ps.setLong(1, instGid);
                ps.setLong(2, versionGid);
                ps.setLong(3, getNotRetiredVersionGID());

                //DTS_QUALIFIER_TYPE table params:
                ps.setLong(4, qualifierGid); // type_gid
                ps.setLong(5, maxId); // id
                ps.setString(6, "C" + maxId); // code -- ie, C1, C2, etc per qualifier type added
                ps.setString(7, qualifierName); // Overflow Order
                ps.setInt(8, namespaceId); // namespace_id
                ps.setString(9, "TP"); // qualify_target

                ps.executeUpdate();
                ps.close();

        // The base row is written after the archive row and takes the archive instance gid as its
        // last column.
        ps = targetConn.prepareStatement(
             "insert into dts_qualifier_type values " +
             "(?,?,?,?,?,?,?)");

        ps.setLong(1, qualifierGid); // type_gid
            ps.setLong(2, maxId); // id
            ps.setString(3, "C"+maxId);
            ps.setString(4, qualifierName);
            ps.setInt(5, namespaceId); // namespace_id
            ps.setString(6, "TP"); // qualify_target
        ps.setLong(7, instGid);

                ps.executeUpdate();
        ps.close();

                Categories.dataDb().
                    info("Added qualifier [" + qualifierName +
                         "] for namespaceId = " +
                         namespaceId);

    }

        st.close();
        }
        return qualifierGid;
    }

    /**
     * Overloaded version to account for qualifier properties.
     * Returns the gid of the named property type, creating it with the given
     * code and id in DTS_PROPERTY_TYPE(_ARCHIVE) if not present.
     * @param namespaceId the namespace id for the property
     * @param versionGid
     * @throws SQLException if the property type exists with a different code or id
     */

    private long getTermPropertyGid(int namespaceId,
                                    long versionGid, String propertyType,
                                    String code, String id) throws
        SQLException {

        long typeGid = -1;
        String propertyCode = null;
        long propertyId = 0;

        // id must parse as an int, otherwise NumberFormatException is thrown before any query.
        int iid = (new Integer(id)).intValue();
        if (typeGid < 0) {
            PreparedStatement st = targetConn.prepareStatement(
                "select TYPE_GID, ID, CODE from DTS_PROPERTY_TYPE where name = ? and namespace_id = ?");
            st.setString(1, propertyType);
            st.setInt(2, namespaceId);
            ResultSet rs = st.executeQuery();

            while (rs.next()) {
                typeGid = rs.getLong(1);
                propertyId = rs.getLong(2);
                propertyCode = rs.getString(3);
                // Any row of the same name with a different id or code aborts. A matching row is
                // reused.
                if((iid != propertyId) || !(propertyCode.equals(code))){

                    Categories.dataDb().
                    error("A property type with name: " +
                          propertyType +
                          " already exists with a different code and/or id");
                    rs.close();
                    st.close();
                    throw new SQLException("A property type with name: " +
                          propertyType +
                          " already exists with a different code and/or id");
                }
        }
            rs.close();
            if (typeGid < 0) { // nothing on table

           long instGid = getGlobalUniqueInstanceIdentifier(nameSpaceId,
                   tableName);
            // The type gid is derived from the namespace and the caller's id, not from the highest
            // id in use.
            typeGid = GidGenerator.getGID(namespaceId, iid);

            PreparedStatement ps =
                    targetConn.prepareStatement(
                    "insert into DTS_PROPERTY_TYPE_ARCHIVE values " +
                    "(?,?,?,?,?,?,?,?,?,?,?)");

            ps.setLong(1, instGid);
            ps.setLong(2, versionGid);
            ps.setLong(3, getNotRetiredVersionGID());
            ps.setLong(4, typeGid); // type_gid
            ps.setLong(5, iid); // id
            ps.setString(6, code); // code
            ps.setString(7, propertyType); // property name
            ps.setInt(8, namespaceId); // namespace_id
            ps.setString(9, "I"); // storage type -- INDEXABLE, code = I
            ps.setString(10, "T"); // content type = TEXT
            ps.setString(11, "F"); // IS_MULTI_VALUED FLAG -- default is FALSE
            ps.executeUpdate();
                ps.close();

        ps = targetConn.prepareStatement(
             "insert into DTS_PROPERTY_TYPE values " +
             "(?,?,?,?,?,?,?,?,?)");

        ps.setLong(1, typeGid); // type_gid
        ps.setLong(2, iid); // id
        ps.setString(3, code);
            ps.setString(4, propertyType);
            ps.setInt(5, namespaceId); // namespace_id
            ps.setString(6, "I"); // storage type -- INDEXABLE, code = I
            ps.setString(7, "T"); // content type = TEXT
            ps.setString(8, "F"); // IS_MULTI_VALUED FLAG -- default is FALSE
        ps.setLong(9, instGid);

                ps.executeUpdate();
        ps.close();

                Categories.dataDb().
                    info("Added property [overflow] for namespaceId = " +
                         namespaceId);

    }
        st.close();
        }
        return typeGid;
    }

    private long getTermPropertyGid(int namespaceId,
                                    long versionGid, String propertyType) throws
        SQLException {
        long typeGid = -1;
        if (typeGid < 0) {
            Statement st = targetConn.createStatement();
            PreparedStatement nameSt = targetConn.prepareStatement(
                "select TYPE_GID from DTS_PROPERTY_TYPE where name = ? and namespace_id = ?");
            nameSt.setString(1, propertyType);
            nameSt.setInt(2, namespaceId);
            ResultSet rs = nameSt.executeQuery();

            // If several rows share the name, the last one read wins.
            while (rs.next()) {
                typeGid = rs.getLong(1);
    }
            rs.close();
            nameSt.close();
            if (typeGid < 0) { // nothing on table

                int maxId = -1;

                // get max id for property types for this namespace

                rs = st.executeQuery(
                    "select max(id) from DTS_PROPERTY_TYPE where namespace_id = " +
                    namespaceId);
                while (rs.next()) {
                    // As with qualifiers, an empty namespace reads NULL as 0 here, so the new type
                    // gets id 1. Otherwise it gets the highest id plus one, with code "C" plus
                    // that id, e.g. max 7 gives id 8 and code C8.
                    maxId = rs.getInt(1);
        }
                rs.close();
                if (maxId < 0) {
                    maxId = 1;} // first property type
                else { // one more property type
                    maxId += 1;
        }
                // create term property type row

                long instGid = getGlobalUniqueInstanceIdentifier(nameSpaceId,
                    tableName);
                // The type gid is derived from the namespace and the new id.
                typeGid = GidGenerator.getGID(namespaceId, maxId);

                // create property type

                PreparedStatement ps =
                    targetConn.prepareStatement(
                    "insert into DTS_PROPERTY_TYPE_ARCHIVE values " +
                    "(?,?,?,?,?,?,?,?,?,?,?)");

                ps.setLong(1, instGid);
                ps.setLong(2, versionGid);
                ps.setLong(3, getNotRetiredVersionGID());
                ps.setLong(4, typeGid); // type_gid
                ps.setLong(5, maxId); // id
                ps.setString(6, "C" + maxId); // code
                ps.setString(7, propertyType); // property name
                ps.setInt(8, namespaceId); // namespace_id
                ps.setString(9, "I"); // storage type -- INDEXABLE, code = I
                ps.setString(10, "T"); // content type = TEXT
                ps.setString(11, "F"); // IS_MULTI_VALUED FLAG -- default is FALSE
                ps.executeUpdate();

                ps.close();

                ps = targetConn.prepareStatement(
                    "insert into DTS_PROPERTY_TYPE values " +
                    "(?,?,?,?,?,?,?,?,?)");

                ps.setLong(1, typeGid); // type_gid
                ps.setLong(2, maxId); // id
                ps.setString(3, "C" + maxId);
                ps.setString(4, propertyType);
                ps.setInt(5, namespaceId); // namespace_id
                ps.setString(6, "I"); // storage type -- INDEXABLE, code = I
                ps.setString(7, "T"); // content type = TEXT
                ps.setString(8, "F"); // IS_MULTI_VALUED FLAG -- default is FALSE
                ps.setLong(9, instGid);

                ps.executeUpdate();
                ps.close();

                Categories.dataDb().
                    info("Added property [overflow] for namespaceId = " +
                         namespaceId);

            }
            st.close();
        }
        return typeGid;


    }


    /**
     * Inserts a term property record in DTS_TERM_PROPERTY_ARCHIVE.
     * @param termGid
     * @param propertyGid
     * @param value
     * @param versionGid
     * @return the gid of the new term property
     * @throws SQLException
     */

    private long addTermProperty(long termGid, long propertyGid,
        String value, long versionGid) throws SQLException {

        // Two identifiers are drawn: one for the archive row instance and one for the term
        // property, which is returned so qualifiers can refer to it.
        long instGid = getGlobalUniqueInstanceIdentifier(nameSpaceId,
            tableName);

        // gid of the new term property

        long termPropertyGid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

        // Prepared on first use only.
        if (termPropPs == null) {
            termPropPs= targetConn.prepareStatement(
                "insert into DTS_TERM_PROPERTY_ARCHIVE values " +
                "(?,?,?,?,?,?,?)");

        }

        // base table

        termPropPs.setLong(1, instGid);
        termPropPs.setLong(2, versionGid);
        termPropPs.setLong(3, getNotRetiredVersionGID());

        termPropPs.setLong(4, termPropertyGid);
        termPropPs.setLong(5, termGid);
        termPropPs.setLong(6, propertyGid);
        termPropPs.setString(7, value);
        termPropPs.executeUpdate();

        return termPropertyGid;
    }

        /**
         * Inserts a qualifier for a term property in DTS_QUAL_TERM_PROP_ARCHIVE.
         * @param termPropertyGid
         * @param value
         * @param versionGid
         * @throws SQLException
         */

    private void addQualifiedTermProperty(long termPropertyGid, String value,
        long versionGid) throws SQLException {

        long instGid = getGlobalUniqueInstanceIdentifier(nameSpaceId,
            tableName);
        long qualifiedGid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

        PreparedStatement ps = targetConn.prepareStatement(
            "insert into DTS_QUAL_TERM_PROP_ARCHIVE values " +
            "(?,?,?,?,?,?,?)");

        // base table

        ps.setLong(1, instGid);
        ps.setLong(2, versionGid);
        ps.setLong(3, getNotRetiredVersionGID());
        ps.setLong(4, qualifiedGid);
        ps.setLong(5, termPropertyGid);
        // qualifierGid must already be resolved by getQualifierGid. addTruncatedTermProperty does
        // this before calling here.
        ps.setLong(6, qualifierGid);
        ps.setString(7, value);
        ps.executeUpdate();
        ps.close();

    }

}
