/*
 * Holds shared field-length limits for codes, names, descriptions and properties as public static
 * fields; they are not final, so any code can change them.
 */
package com.eltelor.dts.common;

/**
 * Centralizes data field length limits.
 *
 * 
 */
public class DTSDataLimits {
    public static int LEN_CODE = 32;

    public static int LEN_NAME = 256;
    public static int LEN_NAME_TERM = 749;
    public static int LEN_DESC_AUTHORITY = 4000;

    public static int LEN_PROP_INDEXABLE = 749;
    public static int LEN_PROP_SEARCHABLE = 2000;

    private DTSDataLimits() {
    }
}
