/*
 * Builds ClassifyCycleError results from XML. Each cycleError element is processed for its
 * attributes, and delegated handlers leave its nested concept and optional role type on the stack.
 * Its end tag turns them into one ClassifyCycleError pushed directly onto the stack. The
 * cycleErrors end tag then drains the whole stack into an array, which becomes targetObject.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.classifier.ClassifyCycleError;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.dtd.common.DTD;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "ClassifyCycleError" objects.
 * <p>
 */

public class CycleErrorHandler extends DTSSaxHandler {

// Instance Variables

  private int cycleNo;

  static final String HANDLER_NAME = "cycleError";

// Constructors

  public CycleErrorHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", DTD.class, "kind.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", DTD.class, "roletype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/classifyresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "classifyresult.dtd");
  }

// Protected Instance Methods

  protected void init() {
  } // init
  
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    // No Start entry is pushed, so the stack holds only nested results and finished errors.
    if (localName.equals(HANDLER_NAME)) {
      processSelf(uri, localName, qName, atts);
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    // Taken after the base class handles the tag and before any pop; the plural branch uses it as
    // the number of errors.
    int size = stack.size();

    if (localName.equals(HANDLER_NAME)) {
      DTSRoleType rt = null;
      SaxEntry se = (SaxEntry)stack.pop();

      // A role type, if present, sits above the concept, so a second pop is needed to reach the
      // concept.
      if (se.value instanceof DTSRoleType) {
        rt = (DTSRoleType)se.value;
      }

      if (rt != null) {
        se = (SaxEntry)stack.pop();
      }

      OntylogConcept p = (OntylogConcept)se.value;

      // cycleNo is the value last passed to setCycleNo.
      targetObject = new ClassifyCycleError(cycleNo, p, rt);

      stack.push(targetObject);
    } else if (localName.equals(HANDLER_NAME + "s")) {
      // The whole stack is treated as errors. With three finished errors, size is 3 and ccas[2]
      // gets the last one, which keeps document order.
      ClassifyCycleError[] ccas = new ClassifyCycleError[size];

      for (; size > 0; size--) {
        ccas[size - 1] = (ClassifyCycleError)stack.pop();
      }

      targetObject = ccas;
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      handler.endElement(uri, localName, qName);
    }
  } // endElement

  public void setCycleNo(String cycleNo) {
    // Non-numeric text throws NumberFormatException.
    this.cycleNo = Integer.parseInt(cycleNo);
  } // setCycleNo

  public static Object getObject(String xml) throws XMLException {
    return getObject(xml, HANDLER_NAME);
  } // getObject

// main method for testing

  public static void main(String args[]) throws Exception {
    // Test driver: parses the file named in args[0] as a cycleErrors list and prints the number,
    // concept and role type of each error.
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
    String s = "";
    String line = null;
    while ((line = br.readLine()) != null) {
      s += line;
    }
    br.close();
    System.out.println(s);
    ClassifyCycleError[] results = null;

    long startTime = System.currentTimeMillis(); 
    Object obj = getObject(s);
    System.currentTimeMillis();

    results = (ClassifyCycleError[])obj;

    ClassifyCycleError r;

    for (int i = 0; i < results.length; i++) {
      r = results[i];
      System.out.println(r.getCycleNumber() + " " + r.getConcept() + " " + r.getRoleType());
    }
  } // main

} // CycleErrorHandler
