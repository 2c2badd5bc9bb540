/*
 * Stand-in for the NAT-traversal library's (net.nutss) signalling message: a message of type
 * register, route or forward from one end point URI to another, with a payload, an id that
 * pairs an answer with its request, and the outcome of a request.
 */
package net.nutss.signaling;

import java.net.URI;

import net.nutss.SignalingMessage;

public class JSlingMessage extends SignalingMessage {

	/**
	 * Kind of message: 1 register an end point, 2 route to an end point, 3 forward by the server.
	 */
	public static class Type {
		public static final Type JSLING_REGISTER = new Type(1);
		public static final Type JSLING_ROUTE = new Type(2);
		public static final Type JSLING_FORWARD = new Type(3);

		private final int enumeration;

		private Type(int enumeration) {
			this.enumeration = enumeration;
		}

		public int getEnumeration() {
			return enumeration;
		}
	}

	/**
	 * Outcome of a request: 1 error, 2 success.
	 */
	public static class Response {
		public static final Response JSLING_ERROR = new Response(1);
		public static final Response JSLING_SUCCESS = new Response(2);

		private final int enumeration;

		private Response(int enumeration) {
			this.enumeration = enumeration;
		}

		public int getEnumeration() {
			return enumeration;
		}
	}

	public Type type;

	public Response response;

	public URI source;

	public URI destination;

	public int id;

	public Object payload;

	public JSlingMessage(URI source, URI destination, Object payload) {
		this.source = source;
		this.destination = destination;
		this.payload = payload;
	}
}
