package com.eltelor.dts.db.admin.data.handler;

import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This reporter reports on local restored content and its relationships to content restored from an archive.
 *
 */
public class LocalContentRestoreReporter {

  /**
   * setWriter must be called before report or any write method.
   */
  private Writer writer = null;
  private ExtractorFormat extractorFormat;
  private String LS = System.getProperty("line.separator");
  private String TAB = "\t";
  private String HEADER = "Updated Object" + TAB +
                          "Updated Id" + TAB +
                          "Updated Code" + TAB +
                          "Updated Namespace" + TAB +
                          "Relationship Type" + TAB +
                          "Relationship Name" + TAB +
                          "Local Object" + TAB +
                          "Local Id" + TAB +
                          "Local Code" + TAB +
                          "Local Namespace" + LS;

  /**
   * Set the writer
   * @param curFilter - the Writer
   */
  public void setWriter(Writer curFilter) {
    writer = curFilter;
  }

  /**
   * Set the ExtractorFormat
   * @param curFormat the ExtractorFormat to use
   */
  public void setExtractorFormat(ExtractorFormat curFormat) {
    extractorFormat = curFormat;
  }

  /**
   * Get the Extractor Format the reporter is using.
   * @return ExtractorFormat that the reporter is using
   */
  public ExtractorFormat getExtractorFormat() {
    return extractorFormat;
  }

  /**
   * Set the delimiter
   *
   * @param delimiter - a String
   */
  public void setDelimiter(String delimiter) {
    // extractorFormat must be set first. report and the header methods always use TAB, whatever
    // delimiter the format holds.
    this.extractorFormat.setDelimiter(delimiter);
  }

  /**
   * Get the delimiter
   *
   * @return String
   */
  public String getDelimiter() {
    return this.extractorFormat.getDelimiter();
  }

  /**
   * Checks the status of having an writer defined.
   * If true, then the writer is flushed and closed.
   */
  public void cleanup() throws IOException {
    if (writer != null) {
      writer.flush();
      writer.close();
    }
  }

  /**
   * This reads rs to its end but leaves it open for the caller to close. Columns 1–9 map to
   * HEADER's ten fields, with updatedNamespace placed fourth, and columns 2 and 7 are read as
   * ints.
   */
  public void report(ResultSet rs, String updatedNamespace) throws SQLException, IOException {
    String line = null;
    while (rs.next()) {
      line = rs.getString(1) + TAB + rs.getInt(2) + TAB + rs.getString(3) + TAB + updatedNamespace + TAB +
             rs.getString(4) + TAB + rs.getString(5) + TAB + rs.getString(6) + TAB + rs.getInt(7) + TAB +
             rs.getString(8) + TAB + rs.getString(9) + LS;
      writer.write(line);
    }
  }

  /**
   * version must have at least two elements: [0] is the new version name and [1] its id.
   */
  public void writeHeader(String updatedNamespace, String[]version) throws IOException {
    writer.write(LS + "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@" + LS + LS);
    writer.write("Local Content Repair Report" + LS + "---------------------------" + LS + LS + 
                 "Updated Namespace  : " + LS +
                 "  Name             : " + updatedNamespace + LS +
                 "  New Version Name : " + version[0] + LS +
                 "  New Version Id   : " + version[1] + LS);
    writer.write(LS + "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@" + LS);
  }

  /**
   * This writes the column header line; call it before report for each table.
   */
  public void writeTableHeader(String tablename) throws IOException {
    writer.write(LS + LS);
    writer.write(tablename + LS + "-----------------" + LS + LS);
    writer.write(HEADER);
  }
}
