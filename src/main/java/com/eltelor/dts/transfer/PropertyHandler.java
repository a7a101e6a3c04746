/*
 * Builds DTSProperty objects from property elements. startElement pushes the property's entry
 * holding a fresh PropertyEntry, which the attribute setters fill, and delegates the child
 * elements, whose handlers leave entries for the type, value and qualifiers on the shared stack.
 * endElement pops those entries down to the property's open entry and builds the DTSProperty from
 * them and the PropertyEntry. It then pushes the entry back as End for an enclosing handler.
 */
package com.eltelor.dts.transfer;

import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.dtd.common.DTD;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "DTSProperty" objects: a property element (attributes internalId,
 * isLocalAddition) holding a propertyType, a propertyValue and qualifiers, as
 * DTSXMLFactory.createDTSPropertyXML writes it. The property's entry is left on the stack with the
 * DTSProperty as its value.
 */
public class PropertyHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "property";

  /**
   * Holds only the most recently started property's data. The setters write here, so calling them
   * before any property element starts throws NullPointerException.
   */
  private PropertyEntry entry;

  public PropertyHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", DTD.class, "property.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/qualifier.dtd", DTD.class, "qualifier.dtd");
  }

// Inner class definitions

  protected static class PropertyEntry {
    /**
     * Stays -1 when no internalId is set, and is passed on to setInternalId as is.
     */
    long internalId = -1;
    boolean isLocalAddition;
  } // PropertyEntry

  public void characters(char ch[], int start, int length) throws SAXException {
    // Text goes only to a delegate other than this handler; the property element's own text is
    // ignored.
    if (currentHandler != null && currentHandler != this) {
      currentHandler.characters(ch, start, length);
    }
  } // characters

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(HANDLER_NAME)) {
      SaxEntry se = new SaxEntry(localName, null, "Start");
      // Kept both in the field, for the setters, and on the stack entry, where endElement finds it
      // again after the children are done.
      se.value = entry = new PropertyEntry();
      stack.push(se);

      processSelf(uri, localName, qName, atts);
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equals(HANDLER_NAME)) {
      // Children sit above the property's own entry: qualifiers on top, then the value, then
      // the type.
      DTSPropertyType type = null;
      String value = null;
      List qualifiers = new ArrayList();

      SaxEntry se = (SaxEntry)stack.pop();
      // The mode test stops at this property's open entry, not at an entry named property that is
      // already End.
      while (!(se.name.equals(HANDLER_NAME) && se.mode.equals("Start"))) {
        if (se.value instanceof DTSQualifier) {
          // Inserting at index 0 undoes the reversal of popping: qualifiers q1 then q2 pop as q2,
          // q1, and the list ends as [q1, q2], in document order.
          qualifiers.add(0, se.value);
        } else if (se.value instanceof DTSPropertyType) {
          type = (DTSPropertyType)se.value;
        } else if (se.name.equals("propertyValue")) {
          value = (String)se.value;
        }
        se = (SaxEntry)stack.pop();
      }

      PropertyEntry pe = (PropertyEntry)se.value;
      // Type and value stay null when their elements are missing.
      DTSProperty property = new DTSProperty(type, value, pe.isLocalAddition);
      property.setInternalId(pe.internalId);
      for (int i = 0; i < qualifiers.size(); i++) {
        property.addQualifier((DTSQualifier)qualifiers.get(i));
      }

      targetObject = property;
      se.value = property;
      se.mode = "End";
      stack.push(se);
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      if (handler != this) {
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

  public void setInternalId(String internalId) {
    // Non-numeric text throws NumberFormatException from parseLong.
    entry.internalId = Long.parseLong(internalId);
  } // setInternalId

  public void setIsLocalAddition(String isLocalAddition) {
    // Only "true" in any case gives true; "1", "T" or null give false.
    entry.isLocalAddition = Boolean.valueOf(isLocalAddition).booleanValue();
  } // setIsLocalAddition

// Public class methods

  public static void printDTSProperty(DTSProperty property) {
    if (property == null) return;
    System.out.println("property: " + property.getName() +
                       " value: " + property.getValue() +
                       " isLocalAddition: " + property.isLocalAddition());

    DTSQualifier[] quals = property.getFetchedQualifiers();
    for (int i = 0; i < quals.length; i++) {
      System.out.println("qualifier: " + quals[i] +
                         " qualifierValue: " + quals[i].getValue());
    }
  } // printDTSProperty

} // PropertyHandler
