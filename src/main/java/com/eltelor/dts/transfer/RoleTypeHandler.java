package com.eltelor.dts.transfer;

import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.dtd.common.DTD;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "DTSRoleType" objects (roleType, roleTypes), as DTSXMLFactory
 * writes them: a plain roleType, or one holding its domain and range kinds followed by nested
 * role types. A nested role type marked type="parentRoleType" is the parent; an unmarked one is
 * the right identity when it carries kinds and the parent when it is plain (the short form
 * createRoleTypeCompleteXML writes for the parent).
 */
public class RoleTypeHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "roleType";
  static final String NAMES = "roleTypes";
  static final String PARENT_TYPE = "parentRoleType";

  private RoleTypeEntry entry;

  public RoleTypeHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", DTD.class, "kind.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", DTD.class, "roletype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", DTD.class, "property.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd", DTD.class, "associationtype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/term.dtd", DTD.class, "term.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
  }

// Inner class definitions

  protected static class RoleTypeEntry extends DTSSaxHandler.DTSObjectEntry {
    String type;
  } // RoleTypeEntry

  public void setType(String type) {
    entry.type = type;
  } // setType

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(HANDLER_NAME)
        || localName.equals(NAMES)) {
      SaxEntry se = new SaxEntry(localName, null, "Start");
      se.value = entry = new RoleTypeEntry();
      dtsObjectEntry = entry;
      stack.push(se);

      processSelf(uri, localName, qName, atts);
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equals(NAMES)) {
      endElements(NAMES, new DTSRoleType[0]);
    } else if (localName.equals(HANDLER_NAME)) {
      // Above this role type's own entry: its kinds, then nested role types, all finished.
      Kind domainKind = null;
      Kind rangeKind = null;
      DTSRoleType rightIdentity = null;
      DTSRoleType parent = null;

      SaxEntry se = (SaxEntry)stack.pop();
      while (!(se.name.equals(HANDLER_NAME) && se.mode.equals("Start"))) {
        if (se.value instanceof KindHandler.DTSKindEntry) {
          // Popped last-first: the range kind comes off before the domain kind.
          if (rangeKind == null) {
            rangeKind = ((KindHandler.DTSKindEntry)se.value).toKind();
          } else {
            domainKind = ((KindHandler.DTSKindEntry)se.value).toKind();
          }
        } else if (se.value instanceof DTSRoleType) {
          DTSRoleType nested = (DTSRoleType)se.value;
          if (PARENT_TYPE.equals(se.mode) || nested.getDomainKind() == null) {
            parent = nested;
          } else {
            rightIdentity = nested;
          }
        }
        se = (SaxEntry)stack.pop();
      }
      if (domainKind == null) {
        // A single kind is the domain.
        domainKind = rangeKind;
        rangeKind = null;
      }

      RoleTypeEntry rte = (RoleTypeEntry)se.value;
      targetObject = new DTSRoleType(rte.name, rte.id, rte.code, rte.namespaceId,
                                     domainKind, rangeKind, rightIdentity, parent);
      se.value = targetObject;
      // A finished parent role type is marked by its mode, so that the enclosing role type can
      // tell it from a right identity.
      se.mode = PARENT_TYPE.equals(rte.type) ? PARENT_TYPE : "End";
      stack.push(se);
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      if (handler != this) {
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

} // RoleTypeHandler
