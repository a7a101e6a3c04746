package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.common.DTSObject;

/**
 * Represents a class of properties that can be associated with an object.
 * Property types are identified at runtime within a data set by name and
 * <code>SNOMED</code> ID, and locally by <code>SNOMED</code> ID.<br>
 * As an example, the property Derivation of the
 * conceptA is represented by a property whose property type has the name "<i>derivation</i>",
 * description "<i>Derivation</i>", and is attached to
 * the object type <code>ModifiesItemType.CONCEPT</code> assuming that
 * those values were not altered when installing
 * the relevant database. They may differ between
 * data sets.
 */
public class DTSPropertyType
    extends DTSObject
    implements Cloneable
{
    /**
     * Defaults apply only to the no-arg constructor. The other constructors overwrite both fields,
     * with null if null is passed.
     */
    private ModifiesItemType attachesTo = ModifiesItemType.CONCEPT;    
    private PropertyValueSize valueSize = PropertyValueSize.INDEXABLE;
    
    /**
     * False unless a constructor sets it, and no setter exists, so it is fixed after construction.
     */
    private boolean containsIndex;
    
    
    public DTSPropertyType(){}
    
    /**
     * Constructs a <code>DTSPropertyType</code> with a description.
     * @param name the name of the entity, which should be unique.
     */
    public DTSPropertyType(
        String name, int id, String desc, int descId,
        PropertyValueSize valueSize, ModifiesItemType attachesTo,
        boolean containsIndex)
    {
        super(name, id, desc, descId);
        this.valueSize = valueSize;
        this.attachesTo = attachesTo;
        this.containsIndex = containsIndex;
    }
    
    /**
     * Constructs a <code>DTSPropertyType</code> without a description.
     * @param name the name of the entity, which should be unique.
     * @param valueSize the maximum size of the value.
     * @param attachesTo the item it attaches to.
     * @param containsIndex specifies whether the property is indexable.
     */
    public DTSPropertyType(
        String name, int id, PropertyValueSize valueSize,
        ModifiesItemType attachesTo, boolean containsIndex)
    {
        // set desc to null and -1 because of constructor
        super(name, id, null, -1);
        this.valueSize = valueSize; 
        this.attachesTo = attachesTo;
        this.containsIndex = containsIndex;
    }
    /**
     * Creates a copy of the object.
     * Note that it will be a shallow copy.
     * 
     * @return the cloned <code>DTSPropertyType</code> object
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        // super.clone already copies these references, so the copy shares the same
        // ModifiesItemType and PropertyValueSize instances.
        DTSPropertyType newType = (DTSPropertyType)super.clone();
        newType.setAttachesTo(getAttachesTo());
        newType.setValueSize(getValueSize());
        return newType;
    }
    /**
     * Sets the type of items that can have this property attached.
     * 
     * @param attachesTo the type of items that can have this property attached.
     */
    public void setAttachesTo(ModifiesItemType attachesTo)
    {
        this.attachesTo = attachesTo;
    }
    /**
     * Returns the type of items that can have this
     * property attached.
     * 
     * @return the type of items that can have this property attached.
     */
    public ModifiesItemType getAttachesTo()
    {
        return attachesTo;
    }
    /**
     * Sets the characteristics of property type value size.
     * 
     * @param valueSize the characteristics of property type value size.
     */
    public void setValueSize(PropertyValueSize valueSize)
    {
        this.valueSize = valueSize;
    }
    /**
     * Returns the characteristics of property type value size.
     * 
     * @return the characteristics of property type value size.
     */
    public PropertyValueSize getValueSize()
    {
        return valueSize;
    }
    /**
     * Returns <code>true</code> if this property type is word searchable.
     * @return <code>true</code> if this property type is word searchable, otherwise
     * <code>false</code>.
     */
    public boolean isWordSearchable()
    {
        return containsIndex;
    }
    
    /**
     * Only DTSObject-level identity counts. Value size, attachment type and the index flag take no
     * part.
     */
    public boolean equals(Object other)
    {
        if(this == other)
            return true;
        else if(other instanceof DTSPropertyType)
        {
            if(!super.equals((DTSPropertyType)other))
                return false;
            
            return true;
        }else
            return false;
    }
    
}
