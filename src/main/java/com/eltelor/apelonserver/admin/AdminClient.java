/*
 * A command-line administration client for an EltelorServer that turns arguments into flags, opens
 * one connection and sends a fixed series of admin queries. The constructor loads the log
 * configuration and then parses the arguments into boolean flags, exiting with status 1 after
 * showing help when they are malformed. initAdminClient opens a plain or secure socket and then
 * sets the admin query header that BasicQuery requires before any query. main then runs ping,
 * status, shutdown and reset-users in that order, each gated by its flag. Every server request
 * goes through execute, which wraps the inherited executeQueryNoParse and reduces failures to null
 * or "0".
 */
package com.eltelor.apelonserver.admin;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
  *
  * AdminClient is meant to administer EltelorServer
  * by a simple prompt w.r.t. keywords in command lines.
  *
  */
public class AdminClient extends BasicQuery implements Administrator {

    /**
     * These flags are set only by parseArgs and read by the display methods that main calls.
     */
    private boolean ping = false;
    private boolean status = false;
    private boolean shutdownAll = false ;
    private boolean  noPrompt = false ;
    private boolean resetUsers = false ;

    /**
     * Remains null until initAdminClient succeeds, and stays null if opening the connection fails.
     */
    private ServerConnection srvr_conn = null;

    private String host = null;
    private int port = 0;

    private String username;
    private String password;
    private boolean secureSocket = false;

    /**
     * Static so that main can read it after initAdminClient; it is true only when a connection
     * object was built without an EltelorException.
     */
    static boolean connected = false;

    private String log_config_file = "adminclientlog.xml" ;

    /** Construct a LogConfigLoader */
    private LogConfigLoader logCfgLoader() {
        // The class object is looked up by name once and cached in the static adminClientClass,
        // then passed with the current directory and the log file name to the loader.
        return new LogConfigLoader(".", log_config_file,  adminClientClass == null ? (adminClientClass = loadClassByName("com.eltelor.apelonserver.admin.AdminClient")) : adminClientClass);
    }

    /**
     * Exceptions from closing are logged, not thrown, so main still reaches its System.exit(0).
     */
    public void close() {
      try {
        srvr_conn.close();
      }
      catch(Exception e) {
          Categories.dataClient().error("Exception: ", e);
      }
    }

    /**
     * Logging is configured before the argument checks so that the help text goes through that
     * configuration; any malformed command line ends the JVM here with status 1.
     */
    public AdminClient(String[] args) {

        // Load up custom log4j configuration properties.
        logCfgLoader().loadDefault();

        // if user ask for help
        if (args.length == 1 && args[0].equals( "-?" ) ) {
            displayHelp();
            System.exit(1);
        }

        if (args.length < 2) { // if command line malformed
            displayHelp();
            System.exit(1);
        }

        parseArgs( args );
    }

    private void initBasicQuery() {
        // With the ADMIN header, executeQueryNoParse skips its error-marshaller check, so error
        // replies reach execute as raw text.
        super.setVersion( ADMIN );
    }

    public void initAdminClient() throws Exception {
        try {
            if( !secureSocket ) {
                srvr_conn = new ServerConnectionSocket(host, port);
            }
            else {
                srvr_conn = new ServerConnectionSecureSocket(host, port, username, password);
            }
            // Reached only if the connection constructor returned normally; on an EltelorException
            // connected stays false and main runs no commands.
            connected = true;
        }
        catch(EltelorException ae) {
            Categories.dataClient().error("EltelorException: ", ae);
        }

        // Runs even when the connection failed; without a header, executeQueryNoParse throws "Call
        // to setVersion never made".
        initBasicQuery();

    }

    /**
    * Returns the connection opened by initAdminClient.
    */
    protected ServerConnection getServerConnection() {
        // BasicQuery calls this for every query it sends.
        return srvr_conn;
    }

    public static void main(String[] args){

      try{
        AdminClient ac = new AdminClient(args);
        ac.initAdminClient();

        if(connected) {
            ac.displayPing();
            ac.displayStatus();
            ac.displayShutdown();
            ac.displayResetUsers();
            ac.close();
        }
      }
      catch(Exception e) {
        // The error is logged and the JVM is shut down with status 1.
        Categories.dataClient().error("Exception: ", e);
        System.exit(1);
      }
      // Reached only when main's try block completes normally.
      System.exit(0);
    }

    private void displayPing() {
        if (ping) {
            try {
                // Any exception is logged here rather than thrown, so the later status, shutdown
                // and reset steps still run.
                Categories.dataClient().info("Ping Server: " + srvr_conn.ping() );
            }
            catch(Exception e) {
                Categories.dataClient().error("Exception: ", e);
            }
        }
    }

