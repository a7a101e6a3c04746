package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.events.ConceptAttributeChange;
import com.eltelor.dts.client.events.ConceptEvent;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

/**
 * Client view of the "Extended" services the DTS data server provides.
 * This query class provides additional extended concept methods,
 * which clients call during editing tasks. 
 * <p></p>
 * <b>NOTE:</b> This interface is provided using the 
 * {@link #createInstance(ServerConnection)} and 
 * {@link #createInstance(ServerConnection, boolean)} factory methods 
 * rather than the <code>new</code> statement.
 */
public abstract class OntylogExtConceptQuery extends BaseLocalConceptQuery {

  /**
   * Package visible.  Application code
   * cannot instantiate directly, must use
   * <code>createInstance</code>.
   */
  OntylogExtConceptQuery(ServerConnection srvr, boolean fetchCache) {
    // fetchCache goes straight to the base class; nothing in this class reads it.
    super(srvr, fetchCache);
  }

  /**
   * Create an instance of OntylogExtConceptQuery with
   * fetch cache enabled.
   * 
   * @param serverConnect connection to the DTS data server
   * @return a new instance of OntylogExtConceptQuery.
   * @throws IllegalArgumentException if serverConnect is null
   */
  public static OntylogExtConceptQuery createInstance(
    ServerConnection serverConnect)
    throws IllegalArgumentException 
  {
	OntylogExtConceptQuery ontylogExtConceptQuery = null;
    // The null check runs before anything is built, so a bad call creates no instance.
    if (serverConnect == null) {
      String message = "OntylogExtConceptQuery.createInstance() called with null argument";
      throw new IllegalArgumentException(message);
    }
    // The one-argument implementation constructor turns the fetch cache on, so this matches
    // createInstance(serverConnect, true).
    ontylogExtConceptQuery =
      new OntylogExtConceptQueryImpl(serverConnect); // fetchCache set to true.
    // Both factories set the same version string; change them together so instances from either
    // report the same version.
    ontylogExtConceptQuery.setVersion("DTS:017");
    return ontylogExtConceptQuery;
  }

  /**
   * Create an instance of OntylogExtConceptQuery.
   * 
   * @param serverConnect connection to the DTS data server
   * @param fetchCache if true, allow query to return previously cached
   * attributes.
   * @return a new instance of OntylogExtConceptQuery.
   * @throws IllegalArgumentException if serverConnect is null
   */
  public static OntylogExtConceptQuery createInstance(
    ServerConnection serverConnect,
    boolean fetchCache)
    throws IllegalArgumentException 
  {
	OntylogExtConceptQuery ontylogExtConceptQuery = null;
    if (serverConnect == null) {
      String message = "OntylogExtConceptQuery.createInstance() called with null argument";
      throw new IllegalArgumentException(message);
    }
    ontylogExtConceptQuery =
      new OntylogExtConceptQueryImpl(serverConnect, fetchCache);
    // Must match the version string set in the one-argument factory.
    ontylogExtConceptQuery.setVersion("DTS:017");
    return ontylogExtConceptQuery;
  }

  /** 
   * Update primitive attribute.
   */
  public boolean updatePrimitive(
    OntylogConcept concept,
    boolean primitiveFlag)
    throws DTSException {

    if (concept == null) {
      String message =
        "Method called with null OntylogConcept argument";
      throw new IllegalArgumentException(message);
    }

    // Call server...
    boolean oldFetched = concept.getFetchedPrimitive();
    // oldFetched was read before any local change so the event can carry the old and new flags.
    // The concept is updated only after the server reports success.
    DTSRequest dtsRequest = new DTSRequest();
    dtsRequest.setRequestType("updatePrimitive");  // 1
    dtsRequest.setParameter("conceptId", new Integer(concept.getId()));  // 2
    dtsRequest.setParameter("namespaceId", new Integer(concept.getNamespaceId()));  // 3
    dtsRequest.setParameter("primitive", new Boolean(primitiveFlag)); // 4        
    DTSResponse res = getResponse(dtsRequest);

    // Handle response...
    Boolean val = (Boolean)res.getValue();
    // The response value is cast to Boolean. A false result leaves the local concept untouched and
    // fires no event.
    boolean success = val.booleanValue();
    if (success) {
      concept.setFetchedPrimitive(primitiveFlag);
      // Fire event...
      ConceptAttributeChange attributeChange =
        new ConceptAttributeChange(
          Boolean.valueOf(oldFetched),
          Boolean.valueOf(primitiveFlag));
      // Every edit in this class fires with event code 1002. The attribute change carries (old,
      // new) values, and null on one side marks a plain add or delete.
      ConceptEvent evt =
        new ConceptEvent(
          this,
          concept,
          1002,
          attributeChange);
      fireConceptAction(evt);
    }
    return success;
  }

