package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.OntylogConcept;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
* OntylogConceptHandler is a SAX (Simple API for XML) handler that
* maps a SAX event to the corresponding Java object(s).
* It matches the SAX startElement/endElement events to SAX startElement/endElement
* handler, and invokes corresponding callback handler that
* receives a callback when a parser has detected some
* portion of data for an element.
*
* The fully assembled objects are used 
* to create the OntylogConcept[]/OntylogConcept 
* by looping over collection object to trap end event
* for a collection.
*/
public class OntylogConceptHandler extends DTSSaxHandler {
    /**
     * The three element names that push a new entry: a single concept, a list of concepts, and a
     * collection of concept lists. getObject in this file always passes HANDLER_NAME, so the
     * outermost element of the document decides the shape of the result.
     */
    static final String HANDLER_NAME = "dtsConcept"; 
    static final String NAMES = "dtsConcepts"; 
    static final String COLLECTION_NAME = "conceptsCollection"; 

    

    /**
     * Entry of the element this handler started most recently. The set* methods write into it, so
     * they only reach the right concept between its startElement and the next one. It is null
     * until the first start.
     */
    private OntylogConceptEntry entry;
    /**
     * Primitive flag and kind gathered from child entries while a concept is being closed. They
     * start as primitive and NO_KIND and are reset after each concept is built, so one concept's
     * values never carry into the next.
     */
    private boolean fPrimitive = true;
    private Kind fKind = Kind.NO_KIND;
    
