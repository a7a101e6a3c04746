/*
 * Carries a concept attribute set's selection settings from client to server: a name, an attribute
 * limit, boolean "all of this kind" switches and six id lists. transform is the usual entry point;
 * it builds an instance from a ConceptAttributeSetDescriptor through the same public setters a
 * caller would use. Each list setter passes its input through getSetIdIntoArrayList, so the stored
 * arrays hold String ids (or nulls) rather than the caller's objects.
 */
package com.eltelor.dts.common;

import com.eltelor.dts.client.common.DTSObject;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;

/**
 * Serializable transfer object for sending concept client descriptor related 
 * data to server side. Normally this object does not exist on server side, 
 * instead concept descriptor object is converted into this transfer object and 
 * sent over rmi. It holds serialized data that can be recognized by the targer 
 * server Con object.
 *
 */
public class ConAttribSetTransferObject extends DTSTransferObject {

	/**
	 * Leaves every flag false, the limit at 0 and all six id arrays null until their setters run,
	 * so the array getters can return null here.
	 */
	public ConAttribSetTransferObject() {
	}

	public ConAttribSetTransferObject(String name, int attributesLimit) {
		// Only the name and limit come from the caller; the other superclass arguments are fixed
		// at 0, an empty string and -1.
		super(0, "", name, -1);
		setAttributesLimit(attributesLimit);
	}

	public void setAttributesLimit(int attributesLimit) {
		// Stored as given, with no range check.
		this.attributesLimit = attributesLimit;
	}

	public int getAttributesLimit() {
		return attributesLimit;
	}

	public void setAllRoleTypes(boolean allRoleTypes) {
		this.allRoleTypes = allRoleTypes;
	}

	public boolean isAllRoleTypes() {
		return allRoleTypes;
	}

	public void setAllPropertyTypes(boolean allPropertyTypes) {
		this.allPropertyTypes = allPropertyTypes;
	}

	public boolean isAllPropertyTypes() {
		return allPropertyTypes;
	}

	public void setAllInverseRoleTypes(boolean allInverseRoleTypes) {
		this.allInverseRoleTypes = allInverseRoleTypes;
	}

	public boolean isAllInverseRoleTypes() {
		return allInverseRoleTypes;
	}

	public void setAllSynonymTypes(boolean allSynonymTypes) {
		this.allSynonymTypes = allSynonymTypes;
	}

	public boolean isAllSynonymTypes() {
		return allSynonymTypes;
	}

	
	public void setAllConceptAssociationTypes(boolean allConceptAssociationTypes) {
		this.allConceptAssociationTypes = allConceptAssociationTypes;
	}

	
	public boolean isAllConceptAssociationTypes() {
		return allConceptAssociationTypes;
	}

	
	public void setAllInverseConceptAssociationTypes(boolean allInverseConceptAssociationTypes) {
		this.allInverseConceptAssociationTypes = allInverseConceptAssociationTypes;
	}

	
	public boolean isAllInverseConceptAssociationTypes() {
		return allInverseConceptAssociationTypes;
	}

	public void setSuperconcepts(boolean superconcepts) {
		this.superconcepts = superconcepts;
	}

	public boolean isSuperconcepts() {
		return superconcepts;
	}

	public void setSubconcepts(boolean subconcepts) {
		this.subconcepts = subconcepts;
	}

	public boolean isSubconcepts() {
		return subconcepts;
	}

	public void setDefinedViewAttributes(boolean definedViewAttributes) {
		this.definedViewAttributes = definedViewAttributes;
	}

	public boolean isDefinedViewAttributes() {
		return definedViewAttributes;
	}

	public void setPropertyTypes(Object[] values) {
		// A null or empty input becomes a zero-length array, never null; the same holds for the
		// other five list setters.
		propertyTypes = getSetIdIntoArrayList(values);
	}

	/**
	 * Returns the stored array itself, so a caller's changes to its elements change this object.
	 */
	public Object[] getPropertyTypes() {
		return propertyTypes;
	}

	public void setRoleTypes(Object[] values) {
		roleTypes = getSetIdIntoArrayList(values);
	}

	public Object[] getRoleTypes() {
		return roleTypes;
	}

