/*
 * Builds result documents with DTSXMLFactory and XML.createProlog, the way the server writes them,
 * then parses them with OntylogConceptHandler, NavContextHandler, AssociationTypeHandler,
 * MatchHandler and DTSSaxHandler.getObject and checks the client objects. The long form of
 * createDTSConceptXML, createDTSPropertyXML and the long form of createTermXML leave their element
 * open, so the test appends the children and closing tags itself, and the order of the appends is
 * the nesting. Several checks use assertSame to prove that a synonym, a concept association or a
 * term association points back at the very object that holds it.
 */
package com.eltelor.dts.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.concept.ConceptChild;
import com.eltelor.dts.client.concept.NavChildContext;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.match.Match;
import com.eltelor.dts.client.match.MatchItemType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.util.DTSXMLFactory;

import org.junit.jupiter.api.Test;

/**
 * Result documents, written the way the server's Db classes write them through DTSXMLFactory,
 * parsed by the transfer handlers into client objects.
 */
class TransferHandlersTest {

    /**
     * The DTD URI passed to XML.createProlog for documents whose root is dtsConcepts.
     */
    private static final String CONCEPT_DTD = "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd";

    /**
     * Builds an association type with code "A" plus the id, namespace 1, purpose letter 'A' and
     * inverse name "inv " plus the name; for example, assocType("Maps to", 5, 'C') gives id 5 and
     * code A5. The connects letter maps to ItemsConnected, as the checks show: 'S' gives
     * CONCEPT_WITH_SYNONYMOUS_TERM and 'T' gives TERMS.
     */
    private static String assocType(String name, int id, char connects) {
        return DTSXMLFactory.createAssociationTypeXML(name, id, "A" + id, 1, connects, 'A', "inv " + name);
    }

