package dimes.gui.platform;

import dimes.Agent;
import dimes.gui.AgentFrame;
import dimes.platform.PlatformDependencies;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;

/**
 * An agent frame that fits the Linux platform
 */

public class LinuxAgentFrame extends AgentFrame {

  public LinuxAgentFrame(String args[], Agent agent) {
    super(args, agent);
    if (PlatformDependencies.os == PlatformDependencies.MAC_OS) {
      try {
          // Loading the handler by name keeps this class free of a direct reference to
          // MacOSEventHandler, so that class is needed only on Mac OS.
          Class macOShandlerClass = 
              getClass().getClassLoader().loadClass("dimes.gui.platform.MacOSEventHandler");
          getClass().getClassLoader().loadClass("dimes.gui.platform.MacOSEventHandler");
          
          // The handler must have a public constructor taking a LinuxAgentFrame; any failure is
          // only printed, and reOpen is not called on this path.
          Constructor constructor = macOShandlerClass.getConstructor(new Class[] {LinuxAgentFrame.class});

          constructor.newInstance(new Object[] {this});
          
      } catch (Exception e) {
          e.printStackTrace();
      }
  } else {
      reOpen();
  }    
}
  
  public void reOpen() {
      setVisible(true);
      graph.setHidden(false);
      graph.centerLocalhost();
      graph.repaint();
      this.toFront();
  }

    /**
     * A handled event returns without reaching super. Closing stops the agent without restart.
     * Outside Mac OS, losing focus iconifies the frame and hides the graph.
     */
    protected void processWindowEvent(WindowEvent e) {
        System.out.println("Invoked event:" + e);
        if (PlatformDependencies.os == PlatformDependencies.MAC_OS) {
            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                StopButton_actionPerformed(null, false);
                return;
            } else if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
                graph.setHidden(false);
                return;
            }
        } else {
            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                StopButton_actionPerformed(null, false);
                return;
            } else if (e.getID() == WindowEvent.WINDOW_DEACTIVATED) {
                this.setState(Frame.ICONIFIED);
                graph.setHidden(true);
                return;
            } else if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
                graph.setHidden(false);
                return;
            }
        }
        System.out.println("Invoking agentFrame processWindowEvent...");
        super.processWindowEvent(e);
    }
            
  
  /**
   * Adds only entry and exit trace logging around the inherited stop.
   */
  public void StopButton_actionPerformed(ActionEvent e, boolean restart) {
    logger.entering(getClass().getName(), "StopButton_actionPerformed");
    super.StopButton_actionPerformed(e, restart);
    logger.exiting(getClass().getName(), "StopButton_actionPerformed");
  }
  
}
