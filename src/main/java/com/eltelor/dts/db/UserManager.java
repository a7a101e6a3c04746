/*
 * Manages DTS user accounts and their namespace permissions, kept in the USER_INFO and PERMISSION
 * tables, either through a console menu or in one batch run from an XML user list. With no
 * arguments, main loads a logging configuration and builds a default instance by reflection. That
 * instance's init asks for connection details, connects, and then calls getOptions in an endless
 * loop. Each menu choice checks that the tables it needs exist, then runs a prompt method that
 * validates the input with isUserExist, isNamespaceExist and isPermissionExist before calling the
 * public add, edit or delete method. With arguments, the String[] constructor parses -cp and -ul,
 * connects using a properties file, loads the users and closes the connection. All database
 * methods share the con, stmt and res fields.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.PasswordMaskThread;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is for managing the current DTS users and permission, either
 * through an interactive console menu or from a user list (XML) file given on
 * the command line, creating users and permissions as specified.
 * <p>
 * To invoke from the command line, currently below arguments are supported -<br>
 * -cp <connPropFile> -ul <userListFile> -? this message
 */

public class UserManager {
	/**
	 * Fully qualified name that main passes to invoke; it must name a class with a no-argument
	 * constructor, which for this class runs the whole interactive session.
	 */
	public static String USER_MANAGER_CLASS = "com.eltelor.dts.db.UserManager";
	/**
	 * Menu numbers. getOptions accepts only values from ADD_USER_OPTION to EXIT_OPTION, so its
	 * range check depends on these being consecutive from 1 with EXIT_OPTION the largest.
	 */
	public static int ADD_USER_OPTION = 1;
	public static int EDIT_USER_OPTION = 2;
	public static int DELETE_USER_OPTION = 3;
	public static int ADD_PERMISSION_OPTION = 4;
	public static int EDIT_PERMISSION_OPTION = 5;
	public static int DELETE_PERMISSION_OPTION = 6;
	public static int VIEW_USER_OPTION = 7;
	public static int VIEW_NAMESPACE_OPTION = 8;
	public static int VIEW_USER_NAMESPACE_OPTION = 9;
	public static int CREATE_USER_TABLE_OPTION = 10;
	public static int CREATE_PERMISSION_TABLE_OPTION = 11;
	public static int EXIT_OPTION = 12;

	/**
	 * Output choices offered by viewUsersList: print the list to the console or write it to a
	 * file.
	 */
	public static int SHOW_ON_SCREEN = 1;
	public static int SAVE_IN_FILE = 2;

	/**
	 * TABLE_NAME1 holds USER_NAME and PASSWORD rows; TABLE_NAME2 holds USER_NAME and NAMESPACE_ID
	 * pairs, as built by createUserTable and createPermissionTable.
	 */
	public static String TABLE_NAME1 = "USER_INFO";
	public static String TABLE_NAME2 = "PERMISSION";
	public static String PROMPT = ">> ";

	/**
	 * Single connection used by every query. It is set by init, createConnection, setConnection or
	 * the private getConnection; most public methods do nothing while it is null.
	 */
	private Connection con = null;
	/**
	 * Shared prepared statement, assigned by the add, edit and delete methods and closed in their
	 * finally blocks; several other methods also close it if it is set.
	 */
	private PreparedStatement stmt = null;
	/**
	 * Shared result set, assigned by the view methods and closed by the finally blocks of
	 * getOptions, the view methods and the exists checks.
	 */
	private ResultSet res = null;

	/**
	 * Filled only by getConnection, keyed by user name, with the stored password at index 0 and
	 * the third column at index 1.
	 */
	private Hashtable<String, String[]> users_info = new Hashtable<String, String[]>();

	/**
	 * Paths given with -cp and -ul; they stay null when the switch is absent.
	 */
	private String connPropFile;
	private String userPropFile;

