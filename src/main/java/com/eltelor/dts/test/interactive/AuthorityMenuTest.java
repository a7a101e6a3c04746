/*
 * Console test menu for authorities on a DTS server: each menu label maps to a method that prompts
 * for input, calls the NamespaceQuery client built in the connection-taking constructor, and
 * prints the outcome or the authorities found.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.NamespaceQuery;

public class AuthorityMenuTest extends MenuTest {

	/**
	 * Labels in the same order as testMainItems, entry i naming the action of method i.
	 */
	private static final String[] mainItems = {
                   "add authority","delete authority by id",
                   "delete authority by description",
                   "get authority"
               };

	private static final String[] testMainItems = {
				"addAuthority",
				"deleteAuthorityById",
				"deleteAuthorityByDescription",
				"getAuthority",
              };
				

	private static int choice;
				
	public AuthorityMenuTest() {
	}

	private NamespaceQuery namespaceServer;		

	public String[] getDisplayItems() {
		return mainItems;
	}
	public String[] getTestItems() {
		return testMainItems;
	}
	
	/**
	 * Only this constructor creates the client; the no-argument one leaves it null.
	 */
	public AuthorityMenuTest( ServerConnection con ) {
		namespaceServer = NamespaceQuery.createInstance( con );
		init();
	}

	protected void init() {
	}

	public void addAuthority() throws Exception {
		String description = getInput("enter description");
		// A non-numeric id throws NumberFormatException before the authority is built or sent.
		int id = Integer.parseInt( getInput("enter id") );
		Authority a = new Authority( description, id );
		boolean b = namespaceServer.addAuthority( a );
		printResult(b);
	}

	public void deleteAuthorityById() throws Exception {
		int id = Integer.parseInt( getInput("enter id") );
		boolean b = namespaceServer.deleteAuthorityById( id );
		printResult(b);
	}
	public void deleteAuthorityByDescription() throws Exception {
		String description = getInput("enter description");
		boolean b = namespaceServer.deleteAuthorityByDescription( description );
		printResult(b);
	}
	/**
	 * Prints every authority the server returns, one per line; an empty array prints nothing.
	 */
	public void getAuthority() throws Exception {
		Authority a[] = namespaceServer.getAuthorities();
		for ( int i = 0; i < a.length; i++ ) {
			System.out.println(a[i]);
		}
	}

	/**
	 * Reports the server's boolean as "updated" for true and "NO CHANGE" for false.
	 */
	private void printResult(boolean b) {
		if ( b )
			System.out.println("updated");
		else
			System.out.println("NO CHANGE");
	}
}
