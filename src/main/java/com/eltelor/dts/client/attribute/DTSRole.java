package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.concept.OntylogConcept;

/**
 * Represents a role of a concept.
 */
public class DTSRole implements DTSAttribute
{
    /**
     * Indicates that the role is not part of any group.
     */
    public static final int NO_GROUP = 0;

    /**
     * Stays null after the two-argument constructor until setRoleModifier is called.
     */
    private DTSRoleType roleType;
    private OntylogConcept valueConcept;
    private RoleModifier fRoleModifier;
    /**
     * 0 doubles as "no group", so a real group id of 0 cannot be told apart. Negative ids count as
     * grouped.
     */
    private int fGroupNum = NO_GROUP;



    /**
     * Creates a <code>DTSRole</code> with the specified attributes.
     *
     * @param type the role type.
     * @param valueConcept the value of the role.
     */
    public DTSRole(DTSRoleType type, OntylogConcept valueConcept) 
    {
        roleType = type;
        this.valueConcept = valueConcept;
    }


    /**
     * Creates a <code>DTSRole</code> with the specified attributes.
     *
     * @param type the role type.
     * @param valueConcept the value of the role.
     * @param fRoleModifier if this is a regular or SOME role.
     * @param groupID the id of the group that this role is contained in.
     */
    public DTSRole(final DTSRoleType type, final OntylogConcept valueConcept,
              final RoleModifier fRoleModifier, final int groupID) 
    {
        roleType = type;
        this.valueConcept = valueConcept;
        this.fRoleModifier = fRoleModifier;
        // The group goes through the setter, so any later override of setGroupNum also applies
        // here.
        setGroupNum(groupID);
    }



    /**
     * Returns the <code>DTSRoleType</code> associated with this
     * <code>DTSRole</code> instance.
     *
     * @return the role type.
     */
    public DTSRoleType getRoleType()
    {
        return roleType;
    }


    /**
     * Returns the concept value of the role.
     *
     * @return the role value.
     */
    public OntylogConcept getConcept() 
    {
        return valueConcept;
    }


    /**
     * Returns the concept value of the role.
     *
     * @return the role value.
     */
    public OntylogConcept getValueConcept() 
    {
        return valueConcept;
    }


    public String getName() 
    {
        return getRoleType().getName();
    }


    /**
     * Returns the name of the concept value of the role.
     *
     * @return the role value name.
     */
    public String getValue() 
    {
        return getValueConcept().getName();
    }


    /**
     * Returns whether this is a regular or a some role.
     *
     * @return the role modifier.
     */
    public RoleModifier getRoleModifier() 
    {
        return fRoleModifier;
    }


    public void setRoleModifier(RoleModifier modifier) 
    {
        fRoleModifier = modifier;
    }


    public int getGroupNum() 
    {
        return fGroupNum;
    }


    public void setGroupNum(int num) 
    {
        fGroupNum = num;
    }


    /**
     * Returns whether this role is part of a group.
     *
     * @return <code>true</code> if this role is part of a group, otherwise
     *         <code>false</code>.
     */
    public boolean isInGroup() 
    {
        return fGroupNum != NO_GROUP;
    }


    /**
     * A new role sharing the same type, value concept and modifier instances, with the group
     * number copied.
     */
    public Object clone() 
    {
        return new DTSRole(getRoleType(), getValueConcept(), getRoleModifier(), getGroupNum());    }


    /**
     * Requires a role modifier, a role type and a value concept. The two-argument constructor
     * leaves the modifier null.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getRoleModifier().getName());
        buf.append(" ");
        buf.append(getName());
        buf.append(":  ");
        buf.append(getValue());
        return buf.toString();
    }
    
}
