/*
 * Console test menu with one action: it reads a namespace id and asks the ClassifyQuery client,
 * built from the given connection, to classify that namespace.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.classifier.ClassifyQuery;

public class ClassifyMenuTest extends MenuTest {

	private static final String[] mainItems = {
                   "classify by namespace"
           };

	private static final String[] testMainItems = {
				"classifyByNamespace"
			};

                static private int choice;

		private ClassifyQuery classifyQuery;	
	
	public ClassifyMenuTest() {
	}

	/**
	 * The client exists only when this constructor is used.
	 */
	public ClassifyMenuTest(ServerConnection con ) {
		classifyQuery = ClassifyQuery.createInstance( con );
		init();
	}

	public String[] getDisplayItems() {
		return mainItems;
	}
	public String[] getTestItems() {
		return testMainItems;
	}

	protected void init() {
	}

	/**
	 * call the server to classify the entered namespace
	 */
	public void classifyByNamespace() throws Exception {
		String s = getInput("enter the namespace id");
		// Non-numeric input throws NumberFormatException and the server is not called.
		int namespaceId = Integer.parseInt( s );
		classifyQuery.classify( namespaceId );
	}

}
