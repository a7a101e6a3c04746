package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.common.DTSObject;

/**
 * The type of a qualifier, and what kind of item it qualifies.
 */
public class QualifierType
    extends DTSObject
{
    private QualifiesItemType qualifies;

    public QualifierType(String name, int id, String code, int namespaceId, QualifiesItemType qualifies)
    {
        super(name, id, code, namespaceId);
        this.qualifies = qualifies;
    }

    public QualifiesItemType getQualifies()
    {
        return qualifies;
    }
}
