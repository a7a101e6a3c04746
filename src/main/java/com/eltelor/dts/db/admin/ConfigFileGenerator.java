/*
 * Writes a dbconfig XML document to a FileWriter in a fixed order: begin writes the declaration,
 * doctype and opening element, then come property lines, one checksum per data file, namespace
 * elements and the closing tag. The constructor chosen decides which writer fits: the content one
 * (nspName, versionInfo) feeds writeContentConfigFile, and the mapping one (source, target,
 * association) feeds writeMappingConfigFile. Version names and ids are read from dts_version over
 * the shared connection. The link flags must be set before writing, and dispose must come after
 * it.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.dts.util.DTSXMLFactory;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Writes the import config (dbconfig.dtd) that goes with exported or published data files:
 * content type, versions, link information, one checksum per data file and the namespaces.
 * DbContentMgr reads it back with -p, ConfigFileReader shows it.
 */
public class ConfigFileGenerator {
    /**
     * Every query goes through this connection; after dispose it is null, so a later write call
     * fails with a NullPointerException at prepareStatement.
     */
    private Connection conn;
    private int namespaceId;
    /**
     * Only "diff" selects DIFF_CONTENT and only "map" selects FULL_MAP_CONTENT; any other value
     * gets the other constant of the pair.
     */
    private String genType;
    private String newContent;
    private String nspName;
    /**
     * Element 0 is the version name and the optional element 1 is its number; a null or empty
     * element 0 falls back to the latest stored version.
     */
    private String[] versionInfo;
    private String source;
    private String target;
    private String association;
    private boolean extLinkInfo = false;
    private boolean localLinkInfo = false;

    /** content config: genType "full" or "diff", versionInfo {versionIn, versionNumber} */
    public ConfigFileGenerator(Connection conn, int namespaceId, String genType, String newContent,
                               String nspName, String[] versionInfo) {
        this.conn = conn;
        this.namespaceId = namespaceId;
        this.genType = genType;
        this.newContent = newContent;
        this.nspName = nspName;
        this.versionInfo = versionInfo;
    }

    /** mapping config: genType "map" or "mapdel" */
    public ConfigFileGenerator(Connection conn, int namespaceId, String genType, String newContent,
                               String source, String target, String association) {
        this.conn = conn;
        this.namespaceId = namespaceId;
        this.genType = genType;
        this.newContent = newContent;
        this.source = source;
        this.target = target;
        this.association = association;
    }

    public void printExtLinkInfo(boolean print) {
        extLinkInfo = print;
    }

    public void printLocalLinkInfo(boolean print) {
        localLinkInfo = print;
    }

    public void writeContentConfigFile(FileWriter out, Properties props) throws IOException, SQLException {
        begin(out);
        property(out, "contentType", genType.equals("diff") ? DTSBaseTable.DIFF_CONTENT : DTSBaseTable.FULL_CONTENT);
        // the version the files bring (versionIn/versionNumber of the run, else the latest one),
        // and the version a diff applies to: the latest other one
        String[] newVersion = latestVersion(namespaceId, null);
        // With {"v2", "7"} this writes newVersionIn v2 and versionNumber 7; with {"v2"} the number
        // is null, so property skips it.
        if (versionInfo != null && versionInfo[0] != null && versionInfo[0].length() > 0) {
            newVersion = new String[] {versionInfo[0], versionInfo.length > 1 ? versionInfo[1] : null};
        }
        if (newVersion != null) {
            property(out, "newVersionIn", newVersion[0]);
            property(out, "versionNumber", newVersion[1]);
        }
        property(out, "versionOut", DTSBaseTable.NOT_RETIRED_STR);
        property(out, "newContent", newContent);
        property(out, "isNamespaceLocal", props.getProperty("isNamespaceLocal"));
        property(out, "namespaceType", props.getProperty("namespaceType"));
        // This excludes the new version's name. With stored versions v1 (id 3) and v2 (id 5) and a
        // new v2, it gives v1/3. A null newVersion means no stored version exists, so this is null
        // too.
        String[] current = latestVersion(namespaceId, newVersion == null ? null : newVersion[0]);
        if (current != null) {
            property(out, "currentVersionName", current[0]);
            property(out, "currentVersionId", current[1]);
        }
        if (extLinkInfo) {
            // These are the namespaces this one links to. Their name and version pairs repeat
            // without numbering, unlike the local ones below.
            List linked = names("select n.name, n.id from dts_namespace n, dts_namespace_linkage l "
                                + "where l.namespace_id = ? and n.id = l.subs_namespace_id");
            for (int i = 0; i < linked.size(); i++) {
                String[] ns = (String[]) linked.get(i);
                String[] v = latestVersion(Integer.parseInt(ns[1]), null);
                property(out, "linkNamespaceName", ns[0]);
                property(out, "linkNamespaceVersionId", v == null ? null : v[1]);
            }
        }
        if (localLinkInfo) {
            // These are the namespaces that link to this one, numbered from 1 in query order.
            List locals = names("select n.name, n.id from dts_namespace n, dts_namespace_linkage l "
                                + "where l.subs_namespace_id = ? and n.id = l.namespace_id");
            for (int i = 0; i < locals.size(); i++) {
                String[] ns = (String[]) locals.get(i);
                String[] v = latestVersion(Integer.parseInt(ns[1]), null);
                property(out, "localLinkNamespaceName#" + (i + 1), ns[0]);
                property(out, "localLinkCurrentVersionId#" + (i + 1), v == null ? null : v[1]);
            }
        }
        // get is used instead of getProperty because the value is a list; when it is absent, no
        // checksum lines are written.
        checksums(out, (ArrayList) props.get("cdfTableList"));
        out.write("  <namespace name=\"" + DTSXMLFactory.escapeXMLAttribute(nspName) + "\"><property name=\"add\" value=\"source\"/></namespace>\n");
        out.write("</dbconfig>\n");
    }

