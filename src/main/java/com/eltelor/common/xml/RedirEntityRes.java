package com.eltelor.common.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DTD catalog: a system id is redirected to a resource next to an anchor class. A system id on the
 * network that is not in the catalog is refused, so that no parse ever goes to the network.
 */
public class RedirEntityRes implements EntityResolver {
    private Map catalog = new HashMap();

    public RedirEntityRes() {
    }

    public RedirEntityRes(String systemId, Class anchor, String resourceName) {
        addToCatalog(systemId, anchor, resourceName);
    }

    public synchronized void addToCatalog(String systemId, Class anchor, String resourceName) {
        catalog.put(systemId, new Object[] {anchor, resourceName});
    }

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        Object[] entry;
        synchronized (this) {
            entry = (Object[]) catalog.get(systemId);
        }
        if (entry == null) {
            if (systemId != null && systemId.matches("(?i)(http|https|ftp):.*")) {
                throw new SAXException("DTD not registered: " + systemId);
            }
            return null;
        }
        java.net.URL url = ((Class) entry[0]).getResource((String) entry[1]);
        if (url == null) {
            throw new SAXException("DTD resource " + entry[1] + " not found next to " + ((Class) entry[0]).getName());
        }
        InputSource source;
        try {
            source = new InputSource(url.openStream());
        } catch (java.io.IOException e) {
            throw new SAXException("DTD resource " + entry[1] + " cannot be read: " + e.getMessage());
        }
        // the resource's own location, so that a DTD can include its neighbours by relative system ids
        source.setSystemId(url.toExternalForm());
        return source;
    }
}
