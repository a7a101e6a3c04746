package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.term.Term;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "TermAssociation" objects: a termAssociation element (attributes
 * mode, isLocalAddition) holding an optional from-term, an associationType, the term at the other
 * end and qualifiers, like conceptAssociation; termAssociations is the list. Inside a term, a
 * NORMAL association leads from that term to the nested one, any other mode from the nested term
 * to it.
 */
public class TermAssociationHandler extends AssociationHandler {
  protected static String HANDLER_NAME = TERM_ASSOC_HANDLER_NAME;
  protected static String NAMES = "termAssociations";

  public TermAssociationHandler() {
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
      endElements(NAMES, new TermAssociation[0]);
    } else if (localName.equals(HANDLER_NAME)) {
      // Top first: the qualifiers, the term at the other end, the association type, and the
      // from-term when the association names it.
      List qList = new ArrayList();
      Term term = null;
      Term fromTerm = null;
      AssociationType asType = null;

      SaxEntry se = (SaxEntry)stack.pop();
      while (!(se.name.equals(HANDLER_NAME) && se.mode.equals("Start"))) {
        if (se.value instanceof DTSQualifier) {
          qList.add(0, se.value);
        } else if (se.value instanceof AssociationType) {
          asType = (AssociationType)se.value;
        } else if (se.value instanceof Term) {
          if (asType == null) {
            term = (Term)se.value;
          } else {
            fromTerm = (Term)se.value;
          }
        }
        se = (SaxEntry)stack.pop();
      }

      AssociationEntry ae = (AssociationEntry)se.value;
      TermAssociation ta;
      if (ae.mode == null || ae.mode.equals("NORMAL")) {
        ta = new TermAssociation(fromTerm, asType, term);
      } else {
        ta = new TermAssociation(term, asType, fromTerm);
      }
      ta.setLocalAddition(ae.isLocalAddition);
      for (int i = 0; i < qList.size(); i++) {
        ta.addQualifier((DTSQualifier)qList.get(i));
      }

      targetObject = ta;
      ae.assoc = ta;
      se.mode = "End";
      stack.push(se);
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      if (handler != this) {
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

// Public class methods

  public static TermAssociation[] getTermAssociations(String xml) throws XMLException {
    Object obj = getObject(xml, HANDLER_NAME);
    if (obj == null) {
      return new TermAssociation[0];
    }
    return (TermAssociation[])obj;
  } // getTermAssociations

} // TermAssociationHandler