  /** 
   * Add a defining concept to the specified concept.
   */
  public boolean addDefiningConcept(
    OntylogConcept concept,
    OntylogConcept definingConcept)
    throws DTSException, DTSValidationException {

    if (concept == null) {
      String message =
        "Method called with null OntylogConcept (concept) argument";
      throw new IllegalArgumentException(message);
    }
    if (definingConcept == null) {
      String message =
        "Method called with null OntylogConcept (definingConcept) argument";
      throw new IllegalArgumentException(message);
    }
    // Returns false with no server call when the concept already holds this definer, or when the
    // definer has no kind. Callers cannot tell these two cases apart from the return value.
    if (concept.containsDefiningConcept(definingConcept)) {
      // Nothing to do...
      return false;
    }
    // A defining concept without a kind is not added
    if (definingConcept.getFetchedKind() == null) {
      // Unlike updateDefiningConcept, a missing kind here yields false rather than a validation
      // exception.
      return false;
    }

    // Check for bad definition....    
    if (concept.getId() == definingConcept.getId()
      && concept.getNamespaceId() == definingConcept.getNamespaceId()) {
      // Identity is id plus namespace id, so a concept with the same id in another namespace may
      // be a definer. This check runs after the two early returns, so a self-reference that is
      // already present or lacks a kind returns false instead of throwing.
      String message =
        "The concept cannot be its defining concept. "
          + "Please choose a different concept.";
      throw new DTSValidationException(message);
    }

    // Call server...
    DTSRequest dtsRequest = new DTSRequest();
    dtsRequest.setRequestType("addDefiningConcept");  // 1
    dtsRequest.setParameter("conceptId", new Integer(concept.getId()));  // 2
    dtsRequest.setParameter("namespaceId", new Integer(concept.getNamespaceId()));  // 3
    dtsRequest.setParameter(
      "definingConceptId",
      new Integer(definingConcept.getId()));  // 4
    dtsRequest.setParameter(
      "definingNamespaceId",
      new Integer(definingConcept.getNamespaceId()));  // 5    
    DTSResponse res = getResponse(dtsRequest);

    // Handle response...
    Boolean val = (Boolean)res.getValue();
    boolean success = val.booleanValue();
    if (success) {
      // The local copy changes only when the server returns true, so a false result leaves the
      // concept as it was.
      concept.addDefiningConcept(definingConcept);
      // Fire event...
      ConceptAttributeChange attributeChange =
        new ConceptAttributeChange(null, definingConcept);
      ConceptEvent evt =
        new ConceptEvent(
          this,
          concept,
          1002,
          attributeChange);
      fireConceptAction(evt);
    }
    return success;
  }

