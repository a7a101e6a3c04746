package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.db.dao.GeneralDAO;

import java.util.HashMap;

/**
 * Base of the builders that turn one filter of a subset expression into a select of concept
 * gids (one column). The statements are in the subset DAO (table SUBSET_DB); the builders fill
 * their ?n? stubs with values the caller has already escaped (Utilities.escapeSQL). The keys of
 * the value map and the set operators that combine the selects are named here.
 */
public abstract class QueryBuilder {
    public static final String TABLE_KEY = "SUBSET_DB";

    public static final String CONCEPT_NAME_TAG = "CONCEPT_NAME";
    public static final String CONCEPT_ID_TAG = "CONCEPT_ID";
    public static final String CONCEPT_NAMESPACE_TAG = "CONCEPT_NAMESPACE";
    public static final String PROPERTY_NAME_TAG = "PROPERTY_NAME";
    public static final String PROPERTY_ID_TAG = "PROPERTY_ID";
    public static final String PROPERTY_VALUE_TAG = "PROPERTY_VALUE";
    public static final String PROPERTY_NAMESPACE_TAG = "PROPERTY_NAMESPACE";
    public static final String PROPERTY_SIZE = "PROPERTY_SIZE";
    public static final String ASSOCIATION_NAME_TAG = "ASSOCIATION_NAME";
    public static final String ASSOCIATION_ID_TAG = "ASSOCIATION_ID";
    public static final String ASSOCIATION_VALUE_TAG = "ASSOCIATION_VALUE";
    public static final String ASSOCIATION_NAMESPACE_TAG = "ASSOCIATION_NAMESPACE";
    public static final String ASSOCIATON_TO_NAMESPACE_TAG = "ASSOCIATION_TO_NAMESPACE";
    public static final String SYNONYM_NAME_TAG = "SYNONYM_NAME";
    public static final String SYNONYM_ID_TAG = "SYNONYM_ID";
    public static final String SYNONYM_VALUE_TAG = "SYNONYM_VALUE";
    public static final String SYNONYM_NAMESPACE_TAG = "SYNONYM_NAMESPACE";
    public static final String SYNONYM_TO_NAMESPACE_TAG = "SYNONYM_TO_NAMESPACE";

    public static final String UNION_TAG = "UNION";
    public static final String INTERSECT_TAG = "INTERSECT";
    public static final String MINUS_TAG = "MINUS";

    /**
     * Replaces every ?index? of the statement with the value as it is.
     */
    protected static String fill(String sql, int index, String value) {
        String stub = "?" + index + "?";
        StringBuffer sb = new StringBuffer(sql.length() + 32);
        int from = 0;
        int at;
        while ((at = sql.indexOf(stub, from)) >= 0) {
            sb.append(sql.substring(from, at)).append(value);
            from = at + stub.length();
        }
        sb.append(sql.substring(from));
        return sb.toString();
    }

    /**
     * The LIKE pattern of a filter value: '*' matches any characters; null matches anything.
     */
    protected static String pattern(String value) {
        return value == null ? "%" : value.replace('*', '%');
    }

    protected static int intValue(HashMap values, String tag) {
        Object o = values.get(tag);
        return o == null ? -1 : ((Integer) o).intValue();
    }

    /**
     * The select of the named statement for a type (id in namespace), a value and a namespace.
     */
    protected static String typeStatement(GeneralDAO dao, String name, int typeId, int typeNamespaceId,
                                          String value, int namespaceId) {
        String sql = dao.getStatement(TABLE_KEY, name);
        sql = fill(sql, 1, String.valueOf(GidGenerator.getGID(typeNamespaceId, typeId)));
        sql = fill(sql, 2, pattern(value));
        return fill(sql, 3, String.valueOf(namespaceId));
    }
}
