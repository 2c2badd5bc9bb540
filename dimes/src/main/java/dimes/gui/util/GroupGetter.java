package dimes.gui.util;

import dimes.comm2server.StandardCommunicator;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Vector;

/**
 * Asks the server which groups exist.
 */
public class GroupGetter {

  /** Milliseconds to wait for the server. */
  private static final int TIMEOUT = 10000;

  /**
   * @return the group names (strings) the server knows, one a line of its
   *         answer to <code>serverURL + "groups"</code>; empty when it cannot be asked.
   */
  public Vector getGroups() {
    Vector groups = new Vector();
    try {
      String url = PropertiesBean.getProperty("init.policies.comm.serverURL").trim() + "groups";
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      new StandardCommunicator(url, TIMEOUT).exchangeFiles(new StringReader(""), reply);
      BufferedReader lines = new BufferedReader(new StringReader(reply.toString("UTF-8")));
      String line;
      while ((line = lines.readLine()) != null) {
        if (line.trim().length() > 0) {
          groups.add(line.trim());
        }
      }
    } catch (Exception e) {
      Loggers.getLogger(GroupGetter.class).warning("Could not get the groups: " + e);
    }
    return groups;
  }
}
