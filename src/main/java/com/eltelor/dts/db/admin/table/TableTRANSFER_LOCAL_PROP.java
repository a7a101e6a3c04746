/*
 * Copies local-property data from a source database into a target DTS schema, under a new proxy
 * namespace linked to the existing one. buildTable runs migrateLocalProperties for two property
 * kinds, and each pass reads one source string table. The first pass that finds definitions
 * creates the namespace, the property types and the association type, once. Each pass then adds
 * one proxy concept per mapped real concept, plus its property rows, and links real to proxy
 * concepts through association rows. Proxy concepts, cached type gids and association keys live in
 * fields, so they carry over between passes.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
	Create Namespace, Concepts, Properties and Associations to link the
	local namespace to it's proxy 
*/

public class TableTRANSFER_LOCAL_PROP extends DTSBaseTable {

	// proxy concepts and property type gids already created
	private Hashtable proxyConceptHash = new Hashtable();
	/**
	 * Maps a property-type name to its target TYPE_GID, so DTS_PROPERTY_TYPE is queried at most
	 * once per name after a hit.
	 */
	private HashMap propertyDefs = new HashMap();

	// local variables
	private Hashtable localPropTypes = new Hashtable();
	/**
	 * Rows of the current source string table; it is cleared at the start of each pass.
	 */
	private Vector localProps = new Vector();
	/**
	 * Keys of associations already written, built as real gid text followed by proxy gid text.
	 * They span passes, because proxyConceptHash is never cleared.
	 */
	private Vector conAssocKeys = new Vector();
	/**
	 * Stays -1 until addNamespace sets it; every later insert into the proxy namespace binds it.
	 */
	private int proxyNamespaceId = -1;
	/**
	 * Passed to GidGenerator.getGID for every proxy-namespace gid: property types, the association
	 * type and proxy concepts.
	 */
	private boolean proxyNspLocalFlag = true;
	/**
	 * Set by addAssociationType and bound as the association type in every row written by
	 * addConceptsAssociations.
	 */
	private long proxyAssocGid =  -1;
	/**
	 * These values equal the literal cases in migrateLocalProperties' switch, so changing one
	 * means changing the matching case.
	 */
	private int LOCAL_PROP = 1;
	private int LONG_LOCAL_PROP = 2;
	private int REAL_LONG_LOCAL_PROP = 3;

	// variables to differentiate between local property types
	private String localPropStrTable = "";
	/**
	 * Target live table for property values in the current pass; addProxyConceptsAndProperties
	 * also compares it by name to decide whether to write values.
	 */
	private String propTable = "";
	/**
	 * Archive counterpart of propTable, used in the same insert pair.
	 */
	private String propArchTable = "";
	/**
	 * Becomes true only once definitions were found and the namespace, property types and
	 * association type were written. A pass that finds no definitions leaves it false, so the next
	 * pass retries.
	 */
	private boolean retreiveLocalPropType = false;


    /**
     * Empty constructor; the connections and namespace state used below come from DTSBaseTable.
     */
    public TableTRANSFER_LOCAL_PROP() throws SQLException {
    }

	/**
	 * tName is not used; the table names come from migrateLocalProperties' switch.
	 */
	protected void buildTable(String tName) throws SQLException {

	 	// Without the definitions table in the source there is nothing to migrate, and the target
	 	// is left untouched.
	 	if(!SQL.checkTableExists(sourceConn, "dl_local_property_def"))
			return;

		// indexable_concept_property
		this.migrateLocalProperties(LOCAL_PROP);

		// long_indexable_concept_property
		this.migrateLocalProperties(LONG_LOCAL_PROP);

	}


