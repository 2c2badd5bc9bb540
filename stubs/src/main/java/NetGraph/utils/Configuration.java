package NetGraph.utils;

import java.util.Hashtable;

/**
 * Stand-in for the graph display library's settings: named integer values such as
 * <code>node.label</code>.
 */
public class Configuration {

	private Hashtable values = new Hashtable();

	public void put(String key, int value) {
		values.put(key, Integer.valueOf(value));
	}

	/**
	 * The value stored under key, or def when none is.
	 */
	public int getInt(String key, int def) {
		Integer value = (Integer) values.get(key);
		return value == null ? def : value.intValue();
	}
}
