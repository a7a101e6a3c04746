/*
 * Feeds hand-written concept result documents to OntylogConceptHandler.getOntylogConcepts and
 * checks the OntylogConcept objects it builds. Every document starts with PROLOG, whose DOCTYPE
 * names the concept result DTD that the parse is checked against. The tests cover nesting and
 * document order, the same child elements in a different order, and two inputs that must fail.
 */
package com.eltelor.dts.transfer;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.concept.OntylogConcept;

import org.junit.jupiter.api.Test;

class DTSSaxHandlerTest
{
    /**
     * The DOCTYPE declares dtsConcepts as the root element, so every document in this class must
     * use that root.
     */
    static final String PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<!DOCTYPE dtsConcepts SYSTEM \"http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd\">\n";

    @Test
    void nestedElementsBuildNestedObjectsInDocumentOrder() throws Exception
    {
        String xml = PROLOG
            + "<dtsConcepts>\n"
            + "  <dtsConcept name=\"Heart\" id=\"1\" code=\"C1\" namespaceId=\"3\" hasSubs=\"true\" hasSups=\"false\" roleCount=\"2\">\n"
            + "    <primitive>false</primitive>\n"
            + "    <kind name=\"Organ kind\" id=\"5\" code=\"K5\" namespaceId=\"3\" reference=\"false\"/>\n"
            + "    <superconcept name=\"Organ\" id=\"2\" code=\"C2\" namespaceId=\"3\"/>\n"
            + "    <definedParent name=\"Organ\" id=\"2\" code=\"C2\" namespaceId=\"3\"/>\n"
            + "  </dtsConcept>\n"
            + "  <dtsConcept name=\"Lung\" id=\"4\" code=\"C4\" namespaceId=\"3\" hasSubs=\"false\" hasSups=\"true\"/>\n"
            + "</dtsConcepts>";

        // The top-level dtsConcept elements become array entries in document order, so Heart is
        // entry 0 and Lung is entry 1.
        OntylogConcept[] concepts = OntylogConceptHandler.getOntylogConcepts(xml);

        assertEquals(2, concepts.length);
        OntylogConcept heart = concepts[0];
        assertEquals("Heart", heart.getName());
        assertEquals(3, heart.getNamespaceId());
        // Attribute text becomes typed values: hasSubs="true" becomes a boolean, and roleCount="2"
        // becomes the number of specified roles.
        assertTrue(heart.getFetchedHasSubs());
        assertEquals(2, heart.getNumberOfSpecifiedRoles());
        // The primitive flag is read from the element text false, not from an attribute.
        assertFalse(heart.getFetchedPrimitive());
        assertEquals("Organ kind", heart.getFetchedKind().getName());
        assertEquals("Organ", heart.getFetchedSuperconcepts()[0].getName());
        // The definedParent element fills the defining concepts, checked here by its code C2,
        // while superconcept fills getFetchedSuperconcepts.
        assertEquals("C2", heart.getFetchedDefiningConcepts()[0].getCode());
        assertEquals("Lung", concepts[1].getName());
        assertTrue(concepts[1].getFetchedHasSups());
    }

    @Test
    void primitiveKindAndDefinitionAfterAnotherChildAreKept() throws Exception
    {
        // Here superconcept comes before primitive, kind and definedParent, unlike the first test,
        // so the handler must keep these values whatever order the child elements come in.
        OntylogConcept heart = OntylogConceptHandler.getOntylogConcepts(PROLOG
            + "<dtsConcepts><dtsConcept name=\"Heart\" id=\"1\" code=\"C1\" namespaceId=\"3\">"
            + "<superconcept name=\"Organ\" id=\"2\" code=\"C2\" namespaceId=\"3\"/>"
            + "<primitive>false</primitive>"
            + "<kind name=\"Organ kind\" id=\"5\" code=\"K5\" namespaceId=\"3\" reference=\"false\"/>"
            + "<definedParent name=\"Organ\" id=\"2\" code=\"C2\" namespaceId=\"3\"/>"
            + "</dtsConcept></dtsConcepts>")[0];

        assertFalse(heart.getFetchedPrimitive());
        assertEquals("Organ kind", heart.getFetchedKind().getName());
        assertEquals("C2", heart.getFetchedDefiningConcepts()[0].getCode());
    }

    @Test
    void aBadAttributeValueOrAnUndeclaredElementFailsTheParse() throws Exception
    {
        // roleCount must be numeric, so "many" fails the whole parse, and the message names the
        // attribute.
        XMLException bad = assertThrows(XMLException.class, () -> OntylogConceptHandler.getOntylogConcepts(
            PROLOG + "<dtsConcepts><dtsConcept name=\"A\" id=\"1\" roleCount=\"many\"/></dtsConcepts>"));
        assertTrue(bad.getMessage().contains("roleCount"), bad.getMessage());

        // The element organ is not declared for dtsConcepts, so the parse fails and the message
        // names that element.
        XMLException invalid = assertThrows(XMLException.class, () -> OntylogConceptHandler.getOntylogConcepts(
            PROLOG + "<dtsConcepts><organ/></dtsConcepts>"));
        assertTrue(invalid.getMessage().contains("organ"), invalid.getMessage());
    }
}
