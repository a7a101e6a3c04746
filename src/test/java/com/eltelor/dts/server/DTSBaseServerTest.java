/*
 * Tests DTSBaseServer's retry and connection handling through a one-server QueryServerPool that
 * creates FlakyServer instances. FlakyServer counts every handled request in static fields and, as
 * the test sets beforehand, throws a serialization failure or closes its own database connection
 * before handing the request to the real handling. Each test sends ping requests and checks the
 * replies, the call count and the pool's database connection count.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.apelonserver.server.QueryServerPool;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.testutil.TestDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The request processing rules of DTSBaseServer, on a pool of real server instances. */
public class DTSBaseServerTest
{
    /**
     * A ping request; a successful reply ends with "<true/>".
     */
    static final String PING = XML.createProlog("ping", "http://eltelor.com/dtd/dts/query/ping.dtd") + "<ping>true</ping>";

    /** A server whose next requests fail as the test says, before the real handling. */
    public static class FlakyServer extends DTSBaseServer
    {
        /**
         * Static because the pool creates the server from its class, so tests can reach these
         * values only this way; serializationFailures counts down and closeConnection resets after
         * one use.
         */
        static int serializationFailures;
        static boolean closeConnection;
        static int calls;

        protected BasicDb db() throws SQLException
        {
            return db;
        }

        protected void initDbs(Connection connection)
        {
            db = new BasicDb(connection);
        }

        protected String handleRequest(String requestType, Element request, DTSPermission permission) throws Exception
        {
            calls++;
            if (serializationFailures > 0) {
                serializationFailures--;
                // The SQLException carries SQL state 72000 and vendor code 8177, thrown before any
                // real handling.
                throw new SQLException("ORA-08177: can't serialize access for this transaction", "72000", 8177);
            }
            if (closeConnection) {
                closeConnection = false;
                // Closing the server's own connection makes the real handling that follows fail on
                // a bad connection.
                conn.close();
            }
            return super.handleRequest(requestType, request, permission);
        }
    }

    static QueryServerPool pool() throws Exception
    {
        QueryServerPool pool = new QueryServerPool();
        pool.setQueryServer(FlakyServer.class);
        pool.setApplicationArgs(new String[0]);
        pool.setConnectionArgs(TestDb.params());
        // With one pooled server every request reaches the same instance; calls is reset so each
        // test counts from zero.
        pool.setMaxPoolSize(1);
        FlakyServer.calls = 0;
        return pool;
    }

    @Test
    void aSerializationFailureIsRetriedOnce() throws Exception
    {
        QueryServerPool pool = pool();
        FlakyServer.serializationFailures = 1;
        assertTrue(pool.executeQuery(PING, null).endsWith("<true/>"));
        // One failure then a successful retry makes two calls.
        assertEquals(2, FlakyServer.calls);

        // Two failures exhaust the single retry: two more calls bring the total to 4 and the error
        // reaches the reply.
        FlakyServer.serializationFailures = 2;
        String reply = pool.executeQuery(PING, null);
        assertTrue(reply.startsWith(ErrorMarshaller.ERROR_START) && reply.contains("ORA-08177"), reply);
        assertEquals(4, FlakyServer.calls);
        // A serialization failure leaves the server and its connection in the pool.
        assertEquals(1, pool.getDbConnCount());
        pool.shutDown();
    }

    @Test
    void aBadConnectionMarksTheServerInvalidAndThePoolDropsIt() throws Exception
    {
        QueryServerPool pool = pool();
        assertTrue(pool.executeQuery(PING, null).endsWith("<true/>"));
        assertEquals(1, pool.getDbConnCount());

        FlakyServer.closeConnection = true;
        String reply = pool.executeQuery(PING, null);
        assertTrue(reply.startsWith(ErrorMarshaller.ERROR_START), reply);
        // The bad connection drops the server, so the count falls to 0, and the next ping succeeds
        // on a new one.
        assertEquals(0, pool.getDbConnCount());

        assertTrue(pool.executeQuery(PING, null).endsWith("<true/>"));
        pool.shutDown();
    }
}
