package com.eltelor.dts.util;

import com.eltelor.common.xml.XML;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A request to a query server's processDTSRequest: a request type and named parameters holding
 * Java values. Each value travels as java.beans XML text in a CDATA section:
 * <pre>
 * &lt;processDTSRequest requestType="fetchStatus"&gt;
 *   &lt;parameter name="requestId"&gt;&lt;![CDATA[...]]&gt;&lt;/parameter&gt;
 * &lt;/processDTSRequest&gt;
 * </pre>
 * The document names query/ping.dtd, which every DTS query server registers.
 */
public class DTSRequest
{
    public static final String ROOT = "processDTSRequest";
    public static final String DTD_URI = "http://eltelor.com/dtd/dts/query/ping.dtd";

    private static final String REQUEST_TYPE = "requestType";
    private static final String PARAMETER = "parameter";
    private static final String NAME = "name";

    private String requestType;
    private Map parameters = new HashMap();

    public DTSRequest()
    {
    }

    public String getRequestType()
    {
        return requestType;
    }

    public void setRequestType(String requestType)
    {
        this.requestType = requestType;
    }

    public void setParameter(String name, Object value)
    {
        parameters.put(name, value);
    }

    /**
     * The value of the named parameter, or null when it is absent.
     */
    public Object getParameter(String name)
    {
        return parameters.get(name);
    }

    /**
     * The request document text.
     */
    public String toXML() throws IOException
    {
        StringBuffer buf = new StringBuffer(XML.createProlog(ROOT, DTD_URI));
        buf.append('<').append(ROOT).append(' ').append(REQUEST_TYPE).append("=\"")
           .append(DTSXMLFactory.escapeXMLAttribute(requestType)).append("\">");
        for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
            String name = (String) it.next();
            buf.append('<').append(PARAMETER).append(' ').append(NAME).append("=\"")
               .append(DTSXMLFactory.escapeXMLAttribute(name)).append("\">");
            buf.append(XML.asCdata(DTSResponse.encode(parameters.get(name))));
            XML.asEndTag(buf, PARAMETER);
        }
        XML.asEndTag(buf, ROOT);
        return buf.toString();
    }

    /**
     * Reads a request from its document.
     *
     * @throws TransformerException when the document is not a request or a value cannot be read
     */
    public static DTSRequest getRequest(Document doc) throws TransformerException, IOException
    {
        Element root = doc.getDocumentElement();
        if (!ROOT.equals(root.getTagName())) {
            throw new TransformerException("Not a " + ROOT + " document: " + root.getTagName());
        }
        DTSRequest request = new DTSRequest();
        request.setRequestType(root.getAttribute(REQUEST_TYPE));
        NodeList list = root.getElementsByTagName(PARAMETER);
        for (int i = 0; i < list.getLength(); i++) {
            Element param = (Element) list.item(i);
            request.setParameter(param.getAttribute(NAME), DTSResponse.decode(param.getTextContent()));
        }
        return request;
    }
}
