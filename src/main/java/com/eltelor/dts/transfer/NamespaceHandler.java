/*
 * Turns namespace, content-version and authority XML into client objects by acting as a SAX
 * handler. Each wrapper or record element starts a fresh DTSObjectEntry and hands its attributes
 * to processSelf, while the set-methods store per-record fields in instance state. On a record's
 * end tag the collected values become a Namespace, ContentVersion or Authority, which is pushed on
 * the inherited stack. A closing plural wrapper then drains the whole stack into a typed array in
 * document order, and that array becomes targetObject. The static getters run a parse and put an
 * empty array in place of a null result, and main runs the parser against a file.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.ContentVersion;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.dtd.common.DTD;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Namespace XML parser.
 */
public class NamespaceHandler extends DTSSaxHandler {
    /**
     * Element names that close a single record; HANDLER_NAME is also the name the static getters
     * pass to the inherited two-argument getObject.
     */
    static final String HANDLER_NAME = "namespace";
    static final String VERSION_HANDLER_NAME = "contentversion";
    static final String AUTHORITY_HANDLER_NAME = "authority";

    /**
     * Per-record values written by the set-methods and read when a record's end tag builds its
     * object.
     */
    private NamespaceType namespaceType;
    private boolean isWritable;
    private char referencedBy;
    private String authorityDesc;
    private int authorityId;
    private boolean local;
    private char semanticType;
    /**
     * -1 means no linked namespace; endElement restores it after each namespace so the value does
     * not carry into the next record.
     */
    private int linkedNSId = -1;
    private Date date;

    /**
     * Created per instance in the constructor with the pattern yyyy-MM-dd; only setReleaseDate
     * uses it.
     */
    private DateFormat format;

    /**
     * Adds the namespace and namespace-result DTD URLs to the resolver's catalog, each paired with
     * a class and a resource name, before any parsing.
     */
    public NamespaceHandler() {
        handlerName = HANDLER_NAME;
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/namespace.dtd", DTD.class, "namespace.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/result/namespaceresult.dtd", com.eltelor.dts.dtd.result.DTD.class,
                "namespaceresult.dtd");
        format = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Keeps only the first character; an empty value throws StringIndexOutOfBoundsException.
     */
    public void setReferencedBy(String value) {
        referencedBy = value.charAt(0);
    }

    public void setAuthorityDesc(String value) {
        authorityDesc = value;
    }

    /**
     * Writes the same field as setAuthorityDesc, so whichever of the two runs last supplies the
     * authority description.
     */
    public void setDescription(String value) {
        authorityDesc = value;
    }

    /**
     * Integer.parseInt throws NumberFormatException for empty or non-numeric text.
     */
    public void setAuthorityId(String value) {
        authorityId = Integer.parseInt(value);
    }

    /**
     * Only the exact string "T" gives true; "t", "true" or any other text gives false.
     */
    public void setLocal(String value) {
        local = value.equals("T");
    }

    public void setSemanticType(String value) {
        semanticType = value.charAt(0);
    }

    /**
     * Only the first character is examined, so "O" and "Ontylog" both map to ONTYLOG.
     */
    public void setType(String value) throws IllegalArgumentException {
        namespaceType = getNamespaceType(value.charAt(0));
    }

    /**
     * Matching is case-sensitive: any character other than O, T, C or E, lowercase 'o' included,
     * throws IllegalArgumentException.
     */
    private NamespaceType getNamespaceType(char ch) throws IllegalArgumentException {
        if (ch == 'O')
            return NamespaceType.ONTYLOG;
        if (ch == 'T')
            return NamespaceType.THESAURUS;
        if (ch == 'C')
            return NamespaceType.CONNECTION;
        if (ch == 'E')
            return NamespaceType.ONTYLOG_EXTENSION;

        throw new IllegalArgumentException("Invalid namespace type character code:  " + ch);
    }

    public void setWritable(String value) {
        isWritable = value.equals("T");
    }

    public void setLinkedNSId(String value) {
        linkedNSId = Integer.parseInt(value);
    }
    
    /**
     * Text the yyyy-MM-dd format can't read throws ParseException; SimpleDateFormat is lenient by
     * default, so a field out of range, such as month 13, rolls over instead of failing.
     */
    public void setReleaseDate(String value) throws ParseException{
    	date = format.parse(value);
    }

    /**
     * Each wrapper or record element resets dtsObjectEntry before processSelf so that the name, id
     * and code of an earlier record are not reused; every other element goes to delegateEvent.
     */
    public void startElement(String uri, String name, String qname, Attributes atts) throws SAXException {
        if (name.equals("namespaces") || name.equals("contentversions") || name.equals("authorities")
                || name.equals(HANDLER_NAME) || name.equals(VERSION_HANDLER_NAME) || name.equals(AUTHORITY_HANDLER_NAME)) {
            super.dtsObjectEntry = new DTSObjectEntry();
            processSelf(uri, name, qname, atts);
        }
        else
            delegateEvent(uri, name, qname, atts);
    }

