package dimes;

import dimes.gui.AgentFrame;
import dimes.gui.platform.LinuxAgentFrame;
import dimes.gui.platform.WindowsAgentFrame;
import dimes.platform.PlatformDependencies;
import dimes.util.properties.PropertiesBean;

import java.awt.BorderLayout;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The entry point the launcher starts. <code>main</code> reads the settings,
 * shows a splash window while starting, creates the agent and, when
 * interactive, its main window, and returns once the agent has stopped.
 */
public class AppSplash {

  /** Whether the agent runs with a window. */
  private static boolean interactive = true;

  /** The running agent, for <code>stop()</code>. */
  private static Agent agent = null;

  /**
   * @param args args[0] is the properties file
   */
  public static void main(final String[] args) {
    if (args.length < 1) {
      System.err.println("Usage: java " + AppSplash.class.getName() + " <properties.xml>");
      return;
    }
    try {
      PropertiesBean.init(args[0]);
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }
    JWindow splash = null;
    if (interactive && isSplashShown()) {
      splash = new JWindow();
      JLabel label = new JLabel("DIMES Agent is starting...", SwingConstants.CENTER);
      splash.getContentPane().add(label, BorderLayout.CENTER);
      splash.setSize(300, 100);
      splash.setLocationRelativeTo(null);
      splash.setVisible(true);
    }
    final Agent theAgent = new Agent();
    agent = theAgent;
    final AgentFrame[] frame = new AgentFrame[1];
    if (interactive) {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            if (PlatformDependencies.os == PlatformDependencies.WINDOWS) {
              frame[0] = new WindowsAgentFrame(args, theAgent);
            } else {
              frame[0] = new LinuxAgentFrame(args, theAgent);
            }
          }
        });
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    if (splash != null) {
      splash.dispose();
    }
    theAgent.start();
    try {
      theAgent.waitForStop();
    } catch (InterruptedException e) {
      theAgent.stop(false);
    }
    if (frame[0] != null) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          frame[0].dispose();
        }
      });
    }
    agent = null;
  }

  /**
   * Stops the running agent without restart.
   */
  public static void stop() {
    Agent theAgent = agent;
    if (theAgent != null) {
      theAgent.stop(false);
    }
  }

  /**
   * Makes the next <code>main</code> run with no window at all.
   */
  public static void setNonInteractive() {
    interactive = false;
  }

  private static boolean isSplashShown() {
    try {
      return Boolean.valueOf(PropertiesBean.getProperty("init.policies.gui.showSplash")).booleanValue();
    } catch (PropertiesBean.NoSuchPropertyException e) {
      return true;
    }
  }
}
