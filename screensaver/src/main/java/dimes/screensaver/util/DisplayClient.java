/*
 * Connects to a server on localhost port 33333, sends the single request line "DisplayIPs", then
 * reads serialized objects and passes each one to the screen saver's publish method as a String.
 * The object stream accepts only java.lang.String and refuses every proxy class. If setup or any
 * read fails, it prints a message, closes the socket where one was opened and tells the screen
 * saver to start its random thread instead.
 */
package dimes.screensaver.util;

import dimes.screensaver.DimesScreenSaver;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class DisplayClient extends Thread{

	private DimesScreenSaver screenSaver;
	
	public DisplayClient(DimesScreenSaver aScreenSaver){
		screenSaver = aScreenSaver;
	}
    
    public void run() {
	Socket socket = null;
        PrintWriter out = null;
        ObjectInputStream in = null;


        try {

            socket = new Socket("localhost", 33333);

            out = new PrintWriter(socket.getOutputStream(), true);
            // Requests the data before any read, the stream header included. The server is
            // expected to start sending only after this line.
            out.println("DisplayIPs");
            in = new ObjectInputStream(socket.getInputStream()) {
                // Only java.lang.String may be deserialized; any other class name throws
                // InvalidClassException, an IOException, so the read loop below takes its fallback
                // path.
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class");
                    }
                    return super.resolveClass(desc);
                }

                // Proxy classes are refused outright, so a stream holding a dynamic proxy fails in
                // the same way as one holding an unexpected class.
                protected Class resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy", "unexpected class");
                }
            };


	} 
        catch (UnknownHostException e) {
	    // On this path the Socket constructor threw, so out was never set and the check below
	    // skips reading.
	    socket = null;
        } 
        catch (IOException e) {
	    // Reached when the stream header read fails after the socket opened, so the socket is
	    // closed here before both references are cleared.
	    if (socket != null) try { socket.close(); } catch (IOException e2) { }
	    out = null;
	    socket = null;
        }

	// Both are non-null only when the whole setup succeeded; every other path falls through to the
	// fallback at the end.
	if ((out != null) && (socket != null))  {
            for(;;) {
                String results = null;
                Object obj = null;
                try {
                    // A null object ends this inner loop, and the outer for(;;) then resumes
                    // reading from the same stream.
                    while ((obj = in.readObject()) != null) {
                        results = (String)obj;
                        screenSaver.publish(results);
                    }
                } catch (ClassNotFoundException e) {
                   // Every path out of the reading loop prints this, starts the random thread,
                   // closes the socket and returns.
                   System.out.println("server not found!");
                   screenSaver.startRandomThread();
                   try { socket.close(); } catch (IOException e2) { }
                   return;
                } catch (IOException e) {
                   System.out.println("server not found!");
                   screenSaver.startRandomThread();
                   try { socket.close(); } catch (IOException e2) { }
                   return;
                }
            } 
        }
         // Reached only when setup failed, because the reading branch can leave only through one
         // of its returns.
         System.out.println("server not found!");
         screenSaver.startRandomThread();
    }
}
