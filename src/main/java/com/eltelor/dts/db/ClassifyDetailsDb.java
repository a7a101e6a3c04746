package com.eltelor.dts.db;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.db.config.DTSClassifyDetailsConfig;
import com.eltelor.dts.db.dao.DTSDAOFactory;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The state of a namespace's classification: whether it must be classified again and when it
 * was last classified (DTS_CLASSIFY_MONITOR), the errors of the last classification, and the
 * concepts that have no kind or no defining concept.
 */
public class ClassifyDetailsDb extends BasicDb
{
    private static final String TABLE_KEY = "CLASSIFYDETAILS_DB";
    private static final String CLASSIFY_RESULT_DTD = "http://eltelor.com/dtd/dts/result/classifyresult.dtd";
    private static final String CONCEPT_RESULT_DTD = "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd";
    private static DTSClassifyDetailsConfig detailsConfig = new DTSClassifyDetailsConfig();

    public ClassifyDetailsDb(Connection conn)
    {
        super(conn);
    }

    private GeneralDAO detailsDAO()
    {
        return DTSDAOFactory.getDAOFactory(fSqlTarget, detailsConfig);
    }

    private ResultSet query(String name, int namespaceId) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(detailsDAO().getStatement(TABLE_KEY, name));
        try {
            ps.setInt(1, namespaceId);
            return ps.executeQuery();
        } catch (SQLException e) {
            closeStatement(ps);
            throw e;
        }
    }

    private void close(ResultSet rs) throws SQLException
    {
        java.sql.Statement st = rs.getStatement();
        rs.close();
        closeStatement(st);
    }

    /**
     * The namespace's classify record, or null when it has none (never edited nor classified).
     */
    public ClassifyDetailItem getClassifyDetail(int namespaceId) throws SQLException
    {
        ResultSet rs = query("GET_CLASSIFY_DETAIL", namespaceId);
        try {
            if (!rs.next()) {
                return null;
            }
            Timestamp last = rs.getTimestamp(2);
            return new ClassifyDetailItem("Y".equals(rs.getString(1)), last == null ? 0 : last.getTime());
        } finally {
            close(rs);
        }
    }

    /** The concepts of each definition cycle (cycleErrors), with the role type that leads on when a role does. */
    public String getCycleErrors(int namespaceId) throws SQLException
    {
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, CLASSIFY_RESULT_DTD, "cycleErrors");
        XML.asStartTag(buf, "cycleErrors");
        ResultSet rs = query("GET_CYCLE_ERRORS", namespaceId);
        try {
            while (rs.next()) {
                DTSXMLFactory.appendCycleErrorXML(buf, rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getInt(5),
                        rs.getInt(6), rs.getString(7), rs.getString(8), rs.getInt(9));
            }
        } finally {
            close(rs);
        }
        XML.asEndTag(buf, "cycleErrors");
        return buf.toString();
    }

    /** The pairs of equivalent concepts (eqErrors). */
    public String getEqErrors(int namespaceId) throws SQLException
    {
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, CLASSIFY_RESULT_DTD, "eqErrors");
        XML.asStartTag(buf, "eqErrors");
        ResultSet rs = query("GET_EQ_ERRORS", namespaceId);
        try {
            while (rs.next()) {
                DTSXMLFactory.appendEqErrorXML(buf, rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4),
                        rs.getInt(5), rs.getString(6), rs.getString(7), rs.getInt(8));
            }
        } finally {
            close(rs);
        }
        XML.asEndTag(buf, "eqErrors");
        return buf.toString();
    }

    public String getNoKindConcepts(int namespaceId) throws SQLException
    {
        return concepts("GET_NO_KIND_CONCEPTS", namespaceId);
    }

    public String getNoParentConcepts(int namespaceId) throws SQLException
    {
        return concepts("GET_NO_PARENT_CONCEPTS", namespaceId);
    }

    /** A dtsConcepts document of the statement's concepts (id, code, name, namespace id). */
    private String concepts(String name, int namespaceId) throws SQLException
    {
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, CONCEPT_RESULT_DTD, "dtsConcepts");
        XML.asStartTag(buf, "dtsConcepts");
        ResultSet rs = query(name, namespaceId);
        try {
            while (rs.next()) {
                buf.append(DTSXMLFactory.createDTSConceptXML(rs.getString(3), rs.getInt(1), rs.getString(2), rs.getInt(4)));
            }
        } finally {
            close(rs);
        }
        XML.asEndTag(buf, "dtsConcepts");
        return buf.toString();
    }

    /**
     * A namespace's classify record.
     */
    public static class ClassifyDetailItem
    {
        private boolean classifyRequired;
        private long classifiedLastAt;

        public ClassifyDetailItem(boolean classifyRequired, long classifiedLastAt)
        {
            this.classifyRequired = classifyRequired;
            this.classifiedLastAt = classifiedLastAt;
        }

        public boolean isClassifyRequired()
        {
            return classifyRequired;
        }

        /** Milliseconds since 1970 of the last classification (of the record's creation before one). */
        public long getClassifiedLastAt()
        {
            return classifiedLastAt;
        }
    }
}
