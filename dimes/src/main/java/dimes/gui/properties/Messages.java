package dimes.gui.properties;

/**
 * The texts the properties panes report about each property they change.
 */
public class Messages {

  /**
   * @return the message telling that the property shown as label now has value.
   */
  public static String getChangeSuccessMsg(String label, String value) {
    return (new StringBuffer(label)).append(" changed to ").append(value).toString();
  }

  /**
   * @return the message telling that the property shown as label could not take value.
   */
  public static String getChangeFailureMsg(String label, String value, String error) {
    return (new StringBuffer(label)).append(" could not be changed to ").append(value)
        .append(": ").append(error).toString();
  }
}
