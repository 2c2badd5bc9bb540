/*
 * Stand-in for the program that feeds the screensaver its results on 127.0.0.1:33333, which is not
 * part of these files. For each connection it writes the object-stream header, reads the request
 * line, then sends the text of each file of its folder as one String, in name order, deleting each
 * once sent, and looks at the folder again about once a second until the client disconnects. It
 * only passes on what it is given.
 *
 * Start: java -cp stubs/target/stubs.jar standin.ResultsFeed <resultsDir>
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;

public class ResultsFeed extends Thread {
	/** The port the screensaver's DisplayClient connects to. */
	public static final int PORT = 33333;

	private final ServerSocket serverSocket;
	private final File resultsDir;

	public ResultsFeed(File resultsDir) throws IOException {
		super("ResultsFeed");
		this.resultsDir = resultsDir;
		serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * Serves one connection at a time.
	 */
	public void run() {
		for (;;) {
			try {
				serve(serverSocket.accept());
			} catch (IOException e) {
				System.out.println("Connection failed: " + e);
			}
		}
	}

	private void serve(Socket socket) throws IOException {
		try {
			// the client reads the header before it sends its request
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			System.out.println("Request: " + in.readLine());
			socket.setSoTimeout(1000);
			for (;;) {
				sendFiles(out);
				try {
					if (in.read() < 0) {
						return;
					}
				} catch (SocketTimeoutException e) {
					// a second without a word from the client: look at the folder again
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			socket.close();
		}
	}

	private void sendFiles(ObjectOutputStream out) throws IOException {
		String[] names = resultsDir.list();
		if (names == null) {
			return;
		}
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			File file = new File(resultsDir, names[i]);
			if (file.isFile()) {
				out.writeObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
				out.flush();
				file.delete();
				System.out.println("Sent " + file);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: standin.ResultsFeed <resultsDir>");
			System.exit(2);
		}
		new ResultsFeed(new File(args[0])).start();
		System.out.println("Stand-in results feed on 127.0.0.1:" + PORT + ", results from " + args[0]);
	}
}
