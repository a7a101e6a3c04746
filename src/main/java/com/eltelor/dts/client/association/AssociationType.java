package com.eltelor.dts.client.association;

import com.eltelor.dts.client.common.DTSObject;

/**
 * Represents a class of attributes that can be associated with an object.
 * Association types are identified at runtime within a data set by name and
 * <code>SNOMED</code> ID, and locally by <code>SNOMED</code> ID.<br>
 * As an example, the conceptA IS_A conceptB is represented by an association
 * whose association type has the name "<i>is-a</i>" and description
 * "<i>required to identify hierarchy and assist in SNOMED V3 migration</i>",
 * assuming that those values were not altered when installing
 * the relevant database. They may differ between
 * data sets.
 */
public class AssociationType
    extends DTSObject
    implements Cloneable
{
    /**
     * Both fields stay null with the no-arg constructor until the setters are called.
     */
    private ItemsConnected itemsConnected;
    private Purpose purpose;
    /**
     * Starts empty so the no-arg constructor never leaves it null; the other constructors and the
     * setter can still store null.
     */
    private String inverseName = "";

    static public String NOT_DISPLAYABLE = "NOT DISPLAYABLE";
    
    public AssociationType() {}
    
    /**
     * Constructs an <code>AssociationType</code> with a description.
     * @param name the name of the entity, which should be unique (e.g. <i>is-a</i>).
     * @param nameID unique <code>SNOMED</code> ID for the entity.
     * @param description a description of the type.
     * @param descID <code>SNOMED</code> ID for the description.
     * @param itemsConnected items being connected by the assocation (e.g. two concepts).
     * @param purpose the purpose of the association type.
     * @param inverse the inverse name of the association type
     */
    public AssociationType(
        String name, int nameID, String description, int descID,
        ItemsConnected itemsConnected, Purpose purpose, String inverse)
    {
        super(name, nameID, description, descID);
        this.itemsConnected = itemsConnected;
        this.purpose = purpose;
        inverseName = inverse;
    }
    /**
     * Constructs an <code>AssociationType</code> without a description.
     * @param name the name of the entity, which should be unique (e.g. <i>is-a</i>).
     * @param nameID <code>SNOMED</code> ID for the entity.
     * @param itemsConnected items being connected by the assocation (e.g. two concepts).
     * @param purpose the purpose of the association type.
     * @param inverse the inverse name of the association type
     */
    public AssociationType(
        String name, int nameID,
        ItemsConnected itemsConnected, Purpose purpose, String inverse)
    {
        // set desc to null and -1 because it has no disp name or disp ID
        super(name, nameID, null, -1);
        this.itemsConnected = itemsConnected;
        this.purpose = purpose;
        inverseName = inverse;
    }
    /**
     * Creates a copy of the object.
     * Note that it will be a shallow copy. The <code>inverseName</code> will be
     * identical.
     *
     * @return the cloned <code>AssociationType</code> object
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies every field, so the setters below hand the copy the same
        // ItemsConnected and Purpose instances as the original, and both share one inverseName
        // string.
        AssociationType newType = (AssociationType) super.clone();
        newType.setItemsConnected(getItemsConnected());
        newType.setPurpose(getPurpose());
        return newType;
    }

    /**
     * Sets the type of items that can be connected by the relationship.
     *
     * @param itemsConnected the type of items that can be connected by the relationship.
     */
    public void setItemsConnected(ItemsConnected itemsConnected)
    {
        this.itemsConnected = itemsConnected;
    }
    /**
     * Returns the type of items that can be connected by the relationship.
     *
     * @return the type of items that can be connected by the relationship.
     */
    public ItemsConnected getItemsConnected()
    {
        return itemsConnected;
    }
    /**
     * Sets the purpose of the Association Type.
     *
     * @param purpose the purpose of the Association type.
     */
    public void setPurpose(Purpose purpose)
    {
        this.purpose = purpose;
    }
    /**
     * Returns the purpose of the Association type.
     *
     * @return the purpose of the Association type.
     */
    public Purpose getPurpose()
    {
        return purpose;
    }
    /**
     * Sets the inverse name.
     *
     * @param inverseName the inverse name.
     */
    public void setInverseName(String inverseName)
    {
        this.inverseName = inverseName;
    }
    /**
     * Returns the inverse name.
     *
     * @return the inverse name, or null.
     */
    public String getInverseName()
    {
        return inverseName;
    }

    /**
     * Only the DTSObject-level identity is compared. Two types that differ only in items
     * connected, purpose or inverse name count as equal.
     */
    public boolean equals(Object other)
    {
        if(this == other)
            return true;
        else if(other instanceof AssociationType)
        {
            // The cast has no effect on which equals runs. DTSObject's equals is the one called.
            if(!super.equals( (AssociationType) other))
            	return false;
			
            return true;
        }
        else
            return false;
    }

}
