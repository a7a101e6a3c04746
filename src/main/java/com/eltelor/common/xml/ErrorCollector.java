package com.eltelor.common.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Collects the errors of a parse, so that the caller decides after the parse. Warnings are ignored;
 * a fatal error is collected and stops the parse.
 */
public class ErrorCollector implements ErrorHandler {
    private List exceptions = new ArrayList();

    public void warning(SAXParseException e) {
    }

    public void error(SAXParseException e) {
        exceptions.add(e);
    }

    public void fatalError(SAXParseException e) throws SAXException {
        exceptions.add(e);
        throw e;
    }

    public boolean hasExceptions() {
        return !exceptions.isEmpty();
    }

    public SAXParseException firstException() {
        return exceptions.isEmpty() ? null : (SAXParseException) exceptions.get(0);
    }
}
