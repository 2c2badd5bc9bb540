/*
 * Stand-in for the NAT-traversal library's (net.nutss) STUNT payload: the stage of a connection
 * set-up between two end points and the socket address the sender offers (pred).
 */
package net.nutss.stunt;

import java.net.SocketAddress;

public class STUNTMessage {

	/**
	 * Stage of the set-up: 1 invite, 2 accept, 3 established, 4 callback, 5 abort, 6 swap.
	 */
	public static class Stage {
		public static final Stage STUNT_INVITE = new Stage(1);
		public static final Stage STUNT_ACCEPT = new Stage(2);
		public static final Stage STUNT_ESTABLISHED = new Stage(3);
		public static final Stage STUNT_CALLBACK = new Stage(4);
		public static final Stage STUNT_ABORT = new Stage(5);
		public static final Stage STUNT_SWAP = new Stage(6);

		private final int enumeration;

		private Stage(int enumeration) {
			this.enumeration = enumeration;
		}

		public int getEnumeration() {
			return enumeration;
		}
	}

	public Stage stage;

	public SocketAddress pred;
}