    /**
     * Constructor
     */
    public OntylogConceptHandler() {
        handlerName = HANDLER_NAME;

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/property.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "property.dtd");          

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/kind.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "kind.dtd");          

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/roletype.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "roletype.dtd");          

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/dtsconcept.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "dtsconcept.dtd");  
            
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/associationtype.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "associationtype.dtd");          

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
            com.eltelor.dts.dtd.result.DTD.class,
            "dtsconceptresult.dtd");          

        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/term.dtd",
            com.eltelor.dts.dtd.common.DTD.class,
            "term.dtd");          

    }

    /** handles call backs from HandlerFactory */
    protected void init() {
        // empty
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#characters(char, int, int)
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException {
            // All character data goes to the current handler, not to this one.
            currentHandler.characters(ch, start, length);
    }
    
     /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(
        String namespaceURI,
        String localName,
        String qName,
        Attributes attributes)
        throws SAXException {

        if ((localName.equals(HANDLER_NAME)) 
        ||  (localName.equals(NAMES)) 
        ||  (localName.equals(COLLECTION_NAME))) {
            // Each of the three elements gets a fresh OntylogConceptEntry, even the list and
            // collection markers whose value is replaced when they close. The SaxEntry named after
            // the element is the marker that endElement pops back to.
            SaxEntry entry = new SaxEntry(localName, null, "Start");
            entry.value = this.entry = new OntylogConceptEntry();
            dtsObjectEntry = (DTSObjectEntry) entry.value;
            stack.push(entry);
            processSelf(namespaceURI, localName, qName, attributes);
        } else {
            // Child elements such as role, property or synonym go to their own handlers.
            delegateEvent(namespaceURI, localName, qName, attributes);
        }

    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
            
        // The base class runs first, and the branches below work on the stack as it leaves it.
        super.endElement(namespaceURI, localName, qName);

        if (localName.equals(COLLECTION_NAME)) {
            
            // Pops every finished concept list down to the collection marker. Each popped value
            // must be an OntylogConcept[], or the cast throws ClassCastException. The marker has
            // to be on the stack for the loop to stop.
            List collection = new ArrayList();
            
            SaxEntry entry;
            for (
                entry = (SaxEntry) stack.pop(); 
                !(entry.name.equals(COLLECTION_NAME));
                entry = (SaxEntry) stack.pop()
                ) {
                collection.add(((OntylogConcept[]) entry.value));
            }
            // Pops come out last-first, so reversing restores document order. Lists L1, L2, L3 are
            // popped as L3, L2, L1 and reversed back to L1, L2, L3.
            Collections.reverse(collection);
            // The marker is reused: its value becomes the Object[] of lists, and it is pushed back
            // marked End.
            targetObject = collection.toArray(new Object[0]);
            entry.value = targetObject;
            entry.mode = "End";
            stack.push(entry);           
            return;
        }

        if (localName.equals(NAMES)) {
            // Closing a list of concepts is left to the base class.
            endElements(NAMES, new OntylogConcept[0]);
            return;
        }

        if (localName.equals(HANDLER_NAME)) {

            // These lists are filled from child entries popped below. Because the stack yields
            // children last-first, each list holds them in reverse document order.
            List superconcepts = new ArrayList();
            List subconcepts = new ArrayList();
            List roles = new ArrayList();
            List inverseRoles = new ArrayList();
            List conceptAssociations = new ArrayList();
            List inverseConceptAssociations = new ArrayList();
            List properties = new ArrayList();
            List synonyms = new ArrayList();
            boolean hasPrimitive = false;
            List definedParents = new ArrayList();
            List definedRoles = new ArrayList();
         
            SaxEntry entry;
            for (
                entry = (SaxEntry) stack.pop();
                !entry.name.equals(HANDLER_NAME);
                entry = (SaxEntry) stack.pop()
                ) {
                hasPrimitive |= 
                    addAttribute(
                        entry,
                        superconcepts,
                        subconcepts,
                        roles,
                        inverseRoles,
                        properties,
                        conceptAssociations,
                        inverseConceptAssociations,
                        synonyms,
                        definedParents,
                        definedRoles);
                // Stops instead of popping from an empty stack when no concept marker is reached.
                if (stack.isEmpty()) {
                 break;
                }
            }
            // entry is now the concept marker. Its value is the OntylogConceptEntry created at
            // start, which already holds the counts and flags set through the set* methods.
            entry.value =
                ((OntylogConceptEntry) entry.value).buildOntylogConcept(
                    superconcepts,
                    subconcepts,
                    roles,
                    inverseRoles,
                    properties,
                    conceptAssociations,
                    inverseConceptAssociations,
                    synonyms,
                    hasPrimitive, 
                    fPrimitive,
                    fKind,
                    definedParents,
                    definedRoles);
            // Reset to defaults so the next concept in the same document starts from primitive and
            // NO_KIND.
            fPrimitive = true;
            fKind = Kind.NO_KIND;
            // The built concept replaces the entry value and is also kept as targetObject. The
            // entry is pushed back marked End so an enclosing list can collect it.
            targetObject = entry.value;
            entry.mode = "End";
            stack.push(entry);
            return;
        } 
        // End events of any other element go to the handler registered for that name.
        DTSHandlerFactory.getHandler(localName).endElement(namespaceURI, localName, qName);
    }

    /**
     * Sets the attribute associated with an inner element (name)
     * of the OntylogConcept in the built Stack.
     *
     * @param entry  the SaxEntry object representing the inner element
     * @param superconcepts  a List accumulating superconcept elements for
     *              this concept
     * @param subconcepts  a List accumulating subconcept elements for
     *              this concept
     * @param roles  a List accumulating role elements for
     *              this concept
     * @param inverseRoles  a List accumulating inverseRole elements for
     *              this concept
     * @param properties  a List accumulating property elements for
     *              this concept
     * @param conceptAssociations  a List accumulating concept_association 
     *              elements for this concept
     * @param inverseConceptAssociations  a List accumulating
     *              inverse_concept_association elements for this concept
     * @param synonyms  a List accumulating synonym elements for
     *              this concept
     * @param defining_concept  a List of parent OntylogConcepts that define this 
     *              OntylogConcept currently on built Stack
     * @param defining_role  a List of DTSRoles that define this 
     *              OntylogConcept currently on built Stack
     * @return boolean whether building an OWL concept
     *
     */
    private boolean addAttribute(
        SaxEntry entry,
        List superconcepts,
        List subconcepts,
        List roles,
        List inverseRoles,
        List properties,
        List conceptAssociations,
        List inverseConceptAssociations,
        List synonyms,
        List defining_concept,
        List defining_role) {
        // Only primitive and kind entries make this true. Entries with any other name leave it
        // false, and names not listed below add nothing.
        boolean hasOwlConcepts = false;

        String name = entry.name;
        if (name.equals("superconcept")) {
            DTSObjectEntry dtsConcepts = (DTSObjectEntry) entry.value;
            // Only name, id, code and namespace are copied into the new OntylogConcept; the same
            // holds for subconcepts and defined parents.
            superconcepts.add(new OntylogConcept(dtsConcepts.name, dtsConcepts.id, dtsConcepts.code, dtsConcepts.namespaceId));
        } else if (name.equals("subconcept")) {
            DTSObjectEntry dtsConcepts = (DTSObjectEntry) entry.value;
            subconcepts.add(new OntylogConcept(dtsConcepts.name, dtsConcepts.id, dtsConcepts.code, dtsConcepts.namespaceId));
        } else if (name.equals("role")) {
            RoleHandler.DTSRoleEntry dtsRole = (RoleHandler.DTSRoleEntry) entry.value;
            DTSRole role =
                new DTSRole(
                    dtsRole.roleType,
                    dtsRole.concept,
                    dtsRole.roleModifier,
                    dtsRole.roleGroup);
            // Only a mode of exactly NORMAL counts as an outgoing role. Every other mode goes to
            // inverseRoles, and concept associations below follow the same rule.
            if (dtsRole.mode.equals("NORMAL")) {
                roles.add(role);
            } else {
                inverseRoles.add(role);
            }
        } else if (name.equals(PropertyHandler.HANDLER_NAME)) {
            properties.add((DTSProperty) entry.value);
        } else if (name.equals(ConceptAssociationHandler.HANDLER_NAME)) {
            AssociationHandler.AssociationEntry assoc = (AssociationHandler.AssociationEntry) entry.value;
            if (assoc.mode.equals("NORMAL")) {
                conceptAssociations.add((ConceptAssociation) assoc.assoc);
            } else {
                inverseConceptAssociations.add((ConceptAssociation) assoc.assoc);
            }
        } else if (name.equals("synonym")) {
            synonyms.add((Synonym) ((AssociationHandler.AssociationEntry) entry.value).assoc);
        } else if (name.equals(PrimitiveHandler.HANDLER_NAME)) {
            hasOwlConcepts = true;
            // The value is the raw text that PrimitiveHandler collected. Only exactly "true",
            // lower case and with no surrounding whitespace, sets the flag; any other text makes
            // the concept non-primitive.
            fPrimitive = entry.value.equals("true")?true: false;
        } else if (name.equals("kind")) {
            hasOwlConcepts = true;
            DTSObjectEntry dtsObject = (DTSObjectEntry) entry.value;
            // The entry must be a KindHandler.DTSKindEntry for the cast to succeed. Its reference
            // text goes through Boolean.valueOf, so unlike primitive it accepts "true" in any
            // case, and null gives false.
            fKind =
                new Kind(
                    dtsObject.name,
                    dtsObject.id,
                    dtsObject.code,
                    dtsObject.namespaceId,
                    Boolean.valueOf(((KindHandler.DTSKindEntry) dtsObject).reference).booleanValue());

        } else if (name.equals("definedParent")) {
            DTSObjectEntry dtsConcepts = (DTSObjectEntry) entry.value;
            defining_concept.add(new OntylogConcept(dtsConcepts.name, dtsConcepts.id, dtsConcepts.code, dtsConcepts.namespaceId));
        } else if (name.equals("definedRole")) {
            DefinedRoleHandler.DefiningRoleEntry dtsRole = (DefinedRoleHandler.DefiningRoleEntry) entry.value;
            defining_role.add(
                new DTSRole(
                    dtsRole.roleType,
                    dtsRole.concept,
                    dtsRole.roleModifier,
                    dtsRole.roleGroup));
        }
        return  hasOwlConcepts;   
    }
    
    /**
     * SaxEntry defined to hold attributes of DTSConcept
     * This class is used to build OntylogConcept's using the
     * complete attribute set of an element.
     * A SaxEntry is pushed as a property of the stack 
     * when the startElement event for this handler is trapped.
     * When an endElement event for an inner element is trapped,
     * the data for that element is processed and set as
     * an attribute of this Entry.
     * When endElement for this handler is trapped, all 
     * attributes of the Entry are used to construct the 
     * OntylogConcept.
     *
     */ 
    protected static class OntylogConceptEntry extends DTSObjectEntry {
        boolean hasSubs;
        boolean hasSups;
        int roleCount;
        int inverseRoleCount;
        int conAssocCount;
        int inverseConAssocCount;
        int synonymCount;
        boolean primitive;
        Kind kind;

         /**
         * Builds an OntylogConcept using attributes of an Entry element
         *
         * @param superconcepts  a List accumulating superconcept elements for
         *              this concept
         * @param subconcepts  a List accumulating subconcept elements for
         *              this concept
         * @param roles  a List accumulating role elements for
         *              this concept
         * @param inverseRoles  a List accumulating inverseRole elements for
         *              this concept
         * @param properties  a List accumulating property elements for
         *              this concept
         * @param conceptAssociations  a List accumulating concept_association 
         *              elements for this concept
         * @param inverseConceptAssociations  a List accumulating
         *              inverse_concept_association elements for this concept
         * @param synonyms  a List accumulating synonym elements for
         *              this concept
         * @param hasOwlConcepts whether building an OWL concept
         * @param isPrimitive whether concept is primitive for this OWL concept
         * @param kind the kind of this OWL concept
         * @param defining_concept a List of parent OntylogConcepts that define this OntylogConcept
         * @param defining_role a List of parent DTSRoles that define this OntylogConcept
         * @return the OntylogConcept created
         */
        private OntylogConcept buildOntylogConcept(
            List superconcepts,
            List subconcepts,
            List roles,
            List inverseRoles,
            List properties,
            List conceptAssociations,
            List inverseConceptAssociations,
            List synonyms,
            boolean hasOwlConcepts, 
            boolean isPrimitive,
            Kind kind,
            List defining_concept,
            List defining_role) {
            // Name, id, code and namespace come from the fields this entry inherits.
            OntylogConcept concept = new OntylogConcept(name, id, code, namespaceId);
            // Counts stay 0 and flags stay false when no matching set* call was made.
            concept.setNumberOfSpecifiedConceptAssociations(conAssocCount);
            concept.setNumberOfSpecifiedInverseConceptAssociations(inverseConAssocCount);
            concept.setNumberOfSpecifiedSynonyms(synonymCount);
            concept.setNumberOfSpecifiedRoles(roleCount);
            concept.setNumberOfSpecifiedInverseRoles(inverseRoleCount);
            concept.setFetchedHasSubs(hasSubs);
            concept.setFetchedHasSups(hasSups);
            // Super- and subconcepts are copied without reversing, so these arrays hold them in
            // reverse document order, unlike the lists added below.
            concept.setFetchedSuperconcepts(
                (OntylogConcept[]) superconcepts.toArray(new OntylogConcept[0]));
            concept.setFetchedSubconcepts(
                (OntylogConcept[]) subconcepts.toArray(new OntylogConcept[0]));

            //append in reverse order
            for (int i = roles.size() - 1; i >= 0; i--) {
                concept.addRole(((DTSRole) roles.get(i)));
            }

            for (int i = inverseRoles.size() - 1; i >= 0; i--) {
                concept.addInverseRole(((DTSRole) inverseRoles.get(i)));
            }

            for (int i = properties.size() - 1; i >= 0; i--) {
                concept.addProperty(((DTSProperty) properties.get(i)));
            }

            ConceptAssociation assoc;
            for (int i = conceptAssociations.size() - 1; i >= 0; i--) {
                assoc = (ConceptAssociation) conceptAssociations.get(i);
                // Each outgoing association is pointed at the new concept as its source before
                // being added. Inverse associations below take it as their target.
                assoc.setFromConcept(concept);
                concept.addConceptAssociation(assoc);
            }

            for (int i = inverseConceptAssociations.size() - 1; i >= 0; i--) {
                assoc = (ConceptAssociation) inverseConceptAssociations.get(i);
                assoc.setToConcept(concept);
                concept.addInverseConceptAssociation(assoc);
            }

            Synonym synonym;
            for (int i = synonyms.size() - 1; i >= 0; i--) {
                synonym = (Synonym)synonyms.get(i);
                // Each synonym is tied to the new concept before being added.
                synonym.setConcept(concept);
                concept.addSynonym(synonym);
            }

            // Primitive, kind and the defining parents and roles are applied only when a primitive
            // or kind child was seen. Otherwise the defining lists collected above are dropped.
            if (hasOwlConcepts) {
                concept.setFetchedPrimitive(isPrimitive);
                concept.setFetchedKind(kind);
                for (int i = defining_concept.size() - 1; i >= 0; i--) {
                    concept.addDefiningConcept(((OntylogConcept) defining_concept.get(i)));
                }
                for (int i = defining_role.size() - 1; i >= 0; i--) {
                    concept.addDefiningRole(((DTSRole) defining_role.get(i)));
                }
            }

            return concept;
        }

    }
    /**
     * Boolean.valueOf gives true only for "true" in any case. Null or any other text gives false;
     * the same holds for setHasSups.
     */
    public void setHasSubs(String theString) {
        entry.hasSubs = Boolean.valueOf(theString).booleanValue();
    }
    public void setHasSups(String theString) {
        entry.hasSups = Boolean.valueOf(theString).booleanValue();
    }
    public void setRoleCount(String theString) {
        // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text. The
        // same holds for the other count setters below.
        entry.roleCount = Integer.parseInt(theString);
    }
    public void setInverseRoleCount(String theString) {
        entry.inverseRoleCount = Integer.parseInt(theString);
    }
    public void setConAssocCount(String theString) {
        entry.conAssocCount = Integer.parseInt(theString);
    }
    public void setInverseConAssocCount(String theString) {
        entry.inverseConAssocCount = Integer.parseInt(theString);
    }
    public void setSynonymCount(String theString) {
        entry.synonymCount = Integer.parseInt(theString);
    }
    
    

    //=================================
    // Utilities
    //=================================

     /**

     * Processes the XML data and returns an Object.
     * 
     * @param   xmlData                          data to be processed
     * @return                                   an Object, either an OntylogConcept, an 
     *                                           array of OntylogConcepts, or an array 
     *                                           of collections of OntylogConcepts.
     *                                           Cast to appropriate class.
     * @exception XMLException thrown if parser finds grammatical errors in xmlData
     * @see #getOntylogConcepts
     * @see #getConceptsCollection
     */
    static public Object getObject(String xmlData) throws XMLException {
          
        // The outermost element decides whether the result is one OntylogConcept, an
        // OntylogConcept[], or an Object[] of OntylogConcept[].
        return getObject(xmlData, HANDLER_NAME);
    }
    
    
    /**

     * Processes the XML data and returns an array of OntylogConcept
     * objects
     * 
     * @param   xmlData                          data to be processed
     * @return                                   an array of OntylogConcepts
     * @exception XMLException thrown if parser finds grammatical errors in xmlData
     */
    static public OntylogConcept[] getOntylogConcepts(String xmlData) throws XMLException {
          
        Object objects = getObject(xmlData, HANDLER_NAME);
        // A parse that yields no object gives an empty array instead of null. A result of another
        // shape makes the cast throw ClassCastException.
        if (objects == null) {
            return new OntylogConcept[0];
        }
        return (OntylogConcept[]) objects;
    }

    
     /**

     * Processes the XML data and returns an array of collections of OntylogConcept
     * objects
     * 
     * @param   xmlData                          data to be processed
     * @return                                   an array of collections of OntylogConcepts
     * @exception XMLException thrown if parser finds grammatical errors in xmlData
     */
    static public Object[] getConceptsCollection(String xmlData) throws XMLException {
          
        Object objects = getObject(xmlData, HANDLER_NAME);
        // A parse that yields no object gives an empty array. A single concept makes the cast
        // throw ClassCastException.
        if (objects == null) {
            return new Object[0];
        }
        return (Object[]) objects;
    }


    /**
     * prints a DTSConcept
     *
     * @param concept  the DTSConcept to print
      
     */
    static public void printConcept(DTSConcept concept) { 
        // A null concept prints nothing. Role counts exist only on OntylogConcept; any other
        // concept is printed through toString instead.
        if(concept == null) {
            return;
        }
        if (concept instanceof OntylogConcept ) {
            OntylogConcept ont = (OntylogConcept ) concept;
            System.out.println("numberOfRoles: " + ont.getNumberOfSpecifiedRoles());
            System.out.println("numberOfInverseRoles: " + ont.getNumberOfSpecifiedInverseRoles());
        } else {
            System.out.println(concept);
        }
        System.out.println("numberOfConceptAssoc: " + concept.getNumberOfSpecifiedConceptAssociations());
        System.out.println("numberOfInverseConceptAssoc: " + concept.getNumberOfSpecifiedInverseConceptAssociations());
        System.out.println("numberOfSynonyms: " + concept.getNumberOfSpecifiedSynonyms());
            
        System.out.println("DTSProperty: ");
        DTSProperty[] property = concept.getFetchedProperties();
        for (int i = 0; i < property.length; i++) {
            PropertyHandler.printDTSProperty(property[i]);
        }
        System.out.println("Synonym: ");
        Synonym[] synonym = concept.getFetchedSynonyms();
        for (int i = 0; i < synonym.length; i++) {
            SynonymHandler.printSynonym(synonym[i]);
        }
        Synonym pt = concept.getFetchedPreferredTerm();
        // The heading is printed even when there is no preferred term.
        System.out.println("Preferred Term: ");
        if (pt != null) {
            System.out.println(pt);
        }
        System.out.println("ConceptAssociation: ");
        ConceptAssociation[] conceptAssociation = concept.getFetchedConceptAssociations();
        for (int i = 0; i < conceptAssociation.length; i++) {
            AssociationHandler.printConceptAssociation(conceptAssociation[i]);
        }
        System.out.println("InverseConceptAssociation: ");
        conceptAssociation = concept.getFetchedInverseConceptAssociations();
        for (int i = 0; i < conceptAssociation.length; i++) {
            AssociationHandler.printConceptAssociation(conceptAssociation[i]);
        }          
        // Roles and inverse roles exist only on OntylogConcept.
        if (!(concept instanceof OntylogConcept )) {
            return;
        }
        OntylogConcept c = (OntylogConcept ) concept;
        DTSRole[] role = c.getFetchedRoles();
        for (int i = 0; i < role.length; i++) {
            System.out.println("role: " + role[i].getRoleType());
        }
        role = c.getFetchedInverseRoles();
        for (int i = 0; i < role.length; i++) {
            System.out.println("inverseRole: " + role[i].getRoleType());
        }

    }

    /**
     * main() used for debugging
     */
    static public void main(String[] args) throws Exception {            
    
        // Needs the file path in args[0]. Lines are joined with no separator, so line breaks are
        // dropped from the XML text.
        BufferedReader r =
            new BufferedReader(
                new InputStreamReader(new FileInputStream(args[0])));

        String line;
        String xmlData = "";
        while ((line = r.readLine()) != null) {
            xmlData = xmlData + line;       
        }
        r.close();
        System.out.println(xmlData);
        // The file name suffix picks the expected result shape and cast. Any other name is treated
        // as a single concept.
        if (args[0].endsWith("dtsconcepts.xml")) {
            // The timing covers parsing only, not reading the file or printing.
            long begin = System.currentTimeMillis();
            OntylogConcept[] concepts = (OntylogConcept[]) getObject(xmlData);
            long end = System.currentTimeMillis();
            System.out.println("Time: " + (end - begin));
            for (int i = 0; i < concepts.length; i++) {
                printConcept(concepts[i]);
            }
        } else if (args[0].endsWith("conceptscollection.xml")) {
            long begin = System.currentTimeMillis();
            Object[] conceptsCollection = (Object[]) getObject(xmlData);
            long end = System.currentTimeMillis();
            System.out.println("Time: " + (end - begin));
            for (int i = 0; i < conceptsCollection.length; i++) {
                OntylogConcept[] concepts = (OntylogConcept[]) conceptsCollection[i];
                for (int j = 0; j < concepts.length; j++) {
                    System.out.println(concepts[j]);
                }
            }
            
        } else {
            long begin = System.currentTimeMillis();
            OntylogConcept concept = (OntylogConcept) getObject(xmlData);
            long end = System.currentTimeMillis();
            System.out.println("Time: " + (end - begin));
            printConcept(concept);
            
        }           
            
    }

}
