/*
 * Builds QualifierType objects from qualifierType elements, and arrays of them from
 * qualifierTypes. Each start pushes an entry with a fresh QualifierTypeEntry, which is shared with
 * the base class as dtsObjectEntry and gets its qualifies code from setQualifies. The end of
 * qualifierType converts that code and leaves the QualifierType as the entry's value on the stack,
 * where QualifierHandler finds it by type.
 */
package com.eltelor.dts.transfer;

import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.dtd.common.DTD;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "QualifierType" objects (qualifierType, qualifierTypes), as
 * DTSXMLFactory.createQualifierTypeXML writes them.
 */
public class QualifierTypeHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "qualifierType";
  static final String NAMES = "qualifierTypes";

  private QualifierTypeEntry entry;

  public QualifierTypeHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/qualifier.dtd", DTD.class, "qualifier.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/common.dtd", DTD.class, "common.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/commonresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "commonresult.dtd");
  }

// Inner class definitions

  protected static class QualifierTypeEntry extends DTSSaxHandler.DTSObjectEntry {
    /**
     * Stays null if setQualifies is never called, and getQualifiesItemType then throws
     * IllegalArgumentException.
     */
    String qualifies;
  } // QualifierTypeEntry

// Public instance methods

  public void setQualifies(String qualifies) {
    // Writes into the entry of the latest started element; before any start, entry is null and
    // this throws NullPointerException.
    entry.qualifies = qualifies;
  } // setQualifies

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(HANDLER_NAME)
        || localName.equals(NAMES)) {
      SaxEntry se = new SaxEntry(localName, null, "Start");
      // Stored both in the field, for setQualifies, and on the stack entry, which endElement reads
      // back with peek.
      se.value = entry = new QualifierTypeEntry();
      dtsObjectEntry = entry;
      stack.push(se);

      processSelf(uri, localName, qName, atts);
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equals(NAMES)) {
      // The typed empty array passes QualifierType as the element type of the list result.
      endElements(NAMES, new QualifierType[0]);
    } else if (localName.equals(HANDLER_NAME)) {
      // Peek keeps the entry on the stack for the enclosing element, which then sees it as End
      // with the QualifierType value.
      SaxEntry se = (SaxEntry)stack.peek();
      QualifierTypeEntry qte = (QualifierTypeEntry)se.value;

      targetObject = new QualifierType(qte.name, qte.id, qte.code, qte.namespaceId,
                                       getQualifiesItemType(qte.qualifies));
      se.value = targetObject;
      se.mode = "End";
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      if (handler != this) {
        // Only another handler gets the event, since this handler would reach this branch again
        // without end.
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

// Public Class Methods

  /**
   * The item type for its code CA, TA, CP or TP (the inverse of DTSXMLFactory.getStringCode).
   */
  public static QualifiesItemType getQualifiesItemType(String qualifies)
  throws IllegalArgumentException {
    // Matching is exact and case-sensitive: "CA" is accepted, while "ca" or null fall through to
    // the exception. Calling equals on the literal keeps a null code from throwing
    // NullPointerException.
    if ("CA".equals(qualifies)) {
      return QualifiesItemType.CONCEPT_ASSOCIATION;
    } else if ("TA".equals(qualifies)) {
      return QualifiesItemType.TERM_ASSOCIATION;
    } else if ("CP".equals(qualifies)) {
      return QualifiesItemType.CONCEPT_PROPERTY;
    } else if ("TP".equals(qualifies)) {
      return QualifiesItemType.TERM_PROPERTY;
    } else {
      // A missing code reports as "Invalid qualifies code:  null".
      throw new IllegalArgumentException("Invalid qualifies code:  " + qualifies);
    }
  } // getQualifiesItemType

} // QualifierTypeHandler
