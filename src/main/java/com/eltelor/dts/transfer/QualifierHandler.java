package com.eltelor.dts.transfer;

import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.dtd.common.DTD;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "DTSQualifier" objects: a qualifier element (attribute
 * isLocalAddition) holding a qualifierType and a qualifierValue, as
 * DTSXMLFactory.createDTSQualifierXML writes it. The qualifier's entry is left on the stack with
 * the DTSQualifier as its value.
 */
public class QualifierHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "qualifier";
  static final String VALUE_HANDLER_NAME = "qualifierValue";

  private boolean isLocalAddition;
  private StringBuffer value = new StringBuffer();

  public QualifierHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/qualifier.dtd", DTD.class, "qualifier.dtd");
  }

  public void characters(char ch[], int start, int length) throws SAXException {
    value.append(ch, start, length);
  } // characters

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(HANDLER_NAME)) {
      isLocalAddition = false;
      stack.push(new SaxEntry(localName, null, "Start"));
      processSelf(uri, localName, qName, atts);
      // Qualifiers do not nest, so the flag read here belongs to this qualifier until it ends.
      ((SaxEntry)stack.peek()).value = Boolean.valueOf(isLocalAddition);
    } else if (localName.equals(VALUE_HANDLER_NAME)) {
      value.setLength(0);
      stack.push(new SaxEntry(localName, null, "Start"));
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equals(VALUE_HANDLER_NAME)) {
      SaxEntry se = (SaxEntry)stack.peek();
      se.value = value.toString();
      se.mode = "End";
      value.setLength(0);
    } else if (localName.equals(HANDLER_NAME)) {
      // The value sits on top of the type, and the type on top of the qualifier's own entry.
      String text = null;
      QualifierType type = null;

      SaxEntry se = (SaxEntry)stack.pop();
      while (!se.name.equals(HANDLER_NAME)) {
        if (se.name.equals(VALUE_HANDLER_NAME)) {
          text = (String)se.value;
        } else if (se.value instanceof QualifierType) {
          type = (QualifierType)se.value;
        }
        se = (SaxEntry)stack.pop();
      }

      targetObject = new DTSQualifier(type, text, ((Boolean)se.value).booleanValue());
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

  public void setIsLocalAddition(String isLocalAddition) {
    this.isLocalAddition = Boolean.valueOf(isLocalAddition).booleanValue();
  } // setIsLocalAddition

} // QualifierHandler
