/*
 * Stand-in for com.eltelor.matchpack.dtd.DTD of the maker's MatchPack component (not available):
 * the anchor class of the MatchPack DTD resources.
 */
package com.eltelor.matchpack.dtd;

/**
 * Anchor of the MatchPack DTD resources (query.dtd, result.dtd).
 */
public class DTD
{
}
