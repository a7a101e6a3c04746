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
        // Each smaller unit comes from the fractional part of the next larger one. For example,
        // 5400000 ms is 5400 s, which is 1.5 h, then 0.5 * 60 = 30 min, giving "01:30:00.00".
        double elapsedTime = ((double) etime / 1000.0);

        double hours = elapsedTime / 60.0 / 60.0;

        double minutes = (hours % 1.0) * (60.0);

        double seconds = (minutes % 1.0) * (60.0);

        double hundredths = (seconds % 1.0) * (100.0);

        // Fractions are dropped only after they have fed the smaller units. Truncating earlier
        // would zero every unit below hours.
        hours = hours - (hours % 1.0);

        minutes = minutes - (minutes % 1.0);

        seconds = seconds - (seconds % 1.0);

        int ihours = (int) hours;
        int iminutes = (int) minutes;
        int iseconds = (int) seconds;
        int ihundredths = (int) hundredths;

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
