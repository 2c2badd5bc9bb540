/*
 * Exercises the platform agent windows on the Swing event thread: the Windows frame's tray items
 * for opening, exiting and toggling debug, and the Linux frame's window-closing path. Each test
 * builds a fresh Agent, drives menu items or window events inside invokeAndWait, then checks the
 * agent state, the restart system property, the frame's visibility or the properties file. The
 * debug test needs PropertiesBean pointed at a temporary copy of the shared properties file before
 * the frame is built.
 */
package dimes.gui.platform;

import static org.junit.Assert.*;

import dimes.Agent;
import dimes.util.properties.PropertiesBean;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AgentFramesTest {

  private Agent startedAgent() {
    Agent agent = new Agent();
    agent.start();
    return agent;
  }

  /**
   * invokeAndWait blocks until the task ends, so checks made after it see the frame's final state;
   * an assertion failing inside the task comes back wrapped in InvocationTargetException and still
   * fails the test.
   */
  private void onEventThread(Runnable task) throws Exception {
    SwingUtilities.invokeAndWait(task);
  }

  @Test
  public void trayExitStopsAgentAndOpenShowsFrame() throws Exception {
    final Agent agent = startedAgent();
    // The one-element array lets the anonymous Runnable hand the frame back to the test thread,
    // because captured locals must be final.
    final WindowsAgentFrame[] frame = new WindowsAgentFrame[1];
    onEventThread(new Runnable() {
      public void run() {
        frame[0] = new WindowsAgentFrame(new String[0], agent);
        assertFalse(frame[0].isVisible());
        frame[0].menu.getItem("Open DIMES Agent").fireMenuItemSelected();
        assertTrue(frame[0].isVisible());
        assertFalse(frame[0].menu.isIconVisible());
        frame[0].menu.getItem("Exit").fireMenuItemSelected();
      }
    });
    // These checks run after the event-thread task has returned, so Exit has already stopped the
    // agent and reset the restart property.
    assertEquals(Agent.STATE_STOPPED, agent.getState());
    assertEquals("false", System.getProperty(Agent.RESTART_PROPERTY));
    assertFalse(frame[0].isDisplayable());
  }

  @Test
  public void trayDebugSwitchIsStoredBeforePropertiesAreOpened() throws Exception {
    // The debug item writes to whatever file PropertiesBean holds, so a temporary copy keeps the
    // shared file unchanged; the relative source path assumes the module directory is the working
    // directory.
    File props = File.createTempFile("properties", ".xml");
    Files.copy(new File("../conf/properties.xml").toPath(), props.toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    PropertiesBean.init(props.getPath());
    // Unlike the other tests, this agent is never started.
    final Agent agent = new Agent();
    onEventThread(new Runnable() {
      public void run() {
        WindowsAgentFrame frame = new WindowsAgentFrame(new String[0], agent);
        frame.getDebugSysTrayItem().fireMenuItemSelected();
        frame.dispose();
      }
    });
    // Reading the raw XML from disk passes only if the switch was written to the file, not merely
    // held in memory.
    assertTrue(new String(Files.readAllBytes(props.toPath())).contains("<debug>true</debug>"));
  }

  @Test
  public void whileRegisteringOpenDoesNothing() throws Exception {
    final Agent agent = startedAgent();
    onEventThread(new Runnable() {
      public void run() {
        WindowsAgentFrame frame = new WindowsAgentFrame(new String[0], agent) {
          {
            // The instance initializer runs after the superclass constructor, so the flag is set
            // before Open is fired.
            isRegistering = true;
          }
        };
        frame.menu.getItem("Open DIMES Agent").fireMenuItemSelected();
        assertFalse(frame.isVisible());
        frame.dispose();
      }
    });
    // The ignored Open leaves the running agent untouched.
    assertEquals(Agent.STATE_RUNNING, agent.getState());
  }

  @Test
  public void closingLinuxFrameStopsAgentWithoutRestart() throws Exception {
    final Agent agent = startedAgent();
    // Set to "true" first, so the later "false" shows that closing the frame reset it.
    System.setProperty(Agent.RESTART_PROPERTY, "true");
    onEventThread(new Runnable() {
      public void run() {
        LinuxAgentFrame frame = new LinuxAgentFrame(new String[0], agent);
        assertTrue(frame.isVisible());
        // dispatchEvent delivers WINDOW_CLOSING synchronously on this thread, the same event a
        // title-bar close produces.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        assertFalse(frame.isDisplayable());
      }
    });
    assertEquals(Agent.STATE_STOPPED, agent.getState());
    assertEquals("false", System.getProperty(Agent.RESTART_PROPERTY));
  }
}
