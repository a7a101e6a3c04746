package com.eltelor.common.util.db.dtd;

/**
 * Anchor of connectionconfig.dtd (a resource in this package).
 */
public class DTD {
}
