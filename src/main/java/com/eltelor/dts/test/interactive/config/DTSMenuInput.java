/*
 * Console prompts that turn user input into values and server objects for the interactive DTS
 * tests. All reads go through getInput on the reader from MenuTest, which turns a blank line, end
 * of input or text starting with '0' into null. The numeric getters map that null to a default and
 * pass any other text to Integer.parseInt. The composite getters call the simpler ones in a fixed
 * order, so the user answers their prompts one after another, and they resolve names into server
 * objects through four query objects built from one connection.
 */
package com.eltelor.dts.test.interactive.config;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.test.interactive.MenuTest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 *  Provides methods other components in the menu test can use to
 *  get user input for parameters passed to the DTS Query methods.
 *
 */

public class DTSMenuInput {

  /**
   * Standard input
   */
  BufferedReader in = MenuTest.getReader();

  /**
   * All four query objects are created in the constructor from the same connection and are never
   * reassigned.
   */
  private AssociationQuery assocQuery;
  private DTSConceptQuery dtsConceptQuery;
  private TermQuery termQuery;
  private NamespaceQuery namespaceQuery;


  public DTSMenuInput(ServerConnection conn) {
    // create server objects
    assocQuery   = AssociationQuery.createInstance(conn);
    dtsConceptQuery = DTSConceptQuery.createInstance(conn);
    termQuery = TermQuery.createInstance(conn);
    namespaceQuery = NamespaceQuery.createInstance(conn);
  }
  /**
   *  Prompt for and read a line of input -- returns null if no entry is made
   *  or the entry starts with '0'
   */
  public String getInput(String prompt) throws IOException {
    // Example: "abc" returns "abc", while "" and "0" both return null, and so does "05", because
    // only the first character is checked.
    String value = null;
    System.out.println(prompt);
    value = in.readLine();
    if ((value == null) || (value.length() == 0)) {
      value = null;
    }
    else if (value.charAt(0) == '0') {
      return null;
    }
    return value;

  }
  public  String getName() throws IOException {
    return getInput("enter name");
  }
  public  String getPrependName() throws IOException {
    return getInput("enter prepend name");
  }
  /**
   * Blank input gives 0, and text that is not a number throws NumberFormatException out of
   * parseInt to the caller.
   */
  public  int getStartNum() throws IOException {
    String startNum =  getInput("enter start number");
    int start = 0;
    if (startNum == null) return start;
    else return Integer.parseInt(startNum);
  }
  public  int getEndNum() throws IOException {
    String endNum =  getInput("enter end number");
    int end = 0;
    if (endNum == null) return end;
    else return Integer.parseInt(endNum);
  }

  public  String getCode() throws IOException {
    return getInput("enter code");
  }

  /**
   * -1 stands for no entry here; the same holds for getNamespaceId.
   */
  public  int getId() throws IOException {
    String id =  getInput("enter id");
    int ret = -1;
    if (id == null) return ret;
    else return Integer.parseInt(id);
  }

  public  int getNamespaceId() throws IOException {
    String namespaceId =  getInput("enter namespaceId");
    int ret = -1;
    if (namespaceId == null) return ret;
    else return Integer.parseInt(namespaceId);
  }


