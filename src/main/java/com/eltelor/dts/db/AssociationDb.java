package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Association types (DTS_ASSOCIATION_TYPE) and the associations they type: concept associations
 * (DTS_CONCEPT_ASSOCIATION, qualifiers in DTS_QUALIFIED_CON_ASSOCIATION), term associations
 * (DTS_TERM_ASSOCIATION, DTS_QUALIFIED_TERM_ASSOCIATION) and synonyms (DTS_SYNONYM_CLASS).
 * <p>
 * An association request carries an association element (fromMode/toMode CONCEPT or TERM, the
 * ids and namespaces of both ends and of the type) followed by its qualifier elements. Writes
 * need write permission on the association type's namespace.
 */
public class AssociationDb extends QualifierTypeDb
{
    private static final String TABLE_KEY = "ASSOCIATION_DB";

    protected static final String ASSOCIATIONTYPE_DTD = "http://eltelor.com/dtd/dts/common/associationtype.dtd";
    protected static final String ASSOCIATION_DTD = "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd";

    private final TypeTable associationTypeTable = new TypeTable(TABLE_KEY, "DTS_ASSOCIATION_TYPE", "Association Type",
            "A", ASSOCIATIONTYPE_DTD, "associationType", new String[] {"connectType", "purpose", "inverseName"}, 5) {
        protected String xml(String[] row)
        {
            return associationTypeXML(row, 0);
        }

        protected boolean isUsed(int namespaceId, int id) throws SQLException
        {
            return isAssociationTypeUsed(namespaceId, id, null);
        }
    };

    public AssociationDb(Connection conn) throws SQLException
    {
        super(conn);
    }

    // ------------------------- association types -------------------------

