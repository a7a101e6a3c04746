/*
 * Console tool that connects to a database and stores license text in the CONTENT_LICENSE table.
 * main loads logging, then creates this class by reflection. The no-argument constructor runs
 * init, which prompts for connection settings, connects and enters the getOptions menu; the menu
 * shows itself again after each choice until Exit ends the process. Adding a license asks for a
 * file name and a namespace id, keeps the id in a field, then starts a FileLoader thread that
 * reads the file and inserts it through importLicense. The boolean constructor with false skips
 * all prompting, so a caller can supply a connection through setConnection and then call
 * importLicense or deleteLicense directly.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A tool to import license into the database.
 * 
 */
public class LicenseImporter {
    /**
     * Names this class itself; main passes it to invoke, so creating it by reflection runs the
     * no-argument constructor and with it the whole interactive session.
     */
    public static String USER_MANAGER_CLASS = "com.eltelor.dts.db.LicenseImporter";
    /**
     * Default file name, used when the file prompt gets an empty line or end of input.
     */
    private String LICENSE_FILE = "license.txt";
    /**
     * The three option numbers form the range 1 to 3 that getOptions checks; changing them changes
     * both the menu text and that range test.
     */
    public static int ADD_LICENSE_OPTION = 1;
    public static int CREATE_LICENSE_TABLE_OPTION = 2;
    public static int EXIT_OPTION = 3;
    public static String TABLE_NAME = "CONTENT_LICENSE";
    public static String PROMPT = ">> ";
    /**
     * Namespace id kept as typed text; promptAddLicense sets it and the FileLoader thread parses
     * it when it runs, with "1" as the default.
     */
    private String id = "1";
    StringBuffer data = new StringBuffer();
    private Connection con = null;
    /**
     * Holds the statement last prepared by importLicense or deleteLicense; getOptions closes it
     * after each menu pass.
     */
    private PreparedStatement stmt = null;
    private ResultSet res = null;

    /**
     * Runs the full interactive session during construction; exceptions that escape init are
     * logged instead of thrown.
     */
    public LicenseImporter() {
        try {
            init();
        } catch (Exception e) {
            Categories.app().error("Caught Exception", e);
        }
    }

    /**
     * With connect false there is no prompting or connecting, and con stays null until
     * setConnection is called.
     */
    public LicenseImporter(boolean connect) {
        try {
            if (connect) {
                init();
            }
        } catch (Exception e) {
            Categories.app().error("Caught Exception", e);
        }
    }

    public static void main
    (
        String args[]
    ) 
    {
        /** Init Logging */
        LogConfigLoader lg = new LogConfigLoader("LicenseImporterLog.xml", LicenseImporter.class);
        // Logging is configured before invoke so that errors logged during the session use the
        // loaded configuration.
        lg.loadDefault();
                
        invoke(USER_MANAGER_CLASS);
    }

    public void setConnection
    (
        Connection con
    )
    {
        this.con = con;
    }
    
    static void invoke
    (
        String className
    ) 
    {
        try {
            // The new instance is discarded because all work happens inside its constructor;
            // failures that escape it are logged below.
            Class.forName(className).newInstance();        
        } catch (InstantiationException ie) {
            Categories.app().error("Caught InstantiationException", ie);
        } catch (IllegalAccessException ie2) {
            Categories.app().error("Caught IllegalAccessException", ie2);
        } catch (Exception e) {
            Categories.app().error("Caught Exception", e);
        }
    }

    private void init
    () throws Exception
    {
        try {
            // Elements 0 to 7 are read in a fixed order: user name, password, host, port,
            // instance, type, JDBC driver and URL template.
            String connArgs[] = SQL.promptFullConnectionArgsMultiPlatform();
            ConnectionParams params = new ConnectionParams();
            params.setUserName(connArgs[0]);
            params.setPassword(connArgs[1]);
            params.setHostName(connArgs[2]);
            params.setPort(connArgs[3]);
            params.setInstance(connArgs[4]);
            params.setType(connArgs[5]);
            params.setJDBCDriver(connArgs[6]);
            params.setUrlTemplate(connArgs[7]);

            con = SQL.getConnection(params);
    
            // A null connection ends the process with status 1; on success the menu starts and
            // control stays in getOptions from here on.
            if (con != null) {
                System.out.println("You are connected to " + connArgs[2] + ":" + connArgs[3] + ":" + connArgs[4]);
            } else {
                System.out.println("Could not connect to " + connArgs[2] + ":" + connArgs[3] + ":" + connArgs[4]);
                System.exit(1);
            }
            
            getOptions();
        } catch (Exception e) {System.out.println("Exception " + e.getMessage());
            System.out.println("Press Enter to continue--");
            System.in.read();
            if (con == null) {
                System.exit(1);
            }
        }
    }

