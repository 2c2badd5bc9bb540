package dimes.screensaver;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Reads serialized strings from a local server on port 33332 and passes each one to publish.
 * Failing to connect or read starts random traces instead.
 */
public class DisplayClient extends Thread {

	private DimesScreenSaver screenSaver;

	public DisplayClient( DimesScreenSaver aScreenSaver) {
		screenSaver = aScreenSaver;
	}

	public void run() {

		Socket kkSocket = null;
		PrintWriter out = null;
		ObjectInputStream in = null;

		try {
			kkSocket = new Socket("localhost", 33332);
			out = new PrintWriter(kkSocket.getOutputStream(), true);
			in = new ObjectInputStream(kkSocket.getInputStream());
			// Accepts java.lang.String only and rejects every other class before it is built.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
		} catch (UnknownHostException e) {
			kkSocket= null;
		} catch (IOException e) {
			if (kkSocket != null) try { kkSocket.close(); } catch (IOException e3) { }
			out= null;
			kkSocket= null;
		}

		if (out != null && kkSocket != null) {

			String results = null;
			while (true) {
				Object obj = null;

				try {
					if ((obj = in.readObject()) != null) {
						results = (String) obj;
						screenSaver.publish(results);
					}
				} catch (ClassNotFoundException e2) {
					// Reading continues after this, so repeated failures start more random
					// threads.
					screenSaver.startRandomThread();
				}  catch (IOException e1) {
					screenSaver.startRandomThread();
					// the connection is gone; stop reading
					try { kkSocket.close(); } catch (IOException e3) { }
					return;
				}
			}
		} else {
			screenSaver.startRandomThread();
		}

	}
}
