package com.eltelor.common.shell;

/**
 * A command that ApelShell runs. Implementations need a public no-argument constructor.
 */
public interface ApelCommand {
    /** The whole argument array, the command name at index 0. */
    public void setCommandParams(String[] params);

    public boolean hasValidParams();

    public void showUsage();

    public void start() throws Exception;

    public String getName();

    public String getDescription();
}