	/**
	 * init has no normal return: it loops on the menu until System.exit, so control comes back
	 * here only if init throws, and the message is printed.
	 */
	public UserManager() {
		try {
			init();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Passing false gives an instance with no connection. The caller must then call setConnection
	 * before using the public methods, which otherwise skip all work.
	 */
	public UserManager(boolean init) {
		try {
			if (init == true)
				init();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Takes the command line parameters
	 * 
	 * @param args
	 */
	public UserManager(String[] args) {

		// The order matters: parseArgs must set connPropFile and userPropFile before
		// createConnection reads the first one, and loadUsers needs the connection. cleanup runs
		// in finally, so the connection is closed whether the load succeeds or fails.
		try {
			parseArgs(args);
			createConnection();
			loadUsers();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			try {
				cleanup();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

	}

	/**
	 * Any argument at all selects batch mode; with none, the interactive menu starts.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			// Logging is set up only for the interactive path, from LicenseImporterLog.xml loaded
			// relative to LicenseImporter.
			LogConfigLoader logConfigFile = new LogConfigLoader("LicenseImporterLog.xml",
					LicenseImporter.class);
			logConfigFile.loadDefault();
			// Creating the instance through its default constructor runs init, which shows the
			// menu until the user exits.
			invoke(USER_MANAGER_CLASS);	
					
		} else {
			// The constructor does all the batch work, so the instance is not used after it
			// returns.
			UserManager userMgr = new UserManager(args);
		}
	}

	/**
	 * Lets code that already holds a connection reuse it with an instance built as
	 * UserManager(false).
	 */
	public void setConnection(Connection con) {
		this.con = con;
	}

	/*
	 * This method invokes another class. Any class being invoked should have a
	 * default constructor.
	 */
	static void invoke(String className) {
		// Requires an accessible no-argument constructor. Reflection errors and exceptions thrown
		// by the constructor are printed, not rethrown, so main simply returns.
		try {
			Class.forName(className).newInstance();
		} catch (InstantiationException ie) {
			System.out.println("InstantiationException: " + ie.getMessage());
		} catch (IllegalAccessException iae) {
			System.out.println("IllegalAccessException: " + iae.getMessage());
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/*
	 * Initializes the user manager
	 */
	private void init() throws Exception {
		try {
			// The returned array is read by position: 0 user, 1 password, 2 host, 3 port, 4
			// instance, 5 database type, 6 JDBC driver, 7 URL template.
			String[] connArgs = SQL.promptFullConnectionArgsMultiPlatform();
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

			// The connection banner is shown only when SQL.getConnection returned a connection.
			if (con != null) {
				System.out.println("You are connected to " + connArgs[2] + ":"
						+ connArgs[3] + ":" + connArgs[4]);
			}
		} catch (Exception e) {
			// On failure the message waits for Enter. The program exits with status 1 only if no
			// connection was obtained; otherwise it goes on to the menu with the existing
			// connection.
			System.out.println("Exception " + e.getMessage());
			System.out.println("Press Enter to continue --");
			System.in.read();
			if (con == null) {
				System.exit(1);
			}
		}
		// No exit from this loop except System.exit inside getOptions or an exception thrown out
		// of getOptions.
		while (true)
			getOptions();
	}

	/**
	 * Connects with separate arguments and caches every row of TABLE_NAME1 in users_info. A
	 * non-numeric port throws NumberFormatException before any connection is made, and a null
	 * connection exits with status 0.
	 */
	private void getConnection(String DBType, String username, String hostname,
			String port, String instance) throws Exception {

		con = SQL.getConnection(DBType, username, hostname, new Integer(port)
				.intValue(), instance);
		if (con != null) {
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery("SELECT * FROM " + TABLE_NAME1);

			System.out.println("");
			System.out.println("You are connected to " + hostname + ":" + port
					+ ":" + instance);

			while (rs.next()) {
				String uname = rs.getString(1);
				// The password column is read as raw bytes and turned into a String with the
				// platform default charset, matching how addUser stores it.
				String password = new String(rs.getBytes(2));
				String namespace_rights = rs.getString(3);

				String[] values = new String[2];
				values[0] = password;
				values[1] = namespace_rights;

				users_info.put(uname, values);
			}
			// Closed only after the loop finishes normally; an exception inside the loop
			// propagates before these lines run.
			if (rs != null)
				rs.close();
			if (st != null)
				st.close();
		} else {
			System.exit(0);
		}
	}

	/*
	 * This method displays the list of options.
	 */
	private void getOptions() throws Exception {
		// Prints the menu, reads one line and runs the matching action. Any exception from parsing
		// or from the action is caught here, so one bad choice never ends the session.
		System.out.println("");
		System.out.println("Do you want to - ");
		System.out.println("[" + ADD_USER_OPTION + "] Add DTS user, ");
		System.out.println("[" + EDIT_USER_OPTION + "] Edit DTS user, ");
		System.out.println("[" + DELETE_USER_OPTION + "] Delete DTS user, ");
		System.out.println("[" + ADD_PERMISSION_OPTION + "] Add permission, ");
		System.out.println("[" + EDIT_PERMISSION_OPTION
				+ "] Edit permission, ");
		System.out.println("[" + DELETE_PERMISSION_OPTION
				+ "] Delete permission, ");
		System.out.println("[" + VIEW_USER_OPTION + "] View all DTS users, ");
		System.out.println("[" + VIEW_NAMESPACE_OPTION
				+ "] View all writeable namespaces, ");
		System.out.println("[" + VIEW_USER_NAMESPACE_OPTION
				+ "] View the writeable namespaces for the specified "
				+ "DTS user, ");
		System.out.println("[" + CREATE_USER_TABLE_OPTION
				+ "] Create DTS users table, ");
		System.out.println("[" + CREATE_PERMISSION_TABLE_OPTION
				+ "] Create permission table, ");
		System.out.println("[" + EXIT_OPTION + "] Exit");
		System.out.print(PROMPT);

		// A new reader is wrapped around System.in on every call instead of being kept between
		// calls.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String result = in.readLine();
		// readLine returns null at end of input, for example when input is piped and runs out, so
		// the session closes the connection and exits with status 0 instead of looping forever.
		if (result == null) {
			if (con != null)
				con.close();

			System.out.println("Exiting.");
			System.exit(0);
		}
		try {
			// Input such as "abc" throws NumberFormatException, which the catch below turns into
			// the "Enter a valid number" hint.
			int option = (new Integer(result)).intValue();

			// Both tables are checked on every pass, before the range check, so even an
			// out-of-range number such as 13 queries the database first.
			boolean userTableExists = SQL.checkTableExists(con, UserManager.TABLE_NAME1);
			boolean permTableExists = SQL.checkTableExists(con, UserManager.TABLE_NAME2);

			// With options 1 to 12, input 0 or 13 prints "Enter a valid number (1-12)" and no
			// action runs.
			if (option < ADD_USER_OPTION || option > EXIT_OPTION) {
				System.out.println("Enter a valid number ("
						+ ADD_USER_OPTION + "-" + EXIT_OPTION + ")");
			} else {
				System.out.println("");
				if (option == VIEW_USER_OPTION) {
					if (!userTableExists) {
						System.out.println("User table doesn't exist. Enter "
								+ CREATE_USER_TABLE_OPTION
								+ " to create user table.");
					} else
						viewUsersList();
				} else if (option == VIEW_NAMESPACE_OPTION) {
					// Unlike the other views, this needs no check on USER_INFO or PERMISSION
					// because it reads only DTS_Namespace.
					viewNamespacesList();
				} else if (option == EXIT_OPTION) {
					if (con != null)
						con.close();

					System.out.println("Exiting.");
					System.exit(0);
				} else if (option == ADD_USER_OPTION) {
					if (!userTableExists) {
						System.out.println("User table doesn't exist. Enter "
								+ CREATE_USER_TABLE_OPTION
								+ " to create user table.");
					} else
						promptAddUser();
				} else if (option == EDIT_USER_OPTION) {
					if (!userTableExists) {
						System.out.println("User table doesn't exist. Enter "
								+ CREATE_USER_TABLE_OPTION
								+ " to create user table.");
					} else
						promptEditUser();
				} else if (option == DELETE_USER_OPTION) {
					if (!userTableExists) {
						System.out.println("User table doesn't exist. Enter "
								+ CREATE_USER_TABLE_OPTION
								+ " to create user table.");
					} else
						promptDeleteUser();
				} else if (option == ADD_PERMISSION_OPTION) {
					if (!permTableExists) {
						System.out.println("Permission table doesn't exist. Enter "
								+ CREATE_PERMISSION_TABLE_OPTION
								+ " to create permission table.");
					} else
						promptAddPermission();
				} else if (option == EDIT_PERMISSION_OPTION) {
					if (!permTableExists) {
						System.out.println("Permission table doesn't exist. Enter "
								+ CREATE_PERMISSION_TABLE_OPTION
								+ " to create permission table.");
					} else
						promptEditPermission();
				} else if (option == DELETE_PERMISSION_OPTION) {
					if (!permTableExists) {
						System.out.println("Permission table doesn't exist. Enter "
								+ CREATE_PERMISSION_TABLE_OPTION
								+ " to create permission table.");
					} else
						promptDeletePermission();
				} else if (option == VIEW_USER_NAMESPACE_OPTION) {
					if (!userTableExists) {
						System.out.println("User table doesn't exist. Enter "
								+ CREATE_USER_TABLE_OPTION
								+ " to create user table.");
					} else if (!permTableExists) {
						System.out.println("Permission table doesn't exist. Enter "
								+ CREATE_PERMISSION_TABLE_OPTION
								+ " to create permission table.");
					} else
						promptShowUserNamespace();
				} else if (option == CREATE_USER_TABLE_OPTION) {
					// The create options bypass the existence checks because createUserTable and
					// createPermissionTable do their own.
					createUserTable();
				} else if (option == CREATE_PERMISSION_TABLE_OPTION) {
					createPermissionTable();
				}
			}
		} catch (Exception e) {
			// Blank messages are not printed. The same hint follows whatever the failure was,
			// including database errors raised by an action.
			if (!e.getMessage().trim().equals("")) {
				System.out.println("Exception : " + e.getMessage());
			}

			System.out.println("Enter a valid number ("
					+ ADD_USER_OPTION + "-" + EXIT_OPTION + ")");

		} finally {
			// Closes whatever result set or statement the chosen action left in the shared fields.
			if (res != null)
				res.close();
			if (stmt != null)
				stmt.close();
			// init shows the menu again after every choice, including invalid input and failed
			// actions. Only the exit option or the end of input, both calling System.exit, end
			// the session.
		}
	}

	/*
	 * This method lists all the DTS users.
	 */
	public void viewUsersList() throws Exception {
		// Lists every user name in TABLE_NAME1, on screen or in a file as the user chooses. Errors
		// are rethrown to getOptions once the statements are closed.
		if (con != null) {
			Statement st = null;
			try {
				System.out
						.println("The user list will be very long if the number of user is large.");
				System.out.println("Do you want to view the list - ");
				System.out.println("[" + SHOW_ON_SCREEN + "] on the screen? ");
				System.out.println("[" + SAVE_IN_FILE + "] from a file? ");
				System.out.print(PROMPT);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						System.in));
				// Non-numeric input throws here. A number other than SHOW_ON_SCREEN or
				// SAVE_IN_FILE still runs the query but prints and writes nothing, since every
				// output branch tests for one of the two.
				int result = Integer.parseInt(in.readLine());

				String fileName = null;
				PrintWriter out = null;

				if (result == SHOW_ON_SCREEN) {
					System.out.println("*** List of DTS Users *** ");
				} else if (result == SAVE_IN_FILE) {
					System.out
							.println("Enter the file name (Hit Enter to use \"userList.txt\"), the "
									+ "file will be at Eltelor DTS\\bin\\admin");
					System.out.print(PROMPT);

					fileName = in.readLine();

					// Empty input selects admin/userList.txt relative to the working directory.
					// FileWriter replaces any existing file with that name.
					if (fileName == null || fileName.equals(""))
						fileName = "admin/userList.txt";
					out = new PrintWriter(new BufferedWriter(new FileWriter(
							fileName)));
					out.println("*** List of DTS Users *** ");
				}

				st = con.createStatement();
				// Stored in the shared res field so the finally block below, and later finally
				// blocks, can close it.
				res = st.executeQuery("SELECT USER_NAME FROM " + TABLE_NAME1);

				int i = 0;
				while (res.next()) {
					// The counter i is incremented only inside the two output branches, so it
					// counts the listed rows. Each name is read as bytes and decoded with the
					// platform default charset.
					if (result == SHOW_ON_SCREEN)
						System.out.println("(" + ++i + ") "
								+ new String(res.getBytes(1)));
					else if (result == SAVE_IN_FILE)
						out.println("(" + ++i + ") "
								+ new String(res.getBytes(1)));
				}
				// i stays 0 when the table is empty, which selects the "No DTS Users" line in the
				// chosen destination.
				if (i == 0) {
					if (result == SHOW_ON_SCREEN) {
						System.out.println("  No DTS Users in database");
					} else if (result == SAVE_IN_FILE)
						out.println("  No DTS Users in database");
				}
				if (result == SHOW_ON_SCREEN)
					System.out.println("********************* ");
				else if (result == SAVE_IN_FILE) {
					out.println("********************* ");
					out.flush();
					out.close();
					System.out.println("The user list has been written in the "
							+ "file '" + fileName + "' ");
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (res != null)
					res.close();
				if (stmt != null)
					stmt.close();
				if (st != null)
					st.close();
			}
		}
	}

	/**
	 * Prints the name and id of every DTS_Namespace row whose is_writeable flag is 'T', numbering
	 * them from 1.
	 */
	public void viewNamespacesList() throws Exception {
		if (con != null) {
			Statement st = null;
			try {
				System.out.println("*** List of All Writeable Namespaces *** ");
				st = con.createStatement();
				res = st
						.executeQuery("SELECT name, id FROM DTS_Namespace WHERE is_writeable = 'T'");

				int i = 0;
				while (res.next()) {
					String name = res.getString(1);
					int id = res.getInt(2);

					System.out.println("(" + ++i + ") Name - " + name
							+ ",\t Id - " + id);
				}
				if (i == 0) {
					System.out.println("  No Namespace is writeable in database");
				}
				System.out.println("********************* ");

			} catch (Exception e) {
				throw e;
			} finally {
				if (res != null)
					res.close();
				if (stmt != null)
					stmt.close();
				if (st != null)
					st.close();
			}
		}
	}

	/**
	 * Checks that the user exists before listing their namespaces, so an unknown name gets its own
	 * message instead of an empty list.
	 */
	private void promptShowUserNamespace() throws Exception {
		if (con != null) {
			System.out.println("Enter the user name ");
			System.out.print(PROMPT);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					System.in));
			String uname = in.readLine();

			boolean exists = isUserExist(uname);

			if (!exists) {
				System.out.println("User '" + uname
						+ "' isn't in the database.");
			} else {
				showUserNamespaces(uname);
			}
		}
	}

	/*
	 * This method shows the namespaces on which the user has permission.
	 */
	public void showUserNamespaces(String uname) throws Exception {
		// Lists the namespaces a user holds permission rows for, by joining DTS_Namespace and
		// permission on id = namespace_id. DISTINCT keeps each namespace to one line.
		if (con != null) {
			Statement st = null;
			try {
				System.out.println("*** List of Writeable Namespaces for '"
						+ uname + "' *** ");

				st = con.createStatement();
				String query = " SELECT DISTINCT name, id FROM DTS_Namespace, "
						+ "permission ";
				// The user name is passed through SQL.escapeSingleQoute before it is placed inside
				// the quoted literal, because this query is built as text rather than with
				// parameters.
				query = query + " WHERE id = namespace_id and user_name = '"
						+ SQL.escapeSingleQoute(uname) + "' ";
				res = st.executeQuery(query);

				int i = 0;
				while (res.next()) {
					String name = res.getString(1);
					int id = res.getInt(2);

					System.out.println("(" + ++i + ") Name - " + name
							+ ",\t Id - " + id);
				}
				// No joined rows means the user exists but holds no permission, as
				// promptShowUserNamespace has already confirmed the user.
				if (i == 0) {
					System.out.println("User '" + uname
							+ "' doesn't have permission to edit any namespace.");
				}
				System.out.println("********************* ");
			} catch (Exception e) {
				throw e;
			} finally {
				if (res != null)
					res.close();
				if (stmt != null)
					stmt.close();
				if (st != null)
					st.close();
			}
		}
	}

	/**
	 * Reads a name and a password and inserts them. The 32-character limit appears only in the
	 * prompt, and the name is not checked for an existing row, so a duplicate reaches the
	 * database's primary key on USER_NAME and fails there.
	 */
	private void promptAddUser() throws Exception {
		String uname;
		String passwd;
		if (con != null) {
			System.out.println("What is the DTS user's name? "
					+ "(Maximum 32 characters)");
			System.out.print(PROMPT);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					System.in));
			// getUsername asks again until the name has no '~'; getPassword below applies the same
			// rule and masks what is typed.
			uname = getUsername(in);

			System.out.println("What is the password for '" + uname + "' ? "
					+ "(Maximum 32 characters)");
			System.out.print(PROMPT);

			passwd = getPassword(in);
			addUser(uname, passwd);
		}
	}

	/**
	 * Inserts one user with the password passed through ApelEncrypt.encode. The positional VALUES
	 * (?,?) depends on the table having exactly USER_NAME then PASSWORD, as createUserTable builds
	 * it.
	 */
	public void addUser(String uname, String passwd) throws Exception {
		if (con != null) {
			try {
				String encNP = ApelEncrypt.encode(passwd);
				String query = "INSERT INTO " + TABLE_NAME1 + " VALUES (?,?)";
				stmt = con.prepareStatement(query);
				stmt.setString(1, uname);
				// The encoded string is stored as bytes in the platform default charset, which is
				// why the readers in this class decode the column from bytes.
				stmt.setBytes(2, encNP.getBytes());

				int result = stmt.executeUpdate();
				// executeUpdate returns the number of rows inserted, so 1 means success; a
				// constraint failure throws instead and is rethrown below.
				if (result == 1)
					System.out.println("SUCCESS: User '"
							+ uname + "' added to the database");
				else
					System.out.println("ERROR: User '"
							+ uname
							+ "' NOT added to the database. "
							+ "Try again");
			} catch (Exception e) {
				throw e;
			} finally {
				if (stmt != null)
					stmt.close();
			}
		}
	}

	/**
	 * Checks that the user exists, then reads a new masked password and stores it through
	 * editUser.
	 */
	private void promptEditUser() throws Exception {
		String uname;
		String passwd;
		if (con != null) {

			System.out.println("Which DTS user's password do you want to "
					+ "change?");
			System.out.print(PROMPT);

			BufferedReader in = new BufferedReader(new InputStreamReader(
					System.in));
			uname = in.readLine();

			boolean exists = isUserExist(uname);

			if (!exists) {
				System.out.println("User '" + uname + "' isn't in the database. ");
				return;
			}

			System.out.println("What is the new password for '"
					+ uname + "' ? "
					+ "(Maximum 32 characters)");
			System.out.print(PROMPT);

			passwd = getPassword(in);
			editUser(uname, passwd);
		}
	}

	/**
	 * Replaces a user's stored password with the encoding of the new one. An update count other
	 * than 1, such as 0 for an unknown name, is reported as not found.
	 */
	public void editUser(String uname, String passwd) throws Exception {
		if (con != null) {
			try {
				String encNP = ApelEncrypt.encode(passwd);
				String query = "UPDATE " + TABLE_NAME1
						+ " SET PASSWORD = ? WHERE USER_NAME = ? ";
				stmt = con.prepareStatement(query);
				// Parameter indexes follow the placeholder order in the SQL, so PASSWORD is index
				// 1 and USER_NAME is index 2 even though they are set here in reverse order.
				stmt.setString(2, uname);
				stmt.setBytes(1, encNP.getBytes());

				int result = stmt.executeUpdate();
				if (result == 1)
					System.out.println("SUCCESS: User '" + uname
							+ "' updated in the database");
				else
					System.out.println("ERROR: User '" + uname
							+ "' not found in database!");
			} catch (Exception e) {
				throw e;
			} finally {
				if (stmt != null)
					stmt.close();
			}
		}
	}

	/**
	 * Deletes a user after an existence check and a confirmation.
	 */
	private void promptDeleteUser() throws Exception {
		String uname;
		String option;

		if (con != null) {

			System.out.println("Which DTS user needs to be deleted?");
			System.out.print(PROMPT);

			BufferedReader in = new BufferedReader(
					new InputStreamReader(System.in));
			uname = in.readLine();

			boolean exists = isUserExist(uname);

			if (!exists) {
				System.out.println("User '" + uname + "' isn't in the database. ");

				return;
			}

			System.out.println("Are you sure, you want to delete DTS user '" + uname + "'? (yes/no)");
			System.out.print(PROMPT);
			option = in.readLine();

			// Only the exact lowercase answers "y" or "yes" confirm. "Y", "YES" or anything else
			// cancels without a message.
			if ("y".equals(option) || "yes".equals(option))
				deleteUser(uname);
		}
	}

	/**
	 * Deletes one user row by name. When PERMISSION was created by createPermissionTable, its ON
	 * DELETE CASCADE key also removes that user's permission rows.
	 */
	public void deleteUser(String uname) throws Exception {
		if (con != null) {
			try {
				String query = "DELETE FROM " + TABLE_NAME1
						+ " WHERE USER_NAME = ? ";
				stmt = con.prepareStatement(query);
				stmt.setString(1, uname);

				int result = stmt.executeUpdate();
				if (result == 1)
					System.out.println("SUCCESS: User '" + uname + "' deleted from the database");
				else
					System.out.println("ERROR: User '" + uname
							+ "' wasn't deleted from the database!");
			} catch (Exception e) {
				throw e;
			} finally {
				if (stmt != null)
					stmt.close();
			}
		}
	}

	/**
	 * Asks how many namespaces to grant, then reads that many ids. Each id is checked against
	 * DTS_Namespace and against existing permission rows, so unknown ids and duplicate grants are
	 * reported and skipped, not inserted.
	 */
	private void promptAddPermission() throws Exception {
		String uname;
		if (con != null) {
			System.out.println("Enter the user name ");
			System.out.print(PROMPT);
			BufferedReader in = new BufferedReader(
					new InputStreamReader(System.in));
			uname = in.readLine();

			boolean exists = isUserExist(uname);

			if (!exists)
				System.out.println("User '" + uname + "' isn't in the database. "
						+ "Please add user first, then add " + "permission.");
			else {
				System.out
						.println("How many namespaces can this user update?");
				System.out.print(PROMPT);
				// A non-numeric count throws NumberFormatException, which getOptions catches; a
				// count of 0 or less grants nothing.
				int numNS = Integer.parseInt(in.readLine());
				boolean permExists;
				if (numNS > 0) {
					for (int i = 0; i < numNS; i++) {
						System.out.println("Enter a permitted namespace id for "
										+ "the user '" + uname + "'");
						System.out.print(PROMPT);

						String id = in.readLine();
						exists = isNamespaceExist(id);
						if (!exists)
							System.out.println("Namespace id '" + id + "' " + "doesn't exist in the database.");
						else {
							permExists = isPermissionExist(uname, id);
							if (permExists)
								System.out.println("This permission is already in database.");
							else
								addPermission(uname, id);
						}
					}
				} else {
					System.out.println("No permission is assigned to the user '" + uname + "'");
				}
			}
		}
	}

	/**
	 * Inserts one (user, namespace) pair in column order USER_NAME, NAMESPACE_ID. The id must
	 * parse as an int, so "5" is stored as 5 and "x" throws NumberFormatException.
	 */
	public void addPermission(String uname, String id) throws Exception {
		if (con != null) {
			try {
				String query = "INSERT INTO " + UserManager.TABLE_NAME2
						+ " VALUES (?,?)";
				stmt = con.prepareStatement(query);
				stmt.setString(1, uname);
				stmt.setInt(2, (Integer.parseInt(id)));

				int result = stmt.executeUpdate();

				if (result == 1)
					System.out.println("SUCCESS: Permission for user '" + uname + "' updating the namespace '" + id + "' added to the database.");
				else
					System.out.println("ERROR: Permission NOT added to "
							+ "the database. Try again");
			} catch (Exception e) {
				throw e;
			} finally {
				if (stmt != null)
					stmt.close();
			}
		}
	}

	/**
	 * Moves one of a user's permissions to another namespace. The user, the old namespace, the
	 * existing pair and the new namespace are checked in that order, and the first failed check
	 * ends the prompt. If the user already holds the new namespace, the update hits the composite
	 * primary key and the database error propagates.
	 */
	private void promptEditPermission() throws Exception {
		String uname;
		String id_old;
		String id_new;
		if (con != null) {
			System.out.println("Which DTS user's permission do you want to change?");
			System.out.print(PROMPT);

			BufferedReader in = new BufferedReader(new InputStreamReader(
					System.in));
			uname = in.readLine();

			boolean userExists = isUserExist(uname);

			if (!userExists) {
				System.out.println("User '" + uname + "' doesn't exist in "
						+ "the database.");
				return;
			}

			System.out
					.println("What is the old permission? (old namespace_id)");
			System.out.print(PROMPT);

			id_old = in.readLine();
			boolean nsExists = isNamespaceExist(id_old);

			if (!nsExists) {
				System.out.println("Namespace id '" + id_old + "' doesn't "
						+ "exist in the database.");
				return;
			}

			boolean permExists = isPermissionExist(uname, id_old);
			if (!permExists) {
				System.out.println("Permission for user '" + uname + "' and "
						+ "namespace '" + id_old
						+ "' doesn't exist in the database.");
				return;
			}
			System.out
					.println("What is the new permission? (new namespace_id)");
			System.out.print(PROMPT);

			id_new = in.readLine();

			nsExists = isNamespaceExist(id_new);
			if (!nsExists) {
				System.out.println("Namespace id '" + id_new + "' doesn't exist in the database.");

				return;
			}

			editPermission(uname, id_old, id_new);

		}
	}

	/**
	 * The UPDATE sets the new id at index 1 and matches the user at index 2 and the old id at
	 * index 3. For user u1 moving from 3 to 7, only the row (u1, 3) becomes (u1, 7).
	 */
	public void editPermission(String uname, String oldNamespace_id,
			String newNamespace_id) throws Exception {
		if (con != null) {
			try {
				String query = "UPDATE " + TABLE_NAME2
						+ " SET NAMESPACE_ID = ? "
						+ "WHERE USER_NAME = ? AND NAMESPACE_ID = ? ";
				stmt = con.prepareStatement(query);
				stmt.setInt(1, (Integer.parseInt(newNamespace_id)));
				stmt.setString(2, uname);
				stmt.setInt(3, (Integer.parseInt(oldNamespace_id)));

				int result = stmt.executeUpdate();
				if (result == 1)
					System.out.println("SUCCESS: Permission for '" + uname
							+ "' on '" + newNamespace_id
							+ "' updated in the database");
				else
					System.out.println("ERROR: Permission for '" + uname
							+ "' not updated in database!");
			} catch (Exception e) {
				throw e;
			} finally {
				if (stmt != null)
					stmt.close();
			}
		}
	}

	/**
	 * Deletes one permission after checking the user, the namespace and the pair, then asking for
	 * confirmation.
	 */
	private void promptDeletePermission() throws Exception {

		String uname;
		String id;
		String option;

		if (con != null) {
			System.out.println("Which DTS user's permission needs to be " + "deleted?");
			System.out.print("username " + PROMPT);

			BufferedReader in = new BufferedReader(
					new InputStreamReader(System.in));
			uname = in.readLine();

			boolean userExists = isUserExist(uname);

			if (!userExists) {
				System.out.println("User '" + uname + "' doesn't exist "
						+ "in the database.");

				return;
			}

			System.out.print("namespace_id " + PROMPT);
			id = in.readLine();

			boolean nsExists = isNamespaceExist(id);

			if (!nsExists) {
				System.out.println("Namespace id '" + id + "' doesn't "
						+ "exist in the database.");

				return;
			}

			boolean permExists = isPermissionExist(uname, id);
			if (!permExists) {
				System.out.println("Permission for user '" + uname + "' and " + "namespace '" + id + "' doesn't exist in the database.");

				return;
			}

			System.out.println("Are you sure, you want to delete permission " + "for user '" + uname + "' on namespace '" + id + "'? (yes/no)");
			System.out.print(PROMPT);
			option = in.readLine();

			// The same exact "y" or "yes" rule as promptDeleteUser applies; any other answer
			// leaves the permission in place.
			if ("y".equals(option) || "yes".equals(option)) {
				deletePermission(uname, id);
			}
		}
	}

	/**
	 * Deletes the single (user, namespace) row; the composite primary key means at most one row
	 * can match, so a count other than 1 means nothing was removed.
	 */
	public void deletePermission(String uname, String id) throws Exception {
		if (con != null) {
			try {
				String query = "DELETE FROM " + TABLE_NAME2
						+ " WHERE USER_NAME = ? AND NAMESPACE_ID = ?";
				stmt = con.prepareStatement(query);
				stmt.setString(1, uname);
				stmt.setInt(2, Integer.parseInt(id));

				int result = stmt.executeUpdate();
				if (result == 1)
					System.out.println("SUCCESS: Permission for user '" + uname + "' on " + "namespace '" + id + "' deleted " + "from the database");
				else
					System.out.println("ERROR: Permission for user '" + uname + "' on namespace '" + id + "' wasn't " + "deleted from the database!");
			} catch (Exception e) {
				throw e;
			} finally {
				if (stmt != null)
					stmt.close();
			}
		}
	}

	/**
	 * Creates USER_INFO once, refusing if it exists. Column types depend on SQL.getConnType:
	 * "sql2k" gets VARCHAR(32) and IMAGE, every other type gets VARCHAR2(32) and RAW(64).
	 */
	public void createUserTable() throws Exception {
		if (con != null) {
			Statement st = null;
			try {
				st = con.createStatement();

				if (SQL.checkTableExists(con, TABLE_NAME1)) {
					System.out.println("ERROR: Table '"
							+ TABLE_NAME1 + "' exists!.");
				} else {
					String passwordType = "RAW(64)";
					String userNameType = "VARCHAR2(32)";

					if (SQL.getConnType(con).equals("sql2k")) {
						passwordType = "IMAGE";
						userNameType = "VARCHAR(32)";
					}

					// Quoted identifiers keep the column names in upper case, which matches the
					// USER_NAME and PASSWORD names used by the UPDATE and DELETE statements in
					// this class.
					String query = "CREATE TABLE " + TABLE_NAME1 + "(\"USER_NAME\" " + userNameType + " NOT NULL, \"PASSWORD\" " + passwordType + " NOT NULL, PRIMARY KEY(\"USER_NAME\"))";

					st.executeUpdate(query);
					System.out.println("SUCCESS: TABLE '"
							+ TABLE_NAME1
							+ " (USER_NAME VARCHAR2(32)," + "PASSWORD "
							+ passwordType + ")' created for users");
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (stmt != null)
					stmt.close();
				if (st != null)
					st.close();
			}
		}
	}

	/**
	 * Creates PERMISSION only when it is absent and USER_INFO already exists, because its foreign
	 * key references USER_INFO.
	 */
	public void createPermissionTable() throws Exception {
		if (con != null) {
			Statement st = null;
			try {
				st = con.createStatement();

				boolean permTableExists = SQL.checkTableExists(con, TABLE_NAME2);
				boolean userTableExists = SQL.checkTableExists(con, TABLE_NAME1);

				if (permTableExists) {
					System.out.println("ERROR: Table '"
							+ TABLE_NAME2 + "' exists!.");
				} else if (!userTableExists) {
					// The 10 in this message is CREATE_USER_TABLE_OPTION.
					System.out.println("Permission table is based on user "
							+ "table. Enter 10 to create user table first.");

				} else {
					String userNameType = "VARCHAR2(32)";
					String namespaceIDType = "NUMBER(5)";

					if (SQL.getConnType(con).equals("sql2k")) {
						userNameType = "VARCHAR(32)";
						namespaceIDType = "INTEGER";
					}

					// Both foreign keys cascade on delete, so removing a user or a DTS_NAMESPACE
					// row removes the matching permissions. The composite primary key stops the
					// same pair from being stored twice. "sql2k" connections get INTEGER instead
					// of NUMBER(5) for the id.
					String query = "CREATE TABLE "
							+ TABLE_NAME2
							+ "(\"USER_NAME\" "
							+ userNameType
							+ " NOT NULL, \"NAMESPACE_ID\" "
							+ namespaceIDType
							+ " NOT NULL, CONSTRAINT "
							+ "PERMISSION_USERNAME_FK FOREIGN KEY(\"USER_NAME\") "
							+ " REFERENCES USER_INFO ON DELETE CASCADE, CONSTRAINT "
							+ " PERMISSION_NAMESPACE_FK FOREIGN KEY(\"NAMESPACE_ID\") REFERENCES "
							+ " DTS_NAMESPACE ON DELETE CASCADE , "
							+ " CONSTRAINT USER_NAMESPACE_PK PRIMARY KEY(\"USER_NAME\", \"NAMESPACE_ID\"))";
					st.executeUpdate(query);

					System.out.println("SUCCESS: TABLE '" + TABLE_NAME2 + " (USER_NAME VARCHAR2(32)," + "NAMESPACE_ID " + namespaceIDType + ")' created for users");
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (stmt != null)
					stmt.close();
				if (st != null)
					st.close();
			}
		}
	}

	/*
	 * Reads a password from the console while masking the input.
	 */
	private String getPassword(BufferedReader in) throws Exception {
		// Starts the masking thread before reading and sets its stop flag once the first character
		// or end of input arrives, since read blocks until input comes in.
		PasswordMaskThread pmt = new PasswordMaskThread();
		pmt.start();
		char ch;
		String pass = "";
		while (true) {
			// Characters are read one at a time so reading can end at either '\r' or '\n' without
			// needing readLine.
			int c = in.read();
			pmt.stop = true;
			// Reading ends at the first '\n' or '\r', or at the end of input; neither character is
			// kept in the password.
			if (c == -1 || c == '\n' || c == '\r')
				break;
			ch = (char) c;
			pass = pass + ch;
		}
		// A password containing '~' is rejected as a whole. For example, "ab~c" prints the message
		// and reads again recursively from a new reader on System.in; the reader passed in is not
		// used again.
		if (pass.indexOf('~') >= 0) {
			System.out.println("Passwords cannot contain the ~ character.  "
					+ "Please enter the password again.");
			System.out.print(PROMPT);
			pass = getPassword(new BufferedReader(new InputStreamReader(
					System.in)));
		}
		return pass;
	}

	/**
	 * Reads one line as the user name and asks again, recursively and on the same reader, while it
	 * contains '~'.
	 */
	private String getUsername(BufferedReader in) throws Exception {
		String uname = in.readLine();
		if (uname.indexOf('~') >= 0) {
			System.out.println("DTS user names cannot contain the ~ character.  Please enter "
					+ "the user name again.");
			System.out.print(PROMPT);
			uname = getUsername(in);
		}
		return uname;
	}

	/*
	 * Checks whether the user exist or not.
	 */
	private boolean isUserExist(String uname) throws Exception {
		// Builds its query with the escaped name and reads a local result set. The finally block
		// also closes the shared res and stmt fields if they are set.
		Statement st = null;
		try {
			st = con.createStatement();
			uname = SQL.escapeSingleQoute(uname);
			String queryString = "SELECT user_name FROM user_info WHERE user_name = '"
					+ uname + "'";
			ResultSet result = st.executeQuery(queryString);

			// Any matching row counts, so the result is true if at least one row has this exact
			// user name.
			if (result.next())
				return true;
			else
				return false;
		} catch (Exception e) {
			throw e;
		} finally {
			if (res != null)
				res.close();
			if (stmt != null)
				stmt.close();
			if (st != null)
				st.close();
		}
	}

	/*
	 * This method checks whether the namespace is in the database or not.
	 */
	private boolean isNamespaceExist(String id) throws Exception {

		// Compares the id as a quoted text literal after SQL.escapeSingleQoute, so the text is not
		// parsed as a number here; addPermission and editPermission parse it later.
		Statement st = null;
		try {
			st = con.createStatement();

			String queryString = "SELECT id FROM DTS_Namespace WHERE id = '"
					+ SQL.escapeSingleQoute(id) + "'";
			ResultSet result = st.executeQuery(queryString);

			if (result.next())
				return true;
			else
				return false;
		} catch (Exception e) {
			throw e;
		} finally {
			if (res != null)
				res.close();
			if (stmt != null)
				stmt.close();
			if (st != null)
				st.close();
		}
	}

	/*
	 * This method checks if the entry in Permission table is there or not?
	 */
	private boolean isPermissionExist(String uname, String id) throws Exception {
		// True when a permission row with both this namespace id and this user name exists, with
		// both values embedded as escaped, quoted literals.
		Statement st = null;
		try {
			st = con.createStatement();
			String queryString = " SELECT user_name FROM permission "
					+ " WHERE namespace_id = '" + SQL.escapeSingleQoute(id) + "'";

			queryString = queryString + " AND user_name = '" + SQL.escapeSingleQoute(uname) + "' ";
			ResultSet result = st.executeQuery(queryString);

			if (result.next())
				return true;
			else
				return false;
		} catch (Exception e) {
			throw e;
		} finally {
			if (res != null)
				res.close();
			if (stmt != null)
				stmt.close();
			if (st != null)
				st.close();
		}

	}

	/**
	 * Display the usage instructions
	 */
	private void displayHelp() {
		// Printed for -? in batch mode; parseArgs exits right after it.
		System.out.println("Usage: -cp <connFile> -ul <userList>\n");
		System.out
				.println("Connects to an DTS database and adds users from the given list\n");
		System.out.println("-? this message ");
	}

	/**
	 * Parse the command line and set parameters
	 * 
	 * @param args
	 */
	private void parseArgs(String[] args) {
		// Each switch takes the next argument as its value and moves i past both. For {"-cp",
		// "db.properties", "-ul", "users.xml"}, i goes 0, 2, 4. A switch given as the last
		// argument has no value, and args[++i] then throws ArrayIndexOutOfBoundsException, which
		// the constructor prints.
		int i = 0;
		while (i < args.length) {
			String arg = args[i];
			if (arg.equals("-cp")) {
				connPropFile = args[++i];
				i++;
			} else if (arg.equals("-ul")) {
				userPropFile = args[++i];
				i++;
			} else if (arg.equals("-?")) {
				displayHelp();
				// -? ends the program with status 1 at once, even if other switches follow.
				System.exit(1);
			} else {
				// skip unrecognized arguments
				i++;
			}
		}
		// A missing switch only prints a warning here; the run goes on, and the later steps fail
		// when they use the null path.
		if (connPropFile == null)
			System.out.println("Database connection file not set. Please "
					+ "set via switch -cp");

		if (userPropFile == null)
			System.out.println("User permissions file not set. Please set "
					+ "via switch -ul");

	}

	/*
	 * Creates connection with the database using the passed parameters.
	 */
	private void createConnection() throws Exception {
		Properties props;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(connPropFile));
			props = new Properties();
			props.load(is);
			is.close();
		} catch (IOException e) {
			// The IOException is replaced by an Exception that names the file; the constructor
			// prints only that message.
			throw new Exception("Properties could not be loaded from file "
					+ connPropFile);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					System.out.println(ioe.getMessage());
				}
			}
		}

		// All other keys are prefixed by the db.type value. With db.type=abc the driver comes from
		// abc.jdbc.driver, the user from abc.username, the port from abc.port, and so on.
		String DATABASE_TYPE = props.getProperty("db.type");
		String JDBC_DRIVER_NAME = props.getProperty(DATABASE_TYPE
				+ ".jdbc.driver");
		String URL_TEMPLATE = props
				.getProperty(DATABASE_TYPE + ".url_template");
		String USER_NAME = props.getProperty(DATABASE_TYPE + ".username");
		String PASSWORD = props.getProperty(DATABASE_TYPE + ".password");
		String HOST_NAME = props.getProperty(DATABASE_TYPE + ".hostname");
		String INSTANCE = props.getProperty(DATABASE_TYPE + ".instance");
		String PORT = props.getProperty(DATABASE_TYPE + ".port");

		ConnectionParams connParams = new ConnectionParams(DATABASE_TYPE,
				USER_NAME, PASSWORD, HOST_NAME, PORT, INSTANCE,
				JDBC_DRIVER_NAME);
		connParams.setUrlTemplate(URL_TEMPLATE);

		con = SQL.getConnection(connParams);
	}

	/*
	 * Loads users from the xml file and makes the entry in database.
	 */
	private void loadUsers() throws Exception {

		// If there exists a user with the same name,
		// it will be deleted and then a new one will be added using
		// the specified password, with permissions on the namespaces
		// listed for this user.
		// Otherwise just adds a new user (without changing other users)
		// and gives this user permissions for listed namespaces.

		if (!(SQL.checkTableExists(con, UserManager.TABLE_NAME1))) {
			// USER_INFO is created before PERMISSION because createPermissionTable refuses to run
			// while USER_INFO is missing.
			createUserTable();
		}
		if (!(SQL.checkTableExists(con, UserManager.TABLE_NAME2))) {
			createPermissionTable();
		}

		// Each entry of the XML list becomes one user; null entries are skipped below.
		ArrayList userList = readUserAttributesXML(userPropFile);
		for (int i = 0; i < userList.size(); i++) {
			UserAttribute ua = (UserAttribute) userList.get(i);

			if (ua != null) {
				String username = ua.getUsername();
				String password = ua.getPassword();
				ArrayList namespaces = ua.getNamespaces();

				// An existing user is deleted first, so the row is replaced with the password from
				// the file. With the cascading key from createPermissionTable, the user's old
				// permissions go too, and only the namespaces listed now are granted again.
				if (isUserExist(username)) {
					deleteUser(username);
				}
				addUser(username, password);

				for (int j = 0; j < namespaces.size(); j++) {
					// Each namespace entry is turned into text with String.valueOf, so an Integer
					// 7 becomes "7", which isNamespaceExist checks and addPermission parses back
					// to 7.
					String namespaceId = String.valueOf(namespaces.get(j));
					// An unknown namespace is reported and skipped; the user and that user's other
					// permissions are still added.
					if (isNamespaceExist(namespaceId)) {
						addPermission(username, namespaceId);
					} else {
						System.out
								.println("!!! Cannot give permission to user ["
										+ username
										+ "] on a non-existent namespace["
										+ namespaceId + "]");
					}
				}
			}
		}
	}

	/**
	 * Deserializes the whole file with XStream. The "dtsuser" alias maps each element to
	 * UserAttribute, and allowTypes lets XStream create that class. The root must deserialize to
	 * an ArrayList, or the cast throws ClassCastException. The reader is closed in finally
	 * whatever happens.
	 */
	private ArrayList readUserAttributesXML(String dtsUserFile)
			throws IOException {
		XStream xstream = new XStream(new XppDriver());
		xstream.alias("dtsuser", UserAttribute.class);
		xstream.allowTypes(new Class[] {UserAttribute.class});

		FileReader reader = new FileReader(dtsUserFile);
		try {
			ArrayList<UserAttribute> userList = (ArrayList<UserAttribute>) xstream
					.fromXML(reader);

			return userList;
		} finally {
			reader.close();
		}
	}

	/**
	 * Writes the list as XML with the same "dtsuser" alias that readUserAttributesXML expects,
	 * overwriting the file because append is false. IOExceptions are printed, not thrown.
	 */
	private void persistXML(ArrayList userList, String xmlFileLoc) {
		XStream xstream = new XStream(new XppDriver());
		xstream.alias("dtsuser", UserAttribute.class);

		try {
			FileWriter fw = new FileWriter(xmlFileLoc, false);
			xstream.toXML(userList, fw);
			fw.flush();
			fw.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the list of user attributes from input file and returns the user
	 * attributes. The user attributes are in the format user name | password |
	 * namespace id | namespace id .....
	 * 
	 * @throws IOException
	 */
	private ArrayList readUserAttributesDelimited(String userPropFile)
			throws IOException {
		// Reads lines of the form name|password|id|id and returns one UserAttribute per line that
		// is not a comment. For example, "u1|pw|3|7" gives name u1, password pw and namespaces 3
		// and 7.
		BufferedReader reader = new BufferedReader(new FileReader(userPropFile));
		int lineNum = 0;
		ArrayList userList = new ArrayList();

		while (reader.ready()) {
			String rawLine = reader.readLine();
			// Skip commented lines
			if (rawLine.trim().startsWith("#")) {
				continue;
			}
			// Expect username | password | [ns1] | [ns2]...
			StringTokenizer st = new StringTokenizer(rawLine, "|");
			lineNum++;
			// StringTokenizer drops empty fields, so "u1||3" has only two tokens and is rejected.
			// A blank line has none and is rejected too.
			if (st.countTokens() < 3)
				throw new IllegalArgumentException(
						"Atleast three tokens expected on line: " + lineNum);

			boolean userNameSet = false;
			boolean passWordSet = false;
			UserAttribute ua = new UserAttribute();
			while (st.hasMoreTokens()) {
				String currToken = st.nextToken();
				if (!userNameSet) {
					ua.setUsername(currToken);
					userNameSet = true;
				} else if (!passWordSet) {
					ua.setPassword(currToken);
					passWordSet = true;
				} else {
					// Each field after the password must be an integer; "x" throws
					// NumberFormatException and ends the whole read.
					Integer ns = new Integer(currToken);
					ua.addNamespaceId(ns);
				}
			}
			userList.add(ua);
		}
		reader.close();
		return userList;
	}

	/**
	 * Closes the shared connection. The batch constructor calls it after loading, and any
	 * exception it throws is printed there.
	 */
	public void cleanup() throws Exception {
		con.close();
	}

}
