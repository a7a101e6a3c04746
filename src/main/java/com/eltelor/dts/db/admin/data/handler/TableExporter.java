/*
 * Runs an export query and streams its rows to a Writer through the ExtractorFormat.
 * setExtractorFormat and setWriter must both be called before exportTable, because printHeader and
 * the row loop use ef and writer directly. getColData turns each row into one string per column,
 * chosen by the column's JDBC type, and the format joins them into a line.
 */
package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.dts.db.admin.DTSBaseTable;
import com.eltelor.dts.db.admin.data.DataConversion;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;

/**
 * Writes the rows of an export statement to a data file: a header line (column name[type]) and
 * one line per row, formatted by the ExtractorFormat; SQL NULL is written as <<[NULL]>>, tabs and
 * line breaks in text as the DataConversion escapes.
 */
public class TableExporter {
    protected Writer writer;
    protected ExtractorFormat ef;
    /**
     * A single "S" prints the milliseconds unpadded, so 5 ms ends in ".5" and 120 ms ends in
     * ".120".
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    public TableExporter() {
    }

    public void setExtractorFormat(ExtractorFormat ef) {
        this.ef = ef;
    }

    public void setDelimiter(String delimiter) {
        // If no format is set yet, the delimiter is dropped, so setExtractorFormat must be called
        // first.
        if (ef != null) {
            ef.setDelimiter(delimiter);
        }
    }

    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    public void init() {
    }

    /**
     * Runs sql and writes its rows; DAO placeholders left in values are resolved by the table.
     * @return the number of rows written
     */
    public int exportTable(Connection conn, String tableName, String sql, DTSBaseTable table) throws SQLException, IOException {
        Statement st = conn.createStatement();
        int count = 0;
        try {
            ResultSet rs = st.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();
            int cols = md.getColumnCount();
            String[] names = new String[cols];
            int[] types = new int[cols];
            // JDBC columns are counted from 1 and the arrays from 0, so column 3 lands in names[2]
            // and types[2].
            for (int i = 0; i < cols; i++) {
                names[i] = md.getColumnName(i + 1);
                types[i] = md.getColumnType(i + 1);
            }
            printHeader(names, types);
            // The header always gets its own line, so a query with no rows writes only that line
            // and returns 0.
            writer.write(DataConversion.LINE_SEPERATOR);
            while (rs.next()) {
                writer.write(ef.getFormattedOutput(getColData(rs, cols, types), null));
                writer.write(DataConversion.LINE_SEPERATOR);
                count++;
            }
            rs.close();
            // The writer is flushed once, after the last row, not after each row.
            writer.flush();
        }
        finally {
            st.close();
        }
        return count;
    }

    protected void printHeader(String[] names, int[] sqlTypes) throws IOException {
        writer.write(ef.getHeader(names, sqlTypes));
    }

    public String[] getColData(ResultSet rs, int cols, int[] colTypes) throws SQLException, IOException {
        String[] data = new String[cols];
        for (int k = 0; k < cols; k++) {
            String value;
            switch (colTypes[k]) {
            // DATE columns are read as timestamps so both kinds are written with the same sdf
            // pattern.
            case Types.DATE:
            case Types.TIMESTAMP:
                java.sql.Timestamp ts = rs.getTimestamp(k + 1);
                value = ts == null ? null : sdf.format(ts);
                break;
            case Types.BLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                byte[] b = rs.getBytes(k + 1);
                // Bytes are decoded with the platform default charset and then escaped like text.
                value = b == null ? null : DataConversion.escape(new String(b));
                break;
            case Types.CLOB:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                String c = rs.getString(k + 1);
                value = c == null ? null : DataConversion.escape(c);
                break;
            // Any other type is written as the driver's getString text, with no escaping.
            default:
                value = rs.getString(k + 1);
            }
            // Null is replaced only after conversion, so escape and sdf never receive null.
            data[k] = value == null ? "<<[NULL]>>" : value;
        }
        return data;
    }

    public void cleanup() throws IOException {
    }
}
