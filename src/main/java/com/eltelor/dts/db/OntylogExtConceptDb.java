/*
 * Adds definitional editing to the thesaurus concept store over one JDBC connection: the primitive
 * flag, concept kind, defining concepts, defining roles and role groups, while plain concept add,
 * delete and update go to a ThesaurusConceptDb built on the same connection. SQL text comes from a
 * DAO under TABLE_KEY. getPreparedStatement prepares each statement the first time its key is used
 * and keeps it until close. Public mutators check permission for the edited concept's namespace,
 * run their statements, and after a successful change call setClassifyReqFlag to mark that
 * namespace as needing classification. The add, delete and update wrappers for defining concepts
 * and roles turn autocommit off, commit or roll back, and then restore the previous isolation
 * level and autocommit.
 */
package com.eltelor.dts.db;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.beans.apelmsg.ApelMsgHandler;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.db.config.DTSOntyExtConConfig;
import com.eltelor.dts.db.dao.DTSDAOFactory;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance holds its own statement cache and classification memo, and its thesDb is built
 * over the same connection object, so both work inside whatever transaction this class has opened
 * on that connection.
 */
public class OntylogExtConceptDb extends BasicDb {

    /**
     * The DAO must be chosen before any statement is prepared, because createPS reads its SQL text
     * from getDAO().
     */
    public OntylogExtConceptDb(Connection conn) throws SQLException {
        super(conn);
		init();
		thesDb = new ThesaurusConceptDb(conn);
    }

    private void init() throws SQLException {
        // fSqlTarget is inherited and picks which DAO implementation DTSDAOFactory returns,
        // together with the shared static dbConfig.
        initDAO(fSqlTarget);
    }

    /**
     * The thesaurus concept db over the same connection, which serves the requests that
     * OntylogExtConceptServer inherits.
     */
    public ThesaurusConceptDb getThesaurusConceptDb() {
        return thesDb;
    }

    /**
     * Looks up the SQL text registered under TABLE_KEY and the given statement name, and prepares
     * a new statement on each call. Callers go through getPreparedStatement, so each key is
     * prepared at most once between construction and close.
     */
    private PreparedStatement createPS(String statementName)
            throws SQLException {
        String sql = getDAO().getStatement(TABLE_KEY, statementName);

        return conn.prepareStatement(sql);
    }

    /**
     * Lazy cache from statement key to prepared statement. Keys are compared case-insensitively,
     * and a key that matches no branch returns null. Callers bind fresh parameters on every use,
     * so a statement can't be shared by two operations that are both in progress.
     */
    private PreparedStatement getPreparedStatement(String key)
            throws SQLException {
        PreparedStatement ps = null;

        // The field names don't always match the key. SET_PRIMITIVE is cached in setDefineStmt,
        // and UPDATE_ROLE_GROUP_NUM in updateRoleGroupNum.
        if (key.equalsIgnoreCase(SET_PRIMITIVE)) {
            if (setDefineStmt == null) {
                setDefineStmt = createPS(key);
            }
            ps = setDefineStmt;

        } else if (key.equalsIgnoreCase(SET_KIND)) {
            if (setKindStmt == null) {
                setKindStmt = createPS(key);
            }
            ps = setKindStmt;

        } else if (key.equalsIgnoreCase(ADD_DEFINING_CONCEPT)) {
            if (addDefConStmt == null) {
                addDefConStmt = createPS(key);
            }
            ps = addDefConStmt;

		} else if (key.equalsIgnoreCase(DELETE_DEFINING_CONCEPT)) {
			if (delDefConStmt == null) {
				delDefConStmt = createPS(key);
			}
			ps = delDefConStmt;

		} else if (key.equalsIgnoreCase(ADD_DEFINING_ROLE)) {
            if (addDefRoleStmt == null) {
                addDefRoleStmt = createPS(key);
            }
            ps = addDefRoleStmt;

		} else if (key.equalsIgnoreCase(DELETE_DEFINING_ROLE)) {
			if (delDefRoleStmt == null) {
				delDefRoleStmt = createPS(key);
			}
			ps = delDefRoleStmt;

		} else if (key.equalsIgnoreCase(GET_LINKED_NAMESPACE)) {
			if (getLinkNamespaceStmt == null) {
				getLinkNamespaceStmt = createPS(key);
			}
			ps = getLinkNamespaceStmt;

		} else if (key.equalsIgnoreCase(GET_CONCEPT_KIND)) {
			if (getConceptKindStmt == null) {
				getConceptKindStmt = createPS(key);
			}
			ps = getConceptKindStmt;

		} else if (key.equalsIgnoreCase(GET_ROLE_DOMAIN_KIND)) {
			if (getRoleDomainKindStmt == null) {
				getRoleDomainKindStmt = createPS(key);
			}
			ps = getRoleDomainKindStmt;

		} else if (key.equalsIgnoreCase(GET_ROLE_RANGE_KIND)) {
			if (getRoleRangeKindStmt == null) {
				getRoleRangeKindStmt = createPS(key);
			}
			ps = getRoleRangeKindStmt;

		} else if (key.equalsIgnoreCase(GET_PARENT)) {
			if (getParentStmt == null) {
				getParentStmt = createPS(key);
			}
			ps = getParentStmt;

		} else if (key.equalsIgnoreCase(GET_CHILDREN)) {
			if (getChildrenStmt == null) {
				getChildrenStmt = createPS(key);
			}
			ps = getChildrenStmt;

		} else if (key.equalsIgnoreCase(GET_CLASSIFY_REQUIRED)) {
			if (getClassifyStmt == null) {
				getClassifyStmt = createPS(key);
			}
			ps = getClassifyStmt;

		} else if (key.equalsIgnoreCase(ADD_CLASSIFY_REQUIRED)) {
			if (addClassifyStmt == null) {
				addClassifyStmt = createPS(key);
			}
			ps = addClassifyStmt;

		} else if (key.equalsIgnoreCase(UPDATE_CLASSIFY_REQUIRED)) {
			if (updateClassifyStmt == null) {
				updateClassifyStmt = createPS(key);
			}
			ps = updateClassifyStmt;

		} else if (key.equalsIgnoreCase(GET_ROLE_IID)) {
			if (getRoleIIDStmt == null) {
				getRoleIIDStmt = createPS(key);
			}
			ps = getRoleIIDStmt;

		} else if (key.equalsIgnoreCase(UNGROUP_ROLE_GROUP)) {
			if (ungroupRoleStmt == null) {
				ungroupRoleStmt = createPS(key);
			}
			ps = ungroupRoleStmt;

		} else if (key.equalsIgnoreCase(GET_MAX_ROLE_GROUP_NUM)) {
			if (getRoleGroupNumStmt == null) {
				getRoleGroupNumStmt = createPS(key);
			}
			ps = getRoleGroupNumStmt;

		} else if (key.equalsIgnoreCase(GET_CONCEPT_ROLE_GROUP_COUNT)) {
			if (getRoleGroupCountStmt == null) {
				getRoleGroupCountStmt = createPS(key);
			}
			ps = getRoleGroupCountStmt;

		} else if (key.equalsIgnoreCase(UPDATE_ROLE_GROUP_NUM)) {
			if (updateRoleGroupNum == null) {
				updateRoleGroupNum = createPS(key);
			}
			ps = updateRoleGroupNum;

		} else if (key.equalsIgnoreCase(DELETE_DEFINING_SUPER_CONCEPT)) {
			if (delDefSuperConStmt == null) {
				delDefSuperConStmt = createPS(key);
			}
			ps = delDefSuperConStmt;

		} else if (key.equalsIgnoreCase(GET_DEFINING_CONCEPT_COUNT)) {
			if (getDefConceptCountStmt == null) {
				getDefConceptCountStmt = createPS(key);
			}
			ps = getDefConceptCountStmt;

		} else if (key.equalsIgnoreCase(GET_VALUE_CONCEPT_COUNT)) {
			if (getValueConceptCountStmt == null) {
				getValueConceptCountStmt = createPS(key);
			}
			ps = getValueConceptCountStmt;
		}
        return ps;
    }

