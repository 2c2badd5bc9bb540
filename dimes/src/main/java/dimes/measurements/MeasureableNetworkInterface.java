package dimes.measurements;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * A network interface as listed in the Settings pane, where the stored choice is
 * matched by device name. The shared default entry wraps no interface and is
 * named "default".
 */
public class MeasureableNetworkInterface {

	private static final MeasureableNetworkInterface defaultInterface = new MeasureableNetworkInterface(null);

	private final NetworkInterface networkInterface;

	public MeasureableNetworkInterface(NetworkInterface networkInterface) {
		this.networkInterface = networkInterface;
	}

	/**
	 * The shared entry that leaves the choice of interface to the system.
	 */
	public static MeasureableNetworkInterface getDefultNetworkInterface() {
		return defaultInterface;
	}

	/**
	 * The interface's device name, e.g. eth0; "default" for the default entry.
	 */
	public String getDeviceName() {
		if (networkInterface == null)
			return "default";
		return networkInterface.getName();
	}

	/**
	 * The display name followed by the interface's addresses, e.g.
	 * "eth0 (192.0.2.5)".
	 */
	public String toString() {
		if (networkInterface == null)
			return "default";
		StringBuffer buffer = new StringBuffer(networkInterface.getDisplayName());
		String separator = " (";
		for (Enumeration addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements();) {
			buffer.append(separator).append(((InetAddress) addresses.nextElement()).getHostAddress());
			separator = ", ";
		}
		if (separator.equals(", "))
			buffer.append(')');
		return buffer.toString();
	}
}
