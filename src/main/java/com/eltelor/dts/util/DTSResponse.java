/*
 * Carries one Java value across the wire as java.beans XML text inside a CDATA section of a
 * dtsResponse document. toXML encodes the value, and getResponse reverses the steps: it parses the
 * document text without loading its DTD, takes the root's text and decodes it. Before any
 * decoding, each element of the beans text is checked against fixed lists of tags, classes and
 * methods, and anything else is refused. DTSRequest uses the same encode and decode for its
 * parameter values.
 */
package com.eltelor.dts.util;

import com.eltelor.common.xml.XML;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The answer to a DTSRequest: one Java value, as java.beans XML text in a CDATA section of a
 * &lt;dtsResponse&gt; document that names result/commonresult.dtd.
 */
public class DTSResponse
{
    public static final String ROOT = "dtsResponse";
    public static final String DTD_URI = "http://eltelor.com/dtd/dts/result/commonresult.dtd";

    private Object value;

    public DTSResponse()
    {
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * The response document text.
     */
    public String toXML() throws IOException
    {
        // The CDATA section keeps the encoded XML as plain text, so getTextContent on the root
        // gives it back unchanged.
        return XML.createProlog(ROOT, DTD_URI) + XML.asStartTag(ROOT) + XML.asCdata(encode(value)) + XML.asEndTag(ROOT);
    }

    /**
     * Reads a response from its document.
     */
    public static DTSResponse getResponse(Document doc) throws TransformerException, IOException
    {
        Element root = doc.getDocumentElement();
        if (!ROOT.equals(root.getTagName())) {
            throw new TransformerException("Not a " + ROOT + " document: " + root.getTagName());
        }
        DTSResponse response = new DTSResponse();
        // getTextContent joins every text node under the root, CDATA included, into the single
        // string that decode expects.
        response.setValue(decode(root.getTextContent()));
        return response;
    }

    /**
     * Reads a response from its document text.
     */
    public static DTSResponse getResponse(String xml) throws TransformerException, IOException
    {
        Document doc;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // the DTD is not needed to read the value
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            doc = builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new TransformerException("Unable to read response: " + e.getMessage(), e);
        }
        return getResponse(doc);
    }

    /**
     * The java.beans XML text of a value.
     */
    static String encode(Object value) throws IOException
    {
        // XMLEncoder reports failures to its listener instead of throwing them; only the first is
        // kept, and it is held in an array so the anonymous class can set it.
        final Exception[] failure = new Exception[1];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.setExceptionListener(new ExceptionListener() {
            public void exceptionThrown(Exception e) {
                if (failure[0] == null) {
                    failure[0] = e;
                }
            }
        });
        encoder.writeObject(value);
        // Closing finishes and flushes the document, so it must come before the bytes are read.
        encoder.close();
        if (failure[0] != null) {
            IOException ioe = new IOException("Unable to encode " + value.getClass().getName() + ": " + failure[0]);
            ioe.initCause(failure[0]);
            throw ioe;
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * The value of java.beans XML text.
     */
    static Object decode(String text) throws TransformerException, IOException
    {
        // The check runs before the decoder is made, so XMLDecoder never reads text that holds an
        // element outside the allowed lists.
        checkBeansXml(text);
        final Exception[] failure = new Exception[1];
        // Trimming removes the whitespace around the CDATA content; class names are resolved with
        // this class's loader.
        XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(text.trim().getBytes("UTF-8")),
                null,
                new ExceptionListener() {
                    public void exceptionThrown(Exception e) {
                        if (failure[0] == null) {
                            failure[0] = e;
                        }
                    }
                },
                DTSResponse.class.getClassLoader());
        Object value;
        try {
            value = decoder.readObject();
        } catch (RuntimeException e) {
            // A runtime exception from readObject is wrapped, and the finally block closes the
            // decoder on both paths.
            throw new TransformerException("Unable to decode value: " + e, e);
        } finally {
            decoder.close();
        }
        // An error given only to the listener still fails the call, even when readObject returned
        // a value.
        if (failure[0] != null) {
            throw new TransformerException("Unable to decode value: " + failure[0], failure[0]);
        }
        return value;
    }

    /**
     * java.beans XML can call any method of any class: only what XMLEncoder writes for the value
     * types of the protocol is let through to the decoder.
     */
    private static void checkBeansXml(String text) throws TransformerException
    {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A DOCTYPE in the value text makes the parse fail; a parser that lacks this feature
            // throws from setFeature, which ends in the same catch.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text.trim())));
        } catch (Exception e) {
            throw new TransformerException("Unable to decode value: " + e.getMessage(), e);
        }
        // The "*" pattern matches every element, the root included.
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String cls = e.getAttribute("class");
            String method = e.getAttribute("method");
            // An element is refused when its tag is not listed, when its class is neither a value
            // class nor the root java class="java.beans.XMLDecoder" that XMLEncoder writes, or
            // when its method is not listed. For example, void method="add" passes and void
            // method="remove" fails.
            if (!ELEMENTS.contains(e.getTagName())
                || (e.hasAttribute("class") && !isValueClass(cls)
                    && !(e.getTagName().equals("java") && cls.equals("java.beans.XMLDecoder")))
                || (e.hasAttribute("method") && !METHODS.contains(method))) {
                throw new TransformerException("Value not allowed: <" + e.getTagName() + " class=\"" + cls
                                               + "\" method=\"" + method + "\">");
            }
        }
    }

    private static boolean isValueClass(String cls)
    {
        // A name under the value package passes only without '$': com.eltelor.dts.common.A passes,
        // com.eltelor.dts.common.A$B fails.
        return VALUE_CLASSES.contains(cls)
            || (cls.startsWith(VALUE_PACKAGE) && cls.indexOf('$') < 0);
    }

    private static final String VALUE_PACKAGE = "com.eltelor.dts.common.";
    private static final List ELEMENTS = Arrays.asList(new String[] {
        "java", "object", "void", "array", "null", "string", "boolean", "byte", "char", "short",
        "int", "long", "float", "double"});
    private static final List METHODS = Arrays.asList(new String[] {"add", "put", "set", "get"});
    /**
     * The primitive names let arrays of primitives through, which are written as, for example,
     * array class="int".
     */
    private static final List VALUE_CLASSES = Arrays.asList(new String[] {
        "java.lang.Object", "java.lang.String", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character",
        "java.lang.Short", "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double",
        "java.util.ArrayList", "java.util.LinkedList", "java.util.Vector", "java.util.HashMap",
        "java.util.Hashtable", "java.util.LinkedHashMap", "java.util.TreeMap", "java.util.HashSet",
        "java.util.TreeSet", "java.util.Date", "int", "long", "boolean", "short", "byte", "char",
        "float", "double"});

}
