/*
 * Reads DTD-validated XML config documents and turns their top-level elements into connection
 * settings, plain properties, namespace lists and table names. Both parseForConnection variants
 * walk the root's child elements and call a public set<Name> method chosen by reflection from each
 * element name, so supporting a new element means adding a public method with the matching name
 * and parameters. setConnection repeats the same dispatch one level down, collecting property
 * elements into a ConnectionParams that it stores in the caller's map under the source or target
 * index. parseForTable instead collects name attributes and captures a prefix. The builder, error
 * collector, property map and namespace list live on the instance and are reused by every parse,
 * so results of successive parses accumulate.
 */
package com.eltelor.common.util.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.sql.SupportedJDBCDriver;
import com.eltelor.common.xml.ErrorCollector;
import com.eltelor.common.xml.RedirEntityRes;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
* Parse a database connection/layout config file.
*
* Each element below the root element is dispatched by name to a matching
* set method of this class: <connection> goes to setConnection(Node, Map),
* every other element to set<ElementName>(Node).
*
* Inside a <connection>, each property element carries a name and a value;
* "direction" selects source or target, every other name is dispatched to
* set<Name>(ConnectionParams, String).
*/
public class ParseConfig {
  /**
   * Element name that gets the two-argument setConnection(Node, Map) dispatch; every other
   * top-level element gets a one-argument set method taking only the Node.
   */
  protected static final String CONNECTION = "connection";
  protected static final String PROPERTY   = "property";
  /**
   * DocumentBuilder is not thread-safe, and every parse method on this instance shares this one
   * builder.
   */
  protected DocumentBuilder     builder;
  /**
   * Receives the builder's parse errors; each parse throws the first collected exception only
   * after the whole document has been walked.
   */
  protected ErrorCollector      collector;
  /**
   * Name-to-value pairs from top-level property elements, filled by setProperty and exposed by
   * getProperties; nothing clears it between parses.
   */
  protected Map                 propertyMap;
  /**
   * Stays empty until parseForTable meets an element whose name attribute is prefix, or until
   * setPrefix is called.
   */
  protected String              prefix  = "";


  /**
   * Boxed as Integer, these are the keys of the map setConnection fills: a connection whose
   * direction is anything but target lands under 1, otherwise under 0.
   */
  public static final int SOURCE_INDEX = 1;
  public static final int TARGET_INDEX = 0;
  public static final int SYN_NAMESPACE_INDEX   = 0;
  public static final int SYN_PROPERTY_INDEX    = 1;
  public static final int SYN_PREFERFLAG_INDEX  = 2;

  public static final int MAP_SRC_NAMESPACE_INDEX = 0;
  public static final int MAP_TAR_PROPERTY_INDEX  = 1;
  public static final int MAP_PROPERTY_INDEX = 2;

  public static final int NAMESPACE_NAME_INDEX = 0;
  public static final int NAMESPACE_PROP_NAME_INDEX = 1;
  public static final int NAMESPACE_PROP_VALUE_INDEX = 2;

  private List synonymList;
  private List mappingList;
  /**
   * One list per namespace element, appended by setNamespace and never cleared.
   */
  private List namespaceList;


  public static final String DTD_NAME = "dbconfig.dtd";
  public static final String DTD_URL = "http://eltelor.com/dtd/util/db/"+DTD_NAME;

  protected RedirEntityRes entityResolver = new RedirEntityRes();