  /** 
   * Delete a defining concept from the specified concept.
   */
  public boolean deleteDefiningConcept(
    OntylogConcept concept,
    OntylogConcept definingConcept)
    throws DTSException, DTSValidationException {
    if (concept == null) {
      String message =
        "Method called with null OntylogConcept (concept) argument";
      throw new IllegalArgumentException(message);
    }
    if (definingConcept == null) {
      String message =
        "Method called with null OntylogConcept (definingConcept) argument";
      throw new IllegalArgumentException(message);
    }
    // Deleting an absent definer throws, whereas adding one that is already present just returns
    // false.
    if (!concept.containsDefiningConcept(definingConcept)) {
      String message =
        "Can't delete specified defining concept "
          + "because concept does not contain it.";
      throw new DTSValidationException(message);
    }

    // Call server...
    DTSRequest dtsRequest = new DTSRequest();
    dtsRequest.setRequestType("deleteDefiningConcept");  // 1
    dtsRequest.setParameter("conceptId", new Integer(concept.getId()));  // 2
    dtsRequest.setParameter("namespaceId", new Integer(concept.getNamespaceId()));  // 3
    dtsRequest.setParameter(
      "definingConceptId",
      new Integer(definingConcept.getId()));  // 4
    dtsRequest.setParameter(
      "definingNamespaceId",
      new Integer(definingConcept.getNamespaceId()));  // 5
    DTSResponse res = getResponse(dtsRequest);

    // Handle response...
    Boolean val = (Boolean)res.getValue();
    boolean success = val.booleanValue();
    if (success) {
      concept.deleteDefiningConcept(definingConcept);
      // Fire event...
      ConceptAttributeChange attributeChange =
        new ConceptAttributeChange(definingConcept, null);
      ConceptEvent evt =
        new ConceptEvent(
          this,
          concept,
          1002,
          attributeChange);
      fireConceptAction(evt);
    }
    return success;
  }
  
  /** 
   * Update a defining concept on the specified concept.
   */
  public boolean updateDefiningConcept (
    OntylogConcept concept,
    OntylogConcept deleteDefiningConcept,
    OntylogConcept addDefiningConcept)
    throws DTSException, DTSValidationException {
    if (concept == null) {
      String message =
        "Method called with null OntylogConcept (concept) argument";
      throw new IllegalArgumentException(message);
    }
    if (deleteDefiningConcept == null) {
      String message =
        "Method called with null OntylogConcept " +
        "(deleteDefiningConcept) argument";
      throw new IllegalArgumentException(message);
    }
    if (addDefiningConcept == null) {
      String message =
        "Method called with null OntylogConcept " +
        "(addDefiningConcept) argument";
      throw new IllegalArgumentException(message);
    }
    // Order matters here. If the definer to add is already present, this returns false before
    // deleteDefiningConcept is checked, so a missing delete target goes unreported in that case.
    if (concept.containsDefiningConcept(addDefiningConcept)) {
      // Nothing to do...
      return false;
    }
    // A defining concept must have a kind
    if (addDefiningConcept.getFetchedKind() == null) {
      // A definer with no kind throws here, while addDefiningConcept returns false for the same
      // input.
      String message =
        "Can't add a defining concept which has no Kind.";
      throw new DTSValidationException(message);
    }
    if (!concept.containsDefiningConcept(deleteDefiningConcept)) {
      String message =
        "Can't delete specified defining concept "
          + "because concept does not contain it.";
      throw new DTSValidationException(message);
    }
    // Check for bad definition....    
    if (concept.getId() == addDefiningConcept.getId()
      && concept.getNamespaceId() == addDefiningConcept.getNamespaceId()) {
      // Self-reference is checked only for the concept being added; the one being removed is not
      // compared.
      String message =
        "The concept cannot be its defining concept. "
          + "Please choose a different concept.";
      throw new DTSValidationException(message);
    }
    
    // Call server...
    DTSRequest dtsRequest = new DTSRequest();
    dtsRequest.setRequestType("updateDefiningConcept");  // 1
    dtsRequest.setParameter("conceptId", new Integer(concept.getId()));  // 2
    dtsRequest.setParameter("namespaceId", new Integer(concept.getNamespaceId()));  // 3
    dtsRequest.setParameter(
      "deleteDefiningConceptId",
      new Integer(deleteDefiningConcept.getId()));  // 4
    dtsRequest.setParameter(
      "deleteDefiningNamespaceId",
      new Integer(deleteDefiningConcept.getNamespaceId()));  // 5
    dtsRequest.setParameter(
      "addDefiningConceptId",
      new Integer(addDefiningConcept.getId()));  // 6
    dtsRequest.setParameter(
      "addDefiningNamespaceId",
      new Integer(addDefiningConcept.getNamespaceId()));  // 7
    DTSResponse res = getResponse(dtsRequest);

    // Handle response...
    Boolean val = (Boolean)res.getValue();
    boolean success = val.booleanValue();
    if (success) {
      concept.deleteDefiningConcept(deleteDefiningConcept);
      concept.addDefiningConcept(addDefiningConcept);      
      // Fire event...
      ConceptAttributeChange attributeChange =
        new ConceptAttributeChange(deleteDefiningConcept, addDefiningConcept);
      ConceptEvent evt =
        new ConceptEvent(
          this,
          concept,
          1002,
          attributeChange);
      fireConceptAction(evt);
    }
    return success;
  }  

