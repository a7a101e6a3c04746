/*
 * Top-level console menu that opens a socket connection to a server and routes each entry to a
 * sub-menu for one area of the client API. The constructor reads config and then host and port,
 * sets a default namespace, creates the shared DTSMenuInput, and builds one MenuTest per area on
 * the same connection. Each xxxTest method then hands control to its sub-menu's askChoice. A
 * shutdown hook closes the connection when the JVM exits.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

/**
 * DTSMenuTest class, a facade for testing DTS in SDK.
 */

public class DTSMenuTest extends MenuTest
{
	/**
	 * Display labels aligned by index with testMainItems, e.g. index 6 "DTSConcept" goes with
	 * "dtsConceptTest"; both arrays hold 15 entries.
	 */
	String mainItems[] = 
	{	
		"Namespace",		 	"Authority", 			"Term",
		"Association",			"QualifierType",		"PropertyType",
		"DTSConcept",			"OntylogConcept", 		"Concept",
		"DTSSearch",			"TermSearch",			"MatchPack search",
		"NavContext",			"ThesaurusConcept",		"SearchPerformance"
	};
       
	private static String testMainItems[] = 
   	{   
   		"nameSpaceTest",				"authorityTest",			"termTest",
   		"associationTest",				"qualifierTypeTest",		"propertyTypeTest",
   		"dtsConceptTest",				"ontylogConceptTest",		"conceptTest",
   		"dtsSearchTest",				"termSearchTest",			"matchTest",
   		"navContextTest",				"thesaurusConceptTest",		"searchPerformanceTest"
   	};
      
	private ServerConnection serverConn;
	/**
	 * One sub-menu per area, all sharing serverConn and all created in the constructor.
	 */
	private MenuTest	namespaceMenuTest,			authorityMenuTest,			termMenuTest,
						associationMenuTest, 		qualifierTypeMenuTest,		propertyTypeMenuTest,
						dtsConceptMenuTest,			ontylogConceptMenuTest,		dtsSearchMenuTest,
						termSearchMenuTest,			navContextMenuTest,			matchMenuTest,
						thesaurusConceptMenuTest,	searchPerformanceMenuTest;
	   
	/**
	 * Static so that sub-menus such as DTSConceptMenuTest can read it in their constructors; it is
	 * assigned before any of them is built.
	 */
	protected static DTSMenuInput di;	   
	String newLine = System.getProperty("line.separator");
	
	public DTSMenuTest () throws Exception
	{			
		super();
		parseConfig();
		String host = getInput("host: ");
		String portStr = getInput("port: ");
		// Integer.parseInt throws NumberFormatException for a non-numeric port, which aborts
		// startup before any connection exists.
		serverConn = new ServerConnectionSocket(host, Integer.parseInt(portStr));
	    System.out.println("Socket Server Connection is created.");	 
	      
		// The default namespace set next is index 0 of getNamespaces(), which throws
		// ArrayIndexOutOfBoundsException if the server returns none.
		NamespaceQuery namespaceQuery = NamespaceQuery. createInstance( serverConn );
		// Use the first namespace as the default.
		NamespaceQuery.setDefaultNamespace( namespaceQuery.getNamespaces()[0] );			

		// di must exist before the sub-menus are constructed, because DTSConceptMenuTest copies
		// DTSMenuTest.di in its constructor.
		di = new DTSMenuInput(serverConn);
		namespaceMenuTest = new NamespaceMenuTest(serverConn);
		authorityMenuTest = new AuthorityMenuTest(serverConn);
		termMenuTest = new TermMenuTest(serverConn);
		associationMenuTest = new AssociationMenuTest(serverConn);
		qualifierTypeMenuTest = new QualifierTypeMenuTest(serverConn);
		propertyTypeMenuTest = new PropertyTypeMenuTest(serverConn);
		dtsConceptMenuTest = new DTSConceptMenuTest(serverConn);
		ontylogConceptMenuTest = new OntylogConceptMenuTest(serverConn);
		dtsSearchMenuTest = new DTSSearchMenuTest(serverConn);
		termSearchMenuTest = new TermSearchMenuTest(serverConn);
		matchMenuTest = new MatchMenuTest(serverConn);
		navContextMenuTest = new NavMenuTest(serverConn);
		thesaurusConceptMenuTest = new ThesaurusConceptMenuTest(serverConn);
		searchPerformanceMenuTest = new SearchPerformanceMenuTest(serverConn);
		
		// The hook runs at JVM exit and closes serverConn. A failure during close is printed with
		// its stack trace and swallowed rather than rethrown.
		Runtime.getRuntime().addShutdownHook(new Thread() 
			    {
			        public void run() 
			        {			        				        	
			        	try
						{
			        		if( serverConn != null )
			        		{
			        			serverConn.close();
			        			System.out.println("Server Connection is closed.");
			        		}
						}
			        	catch( Exception e )
						{
			        		System.out.println("Server Connection is not closed.");
			        		e.printStackTrace();
						}
			        }
		});
			      
	}

	public String[] getDisplayItems()
	{
		return mainItems;
	}
	
	public String[] getTestItems()
	{
		return testMainItems;		
	}
		
	/**
	 * Returns the same array as getDisplayItems; getTestMainItems likewise returns the same array
	 * as getTestItems.
	 */
	public String[] getMainItems()
	{
		return mainItems;
	}
	
	public String[] getTestMainItems()
	{
		return testMainItems;		
	}
   		
	/**
	 * Each handler below forwards to its sub-menu's askChoice, which takes over input until it
	 * returns.
	 */
	public void nameSpaceTest()
	{		
		namespaceMenuTest.askChoice();
	}
	
	public void authorityTest()
	{		
		authorityMenuTest.askChoice();
	}
   		
	public void termTest()
	{		
		termMenuTest.askChoice();		
	}
	
	public void associationTest()
	{			
		associationMenuTest.askChoice();
	}
   		
	public void qualifierTypeTest()
	{			
		qualifierTypeMenuTest.askChoice();
	}
   		
	public void propertyTypeTest()
	{			
		propertyTypeMenuTest.askChoice();
	}
	
	public void dtsConceptTest()
	{		
		dtsConceptMenuTest.askChoice();		
	}
   
	public void ontylogConceptTest()
	{
		ontylogConceptMenuTest.askChoice();		
	}
	
	public void dtsSearchTest()
	{
		dtsSearchMenuTest.askChoice();		
	}
	
	public void termSearchTest()
	{
		termSearchMenuTest.askChoice();		
	}
	
	public void matchTest()
	{		
		matchMenuTest.askChoice();		
	}
	
	public void navContextTest()
	{
		navContextMenuTest.askChoice();		
	}
	
	public void thesaurusConceptTest()
	{
		thesaurusConceptMenuTest.askChoice();		
	}
	
	public void searchPerformanceTest()
	{
		searchPerformanceMenuTest.askChoice();		
	}
	
	protected void init()
	{
	}
	
	/**
	 * Constructing the menu performs all connection and sub-menu setup; askChoice then drives the
	 * top-level menu.
	 */
	public static void main(String[] args) throws Exception
	{
		System.out.println("DTSMenuTest v1.0");
		DTSMenuTest dmt = new DTSMenuTest();
		dmt.askChoice();
	}
}