	/**
	 * propType picks the source string table and the target property tables. Setup runs only
	 * before its flag is set, and the per-concept work runs on every pass that has rows.
	 */
	private void migrateLocalProperties(int propType) throws SQLException {

		// An unmatched propType leaves the three table names from the previous call in place.
		switch (propType) {
			case 1:
				localPropStrTable = "dl_local_property_str";
				propTable = "DTS_INDEXABLE_CONCEPT_PROPERTY";
				propArchTable = "DTS_INDEXABLE_CON_PROP_ARCHIVE";
				break;
			case 2:
				localPropStrTable = "dl_long_local_property_str";
				propTable = "DTS_SEARCHABLE_CON_PROP";
				propArchTable = "DTS_SEARCHABLE_CON_PROP_ARCH";
				break;
			case 3:
				localPropStrTable = "dl_real_long_local_prop_str";
				propTable = "DTS_BIG_CONCEPT_PROPERTY";
				propArchTable = "DTS_BIG_CON_PROP_ARCH";
				break;
			default:
				break;
		}

		// check if local properties exist
		if(!SQL.checkTableExists(sourceConn, localPropStrTable))
			return;


		// reset vector of local properties
		localProps.clear();

		// On the second pass this block is skipped, so the namespace and association type are not
		// inserted twice.
		if(!retreiveLocalPropType) {		// only perform this task once

			// get local property types from source
			this.getLocalPropertyTypes();

			// no local properties defined
			if(localPropTypes.size() == 0)
				return;

			// add namespace to target_db
			this.addNamespace();

			// add property types for local namespace to target_db
			this.addPropertyTypes();

			// add association type between real and proxy namespace concepts
			this.addAssociationType();

			// Set only after all three setup inserts succeed; if one throws, the flag stays false.
			retreiveLocalPropType = true;

		}

		// get local properties from source
		this.getLocalProperty();

		// no local properties defined under concept
		if(localProps.size() == 0)
			return;

		// add proxy concepts and local properties for local namespace to
		// target_db; create one proxy concept for correspond concept in real
		// namespace with all local property under the concept.
		this.addProxyConceptsAndProperties();

		// add association between real and proxy namespace concepts to target_db
		this.addConceptsAssociations();
	}

	/**
	 * Reads every definition by column position: id, gid, code, name, namespace id, range gid,
	 * contains.
	 */
	private void getLocalPropertyTypes() throws SQLException {

		Statement stmt = sourceConn.createStatement();
		ResultSet properties = stmt.executeQuery("select * from dl_local_property_def");
		if(properties != null) {
			while(properties.next()) {
				int id = properties.getInt(1);
				long gid = properties.getLong(2);
				String code = properties.getString(3);
				String name = properties.getString(4);
				int namespaceId = properties.getInt(5);
				int rngGid = properties.getInt(6);
				String contains = properties.getString(7);

				LocalPropertyType lp = new LocalPropertyType(id, gid, code,
						name, namespaceId, rngGid, contains);

				// Boxed as Long even though id is an int. Lookups in addProxyConceptsAndProperties
				// must also use a Long, because an Integer key would not match.
				localPropTypes.put(new Long(id), lp);

				Categories.dataDb().debug("Found local_property_type in source ["+
						name+"]");
			}
			properties.close();
		}
		stmt.close();
	}

	/**
	 * Reads the current pass's string table by position: concept gid, property gid, raw value
	 * bytes.
	 */
	private void getLocalProperty() throws SQLException {

		Statement stmt = sourceConn.createStatement();
		ResultSet properties = stmt.executeQuery("select * from "+localPropStrTable);
		if(properties != null) {
			while(properties.next()) {
				// This is a source concept gid. It is later mapped through conceptGIDMap to the
				// target concept gid.
				int conGid = properties.getInt(1);
				int propGid = properties.getInt(2);
				byte[] value = properties.getBytes(3);

				LocalProperty lp = new LocalProperty(conGid, propGid, value);

				localProps.addElement(lp);

				Categories.dataDb().debug("Found local_property in source ["+
						"con_gid="+conGid+", prop_gid="+propGid+",value="+value+"]");
			}
			properties.close();
		}
		stmt.close();
	}

