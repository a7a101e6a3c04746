package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.subset.expression.PropertyFilter;

import java.util.HashMap;

/**
 * The concepts with a property of the type of a PropertyFilter whose value matches.
 */
public class PropertyQueryBuilder extends QueryBuilder {

    public static String buildSelectConStmt(GeneralDAO dao, PropertyFilter filter, HashMap values) {
        return typeStatement(dao, "PROPERTY_STMT", intValue(values, PROPERTY_ID_TAG),
                intValue(values, PROPERTY_NAMESPACE_TAG), (String) values.get(PROPERTY_VALUE_TAG), -1);
    }
}
