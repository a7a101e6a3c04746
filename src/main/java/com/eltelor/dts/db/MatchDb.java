/*
 * Runs MatchPack searches and renders the matches as XML built from concept and term rows in the
 * database. The public matchSearch takes the search text, search spec and concept spec from the
 * first three children of the request element. Then, by the onlyConcept attribute, it either
 * builds one dtsConcepts document by looking up the matched concept gids in batches, or hands off
 * to siloSearch, which builds a matches document with one entry per match. Both paths share a map
 * from gid to ConceptEntry that carries each gid's match order into findConcept, which fills the
 * entries from a query, sorts them, caps them at the limit and renders them. The MatchPack
 * searcher is created lazily on the inherited connection.
 */
package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.util.DTSXMLFactory;
import com.eltelor.matchpack.MatchPackException;
import com.eltelor.matchpack.client.MatchEntry;
import com.eltelor.matchpack.client.MatchPackSearch;
import com.eltelor.matchpack.client.SearchSpec;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Database access for MatchPack Route interface 
 *                                                                           */
public class MatchDb extends ConceptDb
{
    private MatchPackSearch fMpSearch;

    /**
     * Key under which the DAO looks up this class's statements, such as GET_CONCEPT.
     */
    private static final String TABLE_KEY = "MATCH_DB";
    private static final String NAMESPACE_ID = "namespaceId";
    private static final String MATCHES = "matches";
    private static final String ONLY_CONCEPT = "onlyConcept";
    private static final String DTSCONCEPTS = "dtsConcepts";

    /**
     * Separate term accessor on the same connection, used by findTerm to render term rows; close
     * shuts it after the inherited resources.
     */
    private TermDb termDb; 

    public MatchDb (Connection connection) throws SQLException
    {
        // Delegates with pooling turned off.
        this(connection, false);
    }

    public MatchDb (Connection connection, boolean usePools) throws SQLException
    {
        super(connection, usePools);
        // The term accessor is built without pools, whatever usePools says.
        termDb = new TermDb(connection,false);
    }

    /**
     * Zero-argument method used for initializing parameters required for this class' object. 
     * This must be overloaded in sub-class (as with this class) to initialize object parameters.</br>
     * 
     * @exception   SQLException
     */
    protected void init () throws SQLException {}

    /**
     * Closes the inherited resources first, then the term accessor.
     */
    public void close () throws SQLException
    {
        super.close();
        termDb.close();
    }

    /**
     * Perform search for a string or an xml document. 
     *                                                                         
     * @param searchSpec  DOM Element for the spec.
     * @return Xml string
     * @exception SQLException
     */
    public String matchSearch (Element searchSpec) 
        throws SQLException, MatchPackException, XMLException
    {
        // Children are taken by position, so the first three child nodes must be the search
        // string, spec and concept elements in that order; a text node in one of those places
        // fails the cast.
        NodeList l = searchSpec.getChildNodes();
        Element searchString = (Element)l.item(0);
        Element spec = (Element)l.item(1);
        Element concept = (Element)l.item(2);
        // -1 is passed through as the detail level for every concept and term lookup.
        int ds = -1;
        // A missing attribute takes the default "true" of query/match.dtd; onlyConcept='false'
        // asks for the match result format.
        boolean onlyConcept = Boolean.valueOf(searchSpec.getAttribute(ONLY_CONCEPT)).booleanValue();
        return matchSearch(searchString, spec, concept, ds, onlyConcept);
    }