	public void setInverseRoleTypes(Object[] values) {
		inverseRoleTypes = getSetIdIntoArrayList(values);
	}

	public Object[] getInverseRoleTypes() {
		return inverseRoleTypes;
	}

	public void setConceptAssociationTypes(Object[] values) {
		conceptAssociationTypes = getSetIdIntoArrayList(values);
	}

	public Object[] getConceptAssociationTypes() {
		return conceptAssociationTypes;
	}

	public void setInverseConceptAssociationTypes(Object[] values) {
		inverseConceptAssociationTypes = getSetIdIntoArrayList(values);
	}

	public Object[] getInverseConceptAssociationTypes() {
		return inverseConceptAssociationTypes;
	}

	public void setSynonymTypes(Object[] values) {
		synonymTypes = getSetIdIntoArrayList(values);
	}

	public Object[] getSynonymTypes() {
		return synonymTypes;
	}

	/**
	 * Name and limit go through the constructor, then the flags and the six lists are copied one
	 * by one; the lists are converted to String ids on the way in.
	 */
	public static ConAttribSetTransferObject transform(ConceptAttributeSetDescriptor data) {
		ConAttribSetTransferObject tObject = new ConAttribSetTransferObject(data.getName(), data.getAttributesLimit());
		tObject.setAllRoleTypes(data.getAllRoleTypes());
		tObject.setAllInverseRoleTypes(data.getAllInverseRoleTypes());
		tObject.setAllPropertyTypes(data.getAllPropertyTypes());
		tObject.setAllSynonymTypes(data.getAllSynonymTypes());
		tObject.setAllConceptAssociationTypes(data.getAllConceptAssociationTypes());
		tObject.setAllInverseConceptAssociationTypes(data.getAllInverseConceptAssociationTypes());
		tObject.setSuperconcepts(data.isSuperconcepts());
		tObject.setSubconcepts(data.isSubconcepts());
		tObject.setPropertyTypes(data.getPropertyTypes());
		tObject.setRoleTypes(data.getRoleTypes());
		tObject.setInverseRoleTypes(data.getInverseRoleTypes());
		tObject.setConceptAssociationTypes(data.getConceptAssociationTypes());
		tObject.setInverseConceptAssociationTypes(data.getInverseConceptAssociationTypes());
		tObject.setSynonymTypes(data.getSynonymTypes());
		return tObject;
	}

	/**
	 * Keeps the input's length and positions. For example, a DTSObject with id 42, the Integer 7
	 * and a null give {"42", "7", null}: null slots stay null rather than being dropped.
	 */
	private Object[] getSetIdIntoArrayList(Object[] objects) {
		Object[] ids = new Object[0];
		if (objects != null && objects.length > 0)
		{
			ids = new Object[objects.length];
			for (int i = 0; i < objects.length; i++) {
				Object object = objects[i];
				if (object != null) {
					if (object instanceof DTSObject) {
						// A DTSObject contributes only its id, in decimal string form, not the
						// object.
						ids[i] = new String(String.valueOf(((DTSObject) object).getId()));
					}
					else {
						// Any other non-null value is reduced to its toString result, which may or
						// may not be an id.
						ids[i] = object.toString();
					}
				}
			}
		}
		return ids;
	}

	/**
	 * All flags default to false when not set.
	 */
	private boolean allRoleTypes;
	private boolean allInverseRoleTypes;
	private boolean allPropertyTypes;
	private boolean allSynonymTypes;
	private boolean allConceptAssociationTypes;
	private boolean allInverseConceptAssociationTypes;
	private boolean superconcepts;
	private boolean subconcepts;
	private boolean definedViewAttributes;
	private int attributesLimit;

	/**
	 * Null until the setter runs; afterwards an array of String ids that may contain null slots.
	 */
	private Object[] propertyTypes; // ids as Strings
	private Object[] roleTypes; // ids as Strings
	private Object[] inverseRoleTypes; // ids as Strings
	private Object[] conceptAssociationTypes; // ids as Strings
	private Object[] inverseConceptAssociationTypes; // ids as Strings
	private Object[] synonymTypes; // ids as Strings
}
