/*
 * Seeds a small Ontylog namespace 10 and an empty namespace 12 for concept server tests, and can
 * add a user limited to namespace 12. load runs the ROWS statements in order after replacing each
 * {ns:id} placeholder with GidGenerator's gid for that namespace and id. addWriterOf12 creates the
 * user and permission tables itself before adding the user.
 */
package com.eltelor.dts.server;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.UserManager;

import java.sql.Connection;
import java.sql.Statement;

/**
 * A small Ontylog namespace (10) for the concept server tests: concepts Heart (primitive, kind
 * Findings, defined by Organ and a role "part of" Organ in group 2), Organ and Valve; property,
 * qualifier, association and synonym types, terms, synonyms, a qualified concept association and a
 * qualified property. {ns:id} stands for the gid.
 */
class ConceptFixture
{
    /**
     * Rows come before the rows that refer to them: authority before namespaces, kinds before
     * concepts, types before their uses. The iid columns tie rows together, such as qualifier row
     * 6 to concept association 5 and qualifier row 8 to property row 7.
     */
    static final String[] ROWS = {
        "insert into dts_authority (id, authority_desc) values (1, 'Fixture')",
        "insert into dts_namespace (id, name, code, authority_id, is_local, is_writeable, namespace_type) values (10, 'Onto', 'ONT', 1, 'F', 'T', 'O')",
        "insert into dts_namespace (id, name, code, authority_id, is_local, is_writeable, namespace_type) values (12, 'Other', 'OTH', 1, 'F', 'T', 'O')",
        "insert into dts_kind (type_gid, id, code, name, namespace_id, reference) values ({10:1}, 1, 'K1', 'Findings', 10, 'F')",
        "insert into dts_concept (concept_gid, id, code, name, namespace_id, kind_gid, primitive) values ({10:101}, 101, 'C101', 'Heart', 10, {10:1}, 'T')",
        "insert into dts_concept (concept_gid, id, code, name, namespace_id, kind_gid, primitive) values ({10:102}, 102, 'C102', 'Organ', 10, {10:1}, 'F')",
        "insert into dts_concept (concept_gid, id, code, name, namespace_id, kind_gid, primitive) values ({10:103}, 103, 'C103', 'Valve', 10, {10:1}, 'T')",
        "insert into dts_role_type (type_gid, id, code, name, namespace_id, domain_kind_gid, range_kind_gid) values ({10:11}, 11, 'R11', 'part of', 10, {10:1}, {10:1})",
        "insert into dts_defining_concept (concept_gid, superconcept_gid) values ({10:101}, {10:102})",
        "insert into dts_direct_sups (concept_gid, superconcept_gid, namespace_id) values ({10:101}, {10:102}, 10)",
        "insert into dts_defining_role (role_iid, concept_gid, role_gid, value_concept_gid, modifier_id, rolegroup) values (1, {10:101}, {10:11}, {10:102}, 1, 2)",
        "insert into dts_complete_role_con (role_con_iid, concept_gid, role_gid, value_concept_gid, modifier_id, rolegroup) values (1, {10:101}, {10:11}, {10:102}, 1, 2)",
        "insert into dts_property_type (type_gid, id, code, name, namespace_id, value_size, attaches_to, contains_index) values ({10:21}, 21, 'P21', 'Synopsis', 10, 'I', 'C', 'F')",
        "insert into dts_property_type (type_gid, id, code, name, namespace_id, value_size, attaches_to, contains_index) values ({10:22}, 22, 'P22', 'Notes', 10, 'B', 'C', 'F')",
        "insert into dts_property_type (type_gid, id, code, name, namespace_id, value_size, attaches_to, contains_index) values ({10:23}, 23, 'P23', 'Term note', 10, 'I', 'T', 'F')",
        "insert into dts_qualifier_type (type_gid, id, code, name, namespace_id, qualify_target) values ({10:31}, 31, 'Q31', 'Source', 10, 'CP')",
        "insert into dts_association_type (type_gid, id, code, name, namespace_id, connects, purpose, inverse_name) values ({10:41}, 41, 'A41', 'Synonym', 10, 'S', 'A', 'Synonym of')",
        "insert into dts_association_type (type_gid, id, code, name, namespace_id, connects, purpose, inverse_name) values ({10:43}, 43, 'A43', 'Abbreviation', 10, 'S', 'A', 'Abbreviation of')",
        "insert into dts_association_type (type_gid, id, code, name, namespace_id, connects, purpose, inverse_name) values ({10:42}, 42, 'A42', 'Sees', 10, 'C', 'A', 'Seen by')",
        "insert into dts_term (term_gid, id, code, name, namespace_id) values ({10:201}, 201, 'T201', 'Cardia', 10)",
        "insert into dts_term (term_gid, id, code, name, namespace_id) values ({10:202}, 202, 'T202', 'Cor', 10)",
        "insert into dts_term (term_gid, id, code, name, namespace_id) values ({10:203}, 203, 'T203', 'HRT', 10)",
        "insert into dts_synonym_class (concept_gid, term_gid, association_gid, preferred_term_flag) values ({10:101}, {10:201}, {10:41}, 'T')",
        "insert into dts_synonym_class (concept_gid, term_gid, association_gid, preferred_term_flag) values ({10:101}, {10:203}, {10:43}, 'F')",
        "insert into dts_concept_association (association_iid, from_concept_gid, association_gid, to_concept_gid) values (5, {10:101}, {10:42}, {10:102})",
        "insert into dts_qualified_con_association (association_qualifier_iid, association_iid, qualifier_gid, value) values (6, 5, {10:31}, 'seen')",
        "insert into dts_indexable_concept_property (concept_property_iid, concept_gid, property_gid, value) values (7, {10:101}, {10:21}, 'a pump')",
        "insert into dts_qualified_index_con_prop (property_qualifier_iid, concept_property_iid, qualifier_gid, qualifier_value) values (8, 7, {10:31}, 'book')",
    };

    static void load(ConnectionParams params) throws Exception
    {
        Connection c = SQL.getConnection(params);
        Statement st = c.createStatement();
        // Statements run one at a time in array order on a single Statement.
        for (int i = 0; i < ROWS.length; i++) {
            String sql = ROWS[i];
            int open;
            // Each pass replaces the leftmost placeholder until none remain; "{10:101}" becomes
            // GidGenerator.getGID(10, 101). Every '{' needs a closing '}' holding two
            // colon-separated numbers, the first an int and the second a long.
            while ((open = sql.indexOf('{')) >= 0) {
                int close = sql.indexOf('}', open);
                String[] ref = sql.substring(open + 1, close).split(":");
                sql = sql.substring(0, open) + GidGenerator.getGID(Integer.parseInt(ref[0]), Long.parseLong(ref[1]))
                    + sql.substring(close + 1);
            }
            st.executeUpdate(sql);
        }
        st.close();
        c.close();
    }

    /** A user who may write only into namespace 12, made with UserManager. */
    static void addWriterOf12(ConnectionParams params, String user, String pass) throws Exception
    {
        Connection c = SQL.getConnection(params);
        UserManager um = new UserManager(false);
        um.setConnection(c);
        // Creates the tables before adding the user with permission "12", so writes into namespace
        // 10 are expected to be refused.
        um.createUserTable();
        um.createPermissionTable();
        um.addUser(user, pass);
        um.addPermission(user, "12");
        c.close();
    }
}
