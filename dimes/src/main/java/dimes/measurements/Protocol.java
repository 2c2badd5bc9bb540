package dimes.measurements;

import dimes.util.properties.PropertiesBean;

/**
 * The protocols measurements can use, by id: 1 is ICMP, 2 is UDP.
 */
public class Protocol {

	private static final String[] NAMES = {"Unknown", "ICMP", "UDP"};

	/**
	 * The name of a protocol id; "Unknown" for an id that is neither ICMP nor UDP.
	 */
	public static String getName(int protocol) {
		if (protocol < 1 || protocol >= NAMES.length)
			return NAMES[0];
		return NAMES[protocol];
	}

	/**
	 * The id of the protocol named by "init.policies.measurements.protocol.default",
	 * or 0 (neither ICMP nor UDP) when the property is missing or names no known protocol.
	 */
	public static int getDefault() {
		String name;
		try {
			name = PropertiesBean.getProperty("init.policies.measurements.protocol.default");
		} catch (PropertiesBean.NoSuchPropertyException e) {
			return 0;
		}
		for (int i = 1; i < NAMES.length; i++) {
			if (NAMES[i].equals(name))
				return i;
		}
		return 0;
	}
}
