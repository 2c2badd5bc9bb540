/*
 * Stand-in for the NAT-traversal library's (net.nutss) refusal of a signalling request, with its
 * cause.
 */
package net.nutss.signaling;

public class JSlingErrorMessage {

	public String cause;

	public JSlingErrorMessage(String cause) {
		this.cause = cause;
	}
}
