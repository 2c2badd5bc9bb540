/*
 * Stand-in for the control class of the NAT-traversal library (net.nutss): only its switch that
 * sends the library's log to the console. The library itself is not rebuilt.
 */
package net.nutss;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Control {

	/**
	 * Shows every record of the "net.nutss" loggers (signalling and STUNT steps) on the console.
	 */
	public static void logToConsole() {
		Logger logger = Logger.getLogger("net.nutss");
		ConsoleHandler handler = new ConsoleHandler();
		handler.setLevel(Level.ALL);
		logger.addHandler(handler);
		logger.setLevel(Level.ALL);
		logger.setUseParentHandlers(false);
	}
}
