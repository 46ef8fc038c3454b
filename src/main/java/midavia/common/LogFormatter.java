/*
 * Formats each log record as a millisecond timestamp, a level padded to five characters and the
 * raw message, followed by a line separator and then any attached stack trace.
 */
package midavia.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public final class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord rec) {
		StringBuilder buff = new StringBuilder();
		Date date = new Date(rec.getMillis());
		buff.append(ValueUtil.formatWithMillis(date) + " ");
		String level = rec.getLevel().getName();
		// SEVERE maps to ERROR, WARNING to WARN, and FINE, FINER and FINEST to DEBUG; INFO and
		// names such as CONFIG are kept. Padding turns "WARN" into "WARN " so messages line up.
		if (!ValueUtil.isEqualNullSafe(level, "INFO")) {
			if (ValueUtil.isEqualNullSafe(level, "SEVERE"))
				level = "ERROR";
			else if (ValueUtil.isEqualNullSafe(level, "WARNING"))
				level = "WARN";
			else if (level.startsWith("FINE"))
				level = "DEBUG";
		}
		buff.append(ValueUtil.padRightSpaces(level, 5) + " ");
		String message = rec.getMessage();
		buff.append(message);
		buff.append(ValueUtil.LINE_SEPARATOR);
		Throwable t = rec.getThrown();
		if (t != null) {
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				t.printStackTrace(pw);
				pw.close();
				buff.append(sw.toString());
			} catch (Exception ex) {
			}
		}
		return buff.toString();
	}
}
