/*
 * Stand-in for com.eltelor.matchpack.MatchPackException of the maker's MatchPack component (not
 * available): the error of a silo search (unknown silo, unsupported match type, ...).
 */
package com.eltelor.matchpack;

/**
 * An error of the match component.
 */
public class MatchPackException extends Exception
{
	public MatchPackException(String message)
	{
		super(message);
	}
}