  /** 
   * Add a defining role to the specified concept.
   * 
   * @param concept is the concept on which to add the role
   * @param role is the {@link DTSRole} object representing the
   * role to add. 
   */
  public boolean addDefiningRole(OntylogConcept concept, DTSRole role)
    throws DTSException, DTSValidationException 
  {
    if (concept == null) {
      String message =
        "Method called with null OntylogConcept (concept) argument";
      throw new IllegalArgumentException(message);
    }
    if (role == null) {
      String message = "Method called with null DTSRole argument";
      throw new IllegalArgumentException(message);
    }

    // Verify that attribute value is not already in list.....
    if (concept.containsRole(role)) {
      // Nothing to do... 
      return false;
    }

    // Check for bad definition.
    if (concept.getId() == role.getValueConcept().getId()
      && concept.getNamespaceId() == role.getValueConcept().getNamespaceId()) {
      // The role's value concept is dereferenced here, so a role without one throws
      // NullPointerException before any request is sent. As with defining concepts, identity is id
      // plus namespace id.
      String message =
        "The concept cannot have itself as the role value concept. "
          + "Please choose a different concept.";
      throw new DTSValidationException(message);
    }

    // Call server...
    DTSRequest dtsRequest = new DTSRequest();
    dtsRequest.setRequestType("addDefiningRole");  // 1   
    dtsRequest.setParameter("conceptId", new Integer(concept.getId()));  // 2
    dtsRequest.setParameter("namespaceId", new Integer(concept.getNamespaceId()));  // 3
    dtsRequest.setParameter(
      "roleId",
      new Integer(role.getRoleType().getId()));  // 4
    dtsRequest.setParameter(
      "roleNamespaceId",
      new Integer(role.getRoleType().getNamespaceId()));  // 5
    dtsRequest.setParameter(
      "valueConceptId",
      new Integer(role.getValueConcept().getId()));  // 6
    dtsRequest.setParameter(
      "valueConceptNamespaceId",
      new Integer(role.getValueConcept().getNamespaceId()));  // 7
    // Role type, value concept and modifier must all be set, since each is dereferenced while the
    // request is built and before the server is called.
    dtsRequest.setParameter(
      "modifierId",
      new Integer(role.getRoleModifier().getId()));  // 8
    // The role's current group number is sent as is; 0 marks a role in no group, the state
    // createRoleGroup requires.
    dtsRequest.setParameter(
      "roleGroup",
      new Integer(role.getGroupNum()));  // 9
    DTSResponse res = getResponse(dtsRequest);

    // Handle response...
    Boolean val = (Boolean)res.getValue();
    boolean success = val.booleanValue();
    if (success) {
      concept.addRole(role);
      // Fire event...
      ConceptAttributeChange attributeChange =
        new ConceptAttributeChange(null, role);
      ConceptEvent evt =
        new ConceptEvent(
          this,
          concept,
          1002,
          attributeChange);
      fireConceptAction(evt);
    }
    return success;
  }