    public void endElement(String uri, String name, String qname) throws SAXException {
        super.endElement(uri, name, qname);

        // The plural branches treat every entry on the stack as a record of the wrapper's type,
        // because they drain the whole stack and cast each entry.
        int i = stack.size();

        // Clears the result and returns early, so nothing is pushed for a null element.
        if (name.equals("null")) {
            targetObject = null;
            return;
        }
        else if (name.equals("namespaces")) {
            Namespace[] namespaces = new Namespace[i];

            // Fills from the highest index down: with records A, B and C pushed in that order, i
            // starts at 3, C goes to index 2, B to 1 and A to 0, which keeps document order.
            while (i > 0) {
                namespaces[i - 1] = (Namespace) stack.pop();
                i--;
            }

            targetObject = namespaces;

        }
        else if (name.equals("contentversions")) {
            ContentVersion[] contentVersions = new ContentVersion[i];

            while (i > 0) {
                contentVersions[i - 1] = (ContentVersion) stack.pop();
                i--;
            }

            targetObject = contentVersions;

        }
        else if (name.equals("authorities")) {
            Authority[] authoritys = new Authority[i];

            while (i > 0) {
                authoritys[i - 1] = (Authority) stack.pop();
                i--;
            }

            targetObject = authoritys;

        }
        else if (name.equals(HANDLER_NAME)) {
            // Combines the entry's name, id and code with the authority fields and flags that the
            // set-methods stored during this record.
            targetObject = new Namespace(super.dtsObjectEntry.name, super.dtsObjectEntry.id,
                    super.dtsObjectEntry.code, new Authority(authorityDesc, authorityId), namespaceType,
                    linkedNSId, isWritable, local);
            linkedNSId = -1; // reset linkedNS Id
        }
        else if (name.equals(VERSION_HANDLER_NAME)) {
            // Takes namespaceId from the object entry and the release date last parsed by
            // setReleaseDate.
            targetObject = new ContentVersion(super.dtsObjectEntry.name, super.dtsObjectEntry.id,
                    super.dtsObjectEntry.code, super.dtsObjectEntry.namespaceId, date);
        }
        else if (name.equals(AUTHORITY_HANDLER_NAME)) {
            // The authority id comes from the object entry; authorityId only feeds the Authority
            // nested inside a Namespace.
            targetObject = new Authority(authorityDesc, super.dtsObjectEntry.id);
        }

        // Both single records and finished arrays are pushed, so after a drain the wrapper's array
        // is the only entry on the stack.
        stack.push(targetObject);
    }

    /*
     * static getters for namespace, contentversion, and authority
     */

    public static Object getObject(String xmlSource) throws XMLException {
        // Returns whatever the inherited parse yields, null included.
        return getObject(xmlSource, HANDLER_NAME);
    }

    /**
     * A null result becomes an empty Namespace array so callers can iterate without a null check.
     */
    public static Object getObjects(String xmlSource) throws XMLException {
        Object o = getObject(xmlSource, HANDLER_NAME);
        if (o == null)
            return new Namespace[0];
        return o;
    }

    /**
     * A null result becomes an empty Authority array.
     */
    public static Object getAuthorities(String xmlSource) throws XMLException {
        Object o = getObject(xmlSource, HANDLER_NAME);
        if (o == null)
            return new Authority[0];
        return o;
    }

    /**
     * A null result becomes an empty ContentVersion array.
     */
    public static Object getContentVersions(String xmlSource) throws XMLException {
        Object o = getObject(xmlSource, HANDLER_NAME);
        if (o == null)
            return new ContentVersion[0];
        return o;
    }

    /**
     * Picks the record kind from the file-name suffix; any name that ends in neither namespace.xml
     * nor contentversion.xml is read as authorities.
     */
    public static void main(String[] args) throws Exception {

        String recordName = ""; //namespace, version, or authority

        if (args[0].endsWith("namespace.xml"))
            recordName = "namespace";
        else if (args[0].endsWith("contentversion.xml"))
            recordName = "contentversion";
        else
            recordName = "authority";

        FileInputStream fis = new FileInputStream(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(fis));

        String line = null;
        String xmlStr = new String("");
        Object result = null;

        // readLine drops line terminators, so the lines are joined with no separator.
        while ((line = in.readLine()) != null) {
            xmlStr = xmlStr + line;
        }
        in.close();

        System.out.println(xmlStr);

        long startTime = System.currentTimeMillis();
        result = getObject(xmlStr);
        long endTime = System.currentTimeMillis();

        System.out.println("Time: " + (endTime - startTime));

        // Casts the result to the array type chosen from the suffix; a null result throws
        // NullPointerException when its length is read.
        if (recordName.equals("namespace")) {
            Namespace[] namespaces = (Namespace[]) result;
            for (int i = 0; i < namespaces.length; i++)
                System.out.println("namespace: " + namespaces[i]);
        }
        else if (recordName.equals("contentversion")) {
            ContentVersion[] versions = (ContentVersion[]) result;
            for (int i = 0; i < versions.length; i++)
                System.out.println("version: " + versions[i]);
        }
        else {
            Authority[] authoritys = (Authority[]) result;
            for (int i = 0; i < authoritys.length; i++)
                System.out.println("authority: " + authoritys[i]);
        }
    }

}