    @Test
    void conceptWithPropertiesSynonymsAndRoles() throws Exception {
        StringBuffer xml = new StringBuffer(XML.createProlog("dtsConcepts", CONCEPT_DTD));
        xml.append("<dtsConcepts>");
        // The long form leaves dtsConcept open, so every append up to the closing tags at the end
        // nests inside Heart; the first boolean is the hasSubs value checked below.
        xml.append(DTSXMLFactory.createDTSConceptXML("Heart", 10, "C10", 1, true, false, false, 1, 0, 1, 0, 1));
        xml.append(DTSXMLFactory.createPrimitiveXML("F"));
        xml.append(DTSXMLFactory.createKindXML("Anatomy", 3, "K3", 1, false));
        // The value holds angle brackets but comes back unchanged from getValue, so the written
        // text must keep the markup from being parsed as elements. The trailing 55L comes back as
        // the internal id, and 'S' comes back as PropertyValueSize.SEARCHABLE.
        xml.append(DTSXMLFactory.createDTSPropertyXML("Definition", 7, "P7", 1, 'S', 'C', true,
                "a <hollow> organ", false, false, 55L));
        // This qualifier nests inside the still-open property, which the explicit closing tag on
        // the next line ends; its true flag comes back through isLocalAddition.
        xml.append(DTSXMLFactory.createDTSQualifierXML("Source", 8, "Q8", 1, "CP", true, "book"));
        xml.append("</property>");
        // preferredFlag="true" is why getFetchedPreferredTerm returns this synonym.
        xml.append("<synonym mode=\"NORMAL\" preferredFlag=\"true\" isLocalAddition=\"false\">");
        xml.append(assocType("Synonym", 4, 'S'));
        xml.append(DTSXMLFactory.createTermXML("cor", 20, "T20", 1));
        xml.append("</synonym>");
        // isLocalAddition="true" here is read back through ca.isLocalAddition().
        xml.append("<conceptAssociation mode=\"NORMAL\" isLocalAddition=\"true\">");
        xml.append(assocType("Maps to", 5, 'C'));
        xml.append(DTSXMLFactory.createDTSConceptXML("Cardiac", 11, "C11", 1));
        xml.append(DTSXMLFactory.createDTSQualifierXML("Rank", 9, "Q9", 1, "CA", false, "1"));
        xml.append("</conceptAssociation>");
        // The checks show the modifier code 2 comes back as RoleModifier.SOME and the last
        // argument 3 as the group number; in the defined role on the next line, code 1 comes back
        // as ALL.
        xml.append(DTSXMLFactory.createRoleXML("NORMAL", 2, "Part of", 6, "R6", 1, "Body", 12, "C12", 1, 3));
        // The second kind block ends with true, which comes back as a range kind whose isReference
        // is true, while the domain kind is Anatomy.
        xml.append(DTSXMLFactory.createDefinedRoleXML(1, "Part of", 6, "R6", 1, "Body", 12, "C12", 1, 0,
                "Anatomy", 3, "K3", 1, false, "Anatomy", 3, "K3", 1, true, null, null));
        xml.append(DTSXMLFactory.createDTSObjectXML("superconcept", "Organ", 13, "C13", 1));
        xml.append("</dtsConcept></dtsConcepts>");

        OntylogConcept[] concepts = OntylogConceptHandler.getOntylogConcepts(xml.toString());
        assertEquals(1, concepts.length);
        OntylogConcept c = concepts[0];
        assertEquals("Heart", c.getName());
        assertTrue(c.getFetchedHasSubs());
        assertFalse(c.getFetchedPrimitive());
        assertEquals("Anatomy", c.getFetchedKind().getName());
        // The single synonym element is counted as one specified synonym.
        assertEquals(1, c.getNumberOfSpecifiedSynonyms());

        DTSProperty p = c.getFetchedProperties()[0];
        assertEquals("a <hollow> organ", p.getValue());
        assertEquals(55L, p.getInternalId());
        assertSame(PropertyValueSize.SEARCHABLE, p.getPropertyType().getValueSize());
        assertTrue(p.getPropertyType().isWordSearchable());
        assertEquals("book", p.getFetchedQualifiers()[0].getValue());
        assertTrue(p.getFetchedQualifiers()[0].isLocalAddition());

        Synonym s = c.getFetchedPreferredTerm();
        assertEquals("cor", s.getTerm().getName());
        // The handler links the synonym to the enclosing concept object itself, which assertSame
        // proves.
        assertSame(c, s.getConcept());
        assertSame(ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM, s.getAssociationType().getItemsConnected());

        ConceptAssociation ca = c.getFetchedConceptAssociations()[0];
        // In a concept association the holding concept is the from side and the nested concept,
        // Cardiac, is the to side.
        assertSame(c, ca.getFromConcept());
        assertEquals("Cardiac", ca.getToConcept().getName());
        assertTrue(ca.isLocalAddition());
        assertEquals("1", ca.getFetchedQualifiers()[0].getValue());

        DTSRole r = c.getFetchedRoles()[0];
        assertEquals("Part of", r.getName());
        assertEquals("Body", r.getValue());
        assertSame(RoleModifier.SOME, r.getRoleModifier());
        assertEquals(3, r.getGroupNum());

        DTSRole d = c.getFetchedDefiningRoles()[0];
        assertSame(RoleModifier.ALL, d.getRoleModifier());
        assertEquals("Anatomy", d.getRoleType().getDomainKind().getName());
        assertTrue(d.getRoleType().getRangeKind().isReference());
        assertEquals("Organ", c.getFetchedSuperconcepts()[0].getName());
    }

    @Test
    void childNavigationContext() throws Exception {
        // In the CHILD navigation context, the first concept is the focus, and each conceptContext
        // becomes a child whose hasFamily flag is read back as getHasChildren.
        String xml = XML.createProlog("navConceptContext", "http://eltelor.com/dtd/dts/result/navresult.dtd")
            + "<navConceptContext mode='CHILD'>"
            + DTSXMLFactory.createDTSConceptXML("Organ", 13, "C13", 1)
            + "<conceptContexts>"
            + "<conceptContext hasFamily='true'>" + DTSXMLFactory.createDTSConceptXML("Heart", 10, "C10", 1) + "</conceptContext>"
            + "<conceptContext hasFamily='false'>" + DTSXMLFactory.createDTSConceptXML("Lung", 14, "C14", 1) + "</conceptContext>"
            + "</conceptContexts></navConceptContext>";

        NavChildContext context = NavContextHandler.getNavChildContext(xml);
        assertEquals("Organ", context.getFocus().getName());
        ConceptChild[] children = context.getChildren();
        assertEquals(2, children.length);
        assertEquals("Heart", children[0].getName());
        assertTrue(children[0].getHasChildren());
        assertEquals(14, children[1].getId());
        assertFalse(children[1].getHasChildren());
    }

