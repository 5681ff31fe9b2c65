/*
 * Writes log lines under one fixed tag, formatting messages with String.format. Verbose and debug
 * need both the tag's log level and Config.DEBUG_MODE, info needs the level only, and warn and
 * error always log. Normal lines are prefixed with process and thread IDs; error lines get the
 * calling class, method and line from the stack. Every public method holds the same lock, so one
 * line is built and written at a time.
 */
package com.valriza;

import android.os.Process;
import android.util.Log;

public class LogTag
{
	private static final Object lock = new Object();

	/**
	 * {"a", "b"} gives "[a, b]"; an empty array gives "[]".
	 */
	private static synchronized String formatArray(String[] array)
	{
		int len = array.length;
		if (len == 0)
			return "[]";

		StringBuilder arrayBuffer = new StringBuilder();
		arrayBuffer.append("[");
		for (int i = 0; i < len - 1; i++)
		{
			arrayBuffer.append(array[i]);
			arrayBuffer.append(", ");
		}
		arrayBuffer.append(array[len - 1]);
		arrayBuffer.append("]");
		return arrayBuffer.toString();
	}
	private static synchronized String formatMessage(final String format, Object... args)
	{
		String text = "";
		try
		{
			for (int i = 0; i < args.length; i++)
			{
				// Array arguments are replaced in the caller's own args array, since String.format
				// would print a String[] as an object reference.
				if (args[i] instanceof String[])
					args[i] = formatArray((String[]) args[i]);
			}
			text = String.format(format, args);
			// For example "[P:1234][T:1240] post log success".
			text = "[P:" + Process.myPid() + "]" + "[T:" + Process.myTid() + "] " + text;
		}
		catch (Exception e)
		{
			// When formatting fails, the raw format string is logged without the prefix.
			text = format;
		}
		return text;
	}
	private static synchronized String formatWithCaller(final String format, Object... args)
	{
		String text = "";
		try
		{
			for (int i = 0; i < args.length; i++)
			{
				if (args[i] instanceof String[])
					args[i] = formatArray((String[]) args[i]);
			}
			text = String.format(format, args);
			text = getCallerLocation() + "> " + text;
		}
		catch (Exception e)
		{
			// text that is no format, such as a message with a '%', is logged as it is
			text = format;
		}
		return text;
	}
	private static synchronized String getCallerLocation()
	{
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		if ((elements == null) || (elements.length < 5))
			return null;
		// Index 5 is the frame that called error, counted past the stack-reading and logging
		// frames, so it fits only this exact call path.
		String method = elements[5].getMethodName();
		int line = elements[5].getLineNumber();
		String format = "%s.%s : %d ";
		return String.format(format, getCallerClassName(), method, line);
	}
	private static synchronized String getCallerClassName()
	{
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// one frame deeper than getCallerLocation, which calls this
		if ((elements == null) || (elements.length < 7))
			return null;
		String result = elements[6].getClassName();
		if (result == null)
			return null;
		// "com.valriza.Foo$1" is cut to "Foo": first the package, then anything from the first
		// '$'.
		int index = result.lastIndexOf(".");
		if (index != -1)
			result = result.substring(index + 1);
		index = result.indexOf('$');

		if (index != -1)
			result = result.substring(0, index);

		return result;
	}
	public static void verbose(String format, Object... args)
	{
		synchronized (lock)
		{
			// isLoggable reads the level set for this tag on the device, which defaults to INFO,
			// so verbose lines also need that level lowered.
			if (!Log.isLoggable("ValriZa", Log.VERBOSE) || Config.DEBUG_MODE == false)
				return;
			Log.v("ValriZa", formatMessage(format, args));
		}
	}
	public static void debug(String format, Object... args)
	{
		synchronized (lock)
		{
			if (!Log.isLoggable("ValriZa", Log.DEBUG) || Config.DEBUG_MODE == false)
				return;
			Log.d("ValriZa", formatMessage(format, args));
		}
	}
	public static void info(String format, Object... args)
	{
		synchronized (lock)
		{
			if (!Log.isLoggable("ValriZa", Log.INFO))
				return;
			Log.i("ValriZa", formatMessage(format, args));
		}
	}
	public static void warn(String format, Object... args)
	{
		synchronized (lock)
		{
			// No level check here.
			Log.w("ValriZa", formatMessage(format, args));
		}
	}
	public static void error(String format, Object... args)
	{
		synchronized (lock)
		{
			// Error lines carry the caller's location instead of the process and thread IDs.
			Log.e("ValriZa", formatWithCaller(format, args));
		}
	}
}
