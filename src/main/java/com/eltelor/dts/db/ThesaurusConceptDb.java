package com.eltelor.dts.db;

import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSDataLimits;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.db.modules.WFPlugin;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSUtil;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class contains methods to add, update and delete thesaurus concepts in the database.
 * All concept-related sql statements are looked up through the DAO.
 * 
 * @see DTSConceptDb
 */

public class ThesaurusConceptDb extends DTSConceptDb {
	private static final String TABLE_KEY = "THESAURUSCONCEPT_DB";
	
	// xml constants
	private static final String COLUMN = "column";
	private static final String VALUE = "value";
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String CODE = "code";
	private static final String NAMESPACE_ID = "namespaceId";
	
	private PreparedStatement insertSt = null;
	
	private PreparedStatement updateSt = null;
	
	private PreparedStatement updateConceptRelatedSt = null;
	private PreparedStatement deleteConceptRelatedSt = null;
	
	private Statement stmt = null;
	
	public ThesaurusConceptDb(Connection conn) throws SQLException {
		this(conn,true);
	}
	
	public ThesaurusConceptDb(Connection conn, boolean initNow) throws SQLException {
		super(conn);
		if (initNow)
			init();
	}
	
	protected void init() throws SQLException {
		String insertSql = getDAO().getStatement(TABLE_KEY,"INSERT");
		insertSt = conn.prepareStatement(insertSql);
		String updateSql = getDAO().getStatement(TABLE_KEY,"UPDATE");
		updateSt = conn.prepareStatement(updateSql);
 		stmt = conn.createStatement();
 		
 		String findConceptAssnSql = getDAO().getStatement(TABLE_KEY,"FIND_CONCEPT_ASSN");
 		updateConceptRelatedSt = conn.prepareStatement(findConceptAssnSql);
		String deleteConceptAssnSql = getDAO().getStatement(TABLE_KEY,"DELETE_CONCEPT_ASSN");
		deleteConceptRelatedSt = conn.prepareStatement(deleteConceptAssnSql);
	}

	@Override
	public void close() throws SQLException{
		super.close();
		closeStatements(new Statement[]{insertSt,updateSt,stmt,updateConceptRelatedSt,deleteConceptRelatedSt});
	}
	
	/**
	 * Add concept into local database.
	 * @param root concept node in xml.
	 * @return result in xml.
	 */
	public String addConcept(Element root, DTSPermission permission ) throws SQLException, XMLException , PermissionException {
        NodeList nlObjSpec = root.getChildNodes();
        int nRoot = nlObjSpec.getLength();

		Node specXML = nlObjSpec.item(0);
		Element filterXML = (Element)nlObjSpec.item(1);

		// get data				
		String name = getAttribute(specXML,NAME);
		String strID = getAttribute(specXML,ID);
		String code = getAttribute(specXML,CODE);
		String strNamespaceId = getAttribute(specXML,NAMESPACE_ID);
		
		checkPermission(permission, strNamespaceId);
		int namespaceId = Integer.parseInt(strNamespaceId);
		
		// an id of -1 means a new id is taken from the sequence.
		int id = Integer.parseInt(strID);
		if(id == -1) {
			id = getItemSeq("C",namespaceId);
		}
		
		// use generated code if not defined.
		if (code == null||code.equals("")||code.equals("null")) {
			code = generateCode(id);
		}
		
		String conceptName = DTSUtil.checkValue("Concept Name", name, DTSDataLimits.LEN_NAME_TERM);
		String conceptCode = DTSUtil.checkValue("Concept Code", code, DTSDataLimits.LEN_CODE);

		long gid = getGID(namespaceId, id);
		insertSt.setLong(1,gid);
		insertSt.setInt(2,id);
		insertSt.setString(3,conceptCode);
		insertSt.setString(4,conceptName);
		insertSt.setInt(5,namespaceId);
		insertSt.setString(6,conceptName.toUpperCase());
		
		doTransaction(null,insertSt,id,namespaceId,permission,'C','A');
		
		// find and return the concept in xml
		String xmlOut = findConcept("ID",Integer.toString(id)
			,Integer.toString(namespaceId),filterXML
			,true,true);
		return xmlOut;
	}
	

