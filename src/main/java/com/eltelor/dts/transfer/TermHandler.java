/*
 * Builds Term objects from SAX events of term XML, with a stack shared with the other DTS
 * handlers. A start tag for term or terms pushes a "Start" entry, and any other start tag goes to
 * the handler for that element. At a term end tag the entries above that start are gathered into a
 * Term, which is pushed back as a finished "End" entry. The term is then linked into each of its
 * associations from whichever side that association leaves empty.
 */
package com.eltelor.dts.transfer;

import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.dtd.common.DTD;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "Term" objects: a term element (name, id, code, namespaceId) as
 * DTSXMLFactory.createTermXML writes it, holding its properties and term associations (a
 * termAssociation of mode NORMAL leads from this term, any other mode to it); terms is the list.
 */
public class TermHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "term";
  static final String NAMES = "terms";

  public TermHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/term.dtd", DTD.class, "term.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", DTD.class, "property.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/qualifier.dtd", DTD.class, "qualifier.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd", DTD.class, "associationtype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/association.dtd", DTD.class, "association.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/common.dtd", DTD.class, "common.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/commonresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "commonresult.dtd");
  }

  /**
   * Text belongs to the element started last, such as a property or qualifier value, so it goes to
   * that handler; text directly under a term is dropped.
   */
  public void characters(char ch[], int start, int length) throws SAXException {
    // Text belongs to the element started last (a property or qualifier value).
    if (currentHandler != null && currentHandler != this) {
      currentHandler.characters(ch, start, length);
    }
  } // characters

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(HANDLER_NAME)
        || localName.equals(NAMES)) {
      // The "Start" mode marks where this term's children begin on the stack when it ends.
      SaxEntry se = new SaxEntry(localName, null, "Start");
      se.value = dtsObjectEntry = new DTSObjectEntry();
      stack.push(se);

      processSelf(uri, localName, qName, atts);
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    // The shared end handling runs first, for every element, before this handler decides what the
    // tag means.
    super.endElement(uri, localName, qName);

    if (localName.equals(NAMES)) {
      endElements(NAMES, new Term[0]);
    } else if (localName.equals(HANDLER_NAME)) {
      // Above the term's own entry: its properties and term associations.
      List properties = new ArrayList();
      List associations = new ArrayList();

      SaxEntry se = (SaxEntry)stack.pop();
      // A nested term that has already ended carries mode "End", so the loop passes over it and
      // stops only at this term's own opening entry.
      while (!(se.name.equals(HANDLER_NAME) && se.mode.equals("Start"))) {
        if (se.value instanceof DTSProperty) {
          // Entries come off last-first, so inserting at the front restores document order: P1 and
          // P2 pushed in turn pop as P2, P1 and end up as [P1, P2].
          properties.add(0, se.value);
        } else if (se.value instanceof AssociationHandler.AssociationEntry) {
          associations.add(0, ((AssociationHandler.AssociationEntry)se.value).assoc);
        }
        se = (SaxEntry)stack.pop();
      }

      DTSObjectEntry de = (DTSObjectEntry)se.value;
      Term term = new Term(de.name, de.id, de.code, de.namespaceId);
      for (int i = 0; i < properties.size(); i++) {
        term.addProperty((DTSProperty)properties.get(i));
      }
      for (int i = 0; i < associations.size(); i++) {
        TermAssociation ta = (TermAssociation)associations.get(i);
        // TermAssociationHandler leaves the from-term empty for a NORMAL association that names
        // none (it builds (null, type, nested)), so this term is the source and the association is
        // a forward one.
        if (ta.getFromTerm() == null) {
          ta.setFromTerm(term);
          term.addTermAssociation(ta);
        } else {
          // For any other mode the handler builds (nested, type, null), so this term fills the
          // empty to-term and the association is recorded as an inverse one.
          if (ta.getToTerm() == null) {
            ta.setToTerm(term);
          }
          term.addInverseTermAssociation(ta);
        }
      }

      targetObject = term;
      // Replacing the entry's value lets an enclosing handler, or the terms list, find the
      // finished Term where the raw entry was.
      se.value = term;
      se.mode = "End";
      stack.push(se);
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      // The check keeps an element mapped back to this handler from being dispatched into this
      // same method again.
      if (handler != this) {
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

// Public class methods

  public static void printTerm(Term term) {
    // A null term prints nothing; otherwise the term line comes first, then its properties,
    // forward associations and inverse associations.
    if (term == null) return;
    System.out.println("Term: " + term.getName() + " id: " + term.getId() +
                       " code: " + term.getCode() + " namespaceId: " + term.getNamespaceId());

    DTSProperty[] props = term.getFetchedProperties();
    for (int i = 0; i < props.length; i++) {
      PropertyHandler.printDTSProperty(props[i]);
    }
    TermAssociation[] tas = term.getFetchedTermAssociations();
    for (int i = 0; i < tas.length; i++) {
      AssociationHandler.printTermAssociation(tas[i]);
    }
    tas = term.getFetchedInverseTermAssociations();
    for (int i = 0; i < tas.length; i++) {
      AssociationHandler.printTermAssociation(tas[i]);
    }
  } // printTerm

} // TermHandler
