package com.eltelor.dts.client.association;

import com.eltelor.dts.client.common.DTSObject;

/**
 * An Association is a relationship between a DTSObject and something else.
 * For example, if you have a concept which is a part_of another concept, then
 * there is an Association object with AssociationType of part_of and the
 * DTSObject on the other side of the part_of relationship.
 */
public abstract class Association
{
  private DTSObject fromItem;
  private AssociationType assocType;
  private DTSObject toItem;

  public Association()
  {
  }

  /**
   * Creates an Assocation relationship.
   *
   * @param fromItem   the DTS object the association starts from
   * @param assocType  the type of the association
   * @param toItem     the DTS object the association points to
   */
  protected Association(DTSObject fromItem, AssociationType assocType, DTSObject toItem)
  {
    this.fromItem = fromItem;
    this.assocType = assocType;
    this.toItem = toItem;
  }

  /**
   * Create an association with only a toItem.
   */
  protected Association(AssociationType assocType, DTSObject toItem)
  {
    this.assocType = assocType;
    this.toItem = toItem;
  }

  /**
   * Create an association with only a fromItem.
   */
  protected Association(DTSObject fromItem, AssociationType assocType)
  {
    this.fromItem = fromItem;
    this.assocType = assocType;
  }

  protected void setFromItem(DTSObject fromItem)
  {
    this.fromItem = fromItem;
  }

  /**
   * Get the DTSObject which has an Association.
   */
  public DTSObject getFromItem()
  {
    return fromItem;
  }

  public AssociationType getAssociationType()
  {
    return assocType;
  }

  public void setAssociationType(AssociationType assocType)
  {
    this.assocType = assocType;
  }

  /**
   * Get the name of an Association which consists of the name
   * of the AssociationType.
   */
  public String getName()
  {
    // Needs a non-null association type.
    return getAssociationType().getName();
  }

  protected void setToItem(DTSObject toItem)
  {
    this.toItem = toItem;
  }

  /**
   * Get the DTSObject on the other side of the Association.
   */
  protected DTSObject getToItem()
  {
    return toItem;
  }

  /**
   * Get the name of the item on the other side of the Association. Note that
   * this method would fail if the Association were bidirectional.
   */
  public String getValue()
  {
    // Needs a non-null toItem, so an association built with only a fromItem cannot give a value.
    return getToItem().getName();
  }

  /**
   * Return true if two Association objects are equal to
   * each other. A null fromItem or toItem on the other
   * association is not compared.
   */
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    else if (o instanceof Association) {
      Association association = (Association) o;
      DTSObject fromItem = association.getFromItem();
      // A null fromItem on the other association matches any fromItem here, so an association
      // built without a fromItem can be compared against a complete one.
      if (fromItem != null && !fromItem.equals(getFromItem()))
        return false;
      // The association type is always compared, and the other association's type must be non-null
      // because equals is called on it.
      if (!association.getAssociationType().equals(getAssociationType()))
        return false;
      DTSObject toItem = association.getToItem();
      // As with fromItem, a null toItem on the other association matches any toItem here.
      if (toItem != null && !toItem.equals(getToItem()))
        return false;
      else
        return true;
    } else {
      return false;
    }
  }

  /**
   * Return a hashcode based on the association type.
   */
  public int hashCode()
  {
    // Items are left out of the hash because a null item matches any item in equals; the
    // association type is always included and must be non-null.
    return getAssociationType().hashCode();
  }

}
