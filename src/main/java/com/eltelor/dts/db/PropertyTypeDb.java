package com.eltelor.dts.db;

import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Property types (DTS_PROPERTY_TYPE): add, delete, update and find, answered as propertyType
 * XML, and the test whether a type is used by a concept or term property.
 * <p>
 * Requests as in QualifierTypeDb, with propertyType elements; a find without column lists the
 * types of namespaceId (-1 = all), optionally only those attaching to attachesTo (C or T).
 */
public class PropertyTypeDb extends QualifierTypeDb
{
    private static final String TABLE_KEY = "PROPERTYTYPE_DB";

    protected static final String PROPERTY_DTD = "http://eltelor.com/dtd/dts/common/property.dtd";

    private final TypeTable propertyTypeTable = new TypeTable(TABLE_KEY, "DTS_PROPERTY_TYPE", "Property Type", "P",
            PROPERTY_DTD, "propertyType", new String[] {"valueSize", "attachesTo", "isWordSearchable"}, 6) {
        protected String xml(String[] row)
        {
            return propertyTypeXML(row);
        }

        protected boolean isUsed(int namespaceId, int id) throws SQLException
        {
            return isPropertyTypeUsed(namespaceId, id, null, null);
        }
    };

    public PropertyTypeDb(Connection conn) throws SQLException
    {
        super(conn);
    }

    public String addPropertyType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        return addType(propertyTypeTable, root, permission);
    }

    /**
     * Deletes the property type given by id and namespace; a type that any property uses is
     * refused.
     */
    public String deletePropertyType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        return deleteType(propertyTypeTable, root, permission);
    }

    public String updatePropertyType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        return updateType(propertyTypeTable, root, permission);
    }

    public String findPropertyType(Element root) throws SQLException
    {
        // no column: every type of the namespace (-1: of all), optionally of one attachment
        return findType(propertyTypeTable, root, "attachesTo");
    }

    /**
     * Whether any concept or term property has the type. The table looked at follows attachesTo
     * (T: term properties; C: by valueSize the indexable, searchable or big concept properties);
     * when either is null the stored type's values are taken.
     */
    public boolean isPropertyTypeUsed(int namespaceId, int id, String attachesTo, String valueSize)
        throws SQLException
    {
        if (attachesTo == null || valueSize == null) {
            List rows = find(TABLE_KEY, "ID", String.valueOf(id), namespaceId);
            if (rows.isEmpty()) {
                return false;
            }
            valueSize = ((String[]) rows.get(0))[5];
            attachesTo = ((String[]) rows.get(0))[6];
        }
        String name = "IS_USED_" + attachesTo + (attachesTo.equals("C") ? valueSize : "");
        return count(TABLE_KEY, name, getGID(namespaceId, id)) > 0;
    }

    /**
     * row: type_gid, id, code, name, namespace_id, value_size, attaches_to, contains_index
     */
    protected static String propertyTypeXML(String[] row)
    {
        return DTSXMLFactory.createPropertyTypeXML(row[3], Integer.parseInt(row[1]), row[2],
                Integer.parseInt(row[4]), charOf(row[5]), charOf(row[6]), "T".equals(row[7]));
    }

    protected static char charOf(String s)
    {
        return s == null || s.length() == 0 ? ' ' : s.charAt(0);
    }
}