  /**
   * Delete a defining role from the specified concept.
   * 
   * This method accesses the server to delete the defining role, and
   * if deletion is successful, changes the client's copy of the
   * {@link OntylogConcept} as well and fires an update event which
   * notifies registered listeners of the change to the concept.
   * 
   * @param concept is the concept from which to delete the role
   * @param role is the {@link DTSRole} object representing the
   * role to delete. 
   */
  public boolean deleteDefiningRole(OntylogConcept concept, DTSRole role)
    throws DTSException, DTSValidationException 
  {
    if (concept == null) {
      String message =
        "Method called with null OntylogConcept (concept) argument";
      throw new IllegalArgumentException(message);
    }
    if (role == null) {
      String message = "Method called with null DTSRole argument";
      throw new IllegalArgumentException(message);
    }

    // Verify that value is in role list...
    if (!concept.containsDefiningRole(role)) {
      // This check uses containsDefiningRole, while addDefiningRole and updateDefiningRole test
      // containsRole.
      String message =
        "Can't delete specified defining role "
          + "because concept does not contain it.";
      throw new DTSValidationException(message);
    }

    // Call server...
    DTSRequest dtsRequest = new DTSRequest();
    dtsRequest.setRequestType("deleteDefiningRole");  // 1
    dtsRequest.setParameter("conceptId", new Integer(concept.getId()));  // 2
    dtsRequest.setParameter("namespaceId", new Integer(concept.getNamespaceId()));  // 3
    dtsRequest.setParameter(
      "roleId",
      new Integer(role.getRoleType().getId()));  // 4
    dtsRequest.setParameter(
      "roleNamespaceId",
      new Integer(role.getRoleType().getNamespaceId()));  // 5
    dtsRequest.setParameter(
      "valueConceptId",
      new Integer(role.getValueConcept().getId()));  // 6
    dtsRequest.setParameter(
      "valueConceptNamespaceId",
      new Integer(role.getValueConcept().getNamespaceId()));  // 7
    dtsRequest.setParameter(
      "modifierId",
      new Integer(role.getRoleModifier().getId()));  // 8  
    dtsRequest.setParameter(
      "roleGroup",
      new Integer(role.getGroupNum()));  // 9  
    DTSResponse res = getResponse(dtsRequest);

    // Handle response...
    Boolean val = (Boolean)res.getValue();
    boolean success = val.booleanValue();
    if (success) {
      concept.deleteRole(role);
      // Fire event...
      ConceptAttributeChange attributeChange =
        new ConceptAttributeChange(role, null);
      ConceptEvent evt =
        new ConceptEvent(
          this,
          concept,
          1002,
          attributeChange);
      fireConceptAction(evt);
    }
    return success;
  }
  
