package com.eltelor.dts.db.modules;

import com.eltelor.dts.server.DTSPermission;

import java.sql.SQLException;

/**
 * Workflow hook run with concept edits (DTSConceptDb.getConceptWF).
 */
public interface WFPlugin
{
    /**
     * Called for the item (id, namespace) of the given simple type ('C' concept, 'A' associated
     * concept) and edit mode ('A' add, 'U' update, 'D' delete).
     */
    void update(int id, int namespaceId, DTSPermission permission, char simpleType, char editMode)
        throws SQLException;
}
