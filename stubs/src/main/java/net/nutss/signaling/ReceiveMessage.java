/*
 * Stand-in for the NAT-traversal library's (net.nutss) poll of the signalling server: asks for the
 * next message waiting for the end point at localAddress.
 */
package net.nutss.signaling;

import java.net.URI;

public class ReceiveMessage {

	public URI localAddress;

	public ReceiveMessage(URI localAddress) {
		this.localAddress = localAddress;
	}
}
