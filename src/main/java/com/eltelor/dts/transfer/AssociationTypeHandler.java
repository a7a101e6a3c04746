/*
 * Builds AssociationType objects from XML. startElement pushes a Start entry with a fresh
 * AssociationTypeEntry for the singular or plural element, makes it the base class's
 * dtsObjectEntry, and delegates other elements. The setters copy attribute text into that entry.
 * endElement either turns a finished entry into an AssociationType, mapping the one-letter connect
 * and purpose codes to enum values, or collects all types under the plural element into an array.
 * getObjects returns an empty array when parsing yields null.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.dtd.common.DTD;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "AssociationType" objects.
 * <p>
 */

public class AssociationTypeHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "associationType";
  static final String NAMES = "associationTypes";

  private char connectionType;
  private char purpose;
  private String inverseName;

  /**
   * Entry of the latest started element; the three setters write into it, so they need a prior
   * startElement.
   */
  private AssociationTypeEntry entry;

  public AssociationTypeHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd", DTD.class, "associationtype.dtd");
  }

// Inner class definitions

  protected static class AssociationTypeEntry extends DTSSaxHandler.DTSObjectEntry {
    public char connectionType;
    public char purpose;
    public String inverseName;
  } // AssociationTypeEntry

// Public instance methods

  public void setConnectType(String connectType) {
    // Only the first character is kept, so "CONCEPTS" and "C" both give 'C'; an empty string
    // throws StringIndexOutOfBoundsException.
    entry.connectionType = connectType.charAt(0);
  } // setConnectType

  public void setPurpose(String purpose) {
    entry.purpose = purpose.charAt(0);
  } // setPurpose

  public void setInverseName(String inverseName) {
    entry.inverseName = inverseName;
  } // setInverseName

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(HANDLER_NAME)
        || localName.equals(NAMES)) {
      SaxEntry se = new SaxEntry(localName, null, "Start");
      se.value = entry = new AssociationTypeEntry();
      // The base class now refers to the same entry, so the name, id, code and namespaceId read in
      // endElement come from this object.
      dtsObjectEntry = entry;
      stack.push(se);

      processSelf(uri, localName, qName, atts);
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    // The base class sees every end tag before this class acts on it.
    super.endElement(uri, localName, qName);

    if (localName.equals(NAMES)) {
      endElements(NAMES, new AssociationType[0]);
    } else if (localName.equals(HANDLER_NAME)) {
      // Replaces this element's Start entry with an End entry holding the built AssociationType,
      // so a later plural end tag can collect it.
      SaxEntry se = (SaxEntry)stack.pop();
      AssociationTypeEntry ate = (AssociationTypeEntry)se.value;

      targetObject = new AssociationType(ate.name, ate.id, ate.code, ate.namespaceId, getItemsConnected(ate.connectionType), getPurpose(ate.purpose), ate.inverseName);

      stack.push(new SaxEntry(HANDLER_NAME, targetObject, "End"));
    }
  } // endElement

  /**
   * Maps 'C' to CONCEPTS, 'S' to CONCEPT_WITH_SYNONYMOUS_TERM and 'T' to TERMS. Any other code
   * throws IllegalArgumentException, including the char default left when setConnectType was never
   * called.
   */
  private ItemsConnected getItemsConnected(char connectionType)
  throws IllegalArgumentException {
    if (connectionType == 'C') {
      return ItemsConnected.CONCEPTS;
    } else if (connectionType == 'S') {
      return ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM;
    } else if (connectionType == 'T') {
      return ItemsConnected.TERMS;
    } else {
      throw new IllegalArgumentException("Invalid connects character code:  "
                                         + connectionType);
    }
  } // getItemsConnected

  /**
   * Maps 'A', 'M' and 'H' to ARBITRARY, MAPPING and HISTORY; any other code throws
   * IllegalArgumentException out of endElement.
   */
  private Purpose getPurpose(char purpose)
  throws IllegalArgumentException {
    if (purpose == 'A') {
      return Purpose.ARBITRARY;
    } else if (purpose == 'M') {
      return Purpose.MAPPING;
    } else if (purpose == 'H') {
      return Purpose.HISTORY;
    } else {
      throw new IllegalArgumentException("Invalid purpose character code:  "
                                         + purpose);
    }
  } // getPurpose

// Public Class Methods

  public static Object getObject(String xml) throws XMLException {
    return getObject(xml, HANDLER_NAME);
  } // getObject

  public static Object getObjects(String xml) throws XMLException {
    // A null parse result becomes an empty AssociationType array so callers can iterate without a
    // null check.
    Object obj = getObject(xml, HANDLER_NAME);
    if (obj == null) {
      return new AssociationType[0];
    } else {
      return obj;
    }
  } // getObjects

// main method for testing

  public static void main(String args[]) throws Exception {
    // Test driver: reads the file named by args[0], joining lines with no separator, and prints
    // each AssociationType. The file must hold an associationTypes collection, or the cast to an
    // array fails.
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
    String s = "";
    String line = null;
    while ((line = br.readLine()) != null) {
      s += line;
    }
    br.close();
    System.out.println(s);
    AssociationType[] ats = null;

    long startTime;
    long stopTime;

    startTime = System.currentTimeMillis(); 
    Object obj = getObject(s);
    stopTime = System.currentTimeMillis(); 

    ats = (AssociationType[])obj;

    for (int i = 0; i < ats.length; i++) {
        System.out.println(ats[i]);
    }

  } // main

} // AssociationTypeHandler
