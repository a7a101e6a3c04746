/*
 * Stand-in for com.eltelor.matchpack.client.MatchPackSearch of the maker's MatchPack component
 * (not available): the silo search. It matches the words of a text against the names of a silo
 * (see SiloSQL: the concepts of a namespace and its terms that are synonyms of a concept) in the
 * database. Only the members the DTS code calls.
 */
package com.eltelor.matchpack.client;

import com.eltelor.matchpack.MatchPackException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Names and text are compared as sets of words (letters and digits, case ignored). A name is a
 * complete match when its words are the text's words, an under match when all its words are in
 * the text, a partial match when it shares a word with the text. The spec's match ("complete",
 * "under", "partial") is the weakest kind answered. bestMatchOnly keeps only the best kind found,
 * closeResult only the shortest names (fewest words) found. Hits are ordered best kind first,
 * then fewest words, then name, and cut to the spec's limit. An unknown silo is refused.
 */
public class MatchPackSearch
{
	private static final int COMPLETE = 3, UNDER = 2, PARTIAL = 1;

	private static final String CONCEPTS = "select concept_gid, concept_gid, name from dts_concept where namespace_id = ?";
	private static final String TERMS = "select s.concept_gid, t.term_gid, t.name from dts_term t, dts_synonym_class s"
		+ " where t.namespace_id = ? and s.term_gid = t.term_gid";
	private static final String PREFERRED = "select t.name from dts_synonym_class s, dts_term t"
		+ " where s.concept_gid = ? and s.preferred_term_flag = 'T' and t.term_gid = s.term_gid";
	private static final String CONCEPT_NAME = "select name from dts_concept where concept_gid = ?";

	private Connection conn;

	private MatchPackSearch(Connection conn)
	{
		this.conn = conn;
	}

	public static MatchPackSearch createInstance(Connection conn) throws MatchPackException
	{
		if (conn == null)
		{
			throw new MatchPackException("no database connection");
		}
		return new MatchPackSearch(conn);
	}

	/**
	 * The names of the spec's silo that match the text.
	 */
	public MatchEntry[] getMatch(String text, SearchSpec spec) throws MatchPackException, SQLException
	{
		String silo = spec.getSilo();
		int ns = silo == null || silo.length() == 0 ? -1 : new SiloSQL(conn).getSiloId(silo);
		if (ns < 0)
		{
			throw new MatchPackException("Silo '" + silo + "' is not defined");
		}
		Set words = words(text);
		if (words.isEmpty())
		{
			return new MatchEntry[0];
		}
		int weakest = "complete".equals(spec.getMatch()) ? COMPLETE : "under".equals(spec.getMatch()) ? UNDER : PARTIAL;

		List hits = new ArrayList();
		find(CONCEPTS, 'C', ns, words, weakest, hits);
		find(TERMS, 'T', ns, words, weakest, hits);

		int best = 0, fewest = Integer.MAX_VALUE;
		for (int i = 0; i < hits.size(); i++)
		{
			Hit h = (Hit) hits.get(i);
			best = Math.max(best, h.kind);
			fewest = Math.min(fewest, h.size);
		}
		for (Iterator it = hits.iterator(); it.hasNext();)
		{
			Hit h = (Hit) it.next();
			if ((spec.getBestMatchOnly() && h.kind < best) || (spec.getCloseResult() && h.size > fewest))
			{
				it.remove();
			}
		}
		Collections.sort(hits, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				Hit x = (Hit) a, y = (Hit) b;
				if (x.kind != y.kind) return y.kind - x.kind;
				if (x.size != y.size) return x.size - y.size;
				int c = x.name.compareToIgnoreCase(y.name);
				if (c != 0) return c;
				if (x.type != y.type) return x.type == 'C' ? -1 : 1;
				return x.id < y.id ? -1 : (x.id == y.id ? 0 : 1);
			}
		});

		int n = Math.min(hits.size(), Math.max(spec.getLimit(), 0));
		MatchEntry[] result = new MatchEntry[n];
		Map preferred = new HashMap();
		for (int i = 0; i < n; i++)
		{
			Hit h = (Hit) hits.get(i);
			result[i] = new MatchEntry(h.concept, h.type, h.id, preferredTerm(h.concept, preferred));
		}
		return result;
	}

	/**
	 * Adds the names of the statement (concept gid, match id, name) that share a word with the
	 * text and match at least as well as weakest. The database gives the names that hold one of
	 * the words; the words are compared here.
	 */
	private void find(String sql, char type, int ns, Set words, int weakest, List hits) throws SQLException
	{
		StringBuffer q = new StringBuffer(sql).append(" and (");
		String column = type == 'C' ? "name" : "t.name";
		for (int i = 0; i < words.size(); i++)
		{
			q.append(i == 0 ? "" : " or ").append("upper(").append(column).append(") like ?");
		}
		q.append(")");
		PreparedStatement ps = conn.prepareStatement(q.toString());
		try
		{
			ps.setInt(1, ns);
			int p = 2;
			for (Iterator it = words.iterator(); it.hasNext();)
			{
				ps.setString(p++, "%" + it.next() + "%");
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				String name = rs.getString(3);
				Set nameWords = words(name);
				int kind = kind(nameWords, words);
				if (kind >= weakest)
				{
					hits.add(new Hit(rs.getLong(1), type, rs.getLong(2), name, kind, nameWords.size()));
				}
			}
			rs.close();
		}
		finally
		{
			ps.close();
		}
	}

	private static int kind(Set name, Set text)
	{
		if (name.equals(text)) return COMPLETE;
		if (text.containsAll(name)) return UNDER;
		for (Iterator it = name.iterator(); it.hasNext();)
		{
			if (text.contains(it.next())) return PARTIAL;
		}
		return 0;
	}

	/**
	 * The upper-case words (runs of letters and digits) of the text.
	 */
	private static Set words(String text)
	{
		Set words = new HashSet();
		StringBuffer w = new StringBuffer();
		String s = text == null ? "" : text.toUpperCase();
		for (int i = 0; i <= s.length(); i++)
		{
			if (i < s.length() && Character.isLetterOrDigit(s.charAt(i)))
			{
				w.append(s.charAt(i));
			}
			else if (w.length() > 0)
			{
				words.add(w.toString());
				w.setLength(0);
			}
		}
		return words;
	}

	/**
	 * The concept's preferred term, or its name when it has none.
	 */
	private String preferredTerm(long concept, Map cache) throws SQLException
	{
		Long key = new Long(concept);
		String name = (String) cache.get(key);
		if (name == null)
		{
			name = first(PREFERRED, concept);
			if (name == null)
			{
				name = first(CONCEPT_NAME, concept);
			}
			cache.put(key, name);
		}
		return name;
	}

	private String first(String sql, long gid) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try
		{
			ps.setLong(1, gid);
			ResultSet rs = ps.executeQuery();
			String value = rs.next() ? rs.getString(1) : null;
			rs.close();
			return value;
		}
		finally
		{
			ps.close();
		}
	}

	private static class Hit
	{
		long concept;
		char type;
		long id;
		String name;
		int kind;
		int size;

		Hit(long concept, char type, long id, String name, int kind, int size)
		{
			this.concept = concept;
			this.type = type;
			this.id = id;
			this.name = name;
			this.kind = kind;
			this.size = size;
		}
	}
}