    private void displayStatus() {
        if( status ) {
            int actThreadCount, actDbConnCount, currThreadCount,  clientConnectionsSize;

            actThreadCount = getActiveThreadCount();
            actDbConnCount = getActiveDbConnCount();
            currThreadCount = getCurrThreadCount();
            clientConnectionsSize = getClientConnectionsSize();

             // Each count is a separate server request that yields 0 on any failure, so if the
             // server does not respond all four are 0 and nothing is logged.
             if( (actThreadCount + actDbConnCount + currThreadCount + clientConnectionsSize) > 0) {
                Categories.dataClient().info(
                    "Active thread count is " + actThreadCount);
                Categories.dataClient().info(
                    "Active database connection count is " + actDbConnCount);
                Categories.dataClient().info(
                    "Current number of threads " + currThreadCount);
                Categories.dataClient().info(
                    "Client connection size is " + clientConnectionsSize + "\n");
             }
        }
    }

    private void displayResetUsers() {
        if( resetUsers ) {
            resetUsers();
        }
    }

    private void displayUserPassRequired() {
        Categories.dataClient().info("When Using SecureSocket a user/pass is required\n\n");
    }

    private void displayShutdown() {

        try {
            String answer = null;
            // The comparison is exact and case-sensitive: "yes" or "y" shuts down, "no" logs a
            // message, and any other answer, including "YES" or null at end of input, does
            // nothing.
            if( shutdownAll) {
                if( !noPrompt ) {
                    Categories.dataClient().info("WARNING: this shutdown command will shut down all servers including admin server.Once you shut down, you can't restart any server" +
                                                 "through admin server.\n" +
                                                 "Do you still want to shut down? Enter yes or no.");
                    BufferedReader input= new BufferedReader(new InputStreamReader(System.in));
                    answer = input.readLine();
               }
                if( ( noPrompt ) || ( ("yes".equals(answer)) || ("y".equals(answer)) ))  {
                    shutdown();
                 }
                else if("no".equals(answer))
                    Categories.dataClient().info("servers keep running!\n");
            }
        } catch( IOException e ) {
            Categories.dataClient().error("IO error from keyboard input");
        }
    }

    private void displayHelp() {
        Categories.dataClient().info("Usage: host port [OPTIONS.. ]\n\n");
        Categories.dataClient().info("Connects to an EltelorServer at a given host on a port \n");
        Categories.dataClient().info("-? this message " +
                             "-ping  returns a timestamp indicating the server is alive\n" +
                             "-status " +
                             "returns stats indicating thread counts, active " +
                             "DB connections, etc..\n" +
                             "-ss   use secure socket connection, requires next two options.\n" +
                             "-user user authorized to talk to server\n" +
                             "-pass user password\n" +
                             "-shutdown [-noprompt] -- shut down the server  completely. By default " +
                             "shutdown will prompt a user to confirm shutdown. " +
                             "To avoid prompt, " +
                             "-shutdown -noprompt should be used\n" +
                             "-resetusers ask the server to reload users tables");
        try {
            Categories.dataClient().info("-----");
            Categories.dataClient().info("Hit enter to terminate.");
            // Blocks until one byte arrives; if reading throws, the error is logged and the method
            // returns, leaving the caller's own System.exit(1) to end the JVM.
            System.in.read();
            System.exit(1);
        } catch (Exception e) {
            Categories.dataClient().error("Exception: ", e);
            Categories.dataClient().error(e.getMessage());
        }
    }

    private void parseArgs(String[] args) {
        // The constructor has already ensured at least two arguments.
        host = args[0];
        // A non-numeric port throws NumberFormatException out of the constructor. main catches it
        // and exits with 1.
        port = Integer.parseInt(args[1]);

        // Only a bare "host port" enables the defaults; for example "h 4000 -ss -user a -pass b"
        // connects securely but sets no command flag, so main sends no query.
        if (args.length == 2) { // default display ping/status info.
            ping = true;
            status = true;
            return;
        }

        // display whatever required; the value after -user/-pass is examined again as an option
        for (int i = 2; i < args.length; i++) {
            // Unrecognised options are ignored, and for a repeated -user or -pass the last value
            // wins.
            String option = args[i];
            if (option.equals("-user")) {
                username = args[i + 1];
            } else if (option.equals("-pass")) {
                password = args[i + 1];
            } else if (option.equals("-ss")) {
                secureSocket = true;
            } else if (option.equals("-?")) {
                displayHelp();
                System.exit(1);
            } else if (option.equals("-ping")) {
                ping = true;
            } else if (option.equals("-status")) {
                status = true;
            } else if (option.equals("-shutdown")) {
                shutdownAll = true;
            } else if (option.equals("-noprompt")) {
                noPrompt = true;
            } else if (option.equals("-resetusers")) {
                resetUsers = true;
            }
        }
        // Validation runs after the loop, so -ss, -user and -pass may appear in any order.
        if (!isValidArgs()) {
            displayHelp();
            System.exit(1);
        }
    }

