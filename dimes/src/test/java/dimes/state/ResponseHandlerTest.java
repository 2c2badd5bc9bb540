/*
 * Checks how ResponseHandler classifies keep-alive reply files and how it applies METAOP lines.
 * Each test starts from a fresh properties file with a and b at 0, so values set by one test don't
 * carry into the next.
 */
package dimes.state;

import static org.junit.Assert.*;

import dimes.Agent;
import dimes.util.properties.PropertiesBean;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;

public class ResponseHandlerTest {

  private Agent agent;

  private ResponseHandler handler;

  /**
   * Writes content to a temporary file that is removed on exit, because the handler's methods take
   * files.
   */
  private static File file(String content) throws Exception {
    File file = File.createTempFile("response", ".in");
    file.deleteOnExit();
    FileWriter writer = new FileWriter(file);
    writer.write(content);
    writer.close();
    return file;
  }

  @Before
  public void setUp() throws Exception {
    PropertiesBean.init(file("<properties><a>0</a><b>0</b></properties>").getPath());
    agent = new Agent();
    handler = new ResponseHandler(new KeepAliveTask(agent));
  }

  @Test
  public void replyTypes() throws Exception {
    assertTrue(ResponseHandler.isAck(file("ACK")));
    // isAck accepts ACK in either case as a prefix, so trailing text is allowed but a shorter AC
    // is not.
    assertTrue(ResponseHandler.isAck(file("ack and more")));
    assertFalse(ResponseHandler.isAck(file("AC")));
    assertTrue(ResponseHandler.isUpdate(file("update")));
    // isUpdate accepts lower-case update but rejects UPDATE followed by a newline.
    assertFalse(ResponseHandler.isUpdate(file("UPDATE\n")));
    assertTrue(ResponseHandler.isMetaop(file("METAOP set a 1")));
    assertFalse(ResponseHandler.isMetaop(file("META")));
    StringBuffer longAck = new StringBuffer("ACK");
    for (int i = 0; i < 1000; i++)
      longAck.append(' ');
    // An ACK padded with 1000 spaces is not taken as an ack.
    assertFalse(ResponseHandler.isAck(file(longAck.toString())));
  }

  @Test
  public void metaopLinesStopAtExit() throws Exception {
    // Lines are applied in order until exit: a is set, exit stops the agent and clears the restart
    // flag, and the later set of b never runs.
    handler.handleKeepMetaOpAliveReponse(file("METAOP set a 1\nMETAOP exit\nMETAOP set b 1\n"));
    assertEquals("1", PropertiesBean.getProperty("a"));
    assertEquals("0", PropertiesBean.getProperty("b"));
    assertEquals(Agent.STATE_STOPPED, agent.getState());
    assertEquals("false", System.getProperty(Agent.RESTART_PROPERTY));
  }

  @Test
  public void metaopLinesStopAtRestart() throws Exception {
    handler.handleKeepMetaOpAliveReponse(file("METAOP restart\nMETAOP set b 1\n"));
    assertEquals("0", PropertiesBean.getProperty("b"));
    assertEquals("true", System.getProperty(Agent.RESTART_PROPERTY));
  }

  @Test
  public void metaopLinesStopAtShortLine() throws Exception {
    // A bare METAOP with no command also ends processing, but it leaves the agent's state
    // unchanged.
    handler.handleKeepMetaOpAliveReponse(file("METAOP set a 1\nMETAOP\nMETAOP set b 1\n"));
    assertEquals("1", PropertiesBean.getProperty("a"));
    assertEquals("0", PropertiesBean.getProperty("b"));
    assertEquals(Agent.STATE_NEW, agent.getState());
  }
}
