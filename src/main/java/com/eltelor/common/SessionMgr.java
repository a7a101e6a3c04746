package com.eltelor.common;

/**
 * Receives the progress of a long job.
 */
public interface SessionMgr {
    public void setCurStage(int stage);
    public void setCurStageText(String text);
    public void setCurStageInfo(int stage, String text);
    public void setPollInterval(int interval);
    public void addLogEntry(String entry);
    public void setNumStages(int stages);
}
