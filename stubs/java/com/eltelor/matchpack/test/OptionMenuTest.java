/*
 * Stand-in for com.eltelor.matchpack.test.OptionMenuTest of the maker's MatchPack component (not
 * available): the console menu that edits the match options (a SearchSpec) of MatchMenuTest.
 */
package com.eltelor.matchpack.test;

import com.eltelor.matchpack.client.SearchSpec;

import java.util.Iterator;
import java.util.Map;

/**
 * Edits a SearchSpec from the console; the silo is chosen among the silos of the maps
 * (id to name, name to id).
 */
public class OptionMenuTest extends MenuTest
{
	private static final String[] mainItems = {"set limit", "set match type", "set silo", "set spell correction",
		"set shortest match", "set best match only", "show options"};
	private static final String[] testItems = {"setLimit", "setMatchType", "setSilo", "setSpellCorrection",
		"setShortestMatch", "setBestMatchOnly", "getMatchOptions"};

	private Map siloIds;
	private Map siloNames;
	private SearchSpec spec = new SearchSpec();

	public OptionMenuTest(Map siloIds, Map siloNames)
	{
		this.siloIds = siloIds;
		this.siloNames = siloNames;
		init();
	}

	public String[] getDisplayItems() { return mainItems; }
	public String[] getTestItems() { return testItems; }
	protected void init() { }

	public SearchSpec getSearchSpec()
	{
		return spec;
	}

	public void setLimit() throws Exception
	{
		spec.setLimit(Integer.parseInt(getInput("enter limit")));
	}

	public void setMatchType() throws Exception
	{
		String type = getInput("enter match type (complete/under/partial)");
		spec.setMatch("complete".equals(type) ? "complete" : "under".equals(type) ? "under" : "partial");
	}

	public void setSilo() throws Exception
	{
		for (Iterator it = siloNames.keySet().iterator(); it.hasNext();)
		{
			System.out.println(it.next());
		}
		String name = getInput("enter silo name");
		if (name != null && !siloNames.containsKey(name))
		{
			System.out.println("no such silo: " + name);
			return;
		}
		spec.setSilo(name);
	}

	public void setSpellCorrection() throws Exception
	{
		spec.setSpellCorrection(Boolean.valueOf(getInput("spell correction (true/false)")).booleanValue());
	}

	public void setShortestMatch() throws Exception
	{
		spec.setCloseResult(Boolean.valueOf(getInput("shortest match (true/false)")).booleanValue());
	}

	public void setBestMatchOnly() throws Exception
	{
		spec.setBestMatchOnly(Boolean.valueOf(getInput("best match only (true/false)")).booleanValue());
	}

	public void getMatchOptions()
	{
		System.out.println(spec);
	}
}
