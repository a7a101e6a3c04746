package com.eltelor.dts.client.concept;

import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.attribute.RoleGroup;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * An OntylogConcept is a concept in an ontology log server.
 *  
 * 
 */
public class OntylogConcept extends DTSConcept
{
	/**
	 * These are HashSets, so adding an entry equal to one already held keeps a single copy, and
	 * the arrays built from them come back in no particular order.
	 */
	private Set fSuperconcepts = new HashSet();
	private Set fSubconcepts = new HashSet();
	private Set roles = new HashSet();
	private Set inverseRoles = new HashSet();
	/**
	 * These flags stay false until a query sets them, so false can mean not fetched as well as
	 * none.
	 */
	private boolean fFetchedHasSubs;
	private boolean fFetchedHasSups;	
	private int numofSpecificRole;
	private int numofSpecificInverseRole;
	private boolean fPrimitive;      	
	/**
	 * No kind (a copy of NO_KIND in the concept's namespace) until setFetchedKind is called.
	 */
	private Kind fKind = Kind.NO_KIND;
	private Set fDefiningConcepts;
	private Set fDefiningRoles;
    	
	/**
	 * Creates a new OntylogConcept
	 * @param name
	 * @param id
	 * @param code
	 * @param namespaceID
	 */
	public OntylogConcept(String name, int id, String code, int namespaceID)
	{
		super(name, id, code, namespaceID);
		fKind = new Kind(Kind.NO_KIND.getName(), Kind.NO_KIND.getId(), Kind.NO_KIND.getCode(), namespaceID, Kind.NO_KIND.isReference());
		fDefiningConcepts = new HashSet();
		fDefiningRoles = new HashSet();
	}

	/**
	 * Returns the list of superconcepts (parents) of this concept.
	 * This method returns the concepts that were fetched by a previous query, 
	 * e.g. <tt>ontylog_server_concept_query.getFetchedSuperconcepts()</tt>
	 * @return array of superconcepts
	 */
	public OntylogConcept[] getFetchedSuperconcepts()
	{
		// The zero-length array only fixes the element type; toArray allocates one of the right
		// size. An empty set gives an empty array, never null.
		return (OntylogConcept[])fSuperconcepts.toArray(new OntylogConcept[0]);	
	}	

	/**
	 * Sets the Concept Superconcepts
	 * @param cs an array of Concepts
	 */
	public void setFetchedSuperconcepts(OntylogConcept[] cs)
	{
		// Adds to what is already held rather than replacing it. A null array throws
		// NullPointerException; null elements are stored as given.
		for (int i=0; i < cs.length; i++)
			fSuperconcepts.add(cs[i]);
	}

	/**
	 * Returns the list of subconcepts (children) of this concept.
	 * This method returns the concepts that were fetched by a previous query, 
	 * e.g. <tt>ontylog_server_concept_query.getFetchedSubconcepts()</tt>
	 * @return array of subconcepts
	 */
	public OntylogConcept[] getFetchedSubconcepts()
	{
		return (OntylogConcept[])fSubconcepts.toArray(new OntylogConcept[0]);
	}	

	/**
	 * Sets the Concept Subconcepts
	 * @param cs an array of Concepts
	 */
	public void setFetchedSubconcepts(OntylogConcept[] cs)
	{
		// Merges into the existing set, like setFetchedSuperconcepts.
		for (int i=0; i < cs.length; i++)
			fSubconcepts.add(cs[i]);
	}

   	/**
	 * Returns the roles of this concept.
	 * This method returns the roles that were fetched by a previous query, 
	 * e.g. <tt>ontylog_server_concept_query.getFetchedRoles()</tt>
	 * @return array of roles
	 */
	public DTSRole[] getFetchedRoles()
	{
		return (DTSRole[])roles.toArray(new DTSRole[0]);	
	}	

	/**
	 * Returns the roles in the groups in which they appear for this concept.
	 * This method returns the roles that were fetched by a previous query, 
	 * e.g. <tt>ontylog_server_concept_query.getRoleGroups()</tt>
	 * @return array of roles
	 */
	public RoleGroup[] getRoleGroups()
	{
		return putInRoleGroups(roles);
	}
	
