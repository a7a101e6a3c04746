package com.eltelor.dts.db.admin.config;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

/**
 * Supplies the file locations for this configuration and turns the request parameters into
 * settings held in static state on DTSBaseTable.
 */
public class DBContentMgrConfig implements DBSystemConfig {
  /**
   * Used both as the bare file name and as the last segment of the DTD URL.
   */
  private static final String DTD = "dtsconfig.dtd";
  private static final String KB_CONTENT_LOG_CONFIG = "kbcontentlog.xml";

  public void init(Connection sourceCon, Connection targetCon) {
    // none needed
  }

  public String getDaoDTDFileName() {
    return DTD;
  }

  public String getDaoDTDURL() {
    return "http://vendor.example/dtd/dts/" + DTD;
  }

  public Class getDaoDTDClass() {
    return DBContentMgrConfig.class;
  }

  /**
   * Chooses the vendor-specific DAO file under the kb directory. Any vendor other than "oracle" or
   * "sql2k" gives null, and vendor itself must not be null since equals is called on it.
   */
  public InputStream getDaoConfig(String vendor) throws IOException {
    InputStream fis = null;
    if (vendor.equals("oracle")) {
      fis = new FileInputStream(new File(getKBDir() + "kbcontent-ora.xml"));
    } else if (vendor.equals("sql2k")) {
      fis = new FileInputStream(new File(getKBDir() + "kbcontent-sql2k.xml"));
    }
    return fis;
  }

  /**
   * Opens the table list relative to the working directory. The caller owns the returned stream
   * and must close it.
   */
  public InputStream getTableLists() throws IOException {
    InputStream fis = null;
    fis = new FileInputStream(new File(getKBDir() + "kbcontent-tablelist.xml"));
    return fis;
  }

  public LogConfigLoader logConfigLoader() {
    return new LogConfigLoader(getKBDir(), KB_CONTENT_LOG_CONFIG,
                               DBContentMgrConfig.class);
  }

