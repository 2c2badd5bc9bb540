/*
 * Stand-in for the systray4j tray library: the tray icon, made from an icon
 * file. There is no native tray here; fireIconLeftClicked() and
 * fireIconLeftDoubleClicked() do what a user's clicks on the icon would.
 */
package snoozesoft.systray4j;

import java.net.URL;
import java.util.Vector;

public class SysTrayMenuIcon {

    private URL iconURL;

    private Vector listeners = new Vector();

    public SysTrayMenuIcon(URL iconURL) {
        this.iconURL = iconURL;
    }

    public void addSysTrayMenuListener(SysTrayMenuListener listener) {
        listeners.add(listener);
    }

    public void removeSysTrayMenuListener(SysTrayMenuListener listener) {
        listeners.remove(listener);
    }

    public void fireIconLeftClicked() {
        Object[] current = listeners.toArray();
        for (int i = 0; i < current.length; i++) {
            ((SysTrayMenuListener) current[i]).iconLeftClicked(new SysTrayMenuEvent(this, "left"));
        }
    }

    public void fireIconLeftDoubleClicked() {
        Object[] current = listeners.toArray();
        for (int i = 0; i < current.length; i++) {
            ((SysTrayMenuListener) current[i]).iconLeftDoubleClicked(new SysTrayMenuEvent(this, "double"));
        }
    }
}
