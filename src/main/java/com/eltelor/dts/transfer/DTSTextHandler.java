package com.eltelor.dts.transfer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler of the elements that only hold text (roleMod, roleGroup, propertyValue, ...): it
 * leaves an entry whose value is the element's text on the stack, for the enclosing element's
 * handler to pop.
 */
public class DTSTextHandler extends DTSSaxHandler {

    private StringBuffer value = new StringBuffer();

    public void characters(char[] ch, int start, int length) throws SAXException {
        value.append(ch, start, length);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
        value.setLength(0);
        stack.push(new SaxEntry(localName, null, "Start"));
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        SaxEntry entry = (SaxEntry) stack.peek();
        entry.value = value.toString();
        entry.mode = "End";
        value.setLength(0);
    }
}
