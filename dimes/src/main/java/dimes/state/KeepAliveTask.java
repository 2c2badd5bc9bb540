package dimes.state;

import dimes.Agent;
import dimes.comm2server.ConnectionException;
import dimes.comm2server.StandardCommunicator;
import dimes.state.user.PropertiesDetails;
import dimes.util.FileHandlerBean;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * The agent's periodic task: posts a keep-alive with the agent's version to
 * the server and hands the reply to a <code>ResponseHandler</code>, which
 * calls back the members below to pause, resume, stop, restart or update the
 * agent and to set its properties.
 */
public class KeepAliveTask extends TimerTask {

  /** Milliseconds to wait for the server. */
  private static final int TIMEOUT = 60000;

  private Agent agent;

  private FileHandlerBean fileHandler = new FileHandlerBean();

  private Logger logger;

  public KeepAliveTask(Agent anAgent) {
    agent = anAgent;
    logger = Loggers.getLogger(getClass());
  }

  /**
   * Sends one keep-alive and handles the reply.
   */
  public void run() {
    try {
      File reply = exchange("keepalive");
      new ResponseHandler(this).handleKeepAliveReponse(reply, true);
    } catch (Exception e) {
      logger.warning("Keep-alive failed: " + e);
    }
  }

  /**
   * Posts the agent's version to the server's page and saves the reply in an
   * incoming slot.
   */
  private File exchange(String aPage)
      throws IOException, ConnectionException, PropertiesBean.NoSuchPropertyException {
    String url = PropertiesBean.getProperty("init.policies.comm.serverURL").trim() + aPage;
    String request = "<KeepAlive><Version>" + getVersion() + "</Version></KeepAlive>";
    File slot = fileHandler.getIncomingFileSlot();
    OutputStream out = new FileOutputStream(slot);
    try {
      new StandardCommunicator(url, TIMEOUT).exchangeFiles(new StringReader(request), out);
    } catch (ConnectionException e) {
      out.close();
      fileHandler.handleAfterUsage(slot, true);
      throw e;
    }
    out.close();
    return slot;
  }

  /**
   * @return the name, without <code>.jar</code>, of the jar the agent runs from.
   */
  private static String getVersion() {
    String name = getJarFile().getName();
    return name.endsWith(".jar") ? name.substring(0, name.length() - ".jar".length()) : name;
  }

  private static File getJarFile() {
    try {
      return new File(KeepAliveTask.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    } catch (Exception e) {
      return new File(System.getProperty("user.dir"), "unknown.jar");
    }
  }

  /**
   * @return the folder of the jar the agent runs from, where updates go.
   */
  public File getJarDir() {
    return getJarFile().getParentFile();
  }

  /**
   * Fetches the update and hands it on to be verified and installed.
   */
  public void getUpdate() {
    try {
      File update = exchange("update");
      new ResponseHandler(this).handleKeepAliveReponse(update, false);
    } catch (Exception e) {
      logger.warning("Could not get the update: " + e);
      stopLiving(false);
    }
  }

  /**
   * Sets the property.
   */
  public void updatePropertiesFile(PropertiesDetails aDetails) throws IOException {
    PropertiesBean.setProperty(aDetails.name, aDetails.value);
  }

  /**
   * Pauses all of the agent's work, as before an update.
   */
  public void pauseAll() {
    agent.pause();
  }

  public void pause() {
    agent.pause();
  }

  public void resume() {
    agent.resume();
  }

  /**
   * Stops the agent for good.
   */
  public void exit() {
    stopLiving(false);
  }

  /**
   * Stops the agent so that the launcher starts it again.
   */
  public void triggerRestart() {
    stopLiving(true);
  }

  /**
   * Ends the keep-alives and stops the agent.
   *
   * @param restart whether the launcher should start the agent again
   */
  public void stopLiving(boolean restart) {
    cancel();
    agent.stop(restart);
  }
}
