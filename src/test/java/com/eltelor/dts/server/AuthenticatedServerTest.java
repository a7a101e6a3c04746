/*
 * Checks that the authenticated server logs users in and limits writes by the permissions
 * UserManager stored, and that DTSUsers reads the same tables. database seeds namespaces 5 and 6,
 * user alice with permission on 5 and bob with none. One test sends addTerm requests to a running
 * term server and drives a separate AdminClient process to reload the users; the other queries
 * DTSUsers directly.
 */
package com.eltelor.dts.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.admin.AdminClient;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.db.UserManager;
import com.eltelor.testutil.TestDb;
import com.eltelor.testutil.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The authenticated server: DTSUsers reads the users and permissions UserManager made; each query
 * runs with its user's permissions.
 */
public class AuthenticatedServerTest {

    /** Users alice (may write namespace 5) and bob (no permission), made with UserManager. */
    static ConnectionParams database() throws Exception {
        ConnectionParams p = TestDb.freshParams();
        Connection c = SQL.getConnection(p);
        Statement st = c.createStatement();
        // Both namespaces are writeable, so a refusal can only come from the user's permissions.
        st.executeUpdate("insert into dts_namespace (id, name, is_writeable) values (5, 'five', 'T')");
        st.executeUpdate("insert into dts_namespace (id, name, is_writeable) values (6, 'six', 'T')");
        st.close();
        // The tables must be created before users and permissions are added on the same
        // connection.
        UserManager um = new UserManager(false);
        um.setConnection(c);
        um.createUserTable();
        um.createPermissionTable();
        um.addUser("alice", "alicepw");
        um.addPermission("alice", "5");
        um.addUser("bob", "bobpw");
        return p;
    }

    /**
     * Returns "added " plus the name, or the exception message joined to its deepest cause's
     * message, so a check can find a server message however deeply it was wrapped.
     */
    static String addTerm(ServerConnection conn, String name, int ns) {
        try {
            Term t = TermQuery.createInstance(conn).addTerm(new Term(name, ns));
            return t == null ? "null" : "added " + t.getName();
        }
        catch (Exception e) {
            Throwable c = e;
            while (c.getCause() != null) {
                c = c.getCause();
            }
            return e.getMessage() + " / " + c.getMessage();
        }
    }

    static String adminClient(String... args) throws Exception {
        // The class path surefire sets for tests is used when present, else this JVM's own, so the
        // child process finds AdminClient.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String[] cmd = new String[4 + args.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = cp;
        cmd[3] = AdminClient.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Error output is merged into standard output; closing the child's input gives it end of
        // stream, and all output is read before waiting for it to exit.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        p.waitFor();
        return out.toString();
    }

    @Test
    public void queriesRunWithTheirUsersPermissions() throws Exception {
        ConnectionParams p = database();
        Properties settings = new Properties();
        settings.setProperty("authenticated", "true");
        // The "authenticated" setting makes the server check credentials and permissions.
        try (TestServer ts = TestServer.start(p, new String[][] {{"DTS:012", "com.eltelor.dts.server.TermServer"}}, settings)) {
            assertEquals("added heart", addTerm(ts.connect("alice", "alicepw"), "heart", 5));
            assertTrue(addTerm(ts.connect("alice", "alicepw"), "lung", 6).contains("User alice has no permission to modify namespace 6"));
            assertTrue(addTerm(ts.connect("bob", "bobpw"), "liver", 5).contains("User bob has no permission to modify namespace 5"));
            // A wrong password fails at logon, before any permission check.
            assertTrue(addTerm(ts.connect("alice", "wrong"), "kidney", 5).contains("Users[alice] logon failure."));
            // An unauthenticated connection is refused outright by an authenticated server.
            assertTrue(addTerm(ts.connect(), "kidney", 5).contains("Server requires a secure socket connection for communication."));

            // a user added while the server runs is known after AdminClient -resetusers
            Connection c = SQL.getConnection(p);
            UserManager um = new UserManager(false);
            um.setConnection(c);
            um.addUser("carol", "carolpw");
            um.addPermission("carol", "6");
            c.close();
            // carol exists in the table but the running server has not reloaded its users, so her
            // logon still fails.
            assertTrue(addTerm(ts.connect("carol", "carolpw"), "spleen", 6).contains("logon failure"));
            String port = Integer.toString(ts.getPort());
            // AdminClient takes host and port, then -ss with alice's credentials, then the
            // command; -resetusers makes the server reread its users.
            String out = adminClient(ts.getHost(), port, "-ss", "-user", "alice", "-pass", "alicepw", "-resetusers");
            assertTrue(out.contains("Users table reset successful"), out);
            assertEquals("added spleen", addTerm(ts.connect("carol", "carolpw"), "spleen", 6));

            out = adminClient(ts.getHost(), port, "-ss", "-user", "alice", "-pass", "alicepw", "-ping");
            assertTrue(out.contains("Ping Server: "), out);
        }
    }

    @Test
    public void permissionsPerUser() throws Exception {
        ConnectionParams p = database();
        DTSUsers users = new DTSUsers();
        // init must follow setConnection, as it reads the users and permissions through that
        // connection.
        users.setConnection(SQL.getConnection(p));
        users.init();
        assertTrue(users.isAuthorized("alice", "alicepw"));
        assertFalse(users.isAuthorized("alice", "bobpw"));
        assertFalse(users.isAuthorized("nobody", "x"));
        DTSPermission alice = (DTSPermission) users.getPermissions("alice");
        assertEquals(DTSUsers.WRITE_ACCESS_TYPE, alice.getAccessType());
        // Namespace ids come back as strings in a Vector, here the single "5" granted to alice.
        assertEquals(new Vector(java.util.Arrays.asList(new String[] {"5"})), alice.getNamespaceIds());
        // bob exists without permissions and gets read access; an unknown user gets invalid
        // access.
        assertEquals(DTSUsers.READ_ACCESS_TYPE, ((DTSPermission) users.getPermissions("bob")).getAccessType());
        assertEquals(DTSUsers.INVALID_ACCESS_TYPE, ((DTSPermission) users.getPermissions("nobody")).getAccessType());
    }
}
