/*
 * Stand-in for com.eltelor.matchpack.client.SearchSpec of the maker's MatchPack component (not
 * available): the match options of a silo search. Only the members the DTS code calls.
 */
package com.eltelor.matchpack.client;

import java.util.StringTokenizer;

/**
 * Match options: result limit, closest results only, spell correction, match kind ("complete",
 * "under" or "partial"), silo name, best match only. toString() gives the text that the String
 * constructor reads back: <code>limit=10;closeResult=false;spellCorrection=false;match=partial;silo=;bestMatchOnly=false</code>.
 */
public class SearchSpec
{
	private int limit = 10;
	private boolean closeResult;
	private boolean spellCorrection;
	private String match = "partial";
	private String silo = "";
	private boolean bestMatchOnly;

	public SearchSpec()
	{
	}

	public SearchSpec(String text)
	{
		StringTokenizer st = new StringTokenizer(text == null ? "" : text, ";");
		while (st.hasMoreTokens())
		{
			String item = st.nextToken();
			int eq = item.indexOf('=');
			if (eq < 0)
			{
				continue;
			}
			String key = item.substring(0, eq).trim();
			String value = item.substring(eq + 1).trim();
			if (key.equals("limit"))
				limit = Integer.parseInt(value);
			else if (key.equals("closeResult"))
				closeResult = Boolean.valueOf(value).booleanValue();
			else if (key.equals("spellCorrection"))
				spellCorrection = Boolean.valueOf(value).booleanValue();
			else if (key.equals("match"))
				match = value;
			else if (key.equals("silo"))
				silo = value;
			else if (key.equals("bestMatchOnly"))
				bestMatchOnly = Boolean.valueOf(value).booleanValue();
		}
	}

	public int getLimit() { return limit; }
	public void setLimit(int limit) { this.limit = limit; }
	public boolean getCloseResult() { return closeResult; }
	public void setCloseResult(boolean closeResult) { this.closeResult = closeResult; }
	public boolean getSpellCorrection() { return spellCorrection; }
	public void setSpellCorrection(boolean spellCorrection) { this.spellCorrection = spellCorrection; }
	public String getMatch() { return match; }
	public void setMatch(String match) { this.match = match; }
	public String getSilo() { return silo; }
	public void setSilo(String silo) { this.silo = silo == null ? "" : silo; }
	public boolean getBestMatchOnly() { return bestMatchOnly; }
	public void setBestMatchOnly(boolean bestMatchOnly) { this.bestMatchOnly = bestMatchOnly; }

	public String toString()
	{
		return "limit=" + limit + ";closeResult=" + closeResult + ";spellCorrection=" + spellCorrection
			+ ";match=" + match + ";silo=" + silo + ";bestMatchOnly=" + bestMatchOnly;
	}
}
