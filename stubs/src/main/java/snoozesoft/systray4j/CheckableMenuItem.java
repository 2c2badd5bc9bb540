/*
 * Stand-in for the systray4j tray library: a tray menu item with a check
 * mark. Selecting it toggles the mark before the listeners are told.
 */
package snoozesoft.systray4j;

public class CheckableMenuItem extends SysTrayMenuItem {

    private boolean state = false;

    public CheckableMenuItem(String label, String actionCommand) {
        super(label, actionCommand);
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }

    public void fireMenuItemSelected() {
        if (isEnabled()) {
            state = !state;
        }
        super.fireMenuItemSelected();
    }
}
