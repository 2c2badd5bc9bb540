package dimes.gui;

import dimes.gui.util.GuiUtils;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JWindow;

/**
 * A small window that shows a message for a while, then closes.
 */
public class PopUpWindow {

  /**
   * Shows the component for the given time, then closes; returns when closed.
   *
   * @param aMessage what to show
   * @param seconds how long
   */
  public void showMessage(JComponent aMessage, int seconds) {
    JWindow window = null;
    if (!GraphicsEnvironment.isHeadless()) {
      window = new JWindow();
      aMessage.setBorder(BorderFactory.createEtchedBorder());
      window.getContentPane().add(aMessage, BorderLayout.CENTER);
      window.setSize(aMessage.getSize().width > 0 ? aMessage.getSize() : aMessage.getPreferredSize());
      GuiUtils.centerFrame(window);
      window.setAlwaysOnTop(true);
      window.setVisible(true);
    }
    try {
      Thread.sleep(seconds * 1000L);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    if (window != null) {
      window.dispose();
    }
  }
}
