package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogNavContext;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
* <P>
* OntylogNavContextHandler is a SAX (Simple API for XML) handler that
* maps a SAX event to the corresponding Java object(s).
* It matches the SAX startElement/endElement events to SAX startElement/endElement
* handler, and invokes corresponding callback handler that
* receives a callback when a parser has detected some
* portion of data for an element to set in Entry object types.
*
* The fully assembled objects are used 
* to create the OntylogConcept[]/OntylogConcept 
* by looping over collection object to trap
* end event.
* </P>
*/
public class OntylogNavContextHandler extends DTSSaxHandler {
    /**
     * Element that opens a navigation context. Its children must leave, in document order, the
     * focus concept, the direct subconcepts and the direct superconcepts on the stack.
     */
    static final String HANDLER_NAME = "navContext"; 

    

    /**
     * Constructor
     */
    public OntylogNavContextHandler() {
        handlerName = HANDLER_NAME;

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/result/navresult.dtd",
            com.eltelor.dts.dtd.result.DTD.class,
            "navresult.dtd");          

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/property.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "property.dtd");          

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/roletype.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "roletype.dtd");          

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/dtsconcept.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "dtsconcept.dtd");  

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/associationtype.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "associationtype.dtd");          

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
            com.eltelor.dts.dtd.result.DTD.class,
            "dtsconceptresult.dtd");          

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/term.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "term.dtd");          

    }

    /** handles call backs from HandlerFactory */
    protected void init() {
        // empty
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#characters(char, int, int)
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException {
        currentHandler.characters(ch, start, length);
    }
    
      /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(
        String namespaceURI,
        String localName,
        String qName,
        Attributes attributes)
        throws SAXException {

        if (localName.equals(HANDLER_NAME)) {
            // The marker gets no value at start. endElement stores the built context in it.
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
            
        // The base class runs first, so the children's entries are on the stack when the branch
        // below pops them.
        super.endElement(namespaceURI, localName, qName);


        if (localName.equals(HANDLER_NAME)) {
            // The three children are popped last-first: superconcepts on top, then subconcepts,
            // then the focus. Any other order, or a missing child, makes the casts throw
            // ClassCastException.
            OntylogConcept[] directSups =
                (OntylogConcept[]) ((SaxEntry) stack.pop()).value;
            OntylogConcept[] directSubs =
                (OntylogConcept[]) ((SaxEntry) stack.pop()).value;
            OntylogConcept focus = (OntylogConcept) ((SaxEntry) stack.pop()).value;
            // The navContext marker stays on the stack; only its value is replaced by the context.
            targetObject = new OntylogNavContext(focus, directSubs, directSups);
            ((SaxEntry) stack.peek()).value = targetObject;
        } else {
            DTSHandlerFactory.getHandler(localName).endElement(
                namespaceURI,
                localName,
                qName);
        }
    }



    
    //================================
    // Utilities
    //================================
       /**

     * Processes the XML data and returns an Object.
     * 
     * @param   xmlData                          data to be processed
     * @return                                   an OntylogNavContext, cast to an OntylogNavContext
     * @exception XMLException thrown if parser finds grammatical errors in xmlData
     */
    static public Object getObject(String xmlData) throws XMLException {
          
        return getObject(xmlData, HANDLER_NAME);
    }
    
 
     /**
     * main() used for debugging
     */
    static public void main(String[] args) throws Exception {            
            
        // Needs the file path in args[0]. Lines are joined with no separator, so line breaks are
        // dropped.
        BufferedReader r =
            new BufferedReader(
                new InputStreamReader(new FileInputStream(args[0])));

        String line;
        String xmlData = "";
        while ((line = r.readLine()) != null) {
            xmlData = xmlData + line;       
        }
        r.close();
        System.out.println(xmlData);
        OntylogNavContext nav = (OntylogNavContext) getObject(xmlData);
        OntylogConcept[] subs = nav.getDirectSubs();
        for (int i=0; i< subs.length; i++) {
            System.out.println("Subs: " + subs[i]);
        }
        subs = nav.getDirectSups();
        for (int i=0; i< subs.length; i++) {
            System.out.println("Sups: " + subs[i]);
        }
        OntylogConceptHandler.printConcept(nav.getFocus());
    }

}
