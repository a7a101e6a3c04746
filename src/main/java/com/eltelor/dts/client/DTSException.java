package com.eltelor.dts.client;

/**
 * Exception raised by the DTS client API. It may carry the exception that caused it.
 */
public class DTSException extends Exception
{
    public DTSException(String message)
    {
        super(message);
    }

    public DTSException(String message, Throwable nested)
    {
        super(message, nested);
    }

    public DTSException(Throwable nested)
    {
        super(nested);
    }

    /**
     * Returns the exception that caused this one, or null.
     */
    public Throwable getNestedException()
    {
        return getCause();
    }
}
