package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.term.Term;

import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "Synonym" objects: a synonym element (attributes mode,
 * preferredFlag, isLocalAddition) holding an optional dtsConcept, an associationType and a
 * term; synonyms is the list.
 */
public class SynonymHandler extends AssociationHandler {
  protected static String HANDLER_NAME = SYNONYM_HANDLER_NAME;
  protected static String NAMES = "synonyms";

  public SynonymHandler() {
    nameForHandler = HANDLER_NAME;
    namesForHandler = NAMES;
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/qualifier.dtd", com.eltelor.dts.dtd.common.DTD.class, "qualifier.dtd");
  }

  public void endElement(String uri, String localName, String qName)
  throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equals("null")) {
      targetObject = null;
      return;
    }

    if (localName.equals(NAMES)) {
      endElements(NAMES, new Synonym[0]);
    } else if (localName.equals(HANDLER_NAME)) {
      // Above the synonym's own entry: the term on top, the association type, and the concept
      // when the synonym names it.
      Term term = null;
      AssociationType asType = null;
      DTSConcept concept = null;

      SaxEntry se = (SaxEntry)stack.pop();
      while (!(se.name.equals(HANDLER_NAME) && se.mode.equals("Start"))) {
        if (se.value instanceof Term) {
          term = (Term)se.value;
        } else if (se.value instanceof AssociationType) {
          asType = (AssociationType)se.value;
        } else if (se.value instanceof DTSConcept) {
          concept = (DTSConcept)se.value;
        }
        se = (SaxEntry)stack.pop();
      }

      AssociationEntry ae = (AssociationEntry)se.value;
      Synonym synonym = new Synonym(concept, asType, term, ae.preferredFlag);
      synonym.setLocalAddition(ae.isLocalAddition);

      targetObject = synonym;
      ae.assoc = synonym;
      se.mode = "End";
      stack.push(se);
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      if (handler != this) {
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

  public void setPreferredFlag(String preferredFlag) {
    // Written as true/false, or T/F as in an association request.
    entry.preferredFlag = preferredFlag.equals("T") || Boolean.valueOf(preferredFlag).booleanValue();
  } // setPreferredFlag

// Public class methods

  public static Synonym[] getSynonyms(String xml) throws XMLException {
    Object obj = getObject(xml, HANDLER_NAME);
    if (obj == null) {
      return new Synonym[0];
    }
    return (Synonym[])obj;
  } // getSynonyms

  public static void printSynonym(Synonym synonym) {
    if (synonym == null) return;
    System.out.println("Synonym: " + synonym.getTerm() +
                       " assocType: " + synonym.getAssociationType() +
                       " preferred: " + synonym.isPreferred() +
                       " isLocalAddition: " + synonym.isLocalAddition());
  } // printSynonym

} // SynonymHandler
