/*
 * Runs pre-import checks on the content settings and the target database, reading every setting
 * from the supplied Properties. verify first runs either the mapping checks or the content checks,
 * chosen by mapType, and then compares the content file's version name and number with the
 * configured ones. Each failed check throws IllegalArgumentException, and each passed check is
 * logged. Namespace existence is looked up through ContentCheck, and "latest version" is tested
 * with one prepared statement that is created on first use and kept in a field. dispose closes
 * that statement and the ContentCheck, so it belongs after verify.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Provides checks to validate the integrity of the contents to be imported
 * and the database where import will be performed.
 */
public class ImportIntegrityVerifier {

	/**
	 * Used by the latest-version statement and passed to every ContentCheck lookup; dispose does
	 * not close it, so the caller keeps ownership.
	 */
	private Connection conn = null;
	/**
	 * Prepared on the first isVersionLatest call and then reused, with only the namespace
	 * parameter rebound each time; dispose closes it.
	 */
	private PreparedStatement latestVerCheckStmt = null;
	
	private Properties props = null;
	private String contentType = null;
	/**
	 * When true, verify runs the mapping checks instead of the namespace/version content checks.
	 */
	private boolean mapType = false;
	
	/**
	 * Supplies namespace id lookups and full/diff map presence checks; it is closed in dispose.
	 */
	private ContentCheck conChk = new ContentCheck(); 
	
	private String GET_NAMESPACE = "" +
	" SELECT id \n" +
	" FROM dts_namespace \n" +
	" WHERE name = ?" ;
	
	/**
	 * Returns a single row: the highest version id of the named namespace, leaving out the id
	 * 2147483647 (Integer.MAX_VALUE). When the namespace has no versions, MAX yields NULL, which
	 * ResultSet.getInt reads as 0.
	 */
	private String GET_LATEST_VERSION = "" +
	" SELECT max(id) \n" +
	" FROM dts_version \n" +
	" WHERE namespace_id in ( SELECT id FROM dts_namespace WHERE name = ? ) \n" +
	" AND id < 2147483647 " ;
	

	/**
	 * Only stores its arguments; no database work happens until verify is called.
	 */
	public ImportIntegrityVerifier(Connection conn, String contentType,
			boolean mapType, Properties props) {		
		this.conn = conn;		
		this.props = props;
		this.contentType = contentType;
		this.mapType = mapType;
	}


	/**
	 * Any failing check throws out of here, so the closing "All import checks passed" lines are
	 * logged only when every check succeeded.
	 */
	public void verify() throws SQLException {
		Categories.dataDb().info("");	
		Categories.dataDb().info("<<<<<<< Performing import integrity checks for content and target database >>>>>>>");			
		
		if (mapType)
			verifyMappings();
		else 
			verifyContents();
		
		verifyCDFVersion();
		
		Categories.dataDb().info("<<<<<<<  All import checks passed. >>>>>>> ");
		Categories.dataDb().info("");
	}
	
	
	/**
	 * Each comparison runs only when both the configured value and the content file value are
	 * present; otherwise it is skipped silently. The configured side is trimmed and the match
	 * ignores case, so a configured " Rel1 " matches a content name "REL1".
	 */
	private void verifyCDFVersion() {
		String currentNamespaceName = getProperty("currentNamespaceName");
		String cdfVersionNumber = getProperty("cdfVersionNumber");		
		String cdfVersionName = getProperty("cdfVersionName");		
		
		String newVersionIn = getProperty("newVersionIn");
		String versionNumber = getProperty("versionNumber");

		if ( (newVersionIn != null) && (cdfVersionName != null) ) {
			if ( !(newVersionIn.trim().equalsIgnoreCase(cdfVersionName)) ) {
				throw new IllegalArgumentException("<< The version name [" + cdfVersionName + "] in the content file " +
						"does not match the version name [" + newVersionIn + "] in the configuration file!. >>");
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
						"Content version number [" + cdfVersionNumber + "] " +
						"for namespace [" + currentNamespaceName + "] matches the configuration file version number. >>");
			}
		}
		