    protected String matchSearch (Element searchString, Element spec, Element concept, int detaillevel, boolean returnDTSConcept)
        throws SQLException, MatchPackException, XMLException
    {
        // Both values are the text of each element's first child node, so an element with no child
        // fails here.
        String search = searchString.getFirstChild().getNodeValue();
        String searchSpec = spec.getFirstChild().getNodeValue();
        MatchEntry[] me = null;
        SearchSpec mpspec = new SearchSpec(searchSpec);
        // The spec's limit caps the number of concepts returned in both result formats.
        int maxnum = mpspec.getLimit();

        me = mpSearch().getMatch(search, mpspec);
        // With no matches the result is an empty document tied to the common result DTD, not a
        // concepts or matches document.
        if (me.length == 0) return nullDocument("http://eltelor.com/dtd/dts/result/commonresult.dtd");

        int maxMeLength = me.length;
        Map gidMap = new HashMap();
        if (returnDTSConcept) {
            DTSConceptDb.ConceptEntry ce;
            StringBuffer stringBuffer = new StringBuffer(10000);
            StringBuffer sb = new StringBuffer();
            int offset = 0;
            int max_db_entry = 999; /* Check oracle only: at most 1000 in a list.         *
                                     * Otherwise, get "ORA-01795: Maximum number of       *
                                     * expressions in a list is 1000"                     */
            int order = 1;

            appendDtd(stringBuffer, "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", DTSCONCEPTS);
            XML.asStartTag(stringBuffer, DTSCONCEPTS);
            // Gids are sent in batches of at most 999 so that each batch fits in one list in the
            // query. For 2500 matches, offset 0 takes 999, offset 999 takes 999, and the remaining
            // 502 go through the first branch, which ends the loop.
            while (maxMeLength > 0) {
                int batchStart = order;
                // order is one more than the number of distinct gids assigned so far, so once it
                // passes maxnum no later batch can add a concept. With maxnum 10 and 999 distinct
                // gids in the first batch, order is 1000 and the second batch is skipped.
                if (batchStart > maxnum) break;
                sb.setLength(0);

                if (maxMeLength <= max_db_entry) {
                    int cnt = maxMeLength;
                    for (int i=offset; i < offset + cnt; i++) {
                        sb.append(me[i].getConcept());
                       	ce = new DTSConceptDb.ConceptEntry() ;
                        ce.gid = me[i].getConcept(); 
                        Long gidInt = new Long(ce.gid);
                        // Only the first occurrence of a gid gets an order number; repeats are
                        // still appended to the list but keep the earlier entry.
                        if (gidMap.get(gidInt) == null) {
                            ce.order = order++;
                            gidMap.put(gidInt, ce);
                        }
                        sb.append(", ");
                    }
                    // Drops the trailing ", " left after the last gid.
                    sb.setLength(sb.length() - 2);
                    // Sets the remaining count to zero, which ends the loop after this batch.
                    maxMeLength -= maxMeLength;
                }
                else { 
                    int cnt = max_db_entry;
                    for (int i=offset; i < offset + cnt; i++) {
                        sb.append(me[i].getConcept());
                        ce = new DTSConceptDb.ConceptEntry() ;
                        ce.gid = me[i].getConcept(); 
                        Long gidInt = new Long(ce.gid);
                        if (gidMap.get(gidInt) == null) {
                            ce.order = order++;
                            gidMap.put(gidInt, ce);
                        }
                        sb.append(", ");
                    }
                    sb.setLength(sb.length() - 2);
                    maxMeLength -= max_db_entry;
                    // Moves past a full batch of 999 for the next pass.
                    offset += max_db_entry;
                }
                // maxnum limits all batches together: each batch gets what the distinct gids of the
                // earlier batches left of it.
                stringBuffer.append(findConcept(sb.toString(), maxnum - (batchStart - 1), concept, detaillevel, false, true, gidMap));
            }
            XML.asEndTag(stringBuffer, DTSCONCEPTS);
            return stringBuffer.toString();
        }
        else {
            // get concepts for each match entry
            return siloSearch(searchString, maxnum, concept, detaillevel, me);
        }
    }

    protected String siloSearch (Element searchString, int maxnum, Element concept, int detaillevel,
                                 MatchEntry[] me) throws SQLException, MatchPackException, XMLException
    {
        String ad = null;
        String sb = null;
        StringBuffer stringBuffer = new StringBuffer();

        appendDtd(stringBuffer, "http://eltelor.com/dtd/dts/result/matchresult.dtd", MATCHES);
        XML.asStartTag(stringBuffer, MATCHES);

        int order = 1;
        Map gidMap = new HashMap();

        // Each match gets a new entry whose order is its position plus one; a repeated gid
        // replaces the earlier entry in the map.
        for (int i=0; i < me.length; i++) {
            DTSConceptDb.ConceptEntry ce;
            sb = null;
            ad = null;

            ce = new DTSConceptDb.ConceptEntry() ;
            ce.gid = me[i].getConcept(); 
            ce.order = order++;
            gidMap.put(new Long(ce.gid), ce);

            // 'C' concept matches render only the concept, while 'T' term matches render the
            // matched term by its match id plus the owning concept; any other type aborts the
            // whole search.
            if ('C' == me[i].getMatchType()) {
                ad = findConcept(me[i].getConcept() + "", maxnum, concept, detaillevel, true, false, gidMap);
            }
            else if ('T' == me[i].getMatchType()) {
                ad = findTerm(me[i].getMatchId(), detaillevel);
                sb = findConcept(me[i].getConcept() + "", maxnum, concept, detaillevel, true, false, gidMap);
            }
            else {
                throw new MatchPackException(me[i].getMatchType() + " is not supported");
            }
            // Each entry becomes one match element made from ad, sb, the preferred term and the
            // type letter; sb stays null for concept matches.
            stringBuffer.append(DTSXMLFactory.createMatchXML(ad, sb, me[i].getPreferredTerm(), me[i].getMatchType() + ""));
        }

        XML.asEndTag(stringBuffer, MATCHES);
        return stringBuffer.toString();
    }

