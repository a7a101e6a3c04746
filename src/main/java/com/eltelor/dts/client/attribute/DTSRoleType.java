/*
 * A role type whose domain kind, range kind, right identity and parent role type are set only by
 * the constructor and can only be read afterwards. The two role-type fields link to other
 * DTSRoleType instances, so role types can form chains.
 */
package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.common.DTSObject;

/**
 * The type of a role: its domain and range kinds, its right identity and its parent role type.
 */
public class DTSRoleType
    extends DTSObject
{
    private Kind domainKind;
    private Kind rangeKind;
    /**
     * None of the links is checked in the constructor, so any of these fields may be null.
     */
    private DTSRoleType rightIdentity;
    /**
     * Each role type points up to its parent, so a role type's ancestors are reached by following
     * getParentRoleType.
     */
    private DTSRoleType parentRoleType;

    public DTSRoleType(String name, int id, String code, int namespaceId, Kind domainKind, Kind rangeKind,
        DTSRoleType rightIdentity, DTSRoleType parentRoleType)
    {
        super(name, id, code, namespaceId);
        this.domainKind = domainKind;
        this.rangeKind = rangeKind;
        this.rightIdentity = rightIdentity;
        this.parentRoleType = parentRoleType;
    }

    public Kind getDomainKind()
    {
        return domainKind;
    }

    public Kind getRangeKind()
    {
        return rangeKind;
    }

    public DTSRoleType getRightIdentity()
    {
        return rightIdentity;
    }

    public DTSRoleType getParentRoleType()
    {
        return parentRoleType;
    }
}