    public String addAssociationType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        return addType(associationTypeTable, root, permission);
    }

    /**
     * Deletes the association type given by id and namespace; a type that any association,
     * term association or synonym uses is refused.
     */
    public String deleteAssociationType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        return deleteType(associationTypeTable, root, permission);
    }

    public String updateAssociationType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        return updateType(associationTypeTable, root, permission);
    }

    /**
     * The association type with the column's value in the namespace (the attributes of the
     * associationParam element), or null.
     */
    public String getAssociationType(Element root) throws SQLException
    {
        Element param = getChild(root, 0);
        return findType(associationTypeTable, param.getAttribute("column"), param.getAttribute("value"),
                Integer.parseInt(param.getAttribute("namespaceId")));
    }

    /**
     * The association types of all namespaces, only those of connectType when it is given.
     */
    public String getAssociationTypes(Element root) throws SQLException
    {
        return findTypes(associationTypeTable, -1, root.getAttribute("connectType"));
    }

    /**
     * The association types of the namespace, only those of connectType when it is given.
     */
    public String getAssociationTypesInNamespace(Element root) throws SQLException
    {
        return findTypes(associationTypeTable, Integer.parseInt(root.getAttribute("namespaceId")),
                root.getAttribute("connectType"));
    }

    /**
     * The synonym types (connect type S) of the namespace, of all namespaces for -1.
     */
    public String getSynonymTypes(Element root) throws SQLException
    {
        return findTypes(associationTypeTable, Integer.parseInt(root.getAttribute("namespaceId")), "S");
    }

    /**
     * Whether any association of the type exists. connect is the type's connect type (C, T or
     * S), which picks the table; any other value, or null, takes the stored type's.
     */
    public boolean isAssociationTypeUsed(int namespaceId, int id, String connect) throws SQLException
    {
        if (connect == null || !(connect.equals("C") || connect.equals("T") || connect.equals("S"))) {
            List rows = find(TABLE_KEY, "ID", String.valueOf(id), namespaceId);
            if (rows.isEmpty()) {
                return false;
            }
            connect = ((String[]) rows.get(0))[5];
        }
        return count(TABLE_KEY, "IS_USED_" + connect, getGID(namespaceId, id)) > 0;
    }

    /**
     * From column at: type_gid, id, code, name, namespace_id, connects, purpose, inverse_name
     */
    private static String associationTypeXML(String[] row, int at)
    {
        return DTSXMLFactory.createAssociationTypeXML(row[at + 3], Integer.parseInt(row[at + 1]), row[at + 2],
                Integer.parseInt(row[at + 4]), row[at + 5].charAt(0), row[at + 6].charAt(0), row[at + 7]);
    }

    // ------------------------- associations -------------------------

    /**
     * Adds (mode="ADD") or deletes (mode="DELETE") the association. Answers true when a row was
     * added or deleted.
     */
    public String processAssociation(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        Element assoc = getChild(root, 0);
        checkPermission(permission, getAttribute(assoc, "associationNamespaceId"));
        String kind = kind(assoc);
        boolean delete = "DELETE".equalsIgnoreCase(root.getAttribute("mode"));
        boolean ok = false;
        int n = 0;
        beginTransaction();
        try {
            if (delete) {
                n = deleteAssociation(kind, assoc);
            } else {
                n = insertAssociation(kind, assoc);
            }
            ok = true;
        } finally {
            endTransaction(ok);
        }
        return n > 0 ? getTrueResult() : getFalseResult();
    }

    /**
     * Replaces the first association by the second (its ends, type and qualifiers).
     */
    public String updateAssociation(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        Element oldAssoc = (Element) getChildren(root, "association").get(0);
        Element newAssoc = (Element) getChildren(root, "association").get(1);
        checkPermission(permission, getAttribute(oldAssoc, "associationNamespaceId"));
        checkPermission(permission, getAttribute(newAssoc, "associationNamespaceId"));
        String kind = kind(oldAssoc);
        boolean ok = false;
        int n = 0;
        beginTransaction();
        try {
            n = deleteAssociation(kind, oldAssoc);
            if (n > 0) {
                n = insertAssociation(kind(newAssoc), newAssoc);
            }
            ok = true;
        } finally {
            endTransaction(ok);
        }
        return n > 0 ? getTrueResult() : getFalseResult();
    }

    /**
     * Makes the synonym (concept to term, of the synonym type) the concept's preferred term.
     */
    public String setPreferredTerm(Element root, DTSPermission permission)
        throws SQLException, PermissionException
    {
        Element assoc = getChild(root, 0);
        checkPermission(permission, getAttribute(assoc, "associationNamespaceId"));
        Long[] gids = gids(assoc);
        boolean ok = false;
        int n = 0;
        beginTransaction();
        try {
            update(TABLE_KEY, "CLEAR_PREFERRED_TERM", new Object[] {gids[0]});
            n = update(TABLE_KEY, "SET_PREFERRED_TERM", new Object[] {gids[0], gids[1], gids[2]});
            ok = n > 0;
        } finally {
            endTransaction(ok);
        }
        return n > 0 ? getTrueResult() : getFalseResult();
    }

    /**
     * The associations from the association's from item (of its type only when associationId is
     * not -1): conceptAssociations, termAssociations or synonyms by its modes.
     */
    public String findAssociation(Element root) throws SQLException
    {
        Element assoc = getChild(root, 0);
        String kind = kind(assoc);
        Long[] gids = gids(assoc);
        String tag = kind.equals("CON") ? "conceptAssociation" : kind.equals("TERM") ? "termAssociation" : "synonym";
        List rows = select(TABLE_KEY, "FIND_" + kind, new Object[] {gids[0]});
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, ASSOCIATION_DTD, tag + "s");
        XML.asStartTag(buf, tag + "s");
        for (int i = 0; i < rows.size(); i++) {
            // iid, from: name id code ns, type: gid id code name ns connects purpose inverse, to: name id code ns
            String[] r = (String[]) rows.get(i);
            if (!getAttribute(assoc, "associationId").equals("-1") && gids[1].longValue() != Long.parseLong(r[5])) {
                continue;
            }
            String fromTag = kind.equals("TERM") ? "term" : "dtsConcept";
            String toTag = kind.equals("CON") ? "dtsConcept" : "term";
            buf.append("<" + tag + " mode=\"NORMAL\" isLocalAddition=\"false\">");
            buf.append(DTSXMLFactory.createDTSObjectXML(fromTag, r[1], Integer.parseInt(r[2]), r[3], Integer.parseInt(r[4])));
            buf.append(associationTypeXML(r, 5));
            buf.append(DTSXMLFactory.createDTSObjectXML(toTag, r[13], Integer.parseInt(r[14]), r[15], Integer.parseInt(r[16])));
            if (!kind.equals("SYN")) {
                // qualifier rows: value, then the qualifier type row
                List quals = select(TABLE_KEY, "GET_QUALIFIERS_" + kind, new Object[] {new Long(r[0])});
                for (int j = 0; j < quals.size(); j++) {
                    String[] q = (String[]) quals.get(j);
                    buf.append(DTSXMLFactory.createDTSQualifierXML(q[4], Integer.parseInt(q[2]), q[3],
                            Integer.parseInt(q[5]), q[6], false, q[0]));
                }
            }
            buf.append("</" + tag + ">");
        }
        XML.asEndTag(buf, tag + "s");
        return buf.toString();
    }

    /**
     * CON (concept to concept), TERM (term to term) or SYN (concept to term).
     */
    private String kind(Element assoc) throws SQLException
    {
        String from = getAttribute(assoc, "fromMode");
        String to = getAttribute(assoc, "toMode");
        if ("CONCEPT".equals(from) && "CONCEPT".equals(to)) {
            return "CON";
        } else if ("TERM".equals(from) && "TERM".equals(to)) {
            return "TERM";
        } else if ("CONCEPT".equals(from) && "TERM".equals(to)) {
            return "SYN";
        }
        throw new SQLException("Unsupported association: fromMode " + from + ", toMode " + to);
    }

    /**
     * The gids of the from item, the type and the to item.
     */
    private Long[] gids(Element assoc)
    {
        return new Long[] {
            new Long(getGID(Integer.parseInt(getAttribute(assoc, "fromNamespaceId")), Integer.parseInt(getAttribute(assoc, "fromId")))),
            new Long(getGID(Integer.parseInt(getAttribute(assoc, "associationNamespaceId")), Integer.parseInt(getAttribute(assoc, "associationId")))),
            new Long(getGID(Integer.parseInt(getAttribute(assoc, "toNamespaceId")), Integer.parseInt(getAttribute(assoc, "toId"))))};
    }

    /**
     * Inserts the association and the qualifier elements that follow it; a synonym takes the
     * association's preferredFlag.
     */
    private int insertAssociation(String kind, Element assoc) throws SQLException
    {
        Long[] gids = gids(assoc);
        long iid = getInstanceId(IID_SEQ, Integer.parseInt(getAttribute(assoc, "associationNamespaceId")));
        if (kind.equals("SYN")) {
            String flag = "T".equals(getAttribute(assoc, "preferredFlag")) ? "T" : "F";
            return update(TABLE_KEY, "INSERT_SYN", new Object[] {new Long(iid), gids[0], gids[2], gids[1], flag});
        }
        int n = update(TABLE_KEY, "INSERT_" + kind, new Object[] {new Long(iid), gids[0], gids[1], gids[2]});
        for (Node node = assoc.getNextSibling(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element qualifier = (Element) node;
            if (!qualifier.getTagName().equals("qualifier")) {
                break;
            }
            Element type = (Element) getChildren(qualifier, "qualifierType").get(0);
            int qns = Integer.parseInt(getAttribute(type, "namespaceId"));
            update(TABLE_KEY, "INSERT_QUALIFIER_" + kind, new Object[] {new Long(getInstanceId(IID_SEQ, qns)),
                    new Long(iid), new Long(getGID(qns, Integer.parseInt(getAttribute(type, "id")))),
                    getChildText(qualifier, "qualifierValue")});
        }
        return n;
    }

    /**
     * Deletes the association between the same items of the same type, with its qualifiers.
     */
    private int deleteAssociation(String kind, Element assoc) throws SQLException
    {
        Long[] gids = gids(assoc);
        if (kind.equals("SYN")) {
            return update(TABLE_KEY, "DELETE_SYN", new Object[] {gids[0], gids[2], gids[1]});
        }
        List rows = select(TABLE_KEY, "FIND_IID_" + kind, new Object[] {gids[0], gids[1], gids[2]});
        int n = 0;
        for (int i = 0; i < rows.size(); i++) {
            Long iid = new Long(((String[]) rows.get(i))[0]);
            update(TABLE_KEY, "DELETE_QUALIFIERS_" + kind, new Object[] {iid});
            n += update(TABLE_KEY, "DELETE_" + kind, new Object[] {iid});
        }
        return n;
    }
}
