package com.eltelor.dts.transfer;

import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.dtd.common.DTD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for kind elements (name, id, code, namespaceId, reference), as
 * DTSXMLFactory.createKindXML writes them. A kind's entry stays on the stack with its
 * DTSKindEntry as value, for the enclosing concept or role type to read; a kinds document gives a
 * Kind[].
 */
public class KindHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "kind";
  static final String NAMES = "kinds";

  private DTSKindEntry entry;

  public KindHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", DTD.class, "kind.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", DTD.class, "roletype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", DTD.class, "property.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd", DTD.class, "associationtype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/term.dtd", DTD.class, "term.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
  }

// Inner class definitions

  protected static class DTSKindEntry extends DTSSaxHandler.DTSObjectEntry {
    String reference;

    /** The Kind this entry describes; reference is true only for "true" in any case. */
    Kind toKind() {
      return new Kind(name, id, code, namespaceId, Boolean.valueOf(reference).booleanValue());
    }
  } // DTSKindEntry

  public void setReference(String reference) {
    entry.reference = reference;
  } // setReference

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(HANDLER_NAME)
        || localName.equals(NAMES)) {
      SaxEntry se = new SaxEntry(localName, null, "Start");
      se.value = entry = new DTSKindEntry();
      dtsObjectEntry = entry;
      stack.push(se);

      processSelf(uri, localName, qName, atts);
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equals(HANDLER_NAME)) {
      SaxEntry se = (SaxEntry)stack.peek();
      se.mode = "End";
    } else if (localName.equals(NAMES)) {
      List kinds = new ArrayList();
      SaxEntry se = (SaxEntry)stack.pop();
      while (!se.name.equals(NAMES)) {
        kinds.add(((DTSKindEntry)se.value).toKind());
        se = (SaxEntry)stack.pop();
      }
      Collections.reverse(kinds);
      targetObject = kinds.toArray(new Kind[0]);
      se.value = targetObject;
      se.mode = "End";
      stack.push(se);
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      if (handler != this) {
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

} // KindHandler
