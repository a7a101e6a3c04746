package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.subset.expression.ConceptNameFilter;

import java.util.HashMap;

/**
 * The concepts of the namespace whose name matches the value of a ConceptNameFilter.
 */
public class ConceptNameQueryBuilder extends QueryBuilder {

    public static String buildSelectConStmt(GeneralDAO dao, ConceptNameFilter filter, HashMap values) {
        String sql = dao.getStatement(TABLE_KEY, "CONCEPT_NAME_STMT");
        sql = fill(sql, 1, pattern((String) values.get(CONCEPT_NAME_TAG)));
        return fill(sql, 2, String.valueOf(intValue(values, CONCEPT_NAMESPACE_TAG)));
    }
}
