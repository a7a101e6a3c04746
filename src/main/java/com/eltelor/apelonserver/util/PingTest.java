/*
 * Checks whether remote servers are alive by pinging each configured server connection, its query
 * server, and the database behind that query server, and logs a timestamped success or failure for
 * each. Running main with a config path builds a driver that reads an XML file. A SAX handler maps
 * each element name to an add method by reflection, so property elements set config values through
 * reflective setters and server elements create one PingTest per server. The driver then turns the
 * configured ping name into a ping method and calls it on every test, either for a set number of
 * rounds or in a background thread, dropping any test whose ping fails or throws.
 */
package com.eltelor.apelonserver.util;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.xml.BasicResultParser;
import com.eltelor.common.xml.RedirEntityRes;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class PingTest
{
  private String queryServerClass;
  private BasicQuery queryServer;
  private ServerConnection serverConnection;

  /**
   * Set only by the config-path constructor; when it is non-null, toString lists every test
   * instead of describing one server.
   */
  private PingTestDriver driver;

  /**
   * Class objects cached on first use through loadClass, so each lookup happens once.
   */
  static Class serverConnectionClass;
  static Class pingTestClass;
  static Class stringClass;

  /**
   * The driver does all the work in its constructor (parsing, and in non-threaded mode the whole
   * ping loop), so this returns only after that work ends or the thread starts.
   */
  public PingTest(String configArg)
  {
	driver = new PingTestDriver(this, configArg);
  }

  /**
   * Looks up a static createInstance(ServerConnection) on the named class and invokes it with a
   * null target. A missing class is rethrown; other errors are only logged, so the object is still
   * built with queryServer left null.
   */
  public PingTest(String queryServerClass, ServerConnection serverConn) throws ClassNotFoundException
  {
    this.serverConnection = serverConn;
    this.queryServerClass = queryServerClass;

    try {
	  Class qsClazz = Class.forName(queryServerClass);
		Method m = qsClazz.getMethod("createInstance", new Class[] { serverConnectionClass == null ? (serverConnectionClass = loadClass("com.eltelor.apelonserver.client.ServerConnection")) : serverConnectionClass });
		Object[] args = new Object[1];
		args[0] = serverConn;
		queryServer = (BasicQuery)m.invoke(null, args);
    } catch (ClassNotFoundException cnf) {
	  Categories.dataClient().error(queryServerClass + " not found on classpath.", cnf);
	  throw cnf;
    } catch(Exception e) {
	  Categories.dataClient().error("Unexpected error executing method " + queryServerClass + ".createInstance()",e);
    }
  }

  public boolean pingAll() throws Exception
  {
    // Short-circuit evaluation stops at the first failing stage, so the database is pinged only if
    // both the connection and the query server answered.
    return (pingServer() && pingQueryServer() && pingDatabaseServer());
  }

  public boolean pingServer()
  {
    boolean success = false;
    String currEntry = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date());
    // Any non-null reply counts as alive; its content is not inspected.
    if ((serverConnection.ping()) != null) {
      success = true;
	  Categories.dataClient().info(currEntry + " : " + serverConnection.toString() + " : SUCCESS - connection alive.");
    }
    else {
	  Categories.dataClient().info(currEntry + " : " + serverConnection.toString() + " : FAILED - server may be down!");
	}
    return success;
  }

  public boolean pingQueryServer() throws Exception
  {
    boolean success = false;
    String currEntry = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date());
	// false asks the query server to answer without involving the database.
	if (pingQueryServer(false)) {
      success = true;
	  Categories.dataClient().info(currEntry + " : " + serverConnection.toString() + " QueryServer : " + queryServerClass + " : SUCCESS - query server accepting requests.");
    }
    else {
      Categories.dataClient().info(currEntry + " : " + serverConnection.toString() + " QueryServer : " + queryServerClass + 
									                                  " : FAILED - query server may be down!");
	}
    return success;
  }

  public boolean pingDatabaseServer() throws Exception
  {
    boolean success = false;
    String currEntry = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date());
	// true makes the query server's ping also reach the database.
	if (pingQueryServer(true)) {
      success = true;
	  Categories.dataClient().info(currEntry + " : " + serverConnection.toString() + " QueryServer : " + queryServerClass + " and database " + 
		                                                " : SUCCESS - database server processing queries.");
    }
    else {
      Categories.dataClient().info(currEntry + " : " + serverConnection.toString() + " QueryServer : " + queryServerClass + " and database " + 
		                                                " : FAILED - database server may be down!");
	}
	
    return success;
  }

  private boolean pingQueryServer(boolean withDB) throws Exception
  {
	String succeed = "Ping failed";
	String ret = queryServer.ping(withDB);
	// Failure is reported only when the reply is exactly "Ping failed"; any other string counts as
	// success. A null reply throws here, and executeTests then drops the test.
	if (ret.equals(succeed)) {
	  return false;
    }

	return true;
  }

  public String toString()
  {
    // A driver-owned instance prints each test on its own line, using each test's own server
    // description.
    if (driver != null) {
	  List tests = driver.config.getTests();

      StringBuffer buf = new StringBuffer();
      for (int i=0; i<tests.size(); ++i) {
        PingTest pt = (PingTest)tests.get(i);
        buf.append(pt + "\r\n");
      }
      return buf.toString();
	}

	return serverConnection.toString() + " QueryServer: " + queryServerClass;
  }
 
  public static void main(String[] args) throws Exception
  {
	LogConfigLoader loader = new LogConfigLoader(".", "pingtestlog.xml", pingTestClass == null ? (pingTestClass = PingTest.loadClass("com.eltelor.apelonserver.util.PingTest")) : pingTestClass);
	loader.loadDefault();
	// Constructing is enough, because the driver runs the tests from within its constructor.
	if (args.length == 1) {
	  PingTest maintest = new PingTest(args[0]);
	} else {
	  usage();
	}
  }

  private static void usage()
  {
    System.out.println("Usage: java PingTest <config>\r\n" +
                       "  config - the name and path of the configuration xml file.");
  }

  /**
   * Turns the checked exception into an Error, so the inline caching expressions need no try
   * block.
   */
  static Class loadClass(String s)
  {
      try
      {
          return Class.forName(s);
      }
      catch(ClassNotFoundException classnotfoundexception)
      {
          throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
  }

  private static class PingTestConfigHandler extends BasicResultParser
  {

    public void parse(String s)
        throws Exception
    {
      org.xml.sax.InputSource inputsource = new org.xml.sax.InputSource(new StringReader(s));
      // Parses from the in-memory string, and passes the resolver so the DTD reference is handled
      // by RedirEntityRes.
      parseResult(inputsource, resolver);
    }

    public void startElement(String uri, String localName, String name, Attributes a)
    {
      try
      {
        // The element name picks the handler: server calls addServer and property calls
        // addProperty. Any other element has no matching method and is silently ignored; other
        // failures are printed, and parsing continues.
        invoke("add", name, new Class[] {
            attributesClass == null ? (attributesClass = PingTest.loadClass("org.xml.sax.Attributes")) : attributesClass
        }, new Object[] {
            a
        });
      }
      catch(Exception exception)
      {
        System.out.println("Failed parsing config file.");
        exception.printStackTrace();
      }
    }

    private void invoke(String s, String s1, Class aclass[], Object aobj[])
        throws Exception
    {
      // Capitalises the first character, for example "add" plus "server" gives "addServer".
      String s2 = s + new String(new char[] {
          s1.charAt(0)
      }).toUpperCase() + s1.substring(1);
      Object obj = null;
      try
      {
        // getMethod finds only public methods, which is why the add methods are public.
        Method method = getClass().getMethod(s2, aclass);
        method.invoke(this, aobj);
      }
      catch(NoSuchMethodException nosuchmethodexception) { }
    }

    /**
     * Attribute names match regardless of case, and a repeated attribute overwrites the earlier
     * one. For example, name="iterations" value="5" ends up calling setIterations("5").
     */
    public void addProperty(Attributes a) throws Exception
    {
      String key = null;
      String value = null;

      for (int i=0; i<a.getLength(); ++i) {
        if ("name".equalsIgnoreCase(a.getQName(i))) {
	      key = a.getValue(i);
        } else if ("value".equalsIgnoreCase(a.getQName(i))) {
          value = a.getValue(i);
        }
      }

	  // set the property
	  config.setConfigProperty(key, value);
    }

    /**
     * The presence of a user attribute later selects a secure socket connection; port must be
     * numeric.
     */
    public void addServer(Attributes a) throws Exception
    {
      String host = null;
      String port = null;
	  String connClass = null;
	  String usr = null;
	  String pwd = null;

      for (int i=0; i<a.getLength(); ++i) {
        if ("host".equalsIgnoreCase(a.getQName(i))) {
	      host = a.getValue(i);
        } else if ("port".equalsIgnoreCase(a.getQName(i))) {
          port = a.getValue(i);
        } else if ("queryServerClass".equalsIgnoreCase(a.getQName(i))) {
          connClass = a.getValue(i);
	    } else if ("user".equalsIgnoreCase(a.getQName(i))) {
          usr = a.getValue(i);
		} else if ("pass".equalsIgnoreCase(a.getQName(i))) {
          pwd = a.getValue(i);
		}
      }

	  config.addPingTest(host, port, connClass, usr, pwd);
    }

    public PingTestConfigHandler(PingTest pt, PingTestConfig ptc)
    {
	  this.pingTest = pt;
      DTD_URI = "http://eltelor.com/dtd/apelonserver/util/pingtestconfig.dtd";
      DTD_FILE = "pingtestconfig.dtd";
      // The resolver is given the DTD URI, the PingTest class and the local DTD file name.
      resolver = new RedirEntityRes(DTD_URI, pinglistClass == null ? (pinglistClass = loadClass("com.eltelor.apelonserver.util.PingTest")) : pinglistClass, DTD_FILE);
	  this.config = ptc;
    }

    private final String DTD_URI;
    private final String DTD_FILE;
    protected RedirEntityRes resolver;
    protected PingTestConfig config;
    private final PingTest pingTest; // pattern for accessing inner class and enclosing reference
    private static Class pinglistClass;
    private static Class attributesClass;
  }

  /**
   * An inner class, so the driver must create it through an existing PingTest with pingTest.new.
   */
  private class PingTestConfig
  {
	private List tests;
	private boolean isThread;
	private int iterations;
	private long sleep;
	private String ping;

    public PingTestConfig(String configArg) throws Exception
    {
      // Must exist before parsing, because addServer appends to it during parse.
      tests = new ArrayList();

	  // read the configuration xml
      BufferedReader br = null;
      try
      {
        // Lines are joined with a newline, so tokens on adjacent lines stay separate.
        br = new BufferedReader(new InputStreamReader(new FileInputStream(configArg)));
        StringBuffer buf = new StringBuffer();
        String line = null;
        while((line = br.readLine()) != null)
        {
          buf.append(line).append('\n');
        }
        // The handler calls back into this config while it parses.
        PingTestConfigHandler handler = new PingTestConfigHandler(PingTest.this, this);
        handler.parse(buf.toString());
      }
      catch(Exception e)
      {
		// invalid config descriptor
        Categories.dataClient().error("Unable to parse config file.", e);
		throw e;
      }
      finally
      {
        if (br != null) {
          try { br.close(); } catch (java.io.IOException ioe) {}
        }
      }
	}

	public void addPingTest(String host, String portStr, String queryServerClass, String usr, String pwd) throws Exception
	{
	  // create the connection and queryServerClass instance here
	  ServerConnection connection = null;
      // A non-numeric port throws here, outside the try, so the exception reaches startElement,
      // which prints it; the server is skipped.
      int port = Integer.parseInt(portStr);
      try {
        // A non-null user selects a secure connection with the password, which may be null.
        if (usr != null) {
		  connection = new ServerConnectionSecureSocket(host, port, usr, pwd);
        } else {
	      connection = new ServerConnectionSocket(host, port);
	    }
        // If the query-server class or the connection fails, the error is logged and this server
        // is left out of the list.
        PingTest pt = new PingTest(queryServerClass, connection);
        tests.add(pt);
      } catch (Exception e) {
        // wrong connection data
        Categories.dataClient().error("Could not connect to the server at Host: " + host + " Port: " + portStr, e);
      }
	}
	
	public List getTests()
	{
	  return tests;
	}

	public void setThread(String bool)
	{
	  // Any value other than a case-insensitive "true" gives false.
	  isThread = bool.equalsIgnoreCase("true") ? true : false;
	}

	public boolean runAsThread()
	{
	  return isThread;
	}

	public void setIterations(String iterationsStr)
	{
	  // If this is never set, iterations stays 0 and the non-threaded loop runs no rounds.
	  iterations = Integer.parseInt(iterationsStr);
	}

	public int getIterations()
	{
	  return iterations;
	}

	public void setSleep(String sleepStr)
	{
	  sleep = Long.parseLong(sleepStr);
	}

	public long getSleep()
	{
	  // Converts the configured seconds to milliseconds; for example, sleep "5" gives 5000.
	  return sleep*1000;
	}

	public void setPing(String ping)
	{
	  this.ping = ping;
	}

	public String getPing()
	{
	  return ping;
	}
		
	public void setConfigProperty(String name, String value) throws Exception
	{
	  Class[] cs = new Class[1];
      cs[0] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
	  // A property name becomes a setter taking a String, for example "sleep" becomes setSleep. An
	  // unknown name throws NoSuchMethodException, which reaches startElement's catch.
	  String methodName = getMethodName("set", name);
      Method method = getClass().getMethod(methodName, cs);

	  method.invoke(this, value);
	}

	public String getConfigProperty(String name) throws Exception
	{
	  Class[] cs = null;
	  String methodName = getMethodName("get", name);
      // A null parameter array looks up a no-argument getter.
      Method method = getClass().getMethod(methodName, cs);
      Object ret = method.invoke(this, null);

	  return ret.toString();
	}

	public String getMethodName(String baseName, String attributeName)
	{
      // An empty attributeName throws StringIndexOutOfBoundsException at charAt(0).
      String first = new String(new char[] { attributeName.charAt(0) } ).toUpperCase();
      String rest = attributeName.substring(1);
      return baseName + first + rest;
	}
  }

  private static class PingTestDriver extends Thread
  {
	PingTestDriver(PingTest pt, String configPath)
	{
      this.pingTest = pt; // reference the parent
	  // Null arrays make getMethod and invoke target a no-argument ping method.
	  sourceParams = null;
	  sourceArgs = null;
	  try {
	    this.config = pingTest.new PingTestConfig(configPath);
      } catch (Exception e) {
		Categories.app().error("The test configuration descriptor is invalid.  Please review the error log " +
			                                                " for details.");
        // An invalid config ends construction here, and no test runs.
        return;
	  }

	  // set the method
	  if (config.getPing() == null) {
		Categories.app().error("The test configuration defines no ping property.");
		return;
	  }
	  // For example, ping "all" gives pingAll and "server" gives pingServer; the target must be a
	  // public no-argument method returning boolean.
	  methodName = config.getMethodName("ping", config.getPing());
	  if (config.getTests().size() > 0) {
		if (config.runAsThread()) {
		  // In threaded mode, run() repeats rounds until every test has been removed.
		  this.start();
        } else {
          for (int i=0; i<config.getIterations(); ++i) {
			executeTests();
			// Stops early once every test has been removed after failing.
			if (config.getTests().size() == 0) {
			  Categories.app().info("All servers down.\r\nAborting test after " + (i + 1) + " iterations.");
              return;
            }
			
			try {
              sleep(config.getSleep());
			} catch (InterruptedException e) {}
		  }
		}
	  }
	}

	/**
	 * implements Thread class
	 */
	public void run()
	{
	  // No iteration limit applies here, and the sleep comes before each round, unlike the
	  // non-threaded loop, which sleeps after each round.
	  for (;;) {
	    if (config.getTests().size() > 0) {
		  try {
           sleep(config.getSleep());
		  } catch (InterruptedException e) {}
		  executeTests();
		} else {
		  return;
        }
      }

	}

    /**
	 * executes the list of tests
	 */
	private void executeTests()
	{
	  List tests = config.getTests();
	  for (int i=0; i<tests.size(); ++i) {
		PingTest pt = (PingTest)tests.get(i);

		// call the ping method
		boolean success;
        try {
		  success = executeTest(pt);

		  if (!success) {
		    // remove
		    Categories.dataClient().info("Removing " + pt);
		    tests.remove(pt);
			// Stepping back keeps the next element from being skipped. With [A,B,C], if A fails at
			// i=0 the list becomes [B,C], i goes to -1 and then back to 0, so B is checked next.
			--i;
		  }
		} catch (Exception e) {
		  Categories.dataClient().error("Failed executing ping on " + pt, e);
		  Categories.dataClient().info("Removing " + pt);
		  // An exception is treated the same as a failed ping, so the test is dropped.
		  tests.remove(pt);
		  --i;
		}
	  }
	}

    /**
	 * executes a single test
	 */
	private boolean executeTest(PingTest pt) throws Exception
	{
      Class clazz = pt.getClass();
      Method method = clazz.getMethod(methodName, sourceParams);
      Object ret = method.invoke(pt, sourceArgs);

	  // The cast requires the ping method to return boolean; any other return type throws
	  // ClassCastException, and the caller drops the test.
	  return ((Boolean)ret).booleanValue();
	}


    private PingTestConfig config;
	private final PingTest pingTest; // pattern for accessing inner class and enclosing reference
	private String methodName;
	private final Class[] sourceParams;
	private final Object[] sourceArgs;
  }
}
