package com.eltelor.dts.db.admin.data.handler;

import java.util.Properties;

/**
 * Represent the data that is exported out of the database.
 * For example, if data is being exported to a delimited file, the getFormattedOutput
 * would return one row of the output file.  If you need to alter the format of
 * the data that is being exported, just write it into your own format and invoke
 * that new class as the ExtractorFormat argument.  (For example, you may want to
 * create an XML representation for each row of data.)
 *
 */

public abstract class ExtractorFormat {

  /**
   * By default, implementations of this class should initiate
   * any instance variables.
   */
  public ExtractorFormat() {
    // init() runs from this constructor, before the subclass's field initializers. A subclass
    // field set both in its declaration and in init() ends up with the declaration's value.
    init();
  }

  /**
   * Here is where you define how you want your data to look.
   * Overwrite how the values are being represented.
   *
   * @param value  String[] containing value(s) for a db row
   * @param props  Properties containing extractor properties
   * @return a formatted String
   */
  public abstract String getFormattedOutput(String[] value, Properties props);

  /**
   * By default, does nothing.
   */
  public void finalize() {

  }

  /**
   * If you are implementing a delimited format, this method will set
   * the delimiter.
   * @param delimiter - a String
   */
  public void setDelimiter(String delimiter) {

  }

  /**
   * If you are implementing a delimited format, this method will get
   * the delimiter.
   * @return String - the delimiter
   */
  public String getDelimiter() {
    return "";
  }

  /**
   * Returns the header row for the output file.
   * By default returns an empty String.
   * @param names String[] of the column names
   * @param types int[] of the column types
   * @return a String containing the header
   */
  public String getHeader(String[] names, int[] types) {
    // Empty by default, so no header line is produced unless a subclass overrides this.
    return "";
  }

  /**
   * Defines output after processing all of the rows.
   * By default returns an empty String.
   * @param names String[] of the column names
   * @param types int[] of the column types
   * @return String
   */
  public String getFooter(String[] names, int[] types) {
    return "";
  }

  /**
   * Perform any initialization.
   * By default, does nothing.
   */
  public void init() {

  }
}