	/**
	 * Generate concept code from the concept id.
	 * @param conceptId
	 */
	@Override
	protected String generateCode(int conceptId) {
		return "C"+conceptId;
	}

	/**
	 * Delete concept from local database.
	 * 
	 * @param root query conditions in xml format.
	 * @return result in xml.
	 */
	public String deleteConcept(Element root, DTSPermission permission)
			throws SQLException, XMLException , PermissionException {	
		String queryField = root.getAttribute(COLUMN);
		String queryValue = root.getAttribute(VALUE);
		String namespaceId = root.getAttribute(NAMESPACE_ID);
		checkPermission(permission,namespaceId);
		return deleteConcept(queryField,queryValue,namespaceId,permission);
	}

	
	public String deleteConcept(String queryField, String queryValue, String namespaceId, DTSPermission permission) throws SQLException,XMLException {
		boolean existInDB = conceptExists(queryField,queryValue,namespaceId);
		if(existInDB) {
			// delete concept from db
			
            String deleteSql = getDAO().getStatement(TABLE_KEY, "DELETE_BY_"+ queryField.toUpperCase());
            deleteSql =getDAO(). getStatement(deleteSql, 1, quote(queryValue));
			doTransaction(deleteSql+Integer.parseInt(namespaceId),stmt,findConceptEntry(queryField,queryValue,Integer.parseInt(namespaceId)).id,Integer.parseInt(namespaceId),permission,'C','D');
		
			// check delete result
			existInDB = conceptExists(queryField,queryValue,namespaceId);
		} 
		String result = null;
		if(existInDB) {
			result = getFalseResult();
		} else {
			result = getTrueResult();
		}
		return result;
	}

	/**
	 * Check if concept exists in local database.
	 * @param queryField column name.
	 * @param queryValue column value.
	 * @param namespaceId namespace id.
	 */
	private boolean conceptExists(String queryField, String queryValue, String namespaceId) throws SQLException,XMLException {
		boolean result = false;
		ResultSet rs = null;
		try {
			String findSql = getDAO().getStatement(TABLE_KEY, "FIND_BY_"+ queryField.toUpperCase());
			findSql = getDAO().getStatement(findSql, 1, quote(queryValue));
			rs = stmt.executeQuery(findSql+Integer.parseInt(namespaceId));
			if(rs.next()) {
				result = true;
			} 
		} catch(SQLException e) {
			throw e;
		} finally {
	        if(rs != null) rs.close() ;				
		}

		return result;
	}

	// doubles single quotes so the value stays a single SQL string literal
	private static String quote(String value) {
		return "'" + (value == null ? null : value.replace("'", "''")) + "'";
	}
	
	/**
	 * Update concept record in the database.
	 * @param root concept node in xml.
	 * @return result in xml.
	 */
	public String updateConcept(Element root, DTSPermission permission)
			throws SQLException, XMLException , PermissionException,DTSValidationException {
		String id = root.getAttribute(ID);
		String namespaceId = root.getAttribute(NAMESPACE_ID);
		
        NodeList nlObjSpec = root.getChildNodes();
        int nRoot = nlObjSpec.getLength();

		Node specXML = nlObjSpec.item(0);
		Element filterXML = (Element)nlObjSpec.item(1);

		// get data				
		String code = DTSXMLFactory.getAttribute(specXML,CODE);
		String conceptName = DTSXMLFactory.getAttribute(specXML,NAME);
		String strNamespaceId = DTSXMLFactory.getAttribute(specXML,NAMESPACE_ID);
		
		checkPermission(permission, namespaceId);
		
		conceptName = DTSUtil.checkValue("Concept Name", conceptName, DTSDataLimits.LEN_NAME_TERM);
		code = DTSUtil.checkValue("Concept Code", code, DTSDataLimits.LEN_CODE);
		
		int i=1;
		updateSt.setString(i++,code);
		updateSt.setString(i++,conceptName);
		updateSt.setString(i++,conceptName.toUpperCase());;	
		int cid = Integer.parseInt(id);
		updateSt.setInt(i++,cid);
		int nsid=Integer.parseInt(namespaceId);
		updateSt.setInt(i++,nsid);
	
		boolean result = doTransaction(null,updateSt,cid,nsid,permission,'C','U');
		
		// check if concept exist in db if update fails.
		if(!result) {  
			if(!conceptExists(ID,id,namespaceId)) {
				throw new DTSValidationException("Unable to update concept: id="
					+id+", namespaceId="+namespaceId
					+". The concept doesn't exist in knowledgebase.");
			}
		} 
		// find and return the concept in xml
		String xmlOut = findConcept("CODE",code
				,namespaceId,filterXML
				,true,true);
		
		return xmlOut;
	
	}
	
