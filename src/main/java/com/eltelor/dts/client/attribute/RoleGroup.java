package com.eltelor.dts.client.attribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A model for an attributeGroup.  Grouping of attributes only
 * make sense in the context of a TaxonomyConcept.
 */
public class RoleGroup
{
  /**
   * Roles added later get this number; roles already held keep the number they were given when
   * added.
   */
  private int fGroupNum;
  private int fConceptNamespaceId;
  private ArrayList fRoles = new ArrayList();

  public RoleGroup(int groupNum, int conceptNamespaceId)
  {
    fGroupNum = groupNum;
    fConceptNamespaceId = conceptNamespaceId;
  }

  /**
   * This static method returns neccessary minimum number of Role in group.
   * @return int
   */
  public static final int minimumSize()
  {
    return 2;
  }

  /**
   * Adds the Role to this group and assigns it this group's number.
   * @param role DTSRole
   */
  public void add(DTSRole role)
  {
    role.setGroupNum(fGroupNum);
    fRoles.add(role);
  }

  /**
   * Returns a copy of this RoleGroup where
   * contained Roles are cloned.  This copy will
   * not be tied to a namespace.
   */
  public Object clone()
  {
    // The clone keeps the group number but uses -1 as its namespace id.
    RoleGroup newGroup = new RoleGroup(fGroupNum, -1);
    for(Iterator it = this.iterator(); it.hasNext();)
    {
      DTSRole role = (DTSRole)it.next();
      // add() sets each cloned role's group number to this group's number, which is the same
      // value.
      newGroup.add((DTSRole)role.clone());
    }
    return newGroup;
  }

  /**
   * This method returns the conceptNamespace id of the conceptNamespace to which this group
   * is associated.
   * @return int
   */
  public int getConceptNamespaceId()
  {
    return fConceptNamespaceId;
  }

  /**
   * This method returns the group number for this RoleGroup.
   * @return int
   */
  public int getGroupNum()
  {
    return fGroupNum;
  }

  /**
   * This method returns the number of Roles contained in this RoleGroup.
   * @return int
   */
  public int getNumberOfRoles()
  {
    return fRoles.size();
  }

  /**
   * Returns the Roles of this group in sorted order.
   * @return java.util.Iterator
   */
  public Iterator iterator()
  {
    // Iterates over an array copy of the roles, so removing roles while iterating does not disturb
    // the loop.
    return orderByRoles(fRoles.toArray());
  }

/**
    * Removes the indicated Role from the RoleGroup.
    * @param role com.eltelor.dts.client.attribute.DTSRole
    */
  public void remove(DTSRole role)
  {
    // Resets to 0, the same number unGroup() gives.
    role.setGroupNum(0);
    fRoles.remove(role);
  }

  /**
   * This method sets the group number for this RoleGroup.
   * @param groupNum int
   */
  public void setGroupNum(int groupNum)
  {
    // Does not renumber roles already in the group.
    fGroupNum = groupNum;
  }

  /**
   * Resets the group number of every Role in this group and returns them.
   * @return java.util.Vector
   */
  public Vector unGroup()
  {
    // The roles stay in this group's list; only their group numbers are cleared to 0.
    Vector v = new Vector();
    for ( Iterator it = this.iterator(); it.hasNext(); )
    {
      DTSRole r = (DTSRole)it.next();
      r.setGroupNum(0);
      v.add(r);
    }
    return v;
  }

  private Iterator orderByRoles(Object[] roles)
  {
    TreeMap tm = new TreeMap();
    

    // fully qualified names of attributes
    for( int k = 0; roles.length > k; k++ )
    {
      DTSRole re = (DTSRole) roles[k];
      String name = re.getName();
      String sValue = re.getValue();
      int groupNum = re.getGroupNum();
      // Every role must have a non-null role modifier, or this throws NullPointerException.
      String modName = re.getRoleModifier().getName();
     
      // Keys compare as strings, so "10:all:..." sorts before "2:all:...". Roles with the same
      // group, modifier, name and value are kept apart by their position in the array, after a
      // "\0" that keeps a value ahead of the longer values it begins.
      tm.put(groupNum + ":" + modName + ":" + name + ":" + sValue + "\0" + k ,(DTSRole) roles[k]);
      
    }

    return tm.values().iterator();
  }
}
