package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;

import java.util.HashMap;

/**
 * The concept of an OntylogConceptFilter and all its descendants.
 */
public class OntylogConceptQueryBuilder extends QueryBuilder {
    /** Numbers the recursive selects, so that each in one statement has its own name. */
    private static int branchCount = 0;

    public static String buildSelectConStmt(GeneralDAO dao, OntylogConceptFilter filter, HashMap values) {
        String sql = dao.getStatement(TABLE_KEY, "CONCEPT_BRANCH_STMT");
        sql = fill(sql, 1, String.valueOf(intValue(values, CONCEPT_ID_TAG)));
        sql = fill(sql, 2, String.valueOf(intValue(values, CONCEPT_NAMESPACE_TAG)));
        return fill(sql, 3, "branch" + nextBranch());
    }

    private static synchronized int nextBranch() {
        branchCount = (branchCount + 1) % 1000000;
        return branchCount;
    }
}