   /**
   * @param dtdURL - the external referenced dtd for the xml config file
   * @param dtdClass - the class loading which package contains the dtd
   * @param dtdFileName - the name of the dtd file
   * @exception ParserConfigurationException when the parser cannot be created
   */
  public ParseConfig(String dtdURL,Class dtdClass,String dtdFileName) throws ParserConfigurationException {
    // The same resolver object is later handed to the builder, so DTDs registered here or through
    // addToEntityResolver live in the resolver that builder consults.
    entityResolver.addToCatalog(dtdURL,dtdClass,dtdFileName);
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // With validation on, the document must declare a DTD the resolver can supply; violations are
    // reported to the error handler set below.
    factory.setValidating(true);
    builder = factory.newDocumentBuilder();
    builder.setEntityResolver(entityResolver);
    collector = new ErrorCollector();
    builder.setErrorHandler(collector);
    // Each instance gets fresh collections; repeated parses add to what earlier ones stored.
    propertyMap = new HashMap();
    synonymList = new ArrayList();
    mappingList = new ArrayList();
    namespaceList = new ArrayList();
  }

  /**
   * @param dtdURL - the external referenced dtd for the xml config file
   * @param dtdClass - the class loading which package contains the dtd
   * @param dtdFileName - the name of the dtd file
   */
  public void addToEntityResolver(String dtdURL,Class dtdClass,String dtdFileName) {
    entityResolver.addToCatalog(dtdURL,dtdClass,dtdFileName);
  }

