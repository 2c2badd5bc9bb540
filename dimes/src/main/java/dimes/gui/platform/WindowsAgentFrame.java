package dimes.gui.platform;

import dimes.Agent;
import dimes.gui.AgentFrame;
import dimes.util.ResourceManager;
import dimes.util.properties.PropertiesBean;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.URL;

import snoozesoft.systray4j.CheckableMenuItem;
import snoozesoft.systray4j.SysTrayMenu;
import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuIcon;
import snoozesoft.systray4j.SysTrayMenuItem;
import snoozesoft.systray4j.SysTrayMenuListener;

/**
 * An agent frame that fits the Windows platform
 */

public class WindowsAgentFrame extends AgentFrame implements SysTrayMenuListener {

  private static final String EXIT_LABEL = "Exit";
  private static final String OPEN_AGENT_LABEL = "Open DIMES Agent";
  private static final String ABOUT_LABEL = "About...";
  private static final String SHOW_SPLASH_LABEL =
          "Show splash screen when starting agent";
  private static final String DEBUG_LABEL =
          "Run in debug mode";

  /**
   * The icon is static, so it is shared by every instance and replaced each time jbInit runs.
   */
  private static SysTrayMenuIcon icon = null;
  SysTrayMenu menu;

  public WindowsAgentFrame(String args[], Agent agent) {
    super(args, agent);
  }

  /**
   * Initializes all gui components including a systray menu
   */
  protected void jbInit() throws Exception {
    // The icon must exist before createSysTrayMenu, because the SysTrayMenu constructor takes it.
    URL systrayIconURL =
            ResourceManager.class.getClassLoader().getResource(ResourceManager.DIMESICON_ICO_RSRC);
    icon = new SysTrayMenuIcon(systrayIconURL);
    createSysTrayMenu();
    icon.addSysTrayMenuListener(this);

    super.jbInit();
    // The menu is created with its icon hidden; it is shown only once super.jbInit has built the
    // rest of the GUI.
    menu.showIcon(); // show icon after gui is created

  }

  /**
   * Creates the systray menu
   */
  void createSysTrayMenu() {
    final SysTrayMenuItem itemExit = new SysTrayMenuItem(EXIT_LABEL, "exit");
    itemExit.addSysTrayMenuListener(this);
    final SysTrayMenuItem itemOpen = new SysTrayMenuItem(OPEN_AGENT_LABEL, "open");
    itemOpen.addSysTrayMenuListener(this);
    final SysTrayMenuItem itemAbout = new SysTrayMenuItem(ABOUT_LABEL, "about");
    itemAbout.addSysTrayMenuListener(this);
    final CheckableMenuItem splashSettings =
            new CheckableMenuItem(SHOW_SPLASH_LABEL, "showSplash");
    boolean show;
    try {
      // showSplash defaults to true when the property is missing or invalid.
      String showTxt =
              PropertiesBean.getProperty("init.policies.gui.showSplash");
      if (PropertiesBean.isValidValue(showTxt)) {
        show = Boolean.valueOf(showTxt).booleanValue();
      } else {
        show = true;
      }
    } catch (PropertiesBean.NoSuchPropertyException e) {
      logger.fine(e.toString());
      show = true;
    }
    splashSettings.setState(show);
    splashSettings.addSysTrayMenuListener(this);

    final CheckableMenuItem debugSettings =
            new CheckableMenuItem(DEBUG_LABEL, "debugMode");
    boolean debug;
    try {
      // debug is true only for the text "true" in any case; a missing property or any other text
      // gives false.
      debug =
              Boolean.valueOf(PropertiesBean.getProperty("state.debug")).
              booleanValue();
    } catch (PropertiesBean.NoSuchPropertyException e) {
      logger.fine(e.toString());
      debug = false;
    }
    debugSettings.setState(debug);
    debugSettings.addSysTrayMenuListener(this);

    menu = new SysTrayMenu(icon, tooltip);
    menu.hideIcon(); // hide icon until gui is created
    // Items are added in this order: Exit, Open, separator, debug, separator, splash, About.
    menu.addItem(itemExit);
    menu.addItem(itemOpen);
    menu.addSeparator();
    menu.addItem(debugSettings);
    menu.addSeparator();
    menu.addItem(splashSettings);
    menu.addItem(itemAbout);
  }

