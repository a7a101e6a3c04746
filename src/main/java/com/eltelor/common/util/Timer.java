package com.eltelor.common.util;

/** 
 *  A simple class for timing code execution
 */
public class Timer {
    private long beg;
    private long end;

    /** 
     *  Starts timing by reading the system time.
     */
    public void start() {
        beg = System.currentTimeMillis();
    }

    /** 
     *  Stops timing by reading the system time.  
     */
    public void stop() {
        end = System.currentTimeMillis();
    }

    /** 
     *  Returns the time elapsed, in milliseconds, between start
     *  and stop.
     */
    public long read() {
        // Only meaningful after start() then stop(); both fields start at 0, so calling read()
        // before either gives 0 or a raw clock value.
        return (end - beg);
    }

    /** 
     *  Returns a String representation of an input
     *  time value, in milliseconds.  The format of the String
     *  is 
     *
     *   <pre>[hh]:[mm]:[ss].[xx]</pre>
     * 
     *  where
     * 
     *  <ul>
     *    <li><code>hh</code> is the number of hours
     *    <li><code>mm</code> is the number of minutes
     *    <li><code>ss</code> is the number of seconds
     *    <li><code>xx</code> is the number of hundredths of a second
     *  </ul>
     *
     *  <p>The number of hours <code>hh</code> can be
     *  more than 2 digits.   All other values are zero-padded
     *  so that they are at least 2 digits.
     *
     *  @return  a String representation of an input
     *    time value, in milliseconds, of the form
     *    <code>[hh]:[mm]:[ss].[xx]</code>  
     */
    public static String format(long etime) {
        // Each unit comes from the whole number of hundredths of a second. For example,
        // 5400000 ms is 540000 hundredths, which is 1 h and 30 min, giving "01:30:00.00".
        long totalHundredths = etime / 10;

        // Leftover milliseconds below one hundredth are dropped, not rounded.
        int ihours = (int) (totalHundredths / 360000);
        int iminutes = (int) ((totalHundredths / 6000) % 60);
        int iseconds = (int) ((totalHundredths / 100) % 60);
        int ihundredths = (int) (totalHundredths % 100);

        // Values pad to two digits only. Hours of 100 or more print in full, so the string has no
        // fixed width.
        String hhours =
            (ihours < 10)
                ? ("0" + ihours)
                : ("" + ihours);
        String hminutes =
            (iminutes < 10)
                ? ("0" + iminutes)
                : ("" + iminutes);
        String hseconds =
            (iseconds < 10)
                ? ("0" + iseconds)
                : ("" + iseconds);
        String hhundredths =
            (ihundredths < 10)
                ? ("0" + ihundredths)
                : ("" + ihundredths);

        return hhours + ":" + hminutes + ":" + hseconds + "." + hhundredths;
    }
}