  /**
   * parse connection to database
   * @param xmlFileName - what file name to parse
   * @return map containing connection parameters/properties
   */
  public Map parseForConnection(String xmlFileName) throws SAXException {
    // A new map is filled and returned, keyed by Integer SOURCE_INDEX or TARGET_INDEX.
    Map connectionMap = new HashMap();
    parseForConnection(xmlFileName,connectionMap);
    return connectionMap;
  }
  /**
   * parse connection to database
   * @param xmlFileName - what file name to parse
   * @param connectionMap - map containing connection parameter where connectionMap is mutable
   */
  public void parseForConnection(String xmlFileName,Map connectionMap) throws SAXException {
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(xmlFileName);
      Document databaseRoot = builder.parse(new InputSource(fin));
      Node dbConfigNode = databaseRoot.getDocumentElement();
      NodeList nodeList = dbConfigNode.getChildNodes();
      Method method = null;
      int next  = nodeList.getLength();

      // Only element children are dispatched; whitespace text and comments between them fail the
      // type check and are skipped.
      for (int i = 0; i< next;i++) {
          Node currentNode = nodeList.item(i);
          short type  = currentNode.getNodeType();
          if (type == Node.ELEMENT_NODE) {
             String nodeName = currentNode.getNodeName();
             Class [] paramArray = null;
             Object [] initArray = null;
             if (nodeName.equals(CONNECTION)) {
                 // The Class objects are loaded on first use and cached in the static fields; the
                 // ternary assigns and returns in one step.
                 paramArray = new Class[] { nodeClass == null?(nodeClass=loadClass("org.w3c.dom.Node")):nodeClass,
                                            mapClass == null?(mapClass=loadClass("java.util.Map")):mapClass};
                 initArray = new Object[]{currentNode,connectionMap};
             }
             else {
                 paramArray = new Class[] { nodeClass == null?(nodeClass=loadClass("org.w3c.dom.Node")):nodeClass};
                 initArray = new Object[] {currentNode};
             }
             // Dispatch to set<NodeName> by reflection.
             String firstLetter = Character.toString(nodeName.charAt(0)).toUpperCase();
             String matchMethodName = "set"+firstLetter+nodeName.substring(1);
             // getMethod finds only public methods, including subclass ones since getClass() is
             // the runtime class; for example element namespace becomes setNamespace(Node). An
             // element with no matching method raises NoSuchMethodException, which ends the walk
             // and surfaces as a SAXException.
             method = getClass().getMethod(matchMethodName, paramArray);
             // Exceptions thrown inside the set method arrive wrapped in
             // InvocationTargetException.
             method.invoke(this, initArray);
          }
       }
       fin.close();
       // The collected errors are checked only after every element was dispatched, so the set
       // methods may already have filled the maps from an invalid document.
       if (collector.hasExceptions()) {
         throw collector.firstException();
       }
     }
     catch (Exception e) {
         Categories.dataDb().error("ParseConfig: parseForConnection", e);
         // Every failure, whether I/O, reflection or validation, is logged and rethrown as a
         // SAXException carrying only the message text.
         throw new SAXException("error in parse "+e.getMessage());
     }
     finally {
         // Closes the stream when an exception skipped the close inside the try; closing an
         // already closed FileInputStream has no effect.
         if (fin != null) {
             try {
                 fin.close();
             }
             catch (IOException ioe) {
             }
         }
     }
 }
  /**
  * parse connection to database
  * @param xmlFileAsString - the xml content to parse as String
  * @return map containing connection parameters/properties
  */
  public Map parseForConnection2(String xmlFileAsString) throws SAXException {
    Map connectionMap = new HashMap();
    parseForConnection2(xmlFileAsString, connectionMap);
    return connectionMap;
  }
   /**
   * parse connection to database
   * @param xmlFileAsString - what xmlFileAsString to parse as String
   * @param connectionMap - map containing connection parameter
   *                        where connectionMap is mutable
   */
  public void parseForConnection2(String xmlFileAsString,Map connectionMap) throws SAXException {
    try {
      // getBytes uses the platform default charset, so non-ASCII content parses correctly only
      // when that charset matches the document's declared encoding.
      ByteArrayInputStream fin = new ByteArrayInputStream(xmlFileAsString.getBytes());
      // Same dispatch as the file variant; an in-memory stream needs no close in a finally block.
      Document databaseRoot = builder.parse(new InputSource(fin));
      Node dbConfigNode = databaseRoot.getDocumentElement();
      NodeList nodeList = dbConfigNode.getChildNodes();
      Method method = null;
      int next  = nodeList.getLength();

      for (int i = 0; i< next;i++) {
          Node currentNode = nodeList.item(i);
          short type  = currentNode.getNodeType();
          if (type == Node.ELEMENT_NODE) {
             String nodeName = currentNode.getNodeName();
             Class [] paramArray = null;
             Object [] initArray = null;
             if (nodeName.equals(CONNECTION)) {
                 paramArray = new Class[] { nodeClass == null?(nodeClass=loadClass("org.w3c.dom.Node")):nodeClass,
                                            mapClass == null?(mapClass=loadClass("java.util.Map")):mapClass};
                 initArray = new Object[]{currentNode,connectionMap};
             }
             else {
                 paramArray = new Class[] { nodeClass == null?(nodeClass=loadClass("org.w3c.dom.Node")):nodeClass};
                 initArray = new Object[] {currentNode};
             }
             // Dispatch to set<NodeName> by reflection.
             String firstLetter = Character.toString(nodeName.charAt(0)).toUpperCase();
             String matchMethodName = "set"+firstLetter+nodeName.substring(1);
             method = getClass().getMethod(matchMethodName, paramArray);
             method.invoke(this, initArray);
          }
       }
       fin.close();
       if (collector.hasExceptions()) {
         throw collector.firstException();
       }
     }
     catch (Exception e) {
         Categories.dataDb().error("ParseConfig: parseForConnection", e);
         throw new SAXException("error in parse "+e.getMessage());
     }
 }

