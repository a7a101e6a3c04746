package com.eltelor.common.util.db;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/** This class provides an encapsulated means for writing XML
  * conceptDef elements and their subelements.
  */
public class ConceptWriter {
  private String name;
  private String code;
  private Integer id;
  private String namespace;
  private boolean primitive;
  private String kind;
  /**
   * HashSet rejects duplicates and does not keep insertion order, so child elements may print in
   * any order. Role and Property define no equals here, so only the same instance counts as a
   * duplicate.
   */
  private Collection definingConcepts = new HashSet();
  private Collection definingRoles = new HashSet();
  private Collection properties = new HashSet();
  private XMLWriter xmlWriter;

  /** Sole constructor */
  public ConceptWriter(XMLWriter xmlWriter) {
    // All output goes through this writer. close() closes it, after which nothing more can be
    // printed.
    this.xmlWriter = xmlWriter;
  }

  /** For a line from an XML file that has not had any changes, call this
    * method to write the line unchanged to the writer.
    */
  public void copyLine(String line) {
    xmlWriter.echo(line);
  }

  public void close() {
    xmlWriter.close();
  }

  /** Sets the concept name */
  public void setName(String name) {
    this.name = name;
  }

  /** Sets the concept code */
  public void setCode(String code) {
    this.code = code;
  }

  /** Sets the concept ID */
  public void setID(int id) {
    // Boxed so that null can mean "no ID", which makes printIdentifiers omit the id element.
    this.id = new Integer(id);
  }

  /** Sets the concept namespace */
  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  /** Sets the concept primitive flag */
  public void setPrimitive(boolean primitive) {
    this.primitive = primitive;
  }

  /** Sets the concept kind */
  public void setKind(String kind) {
    this.kind = kind;
  }

  /** Adds one defining concept to this concept */
  public void addDefiningConcept(String defCon) {
    // A duplicate is only reported on stdout. The set keeps the first entry, and the caller is not
    // told.
    if (!definingConcepts.add(defCon)) {
      System.out.println("Unable to add defining concept "+defCon+" for concept "+name+" (code "+code+")");
    }
  }

  /** Adds one defining role (as a Role object) to this concept */
  public void addDefiningRole(Role role) {
    if (!definingRoles.add(role)) {
      System.out.println("Unable to add defining role "+role+" for concept "+name+" (code "+code+")");
    }
  }

  /** Adds one defining role (as a RoleGroup object) to this concept */
  public void addDefiningRole(RoleGroup rg) {
    if (!definingRoles.add(rg)) {
      System.out.println("Unable to add defining role group "+rg+" for concept "+name+" (code "+code+")");
    }
  }

  /** Adds one property to this concept */
  public void addProperty(Property prop) {
    if (!properties.add(prop)) {
      System.out.println("Unable to add property "+prop+" for concept "+name+" (code "+code+")");
    }
  }

  /** Removes all concept identifiers--name, code, and ID--from this concept */
  public void clearIdentifiers() {
    // Leaves the common fields and the sets alone. Use clearAll() to reuse this writer for the
    // next concept.
    name = null;
    code = null;
    id = null;
  }

  /** Clears all fields that are not sets or collections */
  public void clearCommon() {
    namespace = null;
    // Resetting to false means no primitive element is printed for the next concept.
    primitive = false;
    kind = null;
  }

  /** Clears all concept data sets--defining concepts, defining roles (whether
    * as Role objects or RoleGroup objects), and properties.
    */
  public void clearSets() {
    definingConcepts.clear();
    definingRoles.clear();
    properties.clear();
  }

  /** Clears all concept data */
  public void clearAll() {
    clearIdentifiers();
    clearCommon();
    clearSets();
  }

  /** Prints the contents of this object in the format of a conceptDef element
    * and all its subelements.  The printXXX methods track changes to the
    * indentation level across printXXX method boundaries.  Therefore,
    * neither their access level nor their parameter list should be changed.
    */
  public void printConcept(int indentLevel) {
    // Element order is fixed by this call sequence. indentLevel is passed by value, so each helper
    // gets one level deeper than conceptDef and its own changes do not leak back.
    xmlWriter.printStartTagLine("conceptDef", indentLevel);
    indentLevel++;
    printIdentifiers(indentLevel);
    printNameSpace(indentLevel);
    printPrimitive(indentLevel);
    printKind(indentLevel);
    printDefiningConcepts(indentLevel);
    printDefiningRoles(indentLevel);
    printProperties(indentLevel);
    --indentLevel;
    xmlWriter.printEndTagLine("conceptDef", indentLevel);
  }

  private void printIdentifiers(int indentLevel) {
    // A missing name or namespace is reported on stdout and the element is skipped. The rest of
    // the concept is still written.
    if (name == null) {
      System.out.println("Data error:  Value for required <name> element is null");
    } else {
      xmlWriter.printElementLine("name", name, indentLevel);
    }

    // Code and ID are optional and are omitted when null.
    if (code != null) {
      xmlWriter.printElementLine("code", code, indentLevel);
    }

    if (id != null) {
      xmlWriter.printElementLine("id", id.toString(), indentLevel);
    }
  }

  private void printNameSpace(int indentLevel) {
    if (namespace == null) {
      System.out.println("Data error:  Value for required <namespace> element is null");
    } else {
      xmlWriter.printElementLine("namespace", namespace, indentLevel);
    }
  }

  private void printPrimitive(int indentLevel) {
    if (primitive) {
      xmlWriter.printEmptyElementTagLine("primitive", indentLevel);
    }
  }

