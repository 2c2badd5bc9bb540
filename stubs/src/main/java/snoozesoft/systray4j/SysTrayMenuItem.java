/*
 * Stand-in for the systray4j tray library: a tray menu item holding its
 * label, action command and enabled state. There is no native tray here;
 * fireMenuItemSelected() does what a user's click on the item would.
 */
package snoozesoft.systray4j;

import java.util.Vector;

public class SysTrayMenuItem {

    private String label;

    private String actionCommand;

    private boolean enabled = true;

    private Vector listeners = new Vector();

    public SysTrayMenuItem(String label, String actionCommand) {
        this.label = label;
        this.actionCommand = actionCommand;
    }

    public String getLabel() {
        return label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addSysTrayMenuListener(SysTrayMenuListener listener) {
        listeners.add(listener);
    }

    public void removeSysTrayMenuListener(SysTrayMenuListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that the item was selected; a disabled item does
     * nothing.
     */
    public void fireMenuItemSelected() {
        if (!enabled) {
            return;
        }
        SysTrayMenuEvent event = new SysTrayMenuEvent(this, actionCommand);
        Object[] current = listeners.toArray();
        for (int i = 0; i < current.length; i++) {
            ((SysTrayMenuListener) current[i]).menuItemSelected(event);
        }
    }
}