    @Test
    void associationTypes() throws Exception {
        String xml = XML.createProlog("associationTypes", "http://eltelor.com/dtd/dts/common/associationtype.dtd")
            + "<associationTypes>" + assocType("Maps to", 5, 'C')
            + DTSXMLFactory.createAssociationTypeXML("Replaced by", 6, "A6", 2, 'T', 'H', "Replaces")
            + "</associationTypes>";

        // The cast needs the handler to return an array whose runtime type is AssociationType[];
        // an Object[] would throw ClassCastException here.
        AssociationType[] types = (AssociationType[]) AssociationTypeHandler.getObjects(xml);
        assertEquals(2, types.length);
        assertEquals("Maps to", types[0].getName());
        // Connects letter 'T' gives TERMS and purpose letter 'H' gives HISTORY.
        assertSame(ItemsConnected.TERMS, types[1].getItemsConnected());
        assertSame(Purpose.HISTORY, types[1].getPurpose());
        assertEquals("Replaces", types[1].getInverseName());
    }

    @Test
    void termWithPropertyAndAssociations() throws Exception {
        // The long form of createTermXML opens the root term element, which the explicit closing
        // tag at the end closes.
        String xml = XML.createProlog("term", "http://eltelor.com/dtd/dts/common/term.dtd")
            + DTSXMLFactory.createTermXML("cor", 20, "T20", 1, 1, 1, false)
            + DTSXMLFactory.createDTSPropertyXML("Language", 15, "P15", 1, 'I', 'T', false, false, "la")
            + "<termAssociation mode='NORMAL' isLocalAddition='false'>" + assocType("Translation", 16, 'T')
            + DTSXMLFactory.createTermXML("heart", 21, "T21", 1)
            + DTSXMLFactory.createDTSQualifierXML("Quality", 17, "Q17", 1, "TA", false, "good") + "</termAssociation>"
            + "<termAssociation mode='INVERSE' isLocalAddition='false'>" + assocType("Translation", 16, 'T')
            + DTSXMLFactory.createTermXML("Herz", 22, "T22", 1) + "</termAssociation>"
            + "</term>";

        // The second argument names the element that getObject reads the root as.
        Term t = (Term) DTSSaxHandler.getObject(xml, "term");
        assertEquals("T20", t.getCode());
        assertEquals("la", t.getFetchedProperties()[0].getValue());
        TermAssociation out = t.getFetchedTermAssociations()[0];
        assertSame(t, out.getFromTerm());
        assertEquals("heart", out.getToTerm().getName());
        assertEquals("good", out.getFetchedQualifiers()[0].getValue());
        TermAssociation in = t.getFetchedInverseTermAssociations()[0];
        assertEquals("Herz", in.getFromTerm().getName());
        assertSame(t, in.getToTerm());
    }

    @Test
    void termMatchNamesItsConcept() throws Exception {
        // The last argument "T" comes back as MatchItemType.TERM, so the match string is the
        // nested term's name, cor, and "Heart" is the concept's preferred term.
        String xml = XML.createProlog("matches", "http://eltelor.com/dtd/dts/result/matchresult.dtd")
            + "<matches>"
            + DTSXMLFactory.createMatchXML(DTSXMLFactory.createTermXML("cor", 20, "T20", 1),
                    DTSXMLFactory.createDTSConceptXML("Heart", 10, "C10", 1), "Heart", "T")
            + "</matches>";

        Match[] matches = MatchHandler.getMatches(xml);
        assertEquals(1, matches.length);
        assertSame(MatchItemType.TERM, matches[0].getMatchItem().getMatchItemType());
        assertEquals("cor", matches[0].getMatchItem().getMatchString());
        assertEquals("Heart", matches[0].getMatchingConcept().getName());
        assertEquals("Heart", matches[0].getConceptPreferredTerm());
    }

    @Test
    void emptyResultAndBadCodes() throws Exception {
        // A null root element makes getObject return null instead of failing.
        assertNull(DTSSaxHandler.getObject(XML.createProlog("null", "http://eltelor.com/dtd/dts/common/term.dtd") + "<null/>", "term"));
        // The qualifier type code XX is not accepted, so reading it throws XMLException instead of
        // returning an object.
        String bad = XML.createProlog("qualifierTypes", "http://eltelor.com/dtd/dts/common/qualifier.dtd")
            + "<qualifierTypes>" + DTSXMLFactory.createQualifierTypeXML("Source", 8, "Q8", 1, "XX") + "</qualifierTypes>";
        assertThrows(XMLException.class, () -> DTSSaxHandler.getObject(bad, "qualifierType"));
    }
}