    private String findConcept (String match, int maxnum, Element concept, int detaillevel, boolean onlyResult,
                                boolean returnDTSConcept, Map conceptMap)
        throws SQLException, XMLException
    {
        PreparedStatement pstmt = null;
        String cs = "";

        try {
            // GET_CONCEPT is fetched under MATCH_DB, and the DAO builds the final query text from
            // it and the comma-separated gid list in match.
            cs = cs + getDAO().getStatement(TABLE_KEY, "GET_CONCEPT");
            String query = getDAO().getStatement(cs, 1, match);

            pstmt = conn.prepareStatement(query);
            // Declares the five result columns: gid, name, id, code and namespace id.
            getDAO().defineColumnType(pstmt, new int[]{1, 2, 3, 4, 5},
                                              new int[]{Types.NUMERIC, Types.VARCHAR, Types.INTEGER, 
                                                        Types.VARCHAR, Types.INTEGER});
            ResultSet rs = pstmt.executeQuery();
            List gidlist = new ArrayList();

            while (rs.next()) {
                long gid = rs.getLong(1);
                // Each gid the query returns must already be in conceptMap, because the entry
                // found there is filled in place; the entries the caller put in the map are the
                // ones that get rendered.
                DTSConceptDb.ConceptEntry ce = (DTSConceptDb.ConceptEntry) conceptMap.get(new Long(gid));
                ce.name = rs.getString(2);
                ce.id = rs.getInt(3);
                ce.code = rs.getString(4);
                ce.namespaceId = rs.getInt(5);

                gidlist.add(ce);
            }

            rs.close();
            // Sorts by the natural ordering of DTSConceptDb.ConceptEntry before the list is cut to
            // maxnum.
            Collections.sort(gidlist);
            DTSConceptDb.ConceptEntry[] list = (DTSConceptDb.ConceptEntry[]) gidlist.
                toArray(new DTSConceptDb.ConceptEntry[0]);

            // Keeps the first min(maxnum, rows) entries; for example, maxnum 5 with 8 rows keeps
            // 5.
            int maxLength = maxnum <= list.length ? maxnum: list.length;
            DTSConceptDb.ConceptEntry[] limitList = new DTSConceptDb.ConceptEntry[maxLength];
            System.arraycopy(list, 0, limitList, 0, maxLength);
            // executeConceptQuery renders the kept entries at the given detail level.
            return executeConceptQuery(limitList, concept, false, false, false, detaillevel, null, null);
        }
        catch (SQLException e) {
            throw e;
        }
        finally {
            // The statement is closed on both success and failure.
            if (pstmt != null) pstmt.close();
        }
    }

    private String findTerm (long gid, int detaillevel)
        throws SQLException, XMLException
    {
        PreparedStatement pstmt = null;
        try {
            String ts = "";
            ts = ts + getDAO().getStatement("TERM_DB", "FIND_BY_GID");
            // The gid is appended as text directly after the FIND_BY_GID statement, so that
            // statement has to end where a number can follow.
            String query = ts + gid;

            pstmt = conn.prepareStatement(query);
            // Term rows have a different column layout from concept rows: a number, an integer,
            // two text columns, then an integer.
            getDAO().defineColumnType(pstmt, new int[]{1, 2, 3, 4, 5},
                                              new int[]{Types.NUMERIC, Types.INTEGER, Types.VARCHAR, 
                                                        Types.VARCHAR, Types.INTEGER});
            ResultSet rs = pstmt.executeQuery();
            StringBuffer buffer = new StringBuffer();
            // buildTerm writes the term XML for the rows into buffer, which becomes the result.
            termDb.buildTerm(rs, detaillevel, null, null, null, buffer);
            rs.close();
            return buffer.toString();
        }
        catch (SQLException e) {
            throw e;
        }
        finally {
            if (pstmt != null) pstmt.close();
        }
    }

    /**
     *  Get internal MatchPack search
     */
    protected MatchPackSearch mpSearch ()
        throws MatchPackException
    {
        // Created on first use from the inherited connection and reused for later searches on this
        // object.
        if (fMpSearch == null) {
            fMpSearch = MatchPackSearch.createInstance(conn);
        }
        return fMpSearch;
    }
}
