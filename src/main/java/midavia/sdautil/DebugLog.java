/*
 * Logs messages to Android's log under tag "SDA" after prefixing an object tag, the thread name
 * (when it is not "main") and a running number. Every level method goes through formatMessage,
 * which is the only place the counter and the recent-message list change. saveLogs then shows that
 * list in an input dialog. The logWith... variants also show the message as an error toast when a
 * Context is given.
 */
package midavia.sdautil;

import android.content.Context;
import android.util.Log;
import app.dialog.Dialogs;

import java.util.ArrayList;
import java.util.List;

public class DebugLog
{
	private static List<String> recentLogs = new ArrayList<>();
   private static int logCount = 0;

	/**
	 * Shows the kept messages newest first, one per line, and returns their count; with no
	 * messages it shows nothing and returns 0.
	 */
	public static int saveLogs(Context ctx)
	{
		int size = recentLogs == null ? 0 : recentLogs.size();
		if (size == 0) return size;

		StringBuilder s = new StringBuilder();
		for (int i = size - 1; i >= 0; i--) s.append(recentLogs.get(i) + SdaUtil.LINE_SEPARATOR);
		Dialogs.showDefaultInput(ctx, s.toString());

		return size;
	}

	public static int logWithContext(Context ctx, String msg)
	{
		return logWithObjectAndContext(ctx, ctx, msg);
	}

	public static int logWithObjectAndContext(Object obj, Context ctx, String msg)
	{
		if (ctx != null) Dialogs.showErrorToast(ctx, msg);
		return DebugLog.debug(obj, msg);
	}

	public static String describeObject(Object obj)
	{
		if (obj == null) return null;
		String hc = Integer.toString(obj.hashCode());
		int len = hc == null ? 0 : hc.length();
		// Keeps only the last three characters of the hash code, so hash code 123456 on a Foo
		// gives "[Foo_456]" and -12 stays "-12".
		String hcStr = len > 3 ? hc.substring(len - 3) : hc;
		return "[" + obj.getClass().getSimpleName() + "_" + hcStr + "]";
	}

	private static String formatMessage(Object obj, String msg)
	{
	   if (obj != null) msg = describeObject(obj) + " " + msg;
      String threadName = Thread.currentThread().getName();
		if (threadName != null && !threadName.equals("main")) msg = "[" + threadName + "]" + msg;
      logCount++;
      msg = logCount + ". " + msg;
		// With a limit of 3, adding a fourth message drops the oldest, so the list never exceeds
		// devRowLimit; a limit of 0 or less stores nothing.
		if (AppConfig.devRowLimit > 0)
		{
			recentLogs.add(msg);
			for (int i = recentLogs.size(); i > AppConfig.devRowLimit; i--) recentLogs.remove(0);
		}
		return msg;
	}

	public static int debug(Object obj, String msg)
	{
		return Log.d("SDA", formatMessage(obj,msg));
	}

	public static int error(Object obj, String msg)
	{
		return Log.e("SDA", formatMessage(obj,msg));
	}

	public static int info(Object obj, String msg)
	{
		return Log.i("SDA", formatMessage(obj,msg));
	}

	public static int warn(Object obj, String msg)
	{
		return Log.w("SDA", formatMessage(obj,msg));
	}
}
