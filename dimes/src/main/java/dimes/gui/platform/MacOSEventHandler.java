package dimes.gui.platform;

import java.awt.Desktop;
import java.awt.desktop.AppReopenedEvent;
import java.awt.desktop.AppReopenedListener;

/**
 * Mac OS handling for the main window, loaded by name by
 * <code>LinuxAgentFrame</code>: shows the frame, and shows it again when the
 * application is reopened.
 */
public class MacOSEventHandler {

  public MacOSEventHandler(final LinuxAgentFrame aFrame) {
    if (Desktop.isDesktopSupported()
        && Desktop.getDesktop().isSupported(Desktop.Action.APP_EVENT_REOPENED)) {
      Desktop.getDesktop().addAppEventListener(new AppReopenedListener() {
        public void appReopened(AppReopenedEvent e) {
          aFrame.reOpen();
        }
      });
    }
    aFrame.reOpen();
  }
}
