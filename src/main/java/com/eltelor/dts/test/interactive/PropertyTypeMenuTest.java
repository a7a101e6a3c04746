/*
 * Interactive tests for property types that read values through the shared DTSMenuInput and call a
 * TermQuery created from the connection. Adding and updating build a DTSPropertyType from prompted
 * fields, while the finds look one up by name, id or code within a namespace and print the result.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.transfer.PropertyTypeHandler;

import java.io.IOException;

public class PropertyTypeMenuTest extends MenuTest {
	/**
	 * Display labels paired by index with the method names in testMainItems.
	 */
	private static final String[] mainItems = {"add propertyType", "delete propertyType", "update propertyType", "find propertyType by name",
									"find proeprtyType by id", "find propertyType by code" };
    private static final String[] testMainItems = {"addPropertyType", "deletePropertyType", "updatePropertyType", "findPropertyTypeByName",
    							"findPropertyTypeById", "findPropertyTypeByCode"};
	private static int choice;
	private TermQuery server;
	private DTSMenuInput di;
	public String[] getDisplayItems() {
		return PropertyTypeMenuTest.mainItems;
	}
	
	public String[] getTestItems() {
		return PropertyTypeMenuTest.testMainItems;
	}
	
	public PropertyTypeMenuTest() {
		
	}
	
	public PropertyTypeMenuTest(ServerConnection connection) {
		server = TermQuery.createInstance(connection);
		di = DTSMenuTest.di;
		init();
	}

	
	protected void init() {
	}
	
	/**
	 * Only the first character of the valueSize and attaches answers is passed to
	 * PropertyTypeHandler for mapping, so an empty answer throws StringIndexOutOfBoundsException.
	 * worldSearchable is true only for the text true, case ignored.
	 */
	private DTSPropertyType askPropertyType() throws IOException {
		
		String name = di.getName();
		

		int id = di.getId();
		

		String code = di.getCode(); 
		int namespaceId = di.getNamespaceId();
		String valueSize = di.getInput("enter valueSize (I/S/B)");
		String attaches = di.getInput("enter attaches (C/T)");
		boolean worldSearchable = Boolean.valueOf(di.getInput("enter isWorldSearchable (true/false)")).booleanValue();
	
		return new DTSPropertyType(name, id, code, namespaceId, PropertyTypeHandler.getPropertyValueSize(valueSize.charAt(0)),
				PropertyTypeHandler.getModifiesItemType(attaches.charAt(0)), worldSearchable);
	}
		
	/************************************
	 *									*
	 *		Test Methods				*
	 *									*
	 ************************************/
	public void addPropertyType() throws Exception {
		DTSPropertyType type = askPropertyType();
		DTSPropertyType propType = server.addPropertyType(type);
		System.out.println("New Property Type Added: " + propType.getName());
	}
	

	
	public void deletePropertyType() throws Exception{
		// The choice is read with di.getId(): 1 selects a concept property type through
		// getPropertyType, and any other number selects a term one through getTermPropertyType.
		System.out.println("For concept press 1 otherwise 2");
		int i = di.getId();
		DTSPropertyType t = null;
		if (i == 1) {
			t = di.getPropertyType();
		} else {
			t = di.getTermPropertyType();
		}
		printResult(server.deletePropertyType(t));
	}
	
	public void updatePropertyType() throws Exception {
		DTSPropertyType t = di.getPropertyType();
		System.out.println("updatePropertyType: ");
		DTSPropertyType updateType = askPropertyType();
		// The result of updatePropertyType is not read; printResult(true) runs whenever the call
		// returns without throwing.
		server.updatePropertyType(t, updateType);
		printResult(true);
	}
	
	public void findPropertyTypeByName() throws Exception {
		String name = di.getName();
		// Each find is scoped to a namespace id entered after the key.
		int i = di.getNamespaceId();
		DTSPropertyType t = server.findPropertyTypeByName(name, i);
		System.out.println(t);
	}
	
	public void findPropertyTypeById() throws Exception {
		int id = di.getId();
		int i = di.getNamespaceId();
		DTSPropertyType t = server.findPropertyTypeById(id, i);
		System.out.println(t);
	}
	
	public void findPropertyTypeByCode() throws Exception {
		String code = di.getCode();
		int i = di.getNamespaceId();
		DTSPropertyType t = server.findPropertyTypeByCode(code, i);
		System.out.println(t);
	}
	
	/**
	 * true prints updated, false prints NO CHANGE.
	 */
	private void printResult(boolean b) {
		if (b) System.out.println("updated");
		else System.out.println("NO CHANGE");
	}
}
