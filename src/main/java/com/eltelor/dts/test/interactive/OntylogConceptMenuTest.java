/*
 * Console menu over OntylogConceptQuery: the connection constructor takes the shared input helper
 * from DTSMenuTest and creates the query, and MenuTest.askChoice then runs the chosen method by
 * name. Each method reads its arguments through di, calls the query and prints the result; any
 * exception it throws is caught and printed by MenuTest.runItem, so the menu continues.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.transfer.OntylogConceptHandler;

/**
 * OntylogConceptMenuTest, a facade for testing OntylogConceptQuery.
 */
public class OntylogConceptMenuTest extends MenuTest
{
	/**
	 * Parallel to testMainItems: the label at index i runs the method named at the same index.
	 */
	private static final String mainItems[] =
	{	"find concept by name",		"find concept by id",		"find concept by code",
		"get all role types",		"find role type by name",	"get all kinds",
		"get all propertyTypes"
	};

	/**
	 * Every entry must name a public no-argument method of this class, since MenuTest finds it by
	 * reflection; a misspelled entry only prints "no such test".
	 */
	private static final String testMainItems[] =
	{	"findConceptByName",		"findConceptById",			"findConceptByCode",
		"getAllRoleTypes",			"findRoleTypeByName",		"getAllKinds",
		"getAllPropertyTypes"
	};

	private OntylogConceptQuery server;
	private DTSMenuInput di;

	/**
	 * No-Arg constructor needed for introspection.
	 */
	public OntylogConceptMenuTest()
	{
	}

	/**
	 * Only this constructor sets di and server; an instance made with the no-argument constructor
	 * has neither, so its test methods cannot run.
	 */
	public OntylogConceptMenuTest(ServerConnection connection)
	{
		di = DTSMenuTest.di;
		server = OntylogConceptQuery.createInstance(connection);
		init();
	}

	public String[] getDisplayItems()
	{
		return mainItems;
	}

	public String[] getTestItems()
	{
		return testMainItems;
	}

	protected void init()
	{
	}

	public void findConceptByName() throws Exception
	{
		String name = di.getName();
		int namespaceId = di.getNamespaceId();
		// ALL_ATTRIBUTES asks for every attribute, so printConcept has the full concept to show;
		// the three find methods differ only in the key they read.
		printConcept(server.findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES));
	}

	public void findConceptById() throws Exception
	{
		int id = di.getId();
		int namespaceId = di.getNamespaceId();
		printConcept(server.findConceptById(id, namespaceId, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES));
	}

	public void findConceptByCode() throws Exception
	{
		String code = di.getCode();
		int namespaceId = di.getNamespaceId();
		printConcept(server.findConceptByCode(code, namespaceId, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES));
	}

	public void getAllRoleTypes() throws Exception
	{
		DTSRoleType[] types = server.getAllRoleTypes();
		// An empty array prints nothing; each type is printed with its namespace id.
		for (int i = 0; i < types.length; i++)
		{
			System.out.println(types[i] + " namespaceId: " + types[i].getNamespaceId());
		}
	}

	public void findRoleTypeByName() throws Exception
	{
		String name = di.getName();
		int namespaceId = di.getNamespaceId();
		System.out.println(server.findRoleTypeByName(name, namespaceId));
	}

	public void getAllKinds() throws Exception
	{
		Kind[] kinds = server.getAllKinds();
		for (int i = 0; i < kinds.length; i++)
		{
			System.out.println(kinds[i] + " namespaceId: " + kinds[i].getNamespaceId());
		}
	}

	public void getAllPropertyTypes() throws Exception
	{
		// Only the concept property types are fetched, although the menu label says all property
		// types.
		DTSPropertyType[] types = server.getAllConceptPropertyTypes();
		for (int i = 0; i < types.length; i++)
		{
			System.out.println(types[i] + " namespaceId: " + types[i].getNamespaceId());
		}
	}

	/**
	 * Prints the concept with its attributes; a null concept prints "null".
	 */
	public static void printConcept(DTSConcept concept)
	{
		System.out.println(concept);
		// The attributes are printed by OntylogConceptHandler after the concept's own toString
		// line.
		OntylogConceptHandler.printConcept(concept);
	}
}
