package dimes.util.logging;

/**
 * Receives log messages from native code.
 */
public interface NativeLogger {

  /**
   * @param logLevelString name of a <code>java.util.logging.Level</code>
   * @param logMessage the message
   */
  public void log(String logLevelString, String logMessage);
}
