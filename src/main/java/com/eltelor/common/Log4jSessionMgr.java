package com.eltelor.common;

import com.eltelor.common.log4j.Categories;

/**
 * SessionMgr that reports progress and stage text to the system log.
 */
public class Log4jSessionMgr implements SessionMgr
{
    // Total number of stages 
    private int maxStages = 100;
    
    // Calculated percentage
    private int percent = 0;
    
    // Whether or not to log the percent complete.
    private boolean logPercent = false;
    
    /**
     * Sets whether the percent complete is logged.
     * @param percent <code>true</code> to log the percent complete.
     */
    public void setLogPercent(boolean percent)
    {
        logPercent = percent;
    }

    /**
     * Logs the entry at debug level.
     * @param LogEntry is message entry for log4j
     */
    public void addLogEntry(String LogEntry)
    {
        Categories.system().debug(LogEntry);
    }

    /**
     * Sets the current stage to run.
     * @param int4CurrentStage the current stage running.
     *
     */
    public void setCurStage(int int4CurrentStage)
    {
        // Stages outside 1..maxStages are ignored and leave percent unchanged.
        if ((int4CurrentStage > 0) && (int4CurrentStage <= maxStages))
        {
            // Multiplying before dividing keeps integer precision. Example: stage 1 of 3 gives 33,
            // stage 3 of 3 gives 100. 100 * stage overflows int once stage exceeds 21474836.
            percent = (100 * int4CurrentStage) / maxStages;
            if (logPercent) Categories.system().info(percent + "% complete.");
        }
    }
    
    /**
     * Sets the current stage to run.
     * @param int4CurrentStage the current stage running.
     * @param stageMessage to log
     *
     */
    public void setCurStageInfo(int int4CurrentStage, String stageMessage)
    {
    	// setCurStage will write percentage to log if we are logging it.
    	setCurStage(int4CurrentStage);    	    
        // The stage text is logged after the percentage.
        setCurStageText(stageMessage);
    }

    /**
     * Logs the text of the current stage.
     * @param stageText the text to log.
     *
     */
    public void setCurStageText(String stageText)
    {
        Categories.system().info(stageText);
    }
    
    /**
     * Sets the interval at which the status panel will poll the activity.
     * @param pollInterval The polling interval in milliseconds.
     */
    public void setPollInterval(int pollInterval)
    {
    }

    /**
     * Sets the total number of stages; values not above zero are ignored.
     * @param numStages The total number of stages.
     */
    public void setNumStages(int numStages)
    {
        // Keeps maxStages positive, so setCurStage never divides by zero.
        if (numStages <= 0) return;
        // percent is not recomputed until the next setCurStage.
        maxStages = numStages;
    }

}
