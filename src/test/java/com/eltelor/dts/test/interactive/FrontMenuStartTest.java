package com.eltelor.dts.test.interactive;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * FrontMenuTest starts from its main with scripted input and shows the Classify item and its menu.
 */
class FrontMenuStartTest
{
	@Test
	void startsAndShowsClassify() throws Exception
	{
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// host, port, Classify, an unknown choice, leave the sub-menu, leave
			System.setIn(new ByteArrayInputStream("127.0.0.1\n1\n1\n7\n0\n0\n".getBytes("UTF-8")));
			System.setOut(new PrintStream(out, true, "UTF-8"));
			FrontMenuTest.main(new String[0]);
		}
		finally
		{
			System.setIn(stdin);
			System.setOut(stdout);
		}
		String text = out.toString("UTF-8");
		assertTrue(text.contains("TestMenu v1.0"), text);
		assertTrue(text.contains("1. Classify"), text);
		assertTrue(text.contains("1. classify by namespace"), text);
		assertTrue(text.contains("invalid choice: 7"), text);
	}
}
