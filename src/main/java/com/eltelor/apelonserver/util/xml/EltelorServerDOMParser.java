/*
 * Keeps one validating and one non-validating factory, each created on first request by the
 * synchronized getInstance. parse builds a new DocumentBuilder for each call, locking only for the
 * factory access. It installs an entity resolver that defers to the given RedirEntityRes and
 * refuses an http DTD the resolver cannot supply. It also installs an error handler that turns
 * every error and fatal error into an exception and ignores warnings.
 */
package com.eltelor.apelonserver.util.xml;

import com.eltelor.common.xml.RedirEntityRes;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses query and result text into DOM documents, validating or not. DTDs come from the given
 * resolver; a DTD it does not know is refused rather than fetched. Safe to use from many threads.
 */
public class EltelorServerDOMParser
{
	private static EltelorServerDOMParser validatingInstance;
	private static EltelorServerDOMParser plainInstance;

	private DocumentBuilderFactory factory;

	private EltelorServerDOMParser(boolean validating)
	{
		factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validating);
		factory.setNamespaceAware(false);
	}

	public static synchronized EltelorServerDOMParser getInstance(boolean validating) throws ParserConfigurationException
	{
		if (validating) {
			if (validatingInstance == null) {
				validatingInstance = new EltelorServerDOMParser(true);
			}
			return validatingInstance;
		}
		if (plainInstance == null) {
			plainInstance = new EltelorServerDOMParser(false);
		}
		return plainInstance;
	}

	public Document parse(String xml, final RedirEntityRes resolver) throws Exception
	{
		DocumentBuilder builder;
		// Creating a builder from the shared factory is serialized. Each builder is then used by
		// this one call only.
		synchronized (factory) {
			builder = factory.newDocumentBuilder();
		}
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
				InputSource source = resolver == null ? null : resolver.resolveEntity(publicId, systemId);
				// For a non-http id the resolver may return null, and the parser then resolves the
				// entity itself.
				if (source == null && systemId != null && systemId.startsWith("http")) {
					throw new SAXException("No local copy of the DTD " + systemId);
				}
				return source;
			}
		});
		builder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			public void error(SAXParseException e) throws SAXException {
				// Rethrowing makes a validation error end the parse instead of only being
				// reported.
				throw e;
			}

			public void fatalError(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		return builder.parse(new InputSource(new StringReader(xml)));
	}
}
