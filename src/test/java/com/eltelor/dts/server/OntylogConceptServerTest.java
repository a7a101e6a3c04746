/*
 * Reads Ontylog concepts through an OntylogConceptQuery client from a test server that hands
 * DTS:015 to OntylogConceptServer, over data ConceptFixture loads into a fresh database. The
 * server, connection and query are created once in start and closed in stop; the tests only read.
 * Heart and Organ are checked from both sides, so roles and superconcepts seen from Heart appear
 * as inverse roles and subconcepts seen from Organ.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Ontylog concepts through OntylogConceptQuery on the running OntylogConceptServer (DTS:015):
 * kind, primitive flag, definition, roles and role groups, hierarchy; all kinds, all role types.
 */
class OntylogConceptServerTest
{
    static TestServer server;
    static ServerConnectionSocket conn;
    static OntylogConceptQuery query;

    @BeforeAll
    static void start() throws Exception
    {
        ConnectionParams params = TestDb.freshParams();
        ConceptFixture.load(params);
        server = TestServer.start(params, new String[][] {{"DTS:015", OntylogConceptServer.class.getName()}});
        conn = server.connect();
        query = OntylogConceptQuery.createInstance(conn);
    }

    @AfterAll
    static void stop() throws Exception
    {
        conn.close();
        server.stop();
    }

    @Test
    void conceptWithKindPrimitiveDefinitionAndRoles() throws Exception
    {
        // The result is cast to OntylogConcept to reach the kind, role and hierarchy getters.
        OntylogConcept heart = (OntylogConcept) query.findConceptByName("Heart", 10,
                ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
        assertEquals("Findings", heart.getFetchedKind().getName());
        assertTrue(heart.getFetchedPrimitive());
        assertEquals("Organ", heart.getFetchedDefiningConcepts()[0].getName());
        DTSRole defining = heart.getFetchedDefiningRoles()[0];
        assertEquals("part of", defining.getRoleType().getName());
        // The defining role sits in group 2, and the concept's first role group at 652 carries the
        // same number.
        assertEquals(2, defining.getGroupNum());
        DTSRole role = heart.getFetchedRoles()[0];
        assertEquals("Organ", role.getValueConcept().getName());
        assertEquals(2, heart.getRoleGroups()[0].getGroupNum());
        assertEquals("Organ", heart.getFetchedSuperconcepts()[0].getName());
        assertTrue(heart.getFetchedHasSups());

        OntylogConcept organ = (OntylogConcept) query.findConceptByName("Organ", 10,
                ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
        // Organ is not primitive and has Heart as a subconcept, the reverse of Heart's
        // superconcept.
        assertFalse(organ.getFetchedPrimitive());
        assertEquals("Heart", organ.getFetchedSubconcepts()[0].getName());
        assertEquals("Heart", organ.getFetchedInverseRoles()[0].getValueConcept().getName());
        // Organ has no defining concepts, so the array is empty rather than null.
        assertEquals(0, organ.getFetchedDefiningConcepts().length);
    }

    @Test
    void allKindsAndRoleTypes() throws Exception
    {
        Kind[] kinds = query.getAllKinds();
        assertEquals(1, kinds.length);
        assertEquals("Findings", kinds[0].getName());
        DTSRoleType[] types = query.getAllRoleTypes();
        assertEquals(1, types.length);
        assertEquals("Findings", types[0].getDomainKind().getName());
        // Role type lookup is by name within namespace 10; an unknown name gives null.
        assertEquals(11, query.findRoleTypeByName("part of", 10).getId());
        assertNull(query.findRoleTypeByName("no such", 10));
    }
}
