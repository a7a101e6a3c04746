/*
 * Imports two licenses into a fresh database, starts a test server that hands DTS:019 payloads to
 * DTSCommonServer, and checks its replies to ping, license queries, DTSRequest messages and bad
 * queries. The server, the connection and the stored licenses are created once in start and shared
 * by every test until stop closes them. query sends an XML prolog and a body, license adds the
 * license DTD and the error check, and request sends a serialized DTSRequest and unwraps the
 * response value.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.xml.RedirEntityRes;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.db.LicenseImporter;
import com.eltelor.dts.transfer.CommonResultHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.sql.Connection;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DTSCommonServer (DTS:019) on the running server. */
class DTSCommonServerTest
{
    /**
     * Prefix put before every payload; the server table in start binds this same string to
     * DTSCommonServer, so both must agree for a request to reach it.
     */
    static final String HEADER = "DTS:019";
    static TestServer server;
    static ServerConnectionSocket conn;

    @BeforeAll
    static void start() throws Exception
    {
        ConnectionParams params = TestDb.freshParams();
        Connection c = SQL.getConnection(params);
        LicenseImporter importer = new LicenseImporter(false);
        importer.setConnection(c);
        // The angle brackets and ampersand check that markup characters survive the XML round
        // trip, since the test compares the exact text.
        importer.importLicense("Terms of <seven> & more", 7);
        importer.importLicense("Terms of nine", 9);
        // The import connection is closed before the server starts; the server opens its own
        // connections from the same params.
        c.close();
        server = TestServer.start(params, new String[][] {{HEADER, DTSCommonServer.class.getName()}});
        conn = server.connect();
    }

    @AfterAll
    static void stop() throws Exception
    {
        conn.close();
        server.stop();
    }

    static String query(String root, String dtd, String body) throws Exception
    {
        return conn.executeQueryRemote(HEADER + XML.createProlog(root, dtd) + body);
    }

    static String license(String body) throws Exception
    {
        // The root element name is cut from the body, from after the '<' up to the first space or,
        // without a space, the first '/'. "<getLicense namespaceId=\"7\"/>" has its space at 11,
        // giving "getLicense"; "<getAllLicenses/>" has its '/' at 15, giving "getAllLicenses".
        String root = body.substring(1, body.indexOf(' ') > 0 ? body.indexOf(' ') : body.indexOf('/'));
        // The license DTD is named for every root here, including the getRootConcepts body of the
        // last test.
        String reply = query(root, "http://eltelor.com/dtd/dts/query/license.dtd", body);
        // An error reply is turned into the EltelorException that the failure tests catch, so
        // those tests see the server's message.
        new ErrorMarshaller().assertNotError(reply);
        return reply;
    }

    static Object request(DTSRequest req) throws Exception
    {
        String reply = conn.executeQueryRemote(HEADER + req.toXML());
        new ErrorMarshaller().assertNotError(reply);
        return DTSResponse.getResponse(reply).getValue();
    }

    @Test
    void pingAsksTheDatabase() throws Exception
    {
        String reply = query("ping", "http://eltelor.com/dtd/dts/query/ping.dtd", "<ping>true</ping>");
        RedirEntityRes res = new RedirEntityRes("http://eltelor.com/dtd/dts/result/commonresult.dtd",
                                                com.eltelor.dts.dtd.result.DTD.class, "commonresult.dtd");
        // The resolver maps the result DTD URL to the bundled copy for the parse; the answer is
        // the document element's tag name.
        assertEquals("true", XML.parse(reply, res, true).getDocumentElement().getTagName());
    }

    @Test
    void licensesComeBackAsImported() throws Exception
    {
        assertEquals("Terms of <seven> & more", CommonResultHandler.getObject(license("<getLicense namespaceId=\"7\"/>")));
        // Namespace 8 has no license, so the result is null rather than an error.
        assertNull(CommonResultHandler.getObject(license("<getLicense namespaceId=\"8\"/>")));

        Object[] all = (Object[]) CommonResultHandler.getObject(license("<getAllLicenses/>"));
        assertEquals(2, all.length);
        // Each entry is an id string and its text; index 1 holding namespace 9 means the license
        // for 7 comes first.
        assertArrayEquals(new String[] {"9", "Terms of nine"}, (String[]) all[1]);
    }

    @Test
    void dtsRequestsAnswerSchemaVersionAndRequestIds() throws Exception
    {
        DTSRequest req = new DTSRequest();
        req.setRequestType("getSchemaVersion");
        req.setParameter("schemaName", "dts");
        assertEquals("3.4", request(req));

        req = new DTSRequest();
        req.setRequestType("generateRequestId");
        Long first = (Long) request(req);
        Long id = (Long) request(req);
        // The same request object is sent twice, and the second id must be larger than the first.
        assertTrue(id.longValue() > first.longValue());

        req = new DTSRequest();
        req.setRequestType("fetchStatus");
        req.setParameter("requestId", id);
        // The status asked for is that of the id just generated.
        assertEquals("Working..", request(req));

        // Only the type changes, so the cancel request keeps the requestId parameter set above.
        req.setRequestType("cancelRequest");
        assertEquals(Boolean.FALSE, request(req));

        DTSRequest other = new DTSRequest();
        other.setRequestType("classifyByNamespaceId");
        EltelorException e = assertThrows(EltelorException.class, () -> request(other));
        // A type this server does not handle comes back as an error with this exact message.
        assertEquals("Request Type classifyByNamespaceId is not supported", e.getMessage());
    }

    @Test
    void anInvalidQueryIsRefusedWithTheParsersMessage() throws Exception
    {
        EltelorException e = assertThrows(EltelorException.class, () -> license("<getLicense bogus=\"1\"/>"));
        // The undeclared attribute fails DTD validation, and the parser's own message reaches the
        // client.
        assertTrue(e.getMessage().contains("Attribute \"bogus\" must be declared for element type \"getLicense\""),
                   e.getMessage());
    }

    @Test
    void aQueryTypeTheServerLacksIsUnrecognized() throws Exception
    {
        EltelorException e = assertThrows(EltelorException.class, () -> license("<getRootConcepts/>"));
        assertTrue(e.getMessage().contains("Unrecognized query type: getRootConcepts"), e.getMessage());
    }
}
