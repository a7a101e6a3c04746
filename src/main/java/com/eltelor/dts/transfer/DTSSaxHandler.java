package com.eltelor.dts.transfer;

import com.eltelor.common.xml.RedirEntityRes;
import com.eltelor.common.xml.XMLException;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers that turn a DTS result document into client objects.
 * <p>
 * One parse: {@link #getObject(String, String)} takes the handler the factory has for the given
 * name as the document's ContentHandler (its resolver resolves the DTDs; the parse validates, so
 * whitespace between elements never reaches <code>characters</code>). Every start tag reaches that
 * top handler. An element it does not handle itself is passed on with {@link #delegateEvent},
 * which makes the factory's handler for that element name the current handler (the one that gets
 * the element's text) and calls its <code>startElement</code>. End tags are passed on the same way
 * by the subclasses. All handlers of one parse share one <code>stack</code>: a handler pushes a
 * {@link SaxEntry} (mode "Start") when its element starts, and on its end pops the entries its
 * children left above it, builds its object and leaves its entry with the object and mode "End".
 * The result is the top handler's <code>targetObject</code>.
 * <p>
 * {@link #processSelf} calls <code>set&lt;Attribute&gt;(String)</code> for each attribute of the
 * element that the handler has a public setter for; name, id, code and namespaceId are set here
 * into <code>dtsObjectEntry</code>.
 */
public class DTSSaxHandler extends DefaultHandler {

    /** Name of the element this handler was last asked to handle. */
    protected String handlerName;

    /** DTD catalog of this handler, used when it is the top handler of a parse. */
    protected RedirEntityRes resolver = new RedirEntityRes();
    {
        // any answer may be a common result (<null/>, <true/>, booleans) under commonresult.dtd
        resolver.addToCatalog("http://eltelor.com/dtd/dts/result/commonresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "commonresult.dtd");
    }

    /** Stack shared by all handlers of one parse (set by DTSHandlerFactory). */
    protected Stack stack = new Stack();

    /** The object built from the document. */
    protected Object targetObject;

    /** Handler of the element started last; it gets the character data. */
    protected DTSSaxHandler currentHandler;

    /** Entry that the common attribute setters write into. */
    protected DTSObjectEntry dtsObjectEntry;

    public DTSSaxHandler() {
    }

    /**
     * Called by the factory when it creates the handler for a parse.
     */
    protected void init() {
    }

    /**
     * Sets the attributes of the element on this handler, each through its public
     * set&lt;Name&gt;(String); attributes without a setter are skipped.
     */
    protected void processSelf(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            String att = attributes.getLocalName(i);
            if (att == null || att.length() == 0) {
                att = attributes.getQName(i);
            }
            String setter = "set" + Character.toUpperCase(att.charAt(0)) + att.substring(1);
            Method m;
            try {
                m = getClass().getMethod(setter, new Class[] {String.class});
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                m.invoke(this, new Object[] {attributes.getValue(i)});
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                throw new SAXException("Bad value of " + att + " in " + localName + ": " + t,
                                       t instanceof Exception ? (Exception) t : e);
            } catch (IllegalAccessException e) {
                throw new SAXException(e);
            }
        }
    }

    /**
     * Passes the start of an element to the factory's handler for it, which becomes the current
     * handler.
     */
    protected void delegateEvent(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
        DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
        handlerName = localName;
        currentHandler = handler;
        if (handler == this) {
            processSelf(uri, localName, qName, attributes);
        } else {
            handler.startElement(uri, localName, qName, attributes);
        }
    }

    /**
     * Closes a list element: pops the entries above the entry named name, and leaves that entry
     * with an array (of emptyArray's type, in document order) of their values, marked "End".
     */
    protected void endElements(String name, Object[] emptyArray) {
        List objectList = new ArrayList();

        SaxEntry se = (SaxEntry) stack.pop();
        while (!se.name.equals(name)) {
            objectList.add(se.value);
            se = (SaxEntry) stack.pop();
        }
        Collections.reverse(objectList);

        targetObject = objectList.toArray(emptyArray);
        se.value = targetObject;
        se.mode = "End";
        stack.push(se);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentHandler != null && currentHandler != this) {
            currentHandler.characters(ch, start, length);
        }
    }

    /** A document that breaks its DTD is refused. */
    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    public void setName(String name) {
        if (dtsObjectEntry != null) {
            dtsObjectEntry.name = name;
        }
    }

    public void setId(String id) {
        if (dtsObjectEntry != null) {
            dtsObjectEntry.id = Integer.parseInt(id);
        }
    }

    public void setCode(String code) {
        if (dtsObjectEntry != null) {
            dtsObjectEntry.code = code;
        }
    }

    public void setNamespaceId(String namespaceId) {
        if (dtsObjectEntry != null) {
            dtsObjectEntry.namespaceId = Integer.parseInt(namespaceId);
        }
    }

    /**
     * Parses the document with the factory's handler for handlerName as top handler and returns
     * the object it built.
     *
     * @exception XMLException if the document cannot be parsed or breaks its DTD
     */
    public static Object getObject(String xml, String handlerName) throws XMLException {
        DTSHandlerFactory.beginParse();
        try {
            DTSSaxHandler handler = DTSHandlerFactory.getHandler(handlerName);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.setEntityResolver(handler.resolver);
            reader.parse(new InputSource(new StringReader(xml)));
            return handler.targetObject;
        } catch (Exception e) {
            throw new XMLException("Unable to read " + handlerName + " result: " + e.getMessage(), e);
        } finally {
            DTSHandlerFactory.endParse();
        }
    }

    /**
     * An entry of the shared stack: the element name, the object built for it and "Start" or
     * "End".
     */
    protected static class SaxEntry {
        String name;
        Object value;
        String mode;

        public SaxEntry(String name, Object value, String mode) {
            this.name = name;
            this.value = value;
            this.mode = mode;
        }
    }

    /**
     * The common attributes of a DTS object element.
     */
    protected static class DTSObjectEntry {
        String name;
        int id;
        String code;
        int namespaceId;

        public DTSObjectEntry() {
        }
    }
}
