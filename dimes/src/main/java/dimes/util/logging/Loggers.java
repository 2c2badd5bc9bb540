package dimes.util.logging;

import java.util.logging.Logger;

/**
 * Gives the agent's loggers.
 */
public class Loggers {

  /** Name of the agent's general logger. */
  public static final String AGENT_LOGGER = "dimes";

  /** Name of the logger for measurement messages shown on the console. */
  public static final String MEASUREMENT_CONSOLE_LOGGER = "dimes.measurements.console";

  /**
   * @return the agent's general logger.
   */
  public static Logger getLogger() {
    return Logger.getLogger(AGENT_LOGGER);
  }

  /**
   * @return the logger of the given class.
   */
  public static Logger getLogger(Class aClass) {
    return Logger.getLogger(aClass.getName());
  }

  /**
   * @return the logger of measurement messages for the console.
   */
  public static Logger getMeasurementConsoleLogger() {
    return Logger.getLogger(MEASUREMENT_CONSOLE_LOGGER);
  }
}