  public CheckableMenuItem getDebugSysTrayItem() {
    // Items are looked up by label, so labels must stay unique, and the cast holds only while this
    // label belongs to a CheckableMenuItem.
    return ((CheckableMenuItem) menu.getItem(DEBUG_LABEL));
  }

  public CheckableMenuItem getSplashSysTrayItem() {
    return ((CheckableMenuItem) menu.getItem(SHOW_SPLASH_LABEL));
  }

  /**
   * Removes all listeners belonging to the menu hierarchy
   */
  private void disposeSysTrayMenu() {
    icon.removeSysTrayMenuListener(this);
    int itemNum = menu.getItemCount();
    SysTrayMenuItem anItem;
    for (int i = 0; i < itemNum; i++) {
      anItem = menu.getItemAt(i);
      if (anItem != null) {
        anItem.removeSysTrayMenuListener(this);
      }
    }
  }

  /**
   * Handles window event. Closing the window iconyfies it
   * @param e
   */
  protected void processWindowEvent(WindowEvent e) {

    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // The state is saved so iconLeftClicked can restore it, such as maximized, when reopening.
      frameState = this.getState(); // remember last frame state
      this.setState(Frame.ICONIFIED); // iconyfy
      setVisible(false);
      graph.setHidden(true);
      menu.showIcon();
    } else {
      super.processWindowEvent(e);
    }
  }

  /**
   * Removes the systray menu listeners and hides the icon; the systray menu
   * itself is disposed only if <code>restart</code> is false
   */
  public void StopButton_actionPerformed(final ActionEvent e,
                                         boolean restart) {
    logger.entering(getClass().getName(), "StopButton_actionPerformed");
    // Listeners are removed and the icon hidden in every case; SysTrayMenu.dispose runs only when
    // not restarting.
    disposeSysTrayMenu();
    menu.hideIcon();
    if (!restart) {
      SysTrayMenu.dispose();
    }
    super.StopButton_actionPerformed(e, restart);
    logger.exiting(getClass().getName(), "StopButton_actionPerformed");
  }

  /**
   * Handles selection of a sub menu item in the systray menu.
   * @param e
   */
  public void menuItemSelected(final SysTrayMenuEvent e) {
    // While registering, only Exit responds, and it ends the JVM directly instead of running
    // stopAction.
    if (isRegistering) { // user must register before using sys tray menu
      if (e.getActionCommand().equals("exit")) {
        System.exit(0);
      }
      return;
    }
    if (e.getActionCommand().equals("exit")) {
      stopAction.actionPerformed(null);
    } else if (e.getActionCommand().equals("open")) {
      // Open is handled the same way as a left click on the icon.
      iconLeftClicked(new SysTrayMenuEvent(this, e.getActionCommand()));
    } else if (e.getActionCommand().equals("about")) {
      aboutAction.actionPerformed(null);
    }
  }

  /**
   * Handles left click on the systray icon
   * @param e
   */
  public void iconLeftClicked(final SysTrayMenuEvent e) {
    if (isRegistering) { // user must register before opening agent's main frame
      return;
    }
    // The tray icon is hidden while the frame is showing, and shown again by processWindowEvent on
    // close.
    this.setState(frameState);
    this.show();
    graph.setHidden(false);
    graph.centerLocalhost();
    graph.repaint();
    menu.hideIcon();
    this.toFront();
  }

  /**
   * Handles double left click on the systray icon
   * @param e
   */
  public void iconLeftDoubleClicked(final SysTrayMenuEvent e) {
    iconLeftClicked(e);
  }

  /**
   * Disables/Enables the agent's exit option
   * @param allow if allow enables, otherwise disables
   */
  public synchronized void allowExit(boolean allow) {
    if (allow) {
      menu.getItem(EXIT_LABEL).setEnabled(true);
    } else {
      menu.getItem(EXIT_LABEL).setEnabled(false);
    }
  }
}
