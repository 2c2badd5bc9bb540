package dimes.gui;

import dimes.Agent;
import dimes.gui.util.GuiUtils;
import dimes.util.logging.Loggers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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

  protected StatisticsPanel statisticsPanel;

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
    stateTimer.stop();
    agent.stop(restart);
    dispose();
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