  /**
   * Resets the shared table settings and then loads them from the request map, so the order
   * matters: clearProperties runs first so nothing from an earlier call survives, the named keys
   * are set next, and the closing loop only fills keys that are still unset. ACTION must be
   * present, because its methods are called further down.
   */
  public void validateInput(Map paramMap) throws Exception {
    String action = (String)paramMap.get("ACTION");
    DTSBaseTable.clearProperties();
    String confValue = (String)paramMap.get("extractorFormatClass");
    if (confValue != null)
      DTSBaseTable.setExtractorFormatClass(confValue);

    confValue = (String)paramMap.get("allowImportWithoutGraph");
    if (confValue != null) DTSBaseTable.setAllowImportWithoutGraph(confValue);

    confValue = (String)paramMap.get("extractDelimiter");
    if (confValue != null) {
      // The literal word TAB stands for a tab character. For example, extractDelimiter=TAB stores
      // "\t", while "|" is stored unchanged.
      if (confValue.equals("TAB")) {
        confValue = "\t";
        DTSBaseTable.setExtractDelimiter(confValue);
      } else {
        DTSBaseTable.setExtractDelimiter(confValue);
      }
    }
    
    confValue = (String)paramMap.get("extractDirectory");
    if (confValue != null) {
      DTSBaseTable.setExtractDirectory(confValue);
    }
    confValue = (String)paramMap.get("importType");
    if (confValue != null) {
      DTSBaseTable.setImportType(confValue);
    }
    confValue = (String)paramMap.get("fileExtension");
    if (confValue != null) {
      DTSBaseTable.setFileExtension(confValue);
    }

    //...begin specified content type
    String contentType = (String)paramMap.get("contentType");
    if (contentType != null) {
      // The match ignores case, but the value is stored as it was given. For example, "diff" is
      // accepted and stored as "diff".
      if (contentType.equalsIgnoreCase(DTSBaseTable.FULL_CONTENT)
          || contentType.equalsIgnoreCase(DTSBaseTable.FULL_NOT_RETIRED_CONTENT)
          || contentType.equalsIgnoreCase(DTSBaseTable.DIFF_CONTENT)
          || contentType.equalsIgnoreCase(DTSBaseTable.FULL_MAP_CONTENT)
          || contentType.equalsIgnoreCase(DTSBaseTable.DIFF_MAP_CONTENT)) {
        DTSBaseTable.setProperty("contentType", contentType);
        System.out.println("Processing contentType -> " + contentType);
      } else {
        throw new IllegalArgumentException("Expecting '" + DTSBaseTable.FULL_CONTENT + "' or '"
                                           + DTSBaseTable.DIFF_CONTENT + "' or '"
                                           + DTSBaseTable.FULL_NOT_RETIRED_CONTENT + "' or '"
                                           + DTSBaseTable.FULL_MAP_CONTENT + "' or '"
                                           + DTSBaseTable.DIFF_MAP_CONTENT + "' or '"
                                           + "' for property 'contentType'");
      }
    }
    
    confValue = (String)paramMap.get("newContent");
    // A diff export needs newContent. Because equalsIgnoreCase is called on the constant, a
    // missing contentType passes this check. newContent is stored for every action once it is
    // present.
    if (action.equalsIgnoreCase("export")) {
      if (DTSBaseTable.DIFF_CONTENT.equalsIgnoreCase(contentType)
          && confValue == null) {
        throw new IllegalArgumentException("Property 'contentType' with value of '"
                                           + DTSBaseTable.DIFF_CONTENT
                                           + "' requires the property "
                                           + "'newContent' to be specified.");
      }
    }
    if (confValue != null) { 
      DTSBaseTable.setProperty("newContent", confValue);
    }
    //...end specified content type

    //...begin specified version in and out
    String versionIn = (String)paramMap.get("versionIn");
    String versionOut = (String)paramMap.get("versionOut");

    // versionOut is required, while versionIn may be absent and is passed on as null.
    if (versionOut == null) {
      throw new IllegalArgumentException("version_out is not specified");
    }

    String newVersionIn = (String)paramMap.get("newVersionIn");
    if (newVersionIn != null) {
      // newVersionIn is dropped for the import action. The comparison here is case-sensitive,
      // unlike the export check above.
      if(!action.equals("import")){
        DTSBaseTable.setProperty("newVersionIn", newVersionIn);
      }
    }

    String vid = (String)paramMap.get(DTSBaseTable.VERSION_NUM_STR);
    // The version number is required only when publishing a namespace. For other actions it stays
    // unset unless the closing loop copies it.
    if (vid == null) {
      // if we are publishing a namespace we must have a target
      // version id
      if (action.equals("publish_namespace"))
        throw new IllegalArgumentException("'" + DTSBaseTable.VERSION_NUM_STR
                                           + "' is required. Please add one and retry.");
    } else {
      try {
        // The parse only validates; the original string is what gets stored. For example, "12" is
        // stored as "12", and "12a" raises the numeric-value error.
        Integer.parseInt(vid);
        DTSBaseTable.setProperty(DTSBaseTable.VERSION_NUM_STR, vid);
      } catch (Exception e) {
        throw new IllegalArgumentException("Property '"
                                           + DTSBaseTable.VERSION_NUM_STR
                                           + "' expects a numeric value");
      }
    }
    DTSBaseTable.setVersionIn(versionIn);
    DTSBaseTable.setVersionOut(versionOut);
    //...end specified version in and out

    confValue = (String)paramMap.get("numSourceRecords");
    if (confValue != null) {
      try {
        // Any parse failure gives the same message, overflow included. For example, "3000000000"
        // exceeds the int range and is rejected.
        DTSBaseTable.setNumSourceRecords(Integer.parseInt(confValue));
      } catch (Exception e) {
        throw new IllegalArgumentException("Property 'numSourceRecords' expects a numeric value");
      }
    }

    confValue = (String)paramMap.get("numTargetRecords");
    if (confValue != null) {
      try {
        DTSBaseTable.setNumTargetRecords(Integer.parseInt(confValue));
      } catch (Exception e) {
        throw new IllegalArgumentException("Property 'numTargetRecords' expects a numeric value");
      }
    }

    confValue = (String)paramMap.get("dropIndexLimit");
    if (confValue != null) {
      try {
        DTSBaseTable.setDropIndexLimit(Integer.parseInt(confValue));
      } catch (Exception e) {
        throw new IllegalArgumentException("Property 'dropIndexLimit' expects a numeric value");
      }
    }

    Connection sourceCon = (Connection)paramMap.get(DTSBaseTable.getSourceConKey());
    Connection targetCon = (Connection)paramMap.get(DTSBaseTable.getTargetConKey());

    // copy any remaining, not yet set entries into the table properties
    for (Iterator iter = paramMap.keySet().iterator(); iter.hasNext(); ) {
      String key = (String)iter.next();
      Object rawValue = paramMap.get(key);
      if (rawValue != null && !(rawValue instanceof String)) {
        continue;
      }
      String value = (String)rawValue;
      if (DTSBaseTable.getProperty(key) == null) {
        DTSBaseTable.setProperty(key, value);
        System.out.println("Read config property [key=" + key + ", value=" + value
                      + "]");
      }
    }
  }

  /**
   * Names the parameters that this configuration treats as connection properties.
   */
  public String[] getConnectionProperties() {
    return new String[] {
        "newContent"
    };
  }

  /**
   * Gives a relative directory with a trailing separator, for example "kb/" on Unix, so callers
   * can append a file name directly.
   */
  private static final String getKBDir() {
    return "kb" + File.separator;
  }
}