    /**
     * Only the secure-socket credentials are checked; -noprompt without -shutdown is accepted and
     * has no effect.
     */
    private boolean isValidArgs() {
        if( secureSocket ) {
            if( (username == null) || (password == null) ) {
                displayUserPassRequired();
                return false;
            }
        }
        return true;
    }

    /**
     * A null reply, an error page (reported by execute as "0") and a non-numeric reply that makes
     * the Integer constructor throw all give 0. For example, "12" gives 12. The other count
     * methods below follow the same pattern.
     */
    public int getActiveDbConnCount() {
        int activeDbConn = 0;
        String result;
        try {
            result = execute("getactdbconn");
            if (!isServerResponding(result)) {
                return 0;
            }
            activeDbConn = (new Integer(result)).intValue();
        } catch (Exception e) {
            Categories.dataClient().error("Exception", e);
            activeDbConn = 0;
        }
        return activeDbConn;
    }

    /**
     * Because the ADMIN header bypasses the error marshaller, this method does the error detection
     * itself and returns null when talking to the server fails.
     */
    private String execute(String query) {
        try {
            String output = executeQueryNoParse(query);
            if (output == null) {
                return null;
            }

            // A response starting with '<' is an error page rather than a value.
            if (output.startsWith("<")) {
                // A reply such as "<...logon failure...>" gets the password hint; any other reply
                // starting with '<' gets a generic message.
                if (output.indexOf("logon failure") != -1) {
                    Categories.dataClient().error(query + " : User logon failure. " + "Check password and try again");
                } else {
                    Categories.dataClient().error("Request failed");
                }
                // "0" parses to 0 in the count methods and matches no "okay" check, so those
                // callers log no success.
                return "0";
            }

            return output;

        } catch (EltelorException ae) {
            Categories.dataClient().error("Problem talking to the server");
            return null;
        }
    }

    public int getActiveThreadCount() {
        int actThreads = 0;
        String result;
        try {
            result = execute("getactthreads");
            if (!isServerResponding(result)) {
                return 0;
            }
           actThreads = (new Integer(result)).intValue();
        } catch (Exception e) {
            Categories.dataClient().error("Exception", e);
            actThreads = 0;
        }
        return actThreads;
    }

    public int getClientConnectionsSize() {
        int clientConnectionsSize = 0;
        String result;
        try {
            result = execute("getclientssize");
            if (!isServerResponding(result)) {
                return 0;
            }
           clientConnectionsSize = (new Integer(result)).intValue();
        } catch (Exception e) {
            Categories.dataClient().error("Exception", e);
            clientConnectionsSize = 0;
        }
        return clientConnectionsSize;
    }

    public int getCurrThreadCount() {
        int currThreadCount = 0;
        String result;
        try {
            result = execute("getcurrthreadcount");
            if (!isServerResponding(result)) {
                return 0;
            }
            currThreadCount = (new Integer(result)).intValue();
        } catch (Exception e) {
            Categories.dataClient().error("Exception", e);
            currThreadCount = 0;
        }
        return currThreadCount;
    }

    public void shutdown() {
        String result;
        try {
            result = execute("shutdown");
            if (!isServerResponding(result)) {
                Categories.dataClient().info("shutdown failed");
            } else if (result.equalsIgnoreCase("okay")) {
                Categories.dataClient().info("shutdown server successful");
            }
        } catch (Exception e) {
            Categories.dataClient().error("Exception", e);
        }
    }

    public void setEnableLogging( boolean enable ) {
        // not implemented currently
    }

    public void disableDB() {
        String result;
        try {
            result = execute("disabledb");
            if (!isServerResponding(result)) {
                return;
            }
            // Only an exact "okay" logs success; any other reply is silent.
            if (result.equals("okay")) {
               Categories.dataClient().info("database disable successful");
            }
        } catch (Exception e) {
            Categories.dataClient().error("Exception", e);
        }
    }

    public void enableDB() {
        String result;
        try {
            result = execute("enabledb");
            if (!isServerResponding(result)) {
                return;
            }
            if (result.equals("okay")) {
                Categories.dataClient().info("database enable successful");
            }
        } catch (Exception e) {
            Categories.dataClient().error("Exception", e);
        }
    }

    public void resetUsers() {
        String result;
        try {
            result = execute("resetusers");
            if (!isServerResponding(result)) {
                return;
            }
            if (result.equals("okay")) {
                Categories.dataClient().info("Users table reset successful");
            }
        } catch (Exception e) {
            Categories.dataClient().error("Exception", e);
        }
    }

    /**
     * Only null counts as not responding, so an error page reported as "0" still counts as a
     * reply.
     */
    private boolean isServerResponding(String result) {
        if( result == null ) {
            Categories.dataClient().error("The server is not responding");
            return false;
        }
        return true;
    }

    /** Cached class reference for this class. */
    static Class adminClientClass;

    // Method to emulate the behavior of the Foo.class method, but have it work
    // properly when compiled using javac.
    static Class loadClassByName(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, an Error that the catch (Exception)
            // blocks in main and the constructor path do not catch.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
