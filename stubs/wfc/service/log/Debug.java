/*
 * Stand-in for the maker's wfc.service.log.Debug, which no registry serves: a throwable and its
 * stack trace as text.
 */
package wfc.service.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Debug {
	public static String show(Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
