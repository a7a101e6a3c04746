/*
 * Runs a validating SAX parse with the subclass instance as its content, error and DTD handler, so
 * a subclass gets the parse events by overriding DefaultHandler methods; because error rethrows,
 * the first validity error ends the parse with that exception.
 */
package com.eltelor.common.xml;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of SAX handlers that read a document validated against its DTD. A validation error stops
 * the parse.
 */
public class BasicResultParser extends DefaultHandler {

    protected void parseResult(InputSource source, RedirEntityRes resolver) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        reader.setContentHandler(this);
        reader.setErrorHandler(this);
        reader.setDTDHandler(this);
        // Without a resolver, the parser resolves the DTD reference on its own.
        if (resolver != null) {
            reader.setEntityResolver(resolver);
        }
        reader.parse(source);
    }

    public void error(SAXParseException e) throws SAXException {
        throw e;
    }
}
