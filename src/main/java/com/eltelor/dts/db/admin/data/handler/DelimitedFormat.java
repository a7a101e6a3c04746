package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.dts.db.admin.data.DataConversion;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Represent the data that is exported out of the database.
 * For example, if data is being exported to a delimited file, the getFormattedOutput
 * would return one row of the output file.  If you need to alter the format of
 * the data that is being exported, just write it into your own format and invoke
 * that new class as the ExtractorFormat argument.  (For example, you may want to
 * create an XML representation for each row of data.)
 *
 */

public class DelimitedFormat extends ExtractorFormat {
  /**
   * Tab is the default delimiter; setDelimiter replaces it for every later row and header.
   */
  private String delimiter = "\t";

  /**
   * Set the delimiter
   *
   * @param delimiter - a String
   */
  public void setDelimiter(String delimiter) {
    this.delimiter = delimiter;
  }

  /**
   * Get the delimiter
   *
   * @return String
   */
  public String getDelimiter() {
    return this.delimiter;
  }

  /**
   * Here is where you define how you want your data to look.
   * Overwrite how the values are being represented.
   *
   * @param value  String[] containing value(s) for a db row
   * @param props  Properties containing extractor properties
   * @return a formatted String
   */
  public String getFormattedOutput(String[] value, Properties props) {
    // The delimiter goes between values only, never after the last one, so {"a","b","c"} gives
    // "a\tb\tc". A null array gives "", and a null element is written as the text "null".
    StringBuffer sb = new StringBuffer();

    if (value != null) {
      for (int x=0; x < value.length; x++) {
        String val = value[x];


        if (x == value.length-1) {
          sb.append(val);
        } else {
          sb.append(val + this.delimiter);
        }
      }
    }

    return sb.toString();
  }

  /**
   * Splits a row of a delimited file back into its values. Every character of the delimiter
   * separates; two delimiters in a row enclose an empty value, and a delimiter at the end of the
   * row adds none.
   */
  public static String[] splitRow(String row, String delimiter) {
    List values = new ArrayList();
    StringTokenizer st = new StringTokenizer(row, delimiter, true);
    boolean prevDelim = true;
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      boolean isDelim = delimiter.indexOf(token) >= 0;
      if (isDelim && !prevDelim) {
        prevDelim = true;
        continue;
      }
      prevDelim = isDelim;
      values.add(isDelim ? "" : token);
    }
    return (String[]) values.toArray(new String[values.size()]);
  }

  /**
   * Returns the header row for the output file.
   * @param columnNameList String[] of the column names
   * @param columnSqlTypeList int[] of the column types
   * @return String containing the header
   */
  public String getHeader(String[] columnNameList, int[] columnSqlTypeList) {
    // Each column is written as name[type]. columnSqlTypeList must be at least as long as
    // columnNameList.
    StringBuffer sb = new StringBuffer();

    if (columnNameList != null) {
      for (int x=0; x < columnNameList.length; x++) {
        String name = columnNameList[x];

        if (x == columnNameList.length-1) {
          // A column named archive_iid, in any case, is always typed NUMERIC whatever type was
          // passed.
          if (name.equalsIgnoreCase("archive_iid")) {
            sb.append(name + "[" + DataConversion.getDBType(Types.NUMERIC)+"]");
          }
          else {
            sb.append(name + "[" + DataConversion.getDBType(columnSqlTypeList[x])+"]");
          }
        } else {
          if (name.equalsIgnoreCase("archive_iid")) {
            // archive_iid is always written as a numeric column, whatever type was passed
            sb.append(name + "[" + DataConversion.getDBType(Types.NUMERIC)+"]" + this.delimiter);
          }
          else {
            sb.append(name+"["+DataConversion.getDBType(columnSqlTypeList[x]) + "]" + this.delimiter);
          }
        }
      }
    }

    return sb.toString();
  }

  /**
   * Defines output after processing all of the rows
   * @param columnNameList String[] of the column names
   * @param columnSqlTypeList int[] of the column types
   * @return an empty String
   */
  public String getFooter(String[] columnNameList, int[] columnSqlTypeList) {
    return "";
  }

}
