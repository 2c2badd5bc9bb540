/*
 * Drives the properties window of AgentFrame as a user would, without showing it. It runs against
 * a Server on a local port, using a temporary copy of the configuration, and checks what reaches
 * the properties file, the update monitor and the agent. setUp rewrites the copied settings to
 * point at that server, loads them into PropertiesBean, then builds the frame on the event thread.
 * Each test opens the window through open(), changes controls on the event thread and presses
 * buttons. It then reads the monitor dialog's text, the file and the reschedule count, which the
 * anonymous Agent keeps.
 */
package dimes.gui;

import static org.junit.Assert.*;

import dimes.Agent;
import dimes.util.properties.PropertiesBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Server;

/**
 * The properties window against the stand-in server, driven as a user would, without showing it.
 */
public class PropertiesFrameTest {

  private Server server;
  private File props;
  /**
   * The Agent built in setUp adds one here for each reschedule call; tests expect 1 after an
   * accepted OK and 0 after a refused one.
   */
  private int reschedules = 0;
  private AgentFrame frame;

  @Before
  public void setUp() throws Exception {
    File dir = Files.createTempDirectory("props").toFile();
    // Port 0 is passed and the real port is read back with getPort below, so the copied properties
    // must be rewritten before PropertiesBean loads them.
    server = new Server(0, dir);
    server.start();
    props = new File(dir, "properties.xml");
    String xml = new String(Files.readAllBytes(new File("../conf/properties.xml").toPath()), "UTF-8");
    xml = xml.replace("127.0.0.1:8080", "127.0.0.1:" + server.getPort())
        .replace("<userName></userName>", "<userName>alice</userName>");
    Files.write(props.toPath(), xml.getBytes("UTF-8"));
    // PropertiesBean is static, so each setUp's init replaces whatever an earlier test loaded, and
    // later setProperty calls write to this test's copy.
    PropertiesBean.init(props.getPath());
    final Agent agent = new Agent() {
      public synchronized void reschedule() {
        reschedules++;
      }
    };
    // The frame is built on the event dispatch thread, as Swing needs; invokeAndWait makes setUp
    // return only once frame is assigned.
    onEdt(new Runnable() {
      public void run() {
        frame = new AgentFrame(new String[0], agent);
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        frame.dispose();
      }
    });
    server.stop();
  }

  private static void onEdt(Runnable task) throws Exception {
    SwingUtilities.invokeAndWait(task);
  }

