/*
 * Stand-in for the NAT-traversal library's (net.nutss) base of signalling messages, the messages
 * that end points exchange through a signalling server to find each other.
 */
package net.nutss;

public abstract class SignalingMessage {
}
