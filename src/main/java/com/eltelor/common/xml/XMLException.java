package com.eltelor.common.xml;

import com.eltelor.common.NestingException;

import org.w3c.dom.Element;

/**
 * An XML document could not be built, parsed or handled.
 */
public class XMLException extends NestingException {

    public XMLException(String message, Exception cause) {
        super(message, cause);
    }

    public XMLException(String message) {
        super(message);
    }

    /**
     * The message names the element being handled.
     */
    public XMLException(Element element, Exception cause) {
        super("error in element <" + (element == null ? "null" : element.getTagName()) + ">", cause);
    }
}