  /**
   * Update a defining role for the specified concept.
   * 
   * This method accesses the server to update the defining role, and
   * if update is successful, changes the client's copy of the
   * {@link OntylogConcept} as well and fires an update event which
   * notifies registered listeners of the change to the concept.
   * 
   * @param concept is the concept on which to update the role
   * @param oldRole is the {@link DTSRole} object representing the
   * role to update. 
   * @param newRole is the {@link DTSRole} object with the new
   * information.
   */
  public boolean updateDefiningRole (
    OntylogConcept concept, DTSRole oldRole, DTSRole newRole)
    throws DTSException, DTSValidationException 
  {
    if (concept == null) {
      String message =
        "Method called with null OntylogConcept (concept) argument";
      throw new IllegalArgumentException(message);
    }
    if (oldRole == null) {
      String message = "Method called with null DTSRole argument";
      throw new IllegalArgumentException(message);
    }
    if (newRole == null) {
      String message = "Method called with null DTSRole argument";
      throw new IllegalArgumentException(message);
    }

    // Verify that attribute value is not already in list.....
    if (concept.containsRole(newRole)) {
      // Nothing to do... 
      return false;
    }

    // Check for bad definition.
    if (concept.getId() == newRole.getValueConcept().getId()
      && concept.getNamespaceId() == newRole.getValueConcept().getNamespaceId()) {
      // Only newRole is checked for self-reference; oldRole is sent as given.
      String message =
        "The concept cannot have itself as the role value concept. "
          + "Please choose a different concept.";
      throw new DTSValidationException(message);
    }

    // Call server...
    DTSRequest dtsRequest = new DTSRequest();
    dtsRequest.setRequestType("updateDefiningRole");  // 1   
    dtsRequest.setParameter("conceptId", new Integer(concept.getId()));  // 2
    dtsRequest.setParameter("namespaceId", new Integer(concept.getNamespaceId()));  // 3
    dtsRequest.setParameter(
      "deleteRoleId",
      new Integer(oldRole.getRoleType().getId()));  // 4
    dtsRequest.setParameter(
      "deleteRoleNamespaceId",
      new Integer(oldRole.getRoleType().getNamespaceId()));  // 5
    dtsRequest.setParameter(
      "deleteValueConceptId",
      new Integer(oldRole.getValueConcept().getId()));  // 6
    dtsRequest.setParameter(
      "deleteValueConceptNamespaceId",
      new Integer(oldRole.getValueConcept().getNamespaceId()));  // 7
    dtsRequest.setParameter(
      "deleteModifierId",
      new Integer(oldRole.getRoleModifier().getId()));  // 8
    dtsRequest.setParameter(
      "deleteRoleGroup",
      new Integer(oldRole.getGroupNum()));  // 9
    dtsRequest.setParameter(
      "addRoleId",
      new Integer(newRole.getRoleType().getId()));  // 10
    dtsRequest.setParameter(
      "addRoleNamespaceId",
      new Integer(newRole.getRoleType().getNamespaceId()));  // 11
    dtsRequest.setParameter(
      "addValueConceptId",
      new Integer(newRole.getValueConcept().getId()));  // 12
    dtsRequest.setParameter(
      "addValueConceptNamespaceId",
      new Integer(newRole.getValueConcept().getNamespaceId()));  // 13
    dtsRequest.setParameter(
      "addModifierId",
      new Integer(newRole.getRoleModifier().getId()));  // 14
    // The group number for the added role is taken from oldRole, not newRole, so the server
    // receives the old role's group for the replacement.
    dtsRequest.setParameter(
      "addRoleGroup",
      new Integer(oldRole.getGroupNum()));  // 15
    DTSResponse res = getResponse(dtsRequest);

    // Handle response...
    Boolean val = (Boolean)res.getValue();
    boolean success = val.booleanValue();
    if (success) {
      concept.deleteRole(oldRole);
      concept.addRole(newRole);
      // Fire event...
      ConceptAttributeChange attributeChange =
        new ConceptAttributeChange(oldRole, newRole);
      ConceptEvent evt =
        new ConceptEvent(
          this,
          concept,
          1002,
          attributeChange);
      fireConceptAction(evt);
    }
    return success;
  }  

