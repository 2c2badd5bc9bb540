package dimes.gui.util;

import dimes.gui.AgentFrame;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JFrame;

/**
 * Helpers for the agent's windows.
 */
public class GuiUtils {

  /**
   * Places a window in the middle of the screen.
   */
  public static void centerFrame(Window aWindow) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = aWindow.getSize();
    aWindow.setLocation(Math.max(0, (screen.width - size.width) / 2),
        Math.max(0, (screen.height - size.height) / 2));
  }

  /**
   * @return the agent's main window, or null when there is none.
   */
  public static JFrame getMainFrame() {
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++) {
      if (frames[i] instanceof AgentFrame && frames[i].isDisplayable()) {
        return (JFrame) frames[i];
      }
    }
    return null;
  }

  /**
   * @param onTop whether the dialogs must show above other windows
   * @return a frame to own dialogs: the main window when it shows, else a new
   *         hidden frame.
   */
  public static JFrame getDialogFrame(boolean onTop) {
    JFrame main = getMainFrame();
    if (main != null && main.isVisible()) {
      return main;
    }
    JFrame owner = new JFrame("DIMES");
    owner.setAlwaysOnTop(onTop);
    centerFrame(owner);
    return owner;
  }
}
