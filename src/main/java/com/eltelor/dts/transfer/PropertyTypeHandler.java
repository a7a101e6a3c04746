/*
 * Builds DTSPropertyType objects from propertyType elements, and arrays of them from
 * propertyTypes. Each start pushes an entry holding a fresh PropertyTypeEntry, which is also
 * handed to the base class as dtsObjectEntry and filled by the attribute setters. The end of
 * propertyType reads that entry, converts the size and attachment codes, and replaces the entry's
 * value with the DTSPropertyType. It leaves the entry on the stack for an enclosing handler, such
 * as PropertyHandler, which picks it out by type.
 */
package com.eltelor.dts.transfer;

import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.dtd.common.DTD;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "DTSPropertyType" objects (propertyType, propertyTypes), as
 * DTSXMLFactory.createPropertyTypeXML writes them.
 */
public class PropertyTypeHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "propertyType";
  static final String NAMES = "propertyTypes";

  private PropertyTypeEntry entry;

  public PropertyTypeHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", DTD.class, "property.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/qualifier.dtd", DTD.class, "qualifier.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/common.dtd", DTD.class, "common.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/commonresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "commonresult.dtd");
  }

// Inner class definitions

  protected static class PropertyTypeEntry extends DTSSaxHandler.DTSObjectEntry {
    char valueSize = 'I';
    char attachesTo = 'C';
    boolean isWordSearchable;
  } // PropertyTypeEntry

// Public instance methods

  public void setValueSize(String valueSize) {
    // Only the first character counts, so "Searchable" reads as S; an empty string throws
    // StringIndexOutOfBoundsException.
    entry.valueSize = valueSize.charAt(0);
  } // setValueSize

  public void setAttachesTo(String attachesTo) {
    entry.attachesTo = attachesTo.charAt(0);
  } // setAttachesTo

  /**
   * Exactly "T", or "true" in any case, gives true; a lower-case "t" or "F" gives false.
   */
  public void setIsWordSearchable(String isWordSearchable) {
    // Written as T or F.
    entry.isWordSearchable = isWordSearchable.equals("T") || isWordSearchable.equalsIgnoreCase("true");
  } // setIsWordSearchable

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(HANDLER_NAME)
        || localName.equals(NAMES)) {
      SaxEntry se = new SaxEntry(localName, null, "Start");
      // The list element gets an entry too, so a propertyTypes start resets entry, and each
      // following propertyType start replaces it again.
      se.value = entry = new PropertyTypeEntry();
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
      // The typed empty array passes DTSPropertyType as the element type of the list result.
      endElements(NAMES, new DTSPropertyType[0]);
    } else if (localName.equals(HANDLER_NAME)) {
      // Peek rather than pop: the entry stays on the stack, now End with the DTSPropertyType as
      // its value.
      SaxEntry se = (SaxEntry)stack.peek();
      PropertyTypeEntry pte = (PropertyTypeEntry)se.value;

      // An unknown code in either field throws IllegalArgumentException here, ending the parse of
      // this element.
      targetObject = new DTSPropertyType(pte.name, pte.id, pte.code, pte.namespaceId,
                                         getPropertyValueSize(pte.valueSize),
                                         getModifiesItemType(pte.attachesTo),
                                         pte.isWordSearchable);
      se.value = targetObject;
      se.mode = "End";
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      // Forwarding back to this handler would reach this branch again without end, so only another
      // handler gets the event.
      if (handler != this) {
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

// Public Class Methods

  /**
   * The size for its code I, S or B (the inverse of DTSXMLFactory.getCharCode).
   */
  public static PropertyValueSize getPropertyValueSize(char valueSize)
  throws IllegalArgumentException {
    if (valueSize == 'I') {
      return PropertyValueSize.INDEXABLE;
    } else if (valueSize == 'S') {
      return PropertyValueSize.SEARCHABLE;
    } else if (valueSize == 'B') {
      return PropertyValueSize.BIG;
    } else {
      // Any other code is rejected, including a lower-case i, s or b.
      throw new IllegalArgumentException("Invalid value size character code:  " + valueSize);
    }
  } // getPropertyValueSize

  /**
   * The item type for its code C or T (the inverse of DTSXMLFactory.getCharCode).
   */
  public static ModifiesItemType getModifiesItemType(char attachesTo)
  throws IllegalArgumentException {
    if (attachesTo == 'C') {
      return ModifiesItemType.CONCEPT;
    } else if (attachesTo == 'T') {
      return ModifiesItemType.TERM;
    } else {
      throw new IllegalArgumentException("Invalid attaches to character code:  " + attachesTo);
    }
  } // getModifiesItemType

} // PropertyTypeHandler
