package dimes.platform;

/**
 * The operating system the agent runs on, from the <code>os.name</code>
 * property.
 */
public class PlatformDependencies {

  public static final int WINDOWS = 1;
  public static final int LINUX = 2;
  public static final int MAC_OS = 3;
  public static final int OTHER = 4;

  /** One of the constants above. */
  public static final int os = detectOs(System.getProperty("os.name", ""));

  private static int detectOs(String aName) {
    String name = aName.toLowerCase();
    if (name.startsWith("windows")) {
      return WINDOWS;
    }
    if (name.startsWith("mac")) {
      return MAC_OS;
    }
    if (name.startsWith("linux")) {
      return LINUX;
    }
    return OTHER;
  }
}