  private void printKind(int indentLevel) {
    if (kind != null) {
      xmlWriter.printElementLine("kind", kind, indentLevel);
    }
  }

  private void printDefiningConcepts(int indentLevel) {
    // An empty set still writes a start and end tag pair with nothing between them.
    xmlWriter.printStartTagLine("definingConcepts", indentLevel);
    Iterator i = definingConcepts.iterator();
    if (i.hasNext()) {
      indentLevel++;
      while (i.hasNext()) {
        String s = (String)i.next();
        xmlWriter.printElementLine("concept", s, indentLevel);
      }
      --indentLevel;
      xmlWriter.printEndTagLine("definingConcepts", indentLevel);
    } else {
      xmlWriter.printEndTagLine("definingConcepts", indentLevel);
    }
  }

  private void printDefiningRoles(int indentLevel) {
    xmlWriter.printStartTagLine("definingRoles", indentLevel);
    Iterator i = definingRoles.iterator();
    if (i.hasNext()) {
      indentLevel++;
      while (i.hasNext()) {
        Object o = i.next();
        // Only Role and RoleGroup entries are printed; any other object in the set is skipped.
        if (o instanceof Role) {
          ((Role)o).printRole(xmlWriter, indentLevel);
        } else if (o instanceof RoleGroup) {
          ((RoleGroup)o).printRoleGroup(xmlWriter, indentLevel);
        }
      }
      --indentLevel;
      xmlWriter.printEndTagLine("definingRoles", indentLevel);
    } else {
      xmlWriter.printEndTagLine("definingRoles", indentLevel);
    }
  }

  private void printProperties(int indentLevel) {
    xmlWriter.printStartTagLine("properties", indentLevel);
    Iterator i = properties.iterator();
    if (i.hasNext()) {
      while (i.hasNext()) {
        // Raised and lowered once per property, so each property sits one level inside properties.
        indentLevel++;
        Property p = (Property)i.next();
        p.printProperty(xmlWriter, indentLevel);
        indentLevel--;
      }
    }
    xmlWriter.printEndTagLine("properties", indentLevel);
  }

  /** Property is an inner class for managing the <property> data body
    * construct as defined in the dtd.
    */
  public class Property {
    private String name;
    private String value;

    /** Creates a Property object from the input string arguments--the property name
      * and value--which are declared final.
      */
    public Property(final String name, final String value) {
      this.name = name;
      this.value = value;
    }
    
    /** Prints a property element and all its subelements.
      * See preceding method preface for indentation info.
      */
    private void printProperty(XMLWriter writer, int indentLevel) {
      writer.printStartTagLine("property", indentLevel);
      indentLevel++;
      writer.printElementLine("name", name, indentLevel);
      writer.printElementLine("value", value, indentLevel);
      --indentLevel;
      writer.printEndTagLine("property", indentLevel);
    }
  }

  /** RoleGroup is an inner class for managing roleGroup elements as defined by
    * the dtd.
    */
  public class RoleGroup {
    private Collection roleGrp = new HashSet();
    public RoleGroup() {}

    /** Adds a Role object to this roleGroup object.  Role groups require
      * at least one Role.
      */
    public void addRoleGroupMember(Role role) {
      // The message uses the enclosing concept's name and code as they are at the time of the add.
      if (!roleGrp.add(role)) {
        System.out.println("Unable to add role group member "+role+" for concept "+name+" (code "+code+")");
      }
    }

    /** Prints a roleGroup element and all its subelements.
      * See previous method preface for indentation info.
      */
    private void printRoleGroup(XMLWriter writer, int indentLevel) {
      // An empty group writes no tags at all, only the stdout message, so it disappears from the
      // output.
      if (roleGrp.isEmpty()) {
        System.out.println("Error detected in ConceptWriter.printRoleGroup method:  A role group must contain at least one member");
      } else {
        writer.printStartTagLine("roleGroup", indentLevel);
        Iterator i = roleGrp.iterator();
        indentLevel++;
        while (i.hasNext()) {
          ((Role)i.next()).printRole(writer, indentLevel);
        }
        --indentLevel;
        writer.printEndTagLine("roleGroup", indentLevel);
      }
    }
  }

  /** Role is an inner class for managing roles as defined by the dtd */
  public class Role {
    /** Declares the "some" modifier for a role */
    public static final int SOME = 0;
    /** Declares the "all" modifier for a role */
    public static final int ALL = 1;

    private String logicalModifier;
    private String name;
    private String value;

    /** Creates a Role object from the three input values:  the logical modifier,
      * role name, and role value.
      */
    public Role(final int lm, final String name, final String value)
      throws IllegalStateException {
      // lm must be SOME or ALL. Any other value throws before name and value are set.
      switch (lm) {
        case SOME:
          logicalModifier = "some";
          break;
        case ALL:
          logicalModifier = "all";
          break;
        default:
          throw new IllegalStateException("Invalid value for modifier flag in ConceptWriter.Role constructor: "+lm);
      }
      this.name = name;
      this.value = value;
    }

    /** Prints a role element and all its subelements.
      * See previous method preface for indentation info.
      */
    private void printRole(XMLWriter writer, int indentLevel) {
      writer.printStartTagLine("role", indentLevel);
      indentLevel++;
      // The modifier is written as an empty element named "some" or "all".
      writer.printEmptyElementTagLine(logicalModifier, indentLevel);
      writer.printElementLine("name", name, indentLevel);
      writer.printElementLine("value", value, indentLevel);
      --indentLevel;
      writer.printEndTagLine("role", indentLevel);
    }
  }
}