/**
* parse for table names
* @param xmlIn - stream of the xml containing the table names
* @exception SAXException when the xml cannot be parsed
* @return List of table names
*/
public List parseForTable(InputStream xmlIn) throws SAXException {
  List blockList = new ArrayList();
  try {
      Document databaseRoot = builder.parse(new InputSource(xmlIn));
      Node dbConfigNode = databaseRoot.getDocumentElement();
      NodeList nodeList = dbConfigNode.getChildNodes();
      String s = null;
      int next  = nodeList.getLength();
      for (int i = 0; i< next;i++) {
          Node currentNode = nodeList.item(i);
          short type  = currentNode.getNodeType();
          if (type == Node.ELEMENT_NODE) {
              // Every child element needs a name attribute; without one getNamedItem returns null
              // and the NullPointerException ends the parse as a SAXException.
              s = getAttributeName(currentNode,"name");
              // Example: an element with name prefix and value T_ sets prefix to T_ and adds
              // nothing, while one named ORDERS adds ORDERS; a later prefix element overwrites an
              // earlier one.
              if (s.equals("prefix")) {
                 s = getAttributeName(currentNode,"value");
                 prefix = s;
              }
              else {
                blockList.add(s);
              }
          }
       }
       xmlIn.close();
       if (collector.hasExceptions()) {
         throw collector.firstException();
       }
  }
  catch (Exception e) {
         Categories.dataDb().error("ParseConfig: parseForTable", e);
         throw new SAXException("error in parse "+e.getMessage());
  }
  finally {
         // The caller's stream is closed on every path, so it cannot be reused after this call.
         try {
             xmlIn.close();
         }
         catch (IOException ioe) {
         }
  }
  return blockList;
}

 /**
  * The attribute must exist: getNamedItem returns null for a missing one, and the following call
  * then throws NullPointerException.
  */
 protected String getAttributeName(Node node,String attributeName) {
   NamedNodeMap nodeMap   = node.getAttributes();
   Node attributeNode = nodeMap.getNamedItem(attributeName);
   return attributeNode.getNodeValue();
 }
 public Map getProperties() {
      return propertyMap;
 }
 /**
  * Maps target to 0 and any other string to 1; setConnection decides the direction inline rather
  * than calling this.
  */
 public int setDirection(String direction,String type) {
    return (type.equals("target"))?TARGET_INDEX:SOURCE_INDEX;
 }
 /**
  * Reached by reflection for top-level property elements; a repeated name replaces the earlier
  * value.
  */
 public void setProperty(Node node) {
   String name = getAttributeName(node,"name");
   String value = getAttributeName(node,"value");
   propertyMap.put(name,value);
 }
 public void setConnection(Node node,Map map) throws Exception {
   NodeList nodeList = node.getChildNodes();
   Method method = null;
   // Starts at TARGET_INDEX, so a connection with no direction property, or with direction target,
   // is stored under 0; once a non-target direction is seen the value stays 1.
   int type = 0;
   ConnectionParams connectionParams = new ConnectionParams();
   for (int i = 0; i< nodeList.getLength(); i++) {
     Node currentNode = nodeList.item(i);
     if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
        // Each child element must carry name and value; a later property with the same name
        // overwrites the earlier setting on the same ConnectionParams.
        String name = getAttributeName(currentNode,"name");
        String value = getAttributeName(currentNode,"value");
        if (name.equals("direction")) {
            if (!value.equals("target")) {
                type = SOURCE_INDEX;
            }
        }
        else {
            Class [] paramArray = null;
            paramArray = new Class[] {connectionParamsClass == null?
                                      (connectionParamsClass=loadClass("com.eltelor.common.sql.ConnectionParams")):connectionParamsClass,
                                      stringClass == null?
                                      (stringClass=loadClass("java.lang.String")):stringClass
                                };
            Object [] initArray = new Object[] {connectionParams,value};
            // Example: name databasePort dispatches to setDatabasePort(ConnectionParams, String)
            // and url_template to setUrl_template; an empty name throws
            // StringIndexOutOfBoundsException and an unknown one NoSuchMethodException, both
            // ending the parse.
            String firstLetter = Character.toString(name.charAt(0)).toUpperCase();
            String matchMethodName = "set"+firstLetter+name.substring(1);
            method = getClass().getMethod(matchMethodName, paramArray);
            method.invoke(this, initArray);
        }
     }
   }
   // After all properties, the first supported driver whose db type equals the connection's type
   // supplies the JDBC driver and URL template, overwriting any explicit jdbcDriver or
   // url_template; with no match the explicit values stay.
   SupportedJDBCDriver[] driver = SQL.getSupportedDrivers();
   for (int i =0; i < driver.length; i++) {
     if (driver[i].getDbType().equals(connectionParams.getType())) {
         String jdbc = driver[i].getJDBCDriver();
         String url = driver[i].getURLTemplate();
         connectionParams.setJDBCDriver(jdbc);
         connectionParams.setUrlTemplate(url);
         break;
     }
   }
   // A second connection with the same direction replaces the first in the map.
   map.put(new Integer(type),connectionParams);
 }

 public void setType(ConnectionParams connectionParams,String value) {
    connectionParams.setType(value);
 }

 public void setUser(ConnectionParams connectionParams,String value) {
     connectionParams.setUserName(value);
 }

 public void setPass(ConnectionParams connectionParams,String value) {
    try {
       // A value carrying the encryption header is replaced by element 1 of the decrypt result;
       // any other value is stored as given.
       if(ApelEncrypt.hasEncryptHeader(value)){
           value = ApelEncrypt.decrypt(value)[1];
       }
       connectionParams.setPassword(value);
    }
    catch (Exception e) {
        // Any failure, including one from decryption, reaches the reflective caller as an
        // IllegalArgumentException with only the original message.
        throw new IllegalArgumentException(e.getMessage());
    }
 }

 public void setHost(ConnectionParams connectionParams,String value) {
    connectionParams.setHostName(value);
 }
 public void setDatabaseName(ConnectionParams connectionParams,String value) {
    connectionParams.setInstance(value);
 }
 public void setDatabasePort(ConnectionParams connectionParams,String value) {
    connectionParams.setPort(value);
 }
 public void setJdbcDriver(ConnectionParams connectionParams,String value) {
    connectionParams.setJDBCDriver(value);
 }
 public void setUrl_template(ConnectionParams connectionParams,String value) {
    connectionParams.setUrlTemplate(value);
 }

 public void setBlockSize(ConnectionParams connectionParams,String value) {
    connectionParams.setBlockSize(value);
 }

 /**
  * parseForTable overwrites this when its document has a prefix element.
  */
 public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public String getPrefix() {
    return prefix;
  }

