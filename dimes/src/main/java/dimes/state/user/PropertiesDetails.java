package dimes.state.user;

/**
 * A property to set: its key and its new value.
 */
public class PropertiesDetails {

  public String name;

  public String value;

  public PropertiesDetails(String aName, String aValue) {
    name = aName;
    value = aValue;
  }
}
