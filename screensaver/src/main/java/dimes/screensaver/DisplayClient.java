/*
 * Connects to a local server on port 33332 and hands each received String to the screensaver's
 * publish method. If the connection cannot be made, or a later read fails, it starts the
 * screensaver's random trace maker instead. A failed read also closes the socket and ends the
 * thread.
 */
package dimes.screensaver;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class DisplayClient extends Thread {

	private DimesScreenSaver screenSaver;

	public DisplayClient( DimesScreenSaver aScreenSaver) {
		screenSaver = aScreenSaver;
	}

	public void run() {

		Socket socket = null;
		PrintWriter out = null;
		ObjectInputStream in = null;

		try {
			socket = new Socket("localhost", 33332);
			out = new PrintWriter(socket.getOutputStream(), true);
			in = new ObjectInputStream(socket.getInputStream());
			// Only String objects pass this filter; any other class is rejected with an
			// IOException, which ends the loop below.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
		} catch (UnknownHostException e) {
			socket= null;
		} catch (IOException e) {
			if (socket != null) try { socket.close(); } catch (IOException e3) { }
			out= null;
			socket= null;
		}

		if (out != null && socket != null) {

			String results = null;
			while (true) {
				Object obj = null;

				try {
					if ((obj = in.readObject()) != null) {
						results = (String) obj;
						screenSaver.publish(results);
					}
				} catch (ClassNotFoundException e2) {
					// An unknown class starts another random maker but keeps reading.
					screenSaver.startRandomThread();
				}  catch (IOException e1) {
					screenSaver.startRandomThread();
					// the connection is gone; stop reading
					try { socket.close(); } catch (IOException e3) { }
					return;
				}
			}
		} else {
			screenSaver.startRandomThread();
		}

	}
}