	/**
	 * Inserts the proxy namespace row, then points the real namespace at it through
	 * local_proxy_namespace_id.
	 */
	private void addNamespace() throws SQLException {

		Categories.dataDb().info("Adding local namespace for local properties.. ");

		// Loads namespace, nameSpaceId and authorityId. It must run before the name and the proxy
		// id are derived.
		this.getNamespaceParams();

		// For a namespace called X, this gives the name X-LocalProperty and the code
		// X-LocalProperty1.
		String name = namespace+"-LocalProperty";
		String code = name+"1";
		String imported = "N";
		int authid = TableTRANSFER_LOCAL_PROP.authorityId;
		String isUpdateable = "T";
		String isActive = "T";
		String isViewable = "F";
		String isEditable = "T";

		String insert = "insert into DTS_NAMESPACE values (?, ?, ? ,?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement pstmt = targetConn.prepareStatement(insert);
		Categories.dataDb().debug("Executing statement : ["+insert+"]");
		Categories.dataDb().debug("\t with values [ "+name+","+code+
				","+imported+","+authid+","+isUpdateable+","+isActive+
				","+isEditable+","+isViewable+" ]");

		// The proxy id is the real id plus one; for example, nameSpaceId 7 gives proxyNamespaceId
		// 8.
		proxyNamespaceId = nameSpaceId + 1;

		pstmt.setLong(1, proxyNamespaceId);
		pstmt.setString(2, name);
		pstmt.setString(3, code);
		pstmt.setString(4, imported);
		pstmt.setInt(5, authid);
		pstmt.setString(6, isUpdateable);
		pstmt.setString(7, isActive);
		pstmt.setString(8, isViewable);
		pstmt.setString(9, isEditable);
		// The tenth column is always NULL for the proxy namespace.
		pstmt.setNull(10, Types.NUMERIC);
		pstmt.executeUpdate();
		pstmt.close();

		String update = "UPDATE dts_namespace SET local_proxy_namespace_id = ? WHERE id = ? ";
		PreparedStatement pstmt1 = targetConn.prepareStatement(update);
		pstmt1.setLong(1, proxyNamespaceId);
		pstmt1.setLong(2, nameSpaceId);
		pstmt1.executeUpdate();
		pstmt1.close();

		Categories.dataDb().info("Added Namespace = "+name);
		Categories.dataDb().info("ProxyNameSpaceId = "+proxyNamespaceId);
	}

	/**
	 * Writes one archive row and one live row per definition, then commits once after all of them.
	 */
	private void addPropertyTypes() throws SQLException {

		Categories.dataDb().info("Adding property definitions for local properties.. ");

		String query1 = dao.getStatement("DTS_PROPERTY_TYPE_ARCHIVE", "INSERT");
		PreparedStatement pstmt = targetConn.prepareStatement(query1);

		String query2 = "insert into DTS_PROPERTY_TYPE values (?,?,?,?,?,?,?,?,?)";
		PreparedStatement pstmt2 = targetConn.prepareStatement(query2);

		Enumeration enm = localPropTypes.elements();
		while(enm.hasMoreElements()) {
			LocalPropertyType p = (LocalPropertyType)enm.nextElement();
			String name = p.getName();
			int pgid = p.getId();
			int valueType = p.getRngGid();
			String code = p.getCode();
			// The source range gid, as a string, picks the target data type; a range missing from
			// valueSizeMap binds null.
			String dataType = (String)valueSizeMap.get(String.valueOf(valueType));
			String localFlag = "C";
			String isActive = "F";

			// get id
			long versionedInstanceGid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

			// The proxy gid is derived from the proxy namespace and the source definition id, so
			// each definition id gets one gid.
			long gid = GidGenerator.getGID(proxyNamespaceId, pgid, proxyNspLocalFlag);

			// store in DTS_ARCHIVE tables
			this.storePropertyArchive(pstmt, versionedInstanceGid, gid, pgid, name,
					code, dataType, isActive, localFlag);

			// store in DTS_ tables
			this.storeProperty(pstmt2, versionedInstanceGid, gid, pgid, name,
					code, dataType, isActive, localFlag);

			Categories.dataDb().info("Added to DTS_PROPERTY_TYPE [" + name + "]");
		}
		targetConn.commit();

		pstmt.close();
		pstmt2.close();
	}

