package com.eltelor.dts.db.admin;

import com.eltelor.common.util.db.ParseConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ParseConfig for the DbAdmin config (dtsconfig.dtd): besides connection, property and namespace
 * elements it reads
 * <pre>
 *   &lt;synonym&gt; with properties namespace, property, preferred [, classifier, classifierId]
 *       [, synonymAssocTypeName, synonymAssocTypeCode, synonymAssocTypeId]
 *   &lt;mapping&gt; with properties sourceNamespace, targetNamespace, sourceProperty, targetProperty,
 *       deleteSource, deleteTarget, associationNamespace, associationName, associationCode,
 *       associationId, connects, purpose, inverseName, reuse
 * </pre>
 * A synonym entry is the list [namespace, property, preferred, classifier, classifierId] followed
 * by the name/value pairs of its synonymAssocType* properties; a mapping entry is the list of the
 * fourteen mapping values in the order above ("" where absent).
 */
public class DTSParseConfig extends ParseConfig {
    private static final String[] SYNONYM_KEYS = {"namespace", "property", "preferred", "classifier", "classifierId"};
    private static final String[] SYNONYM_ASSOC_KEYS = {"synonymAssocTypeName", "synonymAssocTypeCode", "synonymAssocTypeId"};
    private static final String[] MAPPING_KEYS = {"sourceNamespace", "targetNamespace", "sourceProperty", "targetProperty",
            "deleteSource", "deleteTarget", "associationNamespace", "associationName", "associationCode", "associationId",
            "connects", "purpose", "inverseName", "reuse"};

    private List synonyms = new ArrayList();
    private List mappings = new ArrayList();

    public DTSParseConfig(String dtdURL, Class dtdClass, String dtdFileName) throws ParserConfigurationException {
        super(dtdURL, dtdClass, dtdFileName);
    }

    public void setSynonym(Node node) {
        Map props = readProperties(node);
        List entry = values(props, SYNONYM_KEYS);
        for (int i = 0; i < SYNONYM_ASSOC_KEYS.length; i++) {
            if (props.containsKey(SYNONYM_ASSOC_KEYS[i])) {
                entry.add(SYNONYM_ASSOC_KEYS[i]);
                entry.add(props.get(SYNONYM_ASSOC_KEYS[i]));
            }
        }
        synonyms.add(entry);
    }

    public void setMapping(Node node) {
        mappings.add(values(readProperties(node), MAPPING_KEYS));
    }

    public List getSynonyms() {
        return synonyms;
    }

    public List getMappings() {
        return mappings;
    }

    private Map readProperties(Node node) {
        Map props = new HashMap();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                props.put(getAttributeName(child, "name"), getAttributeName(child, "value"));
            }
        }
        return props;
    }

    private static List values(Map props, String[] keys) {
        List list = new ArrayList();
        for (int i = 0; i < keys.length; i++) {
            String value = (String) props.get(keys[i]);
            list.add(value == null ? "" : value);
        }
        return list;
    }
}