	/**
	 * Roles sharing a group number end up in one RoleGroup carrying this concept's namespace id.
	 * For example, roles with group numbers 2, 0, 2 give two groups, 0 then 2, the second holding
	 * two roles. An empty set gives an empty array.
	 */
	private RoleGroup[] putInRoleGroups(Set setOfRoles)
	{
	    // Put into a TreeMap for easy access and automatic sort
		TreeMap trmap = new TreeMap();
		
		for (Iterator it=setOfRoles.iterator(); it.hasNext(); )
		{
		    // Any element that is not a DTSRole throws ClassCastException here.
		    DTSRole dtsRole = (DTSRole)it.next();
		    
		    // Add role to group within map
		    int group = dtsRole.getGroupNum();
		    // Integer keys sort numerically, which fixes the order of the returned groups.
		    RoleGroup roleGroup = (RoleGroup)trmap.get(new Integer(group));
		    
		    // If role group doesn't exist, create it
		    if (roleGroup  == null)
		    {
		        roleGroup = new RoleGroup(group, getNamespaceId());
		        roleGroup.add(dtsRole);
		        trmap.put(new Integer(group), roleGroup);
		    }
		    // Otherwise add it to the existing group
		    else
		    {
		        roleGroup.add(dtsRole);
		    }
		}
		
		// Return the role groups as an array, ordered by group number
		int size = trmap.size();
		Collection values = trmap.values();
		// A TreeMap's values iterate in key order, so index 0 is the lowest group number.
		return (RoleGroup[])values.toArray(new RoleGroup[size]);
	}

	/** 	
	 * Returns the number of roles specified for this concept.
	 */
	public int getNumberOfSpecifiedRoles()
	{
		// This count is only what was last set and is never checked against the roles held.
		return numofSpecificRole;
	}

	public void setNumberOfSpecifiedRoles(int nSpecified)
	{
		numofSpecificRole = nSpecified;
	}

	/**
	 * Returns the inverse roles of this concept.
	 * This method returns the roles that were fetched by a previous query, 
	 * e.g. <tt>ontylog_server_concept_query.getFetchedInverseRoles()</tt>
	 * @return array of roles
	 */
	public DTSRole[] getFetchedInverseRoles()
	{
		return (DTSRole[])inverseRoles.toArray(new DTSRole[0]);	
	}	

	/**
	 * Returns the number of inverse roles specified for this concept.
	 */
	public int getNumberOfSpecifiedInverseRoles()
	{
		return numofSpecificInverseRole;
	}

	public void setNumberOfSpecifiedInverseRoles(int nSpecified)
	{
		numofSpecificInverseRole = nSpecified;
	}

	/** Explicitly states whether or not this concept
 	*  has any subconcepts. If this query did not
	 * fetch the subconcepts, then <code>getFetchedHasSubs()</code> will
	 * return false, even if the concept does have some.
	 * @return true if it has subconcepts, false if not
	 */
	public boolean getFetchedHasSubs()
	{
		return fFetchedHasSubs;
	}

	/** Explicitly set the state of whether or not this concept
 	*  has any subconcepts. 
 	*  @param has true if it has subconcepts, false if not
 	*/
	public void setFetchedHasSubs(boolean has)
	{
		fFetchedHasSubs = has;
	}
	
	/** Explicitly states whether or not this concept
 	*  has any parents. If this query did not
	 * fetch the super concepts of the concept, then <code>getFetchedHasSups()</code>
	 * will return false, even if the concept does have some.
	 * @return true if it has superconcepts, false if not
	 */
	public boolean getFetchedHasSups()
	{
		return fFetchedHasSups;
	}

	/** Set the state of whether or not this concept
 	*  has any superconcepts. 
 	*  @param has true if it has superconcepts, false if not
 	*/
	public void setFetchedHasSups(boolean has)
	{
		fFetchedHasSups = has;
	}		

	/** Adds a role to this concept
	 * @param dtsRole role to add.
	 * @return true unless the role is null
	 */
	public boolean addRole(DTSRole dtsRole)
	{
		boolean status = false;
		
		// Null is never stored, so the contains and delete methods can answer false for null
		// without searching. Returns true even when an equal role was already present, unlike
		// deleteRole, which reports whether the set changed.
		if (dtsRole == null) return status;
		else roles.add(dtsRole);
		
		return true;
	}	
	
	/** Whether the role is present in the concept's
	 *  list of roles.
	 * @param dtsRole role to look for.
	 * @return true if concept contains role, false otherwise
	 */
	public boolean containsRole(DTSRole dtsRole)
	{
		if (dtsRole == null) return false;
		
		return roles.contains(dtsRole);
	}

	/** Deletes a role from this concept.
	 @param dtsRole Role to delete
	 @return true if the role was present and removed, false otherwise
	 */
	public boolean deleteRole(DTSRole dtsRole)
	{
		if (dtsRole == null) return false;
		
		return roles.remove(dtsRole);
	}

	/** Adds an inverse role to this concept
	 * @param dtsRole inverse role to add.
	 * @return true unless the role is null
	 */
	public boolean addInverseRole(DTSRole dtsRole)
	{
		boolean status = false;
		
		// Same null rule and return contract as addRole, applied to inverse roles.
		if (dtsRole == null) return status;
		else inverseRoles.add(dtsRole);
		
		return true;
	}	
	
