/*
 * Stand-in for the agent's server: its UDP echo, with which the agent checks whether UDP to the
 * server is blocked. Sends every datagram received on 127.0.0.1:<port> back to its sender.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UdpEcho extends Thread {
	private final DatagramSocket socket;

	public UdpEcho(int port) throws IOException {
		super("UdpEcho");
		setDaemon(true);
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
	}

	public void run() {
		byte[] buffer = new byte[65536];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				socket.send(packet);
			} catch (IOException e) {
				// closed by close(), or one datagram lost
			}
		}
	}

	public void close() {
		socket.close();
	}
}
