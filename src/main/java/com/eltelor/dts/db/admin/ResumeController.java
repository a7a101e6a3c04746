package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.db.admin.data.handler.ImportStatusMgr;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * 
 * Resume controller class that exposes some methods to determine 
 * at which point resume update will occur. This controller should
 * be used to control resuming from a previuos update or during
 * resuming.
 * 
 */
public class ResumeController {
	
	private GeneralDAO dao = null;
	private Connection conn = null;
	private ImportStatusMgr importStatusMgr = null;
	private DBContext cxt = null;
	
	/**
	 * Constructor.
	 * 
	 * @param conn - Connection object
	 * @param dao  - GeneralDAO object
	 * @param tableName - name of current table that is being imported
	 * @param contentType - the type of import
	 * @param fileName - name of file/or table name being imported.
	 * @param namespaceID - the namespace ID
	 * @param versionInfo - version name and version ID
	 * @throws Exception
	 */
	public ResumeController(Connection conn, GeneralDAO dao, String tableName, 
			                String contentType, String fileName, int namespaceID,
			                String[] versionInfo) throws Exception {
		this.dao = dao;
		this.conn = conn;			
		initDbCxt(tableName, contentType, fileName, namespaceID, versionInfo);		
		initStatusMgr();
	}
	
	// Create and initialize the DBContext object that
	// will be used to generate appropriate select SQLs
	// for status table.
	private void initDbCxt(String tableName, 
						   String contentType, 
						   String fileName,
						   int namespaceID,
						   String[] versionInfo) 
	throws Exception 
	{
		int versionID = -1;
		String versionName = "";
		
		try {
			// versionInfo must be exactly {name, id}. Otherwise, or when the id is not numeric,
			// versionId stays -1 and versionName stays "", and only a warning is logged.
			if (versionInfo != null && versionInfo.length == 2) {
				versionName = versionInfo[0];
				versionID = Integer.parseInt(versionInfo[1]);
			}
		} catch (Exception e) {
			Categories.dataDb().warn("*** Could not retrieve version info from " +
					"CDF for table [" + tableName + "]. Resume feature will be disabled... ***");
		}
		
		cxt = new DBContext(conn);		
		cxt.setDao(dao);
		cxt.addProperty("versionId", new Integer(versionID));
		cxt.addProperty("versionName", versionName);
		cxt.addProperty("namespaceId", new Integer(namespaceID));
		cxt.addProperty("tableName", tableName);
		cxt.addProperty("importType", contentType);
		cxt.addProperty("fileName", fileName);
		// Reads the whole file once, so a missing file makes the constructor throw.
		cxt.addProperty("totalLines", new Integer(getNumberOfLines(fileName)));
	}
	
	/**
	 * The file length in bytes is passed to skip as the character count. Since a character takes
	 * at least one byte, one pass usually reaches the end. The loop repeats while the reader still
	 * reports data. LineNumberReader counts line terminators, so "a\nb\n" gives 2 and "a\nb" gives
	 * 1.
	 */
	private int getNumberOfLines(String fileName) throws IOException {
		File f = new File(fileName);
		long fileSize = f.length();
		int totalLines = 0;
		
		LineNumberReader lr = new LineNumberReader(new FileReader(f));
		while (lr.ready()) {
			lr.skip(fileSize);
			totalLines = lr.getLineNumber();
		}			
		lr.close();
		return totalLines;
	}
	
	private void initStatusMgr() throws Exception {
		Categories.dataDb().debug("---- Initializing import status manager...");		
		importStatusMgr = new ImportStatusMgr(cxt);		
	}
	
	/**
	 * Method returns the last line successfully imported or deleted for 
	 * the current table/or file.
	 * @return last line number successfully imported
	 */
	public int getLastImportLineNumber() throws SQLException {
		int lastLNComp = importStatusMgr.getLastImportLineNumber();
		String vName = (String) cxt.getProperty("versionName");
		String updateType = (String) cxt.getProperty("importType");
		// The status word is used only in the log message. "new" reads as imported, and every
		// other type reads as deleted.
		String status = "deleted";
		if (updateType.equalsIgnoreCase("new"))
			status = "imported";
				
		Categories.dataDb().info("#### Found last " + status + " line [" + lastLNComp + "] for version [" + vName + "] " +
				"and update type [" + updateType + "]");
		return lastLNComp;	
	}
	
	/**
	 * Method returns the last table name that was successfully 
	 * imported or deleted for the current version.
	 * @return the last table name successfully imported or deleted
	 */
	public String getLastTableImported() throws SQLException {
		String lastTableComp = importStatusMgr.getLastTableName();		
		String vName = (String) cxt.getProperty("versionName");
		String updateType = (String) cxt.getProperty("importType");
		
		String status = "deleted";
		if (updateType.equalsIgnoreCase("new"))
			status = "imported";
		
		Categories.dataDb().info("#### Found last table " + status + " [" + lastTableComp + "] for version [" + vName + "] " +
				"and update type [" + updateType + "]");
		return lastTableComp;					
	}
	
	/**
	 * Update the status table with the lineNumber read
	 * progress
	 * @param lineNumber the current line number bein imported
	 * @throws SQLException
	 */
	public void updateStatus(int lineNumber) throws SQLException {
		// Silently does nothing when no status manager exists.
		if (importStatusMgr != null)
			importStatusMgr.updateStatus(lineNumber);
	}
	
	public DBContext getDBContext() {
		return cxt;		
	}
	
	public void deleteStatus() throws SQLException {
		if (importStatusMgr != null) {			
			Categories.dataDb().info("---- Cleaning up import status manager...");							
			// The status rows are deleted before the manager is cleaned up.
			importStatusMgr.deleteStatus();			
			importStatusMgr.cleanup();
		}
	}
	
	/**
	 * Resume getting ready to import the current table/file.
	 * If the status table indicates that a different table was
	 * last handled, or the same table with a different update type,
	 * then this table will be skipped and false will be returned.
	 * 
	 * @return true if need to import the current table,
	 *         false otherwise
	 * @throws SQLException
	 */
	public boolean resumeTable() throws SQLException {		
		String resumedTable = getLastTableImported();	
		String tableName = (String) cxt.getProperty("tableName");
		
		// With no table recorded, the import starts fresh and every table is imported.
		if ( (resumedTable == null) || (resumedTable.equals("")) ) {			
			return true;
		} else if ( !(tableName.equalsIgnoreCase(resumedTable)) ) { 
			return false;
		} else { // resumed table and current table are the same
			// Same table but a different import type also skips the table. Only a matching name
			// and type resume it.
			if (!(importStatusMgr.getImportType().equalsIgnoreCase((String)cxt.getProperty("importType")))) {
				return false;
			} 
		} 
		// update type of both is same
		return true;
	}

	/**
	 * Cleans up the import status manager of this controller.
	 * @throws SQLException
	 */
	public void cleanup() throws SQLException {
		if (importStatusMgr != null) 
			importStatusMgr.cleanup();
	}

}