/**
* Returns the parsed namespace lists.
*/
public List getNamespaces() {
    // Returns the live list, so callers see later additions and can change the stored entries.
    return namespaceList;
}


/**
  * Adds a list holding the namespace name followed by the
  * name/value pairs of its property elements.
*/
public void setNamespace(Node node) {
  String namespace = getAttributeName(node, "name");
  NodeList nodeList = node.getChildNodes();
  List namespaceList = new ArrayList();
  namespaceList.add(NAMESPACE_NAME_INDEX,namespace);
  for(int i = 0; i< nodeList.getLength(); i++) {
     Node currentNode = nodeList.item(i);
     if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
       String propName = getAttributeName(currentNode,"name");
       String propValue = getAttributeName(currentNode,"value");
       // Pairs are inserted at fixed positions 1 and 2, so each later pair lands in front of
       // earlier ones: properties a=1 then b=2 give [ns, b, 2, a, 1].
       namespaceList.add(NAMESPACE_PROP_NAME_INDEX,propName);
       namespaceList.add(NAMESPACE_PROP_VALUE_INDEX,propValue);
     }
  }
  // The local list shadows the field, so this. is needed to append to the instance-wide list.
  this.namespaceList.add(namespaceList);
}

/**
 * Lazily filled caches for the reflective parameter types, shared by all instances.
 */
static Class nodeClass;
static Class mapClass;
static Class connectionParamsClass;
static Class stringClass;

/**
* Loads a class by name.
*/
  static Class loadClass(String className) {
      try {
          // A missing class becomes NoClassDefFoundError, an Error that the dispatch code's catch
          // of Exception does not intercept.
          return Class.forName(className);
      }
      catch (java.lang.ClassNotFoundException ce) {
          throw new java.lang.NoClassDefFoundError(ce.getMessage());
      }
  }


}
