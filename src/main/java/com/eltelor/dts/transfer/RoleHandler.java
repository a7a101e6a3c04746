package com.eltelor.dts.transfer;

import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.dtd.common.DTD;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for role elements (attribute mode; roleMod, roleType, dtsConcept,
 * roleGroup), as DTSXMLFactory.createRoleXML writes them. The role's entry is left on the stack
 * with a DTSRoleEntry as its value, for the enclosing concept to read.
 */
public class RoleHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "role";

  private static final RoleModifier[] MODIFIERS = {
    RoleModifier.ALL, RoleModifier.SOME, RoleModifier.POSS, RoleModifier.NOTALL, RoleModifier.NOTSOME,
    RoleModifier.SOMENOT, RoleModifier.ALLNOT, RoleModifier.SOMEOR, RoleModifier.ALLOR};

  /** The element this handler reads (role, or definedRole in the subclass). */
  protected String roleElement = HANDLER_NAME;

  private DTSRoleEntry entry;

  public RoleHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", DTD.class, "kind.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", DTD.class, "roletype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", DTD.class, "dtsconcept.dtd");
  }

// Inner class definitions

  protected static class DTSRoleEntry {
    DTSRoleType roleType;
    OntylogConcept concept;
    RoleModifier roleModifier;
    int roleGroup;
    String mode;
  } // DTSRoleEntry

  /** The entry a started element of this handler gets. */
  protected DTSRoleEntry newEntry() {
    return new DTSRoleEntry();
  } // newEntry

  public void setMode(String mode) {
    entry.mode = mode;
  } // setMode

  public void characters(char ch[], int start, int length) throws SAXException {
    if (currentHandler != null && currentHandler != this) {
      currentHandler.characters(ch, start, length);
    }
  } // characters

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(roleElement)) {
      SaxEntry se = new SaxEntry(localName, null, "Start");
      se.value = entry = newEntry();
      stack.push(se);

      processSelf(uri, localName, qName, atts);
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equals(roleElement)) {
      // Pops roleGroup, the value concept, the role type and roleMod down to this role's entry.
      DTSRoleType roleType = null;
      OntylogConcept concept = null;
      String modifier = null;
      String group = null;

      SaxEntry se = (SaxEntry)stack.pop();
      while (!(se.name.equals(roleElement) && se.mode.equals("Start"))) {
        if (se.name.equals("roleMod")) {
          modifier = ((String)se.value).trim();
        } else if (se.name.equals("roleGroup")) {
          group = ((String)se.value).trim();
        } else if (se.value instanceof DTSRoleType) {
          roleType = (DTSRoleType)se.value;
        } else if (se.value instanceof OntylogConcept) {
          concept = (OntylogConcept)se.value;
        }
        se = (SaxEntry)stack.pop();
      }

      DTSRoleEntry re = (DTSRoleEntry)se.value;
      re.roleType = roleType;
      re.concept = concept;
      re.roleModifier = getRoleModifier(modifier);
      re.roleGroup = Integer.parseInt(group);

      targetObject = re;
      se.mode = "End";
      stack.push(se);
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      if (handler != this) {
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

  /**
   * The modifier for its id (1 all ... 9 allor, as the role tables keep it) or its name.
   */
  static RoleModifier getRoleModifier(String text) {
    if (Character.isDigit(text.charAt(0))) {
      int id = Integer.parseInt(text);
      for (int i = 0; i < MODIFIERS.length; i++) {
        if (MODIFIERS[i].getId() == id) {
          return MODIFIERS[i];
        }
      }
      throw new IllegalArgumentException("Invalid role modifier:  " + text);
    }
    RoleModifier modifier = RoleModifier.toConstant(text);
    if (modifier == null) {
      throw new IllegalArgumentException("Invalid role modifier:  " + text);
    }
    return modifier;
  } // getRoleModifier

} // RoleHandler
