/*
 * Parses association XML messages with a stack. startElement pushes a "Start" SaxEntry holding a
 * fresh AssociationEntry for the single and plural element names a subclass puts in nameForHandler
 * and namesForHandler. It passes every other element to delegateEvent. Subclasses fill entry.assoc
 * when an association ends, and endElements then folds the finished entries under a collection
 * element into one typed array that becomes targetObject. setMode and setIsLocalAddition write
 * into whichever entry startElement created last, so they only work after that call.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.dtd.common.DTD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for association objects.
 * <p>
 */

public class AssociationHandler extends DTSSaxHandler {
  /**
   * Empty default name; subclasses declare their own static names and set nameForHandler and
   * namesForHandler instead.
   */
  protected static String HANDLER_NAME = "";

  static final String TERM_ASSOC_HANDLER_NAME = "termAssociation";
  static final String SYNONYM_HANDLER_NAME = "synonym";

  private StringBuffer value = new StringBuffer();
  protected String nameForHandler;
  protected String namesForHandler;
  /**
   * Entry for the most recently started association or collection element; the setters below write
   * into it, and each new start replaces it.
   */
  protected AssociationEntry entry;

  public AssociationHandler() {
    handlerName = HANDLER_NAME;

    // Maps each public DTD URL to a resource loaded through the given DTD class, so the parser can
    // resolve it locally.
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", DTD.class, "property.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd", DTD.class, "associationtype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/association.dtd", DTD.class, "association.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/term.dtd", DTD.class, "term.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
  }

// Inner class definitions

  protected static class AssociationEntry {
    String mode;
    boolean preferredFlag;
    boolean isLocalAddition;
    Object assoc;
  } // AssociationEntry

  protected void init() {
  }
  
  /**
   * Character data inside a qualifier value goes straight to the current delegate so the qualifier
   * handler receives its text; all other text is appended to value.
   */
  public void characters(char ch[], int start, int length) throws SAXException {
    if (handlerName.equals(QualifierHandler.VALUE_HANDLER_NAME)) {
      currentHandler.characters(ch, start, length);
      return;
    }

    String s = new String(ch, start, length);
    value.append(s);
  } // characters

  /**
   * Only this handler's own single and plural element names get a new stack entry; everything
   * else, including nested concepts and qualifiers, is delegated.
   */
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(nameForHandler)
        || localName.equals(namesForHandler)) {
      SaxEntry se = new SaxEntry(localName, null, "Start");
      se.value = entry = new AssociationEntry();
      stack.push(se);

      processSelf(uri, localName, qName, atts);
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  /**
   * Pops entries until it reaches the one named name and collects each popped entry's finished
   * association. For example, a stack of collection Start, e1, e2 yields a2, a1, which is reversed
   * to a1, a2 for document order. The array, typed by emptyArray, replaces the collection entry's
   * value, and that entry is pushed back marked End. Every entry above the named one must hold an
   * AssociationEntry, or the cast fails.
   */
  protected void endElements(String name, Object[] emptyArray) {
    List objectList = new ArrayList();

    SaxEntry se = (SaxEntry)stack.pop();
    while (!se.name.equals(name)) {
      objectList.add(((AssociationEntry)se.value).assoc);

      se = (SaxEntry)stack.pop();
    }

    Collections.reverse(objectList);

    targetObject = objectList.toArray(emptyArray);
    se.value = targetObject;
    se.mode = "End";
    stack.push(se);
  } // endElements

  public void setMode(String mode) {
    entry.mode = mode;
  } // setMode

  public void setIsLocalAddition(String isLocalAddition) {
    // Boolean.valueOf is true only for "true" in any letter case; any other text, or null, gives
    // false.
    entry.isLocalAddition = Boolean.valueOf(isLocalAddition).booleanValue();
  } // setIsLocalAddition

// Public class methods

  public static ConceptAssociation[] getConceptAssociations(String xml) throws XMLException {
    return ConceptAssociationHandler.getConceptAssociations(xml);
  } // getConceptAssociations

  public static TermAssociation[] getTermAssociations(String xml) throws XMLException {
    return TermAssociationHandler.getTermAssociations(xml);
  } // getTermAssociations

  public static Synonym[] getSynonyms(String xml) throws XMLException {
    return SynonymHandler.getSynonyms(xml);
  } // getSynonyms

  public static void printTermAssociation(TermAssociation ta) {
    if (ta == null) return;
    System.out.println("TermAssociation: from: " + ta.getFromTerm() +
                       " assocType: "
                       + ta.getAssociationType() +
                       " to: " + ta.getToTerm() +
                       " isLocalAddition: " + ta.isLocalAddition());

    DTSQualifier[] quals = ta.getFetchedQualifiers();

    for (int i = 0; i < quals.length; i++) {
      System.out.println("qualifier: " + quals[i] +
                         " qualifierValue: " + quals[i].getValue());
    }
  } // printTermAssociation

  public static void printConceptAssociation(ConceptAssociation ca) {
    if (ca == null) return;

    System.out.println("ConceptAssociation: " +
                       "from: " + ca.getFromConcept() +
                       " assocType: " + ca.getAssociationType() +
                       " to: " + ca.getToConcept() +
                       " isLocalAddition: " + ca.isLocalAddition());

    DTSQualifier[] quals = ca.getFetchedQualifiers();

    for (int i = 0; i < quals.length; i++) {
      System.out.println("qualifier: " + quals[i] +
                         " qualifierValue: " + quals[i].getValue());
    }
  } // printConceptAssociation

} // AssociationHandler
