package com.eltelor.dts.util;

/**
 * Checks shared by the Db classes.
 */
public class DTSUtil
{
    private DTSUtil()
    {
    }

    /**
     * Returns the value when it is present and fits the column; an empty or too long value is
     * refused.
     *
     * @param label the name of the value in the message, e.g. "Concept Name"
     * @param maxLen the most characters the value may have (DTSDataLimits)
     * @exception IllegalArgumentException if the value is null, blank or longer than maxLen
     */
    public static String checkValue(String label, String value, int maxLen)
    {
        if (value == null || value.trim().length() == 0) {
            throw new IllegalArgumentException(label + " must not be empty");
        }
        if (value.length() > maxLen) {
            throw new IllegalArgumentException(label + " is longer than " + maxLen + " characters");
        }
        return value;
    }
}
