package com.eltelor.dts.test.interactive;

import com.eltelor.common.log4j.LogConfigLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the console menus. A menu shows the labels of getDisplayItems() numbered from 1 and
 * runs the public no-argument method named at the same index of getTestItems(); 0, an empty line
 * or the end of input leaves the menu.
 */
public abstract class MenuTest
{
	/** Log configuration looked up in the working directory, then next to this class. */
	public static final String LOG_CONFIG = "menutest.log4j.xml";

	/** One reader on standard input for every menu, so that no menu reads ahead of another. */
	private static BufferedReader in;

	/** The standard input the reader reads. */
	private static InputStream source;

	/**
	 * No-Arg constructor needed for introspection
	 */
	public MenuTest()
	{
	}

	/** Labels shown to the user. */
	public abstract String[] getDisplayItems();

	/** Names of the methods run for the labels, index by index. */
	public abstract String[] getTestItems();

	protected abstract void init();

	/**
	 * The reader on standard input shared by all menus and their input helpers.
	 */
	public static synchronized BufferedReader getReader()
	{
		if (in == null || source != System.in)
		{
			source = System.in;
			in = new BufferedReader(new InputStreamReader(source));
		}
		return in;
	}

	/**
	 * Loads the log configuration (category output goes to the console).
	 */
	public void parseConfig() throws Exception
	{
		new LogConfigLoader(LOG_CONFIG, MenuTest.class).loadDefault();
	}

	/**
	 * Prints the prompt and reads one line.
	 * @return the line, or null for an empty line or the end of input
	 */
	public String getInput(String prompt) throws IOException
	{
		System.out.println(prompt);
		String value = getReader().readLine();
		if (value == null || value.length() == 0)
		{
			return null;
		}
		return value;
	}

	/**
	 * Shows the items and runs the chosen ones until the user leaves the menu. What a chosen
	 * method throws is printed and the menu goes on.
	 */
	public void askChoice()
	{
		String[] items = getDisplayItems();
		String[] methods = getTestItems();
		while (true)
		{
			System.out.println();
			for (int i = 0; i < items.length; i++)
			{
				System.out.println((i + 1) + ". " + items[i]);
			}
			System.out.println("0. exit");
			String choice;
			try
			{
				choice = getInput("enter choice");
			}
			catch (IOException e)
			{
				System.out.println("cannot read input: " + e.getMessage());
				return;
			}
			if (choice == null)
			{
				return;
			}
			int n;
			try
			{
				n = Integer.parseInt(choice.trim());
			}
			catch (NumberFormatException e)
			{
				System.out.println("invalid choice: " + choice);
				continue;
			}
			if (n == 0)
			{
				return;
			}
			if (n < 1 || n > methods.length)
			{
				System.out.println("invalid choice: " + choice);
				continue;
			}
			runItem(methods[n - 1]);
		}
	}

	private void runItem(String methodName)
	{
		try
		{
			Method m = getClass().getMethod(methodName, new Class[0]);
			m.invoke(this, new Object[0]);
		}
		catch (NoSuchMethodException e)
		{
			System.out.println("no such test: " + methodName);
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getTargetException();
			System.out.println("error in " + methodName + ": " + t);
			Throwable cause = t.getCause();
			if (cause != null && cause != t)
			{
				System.out.println("  caused by: " + cause);
			}
		}
		catch (Exception e)
		{
			System.out.println("error in " + methodName + ": " + e);
		}
	}
}
