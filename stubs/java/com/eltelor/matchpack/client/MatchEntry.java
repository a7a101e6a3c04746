/*
 * Stand-in for com.eltelor.matchpack.client.MatchEntry of the maker's MatchPack component (not
 * available): one hit of a silo search. Only the members the DTS code calls.
 */
package com.eltelor.matchpack.client;

/**
 * A matching name of a silo: type 'C' (a concept name; the match id is the concept gid) or 'T'
 * (a term name; the match id is the term gid), the concept it belongs to and that concept's
 * preferred term.
 */
public class MatchEntry
{
	private long concept;
	private char matchType;
	private long matchId;
	private String preferredTerm;

	public MatchEntry(long concept, char matchType, long matchId, String preferredTerm)
	{
		this.concept = concept;
		this.matchType = matchType;
		this.matchId = matchId;
		this.preferredTerm = preferredTerm;
	}

	public long getConcept() { return concept; }
	public char getMatchType() { return matchType; }
	public long getMatchId() { return matchId; }
	public String getPreferredTerm() { return preferredTerm; }
}
