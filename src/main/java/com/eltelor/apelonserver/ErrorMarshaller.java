package com.eltelor.apelonserver;

import com.eltelor.apelonserver.client.EltelorException;

import java.lang.reflect.InvocationTargetException;

/**
 * Turns a server-side exception into the error reply sent to the client, and recognises that
 * reply on the client side.
 */
public class ErrorMarshaller
{
	/** Every error reply starts with this text. */
	public static final String ERROR_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
		+ "<!DOCTYPE error SYSTEM \"http://eltelor.com/dtd/apelonserver/admin/result.dtd\"><error";

	private static final String MESSAGE_START = "<message>";
	private static final String MESSAGE_END = "</message>";

	public ErrorMarshaller()
	{
	}

	/**
	 * Returns the error reply for the exception: its class and message. An exception thrown
	 * by a query method called by reflection is unwrapped first.
	 */
	public String marshal(Exception e)
	{
		Throwable t = e;
		while (t instanceof InvocationTargetException && ((InvocationTargetException) t).getTargetException() != null) {
			t = ((InvocationTargetException) t).getTargetException();
		}
		StringBuffer buf = new StringBuffer(ERROR_START);
		buf.append(" class=\"").append(escape(t.getClass().getName())).append("\">");
		buf.append(MESSAGE_START).append(escape(String.valueOf(t.getMessage()))).append(MESSAGE_END);
		buf.append("</error>");
		return buf.toString();
	}

	/**
	 * Throws an EltelorException when the reply is an error reply; its message and the
	 * message of its cause are the server's message.
	 */
	public void assertNotError(String result) throws EltelorException
	{
		if (result == null || !result.startsWith(ERROR_START)) {
			return;
		}
		int start = result.indexOf(MESSAGE_START);
		int end = result.lastIndexOf(MESSAGE_END);
		String msg = (start < 0 || end < start) ? result : unescape(result.substring(start + MESSAGE_START.length(), end));
		throw new EltelorException(msg, new Exception(msg));
	}

	private static String escape(String s)
	{
		StringBuffer buf = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				default:
					// characters XML does not allow
					if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c > 0xFFFD) {
						buf.append('?');
					} else {
						buf.append(c);
					}
			}
		}
		return buf.toString();
	}

	private static String unescape(String s)
	{
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