    private void getConnection
    (
        String username,
        String passwd,
        String hostname,
        String port,
        String instance
    ) throws Exception
    {
        // The port text is parsed to an int, so a non-numeric port throws NumberFormatException to
        // the caller.
        con = SQL.getConnection(username, passwd, hostname, (new Integer(port)).intValue(), instance);
    }

    private void getOptions() throws Exception {
        System.out.println("");
        System.out.println("Do you want to - ");
        System.out.println("[" + ADD_LICENSE_OPTION + "] Add License, ");
        System.out.println("[" + CREATE_LICENSE_TABLE_OPTION + "] Create license table, ");
        System.out.println("[" + EXIT_OPTION + "] Exit");
        System.out.print(PROMPT);

        
        // A new reader over System.in is made on every pass, and the line read is the raw menu
        // choice.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String option = in.readLine();
        try {
			// Non-numeric input throws NumberFormatException, and the catch below then prints the
			// valid range.
			int optNum = (new Integer(option)).intValue();
            // Numbers outside 1 to 3 only print the range message; the finally block then shows
            // the menu again.
            if (optNum < ADD_LICENSE_OPTION || optNum > EXIT_OPTION) {
                System.out.println("Enter a valid number (" + ADD_LICENSE_OPTION + "-" + EXIT_OPTION + ")");
            } else {
                System.out.println("");
                if (optNum == EXIT_OPTION) {
                    if (con != null) {
                        // Closes the connection before exiting with status 0; this is how the menu
                        // loop is normally left.
                        con.close();
                    }

                    System.out.println("Exiting.");
                    System.exit(0);
                } else if (optNum == ADD_LICENSE_OPTION) {
                    promptAddLicense();
                } else if (optNum == CREATE_LICENSE_TABLE_OPTION) {
                    createLicenseTable();
                }
            }
        } catch (Exception e) {
        	// Blank exception messages are not printed, so only the range hint shows.
        	if (!e.getMessage().trim().equals("")) {
        		System.out.println("Exception : " + e.getMessage());
        	}

        	System.out.println("Enter a valid number (" + ADD_LICENSE_OPTION + "-" + EXIT_OPTION + ")");
        } finally {
            // Runs after each choice other than Exit: it closes leftover result and statement
            // objects, then calls getOptions again so the menu repeats.
            if (res != null) {
                res.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            getOptions();
        }
    }

    public void createLicenseTable() throws Exception {
        Statement s = con.createStatement();

        // An existing table is reported and left untouched, so choosing this option twice does not
        // fail.
        if (SQL.checkTableExists(con, TABLE_NAME)) {
            System.out.println("ERROR: Table '" + TABLE_NAME + "' exists!.");
        } else {
            String lobType = "LONG RAW";
            String namespaceType = "NUMBER";

            // Connections of type "sql2k" get image and numeric(38, 0) columns, and any other type
            // keeps the LONG RAW and NUMBER defaults; the quoted column names keep their upper
            // case.
            if (SQL.getConnType(con).equals("sql2k")) {
                lobType = "image";
                namespaceType = "numeric(38, 0)";
            }
            s.executeUpdate("CREATE TABLE " +
                            TABLE_NAME + "(\"NAMESPACE_ID\" " + namespaceType + " NOT NULL, " +
                                          "\"LICENSE_TEXT\" " + lobType + " NOT NULL)");

            System.out.println("SUCCESS: TABLE '" + TABLE_NAME +
                               " (NAMESPACE_ID,LICENSE_TEXT " + lobType + ")' created for users");
        }
        s.close();
    }

    private void promptAddLicense() throws Exception {
        if (con != null) {
                BufferedReader inputStreamReader = null;

                // Empty input or end of input selects license.txt.
                System.out.println("Enter the name of the license file to import [hit enter to use 'license.txt'] - ");
                System.out.print(PROMPT);
                inputStreamReader = new BufferedReader( new InputStreamReader(System.in));
                String fileName = inputStreamReader.readLine();
                if (fileName == null || fileName.equals("") || fileName.equals("\n\r")) {
                    fileName = LICENSE_FILE;
                }

                System.out.println("Enter Namespace ID for the license [Hit Enter for Default ID]");
                System.out.print(PROMPT);
                // The id goes into the field rather than being passed on, because the FileLoader
                // thread reads it later; empty input gives namespace 1.
                inputStreamReader = new BufferedReader( new InputStreamReader(System.in));
                id = inputStreamReader.readLine();
                if (id == null || id.equals("") || id.equals("\n\r")) {
                    id = "1";
                }

                try {
                      // Starts a background thread and returns at once, so the menu can reappear
                      // before the import finishes; read and insert errors are printed by that
                      // thread, not caught here.
                      importLicenseFromFile(new File(fileName));
                } catch(Exception ex) {
                      System.out.println("Error: " + ex.getMessage());
                }
        }
    }

    public void importLicense
    (
        String license,
        int namespaceId
    ) throws Exception
    {
        // Values are given in table order, NAMESPACE_ID then LICENSE_TEXT, matching the layout
        // that createLicenseTable builds.
        stmt = con.prepareStatement("INSERT INTO CONTENT_LICENSE VALUES (?,?)");
        stmt.setInt(1, namespaceId);
        // The text is encoded with the platform default charset and stored as a binary stream of
        // exactly that many bytes.
        byte[] b = license.getBytes();
        ByteArrayInputStream bInStream = new ByteArrayInputStream(b);
        stmt.setBinaryStream(2, bInStream, b.length);

        // executeUpdate returns the row count, and any count other than one prints the not-added
        // message.
        if (stmt.executeUpdate() == 1) {
            System.out.println("SUCCESS: License added to the database");
        } else {
            System.out.println("SUCCESS: License NOT added to the database");
        }

        if(bInStream != null)
            bInStream.close();
    }

    public void deleteLicense
    (
        int namespaceId
    ) throws Exception
    {
        if (con != null) {
            // Without a connection nothing is deleted and nothing is printed.
            stmt = con.prepareStatement("DELETE FROM " + TABLE_NAME + " WHERE NAMESPACE_ID = ? ");
            stmt.setInt(1, namespaceId);

            // Only a count of exactly one is reported as deleted; zero rows, and also several rows
            // sharing the id, print the not-found message.
            if (stmt.executeUpdate() == 1) {
                System.out.println("SUCCESS: License '" + namespaceId + "' deleted from the database");
            } else {
                 System.out.println("ERROR: License '" + namespaceId + "' not found in database!");
            }
        }
    }

    public void importLicenseFromFile(File file) {
        // The import runs on a separate thread, so this method returns before the license is read
        // or stored.
        FileLoader fld = new FileLoader(file);
        fld.start();
    }

    /**
     * Background reader that loads the whole file into memory and then inserts it through the
     * enclosing importLicense.
     */
    class FileLoader extends Thread {
        StringBuffer data = null;
        File file;

        FileLoader
        (
            File f
        ) 
        {
            super("File Loader Thread - " + f);
            // Priority 4 is one below Thread.NORM_PRIORITY.
            setPriority(4);
            file = f;
        }

        public void run() {
            Reader reader = null;

            try {
                data = new StringBuffer();
                reader = new FileReader(file);
                int bytesRead = -1;
                char text[] = new char[4 * 1024];
                // Reads up to 4096 characters per call and appends only the count returned, until
                // read reports -1 at end of file; FileReader decodes with the platform default
                // charset.
                while ((bytesRead = reader.read(text, 0, text.length)) != -1) {
                    String str = new String(text, 0, bytesRead);
                    data.append(str);
                }
        
                // Parses the enclosing id field at this point, so a non-numeric id raises
                // NumberFormatException, which the generic handler below prints.
                importLicense(data.toString(), (new Integer(id)).intValue());
            } catch (FileNotFoundException ee) {
                // A file that cannot be opened gets its own message instead of the raw exception
                // text.
                System.out.println("Error: Cannot read file " + file);
            } catch (Exception ee) {
                System.out.println("Error: " + ee.getMessage());
            } finally {
                try {
                    // The reader is closed whether reading succeeded or not, and a failure to
                    // close is only printed.
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    System.out.println("Error: " + e.getMessage());
                }
            }
        }
    }
}