    private void initDAO(String target) {
        // dbConfig is static, so every instance shares the same configuration object.
        dao = DTSDAOFactory.getDAOFactory(target, dbConfig);
    }

    public GeneralDAO getDAO() {
        return dao;
    }

    /**
     * The superclass is closed first, then every cached statement is closed and its field set to
     * null, so a later getPreparedStatement would prepare it again. The classification memo fields
     * are not reset here.
     */
    public void close() throws SQLException {
    	super.close();

		closeStatement(setDefineStmt);
		setDefineStmt = null;

		closeStatement(setKindStmt);
		setKindStmt = null;

		closeStatement(addDefConStmt);
		addDefConStmt = null;

		closeStatement(delDefConStmt);
		delDefConStmt = null;

		closeStatement(addDefRoleStmt);
		addDefRoleStmt = null;

		closeStatement(delDefRoleStmt);
		delDefRoleStmt = null;

		closeStatement(getLinkNamespaceStmt);
		getLinkNamespaceStmt = null;

		closeStatement(getConceptKindStmt);
		getConceptKindStmt = null;

		closeStatement(getRoleIIDStmt);
		getRoleIIDStmt = null;

		closeStatement(getRoleDomainKindStmt);
		getRoleDomainKindStmt = null;

		closeStatement(getRoleRangeKindStmt);
		getRoleRangeKindStmt = null;

		closeStatement(getParentStmt);
		getParentStmt = null;

		closeStatement(getChildrenStmt);
		getChildrenStmt = null;

		closeStatement(getClassifyStmt);
		getClassifyStmt = null;

		closeStatement(addClassifyStmt);
		addClassifyStmt = null;

		closeStatement(updateClassifyStmt);
		updateClassifyStmt = null;

		closeStatement(ungroupRoleStmt);
		ungroupRoleStmt = null;

		closeStatement(getRoleGroupNumStmt);
		getRoleGroupNumStmt = null;

		closeStatement(getRoleGroupCountStmt);
		getRoleGroupCountStmt = null;

		closeStatement(updateRoleGroupNum);
		updateRoleGroupNum = null;

		closeStatement(delDefSuperConStmt);
		delDefSuperConStmt = null;

		closeStatement(getDefConceptCountStmt);
		getDefConceptCountStmt = null;

		closeStatement(getValueConceptCountStmt);
		getValueConceptCountStmt = null;
    }

	// gets namespaceId from XML, then calls ThesaurusConceptDb.addConcept
	// sets classify required flag
    public String addConcept(Element concept, DTSPermission permissions)
            throws SQLException, XMLException, PermissionException, DTSValidationException {

        // The namespace id is read from the first child node of the concept element, so that child
        // must be the one that carries the namespaceId attribute.
        NodeList children = concept.getChildNodes();

        Node nameNode = children.item(0);
        String namespaceIdStr = getAttribute(nameNode, NAMESPACE_ID);

        // thesDb adds the concept before the namespace text is parsed. If the text is not a
        // number, Integer.parseInt throws after the concept has been added, and the classify flag
        // is not set.
        String cuid = thesDb.addConcept(concept, permissions);

        setClassifyReqFlag(Integer.parseInt(namespaceIdStr));

        return cuid;
    }

	// gets namespaceId from XML, then calls ThesaurusConceptDb.deleteConcept
	// sets classify required flag and
	// deletes the defining superconcepts of the concept being deleted.
    public String deleteConcept(Element concept, DTSPermission permissions)
            throws SQLException, XMLException, PermissionException, DTSValidationException {

        // Unlike addConcept, both the id and the namespace id are read as attributes of the
        // concept element itself, not of a child node.
        String idStr = getAttribute(concept, VALUE);
        String namespaceIdStr = getAttribute(concept, NAMESPACE_ID);

        // Delete runs in three steps: the thesaurus delete, then the classify flag, then removal
        // of the defining rows keyed by the deleted concept's gid. deleteDefiningSuperconcept
        // checks permission a second time.
        String cuid = thesDb.deleteConcept(concept, permissions);

        setClassifyReqFlag(Integer.parseInt(namespaceIdStr));

        // delete defining superconcept
        deleteDefiningSuperconcept(Integer.parseInt(idStr),
                                   Integer.parseInt(namespaceIdStr),
                                   permissions);
        return cuid;
    }

	// gets namespaceId from XML, then calls ThesaurusConceptDb.updateConcept
    public String updateConcept(Element concept, DTSPermission permissions)
            throws SQLException, XMLException, PermissionException, DTSValidationException {

        String namespaceId = getAttribute(concept, NAMESPACE_ID);

        // Unlike add and delete, an update goes straight to thesDb and does not mark the namespace
        // for classification.
        String cuid = thesDb.updateConcept(concept, permissions);

        return cuid;
    }

