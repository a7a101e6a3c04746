/*
 * Builds an HTML report of the associations in a local namespace that touch concepts retired by
 * one version of an updated namespace. run first resolves the namespace names and the version name
 * to ids. It then loads every association of a local-namespace type whose from or to concept has
 * an archive row with that version as VERSION_OUT, and gathers the distinct concept gids from both
 * ends. Each gid is looked up as a retired concept of the updated namespace, and finally the
 * associations touching a retired concept are listed. The connection and the HTMLWriter are shared
 * state that cleanup releases. The no-argument constructor prompts on the console and does all of
 * this; with the five-argument constructor the caller must call run and then cleanup.
 */
package com.eltelor.dts.db.admin.data;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class ContentChangeReporter {
	/**
	 * Set by a constructor or by getConnection, and closed and cleared only by cleanup.
	 */
	private Connection
		conn = null;
	private String 
		namespace = "",	//updated namespace name
		localNamespace = "";
	private String
		version = "NOT FOUND";
	private int 
		//updated namespace id
		namespace_id = -1,
		//Local namespace id
		local_namespace_id = -1;
	private long
		//Version gid (the archive tables' VERSION_OUT holds version GIDs)
		version_id = -1;	
	private boolean
		associationDetails = false;
	private String LS = System.getProperty("line.separator");
	private SimpleDateFormat sdf=new SimpleDateFormat(DataConversion.DATE_FORMAT);
	/**
	 * Maps each retired concept gid, as a Long, to its name; filled by getRetiredConcepts and
	 * queried only by key in getRetiredAssociations.
	 */
	private Hashtable retiredConcepts = new Hashtable();
	private HTMLWriter writer = null;
	/**
	 * associations holds the rows in the order run reads them; conceptGids holds each distinct
	 * from or to gid as a Long, in first-seen order.
	 */
	private ArrayList 
		associations = new ArrayList(),
		conceptGids = new ArrayList();
	/**
	 * Keyed by the association gid as a String, keeping the first Association seen for that gid;
	 * it is printed only in detail mode.
	 */
	private Hashtable retiredAssociations = new Hashtable();
	/**
	 * In both association queries, parameter 1 is bound to the local namespace id, and parameters
	 * 2 and 3 are both bound to the version gid, one for each side of the OR. DISTINCT collapses
	 * the duplicate rows that the archive join produces. The archive row is not filtered by
	 * namespace here; GET_RETIRED_CONCEPT applies that filter per concept.
	 */
	private String
		GET_NAMESPACE = "SELECT ID FROM DTS_NAMESPACE WHERE NAME = ?",
		GET_VERSION = "SELECT GID FROM DTS_VERSION WHERE NAME = ?",
		GET_ASSOCIATIONS = "SELECT DISTINCT FROM_CONCEPT_GID, ASSOCIATION_GID, TO_CONCEPT_GID " 
			+ "FROM DTS_CONCEPT_ASSOCIATION a, DTS_ASSOCIATION_TYPE d, DTS_CONCEPT_ARCHIVE c "
			+ "WHERE (a.ASSOCIATION_GID = d.TYPE_GID AND d.NAMESPACE_ID = ?) AND "
			+ "( (a.FROM_CONCEPT_GID = c.CONCEPT_GID AND c.VERSION_OUT = ?) OR "
			+ "(a.TO_CONCEPT_GID = c.CONCEPT_GID and c.VERSION_OUT = ?) )" ,
		GET_ASSOCIATIONS_DETAIL =  "SELECT DISTINCT a.FROM_CONCEPT_GID, a.ASSOCIATION_GID, a.TO_CONCEPT_GID, d.TYPE_GID, d.ID, d.CODE, d.NAME, d.NAMESPACE_ID, d.CONNECTS, d.PURPOSE, d.INVERSE_NAME, d.CUR_ARCHIVE_IID "
			+ "FROM DTS_CONCEPT_ASSOCIATION a, DTS_ASSOCIATION_TYPE d, DTS_CONCEPT_ARCHIVE c "
			+ "WHERE (a.ASSOCIATION_GID = d.TYPE_GID AND d.NAMESPACE_ID = ?) AND "
			+ "( (a.FROM_CONCEPT_GID = c.CONCEPT_GID AND c.VERSION_OUT = ?) OR "
			+ "(a.TO_CONCEPT_GID = c.CONCEPT_GID and c.VERSION_OUT = ?) )" ,
		GET_RETIRED_CONCEPT = "SELECT CONCEPT_GID, ID, CODE, NAME, NAMESPACE_ID, VERSION_IN, VERSION_OUT "
			+ "FROM DTS_CONCEPT_ARCHIVE a WHERE a.CONCEPT_GID = ? AND VERSION_OUT = ? AND NAMESPACE_ID = ?";
            
	/**
	 * Only stores its arguments; nothing is queried until run is called.
	 */
	public ContentChangeReporter(Connection c, String ns, String vs, String lns,
		boolean details){
		conn = c;
		namespace = ns;
		version = vs;
		localNamespace = lns;
		associationDetails = details;
	}
	/**
	 * Runs the whole interactive flow and calls cleanup whether it succeeds or fails; exceptions
	 * are printed, not thrown.
	 */
	public ContentChangeReporter(){
		try{
			getConnection();
			generateReport();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				cleanup();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prompts for the connection arguments and opens the connection.
	 */
	private void getConnection() throws IOException, SQLException{
		ConnectionParams param = new ConnectionParams();
		// The array is read by position: user, password, host, port, instance, type, driver and
		// URL template.
		String[] p = SQL.promptFullConnectionArgsMultiPlatform();
		param.setUserName(p[0]);
		param.setPassword(p[1]);
		param.setHostName(p[2]);
		param.setPort(p[3]);
		param.setInstance(p[4]);
		param.setType(p[5]);
		param.setJDBCDriver(p[6]);
		param.setUrlTemplate(p[7]);
		conn = SQL.getConnection(param);
		if(conn!=null)
			System.out.println("You are connected to "+p[2]+":"+p[3]+":"+p[4]);
	}
	
	private void generateReport() throws Exception{
		System.out.println("");
		System.out.println("Enter name of updated namespace :");
		System.out.print(">>");
		BufferedReader br = new BufferedReader (new InputStreamReader(
			System.in));
		String temp = br.readLine();
		namespace = temp;
		System.out.println("Enter version number for '"+namespace+"' (ex. 2.0.0.0) :");
		System.out.print(">>");
		temp = br.readLine();
		version = temp;
		System.out.println("Enter name of local namespace to review :");
		System.out.print(">>");
		temp = br.readLine();
		localNamespace = temp;
		System.out.println("Do you want detail information on Associations? [yes/no, default=no] :");
		System.out.print(">>");
		temp = br.readLine();
		// Only the exact answers "y" or "yes" turn details on; "Y", "Yes" or an empty line keep
		// the default of false.
		if(temp.equals("y") || temp.equals("yes"))
			associationDetails = true;
		// Closing the reader also closes System.in, so no further console input can be read in
		// this process.
		br.close();
		run();
	}
	
	public void run() throws Exception{
		String time = sdf.format(new Date());
		// For example, namespace ICD2001, version 2.0 and local namespace test give
		// "ICD2001-v2.0-test-" plus a timestamp in DataConversion.DATE_FORMAT plus ".html". The
		// file is created only on the first write.
		writer = new HTMLWriter(namespace+"-v"+version+"-"+localNamespace+"-"+time+".html");
		PreparedStatement ps = null;
		try{
			ResultSet rs = null;
			ps = conn.prepareStatement(GET_NAMESPACE);
			ps.setString(1, namespace);
			rs = ps.executeQuery();
			if(rs!=null){
				// If several rows match, the last one wins; if none match, namespace_id stays -1
				// and that value is bound in the later queries.
				while(rs.next()){
					namespace_id = rs.getInt(1);
				}
				rs.close();
			}
			ps.close();
			System.out.println("Namespace Id for ["+namespace+"] = "+namespace_id);
			ps = conn.prepareStatement(GET_VERSION);
			ps.setString(1, version);
			rs = ps.executeQuery();
			if(rs!=null){
				while(rs.next()){
					version_id = rs.getLong(1);
				}
				rs.close();
			}
			ps.close();
			System.out.println("Version Id for ["+version+"] = "+version_id);
			ps = conn.prepareStatement(GET_NAMESPACE);
			ps.setString(1, localNamespace);
			rs = ps.executeQuery();
			if(rs!=null){
				while(rs.next()){
					local_namespace_id = rs.getInt(1);
				}
				rs.close();
			}
			ps.close();
			System.out.println("Local Namespace Id for ["+localNamespace+"] = "+local_namespace_id);
			if(!associationDetails)
				ps = conn.prepareStatement(GET_ASSOCIATIONS);
			else
				ps = conn.prepareStatement(GET_ASSOCIATIONS_DETAIL);
			ps.setInt(1, local_namespace_id);
			ps.setLong(2, version_id);
			ps.setLong(3, version_id);
			System.out.println("Executing "+GET_ASSOCIATIONS);
			rs = ps.executeQuery();
			if(rs!=null){
				// x counts the rows since the last progress line, so the running total is printed
				// after 1000, 2000 and so on rows.
				int x = 0;
				while(rs.next()){
					long fg = rs.getLong(1);
					long ag = rs.getLong(2);
					long tg = rs.getLong(3);
					Association assoc = null;
					if(!associationDetails)
						assoc = new Association(fg, ag, tg);
					else{
						// Detail mode reads columns 5 to 12 by position: the association type's
						// columns in the select list of GET_ASSOCIATIONS_DETAIL.
						int id = rs.getInt(5);
						String code = rs.getString(6);
						String name = rs.getString(7);
						int namespaceId = rs.getInt(8);
						String connects = rs.getString(9);
						String purpose = rs.getString(10);
						String inverseName = rs.getString(11);
						long curArchiveId = rs.getLong(12);
						assoc = new Association(fg, ag, tg, id, code, name, namespaceId, connects, purpose, inverseName, curArchiveId);
					}
					x++;
					associations.add(assoc);
					if(x==1000){
						System.out.println("Reviewing association # "+associations.size());
						x=0;
					}
				}
				rs.close();
			}
			ps.close();
		}finally{
			if(ps!=null)
				ps.close();
		}
		// Order matters: the gids must be gathered before the retired lookup, which writes the
		// page header and fills retiredConcepts before the associations are filtered;
		// getRetiredAssociations then writes the page footer.
		getConceptGidsFromAssociations();
		getRetiredConcepts();
		getRetiredAssociations();
		// Prints every candidate gid to the console, not only the retired ones.
		printConceptGids();
	}	
	
	public static void main(String[] args) {
		try{
			String temp = "";
			BufferedReader br = new BufferedReader (new InputStreamReader(
				System.in));
			System.out.println("Use default connection?");
			System.out.print(">>");
			temp = br.readLine();
			// Only "n" or "N" leads to the prompts; any other answer uses the built-in connection
			// settings and fixed report arguments without details.
			if(temp.equalsIgnoreCase("n")){
				new ContentChangeReporter();
			}else{
				ConnectionParams param = new ConnectionParams();
				param.setUserName("dts30");
				param.setPassword("<password>");
				param.setHostName("localhost");
				param.setPort("1521");
				param.setInstance("ORCL");
				param.setType("oracle");
				param.setJDBCDriver("oracle.jdbc.driver.OracleDriver");
				param.setUrlTemplate("jdbc:oracle:thin:@[HOST]:[PORT]:[DATABASE]");
				Connection conn = SQL.getConnection(param);
				if(conn!=null)
					System.out.println("You are connected to "+conn);
				ContentChangeReporter r = new ContentChangeReporter(conn, "ICD2001", "2.0", "test", false);
				try{
					r.run();
				}finally{
					r.cleanup();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Cleans up the resources used by the ContentChangeReporter
	 */	
	private void cleanup()
	throws SQLException, IOException{
		// Each resource is set to null after closing, so a second call does nothing; closing the
		// writer flushes the report file.
		if(conn != null){
			conn.close();
			conn = null;
			System.out.println("Disconnected");
		}
		if(writer != null){
			writer.close();
			writer = null;
		}
	}
	
	private void getRetiredAssociations() throws Exception{
		String[] headers = {"From Concept GID", "Association GID", "To Concept GID"};
		writer.write("<p>List of associations affected by above retired concepts in local namespace <b>"+localNamespace+"</b>:");
		writer.writeHTMLTableHeader(headers);
		// A row is written once per stored association if either end is retired, so an association
		// with both ends retired still appears only once.
		for(int i=0; i < associations.size(); i++){
			Association assoc = (Association)associations.get(i);
			long fgid = assoc.getFromConceptGid();
			long tgid = assoc.getToConceptGid();
			if(retiredConcepts.containsKey(new Long(fgid)) 
				|| retiredConcepts.containsKey(new Long(tgid))){
				String asgid = String.valueOf(assoc.getAssociationGid());
				String[] cells = {String.valueOf(fgid), asgid, String.valueOf(tgid)};
				writer.writeHTMLTableRow(cells);
				// Because the key is only the association gid, different from and to pairs of the
				// same type collapse into one definition entry.
				if(!retiredAssociations.containsKey(asgid)){
					retiredAssociations.put(asgid, assoc);
				}
			}
		}
		writer.writeHTMLTableFooter();
		// The definitions table goes between the affected-associations table and the closing HTML
		// tags.
		if(associationDetails)
			printRetiredAssociations();
		writer.writeHTMLFooter();
	}
	
	private void printRetiredAssociations() throws Exception{
		String[] headers = {"GID", "ID", "Code", "Name", "Namespace ID", "Connects", "Purpose", "Inverse Name", "Current Archive Entry Id"};
		writer.write("<p>Association Definitions :");
		writer.writeHTMLTableHeader(headers);
		// Hashtable enumeration order is unspecified, so the definition rows come out in no fixed
		// order.
		Enumeration enumeration = retiredAssociations.elements();
		while(enumeration.hasMoreElements()){
			Association a = (Association)enumeration.nextElement();
			long   gid = a.getAssociationGid();
			int    id = a.getId();
			String code = a.getCode();
			String name = a.getName();
			int    namespace_id = a.getNamespaceId();
			String connects = a.getConnects();
			String purpose = a.getPurpose();
			String inverse_name = a.getInverseName();
			long   archive_id = a.getCurArchiveEntryId();
			String[] cells = {String.valueOf(gid), String.valueOf(id), code, name, String.valueOf(namespace_id),
				connects, purpose, inverse_name, String.valueOf(archive_id)};
			writer.writeHTMLTableRow(cells);
		}
		writer.writeHTMLTableFooter();
	}
	
	private void printConceptGids(){
		System.out.println(LS+"Concept GIDS:");
		for(int i=0; i < conceptGids.size(); i++ )
			System.out.println(conceptGids.get(i));
	}
	
	private void getConceptGidsFromAssociations(){
		for(int i=0; i < associations.size(); i++){
			// ArrayList.contains compares Long values with equals, so duplicates are detected by
			// value; each check scans the whole list.
			Long fgid = new Long(((Association)associations.get(i)).getFromConceptGid());
			if(!conceptGids.contains(fgid))
				conceptGids.add(fgid);
			Long tgid = new Long(((Association)associations.get(i)).getToConceptGid());
			if(!conceptGids.contains(tgid))
				conceptGids.add(tgid);
		}
	}
	
	private void getRetiredConcepts() throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Clearing here ensures that only concepts found in this run can mark an association as
		// affected.
		retiredConcepts.clear();
		String[] headers = {"GID", "ID", "CODE", "Name", "Namespace ID", "Version In", "Version Out"};
		// Writes the opening tags and the title, so this must be the first method in run to write
		// to the report.
		writer.writeHTMLHeader("Content Change Management Report");
		writer.write("<p>Following concepts were retired in version <b>"+version+"</b> in namespace <b>"+namespace+"</b>:");
		writer.writeHTMLTableHeader(headers);
		int x = 0;
		try{
			System.out.println("Executing "+GET_RETIRED_CONCEPT);
			for(int i=0; i<conceptGids.size(); i++){
				// A new statement is prepared and closed for each gid, giving one query per
				// distinct concept.
				ps = conn.prepareStatement(GET_RETIRED_CONCEPT);
				ps.setLong(1, ((Long)conceptGids.get(i)).longValue());
				ps.setLong(2, version_id);
				ps.setInt(3, namespace_id);
				rs = ps.executeQuery();
				if(rs!=null){
					// Since x is reset for each gid, the progress line appears only when a single
					// gid returns 1000 rows.
					x=0;
					while(rs.next()){
						long gid = rs.getLong(1);
						int id =  rs.getInt(2);
						String code = rs.getString(3);
						String name = rs.getString(4);
						int ns_id = rs.getInt(5);
						String version_in = rs.getString(6);
						String version_out = rs.getString(7);
						// Only VERSION_OUT is replaced with an empty string; a null VERSION_IN
						// reaches escapeHTML and prints as "null".
						if(version_out == null)
							version_out = "";
						retiredConcepts.put(new Long(gid), name);
						String[] cells = {String.valueOf(gid), String.valueOf(id), code,
							name, String.valueOf(ns_id), version_in,
							version_out};
						writer.writeHTMLTableRow(cells);
						x++;
						if(x==1000){
							System.out.println("Reviewing concept # "+retiredConcepts.size());
							x=0;
						}
					}
					rs.close();
				}
				ps.close();
			}
		}finally{
			if(ps!=null)
				ps.close();
		}
		writer.writeHTMLTableFooter();
	}
	
	/**
	 * Holds one association row; the three-argument form leaves the type fields at -1 and empty
	 * strings, which is what printRetiredAssociations would show for them.
	 */
	private class Association{
		//From Concept
		private long 
			from_concept_gid = -1,
			//Association
			assoc_gid = -1,
			//To Concept
			to_concept_gid = -1;
		private int 
			//Association ID
			id = -1;
		private String 
			//Association Code
			code = "",
			//Association Name
			name = "";
		private int 
			//Namespace ID
			namespace_id = -1;
		private String
			//Connects
			connects = "",
			//Purpose
			purpose = "",
			//Inverse Name
			inverse_name = "";
		private long
			//Current Archive Id
			cur_archive_entry_id = -1;
			
		/**
		 * Constructor
		 * @param fg from concept gid
		 * @param ag association gid
		 * @param tg to concept gid
		 */
		Association(long fg, long ag, long tg){
			from_concept_gid = fg;
			assoc_gid = ag;
			to_concept_gid = tg;
		}
		
		Association(long fg, long ag, long tg, int id, String code, String name, int namespaceId, 
			String connects, String purpose, String inverseName, long archiveId){
			from_concept_gid = fg;
			assoc_gid = ag;
			to_concept_gid = tg;
			this.id = id;
			this.code = code;
			this.name = name;
			this.namespace_id = namespaceId;
			this.connects = connects;
			this.purpose = purpose;
			this.inverse_name = inverseName;
			this.cur_archive_entry_id = archiveId;
		}
		
		public long getFromConceptGid(){
			return from_concept_gid;
		}
		
		public long getToConceptGid(){
			return to_concept_gid;
		}

		public long getAssociationGid(){
			return assoc_gid;
		}

		public int getId(){
			return id;
		}
		public String getCode(){
			return code;
		}
		public String getName(){
			return name;
		}
		public int getNamespaceId(){
			return namespace_id;
		}
		public String getConnects(){
			return connects;
		}
		public String getPurpose(){
			return purpose;
		}
		public String getInverseName(){
			return inverse_name;
		}
		public long getCurArchiveEntryId(){
			return cur_archive_entry_id;
		}

		/**
		 * Gives the three gids only, e.g. "10, 20, 30".
		 */
		public String toString(){
			return from_concept_gid+", "+assoc_gid+", "+to_concept_gid;
		}
	}	
}
