/*
 * Stand-in for com.eltelor.matchpack.test.MenuTest of the maker's MatchPack component (not
 * available): the console menu base of the MatchPack option menu. It runs on the DTS menu base.
 */
package com.eltelor.matchpack.test;

/**
 * A console menu (see com.eltelor.dts.test.interactive.MenuTest: askChoice, getInput).
 */
public abstract class MenuTest extends com.eltelor.dts.test.interactive.MenuTest
{
}
