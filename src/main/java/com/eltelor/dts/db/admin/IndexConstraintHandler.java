package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.BaseTable;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Handle indexes and constraints - build/enable and 
 * delete/disable based on parameters.
 * 
 */
public class IndexConstraintHandler {

	//List of tables whose indexes and contraints 
	//have been dropped/disabled
	private Vector tableIndexConstr = new Vector();
	
	private DBContext context = null;
	private DTSBaseTable bt = null;
	
	/**
	 * Upper bounds for the numbered statement keys probed below, e.g. ENABLE_CONSTRAINT1 to
	 * ENABLE_CONSTRAINT50.
	 */
	private int MAX_CONSTRAINTS = 50;
	private int MAX_POST_LOAD_PROCESSES = 50;
	
	public IndexConstraintHandler(DBContext context, DTSBaseTable bt) {
		this.context = context;
		this.bt = bt;
	}
	
    // Drop all the indexes/disable constraints based on update type.
    public void dropIndexDisableConstr() throws Exception {
    	// Each namespace gets its own pass. bt is handed a one-element list wrapping that
    	// namespace's list, so bt sees only one namespace at a time.
    	List namespaces= context.getNamespaces();
    	List tables = context.getTableNames();
		String updateType;
			 
        // Loop through all the namespaces.
        for(int n=0; n<namespaces.size(); n++) {	        	            
            List nhls = (List)namespaces.get(n);
            
            List tempNhls = new ArrayList();
            tempNhls.add(0,nhls);
            bt.setNamespacesList(tempNhls);
            
            // Loop through all the tables and drop indexes/disable constraints.
            for(int i=0; i<tables.size(); i++) {
                String tableName = (String)tables.get(i);
                String baseTable;
                
                // if table has index/constr that have been dropped/disabled
                if (tableIndexConstr.contains(tableName))
                	continue;
				
                // Determine the update type. A diff update is handled as new.
				updateType = context.getContentType();
				// A diff update is passed to bt as CATEGORY_NEW.
				if(context.getContentType().equalsIgnoreCase("diff")) 
				{
					updateType = DTSBaseTable.CATEGORY_NEW;
				}
				
    			if (bt.dropIndexConstraints(tableName,updateType)) {
        	        baseTable = bt.getBaseTableName(tableName);

        	        // handle indexes and constraints of the table and its base table
        	        BaseTable.createIndexes(tableName, context.getConn(), false);
        	        BaseTable.createIndexes(baseTable, context.getConn(), false);
        	        BaseTable.enableConstraints(tableName, context.getConn(), false);
        	        BaseTable.enableConstraints(baseTable, context.getConn(), false);
        	        
        	        // Remember that this table's indexes/constraints have been dropped/disabled        	        
        	        tableIndexConstr.addElement(tableName);      	        
    			}
            }
        }
    }
    
    
    // Create all the indexes and enable the constraints
    // of the tables handled before.
    public void addIndexEnableConstr() throws Exception {    	
        // Loop through the list of dropped indexed/disabed constr
    	int size = tableIndexConstr.size();
        // Iterates in the order the tables were recorded, restoring the table first and then its
        // base table.
        for (int i=0; i<size; i++) {
        	String tbl = (String) tableIndexConstr.elementAt(i);
        	String baseTbl = bt.getBaseTableName(tbl);
        	
        	// create all the indexes, enable constraints
        	BaseTable.createIndexes(tbl, context.getConn(), true);
        	BaseTable.createIndexes(baseTbl, context.getConn(), true);
        	BaseTable.enableConstraints(tbl, context.getConn(), true);
        	BaseTable.enableConstraints(baseTbl, context.getConn(), true);
        }
    }


	/**
	 * Enable/disable all constraints for a specified table or namespace input file.
	 * 
	 * If enabling, can choose to skip validation when enabling constraints.
	 * @param tableName - the name of table or input file
	 * @param enable - enable or disable constraints
	 * @param noValidate - enable without validating handling 
	 */
	public void enableConstraints(String tableName, boolean enable, boolean noValidate) {
		String prefix = "";
		if (enable) 
			prefix = "ENABLE_CONSTRAINT"; 
		else
			prefix = "DISABLE_CONSTRAINT";
		
		boolean first = true;
		String constraintStatement = "";
		String constraintName = "";

		try {

			// Probes all 50 numbered keys, so gaps are allowed. A null or empty statement is
			// skipped.
			for (int i=1; i<=MAX_CONSTRAINTS; i++) {
				//default constraint name
				constraintName = prefix + i;			
				constraintStatement = context.getDao().getStatement(tableName, constraintName);
				
				if (constraintStatement != null && (!constraintStatement.equals(""))) {
					// some constraints were found, inform user
					if (first) {
						if (enable) 
							Categories.dataDb().info("Enabling all constraints for table[" + tableName + "]..");
						else
							Categories.dataDb().info("Disabling all constraints for table[" + tableName + "]..");
						first = false;
					}
					
					// NOVALIDATE is appended only when enabling. noValidate is ignored when
					// disabling.
					if (enable && noValidate) {
						constraintStatement = constraintStatement + " NOVALIDATE ";
					}

					try {
						context.getDao().executeUpdate(context.getConn(), constraintStatement);
					} catch (Exception e) {
						Categories.dataDb().error("*-* Exception handling constraint [" + constraintName + "] for " + tableName, e);
					}
				}								
			}
		} catch (Exception e) {
			Categories.dataDb().error("*-* Exception handling constraint [" + constraintName + "] for " + tableName);	
		}
	}
	

	/**
	 * Run the configured post load processes that refer to the loaded tables.
	 * @param importTables
	 */
	public void postDataAnalyzing(Vector importTables) {
		String prefix = "POST_DATA_LOAD_PROCESSING";
		boolean first = true;
		String statement = "";
		String processName = "";
		String upperTableName = "";
		try {

			for (int j=0; j<importTables.size(); j++) {
				upperTableName = ((String)importTables.elementAt(j)).toUpperCase();
				
				for (int i=1; i<=MAX_POST_LOAD_PROCESSES; i++) {
					//default process name
					processName = "PROCESS" + i;	
					statement = "";
					try {
						statement = context.getDao().getStatement(prefix, processName);						
					} catch (Exception e) {
						Categories.dataDb().debug("*-* Problem [" + e.getMessage() + "] " +
						"with process found [" + processName+ "] for " + prefix);
					}
					
					if (statement != null && (!statement.equals("")) ) {						
						if (statement.toUpperCase().indexOf(upperTableName) < 0)
							continue;
						// some processes were found, inform user				
						if (first) {
							Categories.dataDb().info("Executing post load processes : ");
							first = false;
						}
						
						Categories.dataDb().info("\tProcess #" + i + " [" + statement + "]");
						Statement analyzeStatement = null;
						try {
							analyzeStatement = context.getConn().createStatement();
							analyzeStatement.executeUpdate(statement);
						} finally {
							if (analyzeStatement != null) 
								analyzeStatement.close();
						}
					}								
				}
			}
		} catch (Exception e) {
			Categories.dataDb().error("*-* Problem [" + e.getMessage() + "] with process found [" + processName+ "] for " + prefix);			
		}	
		
	}
}
