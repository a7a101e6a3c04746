/*
 * Builds navigation contexts, each a focus concept with its children or parents, from XML by
 * acting as a SAX handler. Its own context elements push a SaxEntry marked Start that holds a
 * placeholder, and every other element goes to delegateEvent. On each end tag the placeholder is
 * replaced in place. A conceptContext becomes a ConceptChild or ConceptParent around the concept
 * popped from above it, and a navConceptContext pops its member array and focus concept to form a
 * NavChildContext or NavParentContext. The mode field, set through setMode, picks child or parent
 * types and must be set before any of these end tags.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.concept.ConceptChild;
import com.eltelor.dts.client.concept.ConceptParent;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.NavChildContext;
import com.eltelor.dts.client.concept.NavParentContext;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.dtd.result.DTD;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Navigation Context XML parser.
 */
public class NavContextHandler extends DTSSaxHandler {
    /**
     * The element names for one family member, the list of members and the whole navigation
     * context.
     */
    protected static String HANDLER_NAME = "conceptContext";
    protected static String NAMES = "conceptContexts";
    protected static String NAV_HANDLER_NAME = "navConceptContext";

    /**
     * Replaced at each conceptContext or conceptContexts start; setHasFamily writes to whichever
     * instance is current.
     */
    protected ConceptFamilyMember familyMemberEntry;
    protected NavEntry navEntry;

    /**
     * The values mode is compared with; endElement treats any mode other than CHILD as the parent
     * case.
     */
    private static final String CHILD_MODE = "CHILD";
    private static final String PARENT_MODE = "PARENT";
    /**
     * Null until setMode runs; endElement calls mode.equals for the three context elements, so an
     * unset mode throws NullPointerException there.
     */
    private String mode;

    /**
     * Adds catalog entries for the navigation result DTD and for the property, kind, role type,
     * concept, association type, concept-result and term DTDs.
     */
    public NavContextHandler() {
        handlerName = HANDLER_NAME;

        // set default mappings for DTDs
        resolver.addToCatalog("http://eltelor.com/dtd/dts/result/navresult.dtd", DTD.class, "navresult.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", com.eltelor.dts.dtd.common.DTD.class, "property.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", com.eltelor.dts.dtd.common.DTD.class, "kind.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", com.eltelor.dts.dtd.common.DTD.class, "roletype.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", com.eltelor.dts.dtd.common.DTD.class, "dtsconcept.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd", com.eltelor.dts.dtd.common.DTD.class, "associationtype.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/term.dtd", com.eltelor.dts.dtd.common.DTD.class, "term.dtd");
    }

    /**
     * Forwards text to currentHandler for every element, this handler's own elements included.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        currentHandler.characters(ch, start, length);
    }

    /**
     * A single member and the member list both start a fresh ConceptFamilyMember, and handlerName
     * switches to the element name before processSelf runs.
     */
    public void startElement(String uri, String name, String qname, Attributes atts) throws SAXException {
        if (name.equals(HANDLER_NAME) || name.equals(NAMES)) {
            DTSSaxHandler.SaxEntry saxEntry = new DTSSaxHandler.SaxEntry(name, null, "Start");
            familyMemberEntry = new ConceptFamilyMember();
            saxEntry.value = familyMemberEntry;
            stack.push(saxEntry);
            handlerName = name;
            processSelf(uri, name, qname, atts);

        }
        else if (name.equals(NAV_HANDLER_NAME)) {
            // This placeholder stays under the focus concept and the member array until endElement
            // pops both.
            DTSSaxHandler.SaxEntry saxEntry = new DTSSaxHandler.SaxEntry(name, null, "Start");
            navEntry = new NavEntry();
            saxEntry.value = navEntry;
            stack.push(saxEntry);
            handlerName = name;
            processSelf(uri, name, qname, atts);
        }
        else {
            delegateEvent(uri, name, qname, atts);
        }
    }


