package com.eltelor.dts.transfer;

/**
 * DTS XML message handler for definedRole elements (roleMod, roleType, dtsConcept, roleGroup),
 * as DTSXMLFactory.createDefinedRoleXML writes them. The entry is left on the stack with a
 * DefiningRoleEntry as its value, for the enclosing concept to read.
 */
public class DefinedRoleHandler extends RoleHandler {
  static final String HANDLER_NAME = "definedRole";

  public DefinedRoleHandler() {
    handlerName = HANDLER_NAME;
    roleElement = HANDLER_NAME;
  }

// Inner class definitions

  protected static class DefiningRoleEntry extends RoleHandler.DTSRoleEntry {
  } // DefiningRoleEntry

  protected DTSRoleEntry newEntry() {
    return new DefiningRoleEntry();
  } // newEntry

} // DefinedRoleHandler
