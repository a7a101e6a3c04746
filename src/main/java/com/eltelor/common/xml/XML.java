/*
 * Static helpers for XML text and DOM documents, with no shared state. createProlog builds the
 * declaration and DOCTYPE text that callers put in front of a hand-built element. createString
 * serializes a DOM document and keeps its DOCTYPE. parse reads text into a DOM, optionally
 * validating, with DTD lookups going through a RedirEntityRes catalog. The tag helpers each come
 * in a String-returning form and a StringBuffer-appending form, and only the value helpers escape
 * their text.
 */
package com.eltelor.common.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Helpers that write XML text and read XML documents.
 */
public class XML {
    /**
     * Written by createProlog only when withDeclaration is true.
     */
    public static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * The XML declaration and a DOCTYPE naming the root element and its DTD.
     */
    public static String createProlog(String root, String dtdUri) {
        // For example, createProlog("q", "a.dtd") gives the declaration followed by <!DOCTYPE q
        // SYSTEM "a.dtd">.
        return createProlog(root, dtdUri, true);
    }

    /**
     * @param withDeclaration false leaves out the XML declaration, for text that is appended to
     * a document or wrapped later
     */
    public static String createProlog(String root, String dtdUri, boolean withDeclaration) {
        StringBuffer buf = new StringBuffer();
        if (withDeclaration) {
            buf.append(DECLARATION);
        }
        // Neither argument is escaped, and dtdUri goes inside the double quotes exactly as given.
        buf.append("<!DOCTYPE ").append(root).append(" SYSTEM \"").append(dtdUri).append("\">");
        return buf.toString();
    }

    /**
     * Writes the document with its DOCTYPE.
     */
    public static String createString(Document doc) throws XMLException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            DocumentType type = doc.getDoctype();
            // An identity Transformer writes no DOCTYPE unless DOCTYPE_SYSTEM is set, so the
            // system id is copied from the document; without one, the output has no DOCTYPE.
            if (type != null && type.getSystemId() != null) {
                t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, type.getSystemId());
            }
            // The writer holds characters, so this setting only decides the encoding named in the
            // written declaration.
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e) {
            // Failures to create the Transformer and failures to transform are both wrapped here.
            throw new XMLException("cannot write document", e);
        }
    }

    /**
     * The query type of a query document is its root element name.
     */
    public static String getQueryType(Document doc) {
        // Expects a document that has a root element; no null check is made.
        return doc.getDocumentElement().getTagName();
    }

    /**
     * Parses the text; with validate, any validation error is thrown.
     */
    public static Document parse(String xml, RedirEntityRes resolver, boolean validate) throws XMLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validate);
            DocumentBuilder builder = factory.newDocumentBuilder();
            if (resolver != null) {
                // Without a resolver, the parser looks up system ids by its own default means.
                builder.setEntityResolver(resolver);
            }
            // error() throws, so with validate set the first validation error ends the parse
            // instead of only being reported; warnings are dropped.
            builder.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) {
                }
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            // The input is read as characters, so the encoding named in the text's declaration
            // plays no part in decoding.
            return builder.parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e) {
            // Exceptions thrown by the handler above, as well as parser setup failures, arrive
            // here and keep their message.
            throw new XMLException("cannot parse document: " + e.getMessage(), e);
        }
    }

    public static String asStartTag(String tag) {
        return "<" + tag + ">";
    }

    public static void asStartTag(StringBuffer buf, String tag) {
        buf.append('<').append(tag).append('>');
    }

    /**
     * @param atts each entry is written as given, e.g. name="value"
     */
    public static void asStartTagWithAtts(StringBuffer buf, String tag, String[] atts) {
        buf.append('<').append(tag);
        // A null atts array writes no attributes; each entry gets one leading blank and is not
        // escaped.
        for (int i = 0; atts != null && i < atts.length; i++) {
            buf.append(' ').append(atts[i]);
        }
        buf.append('>');
    }

    public static String asEndTag(String tag) {
        return "</" + tag + ">";
    }

    public static void asEndTag(StringBuffer buf, String tag) {
        buf.append("</").append(tag).append('>');
    }

    /**
     * The value is escaped (&amp;, &lt;, &gt;).
     */
    public static String asTagValue(String tag, String value) {
        // Only the value is escaped; the tag is written as given.
        return asStartTag(tag) + escape(value) + asEndTag(tag);
    }

    public static void asTagValue(StringBuffer buf, String tag, String value) {
        asStartTag(buf, tag);
        buf.append(escape(value));
        asEndTag(buf, tag);
    }

    private static String escape(String value) {
        if (value == null) {
            // A null value gives empty content, so asTagValue("x", null) yields <x></x>.
            return "";
        }
        // & is replaced first so the entities made by the later replaces are not escaped again:
        // "a<b" becomes "a&lt;b", not "a&amp;lt;b". Quotes are left alone, so the result suits
        // element content only.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String asEmptyTag(String tag) {
        return "<" + tag + "/>";
    }

    public static void asEmptyTag(StringBuffer buf, String tag) {
        buf.append('<').append(tag).append("/>");
    }

    /**
     * A CDATA section; a "]]>" inside the text is split over two sections.
     */
    public static String asCdata(String text) {
        if (text == null) {
            text = "";
        }
        // "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as "a]]" followed by
        // ">b". None of the replaced characters is special to the regex or the replacement.
        return "<![CDATA[" + text.replaceAll("]]>", "]]]]><![CDATA[>") + "]]>";
    }
}
