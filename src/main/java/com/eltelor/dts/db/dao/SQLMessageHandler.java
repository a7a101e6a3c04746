/*
 * Turns database constraint names into user-facing messages. Each handle method reads an
 * XStream-serialized map from a classpath resource beside this class on every call, with nothing
 * cached. It looks up the upper-cased constraint name and fills the found String array into a
 * fixed MessageFormat pattern. A null name, a missing key or an unreadable resource all fall back
 * to a fixed default message. main prints every unique-constraint key in sorted order with its
 * formatted message.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.common.log4j.Categories;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SQLMessageHandler {

    /**
     * Placeholders take the stored array elements by index; for example {"Subset", "owner",
     * "name"} gives "Subset already exists in the knowledgebase for the given owner." followed by
     * "Please use a different name." on the next line. A placeholder with no matching element is
     * left as literal text such as "{2}".
     */
    public static String UNIQUE_CONST_MESSAGE_PATTERN = "{0} already exists in the knowledgebase for the given {1}.\nPlease use a different {2}.";
    public static String UNIQUE_CONST_MESSAGE_DEFAULT = "The Object already exists in the knowledgebase.";
    public static String FOREIGNKEY_CONST_MESSAGE_DEFAULT = "Can not modify the object. The object has been deleted from the knowledgebase.";
    /**
     * {1} comes before {0} in the text, so the array's second element names what is being changed
     * and the first names what was deleted.
     */
    public static String FOREIGNKEY_CONST_MESSAGE_PATTERN = "Can not add, modify, or delete {1}. The {0} has been deleted from the knowledgebase.";

    public SQLMessageHandler() {
    }

    /**
     * A null name returns the default without reading the resource. Only the argument is
     * upper-cased, so keys in the XML map must already be upper case to match.
     */
    public static String handleUniqueConstraint(String constraintName) {

        String result = UNIQUE_CONST_MESSAGE_DEFAULT;
        if(constraintName==null) return result;
        HashMap m = loadUniqueConstMessageMap();
        // The map's values must be String arrays; any other value type throws ClassCastException
        // here, and nothing catches it.
        String[] argArray = (String[])m.get(constraintName.toUpperCase());
        if(argArray!=null){
            result = MessageFormat.format(UNIQUE_CONST_MESSAGE_PATTERN, argArray);
        }

        return result;
    }

    /**
     * The relative resource name resolves against this class's package. A missing resource gives a
     * null stream, so building the reader throws and the handler catches it. That case and a parse
     * failure are logged and yield the empty map, which sends callers to the default message.
     * Bytes are decoded with the platform default charset.
     */
    private static HashMap loadUniqueConstMessageMap() {

        String uniqueConstMessagePropertyFile = "unique-constraints-message-map.xml";

        HashMap uniqueConstMessageMap = new HashMap();

        BufferedReader in = null;
        try {
            InputStream is = SQLMessageHandler.class.getResourceAsStream(uniqueConstMessagePropertyFile);
            in = new BufferedReader(new InputStreamReader(is));
            XStream xstream = new XStream();
            uniqueConstMessageMap = (HashMap) xstream.fromXML(in);
        } catch (Exception e) {
            Categories.dataIo().warn("Unable to read file " + uniqueConstMessagePropertyFile);
        } finally {
            // in stays null when the reader was never built, so there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Categories.dataIo().warn("Unable to close file " + uniqueConstMessagePropertyFile);
                }
            }
        }

        return uniqueConstMessageMap;
    }

    /**
     * Works like handleUniqueConstraint, but uses the foreign-key resource, pattern and default.
     */
    public static String handleForeignKeyConstraint(String constraintName) {

        String result = FOREIGNKEY_CONST_MESSAGE_DEFAULT;
        if(constraintName==null) return result;
        HashMap m = loadForeignKeyConstMessageMap();
        String[] argArray = (String[])m.get(constraintName.toUpperCase());
        if(argArray!=null){
            result = MessageFormat.format(FOREIGNKEY_CONST_MESSAGE_PATTERN, argArray);
        }

        return result;
    }

    /**
     * Repeats the unique-constraint loader for the foreign-key resource; the local names mention
     * "unique" but hold the foreign-key map.
     */
    private static HashMap loadForeignKeyConstMessageMap() {

        String uniqueConstMessagePropertyFile = "foreignkey-constraints-message-map.xml";

        HashMap uniqueConstMessageMap = new HashMap();

        BufferedReader in = null;
        try {
            InputStream is = SQLMessageHandler.class.getResourceAsStream(uniqueConstMessagePropertyFile);
            in = new BufferedReader(new InputStreamReader(is));
            XStream xstream = new XStream();
            uniqueConstMessageMap = (HashMap) xstream.fromXML(in);
        } catch (Exception e) {
            Categories.dataIo().warn("Unable to read file " + uniqueConstMessagePropertyFile);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Categories.dataIo().warn("Unable to close file " + uniqueConstMessagePropertyFile);
                }
            }
        }

        return uniqueConstMessageMap;
    }    
   
    public static void main(String[] args) {
        ArrayList c = new ArrayList(loadUniqueConstMessageMap().keySet());
        Collections.sort(c);
        for (int i = 0; i < c.size(); i++) {
            String s = (String) c.get(i);
            System.out.println(s);
            System.out.println(handleUniqueConstraint(s));
            System.out.println("");
        }
    }


}
