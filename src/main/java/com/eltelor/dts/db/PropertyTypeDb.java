package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.dts.common.DTSDataLimits;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSUtil;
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

    public PropertyTypeDb(Connection conn) throws SQLException
    {
        super(conn);
    }

    public String addPropertyType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        Element type = getChild(root, 0);
        String ns = getAttribute(type, "namespaceId");
        checkPermission(permission, ns);
        int namespaceId = Integer.parseInt(ns);
        int id = Integer.parseInt(getAttribute(type, "id"));
        if (id == -1) {
            id = nextId(TABLE_KEY, namespaceId);
        }
        String name = DTSUtil.checkValue("Property Type Name", getAttribute(type, "name"), DTSDataLimits.LEN_NAME);
        String code = DTSUtil.checkValue("Property Type Code", codeOrDefault(getAttribute(type, "code"), "P", id), DTSDataLimits.LEN_CODE);
        checkUnique(TABLE_KEY, "DTS_PROPERTY_TYPE", new String[] {"NAME", "CODE"}, new String[] {name, code}, namespaceId, -1);
        update(TABLE_KEY, "INSERT", new Object[] {new Long(getGID(namespaceId, id)), new Integer(id), code, name,
                new Integer(namespaceId), getAttribute(type, "valueSize"), getAttribute(type, "attachesTo"),
                getAttribute(type, "isWordSearchable")});
        return findPropertyType("ID", String.valueOf(id), namespaceId);
    }

    /**
     * Deletes the property type given by id and namespace; a type that any property uses is
     * refused.
     */
    public String deletePropertyType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        Element type = getChild(root, 0);
        String ns = getAttribute(type, "namespaceId");
        checkPermission(permission, ns);
        int namespaceId = Integer.parseInt(ns);
        int id = Integer.parseInt(getAttribute(type, "id"));
        if (isPropertyTypeUsed(namespaceId, id, null, null)) {
            throw new DTSValidationException("Property type " + getAttribute(type, "name")
                    + " is in use and cannot be deleted.");
        }
        int n = update(TABLE_KEY, "DELETE", new Object[] {new Long(getGID(namespaceId, id))});
        return n > 0 ? getTrueResult() : getFalseResult();
    }

    public String updatePropertyType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        Element oldType = getChild(root, 0);
        Element newType = getChild(root, 1);
        String ns = getAttribute(oldType, "namespaceId");
        checkPermission(permission, ns);
        int namespaceId = Integer.parseInt(ns);
        int id = Integer.parseInt(getAttribute(oldType, "id"));
        String name = DTSUtil.checkValue("Property Type Name", getAttribute(newType, "name"), DTSDataLimits.LEN_NAME);
        String code = DTSUtil.checkValue("Property Type Code", codeOrDefault(getAttribute(newType, "code"), "P", id), DTSDataLimits.LEN_CODE);
        checkUnique(TABLE_KEY, "DTS_PROPERTY_TYPE", new String[] {"NAME", "CODE"}, new String[] {name, code}, namespaceId, id);
        int n = update(TABLE_KEY, "UPDATE", new Object[] {code, name, getAttribute(newType, "valueSize"),
                getAttribute(newType, "attachesTo"), getAttribute(newType, "isWordSearchable"),
                new Long(getGID(namespaceId, id))});
        if (n == 0) {
            throw new DTSValidationException("Unable to update property type: id=" + id + ", namespaceId="
                    + namespaceId + ". The property type doesn't exist in knowledgebase.");
        }
        return findPropertyType("ID", String.valueOf(id), namespaceId);
    }

    public String findPropertyType(Element root) throws SQLException
    {
        String column = root.getAttribute("column");
        int namespaceId = Integer.parseInt(root.getAttribute("namespaceId"));
        if (column.length() > 0) {
            return findPropertyType(column, root.getAttribute("value"), namespaceId);
        }
        // no column: every type of the namespace (-1: of all), optionally of one attachment
        String attachesTo = root.getAttribute("attachesTo");
        List rows = select(TABLE_KEY, "FIND_ALL", new Object[0]);
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, PROPERTY_DTD, "propertyTypes");
        XML.asStartTag(buf, "propertyTypes");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.get(i);
            if ((namespaceId == -1 || namespaceId == Integer.parseInt(row[4]))
                && (attachesTo.length() == 0 || attachesTo.equals(row[6]))) {
                buf.append(propertyTypeXML(row));
            }
        }
        XML.asEndTag(buf, "propertyTypes");
        return buf.toString();
    }

    private String findPropertyType(String column, String value, int namespaceId) throws SQLException
    {
        List rows = find(TABLE_KEY, column, value, namespaceId);
        if (rows.isEmpty()) {
            return nullDocument(PROPERTY_DTD);
        }
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, PROPERTY_DTD, "propertyType");
        buf.append(propertyTypeXML((String[]) rows.get(0)));
        return buf.toString();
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
     * row: type_gid, id, code, name, namespace_id, value_size, attaches_to, is_word_searchable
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
