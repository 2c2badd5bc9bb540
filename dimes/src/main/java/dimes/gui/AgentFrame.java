package dimes.gui;

import dimes.Agent;
import dimes.comm2server.StandardCommunicator;
import dimes.gui.properties.Messages;
import dimes.gui.properties.PropertiesFrame;
import dimes.gui.registration.UpdateDetailsParentFrame;
import dimes.gui.registration.UpdateMonitorDialog;
import dimes.gui.util.GuiUtils;
import dimes.gui.util.SwingWorker;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import NetGraph.graph.GraphDisplay;
import NetGraph.graph.GraphicContext;
import snoozesoft.systray4j.CheckableMenuItem;

/**
 * The agent's main window: the graph of measured hops, a panel with the
 * agent's state, and Stop and About buttons. The platform frames extend it.
 */
public class AgentFrame extends JFrame {

  protected Agent agent;

  protected String[] args;

  protected Logger logger;

  /** The graph of hops, drawn in the middle of the window. */
  protected GraphDisplay graph;

  /** The state the frame had before it was last hidden. */
  protected int frameState = Frame.NORMAL;

  protected String tooltip = "DIMES Agent";

  /** While true, the user must register before using the agent. */
  protected boolean isRegistering = false;

  /** Stops the agent and closes the window. */
  protected Action stopAction;

  /** Shows what this program is. */
  protected Action aboutAction;

  /** Shows the properties window. */
  protected Action propertiesAction;

  /** The properties window, made with this window and hidden until shown. */
  protected PropertiesFrame propertiesFrame = null;

  protected StatisticsPanel statisticsPanel;

  /** Milliseconds to wait for the server's answers. */
  private static final int SERVER_TIMEOUT = 10000;

  /** Milliseconds to wait for the server host to answer a protocol probe. */
  private static final int PROBE_TIMEOUT = 3000;

  /** Whether checkBlockedProtocols ran since start. */
  private boolean blockedProtocolsChecked = false;

  private String shownState = null;

  private Timer stateTimer;