  /** 
   * Create a group of defining roles on the specified concept.
   * 
   * This method accesses the server to create the group in the backend
   * and returns the interchange integer used to persist the group.
   * The backend will assign the interchange integer to the group.  
   * If creation is successful, changes the client's cache of the DTSRole
   * objects in the group, setting the interchange integer on each of them, and
   * fires an update event which notifies registered listeners of the
   * change to the concept.  
   * 
   * @param concept is the concept on which to add the role group
   * @param dtsRoleList is the {@link DTSRole} object array representing the
   * roles in the group. 
   */
  public int createRoleGroup(OntylogConcept concept, DTSRole[] dtsRoleList)
    throws DTSException, DTSValidationException 
  {

    if (concept == null) {
      String message =
        "Method called with null OntylogConcept concept argument.";
      throw new IllegalArgumentException(message);
    }

    // Nothing to group...
    if (dtsRoleList.length == 0) {
      // An empty array returns -1 with no server call and no event. -1 lies outside the positive
      // range treated as success below.
      return -1;
    }

    // All roles are validated before any request, so a single null or already grouped role rejects
    // the whole call and nothing is sent.
    for (int i = 0; i < dtsRoleList.length; i++) {
      DTSRole dtsRole = dtsRoleList[i];
      if (dtsRole == null) {
        String message =
          "Method called with null DTSRole role["
            + i
            + "] argument.";
        throw new IllegalArgumentException(message);
      }
      // Verify that role is not already in a group...
      if (dtsRole.getGroupNum() != 0) {
        String message =
          "DTSRole role["
            + i
            + "] is already in another role group.  "
            + "Please ensure all roles passed are not already in a group.";
        throw new DTSValidationException(message);
      }
    }
    // Convert role attribute array to ArrayList of attribute identifiers...
    ArrayList arrayList = createArrayOfRoles(dtsRoleList);

    // Call server...
    DTSRequest dtsRequest = new DTSRequest();
    dtsRequest.setRequestType("createRoleGroup");  // 1   
    dtsRequest.setParameter("conceptId", new Integer(concept.getId()));  // 2
    dtsRequest.setParameter("namespaceId", new Integer(concept.getNamespaceId()));  // 3
    dtsRequest.setParameter("roles", arrayList);  // 4
        
    DTSResponse res = getResponse(dtsRequest);

    // Handle response...
    Integer val = (Integer)res.getValue();
    // The server returns the new group number, and only a positive value counts as success. For
    // example, a response of 4 sets group 4 on every role in dtsRoleList.
    int success = val.intValue();
    if (success > 0) {
      // Set the group number on all the contained roles...
      for (int i = 0; i < dtsRoleList.length; i++) {
        // This writes into the caller's own DTSRole objects, so the roles passed in now carry the
        // group number.
        dtsRoleList[i].setGroupNum(success);
      }
    }    
    if (success > 0) {
    // Fire event...
    ConceptAttributeChange attributeChange =
        new ConceptAttributeChange(new Integer(0), new Integer(success));
    // The event fires only for a positive result, with 0 as the old value and the returned
    // number as the new one.
    ConceptEvent evt =
      new ConceptEvent(
        this,
        concept,
        1002,
        attributeChange);
    fireConceptAction(evt);
    }
    return success;
  }

  /** 
   * Ungroup a group of defining roles on the specified concept.
   * 
   * This method accesses the server to ungroup the unreserved positive 
   * group number and acts accordingly.
   * If ungrouping is successful, changes the client's cache of the DTSRole
   * objects in the group, resetting the group number on each of them to 0, and
   * fires an update event which notifies registered listeners of the
   * change to the concept.
   * 
   * @param concept is the concept from which to remove the role group
   * @param groupNum is the interchange integer representing the
   * group to remove. 
   */
  public void ungroupRoleGroup(OntylogConcept concept, int groupNum)
    throws DTSException 
  {

    if (concept == null) {
      String message =
        "Method called with null OntylogConcept concept argument.";
      throw new IllegalArgumentException(message);
    }

    // Verify that the groupNum is unreserved and positive...
    if (groupNum < 1) {
      // 0 marks an ungrouped role, so values below 1 are refused before any server call.
      String message =
        "Method called with nonpositive role group number.";
      throw new IllegalArgumentException(message);
    }

    // Call server...
    DTSRequest dtsRequest = new DTSRequest();
    dtsRequest.setRequestType("ungroupRoleGroup");  // 1   
    dtsRequest.setParameter("conceptId", new Integer(concept.getId()));  // 2
    dtsRequest.setParameter("namespaceId", new Integer(concept.getNamespaceId()));  // 3
    dtsRequest.setParameter("roleGroupNum", new Integer(groupNum));  // 4
        
    DTSResponse res = getResponse(dtsRequest);

    // Handle response...
    Boolean val = (Boolean)res.getValue();
    boolean success = val.booleanValue();
    if (success) {
      // Reset the group number on the roles of the removed group...
      DTSRole[] dtsRoleList = concept.getFetchedDefiningRoles();
      for (int i = 0; i < dtsRoleList.length; i++) {
        if (dtsRoleList[i].getGroupNum() == groupNum) {
          dtsRoleList[i].setGroupNum(0);
        }
      }
    // Fire event...
    ConceptAttributeChange attributeChange =
      new ConceptAttributeChange(new Integer(groupNum), new Integer(0));
    ConceptEvent evt =
      new ConceptEvent(
        this,
        concept,
        1002,
        attributeChange);
    // This event carries the old group number and 0 as its attribute change.
    fireConceptAction(evt);  
    }        
  }
  
