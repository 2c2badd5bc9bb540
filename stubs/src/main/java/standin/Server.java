/*
 * Stand-in for the agent's server and the rendezvous server, which cannot be had here. One HTTP
 * port on 127.0.0.1; each request goes to the handler registered for the ending of its path
 * (".../rendezvous" to Rendezvous, "keepalive" and "update" to KeepAlive, "groups", "details" and
 * "password" to Accounts), and UdpEcho echoes datagrams on the same port number. Answers are
 * computed from the requests received and the files in the data folder.
 *
 * Start: java -cp stubs/target/stubs.jar standin.Server <port> <dataDir>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;

public class Server {
	private final HttpServer httpServer;
	private final File dataDir;
	/** path ending -> HttpHandler, in registration order */
	private final LinkedHashMap handlers = new LinkedHashMap();
	private final UdpEcho udpEcho;

	/**
	 * Binds 127.0.0.1:port (0 picks a free port) and registers the handlers; start() serves.
	 */
	public Server(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		httpServer.setExecutor(Executors.newCachedThreadPool());
		httpServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		addHandler("rendezvous", new Rendezvous(dataDir));
		KeepAlive keepAlive = new KeepAlive(dataDir);
		addHandler("keepalive", keepAlive);
		addHandler("update", keepAlive);
		Accounts accounts = new Accounts();
		addHandler("groups", accounts);
		addHandler("details", accounts);
		addHandler("password", accounts);
		udpEcho = new UdpEcho(getPort());
	}

	/**
	 * Every request whose path ends with pathEnding goes to handler.
	 */
	public synchronized void addHandler(String pathEnding, HttpHandler handler) {
		handlers.put(pathEnding, handler);
	}

	public File getDataDir() {
		return dataDir;
	}

	public int getPort() {
		return httpServer.getAddress().getPort();
	}

	public void start() {
		httpServer.start();
		udpEcho.start();
	}

	public void stop() {
		httpServer.stop(0);
		udpEcho.close();
		((java.util.concurrent.ExecutorService) httpServer.getExecutor()).shutdownNow();
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		HttpHandler handler = null;
		synchronized (this) {
			Iterator i = handlers.keySet().iterator();
			while (i.hasNext()) {
				String ending = (String) i.next();
				if (path != null && path.endsWith(ending)) {
					handler = (HttpHandler) handlers.get(ending);
				}
			}
		}
		try {
			if (handler == null) {
				reply(exchange, 404, "No handler for " + path + "\n");
			} else {
				handler.handle(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, e + "\n");
		} finally {
			exchange.close();
		}
	}

	/**
	 * The whole request body.
	 */
	public static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Sends status and body (UTF-8 text) as the whole answer.
	 */
	public static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: standin.Server <port> <dataDir>");
			System.exit(2);
		}
		Server server = new Server(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("Stand-in server on 127.0.0.1:" + server.getPort() + ", data in " + args[1]);
	}
}