	/** Whether the role is present in the concept's
	 *  list of inverse roles.
	 * @param dtsRole role to look for.
	 * @return true if concept contains role, false otherwise
	 */
	public boolean containsInverseRole(DTSRole dtsRole)
	{
		if (dtsRole == null) return false;
		
		return inverseRoles.contains(dtsRole);
	}

	/** Deletes an inverse role from this concept.
	 @param dtsRole Role to delete
	 @return true if the role was present and removed, false otherwise
	  */
	public boolean deleteInverseRole(DTSRole dtsRole)
	{
		if (dtsRole == null) return false;
		
		return inverseRoles.remove(dtsRole);
	}

	/** 
	 * Whether or not this concept is a primitive or not
	 * @return true if this concept is primitive, false if not
	 */
	
	 public boolean getFetchedPrimitive()
	 {
	 	return fPrimitive;
	 }

	/**
	 * Sets whether or not this concept is a primitive or not 
	 */
	public void setFetchedPrimitive(boolean primitive)
	{
		fPrimitive = primitive;
	}

	/**
	 * Returns the Kind, a type identifier for the concept. 
	 * @return a Kind
	 */
	public Kind getFetchedKind()
	{
		// May be null if setFetchedKind was given null.
		return fKind;
	}

	/**
	 * Sets the Kind object
	 * @param kind a Kind
	 */
	public void setFetchedKind(Kind kind)
	{
		fKind = kind;
	}

	/**
	 * Returns the concepts which define this concept.
	 * This method will return the concepts which were fetched by a previous query, 
	 * e.g. <tt>ontylog_server_concept_query.getFetchedDefiningConcepts()</tt>
	 * @return array of concepts
	 */
	public OntylogConcept[]  getFetchedDefiningConcepts()
	{
		return (OntylogConcept[])fDefiningConcepts.toArray(new OntylogConcept[0]);
	}	

	/**
	 * Add the Concept which defines this concept
	 * @param cs Concept that defines this concept
	 */
	public boolean addDefiningConcept(OntylogConcept cs)
	{
		boolean status = false;
		
		// Same null rule and return contract as addRole.
		if (cs == null) return status;
		else fDefiningConcepts.add(cs);
		
		return true;
	}
		
	/**
	 * Matching follows OntylogConcept equality as used by HashSet.
	 */
	public boolean containsDefiningConcept(OntylogConcept cs)
	{
		if (cs == null) return false;
		
		return fDefiningConcepts.contains(cs);
	}

	public boolean deleteDefiningConcept(OntylogConcept cs)
	{
		if (cs == null) return false;
		
		return fDefiningConcepts.remove(cs);
	}

   	/**
   	 * Returns the defining roles of this concept.
	 * This method will return the roles which were fetched by a previous query, 
	 * e.g. <tt>ontylog_server_concept_query.getFetchedDefiningRoles()</tt>
	 * @return array of roles
	 */
	public DTSRole[] getFetchedDefiningRoles()
	{
		return (DTSRole[])fDefiningRoles.toArray(new DTSRole[0]);	
	}	

	/**
	 * Returns the defining roles in the role groups in which they appear for this concept.
	 * This method returns the defining roles that were fetched by a previous query, 
	 * e.g. <tt>ontylog_server_concept_query.getDefiningRoleGroups()</tt>
	 * @return array of RoleGroups
	 */
	public RoleGroup[] getDefiningRoleGroups()
	{
		// Same grouping as getRoleGroups, applied to the defining roles.
		return putInRoleGroups(fDefiningRoles);
	}

	/**
	 * Adds a defining role to this concept
	 * @param dtsRole role to add.
	 * @return true unless the defining role is null
	 */
	public boolean addDefiningRole(DTSRole dtsRole)
	{
		boolean status = false;
		
		// Same null rule and return contract as addRole, applied to defining roles.
		if (dtsRole  == null) return status;
		else fDefiningRoles.add(dtsRole);
		
		return true;
	}		
	
	/** Checks whether a defining role is present in this concept
	 * @param dtsRole defining role to look for.
	 * @return true if defining role contained within concept, false otherwise
	 */
	public boolean containsDefiningRole(DTSRole dtsRole)
	{
		if (dtsRole == null) return false;
		
		return fDefiningRoles.contains(dtsRole);
	}

	/** Deletes a defining role from this concept.
	 @param dtsRole defining role to delete
	 @return true if the defining role was present and removed, false otherwise
	 */
	public boolean deleteDefiningRole(DTSRole dtsRole)
	{
		if (dtsRole == null) return false;
		
		return fDefiningRoles.remove(dtsRole);
	}
}