		if ( (versionNumber != null) && (cdfVersionNumber != null) ) {
			if ( !( versionNumber.trim().equalsIgnoreCase(cdfVersionNumber)) ) {
				throw new IllegalArgumentException("<< The version id [" + cdfVersionNumber + "] in the content file " +
						"does not match the version id [" + versionNumber+ "] in the configuration file!. >>");
			} else {
				Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
						"Content version name [" + cdfVersionName + "] " +
						"for namespace [" + currentNamespaceName + "] matches the configuration file version name. >>");
			}
		}
	
	}

	/**
	 * For "full" the namespace must be absent; for "diff", "new" and "del" it must exist and its
	 * latest version must equal currentVersionId or one of the other configured current ids. Any
	 * other content type skips the namespace checks, but the extension and local link checks below
	 * always run.
	 */
	private void verifyContents() throws SQLException {		
		String namespaceName = getProperty("currentNamespaceName");
		
		if (contentType.equalsIgnoreCase("full")) {
			// for a full import the namespace must not exist in the target db yet.
			if ( (isNamespacePresent(namespaceName)) ) {
				throw new IllegalArgumentException("[" + namespaceName + "] already exists in target database." );
			}
			Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
					"Namespace [" + namespaceName + "] not present in target db. >>");
		} else if (contentType.equalsIgnoreCase("diff") || contentType.equalsIgnoreCase("new") || contentType.equalsIgnoreCase("del")) {
			// the namespace and its current version should already exist in the target db.
			if ( !(isNamespacePresent(namespaceName)) ) {				
				throw new IllegalArgumentException("[" + namespaceName + "] does no exists in target database. " +
						" A namespace must exist for diff import to succeed." );
			}
			Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
					"Namespace [" + namespaceName + "] present in target db. >>");
			
			// Integer.parseInt throws NumberFormatException when this property is missing or not
			// numeric.
			String ver = getProperty("currentVersionId");
			
			if ( !(isVersionLatest(Integer.parseInt(ver), namespaceName)) ) {
				Categories.dataDb().info("Did not match latest version in target database with [" +ver+ "] provided.");				
				// Throws when none of the alternative ids matches either; otherwise execution
				// continues as if the primary id had matched.
				verifyOtherCurrentVersions(namespaceName);
			}	
			Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
					"Configuration current version [" + ver + "] " +
					"for namespace [" + namespaceName + "] matches latest version in target db. >>");
		}
		
		verifyExtension();
		verifyLocalLinkNamespaces();
	}

	
	/**
	 * Tries otherCurrentVersionId#1 to #3 in order and stops at the first that equals the latest
	 * version; blank or missing entries are skipped. Example: with latest 12, #1=10 and #2=12, the
	 * loop stops at #2 and #3 is never read.
	 */
	private void verifyOtherCurrentVersions(String namespaceName) throws SQLException {
		String otherCurVerId = null;
		boolean verifiedSome = false;
		
		// Check to see if you can verify one of the versions listed in other current versions
		for (int i=1; i <= 3; i++) {
			String key = "otherCurrentVersionId#" + i;
			otherCurVerId = getProperty(key);
			
			if ( otherCurVerId != null && otherCurVerId.trim().length() > 0 ) {	
				if ( isVersionLatest( Integer.parseInt(otherCurVerId), namespaceName) ) {
					Categories.dataDb().info("Matched latest version in target database with [" + key + "] provided.");
					verifiedSome = true;
					break;
				}
			}
		}
		
		// if you didn't match any of others either, we have problem
		if ( !verifiedSome ) {
			throw new IllegalArgumentException("None of the current version listed in the config file matches the latest in the database!.");			
		}
	}

	/**
	 * Source and target may be set to "ALL", in any case, to skip their namespace and version
	 * checks, but the association namespace is always checked. The map content checks run only
	 * after every namespace and version check has passed.
	 */
	private void verifyMappings() throws SQLException {			
		String sourceNS = getProperty("source");
		String targetNS = getProperty("target");
		String mappingNS = getProperty("association");
		
		String sourceV = getProperty("currentVersionSourceId");
		String targetV = getProperty("currentVersionTargetId");
		String mappingV = getProperty("currentVersionAssociationId");
		
		// A null source property would fail here with a NullPointerException, because
		// equalsIgnoreCase is called on it.
		if ( !(sourceNS.equalsIgnoreCase("ALL")) ) {
			if ( !(isNamespacePresent(sourceNS)) ) {
				throw new IllegalArgumentException("[" + sourceNS + "] not found in target database." );
			}
			Categories.dataDb().info("<< Import check (for " + contentType + ") : " + 
					"Namespace [" + sourceNS + "] present in target db. >>");
			
			if (!(isVersionLatest(Integer.parseInt(sourceV), sourceNS))) {
				throw new IllegalArgumentException("Latest version [" + sourceV + "] of [" + sourceNS + "] not found in target database." );
			}
			Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
					"Configuration current version [" + sourceV + "] " +
					"for namespace [" + sourceNS + "] matches latest version in target db. >>");
		}
		
		if ( !(targetNS.equalsIgnoreCase("ALL")) ) {
			if ( !(isNamespacePresent(targetNS)) ) {
				throw new IllegalArgumentException("[" + targetNS + "] not found in target database." );
			}
			Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
					"Namespace [" + targetNS + "] present in target db. >>");
			
			if (!(isVersionLatest(Integer.parseInt(targetV), targetNS))) {				
				throw new IllegalArgumentException("Latest version [" + targetV + "] of [" + targetNS + "] not found in target database." );
			}
			Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
					"Configuration current version [" + targetV + "] " +
					"for namespace [" + targetNS + "] matches latest version in target db. >>");
		}
		
		if ( !(isNamespacePresent(mappingNS)) ) {			
			throw new IllegalArgumentException("[" + mappingNS + "] not found in target database." );
		}
		Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
				"Namespace [" + mappingNS + "] present in target db. >>");
		
		if (!(isVersionLatest(Integer.parseInt(mappingV), mappingNS))) {
			throw new IllegalArgumentException("Latest version [" + mappingV + "] of [" + mappingNS + "] not found in target database." );
		}
		Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
				"Configuration current version [" + mappingV + "] " +
				"for namespace [" + mappingNS + "] matches latest version in target db. >>");
		
		// if you are here everything is verified, now perform full/diff map checks.
		performMapContentChecks(mappingV, sourceNS, targetNS, mappingNS);		
	}
	
	
	/**
	 * For "map" a full mapping must not already exist, and for "mapnew" or "mapdel" a diff mapping
	 * must not exist. Any other content type performs no check. The three namespace ids are looked
	 * up again through ContentCheck on every call.
	 */
	private void performMapContentChecks(String currentMappingVersion,
			                     String sourceNS,
			                     String targetNS, 
			                     String mappingNS) throws SQLException {
		try {			
			if (contentType.equalsIgnoreCase("map")) { 
				if (conChk.isFullMapPresent(conn, 
						      Integer.parseInt(currentMappingVersion),
						      conChk.getNamespaceId(conn, sourceNS),
						      conChk.getNamespaceId(conn, targetNS),
						      conChk.getNamespaceId(conn, mappingNS))) {
					throw new IllegalArgumentException("The FULL mapping has already been imported");
				}
				Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
						"Full map [" + currentMappingVersion + "] " +
						"for namespace [" + mappingNS + "] does not exists in target db. >>");
			} else if (contentType.equalsIgnoreCase("mapnew") || contentType.equalsIgnoreCase("mapdel")) {	
				if (conChk.isDiffMapPresent(conn, 
						     Integer.parseInt(currentMappingVersion),
						     conChk.getNamespaceId(conn, sourceNS),
						     conChk.getNamespaceId(conn, targetNS),
						     conChk.getNamespaceId(conn, mappingNS))) {
					throw new IllegalArgumentException("The DIFF mapping has already been imported");
				}
				Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
						"Diff map [" + currentMappingVersion + "] for " +
						"namespace [" + mappingNS + "] does not exists in target db. >>");
			}
		} catch (Throwable t) {
			throw t;
		}	
	}

	// verify the link namespace and its latest version are present in the target db
	private void verifyExtension() throws SQLException {		
		// The link namespace is optional; once it is set, it must exist and linkNamespaceVersionId
		// must be given and equal its latest version.
		String linkNamespaceName = getProperty("linkNamespaceName");
		// no link namespace configured - short circuit these checks
		if ( linkNamespaceName == null || linkNamespaceName.trim().length() == 0 ) {
			return;
		}
		
		if ( linkNamespaceName.trim().length() > 0 ) {
			if ( !(isNamespacePresent(linkNamespaceName)) ) {
				Categories.dataDb().error("[" + linkNamespaceName + "] does not exists in target database. ");
				throw new IllegalArgumentException("[" + linkNamespaceName + "] does not exists in target database. " +
						" Above mentioned namespace must exist for import to succeed." );
			}
			Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
					"Namespace [" + linkNamespaceName + "] present in target db. >>");			
		} 
		
		// A missing or blank version is treated as an error, not as a reason to skip the check.
		String currentVersionId = getProperty("linkNamespaceVersionId");
		if ( currentVersionId != null && currentVersionId.trim().length() > 0 ) {
			if ( !(isVersionLatest(Integer.parseInt(currentVersionId), linkNamespaceName) )) {
				Categories.dataDb().error("Did not match latest version in target database with [" +currentVersionId+ "] provided.");	
				throw new IllegalArgumentException("Version [" + currentVersionId + "] for link namespace " +
						"[" + linkNamespaceName+ "] not found in target database.!");	
			}
			Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
					"Configuration current version [" + currentVersionId + "] " +
					"for namespace [" + linkNamespaceName + "] matches latest version in target db. >>");	
		} else {
			throw new IllegalArgumentException("Latest version for link namespace [" + linkNamespaceName + "] " + 
					"not provided in the configuration.!");
		}					
	}
	
	// verify the namespaces specified in the link namespace section has latest version in the database
	// this is irrespective of whether they actually have links to the namespace of concern or not.
	private void verifyLocalLinkNamespaces() throws SQLException {
		// Every index from 1 to 50 is read, so numbering gaps are allowed. Each non-blank
		// localLinkNamespaceName#i must exist and needs a matching localLinkCurrentVersionId#i
		// equal to that namespace's latest version.
		for ( int i=1; i<=50; i++ ) {
			String linkNamespaceName = getProperty("localLinkNamespaceName#" + i);
			
			if ( linkNamespaceName != null && (linkNamespaceName.trim().length() > 0) ) {
				if ( !(isNamespacePresent(linkNamespaceName)) ) {
					Categories.dataDb().error("[" + linkNamespaceName + "] does not exists in target database. ");
					throw new IllegalArgumentException("[" + linkNamespaceName + "] does not exists in target database. " +
							" Above mentioned namespace must exist for import to succeed." );
				}
				Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
						"Namespace [" + linkNamespaceName + "] present in target db. >>");	
				
				String currentVersionId = getProperty("localLinkCurrentVersionId#" + i);
				if ( currentVersionId != null && currentVersionId.trim().length() > 0 ) {
					if ( !(isVersionLatest(Integer.parseInt(currentVersionId), linkNamespaceName) )) {
						Categories.dataDb().error("Did not match latest version in target database with [" +currentVersionId+ "] provided.");	
						throw new IllegalArgumentException("Version [" + currentVersionId + "] for link namespace " +
								"[" + linkNamespaceName+ "] not found in target database.!");	
					}
					Categories.dataDb().info("<< Import check (for " + contentType + ") : " +
							"Configuration current version [" + currentVersionId + "] " +
							"for namespace [" + linkNamespaceName + "] matches latest version in target db. >>");	
				} else {
					throw new IllegalArgumentException("Latest version for link namespace [" + linkNamespaceName + "] " + 
							"not provided in the configuration.!");
				}
			}  // if we have valid linknamespace name	
		}
	}
	
	// check if the current namespace name is present in 
	// the database
	private boolean isNamespacePresent(String currentNamespace) throws SQLException {
		// Treats any id of 0 or below from the lookup as "not present".
		if (conChk.getNamespaceId(conn, currentNamespace) > 0)
			return true;				   	
		return false;
	}
		
	// check if this is the most recent version in the database
	private boolean isVersionLatest(int currentVersionId, 
			                        String currentNamespace) 
	throws SQLException {		
		// The query yields at most one row (a MAX), so the loop sets this flag at most once, when
		// that row equals the given id.
		boolean isLatest = false;	
		
	    if (latestVerCheckStmt == null)
	    	latestVerCheckStmt = conn.prepareStatement(GET_LATEST_VERSION);

	    // The single parameter is rebound on each call, so calls with different namespaces can
	    // share the one statement.
	    latestVerCheckStmt.setString(1, currentNamespace);
	    ResultSet rs = null;
		try {
			rs = latestVerCheckStmt.executeQuery();

			if (rs != null) {
				while(rs.next()) {
					if (currentVersionId == rs.getInt(1))
						isLatest = true;
				}
			}
		} finally {
			// Only the result set is closed here; the statement stays open for reuse until
			// dispose.
			if (rs != null)
				rs.close();
		}
		return isLatest;			
	}

	/**
	 * Returns null for an absent key, and callers treat null as "not configured".
	 */
	public String getProperty(String propertyName) {
		return props.getProperty(propertyName);
	}
	
	public void dispose() {
		// Errors while closing are logged as a warning, not thrown. The statement field is cleared
		// after a successful close, so a later isVersionLatest call would prepare a new statement.
		try {			
			if (latestVerCheckStmt != null)
				latestVerCheckStmt.close();	
			latestVerCheckStmt = null;
			if (conChk != null)
				conChk.close();
		} catch (Exception e) {
			Categories.dataDb().warn("Problem closing statements in import verifier." + e.getMessage());
		}		
	}

}
