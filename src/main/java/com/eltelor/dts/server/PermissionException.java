package com.eltelor.dts.server;

/**
 * Thrown when a client lacks the permission a request needs (e.g. writing to a namespace it
 * may not edit).
 */
public class PermissionException extends Exception
{
    public PermissionException(String message)
    {
        super(message);
    }
}
