/*
 * Stand-in for the NAT-traversal library's (net.nutss) acknowledgement of a signalling request.
 */
package net.nutss.signaling;

public class JSlingAckMessage {
}
