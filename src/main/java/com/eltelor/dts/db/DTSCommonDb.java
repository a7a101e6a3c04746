package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Queries common to all servers: the content licenses (CONTENT_LICENSE) and the schema version
 * (ELTELOR_VERSION).
 * <p>
 * Results (common/common.dtd): getLicense answers &lt;string&gt; with the license text of the
 * namespace, or &lt;null/&gt; when it has none; getAllLicenses answers a &lt;stringsCollection&gt;
 * with one &lt;strings&gt; (namespace id, license text) per license, by namespace id.
 */
public class DTSCommonDb extends BasicDb
{
    private static final String TABLE_KEY = "DTSCOMMON_DB";
    private static final String GET_LICENSE = "GET_LICENSE";
    private static final String GET_ALL_LICENSES = "GET_ALL_LICENSES";
    private static final String GET_SCHEMA_VERSION = "GET_SCHEMA_VERSION";

    private static final String NAMESPACE_ID = "namespaceId";
    private static final String COMMON_DTD = "http://eltelor.com/dtd/dts/common/common.dtd";

    public DTSCommonDb(Connection conn)
    {
        super(conn);
    }

    /**
     * The license of the namespace named by the request's namespaceId attribute.
     */
    public String retreiveLicense(Element request) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, GET_LICENSE));
        try {
            ps.setInt(1, Integer.parseInt(getAttribute(request, NAMESPACE_ID)));
            ResultSet rs = ps.executeQuery();
            String text = rs.next() ? readText(rs, 1) : null;
            rs.close();
            if (text == null) {
                return nullDocument(COMMON_DTD);
            }
            return XML.createProlog("string", COMMON_DTD) + XML.asTagValue("string", text);
        } catch (NumberFormatException e) {
            throw new SQLException("Invalid namespace id: " + getAttribute(request, NAMESPACE_ID));
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Every license, with its namespace id.
     */
    public String retreiveAllLicenses(Element request) throws SQLException
    {
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, COMMON_DTD, "stringsCollection");
        XML.asStartTag(buf, "stringsCollection");
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, GET_ALL_LICENSES));
        try {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                XML.asStartTag(buf, "strings");
                XML.asTagValue(buf, "string", String.valueOf(rs.getInt(1)));
                XML.asTagValue(buf, "string", readText(rs, 2));
                XML.asEndTag(buf, "strings");
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
        XML.asEndTag(buf, "stringsCollection");
        return buf.toString();
    }

    /**
     * The schema version recorded for the product (e.g. "dts"), or null.
     */
    public String getSchemaVersion(String schemaName) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, GET_SCHEMA_VERSION));
        try {
            ps.setString(1, schemaName);
            ResultSet rs = ps.executeQuery();
            String version = rs.next() ? rs.getString(1) : null;
            rs.close();
            return version;
        } finally {
            closeStatement(ps);
        }
    }

    /*
     * The license text is stored as bytes (LicenseImporter writes String.getBytes()).
     */
    private String readText(ResultSet rs, int column) throws SQLException
    {
        InputStream in = rs.getBinaryStream(column);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n = in.read(b); n > 0; n = in.read(b)) {
                out.write(b, 0, n);
            }
            in.close();
            return new String(out.toByteArray());
        } catch (IOException e) {
            throw new SQLException("Unable to read license text: " + e.getMessage());
        }
    }
}