	/**
	 * Archive row: its own instance gid, the version gid, the not-retired version gid, then the
	 * type's fields, with proxyNamespaceId in column 8.
	 */
	private void storePropertyArchive(PreparedStatement pstmt, long vi_gid, long gid, int pgid,
		String name, String code, String dataType, String isActive, String localFlag) throws SQLException {

			pstmt.setLong(1, vi_gid);
			pstmt.setLong(2, versionGId);
			pstmt.setLong(3, this.getNotRetiredVersionGID());
			pstmt.setLong(4, gid);
			pstmt.setInt(5, pgid);
			pstmt.setString(6, code);
			pstmt.setString(7, name);
			pstmt.setInt(8, proxyNamespaceId);
			pstmt.setString(9, dataType);
			pstmt.setString(10, localFlag);		// local property type
			pstmt.setString(11, isActive);
   			pstmt.executeUpdate();
	}

	/**
	 * Live row: the same fields as the archive, with the shared instance gid last, which ties it
	 * to its archive row.
	 */
	private void storeProperty(PreparedStatement pstmt, long vi_gid, long gid, int pgid,
		String name, String code, String dataType, String isActive, String localFlag) throws SQLException {

			pstmt.setLong(1, gid);
			pstmt.setInt(2, pgid);
			pstmt.setString(3, code);
			pstmt.setString(4, name);
			pstmt.setInt(5, proxyNamespaceId);
			pstmt.setString(6, dataType);
			pstmt.setString(7, localFlag);		// local property type
			pstmt.setString(8, isActive);
			pstmt.setLong(9, vi_gid);
   			pstmt.executeUpdate();
	}


