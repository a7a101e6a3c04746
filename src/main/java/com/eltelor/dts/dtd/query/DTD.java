package com.eltelor.dts.dtd.query;

/**
 * Anchor of the DTD resources in this package: they are loaded next to this class.
 */
public class DTD
{
}
