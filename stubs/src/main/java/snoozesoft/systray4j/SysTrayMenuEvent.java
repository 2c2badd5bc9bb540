/*
 * Stand-in for the systray4j tray library: an event from a tray menu item or
 * the tray icon, carrying the item's action command.
 */
package snoozesoft.systray4j;

import java.util.EventObject;

public class SysTrayMenuEvent extends EventObject {

    private String actionCommand;

    public SysTrayMenuEvent(Object source, String actionCommand) {
        super(source);
        this.actionCommand = actionCommand;
    }

    public String getActionCommand() {
        return actionCommand;
    }
}