	private boolean doTransaction(String updateSql
			,Statement updateSt
			,int id 
			,int namespaceId
			,DTSPermission permission
			,char simpleType
			,char editMode) throws SQLException
	{
		boolean result = false;
		conn.setAutoCommit(false);
		int oldLevel = conn.getTransactionIsolation();
		conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

		
		int n = 0;
		int k = 0;
		try {
			WFPlugin wf = getConceptWF(permission);

			// on delete, run the workflow and handle related concepts before the concept goes
			if(editMode == 'D' ) {
				wf.update(id,namespaceId,permission,simpleType,editMode);
				updateConceptRelatedWF(wf,permission,id,namespaceId);
			}

			// execute the change
			if (updateSql == null) {
				n = ((PreparedStatement)updateSt).executeUpdate();
			} else {
				n = updateSt.executeUpdate(updateSql);
			}

			result = n == 1?true:false;

			if(result) {
				if(editMode != 'D') {
					wf.update(id,namespaceId,permission,simpleType,editMode); // invoke workflow after the change
				}
				conn.commit();
			} else {
				conn.rollback();
			}
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} catch (Exception e) {			
			conn.rollback();
			throw new SQLException("unable to update concept: id "+id+" namespaceId: "+namespaceId+" edit mode:"+editMode);
		}finally {
			conn.setTransactionIsolation(oldLevel);
			conn.setAutoCommit(true);
		}
		
		return result;
	}
	/**
	 * 'delete' all writeable related concepts.
	 * @param wf workflow plugin.
	 * @param permission user permission.
	 * @param id concept id.
	 * @param namespaceId concept namespace id.
	 * @throws SQLException
	 */
	private void updateConceptRelatedWF(WFPlugin wf, DTSPermission permission, int id, int namespaceId) throws SQLException {
		ResultSet rs = null;
		try {
			// get all writeable related concepts
			updateConceptRelatedSt.setInt(1,id);
			updateConceptRelatedSt.setInt(2,namespaceId);
			rs = updateConceptRelatedSt.executeQuery();	
			// collect them first; the workflow is invoked after the
			// concept association records have been removed.
	 		HashMap keys = new HashMap(5);
			while (rs.next()) {		
				int rid = rs.getInt(1);
				int rns = rs.getInt(2);
				keys.put(Long.valueOf(GidGenerator.getGID(rns,rid)),new int[]{rid,rns});
			}
			
			// remove all records from Concept Assn table
			deleteConceptRelatedSt.setLong(1,GidGenerator.getGID(namespaceId,id));
			deleteConceptRelatedSt.executeUpdate();
		
			// 'delete' each related concept through the workflow
			int[] ki;
			Iterator it = keys.values().iterator();
			while(it.hasNext()) {
				ki = (int[])it.next();
				wf.update(ki[0],ki[1],permission,'A','D');
			}
			
		} finally {	    		
	        if(rs != null) rs.close() ;				
	    }
		
	}
}
