package com.eltelor.common.xml;

import com.eltelor.common.log4j.Categories;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file in the java.util.Properties XML format.
 */
public class XMLPropertyHandler {
    private String fileName;

    public XMLPropertyHandler(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the properties, or null when the file cannot be read
     */
    public Properties getProps() {
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            Properties props = new Properties();
            props.loadFromXML(in);
            return props;
        }
        catch (Exception e) {
            Categories.dataXml().error("cannot read " + fileName + ": " + e.getMessage());
            return null;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception e) {
            }
        }
    }
}