	/**
	 * For each source value whose concept maps to a target concept, this creates the proxy concept
	 * once and then writes the value. The target concept's id, code and name are copied into the
	 * proxy.
	 */
	private void addProxyConceptsAndProperties() throws SQLException {

		// proxy concept
		String query1 = dao.getStatement("DTS_CONCEPT_ARCHIVE", "INSERT");
        PreparedStatement pstmt = getInsertStatement(targetConn, query1);
        String query2 = "insert into DTS_CONCEPT values (?,?,?,?,?,?,?,?,?)";
        PreparedStatement pstmt2 = targetConn.prepareStatement(query2);

		// local concept related info
        String query3 = "select id, code, name from dts_concept where concept_gid = ?";
        PreparedStatement pstmt4 = targetConn.prepareStatement(query3);

		// local property archive
		String query4 = "insert into "+this.propArchTable+" values (?,?,?,?,?,?,?, upper(?))";
		PreparedStatement pstmt5 = targetConn.prepareStatement(query4);

		// local property, DTS_ tables
		String query5 = "insert into "+this.propTable+" values (?,?,?,?,?,?)";
		PreparedStatement pstmt6 = targetConn.prepareStatement(query5);

		// Proxy concepts are inserted with flag "F", while property types use "C".
		String localFlag = "F";
		int count=0;

		long startTime = System.currentTimeMillis();
		for(int x=0; x<localProps.size(); x++) {
			LocalProperty lp = (LocalProperty)localProps.elementAt(x);
			// error in local properties (lp null); skip this
			if(lp==null)
				continue;
			int conGid = lp.getConGId();
			int propGid = lp.getPropGid();
			// A propGid with no matching definition id makes get return null, and getName then
			// throws NullPointerException.
			String propName = ((LocalPropertyType)localPropTypes.get(
					new Long(propGid))).getName();
			byte[] value = lp.getValue();
			// Source concepts with no target mapping are skipped entirely: no proxy concept, no
			// value and no association.
			Long tReal_con_gid = (Long)conceptGIDMap.get(new Integer(conGid));
			long repConGid = -1;

			if(tReal_con_gid!=null){

				// build proxy concept from real concept
				repConGid = tReal_con_gid.longValue();
				pstmt4.setLong(1, repConGid);
				ResultSet result = pstmt4.executeQuery();

				int conId = -1;
				String conCode = "";
				String conName = "";
				if(result != null) {
					// If several rows match, the last one wins. If none match, conId stays -1 and
					// code and name stay empty.
					while(result.next()) {
						conId = result.getInt(1);
						conCode = result.getString(2);
						conName = result.getString(3);
					}
					result.close();
				}

				// get id
				long versionedInstanceGid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

				// create gid for namespace
				long gid = GidGenerator.getGID(proxyNamespaceId, conId, proxyNspLocalFlag);

				// only create index entry if it does not already exist
				// the rep_con_gid is used to distinguish between values from
				// different logical namespaces
				if(!proxyConceptHash.containsKey(new Long(gid))) {
					// Stores the real concept gid under the proxy gid; addConceptsAssociations
					// reads these pairs to link the two concepts.
					proxyConceptHash.put(new Long(gid), new Long(repConGid));

					pstmt.setLong(1, versionedInstanceGid);
					pstmt.setLong(2, versionGId);
					pstmt.setLong(3, this.getNotRetiredVersionGID());
					pstmt.setLong(4, gid);
					pstmt.setInt(5, conId);
					pstmt.setString(6, conCode);
					pstmt.setString(7, conName);
					pstmt.setInt(8, proxyNamespaceId);
					pstmt.setNull(9, Types.NUMERIC);
					pstmt.setString(10, localFlag);
					pstmt.setString(11, conName);
					pstmt.executeUpdate();
					count++;

					pstmt2.setLong(1, gid);
					pstmt2.setLong(2, conId);
					pstmt2.setString(3, conCode);
					pstmt2.setString(4, conName);
					pstmt2.setInt(5, proxyNamespaceId);
					pstmt2.setNull(6, Types.NUMERIC);
					pstmt2.setString(7, localFlag);
					pstmt2.setString(8, conName);
					pstmt2.setNull(9, Types.NUMERIC);
					pstmt2.executeUpdate();
					count++;
				}

				// Only the dl_local_property_str pass writes values. The long pass creates proxy
				// concepts and, later, associations, but no property rows.
				if(!propTable.equals("DTS_BIG_CONCEPT_PROPERTY") &&
					!propTable.equals("DTS_SEARCHABLE_CON_PROP")) {
					this.addIndexableProperty(pstmt5, pstmt6, propName, value, gid);
					count++;
					count++;
				}

				// count rises by two per insert pair and is checked once per source row. A
				// multiple skipped within one row waits for the next exact hit, and the final
				// commit covers the rest.
				if(count%this.TRANSACTION_COMMIT_SIZE == 0)
				{
					Categories.dataDb().info("created DTS_CONCEPT and "+this.propTable+" (+archive) in local namespace: #"
							  +" "+count+" in  "+((System.currentTimeMillis()-startTime)/1000)+
							  " secs");
					targetConn.commit();
				}
			}
		}
		Categories.dataDb().info("created DTS_CONCEPT and "+this.propTable+" (+archive) in local namespace: #"
					  +" "+count+" in "+((System.currentTimeMillis()-startTime)/1000)+
					  " secs");
		targetConn.commit();

		pstmt4.close();
		pstmt.close();
		pstmt2.close();
		pstmt5.close();
		pstmt6.close();
	}

