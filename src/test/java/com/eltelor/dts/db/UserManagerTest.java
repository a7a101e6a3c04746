/*
 * Exercises UserManager's console menu and its batch mode against fresh databases seeded with
 * three namespaces, two of them writeable. The menu test scripts a whole session: creating tables,
 * then adding, viewing, editing and deleting a user and permissions. It checks both the printed
 * output and the rows left in user_info and permission. The other tests feed a forbidden user name
 * through the menu, and load a user list file in batch mode twice.
 */
package com.eltelor.dts.db;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.testutil.ScriptedInput;
import com.eltelor.testutil.TestDb;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** UserManager: the console menu and the batch mode, on the Oracle stand-in. */
public class UserManagerTest {

    /**
     * Answers the open connection after inserting namespaces 1, 2 and 3; the caller closes it, and
     * uses it to check the rows UserManager writes.
     */
    static Connection namespaces(ConnectionParams p) throws Exception {
        Connection c = SQL.getConnection(p);
        Statement st = c.createStatement();
        st.executeUpdate("insert into dts_namespace (id, name, is_writeable) values (1, 'ns one', 'T')");
        st.executeUpdate("insert into dts_namespace (id, name, is_writeable) values (2, 'ns two', 'T')");
        st.executeUpdate("insert into dts_namespace (id, name, is_writeable) values (3, 'ns three', 'F')");
        st.close();
        return c;
    }

    /**
     * Prepends the eight login answers (type, user, password, host, port, instance and two blanks)
     * to the menu choices, so each scripted run starts with a login.
     */
    static String[] login(ConnectionParams p, String[] menu) {
        String[] head = {"oracle", p.getUserName(), p.getPassword(), p.getHostName(), p.getPort(), p.getInstance(), "", ""};
        String[] all = new String[head.length + menu.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(menu, 0, all, head.length, menu.length);
        return all;
    }

    /**
     * Joins the first column of every row with commas, e.g. carol,dave; no rows gives the empty
     * string.
     */
    static String query(Connection c, String sql) throws Exception {
        Statement st = c.createStatement();
        ResultSet rs = st.executeQuery(sql);
        StringBuffer b = new StringBuffer();
        while (rs.next()) {
            b.append(b.length() > 0 ? "," : "").append(rs.getString(1));
        }
        st.close();
        return b.toString();
    }

    @Test
    public void menuOptions() throws Exception {
        ConnectionParams p = TestDb.freshParams();
        Connection c = namespaces(p);
        File list = File.createTempFile("userList", ".txt");
        list.deleteOnExit();
        // The first choice 1 comes before the tables exist, so it only produces the hint asserted
        // below, and the session goes on to create the tables.
        String out = ScriptedInput.run(login(p, new String[] {
            "1",                                  // add user before the table exists
            "10", "11",                           // create USER_INFO, PERMISSION
            "1", "alice", "secret1",              // add user
            "4", "alice", "2", "1", "3",          // add permissions on namespaces 1 and 3
            "7", "1",                             // view users on screen
            "7", "2", list.getPath(),             // view users to a file
            "8",                                  // writeable namespaces
            "9", "alice",                         // alice's namespaces
            "5", "alice", "3", "2",               // edit permission 3 -> 2
            "6", "alice", "1", "yes",             // delete permission 1
            "2", "alice", "secret2",              // edit user
        }), new Runnable() {
            public void run() {
                new UserManager();
            }
        });
        assertTrue(out.contains("User table doesn't exist. Enter 10 to create user table."), out);
        assertTrue(out.contains("SUCCESS: User 'alice' added to the database"), out);
        assertTrue(out.contains("(1) alice"), out);
        // Option 8 lists the writeable namespaces in this form, and ns one is writeable.
        assertTrue(out.contains("Name - ns one,\t Id - 1"), out);
        assertTrue(out.contains("SUCCESS: Permission for 'alice' on '2' updated in the database"), out);
        assertTrue(out.contains("SUCCESS: User 'alice' updated in the database"), out);
        assertTrue(new String(Files.readAllBytes(list.toPath())).contains("(1) alice"));
        // Permissions on 1 and 3 were added, then 3 was edited to 2 and 1 was deleted, so only
        // namespace 2 is left.
        assertEquals("2", query(c, "select namespace_id from permission where user_name = 'alice'"));
        String stored = query(c, "select user_name from user_info");
        assertEquals("alice", stored);
        Statement st = c.createStatement();
        ResultSet rs = st.executeQuery("select password from user_info");
        rs.next();
        // The stored password is compared through ApelEncrypt.isEqual rather than as text; the
        // edit replaced secret1 with secret2.
        assertTrue(ApelEncrypt.isEqual(new String(rs.getBytes(1)), "secret2"));
        st.close();

        out = ScriptedInput.run(login(p, new String[] {"3", "alice", "yes"}), new Runnable() {
            public void run() {
                new UserManager();
            }
        });
        assertTrue(out.contains("SUCCESS: User 'alice' deleted from the database"), out);
        // Deleting the user also leaves no permission rows.
        assertEquals("", query(c, "select user_name from permission"));
        c.close();
    }

    @Test
    public void userNameWithForbiddenCharacterIsAskedAgain() throws Exception {
        ConnectionParams p = TestDb.freshParams();
        Connection c = namespaces(p);
        // A UserManager built with false is given the connection and creates the user table
        // directly, so the scripted add runs against an existing table.
        UserManager um = new UserManager(false);
        um.setConnection(c);
        um.createUserTable();
        String out = ScriptedInput.run(login(p, new String[] {"1", "bad~name", "bob", "pw"}), new Runnable() {
            public void run() {
                new UserManager();
            }
        });
        // bad~name is refused and the name is asked again, so the next answers, bob and pw, add
        // the single stored user.
        assertTrue(out.contains("DTS user names cannot contain the ~ character."), out);
        assertEquals("bob", query(c, "select user_name from user_info"));
        c.close();
    }

    @Test
    public void batchModeLoadsTheUserList() throws Exception {
        ConnectionParams p = TestDb.freshParams();
        Connection c = namespaces(p);
        File props = File.createTempFile("conn", ".properties");
        props.deleteOnExit();
        FileWriter w = new FileWriter(props);
        // The properties file carries the fresh database's connection fields for the -cp option.
        w.write("db.type=oracle\noracle.username=" + p.getUserName() + "\noracle.password=" + p.getPassword()
                + "\noracle.hostname=" + p.getHostName() + "\noracle.port=" + p.getPort()
                + "\noracle.instance=" + p.getInstance() + "\n");
        w.close();
        File users = File.createTempFile("users", ".xml");
        users.deleteOnExit();
        w = new FileWriter(users);
        w.write("<list>\n"
                + "  <dtsuser><username>carol</username><password>pw1</password><namespaces><int>1</int><int>9</int></namespaces></dtsuser>\n"
                + "  <dtsuser><username>dave</username><password>pw2</password><namespaces/></dtsuser>\n"
                + "</list>\n");
        w.close();
        new UserManager(new String[] {"-cp", props.getPath(), "-ul", users.getPath()});
        assertEquals("carol,dave", query(c, "select user_name from user_info order by user_name"));
        // carol lists namespaces 1 and 9 but only 1 is among those seeded, and only carol:1 is
        // stored; dave's empty list gives no rows.
        assertEquals("carol:1", query(c, "select user_name || ':' || namespace_id from permission"));
        // loading again replaces the user with the list's entry
        new UserManager(new String[] {"-cp", props.getPath(), "-ul", users.getPath()});
        assertEquals("carol:1", query(c, "select user_name || ':' || namespace_id from permission"));
        c.close();
    }
}
