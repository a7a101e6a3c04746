/*
 * Turns DTS common-result XML into plain Java values using end tags only. String and true or false
 * elements push a value and bump a counter; the plural elements booleans, strings and
 * stringsCollection pop that many values back into an array and push it. Each handled end tag also
 * sets targetObject, so the last one decides the result, while a null element sets it to null. The
 * counters are what tie items to their enclosing collection, so init zeroes them. The static
 * getters substitute empty arrays for a null result.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.dtd.common.DTD;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for common result objects.
 * <p>
 */

public class CommonResultHandler extends DTSSaxHandler {

// Instance Variables

  private int stringCount, stringsCount, booleanCount;

  /**
   * Pseudo handler name passed to getObject by every static getter in this class.
   */
  static final String NULL_HANDLER_NAME = "null";
  static final String BOOLEAN_HANDLER_NAME = "boolean";
  static final String STRING_HANDLER_NAME = "string";

  /**
   * Collects text across characters callbacks until a string element ends, then is emptied so the
   * next string starts fresh.
   */
  private StringBuffer value = new StringBuffer();

// Constructors

  public CommonResultHandler() {
    handlerName = NULL_HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/common.dtd", DTD.class, "common.dtd");
  }

// Protected Instance Methods

  public void characters(char ch[], int start, int length) throws SAXException {
    String s = new String(ch, start, length);
    value.append(s);
  } // characters

  protected void init() {
    stringCount = 0;
    stringsCount = 0;
    booleanCount = 0;
  } // init

  /**
   * Empty: nothing is pushed on start, so the stack holds only finished values, and only the
   * counters mark where a collection begins.
   */
  public void startElement(String uri,
                    String name,
                    String qName,
                    Attributes atts  ) throws SAXException {
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (localName.equals("null")) {
      // Nothing is pushed and no counter changes, so a null element adds no slot to any enclosing
      // collection.
      targetObject = null;
    } else if (localName.equals("true")
               || localName.equals("false")) {
      // The element name itself is the value: a true element gives Boolean.TRUE.
      targetObject = Boolean.valueOf(localName);
      stack.push(targetObject);
      booleanCount++;
    } else if (localName.equals("booleans")) {
      // Fills the array from the end backwards to keep document order. For a booleans element
      // holding true then false, the count is 2, so false lands in slot 1 and true in slot 0.
      int count = booleanCount;

      Boolean[] booleans = new Boolean[count];
      while (count > 0) {
        booleans[count - 1] = (Boolean)stack.pop();
        count--;
      }

      targetObject = booleans;
      stack.push(targetObject);
    } else if (localName.equals("string")) { 
      targetObject = value.toString();
      stack.push(value.toString());
      value.setLength(0);

      stringCount++;
    } else if (localName.equals("strings")) { 
      // Takes the strings finished since the last strings element and zeroes the count for the
      // next list. For example, three strings give a String[3] filled from slot 2 down to slot 0.
      int count = stringCount;
      stringCount = 0;

      String[] strings = new String[count];
      while (count > 0) {
        strings[count - 1] = (String)stack.pop();
        count--;
      }

      targetObject = strings;
      stack.push(targetObject);

      // Counts completed lists for the enclosing stringsCollection.
      stringsCount++;
    } else if (localName.equals("stringsCollection")) { 
      // Pops stringsCount arrays into an Object[] in document order; each slot holds a String[].
      int count = stringsCount;
      stringsCount = 0;

      Object[] stringsCollection = new Object[count];
      while (count > 0) {
        stringsCollection[count - 1] = (String[])stack.pop();
        count--;
      }

      targetObject = stringsCollection;
      stack.push(targetObject);
    }
  } // endElement

// Public Class Methods

  public static Object getObject(String xml) throws XMLException {
    return getObject(xml, NULL_HANDLER_NAME);
  } // getObject

  public static Object getBooleans(String xml) throws XMLException {
    // A null result becomes an empty Boolean array; getStrings and getStringsCollection follow the
    // same pattern with their own array types.
    Object obj = getObject(xml, NULL_HANDLER_NAME);
    if (obj == null) {
      return new Boolean[0];
    } else {
      return obj;
    }
  } // getBooleans

  public static Object getStrings(String xml) throws XMLException {
    Object obj = getObject(xml, NULL_HANDLER_NAME);
    if (obj == null) {
      return new String[0];
    } else {
      return obj;
    }
  } // getStrings

  public static Object getStringsCollection(String xml) throws XMLException {
    Object obj = getObject(xml, NULL_HANDLER_NAME);
    if (obj == null) {
      return new Object[0];
    } else {
      return obj;
    }
  } // getStringsCollection

  /**
   * Test driver: picks the getter from the suffix of the file name in args[0]; booleans.xml runs
   * both getBooleans and getObject on the same text.
   */
  public static void main(String args[]) throws Exception {
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
    String s = "";
    String line = null;
    while ((line = br.readLine()) != null) {
      s += line;
    }
    br.close();
    System.out.println(s);
    Boolean[] values = null;
    Object[] valuess = null;

    long startVal;
    long stopVal;

    Object obj;

    if (args[0].endsWith("true.xml")
        || args[0].endsWith("false.xml")) {
      startVal = System.currentTimeMillis(); 
      obj = getObject(s);
      stopVal = System.currentTimeMillis(); 

      System.out.println(((Boolean)obj).booleanValue());
    } else if (args[0].endsWith("strings.xml")) {
      String[] strings = (String[])getStrings(s);

      for (int i = 0; i < strings.length; i++) {
        System.out.println();
        System.out.println("strings: " + strings[i]);
        System.out.println();
      }
    } else if (args[0].endsWith("stringscollection.xml")) {
      Object[] stringsCollection = (Object[])getStringsCollection(s);

      for (int i = 0; i < stringsCollection.length; i++) {
        String[] strings = (String[])stringsCollection[i];
        for (int j = 0; j < strings.length; j++) {
          System.out.println();
          System.out.println("strings: " + strings[j]);
          System.out.println();
        }
      }
    } else if (args[0].endsWith("booleans.xml")) {
      values = (Boolean[])getBooleans(s);

      System.out.println(values.getClass().getName());
      System.out.println("values.length: " + values.length + " " + values.getClass().isArray());

      for (int i = 0; i < values.length; i++) {
        System.out.println("Boolean[" + i + "]: " + values[i]);
      }

      startVal = System.currentTimeMillis(); 
      obj = getObject(s);
      valuess = (Object[])obj;
      System.out.println("valuess.length: " + valuess.length);
      for (int i = 0; i < valuess.length; i++) {
        System.out.println("Boolean[" + i + "]: " + valuess[i]);
      }

      stopVal = System.currentTimeMillis(); 
      System.out.println(obj);
    } else {
      startVal = System.currentTimeMillis(); 
      obj = getObject(s);
      stopVal = System.currentTimeMillis(); 

      System.out.println(obj);
    }

  } // main

} // CommonResultHandler