	/**
	 * Writes one archive/live pair for a value under the type gid found by name, and writes
	 * nothing when no gid greater than zero is found.
	 */
	private void addIndexableProperty(PreparedStatement pstmt, PreparedStatement pstmt2,
		String name, byte[] value, long proxyGid) throws SQLException {

		long typeGid = -1;

		if(!propertyDefs.containsKey(name)) {
			PreparedStatement pstmt3 = targetConn.prepareStatement("select TYPE_GID from DTS_PROPERTY_TYPE where name = ?");
			// The name lookup runs only on an "oracle" connection. Elsewhere typeGid stays -1,
			// nothing is cached, and no value is written.
			if(SQL.getConnType(targetConn).equals("oracle")) {
				pstmt3.setString(1, name);
				ResultSet result = pstmt3.executeQuery();
				if(result != null) {
					while(result.next()) {
						typeGid = result.getLong(1);
						// If several types share the name, the last row's gid is cached.
						propertyDefs.put(name, new Long(typeGid));
					}
					result.close();
				}
			}
			pstmt3.close();
		} else {
			typeGid = ((Long)propertyDefs.get(name)).longValue();
		}

		if(typeGid > 0) {
			// get id
			long vi_gid1 = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
			// vi_gid1 identifies the archive row and vi_gid2 the live row. Each row stores the
			// other's gid: archive column 4, live column 6.
			long vi_gid2 = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

			pstmt.setLong(1, vi_gid1);
			pstmt.setLong(2, versionGId);
			pstmt.setLong(3, this.getNotRetiredVersionGID());
			pstmt.setLong(4, vi_gid2);
			pstmt.setLong(5, proxyGid);
			pstmt.setLong(6, typeGid);

			// The binary stream would apply only to the big-property table, which never reaches
			// this method in the current flow. Otherwise the bytes are decoded with the platform
			// default charset.
			if(this.propTable.equals("DTS_BIG_CONCEPT_PROPERTY"))
				pstmt.setBinaryStream(7, new ByteArrayInputStream(value), value.length); // value
			else
				pstmt.setString(7, new String(value));
			pstmt.setString(8, new String(value));
   			pstmt.executeUpdate();

			pstmt2.setLong(1, vi_gid2); // vi_gid
			pstmt2.setLong(2, proxyGid); // con_gid
			pstmt2.setLong(3, typeGid);	// prop_gid type definition
			if(this.propTable.equals("DTS_BIG_CONCEPT_PROPERTY"))
				pstmt2.setBinaryStream(4, new ByteArrayInputStream(value), value.length); // value
			else
				pstmt2.setString(4, new String(value));
			pstmt2.setString(5, new String(value));
			pstmt2.setLong(6, vi_gid1);
   			pstmt2.executeUpdate();
		}
	}

	/**
	 * Creates the single "Has Local Proxy" association type in the proxy namespace and commits it.
	 */
	private void addAssociationType() throws SQLException {

		Categories.dataDb().info("Adding association type.. ");

		String query = dao.getStatement("DTS_ASSOCIATION_TYPE_ARCHIVE", "INSERT");
        PreparedStatement pstmt = targetConn.prepareStatement(query);
        String query2 = "insert into DTS_ASSOCIATION_TYPE values (?,?,?,?,?,?,?,?,?)";
        PreparedStatement pstmt2 = targetConn.prepareStatement(query2);

        String description = "Local Proxy For "+namespace;
        int pgid = 1;
        String code = "proxy-"+namespace;
        String strucType = "C";
        String type = "M";
        String name = "Has Local Proxy";

		// get id
		long vi_gid1 = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

		// The gid is derived from the proxy namespace and type id 1, then saved for use by every
		// association row.
		proxyAssocGid = GidGenerator.getGID(proxyNamespaceId, pgid, proxyNspLocalFlag);
		long gid = proxyAssocGid;

        pstmt.setLong(1, vi_gid1);
        pstmt.setLong(2, versionGId);
		pstmt.setLong(3, this.getNotRetiredVersionGID());
        pstmt.setLong(4, gid);
        pstmt.setInt(5, pgid);
        pstmt.setString(6, code);
        pstmt.setString(7, description);
        pstmt.setInt(8, proxyNamespaceId);
        pstmt.setString(9, strucType);
        pstmt.setString(10, type);
        pstmt.setString(11, name);
   		pstmt.executeUpdate();

		pstmt2.setLong(1, gid); // assn type gid
		pstmt2.setInt(2, pgid); // assn type id
        pstmt2.setString(3, code);
        pstmt2.setString(4, description);
        pstmt2.setInt(5, proxyNamespaceId);
        pstmt2.setString(6, strucType);
        pstmt2.setString(7, type);
		pstmt2.setString(8, name);
		pstmt2.setLong(9, vi_gid1);
   		pstmt2.executeUpdate();

		Categories.dataDb().info("Added to DTS_ASSOCIATION_TYPE ["+description+"]");

		targetConn.commit();

        pstmt.close();
        pstmt2.close();
	}

