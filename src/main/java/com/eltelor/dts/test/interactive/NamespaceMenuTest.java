/*
 * Drives interactive namespace operations against a server: each public test method prompts for
 * input, calls one NamespaceQuery operation, and prints the outcome. The constructor taking a
 * connection builds the query object and picks up the shared DTSMenuInput from DTSMenuTest, so it
 * must run before any test method. mainItems and testMainItems are parallel arrays of menu labels
 * and matching method names. Boolean results go through printResult, while lookups and listings
 * print the returned objects directly.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.ContentVersion;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

import java.io.IOException;

public class NamespaceMenuTest extends MenuTest {
	/**
	 * Display labels, one per method named at the same index of testMainItems, so both arrays must
	 * keep the same length and order.
	 */
	private static final String[] mainItems = {"add namespace", "delete namespace by name", "delete namespace by code", "delete namespace by id", "find namespace by name", "find namespace by code", 
							"find namespace by id", "update namespace", 
							"update type", "udpate authority", "update writability", "get namespace", "get content version"};
    /**
     * Each entry is the exact name of a public method in this class; renaming a method without
     * updating its entry here breaks the pairing.
     */
    private static final String[] testMainItems = {"addNamespace", "deleteNamespaceByName", "deleteNamespaceByCode", "deleteNamespaceById", "findNamespaceByName", "findNamespaceByCode", 
    						 "findNamespaceById", "updateNamespace", "updateType", "updateAuthority", "updateWritable", "getNamespace", "getContentVersion"};
	private static int choice;
	private NamespaceQuery namespaceServer;
	private DTSMenuInput di;
	
	/**
	 * Leaves namespaceServer and di null, so the test methods need an instance built with a
	 * connection.
	 */
	public NamespaceMenuTest() {
		
	}
	
	public NamespaceMenuTest(ServerConnection connection) {
		namespaceServer = NamespaceQuery.createInstance(connection);
		// Reuses the input helper held statically by DTSMenuTest, so all menus read input through
		// the same object.
		di = DTSMenuTest.di;
		init();
	}

	public String[] getDisplayItems() {
		return NamespaceMenuTest.mainItems;
	}
	
	public String[] getTestItems() {
		return NamespaceMenuTest.testMainItems;
	}

	protected void init() {
	}

	/**
	 * Prompts in a fixed order and builds a Namespace. The id must parse as an int or
	 * NumberFormatException propagates, and any writable or local answer other than true (case
	 * ignored) becomes false. The authority is chosen through di.
	 */
	private Namespace askNamespace() throws Exception{
		String name = getInput("enter name");
		int id = Integer.parseInt(getInput("enter id"));
		String code = getInput("enter code");
		getInput("enter referencedBy (N/C)");
		String local = getInput("enter local (true/false)");
		String writable = getInput("enter writable (true/false)");
		NamespaceType namespaceType = getNamespaceType();
		Authority authority = di.getAuthority();
		return new Namespace(name, id, code, authority, namespaceType, 
							Boolean.valueOf(writable).booleanValue(), Boolean.valueOf(local).booleanValue());
	}
	
	/**
	 * The match is case-sensitive: O gives ONTYLOG, C gives CONNECTION, and every other answer,
	 * including T, a lowercase o or an empty line, gives THESAURUS.
	 */
	private NamespaceType getNamespaceType() throws IOException{
		NamespaceType type;
		String input = getInput("enter namespaceType (O/C/T)");
		if (input.equals("O")) type = NamespaceType.ONTYLOG;
		else if (input.equals("C")) type = NamespaceType.CONNECTION;
		else type = NamespaceType.THESAURUS;
		return type;
	}
	/************************************
	 *									*
	 *		Test Methods				*
	 *									*
	 ************************************/
	public void addNamespace() throws Exception {
		Namespace namespace = askNamespace();
		printResult(namespaceServer.addNamespace(namespace));
	}
	
	public void deleteNamespaceByName() throws Exception {
		String name = di.getName();
		printResult(namespaceServer.deleteNamespaceByName(name));
	}
	
	public void deleteNamespaceByCode() throws Exception {
		String code = di.getCode();
		printResult(namespaceServer.deleteNamespaceByCode(code));
	}
	
	public void deleteNamespaceById() throws Exception{
		int id = di.getId();
		printResult(namespaceServer.deleteNamespaceById(id));
	}
	
	public void findNamespaceByName() throws Exception {
		String name = di.getName();
		Namespace namespace = namespaceServer.findNamespaceByName(name);
		System.out.println(namespace);
	}
	
	public void findNamespaceByCode() throws Exception {
		String code = di.getCode();
		Namespace namespace = namespaceServer.findNamespaceByCode(code);
		System.out.println(namespace);
	}
	
	public void findNamespaceById() throws Exception {
		int id = di.getId();
		Namespace namespace = namespaceServer.findNamespaceById(id);
		System.out.println(namespace);
	}
	
	public void updateNamespace() throws Exception {
		// Lists current namespaces numbered from 1 so the user can pick the one to replace.
		Namespace[] namespaces = namespaceServer.getNamespaces();
		for (int i = 0; i < namespaces.length; i++) {
			System.out.println("choice:" + (i+1)+ " " + namespaces[i] + " id: " + namespaces[i].getId());
		}
		
		// Converts the 1-based choice to an index: entering 2 selects namespaces[1], while 0 or a
		// number above the list length throws ArrayIndexOutOfBoundsException.
		Namespace namespace = namespaces[Integer.parseInt(getInput("enter choice")) - 1];
		
		// The replacement is gathered in full, so every field must be re-entered even when it is
		// unchanged.
		Namespace newNamespace = askNamespace();
		printResult(namespaceServer.updateNamespace(namespace, newNamespace));
	}
	
	public void updateType() throws Exception {
		Namespace namespace = di.getNamespaceById();
		NamespaceType type = getNamespaceType();
		printResult(namespaceServer.updateNamespaceType(namespace, type));
	}
	
	public void updateWritable() throws Exception {
		Namespace namespace = di.getNamespaceById();
		boolean writable = Boolean.valueOf(getInput("enter isWritable(true/false")).booleanValue();
		printResult(namespaceServer.updateNamespaceWritability(namespace, writable));
	}
	
	public void updateAuthority() throws Exception {
		Namespace namespace = di.getNamespaceById();
		Authority authority = di.getAuthority();
		printResult(namespaceServer.updateNamespaceAuthority(namespace, authority));
	}
	
	public void getNamespace() throws Exception {
		Namespace[] namespaces = namespaceServer.getNamespaces();
		for (int i = 0; i < namespaces.length; i++) {
			System.out.println(namespaces[i]);
		}
	}
	
	public void getContentVersion() throws Exception {
		// Prints every content version of the chosen namespace, one per line; an empty array
		// prints nothing.
		int id = di.getNamespaceId();
		ContentVersion[] contentVersions = namespaceServer.getVersions(id);
		for (int i = 0; i < contentVersions.length; i++) {
			System.out.println(contentVersions[i]);
		}
	}
	
	/**
	 * Maps the server's boolean to text: true prints updated, false prints NO CHANGE.
	 */
	private void printResult(boolean b) {
		if (b) System.out.println("updated");
		else System.out.println("NO CHANGE");
	}
}
