/*
 * Turns eqError elements into ClassifyEquivError objects built from two concepts, and an eqErrors
 * element into an array of them. Elements named here push a Start entry, and every other element
 * is delegated, so the concept handlers leave their concepts on the shared stack. endElement later
 * pops those concepts back in reverse order.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.classifier.ClassifyEquivError;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.dtd.common.DTD;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "ClassifyEquivError" objects: an eqError element holding the two
 * equivalent concepts, from first (DTSXMLFactory.appendEqErrorXML); eqErrors is the list.
 */
public class EqErrorHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "eqError";
  static final String NAMES = "eqErrors";

  public EqErrorHandler() {
    handlerName = HANDLER_NAME;

    // Registers in the resolver's catalog each DTD system id these documents can reference, with a
    // class and the resource file name for it.
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", DTD.class, "kind.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", DTD.class, "roletype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/classifyresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "classifyresult.dtd");
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(HANDLER_NAME)
        || localName.equals(NAMES)) {
      stack.push(new SaxEntry(localName, null, "Start"));
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equals(NAMES)) {
      // The typed empty array passes ClassifyEquivError as the element type of the list result
      // built from the collected eqError entries.
      endElements(NAMES, new ClassifyEquivError[0]);
    } else if (localName.equals(HANDLER_NAME)) {
      // The to-concept is on top of the from-concept.
      OntylogConcept to = (OntylogConcept)((SaxEntry)stack.pop()).value;
      OntylogConcept from = (OntylogConcept)((SaxEntry)stack.pop()).value;

      // Exactly two concept entries must sit above the eqError entry, so that after the two pops
      // this peek reaches that entry, which is reused as the result rather than replaced.
      SaxEntry se = (SaxEntry)stack.peek();
      targetObject = new ClassifyEquivError(from, to);
      se.value = targetObject;
      se.mode = "End";
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      // Forwarding to itself would land in this same branch again and recurse without end, so only
      // another handler gets the event.
      if (handler != this) {
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

  /**
   * Parses an eqErrors document into a ClassifyEquivError[] (one eqError: a ClassifyEquivError).
   */
  public static Object getObject(String xml) throws XMLException {
    return getObject(xml, HANDLER_NAME);
  } // getObject

} // EqErrorHandler
