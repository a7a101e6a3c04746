package com.eltelor.dts.db;

import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Property types (DTS_PROPERTY_TYPE): add, delete, update and find, answered as propertyType
 * XML, and the test whether a type is used by a concept or term property.
 * <p>
 * Requests as in QualifierTypeDb, with propertyType elements; a find without column lists the
 * types of namespaceId (-1 = all), optionally only those attaching to attachesTo (C or T).
 * Also the association and qualifier XML that concept and term answers share.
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
        return charOf(s, ' ');
    }

    /**
     * Writes the qualifiers of the instance from the statement of the table key. Rows: 1 type
     * name, 2 type id, 3 type code, 4 type namespace, 5 qualifies (CP/TP/CA/TA), 6 value.
     */
    protected void appendQualifiers(StringBuffer buf, String tableKey, String statement, long iid) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(tableKey, statement));
        try {
            ps.setLong(1, iid);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String value = rs.getString(6);
                buf.append(DTSXMLFactory.createDTSQualifierXML(rs.getString(1), rs.getInt(2), rs.getString(3),
                        rs.getInt(4), rs.getString(5), false, value == null ? "" : value));
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Writes the associations and inverse associations of the concept or term (kind "concept" or
     * "term") that the descriptor asks for: the rows of the table key's GET_KIND_ASSOCIATIONS and
     * GET_INVERSE_KIND_ASSOCIATIONS (KIND: CONCEPT or TERM), as kindAssociation elements, each with
     * the qualifiers of the table key's GET_ASSOCIATION_QUALIFIERS.
     */
    protected void appendAssociations(StringBuffer buf, String tableKey, String kind, long gid, DTSConceptDb.Descriptor d)
        throws SQLException
    {
        String k = kind.toUpperCase();
        if (d.allAssociations || d.associations.size() > 0) {
            appendAssociations(buf, tableKey, "GET_" + k + "_ASSOCIATIONS", kind + "Association", "NORMAL", gid,
                    d.allAssociations, d.associations, d);
        }
        if (d.allInverseAssociations || d.inverseAssociations.size() > 0) {
            appendAssociations(buf, tableKey, "GET_INVERSE_" + k + "_ASSOCIATIONS", kind + "Association", "INVERSE", gid,
                    d.allInverseAssociations, d.inverseAssociations, d);
        }
    }

    // rows: 1 iid, 2-8 association type, 9-12 concept or term at the other end (name, id, code, namespace)
    private void appendAssociations(StringBuffer buf, String tableKey, String statement, String tag, String mode,
                                      long gid, boolean all, List selected, DTSConceptDb.Descriptor d) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(tableKey, statement));
        try {
            ps.setLong(1, gid);
            ResultSet rs = ps.executeQuery();
            List assocs = new ArrayList();
            while (rs.next()) {
                if (!d.wants(all, selected, rs.getInt(3), rs.getInt(5)) || d.full(assocs.size())) {
                    continue;
                }
                assocs.add(new Object[]{new Long(rs.getLong(1)), "<" + tag + " mode=\"" + mode
                        + "\" isLocalAddition=\"false\">" + associationTypeXML(rs, 2) + (tag.equals("termAssociation")
                        ? DTSXMLFactory.createTermXML(rs.getString(9), rs.getInt(10), rs.getString(11), rs.getInt(12))
                        : DTSXMLFactory.createDTSConceptXML(rs.getString(9), rs.getInt(10), rs.getString(11), rs.getInt(12)))});
            }
            rs.close();
            for (int i = 0; i < assocs.size(); i++) {
                Object[] a = (Object[]) assocs.get(i);
                buf.append((String) a[1]);
                appendQualifiers(buf, tableKey, "GET_ASSOCIATION_QUALIFIERS", ((Long) a[0]).longValue());
                buf.append("</" + tag + ">");
            }
        } finally {
            closeStatement(ps);
        }
    }

    protected static String associationTypeXML(ResultSet rs, int first) throws SQLException
    {
        String inverse = rs.getString(first + 6);
        return DTSXMLFactory.createAssociationTypeXML(rs.getString(first), rs.getInt(first + 1),
                rs.getString(first + 2), rs.getInt(first + 3), charOf(rs.getString(first + 4), 'C'),
                charOf(rs.getString(first + 5), 'A'), inverse == null ? "" : inverse);
    }

    protected static char charOf(String s, char dflt)
    {
        return s == null || s.length() == 0 ? dflt : s.charAt(0);
    }
}
