package com.eltelor.common;

/**
 * A session manager that ignores all progress and log information.
 */
public class NullSessionMgr implements SessionMgr
{
    /**
     * Does nothing.
     * @param int4CurrentStage the current stage running.
     *
     */
    public void setCurStage(int int4CurrentStage)
    {
    }

    /**
     * Does nothing.
     * @param stageText the text of the current stage.
     *
     */
    public void setCurStageText(String stageText)
    {
    }
    
    /**
     * Does nothing.
     * @param int4CurrentStage the current stage running.
     * @param stageMessage the message of the current stage.
     *
     */
    public void setCurStageInfo(int int4CurrentStage, String stageMessage)
    {
    }

    /**
     * Does nothing.
     * @param pollInterval The polling interval in milliseconds.
     */
    public void setPollInterval(int pollInterval)
    {
    }

    /**
     * Does nothing.
     * @param LogEntry is the event message.
     */
    public void addLogEntry(String LogEntry)
    {
    }

    /**
     * Does nothing.
     * @param maxStages the total number of stages.
     *
     */
    public void setNumStages(int maxStages)
    {
    }
}
