/*
 * Stand-in for the systray4j tray library: the tray menu of an icon, with
 * its items in order and separators between them (held as null). Showing or
 * hiding the icon is only remembered; there is no native tray here.
 */
package snoozesoft.systray4j;

import java.util.Vector;

public class SysTrayMenu {

    private static Vector menus = new Vector();

    private SysTrayMenuIcon icon;

    private String toolTip;

    private Vector items = new Vector();

    private boolean iconVisible = true;

    public SysTrayMenu(SysTrayMenuIcon icon, String toolTip) {
        this.icon = icon;
        this.toolTip = toolTip;
        menus.add(this);
    }

    public void addItem(SysTrayMenuItem item) {
        items.add(item);
    }

    public void addSeparator() {
        items.add(null);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * @return the item at the index, or null for a separator.
     */
    public SysTrayMenuItem getItemAt(int index) {
        return (SysTrayMenuItem) items.get(index);
    }

    /**
     * @return the first item with the label, or null.
     */
    public SysTrayMenuItem getItem(String label) {
        for (int i = 0; i < items.size(); i++) {
            SysTrayMenuItem item = (SysTrayMenuItem) items.get(i);
            if (item != null && item.getLabel().equals(label)) {
                return item;
            }
        }
        return null;
    }

    public void showIcon() {
        iconVisible = true;
    }

    public void hideIcon() {
        iconVisible = false;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }

    /**
     * Removes every menu's icon from the tray.
     */
    public static void dispose() {
        for (int i = 0; i < menus.size(); i++) {
            ((SysTrayMenu) menus.get(i)).hideIcon();
        }
        menus.clear();
    }
}
