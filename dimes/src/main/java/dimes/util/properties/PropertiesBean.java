package dimes.util.properties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Holds the agent's settings, read from one XML file whose element paths are
 * the keys: <code>init.policies.comm.useProxy</code> is the text of
 * <code>&lt;init&gt;&lt;policies&gt;&lt;comm&gt;&lt;useProxy&gt;</code> under the root.
 * A value set is written back to the file at once.
 */
public class PropertiesBean {

  /**
   * Thrown when a key names no element, or when no file is loaded.
   */
  public static class NoSuchPropertyException extends Exception {
    public NoSuchPropertyException(String aMessage) {
      super(aMessage);
    }
  }

  private static File propertiesFile = null;

  private static Document document = null;

  /**
   * Loads the properties file.
   *
   * @param aFile path of the XML properties file
   * @throws IOException when the file cannot be read or parsed
   */
  public static synchronized void init(String aFile) throws IOException {
    File file = new File(aFile);
    try {
      document = new SAXReader().read(file);
    } catch (DocumentException e) {
      throw new IOException("Cannot read properties file " + aFile + ": " + e.getMessage());
    }
    propertiesFile = file;
  }

  /**
   * Returns the text of the element the key names.
   *
   * @param aKey dotted element path below the root
   * @throws NoSuchPropertyException when the path is missing or nothing is loaded
   */
  public static synchronized String getProperty(String aKey) throws NoSuchPropertyException {
    Element elem = findElement(aKey, false);
    if (elem == null) {
      throw new NoSuchPropertyException("No such property: " + aKey);
    }
    return elem.getText();
  }

  /**
   * Sets the text of the element the key names, creating missing elements,
   * and saves the file.
   *
   * @param aKey dotted element path below the root
   * @param aValue the new text
   * @throws IOException when nothing is loaded or the file cannot be written
   */
  public static synchronized void setProperty(String aKey, String aValue) throws IOException {
    if (document == null) {
      throw new IOException("No properties file loaded");
    }
    findElement(aKey, true).setText(aValue);
    OutputStream out = new FileOutputStream(propertiesFile);
    try {
      XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
      writer.write(document);
      writer.flush();
    } finally {
      out.close();
    }
  }

  /**
   * A value is valid when it is not null and holds none of the XML
   * characters &lt;, &gt; and &amp;.
   */
  public static boolean isValidValue(String aValue) {
    return aValue != null && aValue.indexOf('<') < 0 && aValue.indexOf('>') < 0
        && aValue.indexOf('&') < 0;
  }

  private static Element findElement(String aKey, boolean create) {
    if (document == null || aKey == null) {
      return null;
    }
    Element elem = document.getRootElement();
    StringTokenizer tokens = new StringTokenizer(aKey, ".");
    while (tokens.hasMoreTokens()) {
      String name = tokens.nextToken();
      Element child = elem.element(name);
      if (child == null) {
        if (!create) {
          return null;
        }
        child = elem.addElement(name);
      }
      elem = child;
    }
    return elem;
  }
}
