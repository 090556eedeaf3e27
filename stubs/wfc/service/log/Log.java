/*
 * Stand-in for the maker's wfc.service.log.Log, which no registry serves: logs through
 * java.util.logging.
 */
package wfc.service.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	private static final Logger LOGGER = Logger.getLogger("wfc.facility.eform3");

	public static void debug(Object message) {
		LOGGER.fine(String.valueOf(message));
	}

	public static void warn(Throwable ex) {
		LOGGER.log(Level.WARNING, ex.toString(), ex);
	}

	public static void error(Throwable ex) {
		LOGGER.log(Level.SEVERE, ex.toString(), ex);
	}
}
