package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.subset.expression.AssociationFilter;

import java.util.HashMap;

/**
 * The concepts with a concept association of the type of an AssociationFilter to a concept whose
 * name matches.
 */
public class AssociationQueryBuilder extends QueryBuilder {

    public static String buildSelectConStmt(GeneralDAO dao, AssociationFilter filter, HashMap values) {
        return typeStatement(dao, "ASSOCIATION_STMT", intValue(values, ASSOCIATION_ID_TAG),
                intValue(values, ASSOCIATION_NAMESPACE_TAG), (String) values.get(ASSOCIATION_VALUE_TAG),
                intValue(values, ASSOCIATON_TO_NAMESPACE_TAG));
    }
}
