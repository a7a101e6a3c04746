package com.eltelor.dts.transfer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
* SaxHandler defined to set the attribute associated with
* the inner element of an OntylogConcept.
* This handler is used to set the primitive value
* for this concept in the built Stack.
*/
public class PrimitiveHandler extends DTSSaxHandler {
    static final String HANDLER_NAME = "primitive"; 
    
    /**
     * Text of the current primitive element. It builds up across calls and is cleared when the
     * element ends.
     */
    private StringBuffer value = new StringBuffer();

    /**
     * Constructor
     */
    public PrimitiveHandler() {
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
            com.eltelor.dts.dtd.result.DTD.class,
            "dtsconceptresult.dtd");
    }
    

    /**
     * Call back handler that gets a value for primitive.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may split an element's text over several calls, so each piece is appended.
        String temp = new String(ch, start, length);
        value.append(temp); 
    }
        
    
    /**
     * Handles startElement callbacks from Java XML parser.
     * @param namespaceURI  string
     * @param localName  string
     * @param qName  string
     * @exception SAXException
     */
    public void startElement(
        String namespaceURI,
        String localName,
        String qName,
        Attributes attributes)
        throws SAXException {
            
        if (localName.equals(HANDLER_NAME)) {
                SaxEntry entry = new SaxEntry(localName, null, "Start");
                stack.push(entry);
                processSelf(namespaceURI, localName, qName, attributes);
        } else {
            delegateEvent(namespaceURI, localName, qName, attributes);
        }
    }
    
    
    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
        super.endElement(namespaceURI, localName, qName);  
        if (localName.equals(HANDLER_NAME)) {
            // The marker stays on the stack holding the raw text, whitespace included, for
            // OntylogConceptHandler to read when the concept closes.
            SaxEntry entry = (SaxEntry) stack.peek();
            entry.value = value.toString();
            entry.mode = "End";
            // Clearing here keeps the next primitive element from starting with this text.
            value.setLength(0);
        } else {
            DTSHandlerFactory.getHandler(localName).endElement(namespaceURI, localName, qName);
        }
    }
    


}
