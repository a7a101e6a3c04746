/*
 * Round-trips DTSRequest and DTSResponse through their XML form and checks that the values come
 * back equal: requests from a parsed, validated Document, and responses both from plain text and
 * from such a Document. The parse helper validates (the true flag) with a RedirEntityRes built
 * from the DTD URI, an anchor class and a DTD file name. The last test hands getRequest a
 * parameter holding a class outside the accepted value types and expects the read to fail.
 */
package com.eltelor.dts.util;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.common.xml.RedirEntityRes;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.common.DTSTransferObject;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.transform.TransformerException;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class DTSRequestTest
{
    private static Document parse(String xml, String uri, Class anchor, String file) throws Exception
    {
        return XML.parse(xml, new RedirEntityRes(uri, anchor, file), true);
    }

    @Test
    void requestValuesComeBackFromAValidatedDocument() throws Exception
    {
        ArrayList names = new ArrayList();
        // The names hold &, < and > and the CDATA end marker ]]>; the equality check shows toXML
        // wrote them so that they parse back unchanged.
        names.add("a & <b>");
        names.add("]]>");
        HashMap map = new HashMap();
        map.put("k", new Integer(3));
        DTSRequest req = new DTSRequest();
        req.setRequestType("fetchStatus");
        req.setParameter("requestId", new Long(42));
        req.setParameter("names", names);
        req.setParameter("map", map);
        // The int array is compared with assertArrayEquals because arrays compare by identity
        // under equals.
        req.setParameter("ids", new int[] {1, 2});
        req.setParameter("concept", new DTSTransferObject(7, "C7", "heart", 3));

        // The request is checked against ping.dtd, and its root element must be processDTSRequest.
        Document doc = parse(req.toXML(), DTSRequest.DTD_URI, com.eltelor.dts.dtd.query.DTD.class, "ping.dtd");
        assertEquals("processDTSRequest", XML.getQueryType(doc));
        DTSRequest back = DTSRequest.getRequest(doc);

        assertEquals("fetchStatus", back.getRequestType());
        assertEquals(new Long(42), back.getParameter("requestId"));
        assertEquals(names, back.getParameter("names"));
        assertEquals(map, back.getParameter("map"));
        assertArrayEquals(new int[] {1, 2}, (int[]) back.getParameter("ids"));
        DTSTransferObject c = (DTSTransferObject) back.getParameter("concept");
        assertEquals("7 C7 heart 3", c.getId() + " " + c.getCode() + " " + c.getName() + " " + c.getNamespaceId());
        // A parameter that was never set reads back as null.
        assertNull(back.getParameter("absent"));
    }

    @Test
    void responseValueComesBackFromTextAndFromAValidatedDocument() throws Exception
    {
        DTSResponse res = new DTSResponse();
        // The null array element must survive the round trip as null.
        res.setValue(new DTSTransferObject[] {new DTSTransferObject(1, "A", "one", 2), null});
        String xml = res.toXML();

        DTSTransferObject[] fromText = (DTSTransferObject[]) DTSResponse.getResponse(xml).getValue();
        assertEquals("one", fromText[0].getName());
        assertNull(fromText[1]);

        Document doc = parse(xml, DTSResponse.DTD_URI, com.eltelor.dts.dtd.result.DTD.class, "commonresult.dtd");
        assertEquals(2, ((Object[]) DTSResponse.getResponse(doc).getValue()).length);

        // A null value also round-trips to null.
        res.setValue(null);
        assertNull(DTSResponse.getResponse(res.toXML()).getValue());
    }

    @Test
    void valuesOtherThanTheProtocolTypesAreRefused() throws Exception
    {
        // The parameter's CDATA holds a java element describing a java.lang.ProcessBuilder. The
        // parse runs with no resolver and without validation (false), so the refusal must come
        // from getRequest, which throws TransformerException naming the class.
        String xml = "<processDTSRequest requestType=\"x\"><parameter name=\"p\"><![CDATA["
            + "<java><object class=\"java.lang.ProcessBuilder\"><array class=\"java.lang.String\" length=\"1\">"
            + "<void index=\"0\"><string>true</string></void></array><void method=\"start\"/></object></java>"
            + "]]></parameter></processDTSRequest>";
        TransformerException e = assertThrows(TransformerException.class,
                () -> DTSRequest.getRequest(XML.parse(xml, null, false)));
        assertTrue(e.getMessage().contains("java.lang.ProcessBuilder"), e.getMessage());
    }
}