	/**
	 * Writes an archive and a live association from each real concept to its proxy, skipping pairs
	 * already written in an earlier pass.
	 */
	private void addConceptsAssociations() throws SQLException {

		String query1 = "insert into DTS_CONCEPT_ASSN_ARCHIVE values (?,?,?,?,?,?,?)";
        PreparedStatement pstmt1 = targetConn.prepareStatement(query1);

		String query2 = "insert into DTS_CONCEPT_ASSOCIATION values (?,?,?,?,?)";
        PreparedStatement pstmt2 = targetConn.prepareStatement(query2);

        int count = 0;
		long startTime = System.currentTimeMillis();
        Enumeration enm = proxyConceptHash.keys();
        while(enm.hasMoreElements()) {
            Long tRepGid = (Long)enm.nextElement();
            long repConGid = ((Long)proxyConceptHash.get(tRepGid)).longValue();
            long conGid = tRepGid.longValue();
            // For example, real gid 12 and proxy gid 345 give the key "12345".
            String key = String.valueOf(repConGid)+String.valueOf(conGid);
            if(!conAssocKeys.contains(key)) {

				// get id
				long vi_gid1 = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
				long vi_gid2 = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

				pstmt1.setLong(1, vi_gid1);
        		pstmt1.setLong(2, versionGId);
				pstmt1.setLong(3, this.getNotRetiredVersionGID());
				pstmt1.setLong(4, vi_gid2);
        		pstmt1.setLong(5, repConGid);
        		pstmt1.setLong(6, proxyAssocGid);
        		pstmt1.setLong(7, conGid);
				pstmt1.executeUpdate();
				count++;

				pstmt2.setLong(1, vi_gid2);		// vi_gid
        		// The direction runs from the real concept (the stored value) to the proxy concept
        		// (the hash key).
        		pstmt2.setLong(2, repConGid);	// from con_gid
        		pstmt2.setLong(3, proxyAssocGid);	// assntype gid
        		pstmt2.setLong(4, conGid);		// to con_gid
				pstmt2.setLong(5, vi_gid1);
   				pstmt2.executeUpdate();
				count++;

				conAssocKeys.addElement(key);

				if(count%this.TRANSACTION_COMMIT_SIZE == 0)
				{
					Categories.dataDb().info("created DTS_CONCEPT_ASSOCIATION (+archive) in proxy namespace: #"
							  +" "+count+" in "+((System.currentTimeMillis()-startTime)/1000)+
							  " secs");
					targetConn.commit();
				}
            }
        }
		Categories.dataDb().info("created DTS_CONCEPT_ASSOCIATION (+archive) in proxy namespace: #"
					  +" "+count+" in "+((System.currentTimeMillis()-startTime)/1000)+
					  " secs");
		targetConn.commit();

        pstmt1.close();
        pstmt2.close();
	}

	/**
	 * Holds one source value row: source concept gid, property definition id and raw bytes.
	 */
	class LocalProperty {

		private int conGid = -1;
		private int propGid = -1;
		private byte[] value;

		public LocalProperty(int conGid, int propGid, byte[] value) {
			this.conGid = conGid;
			this.propGid = propGid;
			this.value = value;
		}

		public int getConGId() {
			return conGid;
		}

		public int getPropGid() {
			return propGid;
		}

		public byte[] getValue() {
			return value;
		}
	}

	/**
	 * Holds one source definition row. Only id, code, name and range gid are read.
	 */
	class LocalPropertyType {

		private int id = -1;
		private long gid = -1;
		private String code = "";
		private String name = "";
		private int namespaceId = -1;
		private int rngGid = -1;
		private String contains = "";

		public LocalPropertyType(int id, long gid, String code, String name,
				int namespaceId, int rngGid, String contains) {
			this.id = id;
			this.gid = gid;
			this.code = code;
			this.name = name;
			this.namespaceId = namespaceId;
			this.rngGid = rngGid;
			this.contains = contains;
		}

		public int getId() {
			return id;
		}

		public long getGid() {
			return gid;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public int getNamespaceId() {
			return namespaceId;
		}

		public int getRngGid() {
			return rngGid;
		}

		public String getContains() {
			return contains;
		}
	}

	/**
	 * Empty body, so nothing is done with the given result or statement here.
	 */
	protected void processResult(ResultSet result, PreparedStatement pstmt)
       	throws SQLException {
	}
}
