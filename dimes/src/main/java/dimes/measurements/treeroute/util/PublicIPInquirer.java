package dimes.measurements.treeroute.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Finds the addresses this machine is known by.
 */
public class PublicIPInquirer {

	/**
	 * This machine's address as text, or the loopback address when the host
	 * name does not resolve.
	 */
	public static String queryMachineIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/**
	 * A globally routable address of a local interface, with port 0; an IPv4
	 * address is preferred. Null when the machine has none, as behind NAT.
	 */
	public static InetSocketAddress queryPublicIP() {
		InetAddress found = null;
		try {
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration addresses = ((NetworkInterface) interfaces.nextElement()).getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = (InetAddress) addresses.nextElement();
					if (!isGlobal(address))
						continue;
					if (address instanceof Inet4Address)
						return new InetSocketAddress(address, 0);
					if (found == null)
						found = address;
				}
			}
		} catch (SocketException e) {
			// No interface can be listed: fall through with what was found.
		}
		return found == null ? null : new InetSocketAddress(found, 0);
	}

	private static boolean isGlobal(InetAddress address) {
		if (address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress()
				|| address.isAnyLocalAddress() || address.isMulticastAddress())
			return false;
		byte[] bytes = address.getAddress();
		if (bytes.length == 4)
			// 100.64.0.0/10 is the carrier-grade NAT range.
			return !((bytes[0] & 0xff) == 100 && (bytes[1] & 0xc0) == 64);
		// fc00::/7 holds the unique local IPv6 addresses.
		return (bytes[0] & 0xfe) != 0xfc;
	}
}
