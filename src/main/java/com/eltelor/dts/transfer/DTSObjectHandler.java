package com.eltelor.dts.transfer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler of the elements that only name a DTS object by its attributes (superconcept,
 * subconcept, definedParent): it leaves a DTSObjectEntry on the stack.
 */
public class DTSObjectHandler extends DTSSaxHandler {

    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
        SaxEntry entry = new SaxEntry(localName, null, "Start");
        entry.value = dtsObjectEntry = new DTSObjectEntry();
        stack.push(entry);
        processSelf(uri, localName, qName, attributes);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        ((SaxEntry) stack.peek()).mode = "End";
    }
}
