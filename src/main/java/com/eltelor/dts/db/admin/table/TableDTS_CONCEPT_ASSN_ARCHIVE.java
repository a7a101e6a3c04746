/*
 * Builds the concept association archive table by turning matching property values into mapping
 * associations between concepts. validateMapping must run first: it resolves each input row's
 * namespaces, version and property types into the static mappingList. buildTable turns off
 * constraints and drops indexes, then walks mappingList. For each entry it groups source concepts
 * by their source-property values, and addMappings finds target concepts whose target property
 * holds the same value. addMappings inserts one archive row per distinct source-target pair and
 * can delete the matched properties. The association type is written to the archive type table
 * before the rows and to the base type table after the final commit; cleanup closes the shared
 * delete statements and syncs sequences.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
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

public class TableDTS_CONCEPT_ASSN_ARCHIVE extends DTSBaseTable {
    
    /**
     * Archive IID of the first row this instance inserts; stays Long.MAX_VALUE until a row is
     * inserted. Because it is static, a later instance overwrites it on its own first insert.
     */
    public static long startingIID = Long.MAX_VALUE;
    /**
     * Cleared after the first insert, so startingIID is set only once per instance.
     */
    private boolean first = true;
    /**
     * Maps each inserted association IID (Long) to a Vector of the source values that produced it.
     * Replaced by a new map at the start of every addMappings call, so after buildTable it holds
     * only the last mapping's entries.
     */
    public static Map assoIIDValueMap;
    /**
     * Filled by validateMapping and read by buildTable; being static, it is shared by all
     * instances.
     */
    protected static List mappingList; //List of DBAdminArg
    /**
     * Created fresh in buildTable; addMappings records the association type through it before any
     * rows are inserted.
     */
    private TableDTS_ASSOCIATION_TYPE_ARCHIVE asscArchTable;
    /**
     * Created fresh in buildTable; receives the association type only after the mapping rows are
     * committed.
     */
    private TableDTS_ASSOCIATION_TYPE asscTable;

    /**
     * Last statement returned by getDeletePropStmt, kept so cleanup can close it.
     */
    private PreparedStatement deletePropSt = null;
    /**
     * Last statement returned by getDeletePropArchStmt, kept so cleanup can close it.
     */
    private PreparedStatement deletePropArchSt = null;
    
    public TableDTS_CONCEPT_ASSN_ARCHIVE() throws SQLException {
    }

    public void createTable(String tableName) throws SQLException {
        createTableWithSequence(tableName);        
    }    

    /**
     * Builds only when namespaceType is "O", compared without regard to case; any other type
     * returns false.
     */
    protected boolean isOKToBuild(String tablename) throws SQLException {
        if (!namespaceType.equalsIgnoreCase("O")) {
            return false;
        }
        return true;
    }
    
    /**
     * Creates indexes on the association, from-concept and to-concept columns, passing hasSeq
     * through; does nothing when skipConstraints() is true.
     */
    protected void createIndex(boolean hasSeq) throws SQLException {
        if (!skipConstraints()) {
            SQL.createIndex(targetConn, "CON_ASSN_ARCH_ASSO_GID_IDX",
                    "DTS_CONCEPT_ASSN_ARCHIVE(ASSOCIATION_GID)", hasSeq);
            SQL.createIndex(targetConn, "CON_ASSN_ARCH_FROM_CON_IDX",
                    "DTS_CONCEPT_ASSN_ARCHIVE(FROM_CONCEPT_GID)", hasSeq);
            SQL.createIndex(targetConn, "CON_ASSN_ARCH_TO_CON_IDX",
                    "DTS_CONCEPT_ASSN_ARCHIVE(TO_CONCEPT_GID)", hasSeq);
        }
    }
    
    /**
     * Drops indexes through the three statements the dao holds for this table under
     * DROP_TABLE_INDEX1 to 3; skipped under the same condition as createIndex.
     */
    protected void dropIndex(String tabName) throws SQLException {
        if (!skipConstraints()) {
            String sqlStmt = dao.getStatement(tabName, "DROP_TABLE_INDEX1");
            dao.dropIndex(targetConn, sqlStmt);
            sqlStmt = dao.getStatement(tabName, "DROP_TABLE_INDEX2");
            dao.dropIndex(targetConn, sqlStmt);
            sqlStmt = dao.getStatement(tabName, "DROP_TABLE_INDEX3");
            dao.dropIndex(targetConn, sqlStmt);            
        }
    }
      

    /**
     * Constraints are turned off and indexes dropped before the bulk inserts, and restored only
     * after every mapping entry is processed. cleanup runs in finally, so it runs even when a
     * mapping fails.
     */
    protected void buildTable(String tabName) throws SQLException {
        try {
            tableName = tabName;
            long start = System.currentTimeMillis();
            asscArchTable = new TableDTS_ASSOCIATION_TYPE_ARCHIVE();
            asscTable = new TableDTS_ASSOCIATION_TYPE();
            enableConstraints(tableName, targetConn, false);
            dropIndex(tableName);
            
            // mappingList must already have been filled by validateMapping.
            int n = mappingList.size();
            for (int i=0; i<n; i++) {
                DBAdminArg arg = (DBAdminArg)mappingList.get(i);
                int sourceNameSpaceId = arg.sourceNameSpaceId;
                int targetNameSpaceId =  arg.targetNameSpaceId;
                long versionGID = arg.versionId;
                long sourcePropertyGID = arg.sourcePropertyId;
                String sourceProperty = arg.sourceProperty;
                long targetPropertyGID = arg.targetPropertyId;
                String targetProperty = arg.targetProperty;
                String sourceNameSpaceName = arg.sourceNameSpace;
                String targetNameSpaceName = arg.targetNameSpace;
                String deleteSource = arg.deleteSourceProperty;
                String deleteTarget = arg.deleteTargetProperty;
                int assosicationType = arg.associationNameSpaceId;
                String associationName = arg.newAssociationName;
                String reuse = arg.reuseAssociation; 
                String code = arg.newAssociationCode;
                int id = arg.newAssociationId;
                String connect = arg.newAssociationConnects;
                String category = arg.newAssociationPurpose;
                String inverseName = arg.newAssociationInverseName;
                
                // value_size of the source property type is the key into rangeMap, which picks the
                // property table to read the values from.
                String valueType = getSingleString(targetConn, "DTS_PROPERTY_TYPE", "value_size", "name", quoteLiteral(sourceProperty));

                Map conceptList = getConceptsWithProperty(targetConn, sourceNameSpaceId, sourcePropertyGID, valueType);
                
                // A custom association is passed on only when all seven fields are set and id is
                // not -1. Otherwise all of them go as null or -1, which makes addMappings use its
                // default association.
                if (associationName != null && reuse != null &&
                		code != null && id != -1 && connect != null &&
                		category != null && inverseName != null) {
                	addMappings (targetConn, sourceNameSpaceId, conceptList,
                            sourcePropertyGID, sourceProperty, targetPropertyGID, targetProperty, targetNameSpaceId, versionGID,
                            sourceNameSpaceName, targetNameSpaceName,
                            deleteSource, deleteTarget, assosicationType,
                            associationName, reuse, code, id, connect, category, inverseName);
                } else {
                	addMappings (targetConn, sourceNameSpaceId, conceptList,
                			sourcePropertyGID, sourceProperty, targetPropertyGID, targetProperty, targetNameSpaceId, versionGID,
                            sourceNameSpaceName, targetNameSpaceName,
                            deleteSource, deleteTarget, assosicationType,
                            null, null, null, -1, null, null, null);
               }
            }
            enableConstraints(tableName, targetConn, true);
            createIndex(false);
        } finally {
			cleanup();
       }        
    }
    
	/**
	 * Closes the delete statements and synchronizes the sequences.
	 */
	private void cleanup() throws SQLException {
		// Closes the delete statements last handed out by the getDelete helpers, then syncs
		// sequences.
		if (deletePropSt != null)
			deletePropSt.close();
		if (deletePropArchSt != null)
			deletePropArchSt.close();
		synchAllSequences();
	}
    
    /**
     * Reads concept_gid, value and concept_property_iid for propId from the table rangeMap gives
     * for valueType. Returns a Map from concept gid (Long) to a Vector of DTSProperty. For
     * example, rows (10,"A",1), (10,"B",2) and (11,"A",3) give {10:[A,B], 11:[A]}. nameSpaceId is
     * used only in the log message.
     */
    private Map getConceptsWithProperty(Connection conn, int nameSpaceId, long propId, String valueType) throws SQLException {
        Statement st = conn.createStatement();
        try {
        String tableName = (String)rangeMap.get(valueType);
        ResultSet rs = st.executeQuery("select concept_gid, value, concept_property_iid from "+tableName+" where property_gid = "+propId);
        List list = new ArrayList();
        Map map = new HashMap();
        while (rs.next()) {
            long from = rs.getLong(1);
            String value = rs.getString(2);
            long conceptPropertyIId = rs.getLong(3);
            DTSProperty property = new DTSProperty (conceptPropertyIId, from, propId, value, tableName);
            // A concept with a multi-valued property gets one DTSProperty per value in the same
            // Vector; the put re-stores that same Vector.
            if (map.containsKey(new Long(from))) {
                Vector v = (Vector)map.get(new Long(from));
                v.add(property);
                map.put(new Long(from), v);
            } else {
                Vector v = new Vector();
                v.add(property);
                map.put(new Long(from), v);
            }
        }
        Categories.dataDb().info("Found ["+map.size()+
        		"] concept matches in namespace["+nameSpaceId+"] having property_gid["+propId+"]");
        rs.close();
        return map;
        } finally {
        st.close();
        }
    }
    
    /**
     * Inserts archive association rows for one mapping entry, with from holding source gid to
     * Vector of DTSProperty. The association type comes first, then rows in ascending source gid
     * order, then batch commits and a final commit. The type is written to the base
     * association-type table at the end. Deletion of matched source or target properties runs only
     * when deleteSource or deleteTarget is "true".
     */
    private void addMappings(
            Connection conn,
            int sourceNamespaceId,
            Map from,
            long sourcePropertyGID,
            String sourceProperty,
            long targetPropertyGID,
            String targetProperty,
            int targetNameSpaceId,
            long versionId,
            String sourceNameSpaceName,
            String targetNameSpaceName,
            String deleteSource, String deleteTarget,
            int associationnameSpaceId, String associationName, String reuse, String code,
            int id, String connect, String category, String inverseName) throws SQLException {
        
        int cnt = 0;
        
        PreparedStatement insertAssnSt = null;
        PreparedStatement findToSt = null;
        PreparedStatement asscArchSt = null;
        PreparedStatement deleteSourceStmt = null;
        PreparedStatement deleteSourceArchStmt = null;
        PreparedStatement deleteTargetStmt = null;
        PreparedStatement deleteTargetArchStmt = null;
        int deleteSourceCount = 0;
        int deleteTargetCount = 0;
        long startTimestamp;
        Map valuesMap;
        
        try {
	        startTimestamp = System.currentTimeMillis();
	        
	        // inserting is two steps: we give matching from-to results based on only the values, so then we have to know the from_concept_gid to add to dts_concept_assn
	        String valueType = getSingleString(targetConn, "DTS_PROPERTY_TYPE", "value_size", "name", quoteLiteral(targetProperty));
	        // Table holding the target property's values, chosen the same way as for the source
	        // property.
	        String tableName = (String)rangeMap.get(valueType);
	        // Target property gid is built into the SQL; only the value is bound per lookup.
	        String findToSql = "select concept_gid, concept_property_iid from " + tableName +
	            " where property_gid = " + targetPropertyGID + " and value = ? ";
	        // Seven parameters in column order: from, association, to, version_in, version_out,
	        // archive_iid, association_iid.
	        insertAssnSt = getInsertStatement(targetConn, "insert into DTS_CONCEPT_ASSN_ARCHIVE ( from_concept_gid, association_gid, to_concept_gid, version_in, version_out, archive_iid, association_iid ) values (?,?,?,?,?,?,?)");
	        findToSt = getInsertStatement(targetConn, findToSql);
	        valuesMap = new HashMap();
	        
	        // Statement owned by this call and closed in finally; passed to
	        // asscArchTable.buildTable with valuesMap.
	        asscArchSt = asscArchTable.getInsertStatement();
	
	        assoIIDValueMap = new HashMap(10000);
	        
	        String name = "";
	        String code1 = "";
	        String reuse1 = "";
	        int id1 = -1;
	        String connect1 = "";
	        String category1 = "";
	        String inverse = "";
	        // Same test as in buildTable. Without a custom association the defaults apply: the
	        // name is "<source> to <target> map" (for example "A to B map"), reuse "true", empty
	        // code, id -1, connect "C", purpose "M" and inverse name "NOT DISPLAYABLE".
	        if (associationName != null && reuse != null &&
            		code != null && id != -1 && connect != null &&
            		category != null && inverseName != null) {
	        	name = associationName;
	            reuse1 = reuse;
	            code1 = code;
	            id1 = id;
	            connect1 = connect;
	            category1 = category;
	            inverse = inverseName;
	        }else {
	        	name = sourceNameSpaceName  + " to " + targetNameSpaceName + " map";
	        	reuse1 = "true";
	        	code1 = "";
	        	id1 = -1;
	        	connect1 = "C";
	        	category1 = "M";
	        	inverse = "NOT DISPLAYABLE";
	        }
	        // valuesMap carries these keys to both association-type tables, and
	        // asscArchTable.buildTable adds "asscGID" to it.
	        valuesMap.put("name", name);
	        valuesMap.put("reuse", reuse1);
	        valuesMap.put("code", code1);
	        valuesMap.put("id", new Integer(id1));
	        valuesMap.put("property", sourceProperty);
	        valuesMap.put("namespaceId", new Integer(associationnameSpaceId));
	        valuesMap.put("versionId", new Long(versionId));
	        valuesMap.put("connect", connect1);
	        valuesMap.put("category", category1);
	        valuesMap.put("inverse_name", inverse);
	        
	        try {
	        	asscArchTable.buildTable(asscArchSt, valuesMap);
	        } catch (Exception e) {
	        	// The error is logged whether or not it is rethrown.
	        	Categories.dataDb().error(e.toString());
	        	if (!valuesMap.containsKey("asscGID")) {
	        		SQLException ex = new SQLException(e.toString());
	        		ex.initCause(e);
	        		throw ex;
	        	}
	        }
	        
	        // Needs asscArchTable.buildTable to have put "asscGID" into valuesMap. An exception
	        // that leaves the key missing is rethrown above; other exceptions are only logged.
	        long associationID = ((Long)valuesMap.get("asscGID")).longValue();
	        long assoIID; //don't create assoIID until mapping uniqueness has been determined
	        
	        // Records the association gid as a string property.
	        setProperty("asscGID",Long.toString(associationID));
	        // Per source concept, maps each target gid to the association IID already inserted for
	        // it. It is cleared for every source concept, so one source-target pair gets only one
	        // row even when several source values match the same target.
	        Map targetHaveBeenMapped = new HashMap();
	        //loop all from concepts
	        Set set = new TreeSet(from.keySet());
	        Iterator iterSource = set.iterator();
	        while (iterSource.hasNext()) { // loop all concepts
	            long sourceGid = ((Long)iterSource.next()).longValue();
	            Vector props = (Vector)from.get(new Long(sourceGid));
	            targetHaveBeenMapped.clear();
	            int propNum  = props.size();
	            for (int i=0; i<propNum; i++) {
	                // Note that for multiple valued properties, 
	                //   multiple one-to-one mappings result
	                DTSProperty prop = (DTSProperty)props.elementAt(i);
	                String value = prop.value;
	                
	                //find related to concepts
	                findToSt.setString(1, value);
	                // One lookup per source value, so a multi-valued property runs one query per
	                // value.
	                ResultSet setRs = findToSt.executeQuery();
	                // Use a map to get rid of any duplicates in the results
	                // due to multiple concept properties in the target namespace
	                // with same values!
	                Map haveBeenMapped = new HashMap();
	                while (setRs.next()) { // loop all possible map targets
	                    long targetGid = setRs.getLong(1);
	                    long targetPropertyIID = setRs.getLong(2);
	                    // Example: source 10 has values "A" and "B", and both match target 20. For
	                    // "A" a row is inserted with IID X, and 20→X and X→["A"] are recorded. For
	                    // "B", target 20 is found, "B" is appended to X's Vector and a duplicate
	                    // is logged, with no second row. A repeated target row within one value
	                    // also lands here, since the target was recorded on its first occurrence.
	                    if (targetHaveBeenMapped.containsKey(new Long(targetGid))) {
	                        Long existingAssoIID = (Long)targetHaveBeenMapped.get(new Long(targetGid));
	                        if(assoIIDValueMap.containsKey(existingAssoIID))
	                        {
	                        	Vector vectorValues = (Vector)assoIIDValueMap.get(existingAssoIID);
	                        	if(!vectorValues.contains(value))
	                        	{	
	                        		vectorValues.add(value);
	                        		assoIIDValueMap.put(existingAssoIID,vectorValues);
	                        	}
		                        else
		                        	Categories.dataDb().info("***Duplicate asso_iid [ "+existingAssoIID+" and value"+value);
	                        }	
		                        
	                        Categories.dataDb().info("***Duplicate association:"+sourceGid+"|"+targetGid);
	                    } else if (!haveBeenMapped.containsKey(new Long(targetGid))){ // make sure each concept appears only once
	                        // Two IIDs are drawn per row, one for archive_iid and one for
	                        // association_iid. Both use the inherited nameSpaceId field and the
	                        // local target table name, not this method's parameters.
	                        long archIID = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
	                        if (first) {
	                        	startingIID = archIID;
	                        	first = false;
	                        }	                        	                        
	                        assoIID = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
	                        insertAssnSt.setLong(1, sourceGid);
	                        insertAssnSt.setLong(2, associationID);
	                        insertAssnSt.setLong(3, targetGid);
	                        insertAssnSt.setLong(4, versionId);
	                        // version_out is the not-retired version of the source namespace.
	                        insertAssnSt.setLong(5, getNotRetiredVersionGID(sourceNamespaceId));
	                        insertAssnSt.setLong(6, archIID);
	                        insertAssnSt.setLong(7, assoIID);
	                        insertAssnSt.executeUpdate();
	                        Vector tmp_value = new Vector();
	        				tmp_value.add(value);
	        				// Each new association starts its value list with the value that
	        				// created it.
	        				assoIIDValueMap.put(new Long(assoIID),tmp_value);	                        
	                        targetHaveBeenMapped.put(new Long(targetGid), new Long(assoIID));
	                        
	                        // If user specified, delete mapped properties
	                        if (deleteSource.equalsIgnoreCase("true")) {
	                            // First clean up the archive table
	                            if (deleteSourceArchStmt == null) {
	                                deleteSourceArchStmt = 
	                                        getDeletePropArchStmt(
	                                        		targetConn, 
	                                        		(String) propBaseArchMap.get(prop.table));
	                            }
	                            // Archive deletions are not counted; only base-table deletions add
	                            // to deleteSourceCount.
	                            deleteSourceArchStmt.setLong(1, prop.conPropIID);
	                            deleteSourceArchStmt.executeUpdate();
	                            
	                            // Now clean up the base table
	                            if (deleteSourceStmt == null) {
	                                deleteSourceStmt = 
	                                        getDeletePropStmt(targetConn, prop.table);
	                            }
	                            deleteSourceStmt.setLong(1, prop.conPropIID);
	                            deleteSourceCount += deleteSourceStmt.executeUpdate();	                            
	                        }	                        
	                        // Target deletion uses the concept_property_iid from the lookup row
	                        // and the target value table.
	                        if (deleteTarget.equalsIgnoreCase("true")) {
	                            if (deleteTargetArchStmt == null) {
	                                deleteTargetArchStmt = 
	                                		getDeletePropArchStmt(
	                                				targetConn, 
	                                				(String) propBaseArchMap.get(tableName));
	                            }
	                            deleteTargetArchStmt.setLong(1, targetPropertyIID);
	                            deleteTargetArchStmt.executeUpdate();
	                            
	                            if (deleteTargetStmt == null) {
	                                deleteTargetStmt = getDeletePropStmt(targetConn, tableName);
	                            }
	                            deleteTargetStmt.setLong(1, targetPropertyIID);
	                            deleteTargetCount += deleteTargetStmt.executeUpdate();	                            
	                        }	                        
	                        // Post-increment commits on the first row and then every 1000 rows,
	                        // when cnt becomes 1, 1001, 2001 and so on; the logged count is the
	                        // value after the increment.
	                        if (cnt++ % 1000 == 0) {
	                            long millisecs = System.currentTimeMillis()-startTimestamp;
	                            Categories.dataDb().info("createDTS_CONCEPT_ASSN_ACHIVE: result "+cnt+" "+  millisecs/1000 +" secs");
	                            targetConn.commit();
	                        }
	                        // Only the key matters; its size is checked after the loop.
	                        haveBeenMapped.put(new Long(targetGid),null);
	                    }
	                }
	                // Logs at debug level when a value matched more than one distinct target or
	                // none.
	                if (haveBeenMapped.size() > 1) {
	                    Categories.dataDb().debug("Source concept["+sourceGid+
	                    		"] has multiple ["+haveBeenMapped.size()+
	                    		"] mappings in target namespace for value ["+value+"]");
	                } else if (haveBeenMapped.size() == 0) {
	                    Categories.dataDb().debug("Source concept["+sourceGid+
	                    		"] has NO mappings in target namespace for value ["+value+"]");
	                }
	                setRs.close();
	            }
	        }
        }finally {
            // Closes every statement this call prepared, whether or not an exception was thrown.
            if (insertAssnSt != null) insertAssnSt.close();
	        if (findToSt != null) findToSt.close();
	        if (asscArchSt != null) asscArchSt.close();
	        if (deleteSourceStmt != null) deleteSourceStmt.close();
	        if (deleteSourceArchStmt != null) deleteSourceArchStmt.close();
	        if (deleteTargetStmt != null) deleteTargetStmt.close();
	        if (deleteTargetArchStmt != null) deleteTargetArchStmt.close();
        }
        // startTimestamp is set first in the try, so it always holds a value here.
        long millisecs = System.currentTimeMillis()-startTimestamp;
        Categories.dataDb().info("Added ["+cnt+"] mapping associations " +
        		"between property ["+sourceProperty+
        		"] in source namespace and " +
        		"property ["+targetProperty+
        		"] in target namespace in "+ millisecs/1000 +" secs");
        if (deleteSourceCount > 0) {
            Categories.dataDb().info("["+deleteSourceCount+"] Source concept property(s) " +
            		"["+sourceProperty+"] deleted after map.");
        }
        if (deleteTargetCount > 0) {
            Categories.dataDb().info("["+deleteTargetCount+"] Target concept property(s) " +
            		"["+targetProperty+"] deleted after map.");
        }
        
        // Commits the rows and deletions made since the last batch commit.
        targetConn.commit();

        // Writes the base association type only after the rows are committed, reusing valuesMap
        // with its asscGID.
        asscTable.buildTable("DTS_ASSOCIATION_TYPE", valuesMap);
    }
    
    /**
     * Wraps the value in single quotes and doubles any quote inside it, so it's becomes 'it''s'. A
     * null value becomes 'null' through String.valueOf.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replaceAll("'", "''") + "'";
    }

    /**
     * Prepares a delete by concept_property_iid on the given table and keeps it in deletePropSt so
     * cleanup closes it.
     */
    private PreparedStatement getDeletePropStmt(Connection conn, String tableName) throws SQLException {
        deletePropSt = 
                conn.prepareStatement(
                		"delete from " + tableName + 
                		" where concept_property_iid = ?");
        return deletePropSt;
    }
    
    /**
     * Same as getDeletePropStmt, but the caller passes the archive table that propBaseArchMap
     * pairs with the base table.
     */
    private PreparedStatement getDeletePropArchStmt(Connection conn, String tableName) throws SQLException {
        deletePropArchSt = conn.prepareStatement(
        		"delete from " + tableName + 
        		" where concept_property_iid = ?");
        return deletePropArchSt;
    }    

    /**
     * Rebuilds mappingList from rows laid out as: source ns, target ns, source property, target
     * property, delete source, delete target, association ns, name, code, id, connects, purpose,
     * inverse name, reuse. Rows shorter than 14 use the source namespace for the association and
     * no custom association. Rows shorter than 5 or 6 get "" for the delete flags, which disables
     * deletion.
     */
    public void validateMapping(List list) throws SQLException {
        mappingList = new ArrayList();
        for (int i=0; i<list.size(); i++) {
            List row = (List)list.get(i);
            String sourceNameSpace = (String)row.get(0);
            String targetNameSpace = (String)row.get(1);
            String sourceProperty = (String)row.get(2);
            String targetProperty = (String)row.get(3);
            String associationNameSpace = sourceNameSpace;
            String associationName = null;
            String reuse = null;
            String code = null;
            String idValue = null;
            String connect = null;
            String category = null;
            String inverseName = null;
            if (row.size() >= 14) {
                associationNameSpace = (String)row.get(6);
                associationName = (String)row.get(7);
                reuse = (String)row.get(13);
                code = (String)row.get(8);
                idValue = (String)row.get(9);
                connect = (String)row.get(10);
                category = (String)row.get(11);
                inverseName = (String)row.get(12);
            }
            String deleteSource = "";
            if (row.size() >= 5) {
                deleteSource = (String)row.get(4);
            }
            String deleteTarget = "";
            if (row.size() >= 6) {
                deleteTarget = (String)row.get(5);
            }
            int sourceNameSpaceId = getSingleInt(targetConn, "DTS_NAMESPACE", "id", "name", quoteLiteral(sourceNameSpace));
            int targetNameSpaceId = getSingleInt(targetConn, "DTS_NAMESPACE", "id", "name", quoteLiteral(targetNameSpace));
            int associationNameSpaceId = getSingleInt(targetConn, "DTS_NAMESPACE", "id", "name", quoteLiteral(associationNameSpace));
            long versionGID;
            // When a version is set the version comes from getLastestVersionIn, otherwise from
            // getLastestVersion, both for the association namespace.
            if (version != null) {
                versionGID = getLastestVersionIn(targetConn, associationNameSpaceId);
            } else {
                versionGID = getLastestVersion(targetConn, associationNameSpaceId);
            }
            // The namespace condition is appended after the quoted name, so the property type must
            // belong to the given namespace.
            long sourcePropertyGID = getSingleLong(targetConn, "DTS_PROPERTY_TYPE", "type_gid", "name",
                    quoteLiteral(sourceProperty)+" and namespace_id = "+sourceNameSpaceId);
            long targetPropertyGID = getSingleLong(targetConn, "DTS_PROPERTY_TYPE", "type_gid", "name",
                    quoteLiteral(targetProperty)+" and namespace_id = "+targetNameSpaceId);
            int id = -1;
            // When all seven association fields are missing, a default entry is added. Otherwise
            // the id must parse as an integer; name, code and inverse name must be non-empty;
            // reuse must be true or false; connects must be C and purpose M, all compared without
            // regard to case.
            if (associationName == null && reuse == null && code == null && idValue == null &&
                    connect == null && category == null && inverseName == null) {
                mappingList.add(new DBAdminArg(sourceNameSpace, sourceNameSpaceId, targetNameSpace, targetNameSpaceId,
                        versionGID, sourcePropertyGID, sourceProperty, targetPropertyGID, targetProperty,
                        null, null, null, deleteSource, deleteTarget, associationNameSpaceId,
                        null, null, null, -1, null, null, null, null));
            } else {
                // A non-integer id is logged and fails the whole validation.
                try {
                    id = Integer.parseInt(idValue);
                } catch (NumberFormatException e) {
                    Categories.dataDb().error("NEW_ASSOCIATION_ID field requires integer value!");
                    Categories.dataDb().error(e.toString());
                    throw new SQLException("NEW_ASSOCIATION_ID field requires integer value!");
                }
                if (associationName.equalsIgnoreCase("")) {
                    throw new SQLException("NEW_ASSOCIATION_NAME field cannot be empty");
                }
                if (code.equalsIgnoreCase("")) {
                    throw new SQLException("NEW_ASSOCIATION_CODE field cannot be empty");
                }
                if (!reuse.equalsIgnoreCase("true") && !reuse.equalsIgnoreCase("false")) {
                    throw new SQLException("REUSE_ASSOCIATION field needs 'true' or 'false' value");
                }
                if (!connect.equalsIgnoreCase("C")) {
                    throw new SQLException("NEW_ASSOCIATION_CONNECTS field needs 'C' for association between two concepts");
                }
                if (!category.equalsIgnoreCase("M")) {
                    throw new SQLException("NEW_ASSOCIATION_PURPOSE field needs 'M' for Mappings");
                }
                if (inverseName.equalsIgnoreCase("")) {
                    throw new SQLException("NEW_ASSOCIATION_INVERSE_NAME field cannot be empty");
                }
                mappingList.add(new DBAdminArg(sourceNameSpace, sourceNameSpaceId, targetNameSpace, targetNameSpaceId,
                        versionGID, sourcePropertyGID, sourceProperty, targetPropertyGID, targetProperty,
                        null, null, null, deleteSource, deleteTarget, associationNameSpaceId,
                        associationName, reuse, code, id, connect, category, inverseName, null));
            }
        }
    }

    /**
     * One concept property row. table names the base property table it came from, which picks the
     * tables its deletion runs against.
     */
    protected class DTSProperty {
        public long conPropIID;
        public long conceptGID;
        public long propertyGID;
        public String value;
        public String table;
        
        public DTSProperty(long conPropIID, long conceptGID, long propertyGID, String value, String table) {
            this.conPropIID = conPropIID;
            this.conceptGID = conceptGID;
            this.propertyGID = propertyGID;
            this.value = value;
            this.table = table;
        }
    }

}
