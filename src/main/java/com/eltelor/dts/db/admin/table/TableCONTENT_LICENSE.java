/*
 * Copies license text from the source CONTENT_LICENSE table into the target one and stamps each
 * row with the current namespace ID. buildTable does nothing when the source table is absent.
 * Otherwise it runs copyTable with a one-column select and a two-column insert, then calls
 * synchAllSequences. copyTable passes each fetched row to processResult, which reads the text
 * stream and writes it back as bytes.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableCONTENT_LICENSE extends DTSBaseTable {

    protected String dbType = "";

    public TableCONTENT_LICENSE() throws SQLException {
        super();
    }

    /**
     * Copy over rows into target database from source
     * database.
     *
     * If the table does not exist on source database
     * ignore this request.
     */
    protected void buildTable(String tableName) throws SQLException {
        if (!SQL.checkTableExists(sourceConn, "CONTENT_LICENSE"))
            return;

        copyTable("CONTENT_LICENSE",
                  sourceConn,
                  "select license_text from CONTENT_LICENSE",
                  targetConn,
                  "insert into CONTENT_LICENSE values (?,?)");
        synchAllSequences();

    }
    /**
     * Reads the license text of the current row and inserts it
     * for the current namespace.
     */
    protected void processResult(ResultSet rs, PreparedStatement ps) throws SQLException {
        try {
            InputStream binStream  = rs.getBinaryStream(1);

            // wasNull must be checked after the get call; a SQL NULL license inserts no row for
            // that source row.
            if (rs.wasNull()) {
                // no license to copy
                //
                return;
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(binStream));
            StringBuffer buff = new StringBuffer();

            if (binStream != null) {
                // Lines are read only while the reader reports ready, and readLine drops line
                // terminators, so a multi-line license is stored as one joined line.
                while (in.ready()) {
                    buff.append(in.readLine());
                }
                binStream.close();

            }//close if
            String cLicense = buff.toString();

            if (cLicense == null) {
                return;
            }
            // getBytes uses the platform default charset, and the byte count is passed as the
            // stream length so the driver reads exactly those bytes.
            byte[] b = cLicense.getBytes();
            int len = b.length;

            // The namespace comes from the builder, not from the source row, so every copied
            // license lands in the current namespace.
            ps.setInt(1, nameSpaceId);
            ByteArrayInputStream inStream = new ByteArrayInputStream(b);
            ps.setBinaryStream(2, inStream, len);
            ps.executeUpdate();
            if (inStream != null) {
                inStream.close();
            }
            
        } catch (Exception e) {
            Categories.data().error("Unable to copy data", e);
            throw new SQLException("unable to copy data " + e.getMessage());
        }
    }
} // TableCONTENT_LICENSE
