/*
 * Completes concept associations on end tags, where nested elements have left their results on the
 * shared stack. When a conceptAssociation ends, it pops qualifiers, the target concept, the
 * association type and an optional source concept down to its own Start entry. It then builds a
 * ConceptAssociation and stores it in that entry, where AssociationHandler.endElements gathers it
 * under conceptAssociations. Other end tags go to the handler the factory returns for that name.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.concept.DTSConcept;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "ConceptAssociation" objects.
 * <p>
 */

public class ConceptAssociationHandler extends AssociationHandler {
  /**
   * These hide the parent's empty name; the constructor copies them into the fields that
   * AssociationHandler.startElement matches against.
   */
  protected static String HANDLER_NAME = "conceptAssociation";
  protected static String NAMES = "conceptAssociations";

  public ConceptAssociationHandler() {
    nameForHandler = HANDLER_NAME;
    namesForHandler = NAMES;
  }

  public void endElement(String uri, String localName, String qName)
  throws SAXException {
    super.endElement(uri, localName, qName);

    // A null element sets the result to null without touching the stack.
    if (localName.equals("null")) {
      targetObject = null;
      return;
    }

    if (localName.equals(NAMES)) {
      endElements(NAMES, new ConceptAssociation[0]);
    } else if (localName.equals(HANDLER_NAME)) {
      SaxEntry se;

      // qualifiers sit on top of the stack, followed by the target concept and the association type
      List qList = new ArrayList();
      se = (SaxEntry)stack.pop();
      // Qualifiers come off the stack top-first, so the last one in the document is popped first.
      while (se.name.equals(QualifierHandler.HANDLER_NAME)) {
        qList.add(se.value);
        se = (SaxEntry)stack.pop();
      }

      DTSConcept concept = (DTSConcept)se.value;

      AssociationType asType = (AssociationType)((SaxEntry)stack.pop()).value;

      se = (SaxEntry)stack.peek();
      DTSConcept fromConcept = null;
      // If the entry under the type is already this association's own Start entry, there was no
      // from-concept, and it stays null.
      if (!se.name.equals(HANDLER_NAME)) {
        fromConcept = (DTSConcept)((SaxEntry)stack.pop()).value;
        se = (SaxEntry)stack.peek();
      }

      AssociationEntry ae = (AssociationEntry)se.value;

      ConceptAssociation ca = null;

      // Mode NORMAL keeps document direction, from-concept to target; any other mode swaps the
      // two, so a null from-concept becomes the target. A mode that was never set makes equals
      // throw NullPointerException.
      if (entry.mode.equals("NORMAL")) {
        ca = new ConceptAssociation(fromConcept, asType, concept);
      } else {
        ca = new ConceptAssociation(concept, asType, fromConcept);
      }

      ca.setLocalAddition(entry.isLocalAddition);

      targetObject = ca;

      // Iterating backwards restores document order, since qList was filled from the top of the
      // stack.
      for (int i = qList.size() - 1; i >= 0; i--) {
        ca.addQualifier((DTSQualifier)qList.get(i));
      }

      // The entry stays on the stack marked End, so endElements can collect it when the plural
      // element closes.
      ae.assoc = ca;
      se.mode = "End";
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      handler.endElement(uri, localName, qName);
    }
  } // endElement

  public void setMode(String mode) {
    entry.mode = mode;
  } // setMode

// Public class methods

  public static Object getObject(String xml) throws XMLException {
    return getObject(xml, HANDLER_NAME);
  } // getObject

  public static ConceptAssociation[] getConceptAssociations(String xml) throws XMLException {
    // Null becomes an empty array; otherwise the result must be a ConceptAssociation array, so the
    // XML needs a conceptAssociations element.
    Object obj = getObject(xml, HANDLER_NAME);
    if (obj == null) {
      return new ConceptAssociation[0];
    } else {
      return (ConceptAssociation[])obj;
    }
  } // getConceptAssociations

// main method for testing

  public static void main(String args[]) throws Exception {
    // Test driver: picks single, list or synonym parsing from the suffix of the file named in
    // args[0] and prints the results.
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
    String s = "";
    String line = null;
    while ((line = br.readLine()) != null) {
      s += line;
    }
    br.close();
    System.out.println(s);
    ConceptAssociation   cas[] = null;
    ConceptAssociation    ca = null;
    Synonym  sys[] = null;

    if (args[0].endsWith("conceptassociations.xml")) {
      cas = getConceptAssociations(s);

      ConceptAssociation ca1 = null;
      for (int i = 0; i < cas.length; i++) {
        ca1 = cas[i];
        printConceptAssociation(ca1);
      }
    } else if (args[0].endsWith("synonyms.xml")) {
      sys = getSynonyms(s);

      for (int i = 0; i < sys.length; i++) {
        System.out.println("from: " + sys[i].getConcept() +
                           " assocType: " + sys[i].getAssociationType() +
                           " to: " + sys[i].getTerm());
      }
    } else if (args[0].endsWith("conceptassociation.xml")) {
      ca = (ConceptAssociation)getObject(s);

      printConceptAssociation(ca);
    }

  } // main

} // ConceptAssociationHandler
