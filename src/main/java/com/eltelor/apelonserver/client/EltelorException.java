package com.eltelor.apelonserver.client;

/**
 * Thrown by clients when a query fails. For an error the server answered, the cause carries the
 * server's message.
 */
public class EltelorException extends Exception
{
	public EltelorException(String message)
	{
		super(message);
	}

	public EltelorException(String message, Exception cause)
	{
		super(message, cause);
	}
}
