/*
 * Rebuilds Match objects from match documents. startElement pushes a Start entry for match,
 * matches and matchItem and delegates every other element, so nested concept, term and
 * preferredTerm handlers leave finished entries on the shared stack. At the end of matchItem the
 * entries above it collapse into one item. At the end of match the entries above it collapse into
 * a Match holding the preferred term, concept and item, and matches gathers these into a Match[].
 * Text events reach only a delegate that is handling an element.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.match.Match;
import com.eltelor.dts.client.match.MatchItem;
import com.eltelor.dts.dtd.common.DTD;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DTS XML message handler for "Match" objects, as DTSXMLFactory.createMatchXML writes them: a
 * match holds a matchItem (type C: the matching concept; type T: the matching term), for a term
 * the concept it belongs to, and the concept's preferred term; matches is the list.
 */
public class MatchHandler extends DTSSaxHandler {
  static final String HANDLER_NAME = "match";
  static final String NAMES = "matches";
  static final String ITEM_NAME = "matchItem";

  public MatchHandler() {
    handlerName = HANDLER_NAME;

    // The catalog lists the DTD system ids a match result can pull in, from both the result and
    // the common DTD sets.
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/matchresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "matchresult.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/commonresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "commonresult.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/common.dtd", DTD.class, "common.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", DTD.class, "property.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/qualifier.dtd", DTD.class, "qualifier.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", DTD.class, "kind.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", DTD.class, "roletype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd", DTD.class, "associationtype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/association.dtd", DTD.class, "association.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/term.dtd", DTD.class, "term.dtd");
  }

  public void characters(char ch[], int start, int length) throws SAXException {
    // Text directly inside match, matches or matchItem is dropped; a delegate gets it only when it
    // is not this handler, which would loop back into this method.
    if (currentHandler != null && currentHandler != this) {
      currentHandler.characters(ch, start, length);
    }
  } // characters

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equals(HANDLER_NAME)
        || localName.equals(NAMES)
        || localName.equals(ITEM_NAME)) {
      stack.push(new SaxEntry(localName, null, "Start"));
    } else {
      delegateEvent(uri, localName, qName, atts);
    }
  } // startElement

  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equals(NAMES)) {
      endElements(NAMES, new Match[0]);
    } else if (localName.equals(ITEM_NAME)) {
      // The item is the first object inside matchItem (a concept or a term).
      Object item = null;
      SaxEntry se = (SaxEntry)stack.pop();
      // Popping runs from newest to oldest, so the assignment that survives comes from the entry
      // pushed first: with A and then B pushed above matchItem, B is popped first and A last, so
      // item ends as A. If nothing sits above, item stays null.
      while (!se.name.equals(ITEM_NAME)) {
        item = se.value;
        se = (SaxEntry)stack.pop();
      }
      se.value = item;
      se.mode = "End";
      // The matchItem entry goes back on the stack, now End with the item as its value, for the
      // match branch to find by name.
      stack.push(se);
    } else if (localName.equals(HANDLER_NAME)) {
      String preferredTerm = null;
      DTSConcept concept = null;
      MatchItem item = null;

      SaxEntry se = (SaxEntry)stack.pop();
      // Each entry above the match entry is sorted by its name or value type, and one that fits
      // none is popped and discarded; a later-popped entry of the same kind overwrites an earlier
      // one.
      while (!se.name.equals(HANDLER_NAME)) {
        if (se.name.equals("preferredTerm")) {
          preferredTerm = (String)se.value;
        } else if (se.name.equals(ITEM_NAME)) {
          // The cast requires whatever matchItem collapsed to be a MatchItem or null, otherwise a
          // ClassCastException ends the parse.
          item = (MatchItem)se.value;
        } else if (se.value instanceof DTSConcept) {
          concept = (DTSConcept)se.value;
        }
        se = (SaxEntry)stack.pop();
      }
      // A matching concept is its own concept; a matching term names its concept beside it.
      if (concept == null && item instanceof DTSConcept) {
        concept = (DTSConcept)item;
      }

      // Any of the three parts is null when its element is missing.
      targetObject = new Match(preferredTerm, concept, item);
      se.value = targetObject;
      se.mode = "End";
      stack.push(se);
    } else {
      DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
      // Forwarding back to this handler would reach this branch again without end, so only another
      // handler gets the event.
      if (handler != this) {
        handler.endElement(uri, localName, qName);
      }
    }
  } // endElement

// Public class methods

  /**
   * Parses a matches document; a null result gives an empty array.
   */
  public static Match[] getMatches(String xml) throws XMLException {
    // The document is expected to have matches as its root, since a non-null result is cast to
    // Match[].
    Object obj = getObject(xml, HANDLER_NAME);
    if (obj == null) {
      return new Match[0];
    }
    return (Match[])obj;
  } // getMatches

  public static void printMatch(Match match) {
    if (match == null) return;
    MatchItem item = match.getMatchItem();
    // A null item prints "null" for its type and string instead of failing.
    System.out.println("Match: " + (item == null ? null : item.getMatchItemType()) +
                       " " + (item == null ? null : item.getMatchString()) +
                       " concept: " + match.getMatchingConcept() +
                       " preferredTerm: " + match.getConceptPreferredTerm());
  } // printMatch

} // MatchHandler