  /** 
   * Send request to server, return response.
   */
  private DTSResponse getResponse(DTSRequest dtsRequest)
    throws DTSException {
    // Every server call goes through here. The three checked failures are wrapped in DTSException
    // with the cause kept, so callers catch a single type.
    DTSResponse res = null;

    // Call server...
    String responseText = null;
    try {
      responseText = executeQueryNoParse(dtsRequest.toXML());
      // The parsed value's type depends on the request type. Callers cast it to Boolean, or to
      // Integer for createRoleGroup, and a mismatch throws ClassCastException.
      res = DTSResponse.getResponse(responseText);
    }
    catch (IOException e) {
      String message = "Error open/close request.";
      throw new DTSException(message, e);
    }
    catch (TransformerException e) {
      String message = "Error building request.";
      throw new DTSException(message, e);
    }
    catch (EltelorException e) {
      String message = "Error executing XML query.";
      throw new DTSException(message, e);
    }
    return res;
  }
  
  /**
   * Convert an array of <code>DTSRoles</code> into a list of ArrayList
   * attribute identifiers.  Each ArrayList in the list contains the IDs
   * of the {@link DTSRoleType DTSRoleType}, the value {@link OntylogConcept}, and
   * the modifier of each {@link DTSRole}.
   * 
   * @param dtsRoleList is the source {@link DTSRole DTSRole[]} array.
   */
  private ArrayList createArrayOfRoles(DTSRole[] dtsRoleList) 
  {
    // The outer list keeps dtsRoleList order with one entry per role. An empty array gives an
    // empty list, though createRoleGroup never passes one.
    ArrayList arrayList = new ArrayList(dtsRoleList.length);
    for (int i = 0; i < dtsRoleList.length; i++) {

      // Each inner list holds five Integers in fixed order: type id, type namespace id, value
      // concept id, value namespace id, modifier id. Position is all that identifies each field,
      // so keep the order. For a role of type (10, 2), value concept (500, 2) and modifier 7 the
      // entry is [10, 2, 500, 2, 7].
      ArrayList role = new ArrayList(5);

      // Add id's of the role type
      DTSRoleType type = dtsRoleList[i].getRoleType();
      // Role type, value concept and modifier must be non-null. Otherwise this throws
      // NullPointerException after createRoleGroup's checks have passed and before the request is
      // sent.
      int typeId = type.getId();
      int typeNamespaceId = type.getNamespaceId();
      role.add(new Integer(typeId));
      role.add(new Integer(typeNamespaceId));

      // Add id's of the value OntylogConcept
      OntylogConcept oc = dtsRoleList[i].getValueConcept();
      int valueConceptId = oc.getId();
      int valueNamespaceId = oc.getNamespaceId();
      ArrayList concept = new ArrayList(2);
      role.add(new Integer(valueConceptId));
      role.add(new Integer(valueNamespaceId));

      // Add the id of the modifier
      int modifier = dtsRoleList[i].getRoleModifier().getId();
      role.add(new Integer(modifier));

      // Add this role to the list
      arrayList.add(role);
    }
    return arrayList;
  }
}
