package com.eltelor.dts.db;

/**
 * State of one long running request: a status text the Db updates and a cancel flag it polls.
 */
public class QuerySession
{
    private String status = "Working..";
    private boolean cancelled = false;

    public QuerySession()
    {
    }

    public synchronized void cancel()
    {
        cancelled = true;
    }

    public synchronized boolean isCancelled()
    {
        return cancelled;
    }

    public synchronized String getStatus()
    {
        return status;
    }

    public synchronized void setStatus(String status)
    {
        this.status = status;
    }
}
