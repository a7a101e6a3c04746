/*
 * Stand-in for com.eltelor.matchpack.spellcheck.SpellCheckEngine of the maker's MatchPack
 * component (not available): the spelling engine the match server loads at start. This plain
 * stand-in has no lexicon and suggests nothing, so spell correction changes no search result.
 */
package com.eltelor.matchpack.spellcheck;

import com.eltelor.matchpack.MatchPackException;

/**
 * A spelling engine with no lexicon.
 */
public class SpellCheckEngine
{
	private static SpellCheckEngine engine;

	private SpellCheckEngine()
	{
	}

	/**
	 * The engine of the process. The lexicon class and its settings are not used by this stand-in.
	 */
	public static synchronized SpellCheckEngine getSpellCheck(String lexiconClass, Object settings)
		throws MatchPackException
	{
		if (engine == null)
		{
			engine = new SpellCheckEngine();
		}
		return engine;
	}
}
