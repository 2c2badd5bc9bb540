/*
 * Stand-in for the systray4j tray library: the listener of tray menu items
 * and of the tray icon.
 */
package snoozesoft.systray4j;

public interface SysTrayMenuListener {

    public void menuItemSelected(SysTrayMenuEvent e);

    public void iconLeftClicked(SysTrayMenuEvent e);

    public void iconLeftDoubleClicked(SysTrayMenuEvent e);
}
