package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.subset.expression.SynonymFilter;

import java.util.HashMap;

/**
 * The concepts with a synonym of the type of a SynonymFilter whose term name matches.
 */
public class SynonymQueryBuilder extends QueryBuilder {

    public static String buildSelectConStmt(GeneralDAO dao, SynonymFilter filter, HashMap values) {
        return typeStatement(dao, "SYNONYM_STMT", intValue(values, SYNONYM_ID_TAG),
                intValue(values, SYNONYM_NAMESPACE_TAG), (String) values.get(SYNONYM_VALUE_TAG),
                intValue(values, SYNONYM_TO_NAMESPACE_TAG));
    }
}