	// sets concept primitive flag and sets classify required flag.
    public boolean updatePrimitive(int id,
                                   int namespaceId,
                                   boolean isPrimitive,
                                   Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException {
        // Permissions must actually be a DTSPermission, or the cast throws ClassCastException
        // before any database work.
        checkPermission((DTSPermission) permissions, String.valueOf(namespaceId));

		// The primitive flag is stored as the single character T or F.
		String flag = "T";
		if (!isPrimitive) {
			flag = "F";
		}
        // Parameters bind in the order flag, concept id, namespace id.
        PreparedStatement ps = getPreparedStatement(SET_PRIMITIVE);
        ps.setString(1, flag);
        ps.setInt(2, id);
        ps.setInt(3, namespaceId);

        boolean result = false;
        // The namespace is flagged for classification only when a row changed. A missing concept
        // returns false and leaves the flag as it was.
        if (ps.executeUpdate() > 0) {
            result = true;

			setClassifyReqFlag(namespaceId);
        }
        return result;
    }

	// updates the kind of a concept; a kind of 0 clears it
    private void executeUpdateKind(int id, int namespaceId, long kind)
            throws SQLException {
        // A kind of 0 is written as SQL NULL. getConceptKind reads NULL back through getLong as 0,
        // so a cleared kind reads back as 0 ("not set") on the next lookup.
        PreparedStatement ps = getPreparedStatement(SET_KIND);
        if (kind != 0) {
            ps.setLong(1, kind);
        } else {
			ps.setNull(1, Types.INTEGER);
		}
        ps.setInt(2, id);
        ps.setInt(3, namespaceId);
        ps.executeUpdate();
    }

	// adds defining concept
	// will also set the concept kind, if necessary
    public boolean addDefiningConcept(int id,
                                      int namespaceId,
                                      int definingId,
                                      int definingNamespaceId,
                                      Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException, DTSValidationException {
        // Permission is checked before the transaction starts, so a PermissionException leaves
        // autocommit and isolation as they were.
        checkPermission((DTSPermission) permissions, String.valueOf(namespaceId));

        boolean result = false;

        int defaultTxnIsolation = Connection.TRANSACTION_NONE;
        // The current isolation level is saved here so the finally block can put it back.
        defaultTxnIsolation = conn.getTransactionIsolation();
        // With autocommit off, any kind change, the defining-concept insert and the classification
        // flag commit or roll back as one unit.
        conn.setAutoCommit(false);
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        try {
            // add defining concept
            executeAddDefiningConcept(id,
                                      namespaceId,
                                      definingId,
                                      definingNamespaceId);

            conn.commit();
            result = true;

        } catch (SQLException se) {
            // The rollback undoes any kind change already made by executeAddDefiningConcept before
            // the exception is rethrown.
            conn.rollback();
			throw se;

        } catch (DTSValidationException ne) {
            conn.rollback();
			throw ne;

        } finally {
            // Runs on success and failure alike. The method returns true only when the commit
            // succeeded.
            conn.setTransactionIsolation(defaultTxnIsolation);
            conn.setAutoCommit(true);
        }
        return result;
    }

    private void executeAddDefiningConcept(int id,
                                           int namespaceId,
                                           int definingId,
                                           int definingNamespaceId)
            throws SQLException, DTSValidationException {

        // Both the concept and its defining concept become gid values, which are what the
        // defining-concept statements bind.
        long conGID = getGID(namespaceId, id);
        long definingGID = getGID(definingNamespaceId, definingId);


		// validation of namespaces
		if ( (namespaceId != definingNamespaceId) &&
				(definingNamespaceId != getLinkedNamespaceId(namespaceId)) ) {
			String msg = ApelMsgHandler.getInstance()
			  		.getMsg("DTS-0004");
			throw new DTSValidationException(msg);
		}

		// Kind handling:
		// If the concept has no kind (0), set it to the defining kind
		// If the concept has kind -1, adding a defining concept is rejected
		// If the defining kind and the concept kind do not match then
		//		if the concept has a parent, throw exception
		//		otherwise set the concept kind to the defining kind
		long kind = getConceptKind(id, namespaceId);

		// getConceptKind returns -1 for a missing row and 0 for a NULL kind.
		long definingKind = getConceptKind(definingId, definingNamespaceId);

		// the defining concept must have a positive kind
		if (definingKind <= 0) {
			String msg = ApelMsgHandler.getInstance()
			  		.getMsg("DTS-0011");
			throw new DTSValidationException(msg);
		}

		// The concept takes its kind from its first defining concept.
		if (kind == 0) {
			// concept kind not set yet
			executeUpdateKind(id, namespaceId, definingKind);
		} else if (kind == -1) {
			String msg = ApelMsgHandler.getInstance()
				.getMsg("DTS-0026", new String[] {"add", "defining concept", "concept"});

			throw new DTSValidationException(msg);
		} else if (kind != definingKind) {
			// a concept that already has a parent cannot change its kind
			if (hasParent(conGID)) {
				String msg = ApelMsgHandler.getInstance()
						.getMsg("DTS-0002");
				throw new DTSValidationException(msg);
			}
			executeUpdateKind(id, namespaceId, definingKind);
		}

		// The insert binds the concept gid and the defining gid, in that order. The namespace is
		// flagged only when a row was actually inserted.
		PreparedStatement ps = getPreparedStatement(ADD_DEFINING_CONCEPT);
        ps.setLong(1, conGID);
        ps.setLong(2, definingGID);

        if (ps.executeUpdate() > 0) {
			setClassifyReqFlag(namespaceId);
        }
    }

	// delete defining concept
	// will also set the kind to 0, if necessary
    public boolean deleteDefiningConcept(int id,
                                         int namespaceId,
                                         int definingId,
                                         int definingNamespaceId,
                                         Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException, DTSValidationException {
        // Permission is checked before autocommit changes, as in addDefiningConcept.
        checkPermission((DTSPermission) permissions, String.valueOf(namespaceId));

        boolean result = false;

        int defaultTxnIsolation = Connection.TRANSACTION_NONE;
        defaultTxnIsolation = conn.getTransactionIsolation();
        // The kind reset and the row delete commit or roll back together.
        conn.setAutoCommit(false);
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        try {
            // delete defining concept
            executeDeleteDefiningConcept(id,
                                         namespaceId,
                                         definingId,
                                         definingNamespaceId);

            conn.commit();
            result = true;

        } catch (SQLException se) {
            // The rollback also undoes a kind reset that executeDeleteDefiningConcept may already
            // have made.
            conn.rollback();
			throw se;

        } catch (DTSValidationException ne) {
            conn.rollback();
			throw ne;

        } finally {
            // Isolation and autocommit are restored whether the delete committed or failed.
            conn.setTransactionIsolation(defaultTxnIsolation);
            conn.setAutoCommit(true);
        }
        return result;
    }

	// delete a defining concept
	// if it is the only defining concept, check that there are no children,
	// value concepts or roles, then set the kind to 0
    private void executeDeleteDefiningConcept(int id,
                                              int namespaceId,
                                              int definingId,
                                              int definingNamespaceId)
            throws SQLException, DTSValidationException {

        // Both concepts become gid values, which the count, check and delete statements bind.
        long conGID = getGID(namespaceId, id);
        long definingGID = getGID(definingNamespaceId, definingId);

        // if the concept has only one defining concept
        // perform the following precondition checks
        if (getDefiningConceptCount(conGID) == 1) {
            // The checks run in order: children, then value concepts, then roles. The first one
            // that fails throws before anything is written.
            if (hasChildren(conGID)) {
				String msg = ApelMsgHandler.getInstance()
							.getMsg("DTS-0015");
				throw new DTSValidationException(msg);
            }
            if (getValueConceptCount(conGID) > 0) {
				String msg = ApelMsgHandler.getInstance()
							.getMsg("DTS-0014");
				throw new DTSValidationException(msg);
            }
            if (hasRoles(conGID)) {
				String msg = ApelMsgHandler.getInstance()
							.getMsg("DTS-0016");
				throw new DTSValidationException(msg);
            }

            // all precondition checks passed
            // clear the kind
            executeUpdateKind(id, namespaceId, 0);
        }

        // delete the defining concept
        PreparedStatement ps = getPreparedStatement(DELETE_DEFINING_CONCEPT);
        ps.setLong(1, conGID);
        ps.setLong(2, definingGID);

        // The namespace is flagged only when a defining row was actually deleted.
        if (ps.executeUpdate() > 0) {
            // set the classify required flag
            setClassifyReqFlag(namespaceId);
        }
    }

    /**
     * Adds the new defining concept before removing the old one. Example: a concept defined only
     * by A is switched to B. Adding B first makes the count 2, so deleting A skips the emptiness
     * checks and keeps the kind that B just set. In the reverse order, the count of 1 would run
     * those checks and clear the kind.
     */
    public boolean updateDefiningConcept(int id,
                                         int namespaceId,
                                         int oldDefiningId,
                                         int oldDefiningNamespaceId,
                                         int newDefiningId,
                                         int newDefiningNamespaceId,
                                         Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException, DTSValidationException {
        // Permission is checked once here. The add and delete helpers do not check it again.
        checkPermission((DTSPermission) permissions, String.valueOf(namespaceId));

        boolean result = false;

        int defaultTxnIsolation = Connection.TRANSACTION_NONE;
        defaultTxnIsolation = conn.getTransactionIsolation();
        conn.setAutoCommit(false);
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        try {
            // Add defining Concept
            executeAddDefiningConcept(id,
                                      namespaceId,
                                      newDefiningId,
                                      newDefiningNamespaceId);
            // delete defining concept
            executeDeleteDefiningConcept(id,
                                         namespaceId,
                                         oldDefiningId,
                                         oldDefiningNamespaceId);
            conn.commit();
            result = true;

        } catch (SQLException se) {
			conn.rollback();
            // Only this wrapper passes the SQLException to the DAO's handleSQLException before
            // rethrowing it.
            getDTSDAO().handleSQLException(se);
            throw se;

        } catch (DTSValidationException ne) {
            conn.rollback();
			throw ne;

        } finally {
            // Isolation and autocommit are restored whether the update committed or failed.
            conn.setTransactionIsolation(defaultTxnIsolation);
            conn.setAutoCommit(true);
        }
        return result;
    }


	// delete role: wrapper for exectueDeleteDefiningRole( )
    public boolean deleteDefiningRole(int id,
                                      int namespaceId,
                                      int domainId,
                                      int domainNamespaceId,
                                      int rangeId,
                                      int rangeNamespaceId,
                                      int roleTypeId,
                                      int roleGroup,
                                      Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException, DTSValidationException {

        // Passes isUpdate as false, so the group-of-two ungrouping runs. This path has no
        // transaction of its own, so the delete, any ungrouping and the flag each run under the
        // connection's current autocommit setting.
        return exectueDeleteDefiningRole(id,
                                         namespaceId,
                                         domainId,
                                         domainNamespaceId,
                                         rangeId,
                                         rangeNamespaceId,
                                         roleTypeId,
                                         roleGroup,
                                         permissions,
										 false);
    }


	// main logic for delete role
	// if the role has a role group, then the actual number of roles in
	// the role group must be found
    private boolean exectueDeleteDefiningRole(int id,
                                              int namespaceId,
                                              int domainId,
                                              int domainNamespaceId,
                                              int rangeId,
                                              int rangeNamespaceId,
                                              int roleTypeId,
                                              int roleGroup,
                                              Permissions permissions,
											  boolean isUpdate)
            throws SQLException, XMLException,
                    PermissionException, DTSValidationException {
        // Used by both the plain delete and updateDefiningRole. The isUpdate flag only controls
        // whether a group left with one member is ungrouped.
        checkPermission((DTSPermission) permissions, String.valueOf(namespaceId));

		// The concept, domain and range become gid values, which together with role type and group
		// identify the role row.
		long conGID = getGID(namespaceId, id);
        long domainGID = getGID(domainNamespaceId, domainId);
        long rangeGID = getGID(rangeNamespaceId, rangeId);
		boolean ungroupRole = false;

		// if the role being deleted is in a role group of two, the
		// remaining role must be ungrouped after the deletion
		if (!isUpdate && (roleGroup > 0) &&
				getRoleGroupCount(conGID, roleGroup) == 2) {
			ungroupRole = true;
		}

        // getRoleIID returns -1 when no role matches. The delete then binds -1, and the method
        // returns false if no row is removed.
        long roleIID = getRoleIID( conGID, domainGID, rangeGID, roleTypeId, roleGroup );

        PreparedStatement ps = getPreparedStatement(DELETE_DEFINING_ROLE);
        ps.setLong(1, roleIID);

        boolean result = false;
        // Ungrouping and the classification flag happen only after a role row was actually
        // deleted.
        if (ps.executeUpdate() > 0) {
            result = true;

			if (ungroupRole) {
				// ungroupRoleGroup checks permission again and flags classification itself, so the
				// flag is set twice on this path.
				ungroupRoleGroup(id, namespaceId, roleGroup, permissions);
			}

			// set the classify required flag
			setClassifyReqFlag(namespaceId);
        }
        return result;
    }


	// adds defining role to a concept
    public void executeAddDefiningRole(int id,
                                       int namespaceId,
                                       int domainId,
                                       int domainNamespaceId,
                                       int rangeId,
                                       int rangeNamespaceId,
                                       int roleTypeId,
                                       int roleGroup,
                                       Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException, DTSValidationException {
        // Public and not transactional by itself. addDefiningRole and updateDefiningRole are the
        // callers that wrap it in a transaction.
        checkPermission((DTSPermission) permissions, String.valueOf(namespaceId));

		// instance id, used as role_con_iid on sql2k
		long newRoleConIID = getInstanceId(
                            "DTS_COMPLETE_ROLE_CON_IID_SEQ",namespaceId);

        long conGID = getGID(namespaceId, id);
        long domainGID = getGID(domainNamespaceId, domainId);
        long rangeGID = getGID(rangeNamespaceId, rangeId);


		// validation of namespaces
		if ( (namespaceId != rangeNamespaceId) &&
				(rangeNamespaceId != getLinkedNamespaceId(namespaceId)) ) {
			String msg = ApelMsgHandler.getInstance()
			  		.getMsg("DTS-0005");
			throw new DTSValidationException(msg);
		}

		// Kind handling for the concept itself: positive means the role is checked, -1 (no row) is
		// rejected with DTS-0026, and 0 (no kind) is rejected with DTS-0017.
		long kind = getConceptKind(id, namespaceId);
		if (kind > 0) {
			// The range kind, looked up with the domain id pair, must equal the range concept's
			// kind. Example: range kind 4 and range concept kind 4 pass. A missing range concept
			// reads as -1 and fails with DTS-0003. The concept's own kind is not compared with the
			// role's domain kind.
			if (getRoleRangeKind(domainId, domainNamespaceId) !=
					getConceptKind(rangeId, rangeNamespaceId) ) {
				String msg = ApelMsgHandler.getInstance()
							.getMsg("DTS-0003");
				throw new DTSValidationException(msg);
			}
		} else if (kind == -1) {
			String msg = ApelMsgHandler.getInstance()
					.getMsg("DTS-0026", new String[] {"add", "defining role", "concept"});

			throw new DTSValidationException(msg);

		} else {
			// a concept without a kind cannot have a defining role
			String msg = ApelMsgHandler.getInstance()
						.getMsg("DTS-0017");
			throw new DTSValidationException(msg);
		}

        // Binding order is concept gid, domain gid, range gid, role type id, role group. A group
        // of 0 means the role is ungrouped.
        PreparedStatement ps = getPreparedStatement(ADD_DEFINING_ROLE);
        ps.setLong(1, conGID);
        ps.setLong(2, domainGID);
        ps.setLong(3, rangeGID);
        ps.setInt(4, roleTypeId);
        ps.setInt(5, roleGroup);

		// set role_con_iid value for sql2k
		if (SQL.getConnType(conn).equalsIgnoreCase("sql2k")) {
			ps.setLong(6, newRoleConIID);
		}

        // The namespace is flagged only when a role row was inserted.
        if (ps.executeUpdate() > 0) {
            // set the classify required flag
            setClassifyReqFlag(namespaceId);
        }
    }


	// adds a defining role to a concept within a transaction
    public boolean addDefiningRole(int id,
                                   int namespaceId,
                                   int domainId,
                                   int domainNamespaceId,
                                   int rangeId,
                                   int rangeNamespaceId,
                                   int roleTypeId,
                                   int roleGroup,
                                   Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException, DTSValidationException {

        // Permission is checked inside executeAddDefiningRole, after autocommit is off. A
        // PermissionException is not caught here, but it is thrown before any write, and the
        // finally block still restores the connection.
        boolean result = false;

        int defaultTxnIsolation = Connection.TRANSACTION_NONE;
        // The current isolation level is saved so the finally block can restore it.
        defaultTxnIsolation = conn.getTransactionIsolation();
        conn.setAutoCommit(false);
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        try {
            executeAddDefiningRole(id,
                                   namespaceId,
                                   domainId,
                                   domainNamespaceId,
                                   rangeId,
                                   rangeNamespaceId,
                                   roleTypeId,
                                   roleGroup,
                                   permissions);
            conn.commit();
            result = true;

        } catch (SQLException se) {
            // The rollback undoes the insert and the classification flag before the exception is
            // rethrown.
            conn.rollback();
			throw se;

        } catch (DTSValidationException ne) {
            conn.rollback();
			throw ne;

        } finally {
            // Isolation and autocommit are restored whether the add committed or failed.
            conn.setTransactionIsolation(defaultTxnIsolation);
            conn.setAutoCommit(true);
        }
        return result;
    }

	// updates defining role on a concept
    public boolean updateDefiningRole(int id,
                                      int namespaceId,
                                      int oldDomainId,
                                      int oldDomainNamespaceId,
                                      int oldRangeId,
                                      int oldRangeNamespaceId,
                                      int oldRoleTypeId,
                                      int oldRoleGroup,
                                      int newDomainId,
                                      int newDomainNamespaceId,
                                      int newRangeId,
                                      int newRangeNamespaceId,
                                      int newRoleTypeId,
                                      int newRoleGroup,
                                      Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException, DTSValidationException {

        // The old role is deleted first, in update mode so its group is not ungrouped, and then
        // the new role is added. If the add fails validation, the rollback brings the old role
        // back. The boolean from the delete is ignored, so the add still runs when no old role
        // matched.
        boolean result = false;

        int defaultTxnIsolation = Connection.TRANSACTION_NONE;
        defaultTxnIsolation = conn.getTransactionIsolation();
        // The delete and the add commit or roll back as one unit.
        conn.setAutoCommit(false);
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        try {
            // Delete existing defining role
            exectueDeleteDefiningRole(id,
                                      namespaceId,
                                      oldDomainId,
                                      oldDomainNamespaceId,
                                      oldRangeId,
                                      oldRangeNamespaceId,
                                      oldRoleTypeId,
                                      oldRoleGroup,
                                      permissions,
									  true);
            // Add defining role
            executeAddDefiningRole(id,
                                   namespaceId,
                                   newDomainId,
                                   newDomainNamespaceId,
                                   newRangeId,
                                   newRangeNamespaceId,
                                   newRoleTypeId,
                                   newRoleGroup,
                                   permissions);
            conn.commit();
            result = true;

        } catch (SQLException se) {
            // The rollback restores the old role and undoes any partial add.
            conn.rollback();
			throw se;

        } catch (DTSValidationException ne) {
            conn.rollback();
			throw ne;

        } finally {
            // Isolation and autocommit are restored whether the update committed or failed.
            conn.setTransactionIsolation(defaultTxnIsolation);
            conn.setAutoCommit(true);
        }
        return result;
    }


	// groups the given roles of a concept into a new role group
    public int createRoleGroup(int id,
                               int namespaceId,
                               ArrayList data,
                               Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException, DTSValidationException {

        // Each entry of data is a list of Integers: domain id, domain namespace id, range id,
        // range namespace id and role type id. The method returns the new group number, or 0 for
        // an empty list. There is no transaction here, so each role update runs under the
        // connection's current autocommit setting.
        checkPermission((DTSPermission) permissions, String.valueOf(namespaceId));

        int result = -1;

        result = addRoleGroups(data, id, namespaceId);

        // A result of 0 from an empty list does not flag classification.
        if (result > 0) {
            // set the classify required flag
            setClassifyReqFlag(namespaceId);
        }
        return result;
    }


	// ungroup role group
    public boolean ungroupRoleGroup(int id,
                                    int namespaceId,
                                    int roleGroup,
                                    Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException {
        // Sets the role group to 0 for every role of the concept in the given group, then closes
        // the gap in the numbering. Example: groups 1, 2 and 3, and group 2 is ungrouped. Its
        // roles move to 0 and group 3 becomes 2.
        checkPermission((DTSPermission) permissions, String.valueOf(namespaceId));

		long conGID = getGID(namespaceId, id);

		PreparedStatement ps = getPreparedStatement(UNGROUP_ROLE_GROUP);
        // The first parameter is the new group value, 0, meaning ungrouped.
        ps.setLong(1, 0);
        ps.setLong(2, conGID);
		ps.setLong(3, roleGroup);

        boolean result = false;
        // Renumbering and the classification flag run only when some role was actually ungrouped.
        if (ps.executeUpdate() > 0) {
            resetRoleGroupNums(conGID, roleGroup);
            result = true;

			setClassifyReqFlag(namespaceId);
        }

        return result;

    }

	// gets the role_iid of each ungrouped role from dts_defining_role
	// and assigns the next role group number to it
    private int addRoleGroups(ArrayList data, int id, int namespaceId)
            throws SQLException, DTSValidationException {

        // The group number is fetched once, at the first entry, so every listed role gets the same
        // number. An empty list never queries and returns 0. Example: the concept's highest group
        // is 2, so two listed roles both become group 3.
        long conGID = getGID(namespaceId, id);
        long domainGID = -1;
        long rangeGID  = -1;
        int roleTypeId  = -1;
		long roleIID = -1;
		boolean setRoleGroupNum = false;
		int roleGroup = 0;

        for (int i = 0; i < data.size(); i++) {
            ArrayList rolegrp = (ArrayList)data.get(i);
            Integer domainId = (Integer)rolegrp.get(0);
            Integer domainNamespaceId = (Integer)rolegrp.get(1);
            domainGID = getGID(domainNamespaceId, domainId);
            Integer rangeId = (Integer)rolegrp.get(2);
            Integer rangeNamespaceId = (Integer)rolegrp.get(3);
            rangeGID = getGID(rangeNamespaceId, rangeId);
            roleTypeId = ((Integer)rolegrp.get(4)).intValue();

			// Fetching the number inside the loop, rather than before it, means an empty list
			// skips the query, along with the exception getNextRoleGroupNum throws when no row
			// comes back.
			if (!setRoleGroupNum ) {
				roleGroup = getNextRoleGroupNum(conGID);
				setRoleGroupNum = true;
			}

			// find the role as it currently exists without a role group
			roleIID = getRoleIID( conGID, domainGID,
										rangeGID, roleTypeId, 0 );

			// assign the role group number to that role
			if ( roleIID != -1 ) {
				PreparedStatement ps = getPreparedStatement(UPDATE_ROLE_GROUP_NUM);
				ps.setInt(1, roleGroup);
				ps.setLong(2, roleIID);

				ps.executeUpdate();
			}
        }

        return roleGroup;
    }


	// used to get role IID from dts_defining_role table
    private long getRoleIID( long gid,
							long domainGID,
							long rangeGID,
							int roleTypeId,
							int roleGroup )
            throws SQLException {

		// Only the first matching row is read. The role type and group are bound with setLong
		// although they are ints.
		long roleIID = -1;

        ResultSet rs = null;

        try {
            PreparedStatement ps = getPreparedStatement(GET_ROLE_IID);
            ps.setLong(1, gid);
            ps.setLong(2, domainGID);
            ps.setLong(3, rangeGID);
            ps.setLong(4, roleTypeId);
            ps.setLong(5, roleGroup);

            rs = ps.executeQuery();

            if (rs.next()) {
                roleIID = rs.getLong(1);
            }
        } finally {
            if (rs != null) rs.close();
        }
        return roleIID;
    }


	// gets the next role group number (max role group + 1) for the concept
	// error is generated if a number is not returned
    private int getNextRoleGroupNum(long gid) throws SQLException, DTSValidationException {

        // Keeps the value from the last row returned, plus one. A row whose value is SQL NULL
        // reads as 0 and gives group 1. If no row comes back, roleGroup stays -1 and the
        // validation exception below is thrown.
        int roleGroup = -1;
        ResultSet rs = null;

        try {
			PreparedStatement ps = getPreparedStatement(GET_MAX_ROLE_GROUP_NUM);
			ps.setLong(1, gid);

			rs = ps.executeQuery();
			while (rs.next()) {
				roleGroup = rs.getInt(1);
				roleGroup++;
			}
        } finally {
            if (rs != null) rs.close();
        }

		if (roleGroup < 0) {
				throw new DTSValidationException(
					"No role defined for the concept. Please assign a role first ");
		}
        return roleGroup;
    }


	// gets the namespace linked to the given namespace, -1 if none
    private int getLinkedNamespaceId(int id) throws SQLException {

        // If several rows come back, the last one wins. The result stays -1 when there is no link,
        // and that value never equals a real namespace in the namespace checks.
        int linkNamespaceId = -1;
        ResultSet rs = null;

        try {
            PreparedStatement ps = getPreparedStatement(GET_LINKED_NAMESPACE);
            ps.setInt(1, id);

            rs = ps.executeQuery();
            while (rs.next()) {
                linkNamespaceId = rs.getInt(1);
            }
        } finally {
            if (rs != null) rs.close();
        }
        return linkNamespaceId;
    }


	// gets concept kind, -1 if the concept is not found
    private long getConceptKind(int id, int namespaceId) throws SQLException {

        // Defaults to -1 when no row is found. A NULL kind reads as 0 through getLong. If several
        // rows come back, the last one wins.
        long kind = -1;
        ResultSet rs = null;

        try {
            PreparedStatement ps = getPreparedStatement(GET_CONCEPT_KIND);
            ps.setInt(1, id);
            ps.setInt(2, namespaceId);

            rs = ps.executeQuery();
            while (rs.next()) {
                kind = rs.getLong(1);
			}
        } finally {
            if (rs != null) rs.close();
        }
        return kind;
    }


	// gets the domain kind of a role type
    private long getRoleDomainKind(int id, int namespaceId) throws SQLException {

        // Same lookup pattern as getConceptKind, using the domain-kind statement. Returns -1 when
        // no row matches.
        long kind = -1;
        ResultSet rs = null;

        try {
            PreparedStatement ps = getPreparedStatement(GET_ROLE_DOMAIN_KIND);
            ps.setInt(1, id);
            ps.setInt(2, namespaceId);

            rs = ps.executeQuery();
            while (rs.next()) {
                kind = rs.getLong(1);
            }
        } finally {
            if (rs != null) rs.close();
        }
        return kind;
    }


	// gets the range kind of a role type
    private long getRoleRangeKind(int id, int namespaceId) throws SQLException {

        // Same lookup pattern, using the range-kind statement. Returns -1 when no row matches,
        // which then never equals a positive range concept kind.
        long kind = -1;
        ResultSet rs = null;

        try {
            PreparedStatement ps = getPreparedStatement(GET_ROLE_RANGE_KIND);
            ps.setInt(1, id);
            ps.setInt(2, namespaceId);

            rs = ps.executeQuery();
            while (rs.next()) {
                kind = rs.getLong(1);
            }
        } finally {
            if (rs != null) rs.close();
        }
        return kind;
    }

	// checks whether the concept has a parent
    private boolean hasParent(long conGID) throws SQLException {

        // Only the first row is read. A parent counts only if its gid is positive, so a NULL (read
        // as 0) or a missing row means there is no parent.
        long parentGID = -1;
        ResultSet rs = null;

        try {
            PreparedStatement ps = getPreparedStatement(GET_PARENT);
            ps.setLong(1, conGID);

            rs = ps.executeQuery();
            if (rs.next()) {
                parentGID = rs.getLong(1);
			}
        } finally {
            if (rs != null) rs.close();
        }
		if (parentGID > 0) {
			return true;
		}
        return false;
    }
    // checks whether the concept has children
    private boolean hasChildren(long conGID) throws SQLException {

        // Same rule as hasParent: the first row's gid must be positive for the concept to count as
        // having children.
        long childGID = -1;
        ResultSet rs = null;

        try {
            PreparedStatement ps = getPreparedStatement(GET_CHILDREN);
            ps.setLong(1, conGID);

            rs = ps.executeQuery();
            if (rs.next()) {
                childGID = rs.getLong(1);
			}
        } finally {
            if (rs != null) rs.close();
        }
		if (childGID > 0) {
			return true;
		}
        return false;
    }

	// counts rows in dts_defining_role to determine
	// existence of any defining role
    private boolean hasRoles(long conGID) throws SQLException {

        // Uses a plain Statement with the gid put directly into the SQL text. Closing the
        // statement in the finally block also closes its result set.
        long count = -1;
        Statement stmt = null;

        try {
			stmt = conn.createStatement();
			String sql = "SELECT count(*) FROM dts_defining_role " +
							"WHERE concept_gid = " + conGID;

            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next()) {
                count = rs.getLong(1);
			}
        } finally {
            if (stmt != null) stmt.close();
        }
		if (count > 0) {
			return true;
		}
        return false;
    }

	// wrapper for two methods in order:
	//		one: to check class req record
	//		two: to set classif req flag to y
    private boolean setClassifyReqFlag(int namespaceId) throws SQLException {

        //checks the existence of a record in the table
        checkClassifyRequired(namespaceId);

        PreparedStatement ps = getPreparedStatement(UPDATE_CLASSIFY_REQUIRED);
        ps.setString(1, "Y");
        ps.setInt(2, namespaceId);

        if (ps.executeUpdate() <= 0) {
            return false;
        }
        return true;
    }

	// checks a record in the classif flag table
	// if it does not exist, it is added
    private void checkClassifyRequired(int namespaceId) throws SQLException {
        ResultSet rowSet = null;
        try {
            // Remembers only the last namespace checked. Example: calls for namespaces 5, 5, 7, 5
            // query on the first, third and fourth calls. Once checked, a namespace is not queried
            // again while it stays the last one, even if the row is later removed.
            if (!classifyRecordCheck || classifyRecordNamespaceId != namespaceId) {
                // GET_CLASSIFY_REQUIRED
                PreparedStatement ps =
                        getPreparedStatement(GET_CLASSIFY_REQUIRED);
                ps.setInt(1, namespaceId);
                rowSet = ps.executeQuery();
                String flag = "";
                if (rowSet.next()) {
                    flag = rowSet.getString(1);
                }
                // When no row exists the flag stays empty, and a default row is inserted.
                if (flag.length() <= 0) {
                    addClassifyRequired(namespaceId);
                }
                classifyRecordCheck = true;
                classifyRecordNamespaceId = namespaceId;
            }
        } finally {
            if (rowSet != null) rowSet.close();
        }
    }

	// adds a record to the classify required flag table
    private boolean addClassifyRequired(int namespaceId) throws SQLException {
        // The new row is stamped with the current time and starts with its flag already set to Y.
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        Timestamp timestamp = new Timestamp(currentTime);

        // add a default record in the table
        // ADD_CLASSIFY_REQUIRED
        PreparedStatement ps = getPreparedStatement(ADD_CLASSIFY_REQUIRED);
        ps.setInt(1, namespaceId);
        ps.setString(2, "Y");
        ps.setTimestamp(3, timestamp);

        boolean result = true;
        if (ps.executeUpdate() <= 0) {
            result = false;
        }
        return result;
    }

	// counts number of rows in a role group
    private int getRoleGroupCount(long gid, int roleGroup) throws SQLException {
        // Keeps the value from the last row and defaults to 0. exectueDeleteDefiningRole relies on
        // it being exactly 2 to decide on ungrouping.
        int result = 0;
        ResultSet rs = null;
        try {
            PreparedStatement ps =
                    getPreparedStatement(GET_CONCEPT_ROLE_GROUP_COUNT);
            ps.setLong(1, gid);
            ps.setInt(2, roleGroup);

            rs = ps.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    result = rs.getInt(1);
                }
            }
        } finally {
            if (rs != null) rs.close();
        }
        return result;
    }

	// gets number of defining superconcepts
    private int getDefiningConceptCount(long conGID) throws SQLException {
        // Defaults to 0 when no row comes back. executeDeleteDefiningConcept runs its emptiness
        // checks only when the count is exactly 1.
        int result = 0;
        ResultSet rs = null;
        try {
            PreparedStatement ps =
                    getPreparedStatement(GET_DEFINING_CONCEPT_COUNT);
            ps.setLong(1, conGID);
            rs = ps.executeQuery();

            if (rs != null) {
                while (rs.next()) {
                    result = rs.getInt(1);
                }
            }
        } finally {
            if (rs != null) rs.close();
        }
        return result;
    }

	// gets number of value concepts
    private int getValueConceptCount(long conGID) throws SQLException {
        // Defaults to 0 when no row comes back. Any positive count blocks removing the last
        // defining concept.
        int result = 0;
        ResultSet rs = null;
        try {
            PreparedStatement ps =
                    getPreparedStatement(GET_VALUE_CONCEPT_COUNT);
            ps.setLong(1, conGID);
            rs = ps.executeQuery();

            if (rs != null) {
                while (rs.next()) {
                    result = rs.getInt(1);
                }
            }
        } finally {
            if (rs != null) rs.close();
        }
        return result;
    }


	// resets role group numbers of other roles (with role group) when
	// a role with role group is deleted or ungrouped
    private void resetRoleGroupNums(long conGID, int roleGroupNum) throws SQLException {
        // Picks every role of the concept whose group number is above the removed one, and moves
        // each down by exactly one. Example: group 2 is removed, and roles in groups 3 and 5
        // become 2 and 4, so a gap at 4 stays a gap at 3.
        String sql = "select role_iid, rolegroup " +
					" from dts_defining_role " +
					" where rolegroup > " + roleGroupNum +
					" and concept_gid = " + conGID;

		// Rows are collected first and updated afterwards. The map is keyed by role iid, so each
		// role is updated once.
		Map roleMap = new HashMap();
        Statement stmt = null;
        ResultSet rs = null;

        try {
			stmt = conn.createStatement();

            rs = stmt.executeQuery(sql);
			while (rs.next()) {
				long roleIID = rs.getLong(1);
				int roleGroup = rs.getInt(2);
				roleMap.put(new Long(roleIID), new Integer(roleGroup));
			}

			Iterator iter = roleMap.keySet().iterator();
			while (iter.hasNext()) {
				long roleIID = ((Long)iter.next()).longValue();
				int roleGroup = ((Integer)roleMap.get(new Long(roleIID))).intValue();

				PreparedStatement ps = getPreparedStatement(UPDATE_ROLE_GROUP_NUM);
				ps.setInt(1, roleGroup - 1);
				ps.setLong(2, roleIID);
				ps.executeUpdate();

			}

        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

	// delete superconcept: deletes the defining superconcepts of a concept
    public boolean deleteDefiningSuperconcept(int id,
                                              int namespaceId,
                                              Permissions permissions)
            throws SQLException, XMLException,
                    PermissionException {
        checkPermission((DTSPermission) permissions, String.valueOf(namespaceId));

		// Every defining row keyed by this concept's gid is removed in one statement. Returns true
		// if at least one row was deleted.
		long conGID = getGID(namespaceId, id);

        PreparedStatement ps = getPreparedStatement(DELETE_DEFINING_SUPER_CONCEPT);
        ps.setLong(1, conGID);

        if (ps.executeUpdate() > 0) {
            return true;
        }
        return false;
    }


	private GeneralDAO dao;

    /**
     * Static and shared by every instance. It is passed to DTSDAOFactory each time an instance
     * picks its DAO.
     */
    private static DTSOntyExtConConfig dbConfig = new DTSOntyExtConConfig();

	/**
	 * Statement keys used both to select the cached statement and to look up its SQL text under
	 * TABLE_KEY.
	 */
	private String SET_PRIMITIVE = "SET_PRIMITIVE";
	private String SET_KIND = "SET_KIND";
    private String ADD_DEFINING_CONCEPT = "ADD_DEFINING_CONCEPT";
    private String DELETE_DEFINING_CONCEPT = "DELETE_DEFINING_CONCEPT";
	private String ADD_DEFINING_ROLE = "ADD_DEFINING_ROLE";
	private String DELETE_DEFINING_ROLE = "DELETE_DEFINING_ROLE";
	private String GET_LINKED_NAMESPACE = "GET_LINKED_NAMESPACE";
	private String GET_CONCEPT_KIND = "GET_CONCEPT_KIND";
	private String GET_ROLE_DOMAIN_KIND = "GET_ROLE_DOMAIN_KIND";
	private String GET_ROLE_RANGE_KIND = "GET_ROLE_RANGE_KIND";
	private String GET_PARENT = "GET_PARENT";
	private String GET_CHILDREN = "GET_CHILDREN";
	private String GET_CLASSIFY_REQUIRED = "GET_CLASSIFY_REQUIRED";
	private String ADD_CLASSIFY_REQUIRED = "ADD_CLASSIFY_REQUIRED";
	private String UPDATE_CLASSIFY_REQUIRED = "UPDATE_CLASSIFY_REQUIRED";

	private String GET_ROLE_IID = "GET_ROLE_IID";
	private String UNGROUP_ROLE_GROUP ="UNGROUP_ROLE_GROUP";
	private String GET_MAX_ROLE_GROUP_NUM = "GET_MAX_ROLE_GROUP_NUM";

	private String GET_CONCEPT_ROLE_GROUP_COUNT = "GET_CONCEPT_ROLE_GROUP_COUNT";
	private String UPDATE_ROLE_GROUP_NUM = "UPDATE_ROLE_GROUP_NUM";
	private String DELETE_DEFINING_SUPER_CONCEPT = "DELETE_DEFINING_SUPER_CONCEPT";

	private String GET_DEFINING_CONCEPT_COUNT = "GET_DEFINING_CONCEPT_COUNT";
	private String GET_VALUE_CONCEPT_COUNT = "GET_VALUE_CONCEPT_COUNT";

    /**
     * Memo used by checkClassifyRequired: whether a namespace has been checked, and which one.
     * Only the most recent namespace is remembered.
     */
    private boolean classifyRecordCheck = false;
    private int classifyRecordNamespaceId = -1;

    /**
     * Groups this class's statement names in the DAO. Every createPS lookup uses it.
     */
    private final String TABLE_KEY = "ONTYLOGEXTCONCEPT_DB";
    private final String NAME = "name";
    private final String ID = "id";
    private final String CODE = "code";
    private final String VALUE = "value";
	private final String NAMESPACE_ID = "namespaceId";

    /**
     * One cached statement per key, created on first use by getPreparedStatement and closed and
     * cleared by close.
     */
    private PreparedStatement setDefineStmt = null;
	private PreparedStatement setKindStmt = null;
    private PreparedStatement addDefConStmt = null;
    private PreparedStatement delDefConStmt = null;
	private PreparedStatement addDefRoleStmt = null;
	private PreparedStatement delDefRoleStmt = null;
	private PreparedStatement getLinkNamespaceStmt = null;
	private PreparedStatement getConceptKindStmt = null;
	private PreparedStatement getRoleDomainKindStmt = null;
	private PreparedStatement getRoleRangeKindStmt = null;
	private PreparedStatement getParentStmt = null;
	private PreparedStatement getChildrenStmt = null;
	private PreparedStatement getClassifyStmt = null;
	private PreparedStatement addClassifyStmt = null;
	private PreparedStatement updateClassifyStmt = null;
	private PreparedStatement getRoleIIDStmt = null;
	private PreparedStatement ungroupRoleStmt = null;
	private PreparedStatement getRoleGroupNumStmt = null;
	private PreparedStatement getRoleGroupCountStmt = null;
	private PreparedStatement updateRoleGroupNum = null;
	private PreparedStatement delDefSuperConStmt = null;
	private PreparedStatement getDefConceptCountStmt = null;
	private PreparedStatement getValueConceptCountStmt = null;

	/**
	 * Built over the same connection in the constructor. Concept add, delete and update go through
	 * it.
	 */
	private ThesaurusConceptDb thesDb;
}