  /**
   * Asks for the name first and then the namespace id, and fetches with ALL_ATTRIBUTES so the
   * concept arrives with its associations, synonyms and properties.
   */
  public  DTSConcept getDTSConceptByName() throws Exception {
    String conceptName = getName();
    int namespaceId = getNamespaceId();
    DTSConcept fromConcept = dtsConceptQuery.findConceptByName(conceptName, namespaceId, 
	       ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
    return fromConcept;
  }

  public Term getTermByName() throws Exception {
    String termName = getName();
    int namespaceId = getNamespaceId();
    // Several terms can share a name; only the first is used, and an empty result gives null.
    Term [] term = termQuery.findTermsByName(termName, namespaceId, TermAttributeSetDescriptor.ALL_ATTRIBUTES);
    if (term.length==0) return null;
    else return term[0];
  }

  public AssociationType getAssociationTypeByName() throws Exception {
    String associationName = getName();
    int namespaceId = getNamespaceId();
    AssociationType associationType =
      assocQuery.findAssociationTypeByName(associationName, namespaceId);
    return associationType;
  }

  /**
   * Each of the three steps prompts on its own, so building one association takes six answers:
   * name and namespace id for each concept and for the type.
   */
  public  ConceptAssociation getConceptAssociation() throws Exception {
    System.out.println("FromConcept");
    DTSConcept fromConcept = getDTSConceptByName();
    System.out.println("AssociationType");
    AssociationType associationType = getAssociationTypeByName();
    System.out.println("ToConcept");
    DTSConcept toConcept = getDTSConceptByName();
    ConceptAssociation ca =
      new ConceptAssociation(fromConcept, associationType, toConcept);
    return ca;
  }


  public TermAssociation getTermAssociation() throws Exception {
    System.out.println("FromTerm");
    Term fromTerm = getTermByName();
    System.out.println("AssociationType");
    AssociationType associationType = getAssociationTypeByName();
    System.out.println("ToTerm");
    Term toTerm = getTermByName();
    TermAssociation ta =
      new TermAssociation(fromTerm, associationType, toTerm);
    return ta;
  }

  public Synonym getSynonym() throws Exception {
    System.out.println("FromConcept");
    DTSConcept fromConcept = getDTSConceptByName();
    System.out.println("AssociationType");
    AssociationType associationType = getAssociationTypeByName();
    System.out.println("ToTerm");
    Term toTerm = getTermByName();
    String value = getInput("true/false for preferred flag");
    // Boolean.valueOf is true only for "true" in any letter case, so a blank entry (null) or any
    // other text makes the synonym non-preferred.
    boolean preferred = Boolean.valueOf(value).booleanValue();
    Synonym syn =
      new Synonym(fromConcept, associationType, toTerm, preferred);
    return syn;
  }

  /**
   * The list is 1-based: entering 2 picks pts[1]. A number out of range throws
   * ArrayIndexOutOfBoundsException, and a blank entry reaches parseInt as null and throws
   * NumberFormatException.
   */
  public  DTSPropertyType getPropertyType() throws Exception {
    DTSPropertyType[] pts = dtsConceptQuery.getAllConceptPropertyTypes();
    for (int i = 0; i < pts.length; i++) {
      System.out.println("press " + (i+1) + " " + pts[i] + " namespaceId: " + 
			 pts[i].getNamespaceId());
    }
    String type = getInput("enter choice");
    DTSPropertyType pt = pts[Integer.parseInt(type)-1];
    return pt;
  }
  public DTSPropertyType getTermPropertyType() throws Exception {
    DTSPropertyType[] pts = termQuery.getAllTermPropertyTypes();
    for (int i = 0; i < pts.length; i++) {
      System.out.println("press " + (i+1) + " " + pts[i] + " namespaceId: " + 
			 pts[i].getNamespaceId());
    }
    String type = getInput("enter choice");
    DTSPropertyType pt = pts[Integer.parseInt(type)-1];
    return pt;
  }
  public  QualifierType getQualifierType() throws Exception {

    QualifierType[] qts = dtsConceptQuery.getAllQualifierTypes();
    for (int i = 0; i < qts.length; i++) {
      System.out.println("press " + (i+1) + " " + qts[i] + " namespaceId: " + 
			 qts[i].getNamespaceId());
    }
    // Unlike the property-type getters, an empty qualifier list returns null before asking for a
    // choice.
    if (qts.length==0) return null;
    String type = getInput("enter choice");
    QualifierType pt = qts[Integer.parseInt(type)-1];
    return pt;
  }

  /**
   * The type is chosen before the value is entered, and a blank value is passed on as null.
   */
  public  DTSProperty getProperty() throws Exception {
    DTSPropertyType type = getPropertyType();

    String value = getInput("enter property value");
    DTSProperty property = new DTSProperty(type, value);
    return property;
  }
  public  DTSProperty getTermProperty() throws Exception {
    DTSPropertyType type = getTermPropertyType();
    String value = getInput("enter property value");
    DTSProperty property = new DTSProperty(type, value);
    return property;
  }




  // namespace server calls
  public Authority getAuthority() throws Exception {
    System.out.println("Authority");
    // Choices are 1-based, as in getPropertyType.
    Authority[] a = namespaceQuery.getAuthorities();
    for (int i = 0; i < a.length; i++) {
      System.out.println("press " + (i+1) + " " + a[i]);
    }
    String choice = getInput("enter choice");
    int act = Integer.parseInt(choice) -1;
    return a[act];
  }

  /**
   * A blank id reaches findNamespaceById as -1.
   */
  public Namespace getNamespaceById() throws Exception {
    int id = getId();

    Namespace namespace = namespaceQuery.findNamespaceById(id);
    return namespace;
  }

}