    public void writeMappingConfigFile(FileWriter out, Properties props) throws IOException, SQLException {
        begin(out);
        property(out, "contentType", genType.equals("map") ? DTSBaseTable.FULL_MAP_CONTENT : DTSBaseTable.DIFF_MAP_CONTENT);
        property(out, "versionOut", DTSBaseTable.NOT_RETIRED_STR);
        property(out, "newContent", newContent);
        String[][] roles = {{"Source", source}, {"Target", target}, {"Association", association}};
        for (int i = 0; i < roles.length; i++) {
            // A role with no name is skipped. A name missing from dts_namespace gives id -1, which
            // is queried as it stands.
            String[] v = roles[i][1] == null ? null : latestVersion(namespaceIdOf(roles[i][1]), null);
            if (v != null) {
                property(out, "currentVersion" + roles[i][0] + "Name", v[0]);
                property(out, "currentVersion" + roles[i][0] + "Id", v[1]);
            }
        }
        checksums(out, (ArrayList) props.get("cdfTableList"));
        for (int i = 0; i < roles.length; i++) {
            if (roles[i][1] != null) {
                // The type value is the lowercased role: source, target or association.
                out.write("  <namespace name=\"" + DTSXMLFactory.escapeXMLAttribute(roles[i][1]) + "\"><property name=\"type\" value=\""
                          + roles[i][0].toLowerCase() + "\"/></namespace>\n");
            }
        }
        out.write("</dbconfig>\n");
    }

    /**
     * This only drops the reference and does not close the connection; its owner still has to
     * close it.
     */
    public void dispose() {
        conn = null;
    }

    private void begin(FileWriter out) throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        out.write("<!DOCTYPE dbconfig SYSTEM \"http://eltelor.com/dtd/util/db/dbconfig.dtd\">\n");
        out.write("<dbconfig>\n");
    }

    private void property(FileWriter out, String name, String value) throws IOException {
        // Null or empty values write nothing, so every optional setting can be passed through
        // unchecked.
        if (value != null && value.length() > 0) {
            out.write("  <property name=\"" + DTSXMLFactory.escapeXMLAttribute(name) + "\" value=\"" + DTSXMLFactory.escapeXMLAttribute(value) + "\"/>\n");
        }
    }

    private void checksums(FileWriter out, ArrayList files) throws IOException {
        // A null list writes nothing. Elements are turned into paths with String.valueOf, so any
        // element whose text is a file path works.
        for (int i = 0; files != null && i < files.size(); i++) {
            String file = String.valueOf(files.get(i));
            // Each file is read in full here. An IOException propagates and leaves a partly
            // written document in out.
            property(out, ChecksumUtil.getChecksumKey(file), Long.toString(ChecksumUtil.getFileChecksum(file)));
        }
    }

    /** name and id (as text) of the latest version other than NOT_RETIRED and except, or null */
    private String[] latestVersion(int nsId, String except) throws SQLException {
        // Ordering by id descending makes the first row the highest id. When except is null, the
        // second condition repeats NOT_RETIRED and excludes nothing more.
        PreparedStatement ps = conn.prepareStatement("select name, id from dts_version where namespace_id = ? "
                + "and name <> 'NOT_RETIRED' and name <> ? order by id desc");
        try {
            ps.setInt(1, nsId);
            ps.setString(2, except == null ? "NOT_RETIRED" : except);
            ResultSet rs = ps.executeQuery();
            String[] v = rs.next() ? new String[] {rs.getString(1), rs.getString(2)} : null;
            rs.close();
            return v;
        }
        finally {
            ps.close();
        }
    }

    /**
     * Returns -1 when no namespace has this name.
     */
    private int namespaceIdOf(String name) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("select id from dts_namespace where name = ?");
        try {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            int id = rs.next() ? rs.getInt(1) : -1;
            rs.close();
            return id;
        }
        finally {
            ps.close();
        }
    }

    /**
     * The SQL must have exactly one parameter, which is bound to this generator's namespaceId.
     * Each row becomes {name, id as text}, and callers later parse the id with Integer.parseInt.
     */
    private List names(String sql) throws SQLException {
        List list = new ArrayList();
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            ps.setInt(1, namespaceId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(new String[] {rs.getString(1), rs.getString(2)});
            }
            rs.close();
        }
        finally {
            ps.close();
        }
        return list;
    }
}
