package com.eltelor.dts.transfer;

import com.eltelor.common.log4j.Categories;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Gives the SAX handler for an element name. Within one parse (see DTSSaxHandler.getObject) each
 * handler class has one instance, created and init()ed on first use, and all instances share the
 * parse's stack. Elements without a handler of their own get a plain DTSSaxHandler, which ignores
 * them.
 */
public class DTSHandlerFactory {

    private static final String PACKAGE = "com.eltelor.dts.transfer.";

    /** Element name to handler class (simple name in this package). */
    private static final Map HANDLERS = new HashMap();

    static {
        map(new String[] {"dtsConcept", "dtsConcepts", "conceptsCollection"}, "OntylogConceptHandler");
        map(new String[] {"primitive"}, "PrimitiveHandler");
        map(new String[] {"kind", "kinds"}, "KindHandler");
        map(new String[] {"role"}, "RoleHandler");
        map(new String[] {"definedRole"}, "DefinedRoleHandler");
        map(new String[] {"roleType", "roleTypes"}, "RoleTypeHandler");
        map(new String[] {"superconcept", "subconcept", "definedParent"}, "DTSObjectHandler");
        map(new String[] {"roleMod", "roleGroup", "propertyValue", "preferredTerm",
                          "name", "id", "code", "value"}, "DTSTextHandler");
        map(new String[] {"property"}, "PropertyHandler");
        map(new String[] {"propertyType", "propertyTypes"}, "PropertyTypeHandler");
        map(new String[] {"qualifier", "qualifierValue"}, "QualifierHandler");
        map(new String[] {"qualifierType", "qualifierTypes"}, "QualifierTypeHandler");
        map(new String[] {"conceptAssociation", "conceptAssociations"}, "ConceptAssociationHandler");
        map(new String[] {"synonym", "synonyms"}, "SynonymHandler");
        map(new String[] {"termAssociation", "termAssociations"}, "TermAssociationHandler");
        map(new String[] {"term", "terms"}, "TermHandler");
        map(new String[] {"associationType", "associationTypes"}, "AssociationTypeHandler");
        map(new String[] {"namespace", "namespaces", "contentversion", "contentversions",
                          "authority", "authorities"}, "NamespaceHandler");
        map(new String[] {"navContext"}, "OntylogNavContextHandler");
        map(new String[] {"navConceptContext", "conceptContext", "conceptContexts"}, "NavContextHandler");
        map(new String[] {"null", "true", "false", "boolean", "booleans", "string", "strings",
                          "stringsCollection"}, "CommonResultHandler");
        map(new String[] {"cycleError", "cycleErrors"}, "CycleErrorHandler");
        map(new String[] {"eqError", "eqErrors"}, "EqErrorHandler");
        map(new String[] {"match", "matches", "matchItem"}, "MatchHandler");
    }

    /** Per thread: the contexts of the parses under way, each {Map class->handler, Stack}. */
    private static final ThreadLocal PARSES = new ThreadLocal() {
        protected Object initialValue() {
            return new Stack();
        }
    };

    private static void map(String[] names, String handlerClass) {
        for (int i = 0; i < names.length; i++) {
            HANDLERS.put(names[i], handlerClass);
        }
    }

    /** Starts a parse on this thread: new handler instances and a new stack. */
    static void beginParse() {
        ((Stack) PARSES.get()).push(new Object[] {new HashMap(), new Stack()});
    }

    static void endParse() {
        ((Stack) PARSES.get()).pop();
    }

    /**
     * The handler for the element name in the current parse.
     */
    public static DTSSaxHandler getHandler(String elementName) {
        Stack parses = (Stack) PARSES.get();
        if (parses.isEmpty()) {
            beginParse();
        }
        Object[] parse = (Object[]) parses.peek();
        Map instances = (Map) parse[0];

        String className = (String) HANDLERS.get(elementName);
        String key = className == null ? "#" + elementName : className;
        DTSSaxHandler handler = (DTSSaxHandler) instances.get(key);
        if (handler == null) {
            handler = newHandler(className);
            handler.stack = (Stack) parse[1];
            handler.init();
            instances.put(key, handler);
        }
        return handler;
    }

    private static DTSSaxHandler newHandler(String className) {
        if (className != null) {
            try {
                return (DTSSaxHandler) Class.forName(PACKAGE + className).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                Categories.dataXml().warn("no handler class " + className);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create handler " + className + ": " + e, e);
            }
        }
        return new DTSSaxHandler();
    }
}
