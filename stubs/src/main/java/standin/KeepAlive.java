/*
 * Stand-in for the agent's server: its keep-alive and update pages, which cannot be had here.
 * A keep-alive carries the agent's version (<Version>...</Version>). The answer is the oldest
 * file of <dataDir>/metaop/ (removed once sent), else UPDATE when <dataDir>/update/ holds a jar
 * whose name sorts after that version, else ACK. The update page answers with that jar's bytes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeepAlive implements HttpHandler {
	private static final Pattern VERSION = Pattern.compile("<Version>(.*?)</Version>");

	private final File metaopDir;
	private final File updateDir;

	public KeepAlive(File dataDir) {
		metaopDir = new File(dataDir, "metaop");
		updateDir = new File(dataDir, "update");
	}

	public void handle(HttpExchange exchange) throws IOException {
		Matcher matcher = VERSION.matcher(new String(Server.readBody(exchange), "UTF-8"));
		String version = matcher.find() ? matcher.group(1) : "";
		File update = newerJar(version);
		if (exchange.getRequestURI().getPath().endsWith("update")) {
			if (update == null) {
				Server.reply(exchange, 404, "No update after " + version + "\n");
				return;
			}
			byte[] bytes = Files.readAllBytes(update.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/java-archive");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
			System.out.println("update " + version + " -> " + update.getName());
			return;
		}
		String answer;
		File metaop = oldestMetaop();
		if (metaop != null) {
			answer = new String(Files.readAllBytes(metaop.toPath()), "UTF-8");
			metaop.delete();
		} else if (update != null) {
			answer = "UPDATE";
		} else {
			answer = "ACK";
		}
		System.out.println("keepalive " + version + " -> " + answer.trim());
		Server.reply(exchange, 200, answer);
	}

	/**
	 * The last jar of the update folder, when its name sorts after the version.
	 */
	private File newerJar(String version) {
		File newest = null;
		File[] files = updateDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (name.endsWith(".jar") && name.substring(0, name.length() - 4).compareTo(version) > 0
					&& (newest == null || name.compareTo(newest.getName()) > 0)) {
				newest = files[i];
			}
		}
		return newest;
	}

	private File oldestMetaop() {
		File oldest = null;
		File[] files = metaopDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && (oldest == null || files[i].lastModified() < oldest.lastModified()
					|| (files[i].lastModified() == oldest.lastModified()
							&& files[i].getName().compareTo(oldest.getName()) < 0))) {
				oldest = files[i];
			}
		}
		return oldest;
	}
}