    public void endElement(String uri, String name, String qname) throws SAXException {
        super.endElement(uri, name, qname);

        // Only clears targetObject; nothing is popped or pushed.
        if (name.equals("null")) {
            targetObject = null;
        }
        else if (name.equals(NAV_HANDLER_NAME)) {
            // From the top of the stack down: the member array, the focus concept, then the entry
            // pushed in startElement; both pops must happen before the peek reaches that entry.
            Object value = ((DTSSaxHandler.SaxEntry) stack.pop()).value;
            OntylogConcept focus = (OntylogConcept) ((DTSSaxHandler.SaxEntry) stack.pop()).value;

            DTSSaxHandler.SaxEntry entry = (DTSSaxHandler.SaxEntry) stack.peek();

            // CHILD expects ConceptChild members; any other mode casts the array to
            // ConceptParent[].
            if (mode.equals(CHILD_MODE)) {
                entry.value = new NavChildContext(focus, (ConceptChild[]) value);
            }
            else {
                entry.value = new NavParentContext(focus, (ConceptParent[]) value);
            }
            targetObject = entry.value;
            // Marking the entry End turns the placeholder into the finished value in place instead
            // of pushing a new entry.
            entry.mode = "End";
        }
        else if (name.equals(NAMES)) {
            // The empty array passed to endElements has the element type that matches the mode.
            if (mode.equals(CHILD_MODE)) {
                endElements(NAMES, new ConceptChild[0]);
            }
            else {
                endElements(NAMES, new ConceptParent[0]);
            }
        }
        else if (name.equals(HANDLER_NAME)) {
            // Pops the concept parsed inside this member, then peeks the member's own Start entry,
            // whose ConceptFamilyMember holds the hasFamily flag.
            OntylogConcept concept = (OntylogConcept) ((DTSSaxHandler.SaxEntry) stack.pop()).value;
            DTSSaxHandler.SaxEntry saxEntry = (DTSSaxHandler.SaxEntry) stack.peek();

            ConceptFamilyMember member = (ConceptFamilyMember) saxEntry.value;

            if (mode.equals(CHILD_MODE)) {
                member.concept = new ConceptChild(concept, member.hasFamily);
            }
            else {
                member.concept = new ConceptParent(concept, member.hasFamily);
            }
            saxEntry.value = member.concept;
            saxEntry.mode = "End";
        }
            else {
                // Any other end tag goes to the handler the factory returns for that name.
                DTSHandlerFactory.getHandler(name).endElement(uri, name, qname);
            }
        }

/**
 * Boolean.valueOf gives true only for "true" in any letter case, so "T" gives false; a
 * NullPointerException follows if no member element has started yet.
 */
public void setHasFamily(String value){
            familyMemberEntry.hasFamily = Boolean.valueOf(value).booleanValue();
        }

/**
 * Stored as given; only the exact string CHILD selects child types.
 */
public void setMode(String mode){
        this.mode = mode;
    }

/*
 * static getters for navigation contexts
 */


public static Object getObject(String xmlSource) throws XMLException {
        return getObject(xmlSource, HANDLER_NAME);
    }

public static NavChildContext getNavChildContext(String xmlSource) throws XMLException {
        // The result is cast without checking the mode, so a parent context here throws
        // ClassCastException.
        Object o = getObject(xmlSource, NAV_HANDLER_NAME);
        // no empty context is returned for a missing result
        if (o == null)
            return null;
        return (NavChildContext) o;
    }

public static NavParentContext getNavParentContext(String xmlSource) throws XMLException {
        Object o = getObject(xmlSource, NAV_HANDLER_NAME);
        // no empty context is returned for a missing result
        if (o == null)
            return null;
        return (NavParentContext) o;
    }

/**
 * Prints the focus first, then each child in array order; a null context throws
 * NullPointerException.
 */
public static void printNavChildContext(NavChildContext context) {
        OntylogConceptHandler.printConcept(context.getFocus());
        ConceptChild[] children = context.getChildren();
        for (int i = 0; i < children.length; i++) {
            OntylogConceptHandler.printConcept(children[i]);
        }
    }


public static void printNavParentContext(NavParentContext context) {
        OntylogConceptHandler.printConcept(context.getFocus());
        ConceptParent[] parents = context.getParents();
        for (int i = 0; i < parents.length; i++) {
            OntylogConceptHandler.printConcept(parents[i]);
        }
    }


/**
 * Reads the named file into one string, echoes it, and then parses and prints it as a child or
 * parent context based on the file-name suffix; any other name is only echoed.
 */
public static void main(String[] args) throws Exception {

        FileInputStream fis = new FileInputStream(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(fis));

        String line = null;
        String xmlStr = new String("");
        Object context = null;

        while ((line = in.readLine()) != null) {
            xmlStr = xmlStr + line;
        }
        in.close();

        System.out.println(xmlStr);


        if (args[0].endsWith("navchildcontext.xml")) {
            context = getNavChildContext(xmlStr);
            printNavChildContext((NavChildContext) context);
        }
        else if (args[0].endsWith("navparentcontext.xml")) {
            context = getNavParentContext(xmlStr);
            printNavParentContext((NavParentContext) context);
        }

    }

/**
 * Placeholder value of a member entry: setHasFamily fills hasFamily after the start tag, and
 * endElement fills concept.
 */
protected static class ConceptFamilyMember {
        DTSConcept concept;
        boolean hasFamily;
    }

/**
 * Placeholder value held by the navConceptContext entry until endElement replaces it with the
 * finished context.
 */
protected static class NavEntry {
        DTSConcept concept;
        ConceptFamilyMember[] entries;

    }

}
