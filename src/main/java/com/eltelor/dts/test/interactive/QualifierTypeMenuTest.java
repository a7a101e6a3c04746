/*
 * Drives interactive add, delete, update and lookup of qualifier types on a DTS server through a
 * console menu. The two string arrays run in parallel: each display label sits at the same index
 * as the name of the public method that performs it. The connection constructor builds a TermQuery
 * and borrows the shared DTSMenuInput from DTSMenuTest. Each action method reads its arguments
 * from that input, calls one TermQuery method and prints the result to standard output. Add and
 * update both build the new qualifier type through askQualifierType.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;
import com.eltelor.dts.transfer.QualifierTypeHandler;

import java.io.IOException;

public class QualifierTypeMenuTest extends MenuTest {
	/**
	 * Menu labels shown to the user. The label at index i names the action whose method name is at
	 * index i of testMainItems, so an entry added here needs its partner at the same index there.
	 */
	private static final String[] mainItems = { "add qualifierType",
			"delete qualifierType", "update qualifierType",
			"find qualifierType by name", "find qualifierType by id",
			"find qualifierType by code", "find all", "find all CP",
			"find all TP", "find CP by namespaceId", "find TP by namespaceId",
			"find all CA", "find all TA", "find CA by namespaceId",
			"find TA by namespaceId" };

	/**
	 * Names of this class's public action methods, in the same order as mainItems; for example,
	 * index 6 pairs "find all" with findAll.
	 */
	private static final String[] testMainItems = { "addQualifierType",
			"deleteQualifierType", "updateQualifierType",
			"findQualifierTypeByName", "findQualifierTypeById",
			"findQualifierTypeByCode", "findAll", "findAllCP", "findAllTP",
			"findCPByNamespace", "findTPByNamespace", "findAllCA",
			"findAllTA", "findCAByNamespace", "findTAByNamespace" };
	private static int choice;
	private TermQuery server;
	private DTSMenuInput di;

	public String[] getDisplayItems() {
		return mainItems;
	}

	public String[] getTestItems() {
		return testMainItems;
	}

	/**
	 * Leaves server and di unset, so the action methods only work on an instance built with a
	 * connection.
	 */
	public QualifierTypeMenuTest() {
	}

	/**
	 * Takes its input source from the static DTSMenuTest.di, so this menu shares prompts and input
	 * state with the other interactive tests; init runs last and here does nothing.
	 */
	public QualifierTypeMenuTest(ServerConnection connection) {
		this.server = TermQuery.createInstance(connection);
		this.di = DTSMenuTest.di;
		init();
	}

	protected void init() {
	}

	/**
	 * Prompts in a fixed order for name, id, code and namespace id, then for the qualified item
	 * kind typed as CA, TA, CP or TP, which QualifierTypeHandler maps to a QualifiesItemType. The
	 * object is only built locally; callers decide whether to add it or use it as an update
	 * target.
	 */
	private QualifierType askQualifierType() throws IOException {
		String name = di.getName();
		int id = di.getId();
		String code = di.getCode();
		int namespaceId = di.getNamespaceId();
		QualifiesItemType qualifiesItemType = QualifierTypeHandler
				.getQualifiesItemType(di.getInput("enter qualifier (CA/TA/CP/TP)"));
		return new QualifierType(name, id, code, namespaceId, qualifiesItemType);
	}

	/**
	 * Prints the name taken from the object the server returns, not the one typed, so the output
	 * shows what the server reports back.
	 */
	public void addQualifierType() throws Exception {
		QualifierType type = askQualifierType();
		QualifierType addedType = this.server.addQualifierType(type);
		System.out.println("Qualifier Type Added: " + addedType.getName());
	}

	/**
	 * di.getQualifierType picks the existing type to delete; the server's boolean reply is printed
	 * as "updated" when true and "NO CHANGE" when false.
	 */
	public void deleteQualifierType() throws Exception {
		QualifierType qualifierType = di.getQualifierType();
		printResult(this.server.deleteQualifierType(qualifierType));
	}

	/**
	 * The existing source type is chosen first, then the target values are prompted for; the
	 * server receives both and returns the updated type, whose name is printed.
	 */
	public void updateQualifierType() throws Exception {
		System.out.println("source: (to be updated) ");
		QualifierType qualifierType = di.getQualifierType();
		System.out.println("target: ");
		QualifierType type = askQualifierType();
		QualifierType updatedType = this.server.updateQualifierType(qualifierType, type);
		System.out.println("Updated Qualifier Type: " + updatedType.getName());
	}

	/**
	 * The lookup takes both the name and a namespace id, and the result is printed through its
	 * toString.
	 */
	public void findQualifierTypeByName() throws Exception {
		String name = di.getName();
		int namespaceId = di.getNamespaceId();
		QualifierType type = this.server.findQualifierTypeByName(name,
				namespaceId);
		System.out.println(type);
	}

	public void findQualifierTypeById() throws Exception {
		int id = di.getId();
		int namespaceId = di.getNamespaceId();
		QualifierType type = this.server.findQualifierTypeById(id, namespaceId);
		System.out.println(type);
	}

	public void findQualifierTypeByCode() throws Exception {
		String code = di.getCode();
		int namespaceId = di.getNamespaceId();
		QualifierType type = this.server.findQualifierTypeByCode(code,
				namespaceId);
		System.out.println(type);
	}

	/**
	 * Each line shows a type followed by its getQualifies value, so the kind each type qualifies
	 * is visible; an empty array prints nothing.
	 */
	public void findAll() throws Exception {
		QualifierType[] allQualifierTypes = this.server
				.getAllQualifierTypes();
		for (int i = 0; i < allQualifierTypes.length; i++) {
			System.out.println(allQualifierTypes[i] + " "
					+ allQualifierTypes[i].getQualifies());
		}
	}

	/**
	 * The CP, TP, CA and TA listings differ only in which TermQuery getter they call. The find-all
	 * variants take no input, while the ByNamespace variants first prompt for a namespace id.
	 */
	public void findAllCP() throws Exception {
		QualifierType[] allConceptPropertyQualifierTypes = this.server.getAllConceptPropertyQualifierTypes();
		for (int i = 0; i < allConceptPropertyQualifierTypes.length; i++) {
			System.out.println(allConceptPropertyQualifierTypes[i] + " "
					+ allConceptPropertyQualifierTypes[i].getQualifies());
		}
	}

	public void findAllTP() throws Exception {
		QualifierType[] allTermPropertyQualifierTypes = this.server
				.getAllTermPropertyQualifierTypes();
		for (int i = 0; i < allTermPropertyQualifierTypes.length; i++) {
			System.out.println(allTermPropertyQualifierTypes[i] + " "
					+ allTermPropertyQualifierTypes[i].getQualifies());
		}
	}

	public void findCPByNamespace() throws Exception {
		int namespaceId = di.getNamespaceId();
		QualifierType[] conceptPropertyQualifierTypes = this.server.getConceptPropertyQualifierTypes(namespaceId);
				
		for (int i = 0; i < conceptPropertyQualifierTypes.length; i++) {
			System.out.println(conceptPropertyQualifierTypes[i] + " "
					+ conceptPropertyQualifierTypes[i].getQualifies());
		}
	}

	public void findTPByNamespace() throws Exception {
		int namespaceId = di.getNamespaceId();
		QualifierType[] termPropertyQualifierTypes = this.server
				.getTermPropertyQualifierTypes(namespaceId);
		for (int i = 0; i < termPropertyQualifierTypes.length; i++) {
			System.out.println(termPropertyQualifierTypes[i] + " "
					+ termPropertyQualifierTypes[i].getQualifies());
		}
	}

	public void findAllCA() throws Exception {
		QualifierType[] allConceptAssociationQualifierTypes = this.server
				.getAllConceptAssociationQualifierTypes();
		for (int i = 0; i < allConceptAssociationQualifierTypes.length; i++) {
			System.out.println(allConceptAssociationQualifierTypes[i] + " "
					+ allConceptAssociationQualifierTypes[i].getQualifies());
		}
	}

	public void findAllTA() throws Exception {
		QualifierType[] allTermAssociationQualifierTypes = this.server
				.getAllTermAssociationQualifierTypes();
		for (int i = 0; i < allTermAssociationQualifierTypes.length; i++) {
			System.out.println(allTermAssociationQualifierTypes[i] + " "
					+ allTermAssociationQualifierTypes[i].getQualifies());
		}
	}

	public void findCAByNamespace() throws Exception {
		int namespaceId = di.getNamespaceId();
		QualifierType[] conceptAssociationQualifierTypes = this.server
				.getConceptAssociationQualifierTypes(namespaceId);

		for (int i = 0; i < conceptAssociationQualifierTypes.length; i++) {
			System.out.println(conceptAssociationQualifierTypes[i] + " "
					+ conceptAssociationQualifierTypes[i].getQualifies());
		}
	}

	public void findTAByNamespace() throws Exception {
		int namespaceId = di.getNamespaceId();
		QualifierType[] termAssociationQualifierTypes = this.server
				.getTermAssociationQualifierTypes(namespaceId);
		for (int i = 0; i < termAssociationQualifierTypes.length; i++) {
			System.out.println(termAssociationQualifierTypes[i] + " "
					+ termAssociationQualifierTypes[i].getQualifies());
		}
	}

	private void printResult(boolean updated) {
		if (updated)
			System.out.println("updated");
		else
			System.out.println("NO CHANGE");
	}
}