  /** Opens the properties window and waits for the blocking check it starts. */
  private Container open() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        frame.propertiesAction.actionPerformed(null);
      }
    });
    // Opening starts a blocking check; this polls every 50 ms, for at most 200 rounds (about 10
    // seconds), until the frame reports the check done and the Check blocking button exists.
    for (int i = 0; i < 200 && (!frame.blockedProtocolsWereChecked()
        || find(frame.propertiesFrame, AbstractButton.class, "Check blocking") == null); i++) {
      Thread.sleep(50);
    }
    // The extra 200 ms gives the event thread time to run updates still queued after the check
    // reports done.
    Thread.sleep(200);
    return frame.propertiesFrame.getContentPane();
  }

  /** The first component of the class (with the text, when given) under c. */
  private static Component find(Container c, Class type, String text) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      Component child = children[i];
      // Searches depth-first in component order and returns the first match; a non-null text
      // matches only buttons with exactly that label, so other types are found only when text is
      // null.
      if (type.isInstance(child) && (text == null
          || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())))) {
        return child;
      }
      if (child instanceof Container) {
        Component found = find((Container) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private Window owned(String title) {
    Window[] windows = frame.propertiesFrame.getOwnedWindows();
    for (int i = 0; i < windows.length; i++) {
      // Every owned window is cast to JDialog, so the properties window must own only dialogs;
      // null comes back when no title matches.
      if (title.equals(((JDialog) windows[i]).getTitle())) {
        return windows[i];
      }
    }
    return null;
  }

  private void click(final Container c, final String text) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        ((AbstractButton) find(c, AbstractButton.class, text)).doClick();
      }
    });
  }

  /** Waits for the update monitor to show its messages, closes it, and returns them. */
  private String monitorMessages() throws Exception {
    JDialog monitor = (JDialog) owned("DIMES Update");
    JTextArea area = (JTextArea) find(monitor, JTextArea.class, null);
    AbstractButton close = (AbstractButton) find(monitor, AbstractButton.class, "Close");
    // Waits up to about 10 seconds for Close to become enabled, which the test takes as the sign
    // that the monitor's messages are complete.
    for (int i = 0; i < 200 && !close.isEnabled(); i++) {
      Thread.sleep(50);
    }
    String text = area.getText();
    click(monitor, "Close");
    return text;
  }

  @Test
  public void okWritesDelayDebugAndCreatedGroup() throws Exception {
    final Container pane = open();
    onEdt(new Runnable() {
      public void run() {
        JSlider delay = (JSlider) find(pane, JSlider.class, null);
        assertEquals(315, delay.getMaximum());
        // The delay slider tops out at 315; the value 60 set here appears in the file as period
        // 60000, that is 60 times 1000 milliseconds.
        delay.setValue(60);
        ((AbstractButton) find(pane, AbstractButton.class, "Run in debug mode")).setSelected(true);
        ((JComboBox) find(pane, JComboBox.class, null)).setSelectedItem("lab");
      }
    });
    // With lab chosen and Join Group left unselected, the expected result is a group the user
    // owns, seen as groupOwner true in the file.
    click(pane, "OK");
    String messages = monitorMessages();
    assertTrue(messages, messages.contains("Group changed to lab"));
    assertFalse(messages, messages.contains("Errors"));
    String xml = new String(Files.readAllBytes(props.toPath()), "UTF-8");
    assertTrue(xml, xml.contains("<period>60000</period>"));
    assertTrue(xml, xml.contains("<debug>true</debug>"));
    assertTrue(xml, xml.contains("<group>lab</group>"));
    assertTrue(xml, xml.contains("<groupOwner>true</groupOwner>"));
    // One reschedule shows the accepted settings reached the agent exactly once.
    assertEquals(1, reschedules);
  }

  @Test
  public void slidersReplaceStoredDelayAndRateOutOfRange() throws Exception {
    final Container pane = open();
    // Period 5000 and rate 99 are stored after the window opened, and initProperties reloads them,
    // so the sliders start from values out of their ranges; the slider values, 60000 and 8, must
    // replace them.
    PropertiesBean.setProperty("init.policies.scheduler.period", "5000");
    PropertiesBean.setProperty("init.policies.fileTransfer.rate", "99");
    onEdt(new Runnable() {
      public void run() {
        frame.propertiesFrame.initProperties();
        // The rate slider is not searched for but taken as the fourth child of the delay slider's
        // parent, so reordering that panel breaks this test.
        JSlider delay = (JSlider) find(pane, JSlider.class, null);
        delay.setValue(60);
        ((JSlider) delay.getParent().getComponent(3)).setValue(8);
      }
    });
    click(pane, "OK");
    String messages = monitorMessages();
    assertFalse(messages, messages.contains("Errors"));
    assertEquals("60000", PropertiesBean.getProperty("init.policies.scheduler.period"));
    assertEquals("8", PropertiesBean.getProperty("init.policies.fileTransfer.rate"));
  }

  @Test
  public void blockingCheckChangesTheButtonOnTheEventThread() throws Exception {
    Container pane = open();
    final Vector changes = new Vector();
    // Records each new button text with whether it changed on the event thread; the listener is
    // added before the click so both changes are caught.
    find(pane, AbstractButton.class, "Check blocking").addPropertyChangeListener("text",
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
            changes.add(e.getNewValue() + " " + SwingUtilities.isEventDispatchThread());
          }
        });
    click(pane, "Check blocking");
    for (int i = 0; i < 200 && changes.size() < 2; i++) {
      Thread.sleep(50);
    }
    // Exactly two changes, to Checking... and back, both made on the event dispatch thread.
    assertEquals(Arrays.asList("Checking... true", "Check blocking true"), changes);
  }

  @Test
  public void emptyProxyNameIsRefusedAndNothingWritten() throws Exception {
    final Container pane = open();
    byte[] before = Files.readAllBytes(props.toPath());
    onEdt(new Runnable() {
      public void run() {
        ((JSlider) find(pane, JSlider.class, null)).setValue(60);
        ((AbstractButton) find(pane, AbstractButton.class, "Use proxy to connect to DIMES server")).setSelected(true);
      }
    });
    // invokeLater lets the test thread go on while the click runs, so it can find and close the
    // error dialog the click raises; waiting on the click from here would wait on that dialog.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ((AbstractButton) find(pane, AbstractButton.class, "OK")).doClick();
      }
    });
    JDialog error = null;
    for (int i = 0; i < 200 && error == null; i++) {
      Thread.sleep(50);
      Window[] windows = Window.getWindows();
      for (int j = 0; j < windows.length; j++) {
        if (windows[j].isShowing() && windows[j] instanceof JDialog
            && "DIMES Error".equals(((JDialog) windows[j]).getTitle())) {
          error = (JDialog) windows[j];
        }
      }
    }
    assertNotNull(error);
    String message = String.valueOf(((JOptionPane) find(error, JOptionPane.class, null)).getMessage());
    final JDialog shown = error;
    onEdt(new Runnable() {
      public void run() {
        shown.dispose();
      }
    });
    assertTrue(message, message.contains("both proxy fields are necessary"));
    // A refused OK writes nothing, not even the delay set to 60, and reschedules nothing.
    assertTrue(Arrays.equals(before, Files.readAllBytes(props.toPath())));
    assertEquals(0, reschedules);
  }

  @Test
  public void refusedJoinAndWrongPasswordReachMonitorAndChangeNothing() throws Exception {
    final Container pane = open();
    byte[] before = Files.readAllBytes(props.toPath());
    onEdt(new Runnable() {
      public void run() {
        ((AbstractButton) find(pane, AbstractButton.class, "Join Group")).setSelected(true);
        ((JComboBox) find(pane, JComboBox.class, null)).setSelectedItem("nosuch");
      }
    });
    click(pane, "OK");
    String messages = monitorMessages();
    assertTrue(messages, messages.contains("No group named nosuch"));
    // A refused join leaves the file byte for byte as it was.
    assertTrue(Arrays.equals(before, Files.readAllBytes(props.toPath())));

    // The first set has an empty current password and 'one' as new and must set state.hasPswd; the
    // second gives a wrong current password and must leave the file untouched.
    setPasswords("", "one");
    assertTrue(monitorMessages().contains("Your password was saved"));
    assertEquals("true", PropertiesBean.getProperty("state.hasPswd"));
    before = Files.readAllBytes(props.toPath());
    setPasswords("wrong", "two");
    messages = monitorMessages();
    assertTrue(messages, messages.contains("Errors:\nYour password could not be saved: The current password is wrong"));
    assertTrue(Arrays.equals(before, Files.readAllBytes(props.toPath())));
  }

  /** Fills the password dialog (current, new, confirm) and presses its OK. */
  private void setPasswords(final String current, final String newPassword) throws Exception {
    final JDialog dialog = (JDialog) owned("DIMES Password");
    onEdt(new Runnable() {
      public void run() {
        // The fields are taken as children 1, 3 and 5 of the dialog's first panel, so a change in
        // that panel's layout breaks this.
        Container fields = (Container) dialog.getContentPane().getComponent(0);
        ((JPasswordField) fields.getComponent(1)).setText(current);
        ((JPasswordField) fields.getComponent(3)).setText(newPassword);
        ((JPasswordField) fields.getComponent(5)).setText(newPassword);
      }
    });
    click(dialog, "OK");
  }

  @Test
  public void blockedProtocolsAreProbedAtTheServer() throws Exception {
    // Both flags start true so the check must itself write false once the server answers.
    PropertiesBean.setProperty("init.policies.measurements.protocol.UDP.blocked", "true");
    PropertiesBean.setProperty("init.policies.measurements.protocol.ICMP.blocked", "true");
    frame.checkBlockedProtocols();
    assertTrue(frame.blockedProtocolsWereChecked());
    assertEquals("false", PropertiesBean.getProperty("init.policies.measurements.protocol.UDP.blocked"));
    assertEquals("false", PropertiesBean.getProperty("init.policies.measurements.protocol.ICMP.blocked"));

    // Binding a UDP port and closing it leaves a local port nothing listens on; pointing serverURL
    // there leaves the probe unanswered, so UDP must turn blocked.
    DatagramSocket silent = new DatagramSocket(0);
    int port = silent.getLocalPort();
    silent.close();
    PropertiesBean.setProperty("init.policies.comm.serverURL", "http://127.0.0.1:" + port + "/");
    frame.checkBlockedProtocols();
    assertEquals("true", PropertiesBean.getProperty("init.policies.measurements.protocol.UDP.blocked"));
  }
}
