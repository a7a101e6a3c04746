/*
 * Interactive console test that adds, updates and deletes thesaurus concepts on the server, one
 * concept or a numbered batch at a time. Each action first reads its parameters through the shared
 * DTSMenuInput, then calls ThesaurusConceptQuery and prints the returned concept as "name [id:
 * code]" or a status line. The action methods need the connection constructor, because the
 * no-argument constructor leaves both the server and the input reader null.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.ThesaurusConceptQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

/**
 *  Demonstrate Thesaurus Concepts server methods.
 *
 *  @see ThesaurusConceptQuery
 *
 */

public class ThesaurusConceptMenuTest extends MenuTest {

  /**
   * Menu labels kept parallel to testMainItems: the label at index i belongs to the method named
   * at index i, so adding an action means adding entries at the same position in both arrays.
   */
  private final static String mainItems[] = { "add concept",  "update concept", "delete concept", "add multiple concepts",
                                              "delete multiple concepts" };
  private final static String testMainItems[] = { "addConcept", "updateConcept", "deleteConcept",
                                                  "addMultipleConcepts", "deleteMultipleConcepts" };

  public String[] getDisplayItems() {
    return mainItems;
  }

  public String[] getTestItems() {
    return testMainItems;
  }
  private ThesaurusConceptQuery server;
  private DTSMenuInput di;

  public ThesaurusConceptMenuTest() {
  }

  public ThesaurusConceptMenuTest(ServerConnection connection) throws Exception {
    // Reuses the static DTSMenuInput held by DTSMenuTest, so that field has to be set before this
    // constructor runs.
    this.di = DTSMenuTest.di;
    server = ThesaurusConceptQuery.createInstance(connection);
    init();
  }


  /**
   * Empty hook, called as the last step of the connection constructor.
   */
  protected void init() {
  }

  /**
   * Prompts come in a fixed order: name, id, code, then namespace id; a blank id or namespace id
   * becomes -1 (see DTSMenuInput.getId and getNamespaceId).
   */
  public void addConcept() throws Exception {
    String name = di.getName();
    int id = di.getId();
    String code = di.getCode();
    int namespaceId = di.getNamespaceId();



    DTSConcept concept = new DTSConcept(name, id, code, namespaceId);
    DTSConcept addback = server.addConcept(concept);

    System.out.println(addback.getName() + " [" + addback.getId() + ": " + addback.getCode() + "]");
  }

  public void addMultipleConcepts() throws Exception {
    int namespaceId = di.getNamespaceId();
    String prependName = di.getPrependName();
    int startNum = di.getStartNum();
    int endNum = di.getEndNum();

    // The range includes the start and excludes the end: start 1, end 4 adds name-1, name-2 and
    // name-3, while blank start and end both read as 0 and add nothing. A failing add only prints
    // its stack trace, and the loop goes on to the next number.
    for (int i = startNum; i < endNum; i++) {
      try {
        DTSConcept concept = new DTSConcept(prependName + "-" + i, namespaceId);
        DTSConcept addback = server.addConcept(concept);
        System.out.println(addback.getName() + " [" + addback.getId() + ": " + addback.getCode() + "]");
      } catch (Exception diff) {
        diff.printStackTrace();
      }
    }
  }

  /**
   * Undoes addMultipleConcepts by rebuilding the same "prefix-i" names over the same half-open
   * range and looking each one up by name before deleting it.
   */
  public void deleteMultipleConcepts() throws Exception {
    int namespaceId = di.getNamespaceId();
    String prependName = di.getPrependName();
    int startNum = di.getStartNum();
    int endNum = di.getEndNum();
    for (int i = startNum; i < endNum; i++) {
      try {
        String conceptName = prependName + "-" + i;
        DTSConcept concept = server.findConceptByName(conceptName, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        // A null lookup result counts as "not found" and skips the delete for that number.
        if (concept != null) {
          boolean result = server.deleteConcept(concept);
          if (result) {
            System.out.println("Deleted: " + concept.getName() + " [" + concept.getId() + ": " + concept.getCode() + "]");
          } else {
            System.out.println("NOT deleted: " + concept.getName() + " [" + concept.getId() + ": " + concept.getCode() + "]");
          }
        } else {
          System.out.println("Concept not found: " + conceptName);
        }
      } catch (Exception fiff) {
        fiff.printStackTrace();
      }
    }

  }

  /**
   * The old concept is fetched with ALL_ATTRIBUTES, so its fetched associations, synonyms and
   * properties are filled in for copying. The new concept keeps the old id and code but takes the
   * newly entered name and namespace id.
   */
  public void updateConcept() throws Exception {
    System.out.println("oldConcept");
    DTSConcept oldConcept = di.getDTSConceptByName();
    System.out.println("newConcept");

    String name = di.getName();
    int id = oldConcept.getId();
    String code = oldConcept.getCode();
    int namespaceId = di.getNamespaceId();

    DTSConcept newConcept = new DTSConcept(name, id, code, namespaceId);


    // copy all associations and properties to new concept
    ConceptAssociation[] ca1 = oldConcept.getFetchedConceptAssociations();
    for (int i = 0; i < ca1.length; i++) {
      newConcept.addConceptAssociation(ca1[i]);
    }

    ConceptAssociation[] ca2 = oldConcept.getFetchedInverseConceptAssociations();
    for (int i = 0; i < ca2.length; i++) {
      newConcept.addInverseConceptAssociation(ca2[i]);
    }

    Synonym[] ca3 = oldConcept.getFetchedSynonyms();
    for (int i = 0; i < ca3.length; i++) {
      newConcept.addSynonym(ca3[i]);
    }

    DTSProperty[] ca4 = oldConcept.getFetchedProperties();
    for (int i = 0; i < ca4.length; i++) {
      newConcept.addProperty(ca4[i]);
    }

    // The server gets both the old and the new concept, so it can compare them.
    DTSConcept returnConcept = server.updateConcept(oldConcept, newConcept);
    System.out.println("Concept name '" + oldConcept + "' successfully updated to " +
                       "'" + returnConcept + "'.");

  }

  /**
   * Looks the concept up without attributes, since only its identity is needed for the delete.
   */
  public void deleteConcept() throws Exception {
    String name = di.getName();
    int namespaceId = di.getNamespaceId();
    DTSConcept concept = server.findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);

    if (concept == null) {
      System.out.println("Concept not found: " + name);
      return;
    }
    boolean result = server.deleteConcept(concept);
    printResult(result);
  }

  /**
   * On a successful delete this prints "updated", otherwise "NO CHANGE".
   */
  private void printResult(boolean ok) {
    if (ok)
      System.out.println("updated");
    else
      System.out.println("NO CHANGE");
  }

}