  public AgentFrame(String[] args, Agent agent) {
    this.args = args;
    this.agent = agent;
    logger = Loggers.getLogger(getClass());
    stopAction = new AbstractAction("Stop") {
      public void actionPerformed(ActionEvent e) {
        StopButton_actionPerformed(e, false);
      }
    };
    propertiesAction = new AbstractAction("Properties") {
      public void actionPerformed(ActionEvent e) {
        showPropertiesFrame();
      }
    };
    aboutAction = new AbstractAction("About") {
      public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(AgentFrame.this,
            "DIMES Agent - network measurements from your computer.",
            "About DIMES", JOptionPane.INFORMATION_MESSAGE);
      }
    };
    try {
      jbInit();
    } catch (Exception e) {
      logger.severe("Could not build the main window: " + e);
    }
  }

  /**
   * Builds the window's components.
   */
  protected void jbInit() throws Exception {
    setTitle(tooltip);
    GraphPanel graphPanel = new GraphPanel();
    graph = new GraphDisplay(graphPanel, null, true);
    try {
      graph.addEdge(null, InetAddress.getLocalHost(), 0, null);
    } catch (Exception e) {
      logger.fine("Local host not shown: " + e);
    }
    graph.centerLocalhost();
    graph.start();

    statisticsPanel = new StatisticsPanel();
    statisticsPanel.jbInit();
    JPanel buttons = new JPanel();
    buttons.add(new JButton(propertiesAction));
    buttons.add(new JButton(stopAction));
    buttons.add(new JButton(aboutAction));
    JPanel south = new JPanel(new BorderLayout());
    south.add(statisticsPanel, BorderLayout.CENTER);
    south.add(buttons, BorderLayout.EAST);

    getContentPane().add(graphPanel, BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    setSize(640, 480);
    GuiUtils.centerFrame(this);

    stateTimer = new Timer(500, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refreshState();
      }
    });
    stateTimer.start();
    refreshState();

    // made now, so its settings pane listens to the tray's debug and splash switches from the start
    propertiesFrame = new PropertiesFrame(this, getIconImage());
    propertiesFrame.pack();
  }

  /**
   * Shows the agent's state when it changed.
   */
  private void refreshState() {
    String state = agent.getState();
    if (!state.equals(shownState)) {
      shownState = state;
      statisticsPanel.refreshPanelText("<html><body>Agent is <b>" + state + "</b></body></html>");
    }
  }

  /**
   * Stops the agent and closes the window.
   *
   * @param restart whether the launcher should launch the agent again
   */
  public void StopButton_actionPerformed(ActionEvent e, boolean restart) {
    agent.stop(restart);
    dispose();
  }

  /**
   * Stops the state timer and closes this window and the properties window,
   * so that nothing keeps the program running after the agent stopped.
   */
  public void dispose() {
    stateTimer.stop();
    if (propertiesFrame != null) {
      propertiesFrame.dispose();
    }
    super.dispose();
  }

  /**
   * Shows the properties window.
   */
  protected void showPropertiesFrame() {
    GuiUtils.centerFrame(propertiesFrame);
    propertiesFrame.setVisible(true);
    propertiesFrame.toFront();
  }

  /**
   * Runs the agent's periodic work at the period now set
   * (<code>init.policies.scheduler.period</code>).
   */
  public void changeMeasurementRate() {
    agent.reschedule();
  }

  /**
   * @return whether checkBlockedProtocols ran since start.
   */
  public boolean blockedProtocolsWereChecked() {
    return blockedProtocolsChecked;
  }

  /**
   * Probes the server's host with ICMP (an echo request, as
   * <code>InetAddress.isReachable</code> sends) and UDP (a datagram to the
   * server's port, which must come back) and stores whether each is blocked.
   */
  public void checkBlockedProtocols() {
    try {
      URL server = new URL(PropertiesBean.getProperty("init.policies.comm.serverURL").trim());
      InetAddress host = InetAddress.getByName(server.getHost());
      int port = server.getPort() == -1 ? server.getDefaultPort() : server.getPort();
      boolean icmpBlocked = !host.isReachable(PROBE_TIMEOUT);
      boolean udpBlocked = !isEchoed(host, port);
      PropertiesBean.setProperty("init.policies.measurements.protocol.ICMP.blocked", Boolean.toString(icmpBlocked));
      PropertiesBean.setProperty("init.policies.measurements.protocol.UDP.blocked", Boolean.toString(udpBlocked));
      logger.info("Blocked protocols: ICMP " + icmpBlocked + ", UDP " + udpBlocked);
    } catch (Exception e) {
      logger.warning("Could not check the blocked protocols: " + e);
    }
    blockedProtocolsChecked = true;
  }

  /**
   * @return whether a datagram sent to host and port comes back unchanged.
   */
  private boolean isEchoed(InetAddress host, int port) throws IOException {
    DatagramSocket socket = new DatagramSocket();
    try {
      socket.connect(host, port);
      socket.setSoTimeout(PROBE_TIMEOUT);
      byte[] probe = ("DIMES probe " + System.nanoTime()).getBytes("UTF-8");
      socket.send(new DatagramPacket(probe, probe.length));
      DatagramPacket echo = new DatagramPacket(new byte[probe.length + 1], probe.length + 1);
      socket.receive(echo);
      return Arrays.equals(probe, Arrays.copyOf(echo.getData(), echo.getLength()));
    } catch (IOException e) {
      // no answer in time, or the port is unreachable
      return false;
    } finally {
      socket.close();
    }
  }

  /**
   * Turns debug logging on or off.
   */
  public void debugMode(boolean debug) {
    Level level = debug ? Level.FINE : Level.INFO;
    Loggers.getLogger().setLevel(level);
    Handler[] handlers = Logger.getLogger("").getHandlers();
    for (int i = 0; i < handlers.length; i++) {
      handlers[i].setLevel(level);
    }
    logger.info("Debug mode " + (debug ? "on" : "off"));
  }

  /**
   * Sends the user and group details of aDetails (null when only local
   * settings changed) to the server off the event thread, and hands the
   * outcome, with the panes' messages, to the frame's returnUpdateState.
   */
  public void applyDetails(final UpdateDetailsParentFrame aFrame, UpdateMonitorDialog aDialog,
      final UpdateDetailsStatus aDetails, final Vector aSuccMsgs, final Vector aFailMsgs) {
    new SwingWorker() {
      public Object construct() {
        UpdateDetailsStatus status = aDetails == null ? new UpdateDetailsStatus() : aDetails;
        status.errorMessages.addAll(aFailMsgs);
        status.successMessages.addAll(aSuccMsgs);
        if (aDetails != null) {
          sendDetails(status);
        }
        status.hasPassword = getStoredHasPassword();
        handBack(aFrame, status);
        return null;
      }
    }.start();
  }

  /**
   * Creates (when the user has none) or changes the user's password on the
   * server off the event thread, and hands the outcome to the frame's
   * returnUpdateState.
   */
  public void applyPasswordChange(final UpdateDetailsParentFrame aFrame, UpdateMonitorDialog aDialog,
      final String aCurrentPassword, final String aNewPassword) {
    new SwingWorker() {
      public Object construct() {
        UpdateDetailsStatus status = new UpdateDetailsStatus();
        status.hasPassword = getStoredHasPassword();
        try {
          Hashtable answers = exchange("password", "user=" + getUserName() + "\ncurrent="
              + aCurrentPassword + "\nnew=" + aNewPassword + "\n");
          String error = getError(answers, "password");
          if (error == null) {
            status.hasPassword = "true";
            status.successMessages.add("Your password was saved.");
          } else {
            status.errorMessages.add("Your password could not be saved: " + error);
          }
        } catch (Exception e) {
          status.errorMessages.add("Could not reach the server: " + e.getMessage());
        }
        handBack(aFrame, status);
        return null;
      }
    }.start();
  }

  /**
   * Sends the details to the server and keeps in aStatus only what it
   * accepted, adding a message for each.
   */
  private void sendDetails(UpdateDetailsStatus aStatus) {
    StringBuffer request = new StringBuffer("user=").append(getUserName()).append("\n");
    if (aStatus.groupName != null) {
      aStatus.groupName = aStatus.groupName.trim();
      request.append("groupAction=").append(aStatus.groupAction).append("\n");
      request.append("group=").append(aStatus.groupName).append("\n");
    }
    if (aStatus.email != null) {
      request.append("email=").append(aStatus.email).append("\n");
    }
    if (aStatus.autoUpdate != null) {
      request.append("autoUpdate=").append(aStatus.autoUpdate).append("\n");
    }
    Hashtable answers;
    try {
      answers = exchange("details", request.toString());
    } catch (Exception e) {
      aStatus.errorMessages.add("Could not send your details to the server: " + e.getMessage());
      aStatus.groupName = null;
      aStatus.email = null;
      aStatus.autoUpdate = null;
      return;
    }
    if (aStatus.groupName != null) {
      String error = getError(answers, "group");
      String shown = aStatus.groupName.length() == 0 ? "no group" : aStatus.groupName;
      if (error == null) {
        aStatus.groupOwner = Boolean.toString(answers.get("group").equals("OK owner"));
        aStatus.successMessages.add(Messages.getChangeSuccessMsg("Group", shown));
      } else {
        aStatus.errorMessages.add(Messages.getChangeFailureMsg("Group", shown, error));
        aStatus.groupName = null;
      }
    }
    if (aStatus.email != null) {
      String error = getError(answers, "email");
      if (error == null) {
        aStatus.successMessages.add(Messages.getChangeSuccessMsg("Email", aStatus.email));
      } else {
        aStatus.errorMessages.add(Messages.getChangeFailureMsg("Email", aStatus.email, error));
        aStatus.email = null;
      }
    }
    if (aStatus.autoUpdate != null) {
      String error = getError(answers, "autoUpdate");
      if (error == null) {
        aStatus.successMessages.add(Messages.getChangeSuccessMsg("Automatic update", aStatus.autoUpdate));
      } else {
        aStatus.errorMessages.add(Messages.getChangeFailureMsg("Automatic update", aStatus.autoUpdate, error));
        aStatus.autoUpdate = null;
      }
    }
  }

  /**
   * Posts the request to serverURL + aPage.
   *
   * @return the answer's lines "key OK ..." and "key ERROR message", by key.
   */
  private Hashtable exchange(String aPage, String aRequest) throws Exception {
    String url = PropertiesBean.getProperty("init.policies.comm.serverURL").trim() + aPage;
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    new StandardCommunicator(url, SERVER_TIMEOUT).exchangeFiles(new StringReader(aRequest), reply);
    Hashtable answers = new Hashtable();
    BufferedReader lines = new BufferedReader(new StringReader(reply.toString("UTF-8")));
    String line;
    while ((line = lines.readLine()) != null) {
      int space = line.indexOf(' ');
      if (space > 0) {
        answers.put(line.substring(0, space), line.substring(space + 1).trim());
      }
    }
    return answers;
  }

  /**
   * @return null when the server accepted key, else its error message.
   */
  private static String getError(Hashtable answers, String key) {
    String answer = (String) answers.get(key);
    if (answer == null) {
      return "the server did not answer";
    }
    if (answer.equals("OK") || answer.startsWith("OK ")) {
      return null;
    }
    return answer.startsWith("ERROR ") ? answer.substring("ERROR ".length()) : answer;
  }

  private void handBack(final UpdateDetailsParentFrame aFrame, final UpdateDetailsStatus aStatus) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        aFrame.returnUpdateState(aStatus);
      }
    });
  }

  private static String getUserName() {
    try {
      return PropertiesBean.getProperty("userName").trim();
    } catch (PropertiesBean.NoSuchPropertyException e) {
      return "";
    }
  }

  /**
   * @return "true" when the properties say the user has a password, else null.
   */
  private static String getStoredHasPassword() {
    try {
      return Boolean.valueOf(PropertiesBean.getProperty("state.hasPswd")).booleanValue() ? "true" : null;
    } catch (PropertiesBean.NoSuchPropertyException e) {
      return null;
    }
  }

  /**
   * Writes what the server accepted: group and groupOwner, email, automatic
   * update and whether the user has a password.
   *
   * @return whether the properties file was written.
   */
  public boolean writeUpdatedDetails(UpdateDetailsStatus aStatus) {
    try {
      if (aStatus.groupName != null) {
        PropertiesBean.setProperty("group", aStatus.groupName);
        PropertiesBean.setProperty("groupOwner", aStatus.groupOwner == null ? "false" : aStatus.groupOwner);
      }
      if (aStatus.email != null) {
        PropertiesBean.setProperty("email", aStatus.email);
      }
      if (aStatus.autoUpdate != null) {
        PropertiesBean.setProperty("init.policies.automaticUpdate", aStatus.autoUpdate);
      }
      if (aStatus.hasPassword != null) {
        PropertiesBean.setProperty("state.hasPswd", "true");
      }
      return true;
    } catch (IOException e) {
      logger.warning("Could not write the details: " + e);
      return false;
    }
  }

  /**
   * @return the tray menu's debug item; this frame has no tray menu.
   */
  public CheckableMenuItem getDebugSysTrayItem() {
    return null;
  }

  /**
   * @return the tray menu's splash item; this frame has no tray menu.
   */
  public CheckableMenuItem getSplashSysTrayItem() {
    return null;
  }

  /**
   * The component the graph draws on.
   */
  private class GraphPanel extends JPanel implements GraphicContext {

    GraphPanel() {
      setPreferredSize(new Dimension(640, 400));
    }

    protected void paintComponent(Graphics g) {
      graph.paint(g);
    }

    public void removeMouseListeners() {
    }

    public java.awt.FontMetrics getFontMetrics() {
      return getFontMetrics(getFont());
    }

    public void jbInit() {
    }

    public void saveGraph() {
    }
  }
}
